/*
 * Clears the current user's training plans from the local content provider, then asks the server
 * to delete the training plan, and afterwards notifies the listener set through hook. Local rows
 * are removed first, so they are gone even when the server call fails. An exception at any step is
 * logged and skips the steps after it. The listener receives no success flag.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwTrainingPlan;
import com.miviria.m1app.contents.MyTrainingPlanProviderUtils;
import com.miviria.m1app.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * 刪除訓練計劃
 *
 * 1. 刪除Local DB
 * 2. 刪除伺服器上的訓練計劃
 */
public class DeleteTrainingPlanTask extends AsyncTask<Void,Void,Void> {

    private final static String TAG = "DeleteTrainingPlanTask";

    private Context mContext;
    /**
     * Starts as NG and becomes OK only after the server confirms; it is not passed to the
     * callback.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public DeleteTrainingPlanTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();
            String uid = pref.getUid();
            MyTrainingPlanProviderUtils myTrainingPlanProviderUtils = new MyTrainingPlanProviderUtilsImpl(mContext);
            // Rows are counted first, so deleteByUserId runs only when this uid has local rows.
            int rowCount = myTrainingPlanProviderUtils.getCountByUserId(uid);

            if (rowCount!=0) {
                myTrainingPlanProviderUtils.deleteByUserId(uid);
            }

            if (pref != null && new MwTrainingPlan(pref).deleteTrainingPlan().isOK())
                mTaskResult = TaskResult.OK;
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"doInBackground Error = " + e.toString());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The callback is invoked without a null check, so hook must be called before the task is
        // executed.
        mTaskCallback.onDeleteTrainingPlanTaskFinish();
    }

    public interface TaskCallback {
        void onDeleteTrainingPlanTaskFinish();
    }

    private TaskCallback mTaskCallback;

    public void hook(TaskCallback callback) {
        mTaskCallback = callback;
    }
}
