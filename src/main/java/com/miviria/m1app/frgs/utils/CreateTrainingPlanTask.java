/*
 * Creates a training plan on the server from target and grade indices, a grade, an end date and a
 * list of training days, and reports a TaskResult together with the reply's status code. The raw
 * AsyncTask returns null, so the outcome passes from doInBackground to onPostExecute in the
 * mTaskResult and mStatus fields. On success it also resets the planAlreadyParse flag in private
 * preferences.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwTrainingPlan;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTrainingPlanTask extends AsyncTask {

    private static final String TAG = "CreateTrainingPlanTask";
    /**
     * Stays NG unless the reply has a non-null status of 0; mStatus stays 0 when no status is
     * read.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    private Context mContext;
    private int mTargetTypeIndex, mGradeTypeIndex, mStatus;
    private String mGrade, mEndDate;
    private ArrayList<String> mTrainingDays;
    private TaskCallback mTaskCallback;

    public interface TaskCallback {
        void onCreateTrainingPlanTaskFinish(TaskResult taskResult, int status);
    }

    /**
     * Must be called before execute, because onPostExecute calls the callback without a null
     * check.
     */
    public void hook(TaskCallback taskCallback) {
        this.mTaskCallback = taskCallback;
    }

    public CreateTrainingPlanTask(Context context, int targetTypeIndex, int gradeTypeIndex, String grade, String endDate,
                                  ArrayList<String> trainingDays) {
        this.mContext = context;
        this.mTargetTypeIndex = targetTypeIndex;
        this.mGradeTypeIndex = gradeTypeIndex;
        this.mGrade = grade;
        this.mEndDate = endDate;
        this.mTrainingDays = trainingDays;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // No try surrounds this step, so only JSONException is caught; other exceptions propagate
        // out of doInBackground.
        final MwPref pref = ((MWMainActivity) mContext).getPref();
        if (pref != null) {
            MwTrainingPlan mwTrainingPlan = new MwTrainingPlan(pref);
            MwBase.RetVal ret = mwTrainingPlan.createTrainingPlan(mTargetTypeIndex, mGradeTypeIndex, mGrade, mEndDate, mTrainingDays);
            if (ret.isOK()) {
                try {
                    JSONObject jsonObj = new JSONObject(ret.ret_str);
                    if (jsonObj.has("status")) {
                        String status = "status";
                        mStatus = jsonObj.optInt(status);
                        // optInt also returns 0 for a JSON null, so the isNull test keeps a null
                        // status from counting as success. Example: {"status":0} gives OK,
                        // {"status":null} keeps NG with mStatus 0, and {"status":3} keeps NG with
                        // mStatus 3.
                        if (jsonObj.optInt(status) == 0 && !jsonObj.isNull(status)) {
                            mTaskResult = TaskResult.OK;

                            SharedPreferences planAlreadyParsePref = mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = planAlreadyParsePref.edit();
                            editor.putBoolean("planAlreadyParse", false).apply();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        mTaskCallback.onCreateTrainingPlanTaskFinish(mTaskResult, mStatus);
    }
}
