/*
 * Fetches the personal-best detail for an id and type in the background through
 * MwUser.getPersonalBestDetail and delivers the parsed SportBestDetail to the callback on the main
 * thread. A null object stands for failure: it stays null when the context is not an
 * MWMainActivity, MwPref is null, the reply is not OK, or any step throws.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.SportBestDetail;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetPersonalBestDetailTask extends AsyncTask<Void, Void, SportBestDetail> {
    private static final String TAG = GetPersonalBestDetailTask.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext = null;
    private TaskCallback callback = null;

    private String queryId;
    private String queryType;

    public GetPersonalBestDetailTask(Context context, String id, String type) {
        mContext = context;
        queryId = id;
        queryType = type;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SportBestDetail doInBackground(Void... params) {
        // Starts null, so every failure path hands null to onPostExecute.
        SportBestDetail best = null;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwUser mwc = new MwUser(pref);
                MwBase.RetVal retval = mwc.getPersonalBestDetail(queryId, queryType);

                if (retval.isOK()) {
                    best = SportBestDetail.getInstances(retval.ret_str);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return best;
    }

    @Override
    protected void onPostExecute(SportBestDetail best) {
        super.onPostExecute(best);
        if (callback != null) {
            // Callers must treat a null argument as a failed load.
            callback.onFinish(best);
        }
    }

    public interface TaskCallback {
        void onFinish(SportBestDetail best);
    }
}
