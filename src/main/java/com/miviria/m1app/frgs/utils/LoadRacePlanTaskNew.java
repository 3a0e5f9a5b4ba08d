/*
 * Loads a page of up to 10 RacePlan entries for a race, starting at a given position, and hands
 * the list to an optional callback. Unlike LoadRacePlanTask it has no shared running flag and no
 * adapter, so the caller decides what to do with the page.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RacePlan;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRacePlanTaskNew extends AsyncTask<Void, Void, ArrayList<RacePlan>> {
    private final static String TAG = LoadRacePlanTaskNew.class.getSimpleName();
    private Context mContext;
    private int mDataStartPosition;
    private String raceId;
    private LoadRacePlanTaskNew.TaskCallback callback = null;

    public interface TaskCallback{
        void onFinish(ArrayList<RacePlan> planList);
    }

    public LoadRacePlanTaskNew(Context context, String race_id, int data_start_position) {
        mContext = context;
        raceId = race_id;
        // A negative start position means no request is made and the callback receives null.
        mDataStartPosition = data_start_position;
    }

    public void setTaskCallback(LoadRacePlanTaskNew.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<RacePlan> doInBackground(Void... voids) {
        ArrayList<RacePlan> planList = null;

        try{
            if(mDataStartPosition >= 0) {
                // Requires an MWMainActivity context; any other context throws ClassCastException,
                // which is caught and yields null.
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if(pref != null) {
                    MwRace mwRace = new MwRace(pref);
                    // Uses the newer plan endpoint with a fixed page size of 10.
                    MwBase.RetVal ret_val = mwRace.getRacePlansNew(raceId, mDataStartPosition, 10);
                    if(ret_val.isOK()){
                        planList = RacePlan.getInstances(ret_val.ret_str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return planList;
    }

    @Override
    protected void onPostExecute(ArrayList<RacePlan> planList) {
        super.onPostExecute(planList);

        // The callback receives null when the request was skipped, failed or threw.
        if(callback != null)
            callback.onFinish(planList);
    }
}
