/*
 * Downloads a club ranking for a given type and date, feeds it into a RankingAdapter, and tells a
 * delegate the outcome and where the current user sits. onPreExecute checks connectivity on the UI
 * thread and marks NG_NO_NETWORK, which makes doInBackground skip the request. Otherwise
 * doInBackground fetches and parses the ranking and raises mTaskResult to OK. onPostExecute adds
 * non-empty results to the adapter, locates the user's row, reclassifies an empty outcome as
 * OK_NO_DATA and reports both values to the delegate.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.RankingAdapter;
import com.miviria.m1app.datas.RankingItem;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetClubRankingTask extends AsyncTask<Void, Void, ArrayList<RankingItem>> {
    private static final String TAG = "GetClubRankingTask";
    private Context mContext;
    private RankingAdapter mAdapter;
    private String clubId;
    private int rankingDate;
    private int rankingType;
    private MwPref mwPref;
    /**
     * Passed along in call order: onPreExecute may set it, doInBackground reads it and may set OK,
     * and onPostExecute may override it.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    /**
     * Stays 0 unless a non-empty list arrives; onSelection receives it in either case.
     */
    private int selfIndex = 0;

    public GetClubRankingTask(Context context, RankingAdapter listAdapter, String id, int type, int date) {
        this.mContext = context;
        this.mAdapter = listAdapter;
        this.clubId = id;
        this.rankingType = type;
        this.rankingDate = date;
    }

    public interface TaskCallback {
        void onFinish(TaskResult taskResult);
        void onSelection(int selection);
    }

    public TaskCallback delegate = null;

    @Override
    protected ArrayList<RankingItem> doInBackground(Void... params) {
        ArrayList<RankingItem> info = new ArrayList<RankingItem>();
        if (mTaskResult == TaskResult.NG_NO_NETWORK) {
            return info;
        }

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            // Kept in a field because findSelfIndex later reads the user ID from it. That method
            // only runs when the list is non-empty, which happens only when this value was
            // non-null and the request succeeded.
            mwPref = activity.getPref();
            if (mwPref != null) {
                MwClub mwClub = new MwClub(mwPref);

                MwBase.RetVal retVal = mwClub.getClubRanking(clubId, rankingType, String.valueOf(rankingDate));
                if (retVal.isOK()) {
                    mTaskResult = TaskResult.OK;
                    info = RankingItem.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null from getActiveNetworkInfo means no active network; this check runs on the UI
        // thread before doInBackground.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<RankingItem> rankingItemArrayList) {
        super.onPostExecute(rankingItemArrayList);
        if (!rankingItemArrayList.isEmpty()) {
            selfIndex = findSelfIndex(rankingItemArrayList);
            mAdapter.add(rankingItemArrayList, true);
            mAdapter.notifyDataSetChanged();
        }

        // Applies only when the adapter also has no rows. A failed request (NG) with an empty
        // adapter is therefore also reported as OK_NO_DATA, while NG_NO_NETWORK is kept.
        if ((mAdapter.getCount() == 0) && rankingItemArrayList.isEmpty() && (mTaskResult != TaskResult.NG_NO_NETWORK)) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        if (delegate != null) {
            delegate.onFinish(mTaskResult);
            // Called right after onFinish; it receives 0 when no results arrived.
            delegate.onSelection(selfIndex);
        }
    }

    /**
     * Returns the position reported through onSelection. It parses the stored UID and compares it
     * with each item's getUid. When the match is not the last row it steps back four rows, clamped
     * at 0; when the match is the last row it returns that row. With ten items, a match at index 6
     * gives 2, at index 2 gives 0 and at index 9 gives 9. No match gives 0.
     */
    private int findSelfIndex(ArrayList<RankingItem> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUid() == Long.parseLong(mwPref.getUid())) {
                if (i != (items.size() - 1)) {
                    i = i - 4;
                    return (i > 0) ? i : 0;
                } else {
                    return i;
                }
            }
        }
        return 0;
    }
}
