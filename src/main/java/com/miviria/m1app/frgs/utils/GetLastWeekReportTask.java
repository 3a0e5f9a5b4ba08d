/*
 * Fetches last week's review report and hands the parsed JSONObject, with a TaskResult, to the
 * callback registered through hook. mTaskResult becomes OK only after the reply is OK and parses.
 * Otherwise the callback gets NG and a null object.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwReview;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLastWeekReportTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = "GetLastWeekReportTask";

    private Context mContext;

    private TaskResult mTaskResult = TaskResult.NG;

    private TaskCallback mTaskCallback;

    public GetLastWeekReportTask(Context context) {
        mContext = context;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject object = null;
        // This cast and the network call sit outside any try, so a context that is not an
        // MWMainActivity throws ClassCastException on the worker thread instead of yielding NG.
        MwPref mwPref = ((MWMainActivity) mContext).getPref();
        if (mwPref != null) {
            MwReview mwReview = new MwReview(mwPref);
            MwBase.RetVal rv = mwReview.getLastWeekReport();
            if (rv.isOK()) {
                try {
                    object = new JSONObject(rv.ret_str);
                    mTaskResult = TaskResult.OK;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // There is no null check here: hook must be called before the task finishes, or this line
        // throws NullPointerException on the UI thread.
        mTaskCallback.onGetReviewTaskFinish(mTaskResult, jsonObject);
    }


    public void hook(TaskCallback callback) {
        mTaskCallback = callback;

    }

    public interface TaskCallback {
        public void onGetReviewTaskFinish(TaskResult results, JSONObject object);
    }
}
