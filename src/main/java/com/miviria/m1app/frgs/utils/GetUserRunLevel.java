/*
 * Fetches the user's run level and five training paces from the server and saves them in the
 * "trainingPlanSetupMisc" preferences under runLevel, ePace, mPace, tPace, iPace and rPace. That
 * is the same preferences file GetTrainingPlanTask uses for its planAlreadyParse flag. The task
 * has no callback and returns null, so its results can be seen only through those preferences.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwTrainingPlan;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRunLevel extends AsyncTask {
    private Context mContext;

    public GetUserRunLevel(Context context) {
        mContext = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // The context must be an MWMainActivity; unlike the other tasks here, this method does not
        // catch the ClassCastException if it is not.
        MwPref pref = ((MWMainActivity) mContext).getPref();
        if (pref != null) {
            MwTrainingPlan mwTrainingPlan = new MwTrainingPlan(pref);
            MwBase.RetVal ret = mwTrainingPlan.getUserRunLevel();
            if (ret.isOK())
            {
                try {
                    JSONObject jsonObject = new JSONObject(ret.ret_str);
                    // getInt and getString throw on a missing key, so if any of the six fields is
                    // absent the exception skips the whole write and nothing is saved.
                    int runLevel = jsonObject.getInt("run_level");
                    String easyPace = jsonObject.getString("e_pace");
                    String marathonPace = jsonObject.getString("m_pace");
                    String tempoPace = jsonObject.getString("t_pace");
                    String intervalPace = jsonObject.getString("i_pace");
                    String repetitionPace = jsonObject.getString("r_pace");

                    SharedPreferences miscPref;
                    miscPref = mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = miscPref.edit();
                    editor.putInt("runLevel",runLevel);
                    editor.putString("ePace", easyPace);
                    editor.putString("mPace", marathonPace);
                    editor.putString("tPace", tempoPace);
                    editor.putString("iPace", intervalPace);
                    editor.putString("rPace", repetitionPace);
                    // All six values are written in one commit. commit blocks until the write
                    // finishes, and that happens here on the background thread.
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
