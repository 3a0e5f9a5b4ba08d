/*
 * Loads the race plans of _query_uid and hands them to a TaskDelegate on the UI thread, allowing
 * only one load at a time across all instances through the static mIsRunning flag. A task that
 * finds the flag already set skips the request entirely.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.PlanedRaceItem;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrLoadRacePlansTask extends AsyncTask<Void, Void, ArrayList<PlanedRaceItem>> {
    private Context mContext;

    /**
     * Shared by every instance; volatile so isRunning() calls from other threads see the latest
     * value.
     */
    private static volatile boolean mIsRunning = false;

    /**
     * The check and the set happen under the class lock, so two tasks starting together cannot
     * both see false and both send a request.
     */
    private static synchronized boolean claimRun() {
        if (mIsRunning)
            return false;
        mIsRunning = true;
        return true;
    }
    public interface TaskDelegate {
        void updateRacePlan(ArrayList<PlanedRaceItem> plans);
    }

    private TaskDelegate delegate = null;
    private String _query_uid=null;
    public UrLoadRacePlansTask(Context ctx, String query_uid) {

        mContext = ctx;
        _query_uid=query_uid;
    }

    public void setDelegate(TaskDelegate del) {
        delegate = del;
    }

    @Override
    protected ArrayList<PlanedRaceItem> doInBackground(Void ... params) {
        // Starts as an empty list, so a skipped run, a missing preference object, a failed request
        // or an exception gives the delegate an empty list rather than null.
        ArrayList<PlanedRaceItem> newPlans=new ArrayList<>();
        if(claimRun())
        {
            try
            {
                MwPref pref=((MWMainActivity)mContext).getPref();
                if(pref!=null) {
                    MwRace mw = new MwRace(pref);
                    MwBase.RetVal rv= mw.getRacePlansByUser(_query_uid);
                    if(rv.isOK()) {
                        newPlans = PlanedRaceItem.getInstances(rv.ret_str);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Cleared as soon as the request is done, so a load queued behind this one is not
            // skipped while this one's result is still on its way to the delegate.
            mIsRunning = false;
        }
        return newPlans;
    }

    @Override
    protected void onPostExecute(ArrayList<PlanedRaceItem> plans) {
        super.onPostExecute(plans);
        if(delegate!=null)
            delegate.updateRacePlan(plans);
    }

    public static boolean isRunning() {
        return mIsRunning;
    }
}
