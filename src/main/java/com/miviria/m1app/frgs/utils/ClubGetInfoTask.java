/*
 * Loads a club's member info list, or one page of a user search, off the main thread and puts the
 * rows into a ClubInfoListAdapter. onPreExecute records whether there is no network,
 * doInBackground picks the club call or the search call by whether searchName is null and parses
 * the reply, and onPostExecute merges the rows into the adapter and reports a TaskResult to the
 * callback. The outcome passes between these steps in mTaskResult.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.ClubInfoListAdapter;
import com.miviria.m1app.datas.ClubInviteInfo;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.MwUserInfo;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class ClubGetInfoTask extends AsyncTask<Void, Void, ArrayList<MwUserInfo>> {
    private Context mContext;
    private ClubInfoListAdapter mAdapter;
    /**
     * Starts as NG; only doInBackground sets OK, and onPostExecute may replace the value with
     * OK_NO_DATA.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    public TaskCallback callback = null;
    private Group mGroup;
    private String searchName;
    /**
     * Row offset for a search; 0 marks the first page, which onPostExecute handles differently
     * from later pages.
     */
    private int mOffset;

    public ClubGetInfoTask(Context mContext, Group group, ClubInfoListAdapter clubInfoListAdapter, String searchName, int offset) {
        this.mContext = mContext;
        this.mGroup = group;
        this.mAdapter = clubInfoListAdapter;
        this.searchName = searchName;
        this.mOffset = offset;
    }

    @Override
    protected ArrayList<MwUserInfo> doInBackground(Void... params) {
        ArrayList<MwUserInfo> clubInviteInfos = null;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mwClub = new MwClub(pref);
                MwBase.RetVal ret = null;
                // A null searchName selects the club's own list; any other value runs a user
                // search starting at mOffset.
                if (searchName == null) {
                    ret = mwClub.getClubInfo(mGroup.getClub_id());
                } else {
                    ret = mwClub.searchMoreUser(searchName, mOffset, 50);
                }
                if (ret.isOK()) {
                    mTaskResult = TaskResult.OK;
                    if (searchName == null)
                        clubInviteInfos = ClubInviteInfo.getInstances(ret.ret_str);
                    else
                        clubInviteInfos = ClubInviteInfo.getInstancesFromMWUser(ret.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return clubInviteInfos;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // This only sets the starting result; the background call still runs, and a successful
        // reply overwrites it with OK.
        if (info == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<MwUserInfo> clubInviteInfos) {
        super.onPostExecute(clubInviteInfos);
        if (clubInviteInfos != null && !clubInviteInfos.isEmpty()) {
            if (searchName == null) {
                mAdapter.add(clubInviteInfos, true);
            } else if (mOffset > 0) {
                mAdapter.addSearchResult(clubInviteInfos, false);
            } else {
                mAdapter.addSearchResult(clubInviteInfos, true);
            }
            mAdapter.notifyDataSetChanged();
        }

        // Example: a failed call (NG) with a network and an empty adapter ends as OK_NO_DATA,
        // while NG_NO_NETWORK is kept as it is.
        if (mAdapter.getCount() == 0 && (clubInviteInfos == null || clubInviteInfos.isEmpty())
                && mTaskResult != TaskResult.NG_NO_NETWORK) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        // callback is a public field and must be set before onPostExecute runs, or the result is
        // dropped.
        if (callback != null)
            callback.onFinish(mTaskResult);
    }

    public interface TaskCallback {
        void onFinish(TaskResult result);
    }
}
