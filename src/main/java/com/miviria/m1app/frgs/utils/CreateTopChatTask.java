/*
 * Asks the server on a worker thread to create a top chat for a target id and channel type, and
 * reports only whether the call succeeded to an optional TaskCallback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMessage;
import com.miviria.m1app.utils.prefs.MwPref;

public class CreateTopChatTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Both ids are passed to createTopChat unchanged as long values.
     */
    private long targetId;
    private long channelType;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result);
    }

    public CreateTopChatTask(Context context, long targetId, long channelType) {
        this.mContext = context;
        this.targetId = targetId;
        this.channelType = channelType;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // A context that is not an MWMainActivity, a null pref or a failed reply each yield
            // false; exceptions are printed and not passed on.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwMessage mwMessage = new MwMessage(pref);
                MwBase.RetVal ret = mwMessage.createTopChat(targetId, channelType);
                if (ret.isOK()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The callback is optional; without setTaskCallback the result is dropped.
        if (callback != null) {
            callback.onFinish(aBoolean);
        }
    }
}
