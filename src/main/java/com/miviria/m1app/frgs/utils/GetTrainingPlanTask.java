/*
 * Loads the current user's training plans and prefers the local store. If any rows exist for the
 * user id, they are returned directly. Otherwise the plan is fetched from the server, parsed into
 * TrainingPlan objects, each one is inserted into the store, and the list is read back from the
 * store. The list and mTaskResult go to the TaskCallback on the UI thread, and then a
 * "planAlreadyParse" flag is set in the "trainingPlanSetupMisc" preferences. hook must be called
 * before the task completes.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwTrainingPlan;
import com.miviria.m1app.contents.MyTrainingPlanProviderUtils;
import com.miviria.m1app.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.m1app.contents.TrainingPlan;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetTrainingPlanTask extends AsyncTask<Void, Void, ArrayList<TrainingPlan>> {
    private static final String TAG = "GetTrainingPlanTask";

    private Context mContext;
    private TaskCallback mTaskCallback;
    /**
     * Starts as NG and becomes OK only when local rows were found or the server call succeeded, so
     * a missing pref or a failed fetch reports NG with an empty list.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public interface TaskCallback {
        public void onGetTrainingPlanTaskFinish(TaskResult result, ArrayList<TrainingPlan> trainingPlans);
    }

    public GetTrainingPlanTask(Context context) {
        mContext = context;
    }

    @Override
    protected ArrayList<TrainingPlan> doInBackground(Void... voids) {
        ArrayList<TrainingPlan> ret = new ArrayList<>();
        MwPref pref = ((MWMainActivity) mContext).getPref();
        // Without a pref there is no user id to load a plan for.
        if (pref == null) {
            return ret;
        }
        // The uid is used as a String for the store lookups but converted with Integer.valueOf
        // when building TrainingPlan objects.
        String userId = pref.getUid();
        MyTrainingPlanProviderUtils dbUtils = new MyTrainingPlanProviderUtilsImpl(mContext);
        long count = dbUtils.getCountByUserId(userId);
        // Use the locally stored plan if there is one, otherwise fetch and store it
        if (count != 0) {
            mTaskResult = TaskResult.OK;
            ret = dbUtils.getArrayListByUserId(userId);
        } else if (pref != null) {
            MwTrainingPlan mwTrainingPlan = new MwTrainingPlan(pref);
            MwBase.RetVal ret2 = mwTrainingPlan.getTrainingPlan();
            if (ret2.isOK()) {
                mTaskResult = TaskResult.OK;
                ArrayList<TrainingPlan> ts = TrainingPlan.getInstances(mContext, Integer.valueOf(userId), ret2.ret_str);
                for (int i = 0; i < ts.size(); i++) {
                    dbUtils.insertSession(ts.get(i));
                }
                // Reading back from the store means both paths return lists from the same
                // getArrayListByUserId query.
                ret = dbUtils.getArrayListByUserId(userId);
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingPlan> result) {
        super.onPostExecute(result);
        mTaskCallback.onGetTrainingPlanTaskFinish(mTaskResult, result);
        SharedPreferences miscPref;

        miscPref = mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE);
        // Set on every completion, including an NG result with an empty list.
        miscPref.edit().putBoolean("planAlreadyParse", true).apply();
    }

    public void hook(TaskCallback callback)
    {
        mTaskCallback = callback;
    }
}
