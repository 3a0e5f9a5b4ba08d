/*
 * Reports a post to the server in the background and returns only whether the request succeeded.
 * The constructor stores the event id, type and reason. doInBackground forwards them to
 * MwUser.reportPost using the activity's MwPref, and onPostExecute delivers the boolean to the
 * TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class ReportPostTask extends AsyncTask<Void, Void, Boolean> {

    private TaskCallback callback = null;
    private Context mContext;
    private String eventId;
    private int eventType;
    private String reason;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public ReportPostTask(Context context, String eventId, int type, String reason) {
        mContext = context;
        this.eventId = eventId;
        eventType = type;
        this.reason = reason;
    }

    public interface TaskCallback {
        public void onFinish(boolean isResult);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {
            // The context must be an MWMainActivity. Otherwise the cast throws, the catch below
            // logs it and the task reports false.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwUser mwUser = new MwUser(pref);

                MwBase.RetVal retVal = mwUser.reportPost(eventId, eventType, reason);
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

        if (callback != null) {
            // false covers a null pref, a rejected request and any exception alike, so the caller
            // cannot tell them apart.
            callback.onFinish(result);
        }
    }
}
