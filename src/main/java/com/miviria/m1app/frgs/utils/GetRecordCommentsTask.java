/*
 * Fetches the comments on one training record in the background and returns them to a callback on
 * the UI thread. The record id given to the constructor goes to MwRecord.getRecordComments.
 * TrainingRecord.commentHandle turns the reply into the comment list. Exceptions at any step are
 * caught, and the flag stays false unless the call itself succeeded.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRecordCommentsTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback{
        public void onFinish(boolean b, ArrayList<TrainingRecord.Comment> commentRecords);
    }

    private TaskCallback callback	= null;
    private Context mContext;
    private String recordId;
    /**
     * Stays null unless the reply was parsed, and is passed to the callback either way.
     */
    private ArrayList<TrainingRecord.Comment> comments;

    public void setTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    public GetRecordCommentsTask(Context context, String trai_id) {
        mContext    = context;
        recordId    = trai_id;
    }

    /**
     * Same effect as setTaskCallback; whichever of the two is called last sets the callback.
     */
    public void setupTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bRet = false;
        try {
            MWMainActivity out = (MWMainActivity) mContext;
            MwPref pref = out.getPref();
            if(pref != null){
                MwRecord mw = new MwRecord(pref);
                MwBase.RetVal rv = mw.getRecordComments(recordId);
                if( rv.isOK() ){
                    // The flag is set before parsing, so an exception from commentHandle still
                    // yields true with a null list.
                    bRet	= true;
                    comments = TrainingRecord.commentHandle(rv.ret_str);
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
        if(callback != null){
            callback.onFinish(result, comments);
        }
    }
}
