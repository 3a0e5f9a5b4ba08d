/*
 * Makes one club membership change on a worker thread: leaving, applying to join or removing a
 * member, as chosen by a ClubStatus value. doInBackground maps the status to the matching MwClub
 * call and reduces the reply to a boolean. onPostExecute logs the result and passes the status
 * back with it to the TaskDelegate, so one delegate can handle several kinds of task.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.utils.prefs.MwPref;

public class ClubStatusUpdateTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ClubStatusUpdateTask";
    private static final Boolean DEBUG = true;

    public enum ClubStatus {
        CLUB_JOIN, CLUB_LEAVE, CLUB_KICK
    }

    private Context mContext;
    private ClubStatus mStatus;
    /**
     * kickId is read only for CLUB_KICK; the other statuses may pass null.
     */
    private String clubId, kickId;
    private Button buttonStatus;
    private boolean clubStatus;

    private TaskDelegate delegate = null;

    public interface TaskDelegate {
        void onFinish(ClubStatus status, boolean success);
    }

    public ClubStatusUpdateTask(Context context, String clubId, ClubStatus status, String kickId) {
        this.mContext = context;
        this.clubId = clubId;
        this.mStatus = status;
        this.kickId = kickId;
    }

    public void setDelegate(TaskDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            MwBase.RetVal retVal = null;
            MwClub mwClub = new MwClub(pref);
            // Each enum constant assigns retVal, so isOK below always has a value to check; a null
            // mStatus makes the switch throw, and the catch turns that into false.
            switch (mStatus) {
                case CLUB_LEAVE:
                    retVal = mwClub.leaveClub(clubId);
                    break;
                case CLUB_JOIN:
                    retVal = mwClub.sendClubApply(clubId);
                    break;
                case CLUB_KICK:
                    retVal = mwClub.clubKickMember(clubId, kickId);
                    break;
            }
            if (retVal.isOK()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // DEBUG is the constant true, so every run logs the status and the outcome.
        if (DEBUG) Log.d(TAG, "mStatus: " + mStatus + ", onPostExecute: " + success);

        if (delegate != null) {
            delegate.onFinish(mStatus, success);
        }
    }

}
