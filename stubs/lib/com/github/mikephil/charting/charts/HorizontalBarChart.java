/*
 * A stand-in for the MPAndroidChart library's HorizontalBarChart, written from the app's calls: a bar chart
 * whose bars grow from left to right, one row per x label (labels on the left, values along the top).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
