/*
 * Loads full training records for a caller-supplied list of record IDs in one MwRecord request on
 * a background thread. It then reports a success flag and the parsed list to an optional
 * TaskCallback on the UI thread. The context must be an MWMainActivity for the preference lookup.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.datas.TrainingRecord;

import java.util.ArrayList;

public class LoadTrainingRecordsTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private ArrayList<Long> rids;
    private LoadTrainingRecordsTask.TaskCallback callback = null;
    /**
     * Starts as an empty list and is replaced only by a non-null parse result, so the callback
     * never receives null here.
     */
    private ArrayList<TrainingRecord> records = new ArrayList<TrainingRecord>();

    public void setTaskCallback(LoadTrainingRecordsTask.TaskCallback callback) {
        this.callback = callback;
    }

    public LoadTrainingRecordsTask(android.content.Context context, ArrayList<Long> rids)
    {
        this.mContext = context;
        this.rids = rids;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean success = false;
        try {
            com.miviria.m1app.utils.prefs.MwPref prefs = ((com.miviria.m1app.MWMainActivity) mContext).getPref();
            if (prefs != null) {
                com.miviria.m1app.connects.mwapiv1.MwRecord mwRecord = new com.miviria.m1app.connects.mwapiv1.MwRecord(prefs);

                com.miviria.m1app.connects.mwapiv1.MwBase.RetVal ret = mwRecord.loadTrainingRecordsNew(rids);

                if (ret.isOK()) {
                    // Success is set from the server status alone. If parsing then yields null,
                    // the callback still gets true, along with the empty list.
                    success = true;
                    ArrayList<TrainingRecord> trainingRecordList = com.miviria.m1app.datas.TrainingRecord.getInstances(ret.ret_str);
                    if (trainingRecordList != null)
                        records = trainingRecordList;
                }
            }
        }
        catch (Exception e) {
            // Covers cast, network and parse errors. The flag stays false unless the server call
            // already succeeded.
            e.printStackTrace();
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (callback != null)
            callback.onFinish(isSuccess, records);
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<TrainingRecord> records);
    }

}
