/*
 * Runs the summary-info request for the id given to the constructor off the main thread. The
 * parsed object is returned as the task result, so null is the only failure signal, covering a
 * missing preferences object, a reply that is not OK, and any exception. onPostExecute forwards
 * that value to the callback on the main thread if one is set.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.SummaryInfo;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Fetches the summary info of the user queryId and hands it to the callback, null on any failure.
 */
public class GetSummaryInfoByUidTask extends AsyncTask<Void, Void, SummaryInfo> {
    private static final String TAG = GetSummaryInfoByUidTask.class.getSimpleName();

    private Context mContext = null;
    private GetSummaryInfoByUidTask.TaskCallback callback = null;

    private String queryId;

    /**
     * The id is passed unchanged to getSummaryInfo, and a null id is not checked here.
     */
    public GetSummaryInfoByUidTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    public void setTaskCallback(GetSummaryInfoByUidTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SummaryInfo doInBackground(Void... params) {
        SummaryInfo summaryInfo = null;

        try {
            // mContext must be an MWMainActivity. Otherwise the cast throws inside the try, and
            // the callback receives null.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwUser mwc = new MwUser(pref);
                MwBase.RetVal retval = mwc.getSummaryInfo(queryId);

                if (retval.isOK()) {
                    summaryInfo = SummaryInfo.getInstances(retval.ret_str);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return summaryInfo;
    }

    @Override
    protected void onPostExecute(SummaryInfo summaryInfo) {
        super.onPostExecute(summaryInfo);
        if (callback != null) {
            callback.onFinish(summaryInfo);
        }
    }

    public interface TaskCallback {
        void onFinish(SummaryInfo summaryInfo);
    }
}
