/*
 * Loads the user's feedback reports, appends them to the feedback history adapter, and reports a
 * TaskResult status through the delegate. onPreExecute checks connectivity on the UI thread first.
 * doInBackground skips the request if there is no network. onPostExecute updates the adapter and
 * settles the final status. mTaskResult is the state carried through these three phases, which
 * AsyncTask runs in that order.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFeedbackNew;
import com.miviria.m1app.datas.FeedbackReport;
import com.miviria.m1app.frgs.FeedbackHistoryFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFeedbackReportTask extends AsyncTask<Void, Void, ArrayList<FeedbackReport>> {
    private static final String TAG = "GetFeedbackReportTask";
    private FeedbackHistoryFragment.FeedbackReportAdapter mAdapter;

    /**
     * Starts as NG. It becomes NG_NO_NETWORK in onPreExecute, OK on a successful response, and
     * OK_NO_DATA in onPostExecute when nothing is shown; a failed request leaves it NG.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    private Context mContext;

    public GetFeedbackReportTask(Context context, FeedbackHistoryFragment.FeedbackReportAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    public interface TaskCallback {
        void onFinish(TaskResult result);
    }

    /**
     * Public field, assigned directly before execution; when null, the final status is not
     * reported.
     */
    public TaskCallback delegate = null;

    @Override
    protected ArrayList<FeedbackReport> doInBackground(Void... params) {
        ArrayList<FeedbackReport> lists = new ArrayList<>();
        // Returns an empty list rather than null, so onPostExecute still runs its isEmpty checks
        // and reports NG_NO_NETWORK.
        if (mTaskResult == TaskResult.NG_NO_NETWORK) {
            return lists;
        }

        try {
            MWMainActivity mainActivity = (MWMainActivity) mContext;
            MwPref pref = mainActivity.getPref();
            if (pref != null) {
                MwFeedbackNew mw = new MwFeedbackNew(pref);
                MwBase.RetVal retVal = mw.getFeedbackReports();

                if (retVal.isOK()) {
                    mTaskResult = TaskResult.OK;
                    ArrayList<FeedbackReport> results = FeedbackReport.getFeedbackReport(retVal.ret_str);
                    // A null from the parser keeps the empty list, so onPostExecute gets a
                    // non-null list from this path.
                    if (results != null) {
                        lists = results;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lists;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only a null active network counts as offline; a non-null network is not checked further.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<FeedbackReport> result) {
        super.onPostExecute(result);

        if (!result.isEmpty()) {
            mAdapter.add(result, true);
            mAdapter.notifyDataSetChanged();
        }

        // Example: a successful request with zero reports and an empty adapter gives OK_NO_DATA,
        // while an adapter already holding items keeps OK. A failed request (NG) with an empty
        // adapter also becomes OK_NO_DATA, because only NG_NO_NETWORK is excluded.
        if (mAdapter.getCount() == 0 && result.isEmpty() && mTaskResult != TaskResult.NG_NO_NETWORK) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        if (delegate != null) {
            delegate.onFinish(mTaskResult);
        }
    }
}
