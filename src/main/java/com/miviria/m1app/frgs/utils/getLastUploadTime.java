/*
 * Fetches the last upload time for one device through MwRecord.getLastUploadTimeByDevice and
 * passes it to the callback. doInBackground fills lastUploadTime from the "datetime_utc" field of
 * the JSON reply, and onPostExecute reports the result and the time on the main thread. The result
 * is true whenever the server says OK, even if the reply is empty or does not parse; in that case
 * the time keeps its initial value.
 */
package com.miviria.m1app.frgs.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class getLastUploadTime extends AsyncTask<Void, Void, Boolean>
{
    private static final String TAG = getLastUploadTime.class.getSimpleName();
    /**
     * Compile-time switch for the debug log of the raw reply; while it is false, nothing is
     * logged.
     */
    private static final Boolean DEBUG = false;
    /**
     * Returned unchanged when the request fails, the reply is empty, or the field is missing or
     * null.
     */
    private String lastUploadTime = "";
    private final MwPref _pref;
    String _deviceid;

    public interface TaskCallback {
        void onFinish(boolean result, String datetime);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }


    public getLastUploadTime(MwPref pref, String deviceid)
    {
        _pref = pref;
        _deviceid = deviceid;
    }
    @Override
    protected Boolean doInBackground(Void... params)
    {
        Boolean rt = false;
        try
        {
            MwRecord api = new MwRecord(_pref);
            MwBase.RetVal re = api.getLastUploadTimeByDevice(_deviceid);
            if(re.isOK()) {
                rt = true;
                String ret_str = re.ret_str;
                // An empty reply skips parsing entirely, since the JSONObject constructor would
                // throw on it.
                if(!TextUtils.isEmpty(ret_str)) {
                    try {
                        JSONObject echoobj = new JSONObject(ret_str);
                        if (getLastUploadTime.DEBUG) Log.d(getLastUploadTime.TAG, "RetVal: " + re.ret_str);
                        if (!echoobj.isNull("datetime_utc")) {
                            lastUploadTime = echoobj.getString("datetime_utc");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return rt;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        if(callback != null) {
            callback.onFinish(result, lastUploadTime);
        }
    }

}
