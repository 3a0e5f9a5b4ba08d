/*
 * Builds one aggregated Google Fit history read, from local midnight to the moment of the call and
 * bucketed by day, and sums every "steps" field in the reply. Each call to
 * registerFitnessDataListener makes a single read, and nothing in this class repeats it. The
 * registered flag, which unregisterFitness clears, is checked when the asynchronous reply arrives,
 * so a read still in flight after unregistering delivers nothing.
 */
package com.miviria.m1app.services;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Today's step count from Google Fit: once registered it reads the steps since midnight and hands
 * the total to the callback, until it is unregistered.
 */
public class FitnessStepCounter {
    private static final String TAG = FitnessStepCounter.class.getSimpleName();

    public interface StepCallback {
        void onDailySteps(long dailySteps);
    }

    private final Activity activity;
    private final GoogleSignInAccount account;
    private StepCallback callback = null;
    private boolean registered = false;

    public FitnessStepCounter(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public void initCallback(StepCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets registered before the read starts, so the reply of this call passes the check in the
     * success listener unless unregisterFitness runs first.
     */
    public void registerFitnessDataListener() {
        registered = true;
        Calendar cal = Calendar.getInstance();
        long end = cal.getTimeInMillis();
        // end is taken before the Calendar is changed. Clearing the fields from hour to
        // millisecond then moves the same Calendar back to the start of today in the device time
        // zone. For example, a call at 15:20 reads from 00:00 to 15:20.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The range is shorter than a day, so bucketing by one day gives a single bucket holding
        // today's aggregate.
        DataReadRequest request = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .setTimeRange(cal.getTimeInMillis(), end, TimeUnit.MILLISECONDS)
                .bucketByTime(1, TimeUnit.DAYS)
                .build();
        Fitness.getHistoryClient(activity, account)
                .readData(request)
                .addOnSuccessListener(response -> {
                    long steps = 0;
                    for (Bucket bucket : response.getBuckets()) {
                        for (DataSet dataSet : bucket.getDataSets()) {
                            for (DataPoint dataPoint : dataSet.getDataPoints()) {
                                for (Field field : dataPoint.getDataType().getFields()) {
                                    // Only fields named "steps" are added, and each value is read
                                    // as an int and summed into a long.
                                    if (field.getName().equals("steps"))
                                        steps += dataPoint.getValue(field).asInt();
                                }
                            }
                        }
                    }
                    if (registered && callback != null)
                        callback.onDailySteps(steps);
                })
                .addOnFailureListener(e -> Log.e(TAG, "failed to read today's steps", e));
    }

    public void unregisterFitness() {
        registered = false;
    }
}
