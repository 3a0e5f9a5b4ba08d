/*
 * Loads the map data for one training record in the background and passes it to a callback on the
 * UI thread. The record id goes to MwRecord.getRecordMap, and TrainingRecord.Map.getInstance
 * builds the result from the reply text. The callback receives a Boolean flag and the map, which
 * is null whenever the request or the parsing did not complete.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetRecordMapTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Package-private field, written in doInBackground and read in onPostExecute.
     */
    TrainingRecord.Map tmap;
    Context mContext;
    String trainingRecordId;

    public interface TaskCallback{
        void getMapData(Boolean b, TrainingRecord.Map tmap);
    }
    private TaskCallback taskCallback	= null;

    public GetRecordMapTask(Context context, String trainingRecordId) {
        mContext    = context;
        this.trainingRecordId = trainingRecordId;
    }

    public void setupTaskCallback(TaskCallback cb) {
        taskCallback	= cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bRet = false;
        try {
            MWMainActivity out = (MWMainActivity) mContext;
            MwPref pref = out.getPref();
            if(pref != null){
                MwRecord mw = new MwRecord(pref);
                MwBase.RetVal rv = mw.getRecordMap(trainingRecordId);
                if( rv.isOK() ){
                    // true is set before parsing, so an exception from getInstance still reports
                    // success with tmap null.
                    bRet	= true;
                    tmap = TrainingRecord.Map.getInstance(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(taskCallback != null){
            taskCallback.getMapData(result, tmap);
        }
    }
}
