/*
 * Adds or removes one race plan entry on the server in the background, as chosen by the
 * constructor's flag, and passes success to an optional callback on the UI thread. Only the add
 * path sends the comment; removal uses just the race id and item id. Any failure, whether an error
 * type other than OK or an exception, reaches the callback as false.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.utils.prefs.MwPref;

public class UpdateRacePlanStatusTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private boolean isAddPlan;
    private String raceId;
    private String itemId;
    private String comments;

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {

        public void onFinish(boolean taskSuccess);
    }

    /**
     * When isAddNew is true, the task calls addRacePlanNew with the comment. When it is false, it
     * calls removeRacePlan, and the comment stored here is not used.
     */
    public UpdateRacePlanStatusTask(Context context, boolean isAddNew, String race_id, String item_id, String comment) {
        mContext = context;
        isAddPlan = isAddNew;
        raceId = race_id;
        itemId = item_id;
        comments = comment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRace MwR = new MwRace(pref);
                // Both API calls return an ErrorType instead of a RetVal, so success is judged by
                // comparing the returned value with OK.
                MwBase.ErrorType rType = isAddPlan ? MwR.addRacePlanNew(raceId, itemId, comments) : MwR.removeRacePlan(raceId, itemId);
                result = rType == MwBase.ErrorType.OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Without a callback, the outcome is dropped silently.
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
