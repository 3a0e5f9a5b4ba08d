/*
 * Deletes a top chat entry on the server in the background and reports success to an optional
 * listener. The task holds a target id and a channel type, sends both to MwMessage.deleteTopChat
 * from doInBackground, and returns the boolean through onPostExecute on the UI thread. Failures, a
 * missing pref and exceptions all show up only as false.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwMessage;
import com.miviria.m1app.utils.prefs.MwPref;

public class DeleteTopChatTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private long targetId;
    private long channelType;
    private TaskCallback callback = null;

    public DeleteTopChatTask(Context context, long targetId, long channelType) {
        mContext = context;
        this.targetId = targetId;
        this.channelType = channelType;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;

        try {

            // The cast requires an MWMainActivity; a ClassCastException is caught and gives false.
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            // Both ids go to the server together, so the same target id with another channel type
            // is a different request.
            if ((pref != null) &&
                    new MwMessage(pref).deleteTopChat(targetId, channelType).isOK()) {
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
