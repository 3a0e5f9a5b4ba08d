/*
 * Loads the friend ranking list through the friend API on a background thread and appends it to
 * the ranking adapter on the UI thread. A static flag, shared by all instances, marks that a
 * request is in flight. It is set in doInBackground, cleared in onPostExecute, and exposed through
 * isRunning so callers can check before starting another task.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.FriendRanking;
import com.miviria.m1app.frgs.FriendRankingFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFriendRankingTask extends AsyncTask<Void, Void, ArrayList<FriendRanking>> {
    private Context mContext;
    private final HomeFragment _frag;
    private FriendRankingFragment.FriendRankingAdapter mAdapter;
    /**
     * Static, so every instance of this task reads and writes the same flag.
     */
    private static boolean mIsRunning = false;

    public GetFriendRankingTask(Context context, FriendRankingFragment.FriendRankingAdapter adapter, HomeFragment frag) {
        mContext = context;
        mAdapter = adapter;
        _frag = frag;
    }

    @Override
    protected ArrayList<FriendRanking> doInBackground(Void... params) {
        ArrayList<FriendRanking> datas = new ArrayList<>();

        // A task that finds the flag set returns an empty list without any request; its
        // onPostExecute still runs, adds nothing and sets the flag to false.
        if (mIsRunning) {
            return datas;
        }

        try {
            // Set inside the try, so an exception still leads to onPostExecute, which clears the
            // flag.
            mIsRunning = true;
            MWMainActivity homeActivity = (MWMainActivity) mContext;
            MwPref pref = homeActivity.getPref();

            if (pref != null) {
                MwFriend mw = new MwFriend(pref);
                MwBase.RetVal retVal = mw.getFriendRanking();

                if (retVal.isOK()) {
                    // On failure, datas stays the empty list created above.
                    datas = FriendRanking.getInstances(retVal.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EA_DEMO", "getFriendRankingTask error");
        }

        return datas;
    }

    @Override
    protected void onPostExecute(ArrayList<FriendRanking> rankings) {
        super.onPostExecute(rankings);

        // With no adapter the rankings are discarded, but the flag below is still cleared.
        if (mAdapter != null) {
            mAdapter.addFriendRankings(rankings);
            mAdapter.notifyDataSetChanged();
        }

        // Cleared only after the adapter update, on the UI thread.
        mIsRunning = false;
    }

    /**
     * Lets callers avoid starting a second task while one is still in flight.
     */
    public static boolean isRunning() {
        return mIsRunning;
    }
}
