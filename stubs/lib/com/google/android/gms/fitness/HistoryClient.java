/*
 * A stand-in for the Google Fit library's HistoryClient, written from its callers. Google Fit is a host
 * service; here the history is the step deltas inserted through insertData (as the phone's step sensor, or a
 * test standing for it, records them), kept in the app's own preferences. readData answers an aggregated read
 * with one bucket per interval of the request, each holding the interval's total (no point when it has none).
 */
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private final SharedPreferences history;

    HistoryClient(Context context) {
        history = context.getApplicationContext().getSharedPreferences("google_fit_history", Context.MODE_PRIVATE);
    }

    /** Keeps each step delta of the set under its interval ("start-end" in ms). */
    public Task<Void> insertData(DataSet dataSet) {
        SharedPreferences.Editor edit = history.edit();
        for (DataPoint p : dataSet.getDataPoints()) {
            edit.putInt(p.getStartTime(TimeUnit.MILLISECONDS) + "-" + p.getEndTime(TimeUnit.MILLISECONDS),
                    p.getValue(Field.FIELD_STEPS).asInt());
        }
        edit.commit();
        // Returns an already completed task, where Google Fit's task completes only once its
        // service has stored the data.
        return Tasks.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS), end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (step <= 0) step = end - start;
        DataSource aggregate = new DataSource.Builder().setDataType(DataType.AGGREGATE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED).build();
        List<Bucket> buckets = new ArrayList<>();
        for (long from = start; from < end; from += step) {
            long to = Math.min(from + step, end);
            int total = 0;
            for (Map.Entry<String, ?> e : history.getAll().entrySet()) {
                long at = Long.parseLong(e.getKey().substring(0, e.getKey().indexOf('-')));
                if (at >= from && at < to) total += (Integer) e.getValue();
            }
            DataSet.Builder set = DataSet.builder(aggregate);
            if (total > 0) {
                set.add(DataPoint.builder(aggregate).setTimeInterval(from, to, TimeUnit.MILLISECONDS)
                        .setField(Field.FIELD_STEPS, total).build());
            }
            buckets.add(new Bucket(Collections.singletonList(set.build())));
        }
        return Tasks.forResult(new DataReadResponse(buckets));
    }
}
