/*
 * A stand-in for the MPAndroidChart library's ChartData, written from the app's calls: the x labels of a chart
 * and its data sets, with settings that apply to all of them.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets;

    protected ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals == null ? new ArrayList<>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    protected static <S> List<S> listOf(S dataSet) {
        List<S> list = new ArrayList<>();
        list.add(dataSet);
        return list;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** The number of x slots: one per x label, or more when an entry's index lies beyond the labels. */
    public int getXValCount() {
        // Unlike MPAndroidChart, which counts only the x labels, this stub adds slots for entries
        // past them.
        int count = xVals.size();
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                count = Math.max(count, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        return count;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** The smallest and largest finite values of all entries, or {0, 0} without any. */
    public float[] getYRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = set.getEntryForIndex(i).getVal();
                if (!Float.isNaN(v) && !Float.isInfinite(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        return min > max ? new float[] {0f, 0f} : new float[] {min, max};
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : dataSets) {
            set.setValueFormatter(formatter);
        }
    }

    /** Size in dp. */
    public void setValueTextSize(float size) {
        for (T set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) {
            set.setDrawValues(enabled);
        }
    }
}
