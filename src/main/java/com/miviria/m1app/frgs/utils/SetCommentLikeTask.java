/*
 * Sends a like for one comment in the background and reports whether the server accepted it.
 * doInBackground calls MwRecord.setCommentLike with the stored comment id using the activity's
 * MwPref. onPostExecute passes the flag to the callback registered through setupTaskCallback on
 * the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.utils.prefs.MwPref;

public class SetCommentLikeTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean isResult);
    }

    private TaskCallback taskCallback = null;
    Context mContext;
    String comment_id;

    public SetCommentLikeTask(Context context, String comment_id) {
        mContext = context;
        this.comment_id = comment_id;
    }

    /**
     * Read only in onPostExecute, so it must be set before the task completes. With no callback
     * the result is dropped.
     */
    public void setupTaskCallback(TaskCallback callback) {
        taskCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;

        try {
            // A context that is not an MWMainActivity fails this cast, and the catch below leaves
            // the result false.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRecord mwRecord = new MwRecord(pref);

                MwBase.RetVal retVal = mwRecord.setCommentLike(comment_id);
                if (retVal.isOK()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (taskCallback != null) {
            taskCallback.onFinish(result);
        }
    }
}
