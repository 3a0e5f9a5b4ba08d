/*
 * Loads the followed friends for queryId on a worker thread and appends them to a
 * FriendListFragment adapter on the UI thread. The context must be an MWMainActivity to supply
 * preferences; the cast, the request and the parsing all sit in one try block, so any failure is
 * logged and yields null, which is still passed to the adapter.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.frgs.FriendListFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrLoadFriendsTask extends AsyncTask<Void, Void, ArrayList<Friend>> {
    private final Context mContext;
    private final FriendListFragment.FriendListAdapter mAdapter;
    private String queryId;

    public UrLoadFriendsTask(Context context, FriendListFragment.FriendListAdapter adapter, String qid) {

        this.mContext = context;
        this.mAdapter = adapter;
        this.queryId = qid;
    }
    @Override
    protected ArrayList<Friend> doInBackground(Void ... params) {
        ArrayList<Friend> newFriends=null;
        try
        {
            com.miviria.m1app.MWMainActivity ma=((MWMainActivity)mContext);
            MwPref pref=ma.getPref();
            MwFriend mwf=new MwFriend(pref);
            MwBase.RetVal rv=mwf.getSimpleFollowedFriends(queryId);
            if(rv.isOK())
                newFriends=Friend.getInstancesNew(rv.ret_str,queryId);
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return newFriends;
    }

    @Override
    protected void onPostExecute(ArrayList<Friend> newFriends) {
        super.onPostExecute(newFriends);
        // Called with whatever doInBackground returned, null included; notifyDataSetChanged then
        // redraws the list.
        mAdapter.add(newFriends, true);
        mAdapter.notifyDataSetChanged();
    }
}
