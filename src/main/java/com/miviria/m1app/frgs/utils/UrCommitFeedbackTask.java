/*
 * Submits a feedback report, with an optional image file, to the server in the background and
 * reports a TaskResult to the delegate on the UI thread. mTaskResult starts at NG and becomes OK
 * only when commitReport succeeds. The callback is the public field delegate, which is assigned
 * directly rather than through a setter.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFeedbackNew;
import com.miviria.m1app.datas.FeedbackReport;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;

public class UrCommitFeedbackTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = UrCommitFeedbackTask.class.getSimpleName();
    /**
     * Because DEBUG is true, the result is logged each time a delegate is present.
     */
    private static final Boolean DEBUG = true;

    private Context mContext;
    private File imageFile;
    private FeedbackReport feedbackReport;

    /**
     * This is written on the background thread and read in onPostExecute after the task finishes.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    public TaskCallback delegate = null;

    public interface TaskCallback {
        public void onFinish(TaskResult taskResult);
    }

    public UrCommitFeedbackTask(Context context, FeedbackReport feedbackReport, File imgFile) {
        mContext = context;
        this.feedbackReport = feedbackReport;
        imageFile = imgFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        // If mTaskResult holds NG_NO_NETWORK, the server is not contacted and false is returned.
        if (mTaskResult != TaskResult.NG_NO_NETWORK) {
            try {
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if (pref != null) {
                    MwFeedbackNew MwFN = new MwFeedbackNew(pref);
                    MwBase.RetVal retVal = MwFN.commitReport(feedbackReport, imageFile);
                    // A null pref or an exception leaves result false and mTaskResult at its
                    // earlier value.
                    result = retVal.isOK();
                    if (result) {
                        mTaskResult = TaskResult.OK;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // With no delegate, nothing is logged and the result is not reported.
        if (delegate != null) {
            if (!result) {
                // A false result also replaces NG_NO_NETWORK with NG, so the delegate only ever
                // receives OK or NG.
                mTaskResult = TaskResult.NG;
            }

            if (DEBUG) Log.d(TAG, "CommitFeedbackTask result: " + result + ", mTaskResult: " + mTaskResult);
            delegate.onFinish(mTaskResult);
        }
    }
}
