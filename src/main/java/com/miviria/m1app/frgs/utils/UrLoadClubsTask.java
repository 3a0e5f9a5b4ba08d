/*
 * Loads clubs into a GroupListAdapter and reports a TaskResult to an optional callback. With no
 * query string it loads the user's own clubs; otherwise it searches by that string. onPreExecute
 * runs first on the UI thread and marks the task NG_NO_NETWORK when there is no active network,
 * which makes doInBackground skip the request. Otherwise mTaskResult becomes OK only after a
 * successful response is parsed into Group objects. onPostExecute always hands the list, which may
 * be null, to the adapter before calling back.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.GroupListFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrLoadClubsTask extends AsyncTask<Void, Void, ArrayList<Group>> {

    private static final String TAG = UrLoadClubsTask.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private final Context mContext;
    private final GroupListFragment.GroupListAdapter mAdapter;
    /**
     * A null query string selects getMyClub; any other value is sent to the club search.
     */
    private final String query_string;

    /**
     * This starts at NG and is read by doInBackground after onPreExecute has run.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    private TaskCallback callback = null;

    public UrLoadClubsTask(Context context, GroupListFragment.GroupListAdapter adapter, String query_string) {
        mContext = context;
        mAdapter = adapter;
        this.query_string = query_string;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        public void onFinish(TaskResult taskResult);
    }

    @Override
    protected ArrayList<Group> doInBackground(Void... params) {
        ArrayList<Group> ret = null;

        // Set in onPreExecute, this check is the only thing that keeps the request from running
        // when there is no network.
        if (mTaskResult != TaskResult.NG_NO_NETWORK) {
            try {
                MwPref pref = ((MWMainActivity) mContext).getPref();
                MwClub mwClub = new MwClub(pref);

                MwBase.RetVal rv;
                if (query_string == null) {
                    rv = mwClub.getMyClub();
                } else {
                    rv = mwClub.searchClubListWithQueryString(query_string);
                }

                if (rv.isOK()) {
                    // If getInstances throws, the catch leaves ret null and mTaskResult at NG.
                    ret = Group.getInstances(rv.ret_str);
                    mTaskResult = TaskResult.OK;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only a missing active network counts here. Any non-null NetworkInfo lets the request go
        // ahead.
        if (activeNetwork == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Group> groups) {
        super.onPostExecute(groups);

        // The adapter is given the result even when it is null (no network, a failed response or
        // an exception) and is then told to refresh.
        mAdapter.add(groups, true);
        mAdapter.notifyDataSetChanged();

        if (callback != null) {
            // The callback receives OK, NG or NG_NO_NETWORK, depending on which step ended the
            // run.
            callback.onFinish(mTaskResult);
        }
    }
}
