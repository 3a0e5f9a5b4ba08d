/*
 * Fetches one club's info in the background and copies its permission, attribute and child count
 * into the given Group, which also stores the whole ClubInfo. doInBackground returns null on a
 * missing pref, a failed reply or any exception, and onPostExecute then does nothing.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.ClubInfo;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.utils.prefs.MwPref;

public class ClubGetInfoTaskNew extends AsyncTask<Void, Void, ClubInfo> {
    private static final String TAG = "ClubGetInfoTaskNew";
    private Context mContext;
    public TaskCallback callback = null;
    private Group mGroup;

    public ClubGetInfoTaskNew(Context mContext, Group group) {
        this.mContext = mContext;
        this.mGroup = group;
    }

    @Override
    protected ClubInfo doInBackground(Void... params) {
        ClubInfo clubInfo = null;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mwClub = new MwClub(pref);
                MwBase.RetVal ret = null;
                ret = mwClub.getClubInfo(mGroup.getClub_id());
                if (ret.isOK()) {
                    clubInfo = ClubInfo.getInstancesNew(ret.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return clubInfo;
    }

    @Override
    protected void onPostExecute(ClubInfo clubInfo) {
        super.onPostExecute(clubInfo);
        // The Group is updated and the callback invoked only on success; on failure the caller
        // gets no onFinish at all.
        if (clubInfo != null) {
            mGroup.setClub_permission(clubInfo.getClubPermission());
            mGroup.setClub_property(clubInfo.getClubAttribute());
            mGroup.setChild_number(clubInfo.getClubChildNumber());
            mGroup.setClubInfo(clubInfo);
            // The callback receives the same Group instance that was passed to the constructor,
            // now changed.
            if (callback != null)
                callback.onFinish(mGroup);
        }
    }

    public interface TaskCallback {
        void onFinish(Group group);
    }
}
