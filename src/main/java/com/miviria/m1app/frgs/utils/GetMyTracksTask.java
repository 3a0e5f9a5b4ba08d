/*
 * Fetches the user's track maps for a given record id and reports them, along with a lastRecordId,
 * through a callback. doInBackground passes lastRid to MwUser.getMwTracks, converts the reply into
 * TrainingRecord.Map objects and separately reads lastRecordId from the same JSON. onPostExecute
 * hands the flag, the maps and lastRecordId to the callback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyTracksTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Starts as an empty list, so a failed call delivers an empty list rather than null; after an
     * OK reply it holds whatever getInstanceNew returned.
     */
    private ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
    /**
     * Stays 0 when the reply has no lastRecordId or cannot be parsed as JSON; the maps are still
     * delivered and success stays true in that case.
     */
    private long lastRecordId = 0;
    private long lastRid;
    private TaskCallback callback = null;
    final WeakReference<GMapFragment> gmapFragment;

    public GetMyTracksTask(Context context, long lastRid, GMapFragment gMapFragment){
        this.mContext = context;
        this.lastRid = lastRid;
        gmapFragment = new WeakReference<>(gMapFragment);
    }

    public void setTaskCallback(TaskCallback taskCallback){
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwUser mwUser = new MwUser(mPref);
                MwBase.RetVal ret_val = mwUser.getMwTracks(lastRid);
                if(ret_val.isOK()){
                    result = true;
                    maps = TrainingRecord.Map.getInstanceNew(ret_val.ret_str);

                    try {
                        JSONObject jsonObject = new JSONObject(ret_val.ret_str);
                        if (!jsonObject.isNull("lastRecordId"))
                            lastRecordId = jsonObject.getLong("lastRecordId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (callback != null)
            callback.onFinish(success, maps, lastRecordId);
    }

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<TrainingRecord.Map> maps, long lastRecordId);
    }

}
