/*
 * A stand-in for the MPAndroidChart library's IBarDataSet, written from the app's calls: a data set drawn as
 * bars, one per entry.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    /** The part of a bar's slot left empty, from 0 to 1. */
    float getBarSpace();
}
