/*
 * Fetches the home-page top banner data and splits one server reply into two lists: drag icons and
 * online marathon statuses. Both are parsed from the same reply string in doInBackground and
 * stored in fields. onPostExecute then passes both lists, with the success flag, to TaskCallback;
 * each list is null when the request fails.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.DragIcon;
import com.miviria.m1app.datas.OnlineMarathonStatus;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetIndexTopBannerTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetIndexTopBannerTask" ;

    private Context mContext;

    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes these writes visible
     * to the UI thread.
     */
    private ArrayList<DragIcon> dragIcons;
    private ArrayList<OnlineMarathonStatus> statuses;

    private TaskCallback callback = null;

    public GetIndexTopBannerTask(Context context) {
        mContext = context;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK = false;

        try {
            MwPref mwPref = ((MWMainActivity)mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getIndexTopBanner();
                if (rv.isOK()) {
                    // Set before either parse. If DragIcon parsing throws, the callback sees true
                    // with both lists null; if only the second parse throws, statuses alone is
                    // null.
                    isOK = true;
                    dragIcons = DragIcon.getInstances(rv.ret_str);
                    statuses = OnlineMarathonStatus.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (callback != null) {
            callback.onFinish(aBoolean, dragIcons, statuses);
        }
    }

    public interface TaskCallback {
        public void onFinish(boolean isOK, ArrayList<DragIcon> dragIcons, ArrayList<OnlineMarathonStatus> onlineMarathonStatuses);
    }
}
