/*
 * Deletes one message on the server off the main thread and reports success to an optional
 * listener. The caller builds the task with the owning activity and a message id, may register a
 * TaskCallback, then executes it. doInBackground asks MwMessage to delete that id, and
 * onPostExecute hands the boolean back on the UI thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwMessage;
import com.miviria.m1app.utils.prefs.MwPref;

public class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private long targetId;
    private TaskCallback callback = null;

    public DeleteMessageTask(Context context, long targetId) {
        mContext = context;
        this.targetId = targetId;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;

        try {

            // The context must be an MWMainActivity; any other context throws ClassCastException,
            // which the catch below turns into a false result.
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            // A null pref skips the request and leaves result false; the && stops before MwMessage
            // is built.
            if ((pref != null) &&
                    new MwMessage(pref).deleteMessage(targetId).isOK()) {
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

    public interface TaskCallback {
        void onFinish(boolean result);
    }
}
