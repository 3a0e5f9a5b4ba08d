/*
 * Posts a comment on a race plan through MwRace in the background and passes the outcome, with a
 * locally built ObjectComment, to an optional callback on the main thread. doInBackground fills
 * objectComment from the reply's comment_id and the current user profile. onPostExecute forwards
 * the flag and that object. The callback has to be registered before onPostExecute runs, or the
 * result is dropped.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.ObjectComment;
import com.miviria.m1app.datas.RacePlan;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRacePlanCommentTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private RacePlan racePlan;
    private String planComment;

    /**
     * Null unless the server call succeeds; even then it is blank when the reply lacks comment_id
     * or is not valid JSON, so callers should check its fields and not just the flag.
     */
    private ObjectComment objectComment = null;
    private RacePlanCommentCallback callback = null;

    public AddRacePlanCommentTask(Context context, RacePlan racePlan, String planComment) {
        this.mContext = context;
        this.racePlan = racePlan;
        this.planComment = planComment;
    }

    public void setRacePlanCommentCallback(RacePlanCommentCallback racePlanCommentCallback) {
        this.callback = racePlanCommentCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bFlag = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal val = mwRace.addRacePlanComment(
                        String.valueOf(racePlan.getPlanId()), planComment);
                if (val.isOK()) {
                    // Set before the reply is parsed, so true means the server accepted the
                    // comment even if building the local object fails afterwards.
                    bFlag = true;

                    UserProfile userProfile = pref.getUserProfile();
                    objectComment = new ObjectComment();
                    try {
                        JSONObject jsonObject = new JSONObject(val.ret_str);
                        // Every field is filled only when the id is present, so a well-formed
                        // reply gives a complete object and a missing id gives an empty one.
                        if (!jsonObject.isNull("comment_id")) {
                            objectComment.setCommentId((jsonObject.getLong("comment_id")));
                            // A non-numeric uid throws NumberFormatException, which skips the JSON
                            // catch and reaches the outer one; the flag is already true and the
                            // object keeps only its id.
                            objectComment.setUserId(Long.parseLong(userProfile.uid));
                            objectComment.setUserName(userProfile.name);
                            objectComment.setUserIcon(userProfile.img_url);
                            objectComment.setUserComment(planComment);
                            // Converted to seconds since the epoch; for example, 1500000000123 ms
                            // becomes 1500000000.
                            objectComment.setCommentTime(Calendar.getInstance().getTimeInMillis() / 1000L);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs on the main thread, and only when a callback was registered.
        if (callback != null)
            callback.onFinish(result, objectComment);
    }

    public interface RacePlanCommentCallback {
        void onFinish(boolean bAdded, ObjectComment objectComment);
    }
}
