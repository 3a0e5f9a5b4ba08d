/*
 * A stand-in for the MPAndroidChart library's PieDataSet, written from the app's calls: entries drawn as the
 * slices of a pie, with the gap between slices.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    private float sliceSpace;
    private float selectionShift = 12f;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** The gap between two slices, in dp. */
    public void setSliceSpace(float spaceDp) {
        sliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** How far a highlighted slice moves out, in dp (nothing is highlighted here: the value is kept). */
    public void setSelectionShift(float shiftDp) {
        selectionShift = shiftDp;
    }
}
