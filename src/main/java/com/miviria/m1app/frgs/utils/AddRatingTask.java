/*
 * Submits the user's score and description for a race in the background. No result is returned to
 * the caller, and success is only logged. The preferences come from whichever of the two supported
 * activity types the context is.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRating;
import com.miviria.m1app.utils.prefs.MwPref;

// Add user's rating
public class AddRatingTask extends AsyncTask {
    private static final String TAG = AddRatingTask.class.getSimpleName();
    private Context context;
    private String raceId;
    private int score;
    private String desc;

    public AddRatingTask(Context context, String raceId, int score, String desc) {
        this.context = context;
        this.raceId = raceId;
        this.score = score;
        this.desc = desc;
    }
    /**
     * Raw AsyncTask types make params unused, so execute() needs no arguments; every path returns
     * null.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            MwPref pref = null;
            // Two separate checks cover the two activity types that expose getPref; any other
            // context leaves pref null and the request is skipped without notice.
            if (context instanceof MWMainActivity)
                pref = ((MWMainActivity)context).getPref();
            if (context instanceof RecordEditActivity)
                pref = ((RecordEditActivity)context).getPref();
            if (pref != null) {
                MwRating mwRating = new MwRating(pref);
                MwBase.RetVal val = mwRating.addRaceRating(raceId, score, desc);
                if (val.isOK()) {
                    // Only a successful reply is logged; failures and exceptions leave no log
                    // entry here.
                    Log.d(TAG, "ok = " + val.ret_str.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
