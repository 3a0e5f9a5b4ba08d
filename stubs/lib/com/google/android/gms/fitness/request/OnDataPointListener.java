/*
 * A stand-in for the Google Fit library's OnDataPointListener, written from the app's calls: a receiver of
 * live data points.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;

public interface OnDataPointListener {
    void onDataPoint(DataPoint dataPoint);
}
