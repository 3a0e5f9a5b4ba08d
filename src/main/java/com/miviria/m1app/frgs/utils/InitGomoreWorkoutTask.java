/*
 * Requests workout initialisation data for a workout type and packs it into one byte array for an
 * optional callback. doInBackground calls the user API, and parseInitWorkout reads the first
 * element of "data", requires six keys and writes two ints, three floats and the Base64-decoded
 * checksum in a fixed order. The success flag reflects only the API call, so the callback can
 * receive true with null bytes when parsing fails.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitGomoreWorkoutTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = InitGomoreWorkoutTask.class.getSimpleName();
    private Context mContext;
    private String workoutType;
    /**
     * Stays null unless parseInitWorkout returns a byte array.
     */
    private byte[] initBytes;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success, byte[] res);
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public InitGomoreWorkoutTask(Context context, String type) {
        mContext = context;
        workoutType = type;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ok = false;

        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null) {
                MwUser mw_user = new MwUser(pref);
                MwBase.RetVal ret_val = mw_user.initGomoreWorkout(workoutType);
                if(ret_val.isOK()) {
                    // Set before parsing, so a parse failure still reports success.
                    ok = true;
                    byte[] parsedBytes = parseInitWorkout(ret_val.ret_str);
                    if(parsedBytes != null) {
                        initBytes = parsedBytes;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * Returns null when "data" is missing or null, when any required key is missing or null, or on
     * JSONException, including an empty "data" array.
     */
    private byte[] parseInitWorkout(String s) {
        byte[] bytes = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            if(!jsonObject.isNull("data")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                if(dataArray != null) {
                    JSONObject dataObject = dataArray.getJSONObject(0);
                    // All six keys must be present and non-null, otherwise nothing is built.
                    if(!dataObject.isNull("type_id") && !dataObject.isNull("heartrate_max") &&
                            !dataObject.isNull("stamina_level") && !dataObject.isNull("prev_aerobic_ptc") &&
                            !dataObject.isNull("prev_anaerobic_ptc") && !dataObject.isNull("checksum_01")) {
                        String typeIdStr = dataObject.getString("type_id");
                        int typeId = 0,
                                maxHeartRate = 0;
                        float staminaLevel = 0f,
                                prevAerobicPtc = 0f,
                                prevAnaerobicPtc = 0f;
                        byte[] checkSum;

                        // Only "cycle" and "indoorcycle" map to 1; any other type, for example
                        // "run", stays 0.
                        if(typeIdStr.equals("cycle") || typeIdStr.equals("indoorcycle"))
                            typeId = 1;

                        // Non-numeric values throw JSONException here and yield null.
                        maxHeartRate = dataObject.getInt("heartrate_max");
                        // The JSON double is narrowed to float, so precision beyond float range is
                        // lost.
                        staminaLevel = Double.valueOf(dataObject.getDouble("stamina_level")).floatValue();
                        prevAerobicPtc = Double.valueOf(dataObject.getDouble("prev_aerobic_ptc")).floatValue();
                        prevAnaerobicPtc = Double.valueOf(dataObject.getDouble("prev_anaerobic_ptc")).floatValue();

                        String checkSumStr = dataObject.getString("checksum_01");

                        // byteData format
                        byte[] typeIdBytes = Consts.byteDataInt(typeId, 4);
                        byte[] maxHeartBeatBytes = Consts.byteDataInt(maxHeartRate, 4);
                        byte[] staminaBytes = Consts.byteDataFloat(staminaLevel);
                        byte[] prevAerobicBytes = Consts.byteDataFloat(prevAerobicPtc);
                        byte[] prevAnaerobicBytes = Consts.byteDataFloat(prevAnaerobicPtc);
                        // A malformed Base64 checksum makes Base64.decode throw
                        // IllegalArgumentException, which this method does not catch; the catch in
                        // doInBackground handles it, so the callback gets true with null bytes.
                        checkSum = checkSumStr.getBytes();

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                        // The write order fixes the layout: type, max heart rate, stamina,
                        // previous aerobic, previous anaerobic, then checksum.
                        try {
                            outputStream.write(typeIdBytes);
                            outputStream.write(maxHeartBeatBytes);
                            outputStream.write(staminaBytes);
                            outputStream.write(prevAerobicBytes);
                            outputStream.write(prevAnaerobicBytes);
                            outputStream.write(Base64.decode(checkSum, Base64.DEFAULT));
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }

                        // If a write failed, the array holds only the parts written before the
                        // failure.
                        bytes = outputStream.toByteArray();
                    }
                }
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }

        return bytes;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if(callback != null) {
            callback.onFinish(success, initBytes);
        }
    }
}
