/*
 * Fetches the users who finished a given challenge from the club API and parses them with
 * ChallengeUser.getInstances. The resulting list is handed to a callback on the UI thread. No
 * success flag is passed, so an empty list may mean either a failure or no finishers.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.ChallengeUser;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFinishChallengersTask extends AsyncTask<Void, Void, ArrayList<ChallengeUser>> {
    private static final String TAG = "GetFinishChallengersTask";
    private String challenge_id;
    private Context mContext;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(ArrayList<ChallengeUser> result);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetFinishChallengersTask(Context context, String id) {
        mContext = context;
        challenge_id = id;
    }

    @Override
    protected ArrayList<ChallengeUser> doInBackground(Void... params) {
        // Starts empty, so missing preferences, a failed request or an exception all give the
        // callback an empty list. On success the callback gets whatever getInstances returns.
        ArrayList<ChallengeUser> results = new ArrayList<>();

        try {
            MWMainActivity homeActivity = (MWMainActivity) mContext;
            MwPref pref = homeActivity.getPref();
            if (pref != null) {
                MwClub mw = new MwClub(pref);
                MwBase.RetVal retVal = mw.getFinishChallengers(challenge_id);

                if (retVal.isOK()) {
                    results = ChallengeUser.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<ChallengeUser> result) {
        super.onPostExecute(result);
        // The callback runs on failure too; it only has to be set before the task completes.
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
