/*
 * Toggles or sets a like on a race rating through MwRace on a worker thread. It reads the
 * resulting like state and count from the JSON response, then hands the outcome, the state and the
 * count to an optional callback on the UI thread. The fields written in doInBackground are read in
 * onPostExecute, which AsyncTask runs after the background step completes.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLikeRaceRatingTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private RaceRating raceRating;
    /**
     * Filled from the response's isLike field; stays 0 when that field is missing or null.
     */
    private long isLike = 0;
    /**
     * Filled from like_cnt; stays 0 when that field is missing or null.
     */
    private long likeCount = 0;
    private LikeRaceRatingCallback callback = null;

    public SetLikeRaceRatingTask(Context context, RaceRating raceRating) {
        super();
        mContext = context;
        this.raceRating = raceRating;
    }

    public void setLikeRaceRatingCallback(LikeRaceRatingCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal result = mwRace.setLikeRaceRating(raceRating.getRatingId());
                if (result.isOK()) {
                    try {
                        // For example, a response of {"isLike":1,"like_cnt":7} sets isLike to 1
                        // and likeCount to 7.
                        JSONObject json = new JSONObject(result.ret_str);
                        if (!json.isNull("isLike")) {
                            isLike = json.getLong("isLike");
                        }
                        if (!json.isNull("like_cnt")) {
                            likeCount = json.getLong("like_cnt");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        // The callback runs only if it was set before the task finished.
        if (callback != null)
            callback.onFinish(ret, isLike, likeCount);
    }
    public interface LikeRaceRatingCallback {
        void onFinish(boolean result, long isLike, long likeCount);
    }
}
