/*
 * Loads the followed-friends list with no query id and appends it to a NewFriendListAdapter, using
 * getFollowedFriends and Friend.getInstances rather than the simple variants used with a query id.
 * The context must be an MWMainActivity; any exception is logged and the task yields null.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.datas.NewFriendListAdapter;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrLoadFriendsTaskNew extends AsyncTask<Void, Void, ArrayList<Friend>> {
    private final Context mContext;
    private final NewFriendListAdapter mAdapter;
    public UrLoadFriendsTaskNew(Context context, NewFriendListAdapter adapter) {

        this.mContext = context;
        this.mAdapter = adapter;
    }
    @Override
    protected ArrayList<Friend> doInBackground(Void ... params) {
        ArrayList<Friend> newFriends=null;
        try
        {
            com.miviria.m1app.MWMainActivity ma=((MWMainActivity)mContext);
            MwPref pref=ma.getPref();
            MwFriend mwf=new MwFriend(pref);
            // Passes null as the query here and again to the parser below.
            MwBase.RetVal rv=mwf.getFollowedFriends(null);
            if(rv.isOK())
                newFriends=Friend.getInstances(rv.ret_str,null);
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
        // Runs on the UI thread with the background result, which may be null; the adapter is then
        // told to refresh.
        mAdapter.add(newFriends, true);
        mAdapter.notifyDataSetChanged();
    }
}
