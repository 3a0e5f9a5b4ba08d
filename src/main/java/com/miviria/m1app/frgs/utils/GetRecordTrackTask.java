/*
 * Retrieves record tracks for a sport type and an area in the background and reports them to a
 * callback on the UI thread. Both integers from the constructor go unchanged to
 * MwUser.getRecordTracks, and RecordTrack.getInstances parses the reply. The list is kept in a
 * field so onPostExecute can pass it along with the success flag.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.RecordTrack;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRecordTrackTask extends AsyncTask<Void, Void, Boolean> {

    private TaskCallback callback	= null;
    private Context mContext;
    private int sportType;
    private int area;
    /**
     * Null unless a successful reply was parsed; the callback must accept a null list together
     * with false.
     */
    private ArrayList<RecordTrack> recordTracks;

    public interface TaskCallback{
        public void onFinish(boolean b, ArrayList<RecordTrack> recordTracks);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    public GetRecordTrackTask(Context context, int sportType, int area) {
        mContext    = context;
        this.sportType = sportType;
        this.area = area;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Boolean bRet = false;

        try {
            MWMainActivity out = (MWMainActivity) mContext;
            MwPref pref = out.getPref();
            if(pref != null){
                MwUser mw = new MwUser(pref);
                MwBase.RetVal rv = mw.getRecordTracks(sportType, area);
                if( rv.isOK() ){
                    // Set ahead of parsing, so a throwing getInstances still leaves the flag true
                    // and the list null.
                    bRet	= true;
                    recordTracks = RecordTrack.getInstances(rv.ret_str);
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
        if (callback != null)
            callback.onFinish(result, recordTracks);
    }
}
