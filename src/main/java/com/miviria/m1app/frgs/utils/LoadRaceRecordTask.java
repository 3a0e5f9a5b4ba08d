/*
 * Fetches one page of up to ten race training records on a background thread and appends them to a
 * RecordPageAdapter on the UI thread. The work makes two server calls through MwRecord. The first
 * is a date-keyed query that returns ID/date pairs, and the second loads those pairs as full
 * TrainingRecord objects. The context must be an MWMainActivity, because its preferences build the
 * request object. Every failure or empty result path ends in a new empty list, so the adapter
 * always receives a non-null list.
 */
package com.miviria.m1app.frgs.utils;

import android.text.format.Time;
import android.util.Log;

import com.miviria.m1app.datas.TrainingRecord;

public class LoadRaceRecordTask extends android.os.AsyncTask<Void, Void, java.util.ArrayList<com.miviria.m1app.datas.TrainingRecord>> {
    private static final java.lang.String TAG = com.miviria.m1app.frgs.utils.LoadRaceRecordTask.class.getSimpleName();
    private android.content.Context mContext;
    private java.lang.String mRaceId;
    private long mDataStartPosition;
    private com.miviria.m1app.frgs.RaceRecordFragment.RecordPageAdapter mAdapter;

    public LoadRaceRecordTask(android.content.Context context, com.miviria.m1app.frgs.RaceRecordFragment.RecordPageAdapter adapter, java.lang.String raceId, long dataStartPosition)
    {
        this.mContext = context;
        this.mAdapter = adapter;
        this.mRaceId = raceId;
        this.mDataStartPosition = dataStartPosition;
    }

    // A start position of 0 means "from now"; -1 marks that no more records are available.
    @Override
    protected java.util.ArrayList<TrainingRecord> doInBackground(Void... params)
    {
        try {
            // A negative start position skips every network call, so the task hands the adapter an
            // empty list.
            if (mDataStartPosition >= 0) {
                com.miviria.m1app.utils.prefs.MwPref prefs = ((com.miviria.m1app.MWMainActivity) mContext).getPref();
                if (prefs != null) {
                    com.miviria.m1app.connects.mwapiv1.MwRecord mwRecord = new com.miviria.m1app.connects.mwapiv1.MwRecord(prefs);
                    // A value of 0 is replaced by the current epoch seconds plus 60. For example,
                    // a time of 1,700,000,000,000 ms becomes 1,700,000,060, so the query starts
                    // one minute past now.
                    if(mDataStartPosition==0){
                        Time now1 = new Time();
                        now1.setToNow();
                        mDataStartPosition = (now1.toMillis(true)/ 1000)+60;

                    }
                    // Asks for at most 10 entries keyed from mDataStartPosition. The reply body in
                    // ret_str is only parsed when isOK() reports success.
                    com.miviria.m1app.connects.mwapiv1.MwBase.RetVal ret = mwRecord.queryRaceTrainingRecordByDate(mRaceId, mDataStartPosition, 10);

                    if (ret.isOK()) {

                        java.util.ArrayList<com.miviria.m1app.datas.TrainingRecord.TrainingRecordIDDate> records = com.miviria.m1app.datas.TrainingRecord.getIDDateList(ret.ret_str);

                        if (records != null && records.size() > 0) {
                            // Preferences are read again from the activity before the second
                            // request, which is only made when they are still non-null.
                            if ((((com.miviria.m1app.MWMainActivity) mContext).getPref()) != null) {
                                ret = mwRecord.loadTrainingRecords(records);
                                if (ret.isOK()) {

                                    java.util.ArrayList<com.miviria.m1app.datas.TrainingRecord> trainingRecordList = com.miviria.m1app.datas.TrainingRecord.getInstances(ret.ret_str);
                                    if (trainingRecordList != null) {
                                        return trainingRecordList;
                                    }
                                }
                            }
                        }
                        else {
                            // An empty or unparsable ID/date list sets this task's own position to
                            // -1. Since the field is private, the change is not visible outside
                            // the task.
                            mDataStartPosition = -1;
                        }

                    }
                }
                else {
                    mDataStartPosition = -1;
                }
            }
        }
        catch (Exception e) {
            // Cast, network and parsing exceptions all end here and fall through to the empty-list
            // return.
            e.printStackTrace();
            Log.e(TAG, "doInBackground Error");
        }

        return new java.util.ArrayList<TrainingRecord>();
    }

    @Override
    protected void onPostExecute(java.util.ArrayList<com.miviria.m1app.datas.TrainingRecord> sportData) {
        super.onPostExecute(sportData);
        // Runs on the UI thread. The page is appended first and the change notification follows,
        // so the list redraws with the new records.
        mAdapter.addRecords(sportData);
        mAdapter.notifyDataSetChanged();
    }

}
