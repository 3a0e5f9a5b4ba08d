/*
 * Fetches the list of challenges for one club in the background and passes it to an optional
 * callback. Unlike the flag-based tasks, the list itself is the AsyncTask result: doInBackground
 * returns it and onPostExecute forwards it unchanged.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetChallengeListTask extends AsyncTask<Void, Void, ArrayList<ChallengeInfo>> {
    public interface TaskCallback {
        /**
         * Receives null rather than an empty list whenever the request fails, preferences are
         * missing or an exception occurs, so implementations must check for null.
         */
        void onFinish(ArrayList<ChallengeInfo> result);
    }

    private TaskCallback callback = null;

    private Context mContext;
    private String clubId;

    public GetChallengeListTask(Context context, String id) {
        this.mContext = context;
        clubId  = id;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<ChallengeInfo> doInBackground(Void... params) {
        // Null doubles as the failure signal, because this task has no separate success flag.
        ArrayList<ChallengeInfo> result = null;

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref prefs = activity.getPref();
            if (prefs != null) {
                MwClub mwClub = new MwClub(prefs);
                MwBase.RetVal retVal = mwClub.getClubChallenges(clubId);
                if (retVal.isOK()) {
                    result = ChallengeInfo.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<ChallengeInfo> challengeList) {
        super.onPostExecute(challengeList);
        // callback that the task has been finished.
        if (callback != null) {
            callback.onFinish(challengeList);
        }
    }
}
