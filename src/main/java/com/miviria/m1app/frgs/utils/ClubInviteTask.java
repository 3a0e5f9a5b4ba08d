/*
 * Sends the Group's pending invite ids to its club on a worker thread and reports success or
 * failure through the public delegate field.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.utils.prefs.MwPref;

public class ClubInviteTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ClubStatusUpdateTask";
    private static final Boolean DEBUG = true;

    private Context mContext;
    private Group mGroup;

    public TaskCallback delegate = null;

    public ClubInviteTask(Context mContext, Group mGroup) {
        this.mContext = mContext;
        this.mGroup = mGroup;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            // A null pref skips the request and yields false.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mwClub = new MwClub(pref);
                // The club id and the invite ids are read from the Group when the background step
                // runs, not when the task is built.
                MwBase.RetVal ret = mwClub.clubInvite(mGroup.getClub_id(), mGroup.getInvite_ids());
                if (ret.isOK())
                    result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The null check means that leaving delegate unset simply discards the outcome.
        if (delegate != null) delegate.onFinish(aBoolean);
    }

    public interface TaskCallback {
        void onFinish(boolean success);
    }
}
