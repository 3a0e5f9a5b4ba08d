/*
 * Posts a comment on a race rating through MwRace in the background and hands the success flag and
 * a locally built ObjectComment to an optional callback. On success, doInBackground fills the
 * object from the reply's comment_id and the user profile. onPostExecute delivers both on the main
 * thread. Register the callback before the task finishes, or the result is lost.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.ObjectComment;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRaceRatingCommentTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private RaceRating raceRating;
    private String ratingComment;

    /**
     * Stays null when the request fails; it is an empty object when the reply has no comment_id or
     * cannot be parsed.
     */
    private ObjectComment objectComment = null;
    private RatingCommentCallback callback = null;

    public AddRaceRatingCommentTask(Context context, RaceRating raceRating, String ratingComment) {
        this.mContext = context;
        this.raceRating = raceRating;
        this.ratingComment = ratingComment;
    }

    public void setRatingCommentCallback(RatingCommentCallback ratingCommentCallback) {
        this.callback = ratingCommentCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bFlag = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal val = mwRace.addRaceRatingComment(
                        raceRating.getRatingId(), ratingComment);
                if (val.isOK()) {
                    // True as soon as the server reports OK; later parsing problems do not clear
                    // it.
                    bFlag = true;

                    UserProfile userProfile = pref.getUserProfile();
                    objectComment = new ObjectComment();
                    try {
                        JSONObject jsonObject = new JSONObject(val.ret_str);
                        // The user fields are copied only alongside a present id, so callers get
                        // either a complete comment or a blank one.
                        if (!jsonObject.isNull("comment_id")) {
                            objectComment.setCommentId((jsonObject.getLong("comment_id")));
                            // A non-numeric uid throws past the JSON catch into the outer handler,
                            // leaving the flag true and the object holding only its id.
                            objectComment.setUserId(Long.parseLong(userProfile.uid));
                            objectComment.setUserName(userProfile.name);
                            objectComment.setUserIcon(userProfile.img_url);
                            objectComment.setUserComment(ratingComment);
                            // Milliseconds divided by 1000 gives whole seconds, e.g. 1500000000999
                            // ms becomes 1500000000.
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
        // Without a registered callback the outcome is silently dropped.
        if (callback != null)
            callback.onFinish(result, objectComment);
    }

    public interface RatingCommentCallback {
        void onFinish(boolean bAdded, ObjectComment objectComment);
    }
}
