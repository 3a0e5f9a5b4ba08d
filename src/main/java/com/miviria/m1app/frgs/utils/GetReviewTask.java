/*
 * Fetches review data for a period and a comparison period in the background and returns the raw
 * reply as a JSONObject to a callback on the UI thread. The four times from the constructor go
 * unchanged to MwReview.getReviewPeriod. A TaskResult field starts as NG and becomes OK once the
 * reply text parses as JSON. The callback therefore gets OK with an object or NG with null. hook
 * must be called before the task finishes, because onPostExecute calls the callback without a null
 * check.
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

public class GetReviewTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "GetReviewTask";

    public interface TaskCallback {
        void onGetReviewTaskFinish(TaskResult result, JSONObject object);
    }

    private Context mContext;
    /**
     * Written on the background thread and read in onPostExecute.
     */
    private TaskResult mTaskResult;
    private TaskCallback mTaskCallback;
    private long startTime;
    private long endTime;
    private long compareStartTime;
    private long compareEndTime;

    public GetReviewTask(Context context, long startTime, long endTime, long compareStartTime, long compareEndTime) {
        mTaskResult = TaskResult.NG;
        mContext = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.compareStartTime = compareStartTime;
        this.compareEndTime = compareEndTime;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // Not inside a try block: the context must be an MWMainActivity.
        MWMainActivity activity = (MWMainActivity) mContext;
        MwPref pref = activity.getPref();
        JSONObject obj = null;

        if (pref != null) {
            MwReview mw = new MwReview(pref);
            MwBase.RetVal ret = mw.getReviewPeriod(startTime, endTime, compareStartTime, compareEndTime);

            if (ret.isOK()) {
                try {
                    obj = new JSONObject(ret.ret_str);
                    // Reached only after the parse succeeded, so OK always comes with a non-null
                    // object.
                    mTaskResult = TaskResult.OK;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return obj;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        mTaskCallback.onGetReviewTaskFinish(mTaskResult, jsonObject);
    }

    public void hook(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }
}
