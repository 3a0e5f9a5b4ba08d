/*
 * Fetches notification settings, for one club or with a null club ID, through MwClub on a
 * background thread. It parses an OK reply into ClubNotification objects, then passes the flag and
 * list to an optional TaskCallback on the UI thread. The context must be an MWMainActivity.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;

import com.miviria.m1app.datas.ClubNotification;

import java.util.List;

public class NotifySettingGetTask extends android.os.AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;
    private String clubId;
    /**
     * Null unless the server reply is OK and parsing returns a list.
     */
    private List<ClubNotification> settings;
    private static final String TAG = NotifySettingGetTask.class.getSimpleName();

    public interface TaskCallback {
        void onFinish(boolean isSuccess, List<ClubNotification> settings);
    }

    public void setTaskCallback(com.miviria.m1app.frgs.utils.NotifySettingGetTask.TaskCallback callback) {
        this.callback = callback;
    }

    public NotifySettingGetTask(android.content.Context context, String clubId) {
        mContext = context;
        this.clubId = clubId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        // There is no try/catch in this method, so a failed cast or a thrown request error leaves
        // doInBackground instead of producing false.
        com.miviria.m1app.utils.prefs.MwPref prefs = ((com.miviria.m1app.MWMainActivity) mContext).getPref();
        if (prefs != null) {
            com.miviria.m1app.connects.mwapiv1.MwClub mwClub = new com.miviria.m1app.connects.mwapiv1.MwClub(prefs);
            com.miviria.m1app.connects.mwapiv1.MwBase.RetVal ret;
            // Both branches hand getNotifySetting the same value, so a null clubId reaches it as
            // null.
            if (clubId != null)
                ret = mwClub.getNotifySetting(clubId);
            else
                ret = mwClub.getNotifySetting(null);

            if (ret.isOK()) {
                isSuccess = true;
                settings = com.miviria.m1app.datas.ClubNotification.getInstances(ret.ret_str);
            }
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // The settings passed along can be null even when isSuccess is true, if parsing returned
        // null.
        if (callback != null)
            callback.onFinish(isSuccess, settings);
    }

}
