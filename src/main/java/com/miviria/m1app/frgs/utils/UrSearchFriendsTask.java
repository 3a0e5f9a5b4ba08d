/*
 * Runs a paged friend search and feeds the results to a FriendSearchAdapter, reporting a
 * TaskResult through the optional callback. onPreExecute flags a missing network, doInBackground
 * sends the request when no search is marked running, and onPostExecute fills the adapter, clears
 * the running flag and refines the result before calling back.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.frgs.FriendSearchFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrSearchFriendsTask extends AsyncTask<Void, Void, ArrayList<Friend>> {
    private final Context mContext;
    private final FriendSearchFragment.FriendSearchAdapter mAdapter;
    /**
     * Static, so it is shared by all searches; set in doInBackground and cleared in onPostExecute.
     */
    private static boolean mIsRunning = false;
    String _search_str = null;
    int _offset = 0;

    /**
     * Starts as NG and ends as NG, NG_NO_NETWORK, OK or OK_NO_DATA.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public UrSearchFriendsTask(Context context, String search_str, int offset, FriendSearchFragment.FriendSearchAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
        _search_str = search_str;
        _offset = offset;
    }

    @Override
    protected ArrayList<Friend> doInBackground(Void... params) {
        ArrayList<Friend> newFriends = null;
        if (!mIsRunning) {
            try {
                mIsRunning = true;

                MwPref pref = ((MWMainActivity) mContext).getPref();
                MwFriend mw = new MwFriend(pref);
                // Requests up to 50 entries starting at _offset.
                MwBase.RetVal rv = mw.searchFriends(_search_str, _offset, 50);
                if (rv.isOK()) {
                    mTaskResult = TaskResult.OK;
                    newFriends = Friend.getInstances(rv.ret_str, null);
                }

            } catch (Exception e) {
                Log.e("EA_DEMO", "Error fetching product list", e);
                e.printStackTrace();
            }
        }
        return newFriends;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only marks the result; the request is still attempted, and a successful response
        // replaces NG_NO_NETWORK with OK.
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Friend> newFriends) {
        super.onPostExecute(newFriends);
        // A nonzero offset means a later page and passes false to the adapter; offset 0, a new
        // search, passes true.
        if (_offset > 0) {
            mAdapter.add(newFriends, false);
        } else {
            mAdapter.add(newFriends, true);
        }

        mAdapter.notifyDataSetChanged();
        mIsRunning = false;

        // Turns OK into OK_NO_DATA when a successful response held no friends and the adapter
        // ended up empty, as with a first-page search that has no matches.
        if (mAdapter.getCount() == 0 && newFriends != null && newFriends.isEmpty() && mTaskResult != TaskResult.NG_NO_NETWORK)
            mTaskResult = TaskResult.OK_NO_DATA;

        if (this.callback != null) {
            callback.onFinish(mTaskResult);
        }


    }

    public static boolean isRunning() {
        return mIsRunning;
    }

    public interface TaskCallback {
        void onFinish(TaskResult result);
    }

    public UrSearchFriendsTask.TaskCallback callback = null;
}
