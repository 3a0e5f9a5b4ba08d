/*
 * A stand-in for the Google Fit library's Bucket, written from the app's calls: the data sets of one time
 * interval of an aggregated read.
 */
package com.google.android.gms.fitness.data;

import java.util.List;

public final class Bucket {
    private final List<DataSet> dataSets;

    /** The stand-in's history client builds the buckets of a read. */
    public Bucket(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
