/*
 * Queries the bHasRecord and bHasRating values for one race id in the background and reports them
 * as longs with a success flag. It accepts either MWMainActivity or RecordEditActivity as context
 * and takes MwPref from whichever it is.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceStatusTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetRaceStatusTask.class.getSimpleName();

    private Context mContext = null;
    private TaskCallback callback = null;

    private String raceId;
    /**
     * Both stay 0 when the key is missing or null or the JSON fails to parse, so a 0 here cannot
     * be told apart from a value the server sent as 0.
     */
    private long hasRecord = 0;
    private long hasRating = 0;

    public GetRaceStatusTask(Context context, String id) {
        mContext = context;
        raceId = id;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = null;

            // Any other context type leaves pref null, so no request is sent and the result is
            // false.
            if (mContext instanceof MWMainActivity) {
                pref = ((MWMainActivity) mContext).getPref();
            }
            if (mContext instanceof RecordEditActivity) {
                pref = ((RecordEditActivity) mContext).getPref();
            }

            if (pref != null) {
                MwRace mwc = new MwRace(pref);
                MwBase.RetVal retval = mwc.getRaceStatus(raceId);
                if (retval.isOK()) {
                    try {
                        JSONObject object = new JSONObject(retval.ret_str);
                        // Each key is read independently, so one may be set while the other keeps
                        // its 0 default.
                        if (!object.isNull("bHasRecord"))
                        {
                            hasRecord = object.getLong("bHasRecord");
                        }

                        if (!object.isNull("bHasRating"))
                        {
                            hasRating = object.getLong("bHasRating");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Set after the JSON block, so an OK reply counts as success even when its
                    // body could not be parsed.
                    result = true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, hasRecord, hasRating);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean result, long hasRecord, long hasRating);
    }
}
