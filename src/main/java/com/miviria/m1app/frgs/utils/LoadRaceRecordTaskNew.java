/*
 * Loads one page of up to ten race training records in the background and passes them to an
 * optional TaskCallback instead of an adapter. It uses the same two MwRecord calls: a date-keyed
 * ID/date query, then a full load of those IDs parsed into TrainingRecord objects. Unlike
 * LoadRaceRecordTask, it has no negative-position guard, so every start value except 0 goes
 * straight into the query. The context must be an MWMainActivity.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRaceRecordTaskNew extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {
    private static final String TAG = "LoadRaceRecordTask";
    private Context mContext;
    private String mRaceId;
    private long mDataStartPosition;
    /**
     * Read only in onPostExecute, so it must be set before the task finishes or the result is
     * dropped.
     */
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public LoadRaceRecordTaskNew(Context context, String raceId, long dataStartPosition)
    {
        mContext = context;
        mRaceId = raceId;
        mDataStartPosition = dataStartPosition;
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... voids) {

        // Default result, returned whenever a step fails or throws. The callback therefore gets an
        // empty list rather than null.
        ArrayList<TrainingRecord> trainingRecordList = new ArrayList<>();
        try {
            MwPref prefs = ((MWMainActivity) mContext).getPref();

            if (prefs != null) {
                MwRecord mwRecord = new MwRecord(prefs);

                // 0 means "start from now"
                if(mDataStartPosition==0){
                    Time now1 = new Time();
                    now1.setToNow();
                    // Epoch seconds plus 60. For example, 1,700,000,000,000 ms gives 1,700,000,060
                    // as the query start.
                    mDataStartPosition = (now1.toMillis(true)/ 1000)+60;

                }
                MwBase.RetVal ret = mwRecord.queryRaceTrainingRecordByDate(mRaceId, mDataStartPosition, 10);

                if (ret.isOK()) {

                    ArrayList<TrainingRecord.TrainingRecordIDDate> records =
                            TrainingRecord.getIDDateList(ret.ret_str);


                    if (records != null && records.size() > 0) {
                        // Checks the activity's preferences again before the second server call.
                        if ((((MWMainActivity) mContext).getPref()) != null) {
                            ret = mwRecord.loadTrainingRecords(records);
                            if (ret.isOK()) {
                                ArrayList<TrainingRecord> trainingRecordList1 = TrainingRecord.getInstances(ret.ret_str);
                                if (trainingRecordList1 != null) {
                                    return trainingRecordList1;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Exceptions are only printed. The method then returns the empty default list.
            e.printStackTrace();
        }

        return trainingRecordList;

    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> trainingRecords) {
        super.onPostExecute(trainingRecords);

        if (callback != null)
            callback.onFinish(trainingRecords);
    }

    public interface TaskCallback {
        void onFinish(ArrayList<TrainingRecord> records);
    }
}
