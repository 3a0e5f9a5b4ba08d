/*
 * Sends an experiment feedback request for the current user through MwUser in the background and
 * passes the outcome to an optional listener. The context must be an MWMainActivity. A null pref,
 * a non-OK reply or any exception all yield false, and the listener is still called in each case.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class ExperimentFeedbackTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ExperimentFeedbackTask";
    private static final Boolean DEBUG = true;

    private Context mContext;
    private TaskCallback callback = null;

    public ExperimentFeedbackTask(Context context) {
        mContext = context;
    }

    public interface TaskCallback {
        public void onFinish(boolean success);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;

        try {

            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            // The request is sent only when pref exists; its OK status alone decides the result.
            if ((pref != null) && new MwUser(pref).experimentFeedback().isOK()) {
                result = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
