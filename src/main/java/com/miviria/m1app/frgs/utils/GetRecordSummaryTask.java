/*
 * Loads a single summary object for a string query id in the background and hands it to a callback
 * on the UI thread. MwRaceRecord.getRecordSummaryNew supplies the reply text, and
 * RecordSummaryNew.getInstances turns it into the result. There is no separate success flag. The
 * callback sees null when the preferences are missing, the call fails or an exception is caught.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRaceRecord;
import com.miviria.m1app.datas.RecordSummaryNew;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetRecordSummaryTask extends AsyncTask<Void, Void, RecordSummaryNew> {
    private static final String TAG = "GetRecordSummaryTask";
    private Context mContext = null;
    private String query_id;

    public GetRecordSummaryTask(Context context, String query) {
        mContext = context;
        query_id = query;
    }

    public interface TaskCallback{
        void onFinish(RecordSummaryNew rv);
    }

    private TaskCallback callback	= null;

    public void setTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    @Override
    protected RecordSummaryNew doInBackground(Void... params) {
        // Null is the failure value passed on to the callback.
        RecordSummaryNew summary = null;
        try {
            MWMainActivity out = (MWMainActivity) mContext;
            MwPref pref = out.getPref();
            if( pref != null ) {
                MwRaceRecord mw = new MwRaceRecord(pref);
                MwBase.RetVal rv = mw.getRecordSummaryNew(query_id);
                if( rv.isOK() ) {
                    summary = RecordSummaryNew.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return summary;
    }

    @Override
    protected void onPostExecute(RecordSummaryNew result) {
        super.onPostExecute(result);
        if(callback != null){
            // Called on the UI thread with whatever doInBackground returned, possibly null.
            callback.onFinish(result);
        }
    }
}
