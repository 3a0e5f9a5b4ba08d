/*
 * Sends the user's reply to a club invite or application in the background and, only on success,
 * tells the delegate which reply was sent. The constructor stores the club id, reply code and
 * target uid. doInBackground passes them to MwClub.replyClubInviteOrApply using the activity's
 * MwPref, and onPostExecute runs on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.utils.prefs.MwPref;

public class ReplyClubInviteTask extends AsyncTask<Void, Void, Boolean> {
    public interface ReplyDelegate {
        void  replyCallback(boolean isSuccess, String status);
    }
    public ReplyDelegate delegate = null;

    /**
     * Values a caller can pass as the reply. The task forwards the string unchanged and echoes it
     * back in the callback.
     */
    public static final String REPLY_VERIFY = "1";
    public static final String REPLY_REFUSED = "2";

    private static final String TAG = "ClubStatusUpdateTask";
    private static final Boolean DEBUG = true;

    private Context mContext;
    private String club_id;
    private String reply_status;
    private String to_uid;

    public ReplyClubInviteTask(Context context, String cid, String reply, String toUid) {
        mContext = context;
        club_id = cid;
        reply_status = reply;
        to_uid = toUid;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            MwClub mwClub = new MwClub(pref);

            MwBase.RetVal retVal = mwClub.replyClubInviteOrApply(club_id, reply_status, to_uid);
            if (retVal.isOK()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // Failures never reach the delegate. A caller waiting on the callback hears nothing when
        // the request is rejected, the cast fails or any exception is thrown.
        if (delegate != null && isSuccess) {
            delegate.replyCallback(isSuccess, reply_status);
        }
    }
}
