/*
 * Follows another user in the background. Once the server accepts the request, it marks the Friend
 * as a friend and tells its list item view to show the finished state. The item view is held
 * weakly and skipped if it has been collected, but the Friend object is updated either way.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.FriendItemView;

import java.lang.ref.WeakReference;

public class UrFollowTask extends AsyncTask<Void, Void, Boolean> {

    Context _ctx;
    Friend  _friend;
    final WeakReference<FriendItemView> _friend_item_ref;

    public UrFollowTask(Context context, Friend friend, FriendItemView friend_item_ref) {
        _ctx = context;
        _friend = friend;
        _friend_item_ref = new WeakReference<FriendItemView>(friend_item_ref);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) _ctx).getPref();
            if (pref != null) {
                MwFriend MwF = new MwFriend(pref);
                // A null pref, a context that is not an MWMainActivity, or any failed call leaves
                // result false, so nothing changes locally.
                result = MwF.followFriend(_friend.getId()).isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(result) {
            // The model is changed on the UI thread, in onPostExecute, before the view is told.
            _friend.setIsFriend(true);
            FriendItemView friendItem = _friend_item_ref.get();
            if(friendItem != null)
                friendItem.followFinish();
        }
    }
}
