/*
 * Reads the default privacy value from the server in the background and reports it as an int
 * through the callback. doInBackground calls MwUser.getPrivacySetting, parses the JSON reply and
 * converts its default_privacy string to an Integer. onPostExecute logs the value and calls
 * onFinish.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivacySettingTask extends AsyncTask<Void, Void, Integer> {
    private Context mContext = null;
    private TaskCallback callback = null;

    public GetPrivacySettingTask(Context context) {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // 0 is returned when pref is null, the reply is not OK, the key is missing or null, or
        // parsing fails, so callers cannot tell these cases from a real 0.
        Integer result = 0;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser mwc = new MwUser(pref);
                MwBase.RetVal retval = mwc.getPrivacySetting();
                if (retval.isOK()) {
                    try {
                        JSONObject dataObj = new JSONObject(retval.ret_str);
                        if (!dataObj.isNull("default_privacy"))
                        {
                            // The value is read as a string and parsed, so a non-numeric value
                            // throws NumberFormatException, which the outer catch handles with
                            // result still 0.
                            result = Integer.parseInt(dataObj.getString("default_privacy"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Log.d(TAG, "onPostExecute: " + result);
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    public interface TaskCallback{
        void onFinish(int result);
    }

    private static final String TAG = GetPrivacySettingTask.class.getSimpleName();
}
