/*
 * Uploads a JSON object of daily step data to the server through MwUser in the background, then
 * reports on the UI thread whether the server accepted it. The caller supplies the JSON and may
 * register a TaskCallback before execute.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;

// Sync daily steps and distance Task
public class SyncDailyStepsTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        public void onFinish(boolean success);
    }

    private SyncDailyStepsTask.TaskCallback callback = null;
    private Context mContext;
    /**
     * Sent as the caller built it; this task does not read or change it.
     */
    private JSONObject dailySteps;

    public void setTaskCallback(SyncDailyStepsTask.TaskCallback callbackFunction) {
        this.callback = callbackFunction;
    }

    public SyncDailyStepsTask(Context context, JSONObject dailySteps) {
        mContext = context;
        this.dailySteps = dailySteps;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            // The context must be an MWMainActivity; a failed cast is caught below and gives
            // false.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwBase.RetVal retVal = new MwUser(pref).syncDailySteps(dailySteps);
                if (retVal.isOK())
                    result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean o) {
        super.onPostExecute(o);

        // With no callback registered, the outcome is dropped.
        if (callback != null)
            callback.onFinish(o.booleanValue());
    }
}
