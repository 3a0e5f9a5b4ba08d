/*
 * Loads one page of wall training records in the background, appends them to a RecordView adapter
 * and reports a TaskResult to an optional callback. onPreExecute checks for an active network, and
 * if there is none, doInBackground returns an empty list without any request. Otherwise
 * doInBackground asks the record API for up to 10 record id/date pairs, then requests details for
 * those pairs and parses them into TrainingRecord objects. onPostExecute adds a non-empty list to
 * the adapter and settles the final result before calling the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordView;

import java.util.ArrayList;

public class GetWallRecordTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {
    private final Context mContext;
    private final RecordView.RecordAdapter mAdapter;
    /**
     * Start time in seconds for the wall query: a negative value skips the request, zero is
     * replaced by the current time, and it is set to -1 once the wall returns no entries or no
     * preference is available.
     */
    long _tr_start_time;
    /**
     * Upper bound passed to the wall request; zero means "same as the start time", filled in only
     * after the start time itself is resolved.
     */
    long eventBeforeTime;
    String _query_uid;
    int _rtype;

    public GetWallRecordTask(int rtype, String query_uid, long tr_start_time, Context context, RecordView.RecordAdapter adapter, long _event_befor) {
        mContext = context;
        mAdapter = adapter;
        _tr_start_time = tr_start_time;
        _rtype = rtype;
        _query_uid = query_uid;
        eventBeforeTime = _event_befor;
    }

    public interface TaskCallback {
        void onFinish(TaskResult result);
    }
    private TaskCallback mTaskCallback = null;

    public void setupTaskCallback(TaskCallback callback) {
        mTaskCallback = callback;
    }
    /**
     * Starts as NG, becomes NG_NO_NETWORK in onPreExecute, OK only after the detail request
     * succeeds, and OK_NO_DATA in onPostExecute when nothing was fetched.
     */
    private TaskResult mTaskResult = TaskResult.NG;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager cMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection; doInBackground reads this flag and returns
        // early.
        if(cMgr.getActiveNetworkInfo() == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... params) {
        ArrayList<TrainingRecord> tr_list = new ArrayList<>();

        if(mTaskResult == TaskResult.NG_NO_NETWORK) {
            return tr_list;
        }

        try {
            // A negative start time means the wall is already exhausted, so the empty list is
            // returned.
            if(_tr_start_time >= 0){
                // The context must be an MWMainActivity; any other context throws
                // ClassCastException, which the catch below logs, leaving an empty list.
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if(pref != null) {
                    MwRecord mw_record = new MwRecord(pref);
                    if(_tr_start_time == 0){
                        Time now = new Time();
                        now.setToNow();
                        // Milliseconds are converted to seconds and pushed 60 seconds ahead, for
                        // example 5,000,000 ms gives 5,000 + 60 = 5,060.
                        _tr_start_time = (now.toMillis(true) / 1000) + 60;
                    }

                    if(eventBeforeTime == 0){
                        eventBeforeTime = _tr_start_time;
                    }

                    // Asks for at most 10 entries per page.
                    MwBase.RetVal ret_val = mw_record.getWallRecord(_tr_start_time, _rtype, _query_uid, 10, eventBeforeTime);
                    if(ret_val.isOK()){
                        ArrayList<TrainingRecord.TrainingRecordIDDate> tr_idate_list = TrainingRecord.getIDDateListForWall(ret_val.ret_str);
                        if(tr_idate_list != null && tr_idate_list.size() > 0) {
                            pref = ((MWMainActivity) mContext).getPref();
                            if(pref != null) {
                                ret_val = mw_record.getWallRecordDetail(tr_idate_list);
                                if(ret_val.isOK()) {
                                    mTaskResult = TaskResult.OK;

                                    ArrayList<TrainingRecord> tr_list_oa = TrainingRecord.getInstancesForWall(ret_val.ret_str);

                                    if(tr_list_oa != null)
                                        tr_list = tr_list_oa;
                                }
                            }
                        } else {
                            // Marks the wall as exhausted with the same negative value that skips
                            // the request at the top.
                            _tr_start_time = -1;
                        }
                    }
                } else {
                    _tr_start_time = -1;
                }
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return tr_list;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> tr_list) {
        super.onPostExecute(tr_list);

        if(!tr_list.isEmpty()) {
            mAdapter.add(tr_list, _rtype);
        }

        Log.e("DebugWallRecord", "mTaskResult: " + mTaskResult + ", tr_list.count: " + tr_list.size());

        // The list is non-empty only when the result is already OK, so the callback receives OK,
        // OK_NO_DATA or NG_NO_NETWORK; an empty list from a failed request is reported as
        // OK_NO_DATA.
        if(tr_list.isEmpty() && mTaskResult != TaskResult.NG_NO_NETWORK)
            mTaskResult = TaskResult.OK_NO_DATA;

        if (mTaskCallback != null)
            mTaskCallback.onFinish(mTaskResult);
    }
}
