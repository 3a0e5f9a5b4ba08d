/*
 * A stand-in for the Google Fit library's HistoryClient, written from the app's calls. No host service is
 * reached: readData answers with the buckets fed through feedDailySteps that lie in the requested range,
 * and with none (no data) when nothing was fed.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private static final List<Bucket> fed = new ArrayList<>();

    HistoryClient() {
    }

    /** Replaces the fed step history by one day bucket per value, the first starting at dayStartMillis. */
    public static synchronized void feedDailySteps(long dayStartMillis, int... stepsPerDay) {
        fed.clear();
        long day = TimeUnit.DAYS.toMillis(1);
        for (int i = 0; i < stepsPerDay.length; i++) {
            long start = dayStartMillis + i * day;
            fed.add(Bucket.of(DataType.AGGREGATE_STEP_COUNT_DELTA, start, start + day, stepsPerDay[i]));
        }
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        List<Bucket> buckets = new ArrayList<>();
        synchronized (HistoryClient.class) {
            for (Bucket bucket : fed) {
                if (bucket.getStartTime(TimeUnit.MILLISECONDS) < request.getEndTime(TimeUnit.MILLISECONDS)
                        && bucket.getEndTime(TimeUnit.MILLISECONDS) > request.getStartTime(TimeUnit.MILLISECONDS)) {
                    buckets.add(bucket);
                }
            }
        }
        return Tasks.forResult(new DataReadResponse(buckets));
    }
}
