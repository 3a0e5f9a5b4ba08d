/*
 * Queries the user API for a sync status, extracts "training_count" from the response, and reports
 * a success flag plus that count to a callback on the UI thread. The count lives in a field
 * written in doInBackground and read in onPostExecute. setTaskCallback and setupTaskCallback both
 * assign the same callback field, so whichever is called last wins.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEpsonSyncStatusTask extends AsyncTask<Void, Void, Boolean> {

    // Define Listener
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, long count);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    private Context mContext;
    /**
     * Defaults to 0 when the field is absent or null, the body fails to parse, or the request
     * fails.
     */
    private long trainingCount = 0;

    public GetEpsonSyncStatusTask(Context context) {
        mContext = context;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bOK = false;
        try {
            MWMainActivity homeActivity = (MWMainActivity) mContext;
            MwPref pref = homeActivity.getPref();
            if (pref != null) {
                MwUser mw = new MwUser(pref);
                MwBase.RetVal retVal = mw.getEpsonSyncStatus();
                if (retVal.isOK()) {
                    try {
                        // A JSONException here is caught locally, so execution still reaches the
                        // success flag below and reports true with a count of 0.
                        JSONObject retJo = new JSONObject(retVal.ret_str);
                        if (!retJo.isNull("training_count")) {
                            // Read as a long rather than an int, so the callback signature carries
                            // the full range.
                            trainingCount = retJo.getLong("training_count");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success is decided only by retVal.isOK(), not by whether the count was
                    // present.
                    bOK = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bOK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, trainingCount);
        }
    }
}
