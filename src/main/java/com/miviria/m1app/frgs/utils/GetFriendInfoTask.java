/*
 * Fetches a friend's profile by uid on a background thread and builds a Friend with
 * Friend.newInstance. The success flag and the Friend are passed to a callback on the UI thread,
 * using fields written in doInBackground and read in onPostExecute.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetFriendInfoTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String friendUid;
    /**
     * Null until a successful response has been parsed; the callback receives null on failure.
     */
    private Friend friend;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, Friend friend);
    }

    public GetFriendInfoTask(Context context, String uid) {
        mContext = context;
        friendUid = uid;
    }

    /**
     * Must be set before the task completes; otherwise the result is dropped.
     */
    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bOK = false;
        try {
            MWMainActivity homeActivity = (MWMainActivity) mContext;
            MwPref pref = homeActivity.getPref();
            if (pref != null) {
                MwFriend mw = new MwFriend(pref);
                MwBase.RetVal retVal = mw.getFriendInfo(friendUid);
                if (retVal.isOK()) {
                    // The flag is set before parsing, so if newInstance throws, the outer catch
                    // still returns true with friend left null.
                    bOK = true;
                    friend = Friend.newInstance(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bOK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, friend);
        }
    }
}
