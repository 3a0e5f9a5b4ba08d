/*
 * A stand-in for the MPAndroidChart library's PieData, written from the app's calls: the slice labels and the
 * data set of a pie chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }
}
