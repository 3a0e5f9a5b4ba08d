/*
 * Searches friends by name in the background and hands the parsed list to the callback.
 * doInBackground passes the name, the caller's offset and a fixed 50 to
 * MwFriend.searchFriendSimple. It parses a successful reply with Friend.getInstances into the
 * friends field, which onPostExecute reads on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class SearchFriendSimpleTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(ArrayList<Friend> friends);
    }

    /**
     * Written on the worker thread and read in onPostExecute. It stays null unless the request
     * succeeds.
     */
    ArrayList<Friend> friends = null;
    private TaskCallback callback = null;
    private Context mContext;
    private String mName;
    private int mOffset;

    public SearchFriendSimpleTask(Context context, String name, int offset) {
        mContext = context;
        mName = name;
        mOffset = offset;
    }

    public void setupTaskCallback(TaskCallback delegate) {
        callback = delegate;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {
            // There is no null check on pref here. A failed cast or any exception from the request
            // is caught below and leaves friends null.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            MwFriend mwFriend = new MwFriend(pref);

            MwBase.RetVal retVal = mwFriend.searchFriendSimple(mName, mOffset, 50);

            if (retVal.isOK()) {
                result = true;
                friends = Friend.getInstances(retVal.ret_str, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The boolean result is not passed on, so the callback sees failure only as a null list.
        if (callback != null) {
            callback.onFinish(friends);
        }
    }
}
