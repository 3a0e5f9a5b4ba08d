/*
 * Sends one notification switch change for a club, or for a null club ID, through MwClub on a
 * background thread. It then reports the outcome and the new switch state to an optional
 * TaskCallback. The constructor takes the current state, and the server and the callback both
 * receive its opposite. The context must be an MWMainActivity.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;

public class NotifySettingSetTask extends android.os.AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private NotifySettingSetTask.TaskCallback callback = null;
    private String clubId;
    private int notificationType;
    /**
     * The state before the change. The task never alters it.
     */
    private boolean switchStatus;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, boolean status);
    }

    public NotifySettingSetTask(Context context, String clubId, int notificationType, boolean status) {
        mContext = context;
        this.clubId = clubId;
        this.notificationType = notificationType;
        this.switchStatus = status;
    }

    public void setTaskCallback(com.miviria.m1app.frgs.utils.NotifySettingSetTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            com.miviria.m1app.utils.prefs.MwPref prefs = ((com.miviria.m1app.MWMainActivity) mContext).getPref();
            // With null preferences no request is sent and the result stays false.
            if (prefs != null) {
                com.miviria.m1app.connects.mwapiv1.MwClub mwClub = new com.miviria.m1app.connects.mwapiv1.MwClub(prefs);
                com.miviria.m1app.connects.mwapiv1.MwBase.RetVal ret;
                // The server receives the toggled state: "0" when currently on, "1" when off
                if (clubId != null)
                    ret = mwClub.setNotifySetting(clubId, String.valueOf(notificationType), switchStatus ? "0" : "1");
                else
                    ret = mwClub.setNotifySetting(null, String.valueOf(notificationType), switchStatus ? "0" : "1");
                if (ret.isOK())
                    isSuccess = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if (callback != null)
            callback.onFinish(isSuccess, !switchStatus);
    }

}
