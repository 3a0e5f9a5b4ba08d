/*
 * Loads a friend ranking for a given ranking date and user id, merges it into a RankingAdapter and
 * reports the outcome through TaskCallback. onPreExecute runs on the UI thread and marks the task
 * NG_NO_NETWORK when there is no active network, so doInBackground skips the request and returns
 * an empty list. Otherwise the worker thread fetches and parses the ranking, and the result
 * becomes OK only when the server reply is OK. onPostExecute, back on the UI thread, adds the
 * items, works out the scroll position for the current user and calls onFinish, onSelection and
 * updateRankingUI in that order.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.RankingAdapter;
import com.miviria.m1app.datas.RankingItem;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFriendRankingTaskNew extends AsyncTask<Void, Void, ArrayList<RankingItem> > {
    private static final String TAG = "GetFriendRankingTaskNew" ;

    private Context mContext;
    private RankingAdapter mAdapter;

    private MwPref mwPref;
    /**
     * Stays NG when the reply fails or an exception is caught; onPreExecute, doInBackground and
     * onPostExecute each may overwrite it.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    /**
     * Position passed to onSelection; it stays 0 when no items arrive.
     */
    private int selfIndex = 0;
    private int rankingDate;
    private String query_uid;
    private TaskCallback callback = null;

    public GetFriendRankingTaskNew(Context context, RankingAdapter adapter, int ranking_date, String query_uid) {
        mContext = context;
        mAdapter = adapter;
        rankingDate = ranking_date;
        this.query_uid = query_uid;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<RankingItem> doInBackground(Void... params) {
        ArrayList<RankingItem> list = new ArrayList<>();

        if (mTaskResult == TaskResult.NG_NO_NETWORK) return list;
        try {
            // Kept in a field because findSelfIndex later reads the user id from it; it is always
            // set when the list can be non-empty.
            mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwFriend mwFriend = new MwFriend(mwPref);
                MwBase.RetVal rv = mwFriend.getFriendRankingNew(String.valueOf(rankingDate),query_uid);
                if (rv.isOK()) {
                    mTaskResult = TaskResult.OK;
                    list = RankingItem.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ninfo = cm.getActiveNetworkInfo();
        if (ninfo == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<RankingItem> rankingItems) {
        super.onPostExecute(rankingItems);

        if (!rankingItems.isEmpty() && mAdapter != null) {
            selfIndex = findSelfIndex(rankingItems);

            mAdapter.add(rankingItems, true);
            mAdapter.notifyDataSetChanged();
        }

        // With an empty adapter and no new items, any result other than NG_NO_NETWORK, NG
        // included, is reported as OK_NO_DATA.
        if (mAdapter != null && mAdapter.getCount() == 0 && rankingItems.isEmpty() && mTaskResult != TaskResult.NG_NO_NETWORK) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        if (callback != null) {
            callback.onFinish(mTaskResult);
            callback.onSelection(selfIndex);
            callback.updateRankingUI(rankingItems);
        }
    }

    /**
     * Returns a position four rows above the current user's row, clamped at 0, or the row itself
     * when it is the last one; with 20 items, a match at 10 gives 6, at 2 gives 0, at 19 gives 19,
     * and no match gives 0.
     */
    private int findSelfIndex(ArrayList<RankingItem> rankingItems) {
        for (int i = 0; i < rankingItems.size(); i++) {
            // The stored uid is parsed on every pass; a non-numeric uid throws
            // NumberFormatException here, on the UI thread.
            if (rankingItems.get(i).getUid() == Long.parseLong(mwPref.getUid())) {
                int index_mark = i;

                if (index_mark == rankingItems.size() - 1) {
                    return index_mark;
                } else {
                    int helper = index_mark - 4;
                    index_mark = helper > 0 ? helper : 0;
                    return index_mark;
                }
            }
        }
        return 0;
    }
    public interface TaskCallback {
        void onFinish(TaskResult taskResult);
        void onSelection(int selfIndex);
        void updateRankingUI(ArrayList<RankingItem> rankingItems);
    }
}
