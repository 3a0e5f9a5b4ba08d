/*
 * Loads the pending applicants of a club and puts them either into a list adapter or onto the
 * Group object. doInBackground reads the club ID from the Group, calls MwClub.getClubApplicant and
 * parses the reply. onPostExecute uses the adapter when one was supplied and otherwise stores the
 * list on the group. It then notifies the delegate.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.ClubApplicants;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.GroupInviteVerifyFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetClubApplicantTask extends AsyncTask<Void, Void, ArrayList<ClubApplicants>> {

    public interface TaskCallback {
        public void onFinish(ArrayList<ClubApplicants> applicantsList);
    }

    private Context mContext;
    private Group mGroup;
    /**
     * May be null; whether it is set decides where onPostExecute puts the result.
     */
    private GroupInviteVerifyFragment.VerifyListAdapter mAdapter;
    /**
     * Public, and assigned directly by callers rather than through a setter.
     */
    public TaskCallback delegate = null;

    public GetClubApplicantTask(Context context, Group group, GroupInviteVerifyFragment.VerifyListAdapter adapter) {
        this.mContext = context;
        this.mGroup = group;
        this.mAdapter = adapter;
    }

    @Override
    protected ArrayList<ClubApplicants> doInBackground(Void... params) {
        // Starts as an empty list, so every failure path hands a non-null, empty result to
        // onPostExecute.
        ArrayList<ClubApplicants> clubApplicantsList = new ArrayList<ClubApplicants>();
        try {
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref prefs = activity.getPref();
            if (prefs != null) {

                String club_id = mGroup.getClub_id();

                MwClub mwClub = new MwClub(prefs);
                MwBase.RetVal retVal = mwClub.getClubApplicant(club_id);
                if (retVal.isOK()) {
                    clubApplicantsList = ClubApplicants.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clubApplicantsList;
    }

    @Override
    protected void onPostExecute(ArrayList<ClubApplicants> clubApplicantsList) {
        super.onPostExecute(clubApplicantsList);

        // If this task called for each inquiry, then update the listAdapter to refresh the listView.
        if (mAdapter != null) {
            // Called even with an empty list after a failure; notifyDataSetChanged follows so the
            // list view redraws.
            mAdapter.add(clubApplicantsList, true);
            mAdapter.notifyDataSetChanged();
        } else {
            // or just update the group object it belongs.
            mGroup.setClubApplicantsList(clubApplicantsList);
        }

        // Called after the adapter or group has been updated, so the delegate sees the state
        // already applied.
        if (delegate != null) {
            delegate.onFinish(clubApplicantsList);
        }
    }
}
