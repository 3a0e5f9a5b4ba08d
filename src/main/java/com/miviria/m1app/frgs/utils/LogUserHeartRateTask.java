/*
 * Sends one heart-rate value to the server through MwUser on a background thread. It reports
 * whether the server accepted it to an optional TaskCallback on the UI thread. The context must be
 * an MWMainActivity.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;

public class LogUserHeartRateTask extends android.os.AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private LogUserHeartRateTask.TaskCallback callback = null;
    /**
     * Forwarded unchanged to logUserHeartRate, with no range check in this class.
     */
    private int heartRate;

    public void setTaskCallback(LogUserHeartRateTask.TaskCallback callback) {
        this.callback = callback;
    }

    public LogUserHeartRateTask(android.content.Context context, int heartRate)
    {
        this.mContext = context;
        this.heartRate = heartRate;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean success = false;
        try {
            com.miviria.m1app.utils.prefs.MwPref prefs = ((com.miviria.m1app.MWMainActivity) mContext).getPref();
            if (prefs != null) {
                com.miviria.m1app.connects.mwapiv1.MwUser mwUser = new com.miviria.m1app.connects.mwapiv1.MwUser(prefs);

                com.miviria.m1app.connects.mwapiv1.MwBase.RetVal ret = mwUser.logUserHeartRate(heartRate);

                if (ret.isOK()) {
                    success = true;
                }
            }
        }
        catch (Exception e) {
            // Any exception leaves success false, so the callback reports failure.
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // With no callback set, the result is discarded.
        if (callback != null)
            callback.onFinish(isSuccess);
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess);
    }

}
