/*
 * A stand-in for the MPAndroidChart library's BarDataSet, written from the app's calls: entries drawn as bars,
 * with the room left between bars.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float barSpace = 0.15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** The share of each bar's slot left empty, in percent (kept from 0 to 90). */
    public void setBarSpacePercent(float percent) {
        barSpace = Math.max(0f, Math.min(percent, 90f)) / 100f;
    }

    @Override
    public float getBarSpace() {
        return barSpace;
    }
}
