/*
 * Unfollows a friend on a worker thread and, on success, marks the Friend as no longer followed
 * and tells its FriendItemView, if still alive, to update through unfollowFinish. A failed request
 * or an exception leaves both untouched.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.FriendItemView;

import java.lang.ref.WeakReference;

public class UrUnfollowTask extends AsyncTask<Void, Void, Boolean> {
    Context _ctx;
    Friend _friend;
    /**
     * Weak so the pending request does not keep the row view alive.
     */
    final WeakReference<FriendItemView> _friend_item_ref;

    public UrUnfollowTask(Context ctx, Friend friend, FriendItemView item) {
        this._ctx = ctx;
        this._friend = friend;
        _friend_item_ref = new WeakReference<FriendItemView>(item);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        Boolean ret = false;
        try {
            MwPref pref = ((MWMainActivity) _ctx).getPref();
            // Without preferences no request is sent and the task reports false.
            if (pref != null) {
                MwFriend mw_friend = new MwFriend(pref);
                MwBase.RetVal retVal = mw_friend.unfollowFriend(_friend.getId());
                if (retVal.isOK()) ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // The Friend object is updated even when the view is already gone.
            _friend.setIsFriend(false);
            FriendItemView item = _friend_item_ref.get();
            if (item != null) {
                item.unfollowFinish();
            }
        }

    }


}
