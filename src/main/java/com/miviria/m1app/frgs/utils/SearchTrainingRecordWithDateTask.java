/*
 * Fetches a user's training records for one year and month in the background and extracts the
 * monthly summary. doInBackground calls MwRecord.queryTrainingRecordByMonth with the query uid,
 * year and month, and marks success as soon as the reply is non-empty. It then checks the JSON for
 * a summary_month entry before building a RecordSummaryNew from the whole reply. onPostExecute
 * passes the flag and the possibly null summary to the callback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.RecordSummaryNew;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTrainingRecordWithDateTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SearchTrainingRecordWithDateTask";

    private Context mContext;
    private String _query_uid;
    private int _year;
    private int _month;
    private TaskCallback callback = null;

    /**
     * Null unless the reply parsed as JSON and held a non-null summary_month.
     */
    RecordSummaryNew recordSummary = null;

    public interface TaskCallback {
        void onLoadRecordFinish(boolean isResult, RecordSummaryNew summary);
    }

    public SearchTrainingRecordWithDateTask(Context context, String query_uid, int year, int month) {
        mContext = context;
        _query_uid = query_uid;
        _year = year;
        _month = month;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRecord mwRecord = new MwRecord(pref);

                MwBase.RetVal retVal = mwRecord.queryTrainingRecordByMonth(0L, _query_uid, 10, _year, _month);

                if (retVal.isOK()) {
                    // result is set before parsing, so any non-empty reply counts as success even
                    // if it is not valid JSON or lacks summary_month. For example, a reply of "{}"
                    // yields true with a null summary, and an empty reply yields false.
                    if (!TextUtils.isEmpty(retVal.ret_str)) {
                        result = true;


                        JSONObject jobj = null;

                        try {
                            jobj = new JSONObject(retVal.ret_str);

                            // isNull is true both when the key is absent and when it holds JSON
                            // null, so either case leaves recordSummary null.
                            if (!jobj.isNull("summary_month")) {
                                recordSummary = RecordSummaryNew.newInstance2(retVal.ret_str);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches a failed cast or an error from the request. A JSON parse error is already
            // handled by the inner catch and never reaches here.
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onLoadRecordFinish(result, recordSummary);
        }
    }
}
