/*
 * Retrieves the details of a single challenge by ID and delivers them through an optional
 * callback. doInBackground sends the ID given to the constructor through MwClub.getChallengeInfo
 * and parses the reply into a ChallengeInfo kept in a field. onPostExecute then hands the success
 * flag and that object to the callback on the UI thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetChallengeInfoTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean isOk, ChallengeInfo result);
    }

    private TaskCallback callback = null;

    /**
     * Written on the background thread and read in onPostExecute; it remains null whenever the
     * request does not succeed.
     */
    private ChallengeInfo challengeInfo;
    private Context mContext;
    private String challengeId;

    public GetChallengeInfoTask(Context context, String id) {
        this.mContext = context;
        challengeId  = id;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref prefs = activity.getPref();
            if (prefs != null) {
                MwClub mwClub = new MwClub(prefs);
                MwBase.RetVal retVal = mwClub.getChallengeInfo(challengeId);
                if (retVal.isOK()) {
                    // Flagged before parsing, so a parse exception still leaves the returned
                    // result true with challengeInfo possibly null.
                    isSuccess = true;
                    challengeInfo = ChallengeInfo.newInstance(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isOk) {
        super.onPostExecute(isOk);
        if (null != callback) {
            callback.onFinish(isOk, challengeInfo);
        }
    }
}
