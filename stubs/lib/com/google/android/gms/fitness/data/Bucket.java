/*
 * A stand-in for the Google Fit library's Bucket, written from the app's calls: the data sets of one time
 * interval of an aggregated read.
 */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {
    private final long startMillis, endMillis;
    private final List<DataSet> dataSets;

    private Bucket(long startMillis, long endMillis, List<DataSet> dataSets) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.dataSets = dataSets;
    }

    /** A bucket holding one point of the given type over the interval (used by HistoryClient's feed). */
    public static Bucket of(DataType dataType, long startMillis, long endMillis, int value) {
        DataPoint point = new DataPoint(dataType, startMillis, endMillis, value);
        return new Bucket(startMillis, endMillis,
                Collections.singletonList(new DataSet(dataType, Collections.singletonList(point))));
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }
}
