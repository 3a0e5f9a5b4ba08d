/*
 * A stand-in for the MPAndroidChart library's YAxisValueFormatter, written from the app's calls: turns a value
 * of the y axis into its label.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
