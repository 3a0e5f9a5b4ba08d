/*
 * Fetches a user's summary for one year, parses it into a SummaryYear and delivers it to an
 * optional callback. There is no separate success flag: the callback receives null when the
 * preference is missing, the request fails or any exception occurs.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.SummaryYear;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetYearSummaryTask extends AsyncTask<Void, Void, SummaryYear> {
    private final static String TAG = "GetPersonalBestTask";
    private final static Boolean DEBUG = true;
    private Context mContext;
    private String queryId;
    private String queryYear;

    public interface TaskCallback {
        void onFinish(SummaryYear summary);
    }
    private TaskCallback callback = null;

    public GetYearSummaryTask(final Context context, final String user_id, final String year) {
        mContext = context;
        queryId = user_id;
        queryYear = year;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SummaryYear doInBackground(Void... voids) {
        SummaryYear summaryYear = null;
        try {
            // Requires an MWMainActivity context; any other context throws ClassCastException,
            // which is caught and yields null.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null) {
                MwUser mw_user = new MwUser(pref);
                MwBase.RetVal ret_val = mw_user.getYearSummary(queryId, queryYear);
                if(ret_val.isOK()){
                    // The year is sent as the caller's string without any check.
                    summaryYear = SummaryYear.getInstances(ret_val.ret_str);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return summaryYear;
    }

    @Override
    protected void onPostExecute(SummaryYear summary) {
        super.onPostExecute(summary);
        // The callback cannot tell a failed request from a missing preference, because both arrive
        // as null.
        if(callback != null) {
            callback.onFinish(summary);
        }
    }
}
