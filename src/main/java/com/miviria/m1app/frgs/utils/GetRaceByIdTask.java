/*
 * Fetches one race by its id in the background with MwRace.getRaceById, parses it with
 * Race.getInstancesNew, and hands the Race or null to the callback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetRaceByIdTask extends AsyncTask<Void, Void, Race> {
    private Context mContext = null;
    private TaskCallback callback = null;

    private String raceId;

    public GetRaceByIdTask(Context context, String id) {
        mContext = context;
        raceId = id;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Race doInBackground(Void... params) {
        // Stays null on a null pref, a non-OK reply, a failed cast or any thrown exception; that
        // null is the only failure signal callers get.
        Race race = null;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRace mwc = new MwRace(pref);
                MwBase.RetVal retval = mwc.getRaceById(raceId);
                if (retval.isOK()) {
                    race = Race.getInstancesNew(retval.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return race;
    }

    @Override
    protected void onPostExecute(Race race) {
        super.onPostExecute(race);
        if (callback != null) {
            // Without a callback set before execute, the result is discarded.
            callback.onFinish(race);
        }
    }

    public interface TaskCallback {
        void onFinish(Race race);
    }
}
