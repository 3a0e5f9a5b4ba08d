/*
 * Performs the summary request off the main thread and returns the parsed object directly as the
 * task result, so null is the only failure signal. A missing preferences object, a reply that is
 * not OK, and any exception from the cast, the request or SportSummary.getInstances all lead to
 * null. onPostExecute forwards that value on the main thread to the callback, if one has been set
 * by the time the task finishes.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.SportSummary;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Fetches the sport summary of the user queryId and hands it to the callback, null on any failure.
 */
public class GetSportSummaryTask extends AsyncTask<Void, Void, SportSummary> {
    private static final String TAG = GetSportSummaryTask.class.getSimpleName();

    private Context mContext = null;
    private GetSportSummaryTask.TaskCallback callback = null;

    private String queryId;

    public GetSportSummaryTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    public void setTaskCallback(GetSportSummaryTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SportSummary doInBackground(Void... params) {
        SportSummary sportSummary = null;

        try {
            // mContext must be an MWMainActivity. Otherwise the cast throws inside the try, and
            // the task reports null.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwUser mwc = new MwUser(pref);
                MwBase.RetVal retval = mwc.getSportSummary(queryId);

                if (retval.isOK()) {
                    sportSummary = SportSummary.getInstances(retval.ret_str);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return sportSummary;
    }

    @Override
    protected void onPostExecute(SportSummary sportSummary) {
        super.onPostExecute(sportSummary);
        if (callback != null) {
            callback.onFinish(sportSummary);
        }
    }

    public interface TaskCallback {
        void onFinish(SportSummary sportSummary);
    }
}
