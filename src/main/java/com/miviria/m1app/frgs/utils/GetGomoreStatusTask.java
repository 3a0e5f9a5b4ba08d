/*
 * Fetches the user's GoMore status for the current sport mode and passes the parsed GomoreStatus
 * to TaskCallback. doInBackground reads the mode from the preferences of the MWMainActivity
 * context, requests the status and parses it. onPostExecute forwards the success flag and the
 * result, which is null on failure.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.GomoreStatus;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetGomoreStatusTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetGomoreStatusTask" ;

    private Context mContext;

    private GomoreStatus gomoreStatus;

    private TaskCallback callback = null;

    public GetGomoreStatusTask(Context context) {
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
                // Sport mode 1 maps to "cycle"; every other value, including 0, maps to "run".
                String mode = mwPref.getUserSportMode() == 1 ? "cycle" : "run";
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getGomoreStatusNew(mode);
                if (rv.isOK()) {
                    // The flag is set before parsing, so a parse exception still reports true with
                    // gomoreStatus left null.
                    isOK = true;
                    gomoreStatus = GomoreStatus.getInstance(rv.ret_str);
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
            callback.onFinish(aBoolean, gomoreStatus);
        }
    }

    public interface TaskCallback {
        public void onFinish(boolean isOK, GomoreStatus gomoreStatus);
    }
}
