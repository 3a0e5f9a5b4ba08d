/*
 * Loads a page of training records and appends them to a RecordView adapter. onPreExecute marks
 * NG_NO_NETWORK when no network is active, which short-circuits doInBackground. Otherwise
 * doInBackground makes two requests in sequence: queryTrainingRecordByDate returns record IDs with
 * dates from the start time, and loadTrainingRecords fetches the full records for those IDs.
 * onPostExecute appends any records under the record type and turns an empty result into
 * OK_NO_DATA when the adapter is also empty. It then reports the result to the callback set
 * through setupTaskCallback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordView;

import java.util.ArrayList;

public class GetClubRecordTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {
    public interface TaskCallback {
        void onFinish(TaskResult result);
    }

    private final Context mContext;
    private final RecordView.RecordAdapter mAdapter;
    private TaskResult mTaskResult = TaskResult.NG;
    private TaskCallback mTaskCallback;

    /**
     * Package-visible paging state that doInBackground rewrites. 0 means start from the current
     * time, and -1 is written when nothing is left to load.
     */
    long _tr_start_time;
    int _rtype;
    String _query_uid;
    /**
     * When 0 it is filled with the start time used for the first load; a non-zero value passed in
     * is kept.
     */
    long eventBeforeTime;

    public GetClubRecordTask(
            int rtype, String query_uid, long tr_start_time,
            Context context,
            RecordView.RecordAdapter recordAdapter,long beforeTime) {
        this.mContext = context;
        this.mAdapter = recordAdapter;
        this._tr_start_time = tr_start_time;
        this._rtype = rtype;
        this._query_uid = query_uid;
        this.eventBeforeTime = beforeTime;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.mTaskCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... params) {
        ArrayList<TrainingRecord> _recordList = new ArrayList<TrainingRecord>();
        if (mTaskResult == TaskResult.NG_NO_NETWORK) {
            return _recordList;
        }

        try {
            // A negative start time skips all requests, leaving an empty list and the NG result.
            if (_tr_start_time >= 0) {
                MWMainActivity the_activity = (MWMainActivity) mContext;
                MwPref the_prefs = the_activity.getPref();
                if (the_prefs != null) {
                    MwRecord mwRecord = new MwRecord(the_prefs);

                    if (_tr_start_time == 0) {
                        Time now = new Time();
                        now.setToNow();
                        // Converts milliseconds to seconds and adds 60, so a clock reading of
                        // 5,000,000 ms gives a start time of 5,060.
                        _tr_start_time = (now.toMillis(true) / 1000) + 60;
                    }

                    if (eventBeforeTime == 0) {
                        // for the first loading
                        eventBeforeTime = _tr_start_time;
                    }

                    MwBase.RetVal ret_val = mwRecord.queryTrainingRecordByDate(_tr_start_time, _rtype, _query_uid, 10);
                    if (ret_val.isOK()) {
                        // have some records
                        ArrayList<TrainingRecord.TrainingRecordIDDate> _recordIDsList;
                        // The first reply only carries record IDs with dates; the details come
                        // from the second request below.
                        _recordIDsList = TrainingRecord.getIDDateList(ret_val.ret_str);
                        if (_recordIDsList != null && _recordIDsList.size() > 0) {
                            MWMainActivity activity = (MWMainActivity) mContext;
                            MwPref prefs = activity.getPref();
                            if (prefs != null) {
                                // to get the detail information of records.
                                MwBase.RetVal ret_val2 = mwRecord.loadTrainingRecords(_recordIDsList);
                                if (ret_val2.isOK()) {
                                    // Set as soon as the detail request succeeds, even if parsing
                                    // yields null and the list stays empty.
                                    mTaskResult = TaskResult.OK;
                                    ArrayList<TrainingRecord> records = TrainingRecord.getInstances(ret_val2.ret_str);
                                    if (records != null) {
                                        _recordList = records;
                                    }
                                }
                            }

                        } else {    // no more records
                            // An empty ID list marks the end of the records. The result stays NG,
                            // which onPostExecute turns into OK_NO_DATA if the adapter is empty.
                            _tr_start_time = -1;
                        }
                    }
                } else {
                    // Missing preferences also mark the records as finished.
                    _tr_start_time = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _recordList;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> _record_list) {
        super.onPostExecute(_record_list);

        // Appends rather than replaces, so repeated tasks on the same adapter accumulate pages.
        if (!_record_list.isEmpty()) {
            mAdapter.add(_record_list, _rtype);
        }

        // Applies only when the adapter holds no rows. An adapter that already holds earlier pages
        // keeps NG for an empty follow-up load.
        if ((mAdapter.getCount() == 0) && _record_list.isEmpty() && (mTaskResult != TaskResult.NG_NO_NETWORK)) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        if (mTaskCallback != null) {
            mTaskCallback.onFinish(mTaskResult);
        }
    }
}
