/*
 * Loads the user's challenges for one club in the background and returns them as the task result.
 * Unlike the flag-based tasks, here the list itself signals the outcome. doInBackground returns
 * null if the preferences are missing, the reply is not OK or an exception occurs, and
 * onPostExecute passes that value straight to the callback on the main thread.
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

public class GetMyChallengesTask extends AsyncTask<Void ,Void, ArrayList<ChallengeInfo>>{

    private Context mContext;
    private TaskCallback callback = null;
    private String clubId;

    public GetMyChallengesTask(Context mContext, String clubId) {
        this.mContext = mContext;
        this.clubId = clubId;
    }

    public void setTaskCallback(TaskCallback taskCallback){
        this.callback = taskCallback;
    }


    @Override
    protected ArrayList<ChallengeInfo> doInBackground(Void... voids) {

        // Starts as null so every failing path yields null to the callback.
        ArrayList<ChallengeInfo> challengeInfos = null;

        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwClub mwClub = new MwClub(mwPref);
                MwBase.RetVal retVal = mwClub.getMyChallenges(clubId);
                if (retVal.isOK()) {

                    // Whatever ChallengeInfo.getInstances builds from the reply text becomes the
                    // task result as is.
                    challengeInfos = ChallengeInfo.getInstances(retVal.ret_str);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return challengeInfos;
    }

    @Override
    protected void onPostExecute(ArrayList<ChallengeInfo> challengeInfos) {
        super.onPostExecute(challengeInfos);

        if (callback != null)
            callback.onFinish(challengeInfos);

    }

    public interface TaskCallback{
        void onFinish(ArrayList<ChallengeInfo> challengeInfos);
    }

}
