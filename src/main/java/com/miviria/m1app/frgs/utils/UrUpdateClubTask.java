/*
 * Sends a club's name, property, permission, background file and invite ids from a Group to the
 * server on a worker thread and reports the outcome as a TaskResult to an optional TaskDelegate on
 * the UI thread. The delegate only ever receives OK, after a successful request, or NG, since
 * onPostExecute resets any unsuccessful outcome to NG.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.utils.prefs.MwPref;

public class UrUpdateClubTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "UrUpdateClubTask";
    private static final Boolean DEBUG = true;

    private Context mContext;
    private Group mGroup;

    public interface TaskDelegate {
        void onFinish(TaskResult result);
    }

    private TaskDelegate delegate = null;

    /**
     * The initial NG stands for an unattempted or failed update until the request succeeds.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public UrUpdateClubTask(Context ctx, Group group) {

        mContext = ctx;
        mGroup = group;
    }

    public void setDelegate(TaskDelegate del) {
        delegate = del;
    }

    @Override
    protected Boolean doInBackground(Void ... params) {
        Boolean result = false;

        // The request is skipped only when mTaskResult is NG_NO_NETWORK.
        if(mTaskResult != TaskResult.NG_NO_NETWORK){
            try{
                MwPref pref=((MWMainActivity)mContext).getPref();
                if(pref!=null) {
                    MwClub mw=new MwClub(pref);
                    MwBase.RetVal rv= mw.updateClub(mGroup.getClub_id(), mGroup.getName(), mGroup.getClub_property(),mGroup.getClub_permission(), mGroup.getBackgroundFile(), mGroup.getInvite_ids());
                    if(rv.isOK()) {
                        result = true;
                        mTaskResult = TaskResult.OK;
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(delegate != null) {
            // Overrides whatever mTaskResult holds whenever doInBackground returned false,
            // including NG_NO_NETWORK.
            if( ! result){
                mTaskResult = TaskResult.NG;
            }
            delegate.onFinish(mTaskResult);
        }
    }
}
