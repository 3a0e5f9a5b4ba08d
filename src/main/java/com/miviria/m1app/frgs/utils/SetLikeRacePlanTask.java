/*
 * Asks the server, on a worker thread, to like a race plan identified by its plan id, then reports
 * the outcome to an optional callback on the UI thread. The result is true only when the MwRace
 * call returns OK. Any exception, including a context that is not an MWMainActivity, ends as
 * false.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RacePlan;
import com.miviria.m1app.utils.prefs.MwPref;

public class SetLikeRacePlanTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private RacePlan racePlan;
    /**
     * Neither this nor likeCount is assigned anywhere in this class, so the callback always
     * receives 0 for both.
     */
    private long isLike = 0;
    private long likeCount = 0;
    private LikeRacePlanCallback callback = null;

    public SetLikeRacePlanTask(Context context, RacePlan racePlan) {
        super();
        mContext = context;
        this.racePlan = racePlan;
    }

    public void setLikeRacePlanCallback(LikeRacePlanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                if (mwRace.setLikeRacePlan(String.valueOf(racePlan.getPlanId())).isOK()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The callback must be set before the task finishes, or the result is dropped silently.
        if (callback != null)
            callback.onFinish(result, isLike, likeCount);
    }
    public interface LikeRacePlanCallback{
        void onFinish(boolean result, long isLike, long likeCount);
    }
}
