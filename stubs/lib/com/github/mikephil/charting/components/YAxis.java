/*
 * A stand-in for the MPAndroidChart library's YAxis, written from the app's calls: the value axis, its range
 * (from the data unless fixed), its label count and the formatter of its labels.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {
    private final DecimalFormat plain = new DecimalFormat("###,###,##0.##");
    private YAxisValueFormatter valueFormatter;
    private Float axisMin, axisMax;
    private int labelCount = 6;
    private boolean forceLabels;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : plain.format(value);
    }

    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    /** With force, exactly count labels evenly spread; else about count labels on round steps. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    /**
     * The label values for data from dataMin to dataMax: the range starts at zero unless the data goes
     * below it, a fixed minimum or maximum is kept, and otherwise the ends are widened to a round step.
     */
    public float[] computeLabels(float dataMin, float dataMax) {
        float min = axisMin != null ? axisMin : Math.min(0f, dataMin);
        float max = axisMax != null ? axisMax : Math.max(dataMax, min);
        if (max <= min) {
            max = min + 1f;
        }
        if (forceLabels) {
            float[] labels = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                labels[i] = min + (max - min) * i / (labelCount - 1);
            }
            return labels;
        }
        double raw = (max - min) / (labelCount - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / magnitude <= 1 ? magnitude : raw / magnitude <= 2 ? 2 * magnitude
                : raw / magnitude <= 5 ? 5 * magnitude : 10 * magnitude;
        double first = axisMin != null ? min : Math.floor(min / step) * step;
        double last = axisMax != null ? max : Math.ceil(max / step) * step;
        int n = (int) Math.round((last - first) / step) + 1;
        float[] labels = new float[n];
        for (int i = 0; i < n; i++) {
            labels[i] = (float) Math.min(first + i * step, last);
        }
        return labels;
    }
}
