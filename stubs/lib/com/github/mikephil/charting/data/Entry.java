/*
 * A stand-in for the MPAndroidChart library's Entry, written from the app's calls: one value of a data set at
 * an x index (the index of its x label).
 */
package com.github.mikephil.charting.data;

/**
 * Values are fixed here, unlike MPAndroidChart's Entry, which has setters.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry{x=" + xIndex + ", val=" + val + "}";
    }
}
