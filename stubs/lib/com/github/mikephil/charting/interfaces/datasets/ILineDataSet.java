/*
 * A stand-in for the MPAndroidChart library's ILineDataSet, written from the app's calls: a data set drawn as a
 * line through its entries, with a circle on each.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    int getCircleColor();

    int getCircleHoleColor();
}
