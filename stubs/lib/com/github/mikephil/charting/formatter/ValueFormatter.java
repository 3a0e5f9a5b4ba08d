/*
 * A stand-in for the MPAndroidChart library's ValueFormatter, written from the app's calls: turns the value of
 * an entry into the text drawn beside it.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
