/*
 * A stand-in for the Google Fit library's DataReadRequest, written from the app's calls: what a history read
 * asks for (the time range and the length of each bucket; the stand-in's history holds step deltas only).
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private final long startMillis, endMillis, bucketMillis;

    private DataReadRequest(long startMillis, long endMillis, long bucketMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.bucketMillis = bucketMillis;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private long start, end, bucket;

        /**
         * Both types are ignored, so readData always reads the step history, unlike Google Fit,
         * which aggregates the given types.
         */
        public Builder aggregate(DataType inputType, DataType aggregateType) {
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            this.start = unit.toMillis(start);
            this.end = unit.toMillis(end);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucket = unit.toMillis(duration);
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(start, end, bucket);
        }
    }
}
