/*
 * Fetches the personal best for one id in the background via MwUser.getPersonalBest and passes the
 * parsed SportBest, or null on any failure, to the callback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.SportBest;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetPersonalBestTask extends AsyncTask<Void, Void, SportBest> {
    private static final String TAG = GetPersonalBestTask.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext = null;
    private GetPersonalBestTask.TaskCallback callback = null;

    private String queryId;

    public GetPersonalBestTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    public void setTaskCallback(GetPersonalBestTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SportBest doInBackground(Void... params) {
        SportBest best = null;

        try {
            // The cast assumes the task was started from MWMainActivity; any other context throws,
            // and the catch yields null.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwUser mwc = new MwUser(pref);
                MwBase.RetVal retval = mwc.getPersonalBest(queryId);

                // A non-OK reply leaves best null; ret_str is parsed only on success.
                if (retval.isOK()) {
                    best = SportBest.getInstances(retval.ret_str);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return best;
    }

    @Override
    protected void onPostExecute(SportBest best) {
        super.onPostExecute(best);
        // Runs on the main thread, so the callback may update views directly.
        if (callback != null) {
            callback.onFinish(best);
        }
    }

    public interface TaskCallback {
        void onFinish(SportBest best);
    }
}
