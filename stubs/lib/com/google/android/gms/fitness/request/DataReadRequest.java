/*
 * A stand-in for the Google Fit library's DataReadRequest, written from the app's calls: what a history read
 * asks for. The stand-in's history holds no data, so nothing of the request is kept.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private DataReadRequest() {
    }

    public static class Builder {
        public Builder aggregate(DataType inputType, DataType aggregateType) {
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest();
        }
    }
}
