/*
 * Asks the server for the race year and race count in the background. It caches the raw reply in
 * MwPref through tempRaceCountInfo and passes the flag with both values as strings to the
 * callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceCountTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private TaskCallback callback = null;

    /**
     * Both default to "0", which the callback receives whenever the reply lacks either key or
     * cannot be parsed.
     */
    private String year = "0";
    private String raceCount = "0";

    public GetRaceCountTask(Context context) {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwRace mwc = new MwRace(pref);
                MwBase.RetVal retval = mwc.getRaceCount();

                if (retval.isOK()) {
                    // true means only that the request succeeded; a malformed body still yields
                    // true with the "0" defaults.
                    result = true;

                    try {
                        JSONObject object = new JSONObject(retval.ret_str);

                        // Both keys must be present and non-null; otherwise nothing is cached and
                        // neither field changes.
                        if (!object.isNull("race_year") && !object.isNull("race_count"))
                        {
                            // Only the raw reply text is cached, not the parsed year and count.
                            pref.tempRaceCountInfo(retval.ret_str);
                            year = object.getString("race_year");
                            raceCount = object.getString("race_count");
                        }
                    } catch (JSONException e) {
                    }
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
        if (callback != null) {
            callback.onFinish(result, year, raceCount);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean result, String year, String count);
    }
}
