/*
 * Follows or unfollows the owner of a training record on the server and, on success, stores the
 * new state on that record's owner. followStatus true means follow and false means unfollow, and
 * the owner id is sent as a decimal string. The local is_followed flag changes on the UI thread in
 * onPostExecute only after the server confirms. The callback is called only then, so a failed
 * request produces no callback at all.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

public class FollowFriendTask extends AsyncTask<Void, Void, Boolean> {

    Context mContext;
    TrainingRecord trainingRecord;
    boolean followStatus = false;
    private TaskCallback callback = null;

    /**
     * The Boolean status is unboxed here, so null throws NullPointerException.
     */
    public FollowFriendTask(Context context, TrainingRecord trainingRecord, Boolean status) {
        mContext = context;
        this.trainingRecord = trainingRecord;
        followStatus = status;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;

        try {

            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwBase.RetVal retVal;
                MwFriend mwFriend = new MwFriend(pref);

                if (followStatus) {
                    retVal = mwFriend.followFriend(String.valueOf(trainingRecord._owner.id));
                } else {
                    retVal = mwFriend.unfollowFriend(String.valueOf(trainingRecord._owner.id));
                }

                if (retVal.isOK()) {
                    result = true;
                }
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

        // Failure leaves both the record and the listener untouched.
        if (result) {
            trainingRecord._owner.is_followed = followStatus;
            if (callback != null) {
                callback.onFinish(result);
            }
        }
    }

    public interface TaskCallback {
        void onFinish(boolean result);
    }
}
