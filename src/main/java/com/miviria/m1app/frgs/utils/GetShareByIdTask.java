/*
 * Loads a single shared item by its id in the background and hands it to a callback as a
 * one-element list of training records. MwEvent.getShareById supplies the reply, whose text is
 * parsed as a JSONObject and converted by TrainingRecord.getInstanceForWall. The success flag
 * reflects the server call. The list is created only when the conversion yields a record.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetShareByIdTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback{
        void onFinish(boolean b, ArrayList<TrainingRecord> records);
    }
    private TaskCallback callback	= null;
    private Context mContext;
    private String shareId;
    /**
     * Null unless a record was built; otherwise it holds exactly one element.
     */
    private ArrayList<TrainingRecord> records;

    public GetShareByIdTask(Context context, String share_id) {
        mContext    = context;
        shareId     = share_id;
    }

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
                MwEvent mw = new MwEvent(pref);
                MwBase.RetVal rv = mw.getShareById(shareId);
                if( rv.isOK() ){
                    // Set before parsing, so malformed JSON or a null record still reports true,
                    // with records null.
                    bRet	= true;
                    TrainingRecord record = TrainingRecord.getInstanceForWall(new JSONObject(rv.ret_str));
                    if(record != null){
                        records = new ArrayList<>();
                        records.add(record);
                    }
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
            callback.onFinish(result, records);
        }
    }
}
