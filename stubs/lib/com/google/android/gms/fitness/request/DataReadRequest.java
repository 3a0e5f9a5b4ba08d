/*
 * A stand-in for the Google Fit library's DataReadRequest, written from the app's calls: what a history read
 * asks for. Only the time range is kept: the stand-in's history holds daily step totals already.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private final long startMillis, endMillis;

    private DataReadRequest(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private long startMillis, endMillis;

        public Builder aggregate(DataType inputType, DataType aggregateType) {
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(startMillis, endMillis);
        }
    }
}
