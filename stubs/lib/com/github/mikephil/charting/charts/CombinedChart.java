/*
 * A stand-in for the MPAndroidChart library's CombinedChart, written from the app's calls: draws the bar and
 * line data sets of its combined data over the same x labels (see BarLineChartBase).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws a grey full-height bar behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }
}
