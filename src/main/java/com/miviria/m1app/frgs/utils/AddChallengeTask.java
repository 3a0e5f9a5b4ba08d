/*
 * Submits a new challenge to the server off the main thread and hands the server-assigned
 * challenge id to a callback. doInBackground builds an MwClub from the activity's preferences,
 * calls addChallenge, and parses the JSON reply. onPostExecute then reports success with the id,
 * which stays an empty string when the reply has no id or cannot be parsed. The context passed in
 * must be an MWMainActivity.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChallengeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private ChallengeInfo challengeInfo;
    private TaskCallback callback = null;
    /**
     * Written on the background thread and read in onPostExecute; it stays empty unless the reply
     * carries a non-null challenge_id.
     */
    private String challenge_id = "";

    public interface TaskCallback {
        // Define data you like to return from AysncTask
        void onFinish(boolean success, String challenge_id);
    }

    /**
     * Set this before execute; if it is left null, onPostExecute delivers nothing.
     */
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public AddChallengeTask(Context mContext, ChallengeInfo challengeInfo) {
        this.mContext = mContext;
        this.challengeInfo = challengeInfo;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null) {
                MwClub club = new MwClub(pref);
                MwBase.RetVal ret = club.addChallenge(challengeInfo);
                if(ret.isOK()) {
                    try {
                        JSONObject obj = new JSONObject(ret.ret_str);
                        // A missing or null challenge_id leaves the id empty, yet the task still
                        // reports success.
                        if(obj.isNull("challenge_id")) {
                        } else {
                            try {
                                challenge_id = obj.getString("challenge_id");
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success depends only on the server call, so a malformed reply still yields
                    // true together with an empty id.
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as the context not being an MWMainActivity, leaves result false.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, challenge_id);
        }
    }

}
