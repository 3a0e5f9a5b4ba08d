/*
 * Asks the server, on a background thread, for an estimated run level and target grade built from
 * a target type, grade type, grade, end date and training days, then hands both values to a
 * TaskCallback on the UI thread. The constructor captures every request input. The results pass
 * from doInBackground to onPostExecute through the runLevel and gradeEstimate fields, not through
 * the return value, which is always null. hook must be called before the task completes, because
 * onPostExecute calls the callback without a null check.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwTrainingPlan;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrainingPlanEstimateTask extends AsyncTask {
    private static final String TAG = "GetTrainingPlanEstimateTask";
    private Context mContext;
    private int mTargetTypeIndex;
    private int mGradeTypeIndex;
    private String mGrade;
    private String mEndDate;
    private ArrayList<String> mTrainingDays;
    /**
     * Stays 0, and gradeEstimate stays null, when the pref is missing, the request fails, the
     * reply body is empty or the JSON does not parse.
     */
    private int runLevel;
    private String gradeEstimate;
    private TaskCallback mTaskCallback;


    public GetTrainingPlanEstimateTask(Context mContext, int mTargetTypeIndex, int mGradeTypeIndex , String grade, String endDate, ArrayList<String> trainingDays) {
        this.mContext = mContext;
        this.mTargetTypeIndex = mTargetTypeIndex;
        this.mGradeTypeIndex = mGradeTypeIndex;
        this.mGrade = grade;
        this.mEndDate = endDate;
        this.mTrainingDays = trainingDays;
    }

    public interface TaskCallback {
        public void onGetTrainingPlanEstimateTaskFinish(int runLevel, String gradeEstimate);
    }

    @Override
    protected Object doInBackground(Object[] params) {

        MwPref pref = ((MWMainActivity) mContext).getPref();
        if (pref != null) {
            MwTrainingPlan mwTrainingPlan = new MwTrainingPlan(pref);
            MwBase.RetVal ret = mwTrainingPlan.getTrainingPlanEstimate(mTargetTypeIndex, mGradeTypeIndex, mGrade, mEndDate, mTrainingDays);
            // An empty body is skipped before parsing, so an OK reply with no content reports the
            // defaults rather than a parse error.
            if (ret.isOK() && !TextUtils.isEmpty(ret.ret_str)) {

                try {
                    JSONObject jsonObj =new JSONObject(ret.ret_str);
                    // optInt gives 0 and optString gives an empty string when the key is absent,
                    // so a parsed reply without "level" reports level 0.
                    runLevel = jsonObj.optInt("level");
                    gradeEstimate = jsonObj.optString("target_grade");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        mTaskCallback.onGetTrainingPlanEstimateTaskFinish(runLevel, gradeEstimate);
    }

    public void hook (TaskCallback callback)
    {
        mTaskCallback = callback;
    }
}
