package com.miviria.m1app.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background work of WakefulBroadcastReceiverSteps: sends today's step count (MwPref.getDailyStep,
 * kept by the Google Fit reading) to the server through MwUser.syncDailySteps, in the form the
 * home screen sends it ({date: steps}).
 */
public class SyncStepService extends JobIntentService {
    private static final String TAG = SyncStepService.class.getSimpleName();

    static final int JOB_ID = 3002;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SyncStepService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        MwPref pref = new MwPref(this);
        // Nothing is sent without a login.
        if (!pref.isLogin())
            return;
        try {
            JSONObject steps = new JSONObject();
            // Consts formats the key from seconds since the epoch, hence the division by 1000; the
            // value is the stored daily count.
            steps.put(Consts.getDateFormatWithType(System.currentTimeMillis() / 1000, 10), pref.getDailyStep());
            MwBase.RetVal ret = new MwUser(pref).syncDailySteps(steps);
            // The result is only logged; a failed sync is not retried here.
            Log.e(TAG, "syncDailySteps: " + ret.isOK());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
