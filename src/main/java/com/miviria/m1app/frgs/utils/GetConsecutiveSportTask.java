/*
 * Fetches consecutive-sport information for the given ID and delivers it to an optional callback.
 * doInBackground reaches MwUser through the MWMainActivity preferences, calls
 * getConsecutiveSportNew and parses the reply. onPostExecute forwards the parsed object only when
 * it exists.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.ConsecutiveSport;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetConsecutiveSportTask extends AsyncTask<Void, Void, ConsecutiveSport> {
    private static final String TAG = "GetBestRacesTask";

    public interface TaskCallback {
        /**
         * Never called with null: on failure the callback is simply not invoked, so callers get no
         * notice of the failure.
         */
        void onFinish(ConsecutiveSport consecutiveSportInfo);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private String queryId;

    public GetConsecutiveSportTask(Context context, String id) {
        this.mContext = context;
        this.queryId = id;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ConsecutiveSport doInBackground(Void... params) {
        // Null stands for any failure: missing preferences, a non-OK reply or an exception.
        ConsecutiveSport info = null;

        try {
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref prefs = activity.getPref();
            if (prefs != null) {
                MwUser mwUser = new MwUser(prefs);
                MwBase.RetVal retVal = mwUser.getConsecutiveSportNew(queryId);
                if (retVal.isOK()) {
                    info = ConsecutiveSport.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    protected void onPostExecute(ConsecutiveSport info) {
        super.onPostExecute(info);

        if (callback != null && info != null) {
            callback.onFinish(info);
        }
    }
}
