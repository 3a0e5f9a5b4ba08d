/*
 * A stand-in for the MPAndroidChart library's BarEntry, written from the app's calls: the value of one bar.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
