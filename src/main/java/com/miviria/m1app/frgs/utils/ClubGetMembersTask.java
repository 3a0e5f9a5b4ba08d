/*
 * Requests the member list of the club identified by targetId on a worker thread and passes the
 * success flag and the parsed members to a TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.ClubMember;
import com.miviria.m1app.datas.MwUserInfo;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class ClubGetMembersTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Written by doInBackground and read in onPostExecute; it stays null whenever the request
     * fails, so onFinish gets null rather than an empty list.
     */
    private ArrayList<MwUserInfo> members = null;
    private Context mContext;
    private String targetId;
    private TaskCallback taskCallback = null;

    public ClubGetMembersTask(Context context, String targetId) {
        this.mContext = context;
        this.targetId = targetId;
    }

    /**
     * Must be called before the task finishes; with no callback the result is dropped.
     */
    public void setTaskCallback(TaskCallback callback) {
        taskCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // Assumes the context is an MWMainActivity; any other type throws ClassCastException,
            // which the catch turns into false.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mwClub = new MwClub(pref);
                MwBase.RetVal ret = mwClub.getClubMembers(targetId);
                if (ret.isOK()) {
                    result = true;
                    members = ClubMember.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (taskCallback != null) taskCallback.onFinish(result, members);
    }

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<MwUserInfo> members);
    }
}
