/*
 * A stand-in for the MPAndroidChart library's CombinedData, written from the app's calls: bar and line data
 * drawn together over the same x labels (bars first, lines over them).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private BarData barData;
    private LineData lineData;

    public CombinedData(List<String> xVals) {
        super(xVals, new ArrayList<>());
    }

    public void setData(BarData data) {
        barData = data;
        collect();
    }

    public void setData(LineData data) {
        lineData = data;
        collect();
    }

    private void collect() {
        List<IDataSet<? extends Entry>> sets = getDataSets();
        sets.clear();
        if (barData != null) {
            sets.addAll(barData.getDataSets());
        }
        if (lineData != null) {
            sets.addAll(lineData.getDataSets());
        }
    }
}
