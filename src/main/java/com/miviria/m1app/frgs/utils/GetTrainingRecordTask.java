/*
 * Fetches one training record by id on a background thread, parses it with
 * TrainingRecord.getInstance, and reports a success flag and the record to an optional callback on
 * the UI thread. The record is carried from doInBackground to onPostExecute in the trainingRecord
 * field.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetTrainingRecordTask extends AsyncTask<Void, Void, Boolean> {

    Context mContext;
    String trainingId;
    TrainingRecord trainingRecord =null;

    public interface TaskCallback {
        public void onFinish(boolean result, TrainingRecord trainingRecord);
    }

    private TaskCallback taskCallback = null;

    public GetTrainingRecordTask(Context context, String trainingId) {
        mContext = context;
        this.trainingId = trainingId;
    }

    public void setupTaskCallback(TaskCallback cb)
    {
        taskCallback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Any exception, including a ClassCastException when the context is not an MWMainActivity,
        // is caught below and leaves this false.
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRecord mwTrainingRecord = new MwRecord(pref);
                MwBase.RetVal ret = mwTrainingRecord.getTrainingRecord(trainingId);
                if (ret.isOK()) {
                    // Set before parsing, so if getInstance throws, the task still reports true
                    // with a null record.
                    result = true;
                    trainingRecord = TrainingRecord.getInstance(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected  void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // With no callback set, the result is dropped.
        if (taskCallback != null)
        {
            taskCallback.onFinish(result, trainingRecord);
        }
    }
}
