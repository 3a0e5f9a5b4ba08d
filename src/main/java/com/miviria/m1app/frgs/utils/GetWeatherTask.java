/*
 * Fetches the current weather observation for a latitude and longitude and hands its icon type,
 * humidity, temperature and PM2.5 strings to a callback. doInBackground gets the preference from
 * either of two activity types, calls the weather API and keeps only the first element of the
 * "observation" array. onPostExecute reads four fields from it and calls the callback only when
 * all four are read, so a null object or a missing key means no callback at all.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwWeather;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeatherTask extends AsyncTask<Void, Void, JSONObject> {
    public interface TaskCallback{
        void onGetWeatherTaskFinish(TaskResult result, String icon_id, String humidity, String temp, String pm25);
    }

    private Context mContext;
    private GetWeatherTask.TaskCallback mTaskCallback = null;
    /**
     * Set to OK only when the API call succeeds; because the callback fires only with parsed data,
     * it in practice always receives OK.
     */
    private TaskResult taskResult = TaskResult.NG;
    private double lat;
    private double lng;

    public GetWeatherTask(Context context, double latitude, double longitude) {
        mContext = context;
        lat = latitude;
        lng = longitude;
    }

    public void setupTaskCallback(TaskCallback callback) {
        mTaskCallback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject infoData = null;

        // For any context other than the two activity types the preference stays null, no request
        // is made and null is returned.
        MwPref pref = null;
        if(mContext instanceof MWMainActivity)
            pref = ((MWMainActivity)mContext).getPref();
        if(mContext instanceof RecordEditActivity)
            pref = ((RecordEditActivity)mContext).getPref();

        if(pref != null) {
            try {
                MwWeather mw_weather = new MwWeather(pref);
                MwBase.RetVal ret_val = mw_weather.getWeather(lat, lng);

                if (ret_val.isOK()) {
                    taskResult = TaskResult.OK;
                    JSONObject weatherInfo = new JSONObject(ret_val.ret_str);

                    // A missing or null "observation" key leaves the result null.
                    if(!weatherInfo.isNull("observation")) {
                        // Only the first observation is used; an empty array throws, is caught
                        // below and yields null.
                        infoData = weatherInfo.getJSONArray("observation").getJSONObject(0);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return infoData;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        String icon_id = null;
        String temp = null;
        String humidity = null;
        String pm25 = null;

        if(jsonObject != null) {
            try {
                // Any missing key throws JSONException before the callback line, so partial data
                // is never delivered.
                icon_id = jsonObject.getJSONObject("icon").getString("type");
                humidity = jsonObject.getString("humidity");
                temp = jsonObject.getString("temp_c");
                pm25 = jsonObject.getString("air_quitly_pm25");

                if(mTaskCallback != null)
                    mTaskCallback.onGetWeatherTaskFinish(taskResult, icon_id, humidity, temp, pm25);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same effect as setupTaskCallback; whichever is called last wins.
     */
    public void hook(TaskCallback mTaskCallback) {
        this.mTaskCallback = mTaskCallback;
    }
}
