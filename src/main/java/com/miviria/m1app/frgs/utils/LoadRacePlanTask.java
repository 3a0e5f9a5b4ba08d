/*
 * Loads a page of up to 10 planned race items for a race, starting at a given position, and
 * appends them to a RacePlanFragment adapter. A static running flag shared by every instance makes
 * doInBackground skip the request while another load is in progress, and isRunning exposes that
 * flag to callers. onPostExecute adds the result to the adapter, refreshes it and clears the flag.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.PlanedRaceItem;
import com.miviria.m1app.frgs.RacePlanFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRacePlanTask extends AsyncTask<Void, Void, ArrayList<PlanedRaceItem>> {
    private static final String TAG = LoadRacePlanTask.class.getSimpleName();
    /**
     * Shared across instances; set on the background thread and cleared on the main thread in
     * onPostExecute.
     */
    private static boolean mIsRunning = false;
    private Context mContext;
    private RacePlanFragment.PlanPageAdapter mAdapter;
    private String mRaceId;
    private int mDataStartPosition;

    public LoadRacePlanTask(Context context, RacePlanFragment.PlanPageAdapter adapter, String race_id, int data_start_position) {
        mContext = context;
        mAdapter = adapter;
        mRaceId = race_id;
        mDataStartPosition = data_start_position;
    }

    @Override
    protected ArrayList<PlanedRaceItem> doInBackground(Void... params) {
        ArrayList<PlanedRaceItem> planedRaceItemArrayList = null;
        // If the flag is already set, this instance returns null without fetching, yet its
        // onPostExecute still clears the flag.
        if(!mIsRunning) {
            try {
                mIsRunning = true;
                // A negative start position skips the request and returns null.
                if(mDataStartPosition >= 0) {
                    MwPref pref = ((MWMainActivity)mContext).getPref();
                    if(pref != null) {
                        MwRace mw_race = new MwRace(pref);
                        MwBase.RetVal ret_val = mw_race.getRacePlans(mRaceId, mDataStartPosition, 10);
                        if(ret_val.isOK()){
                            planedRaceItemArrayList = PlanedRaceItem.getInstances(ret_val.ret_str);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "doInBackground Error");
            }
        }

        return planedRaceItemArrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<PlanedRaceItem> planedRaceItemArrayList) {
        super.onPostExecute(planedRaceItemArrayList);
        // The list is null when the load was skipped or failed, and it is passed to the adapter
        // unchanged.
        mAdapter.addPlans(planedRaceItemArrayList);
        mAdapter.notifyDataSetChanged();
        mIsRunning = false;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }
}
