/*
 * A stand-in for the MPAndroidChart library's XAxis, written from the app's calls: the axis of the x labels
 * (one per entry index), where it is drawn and how many labels it skips.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private XAxisPosition position = XAxisPosition.TOP;
    private int labelsToSkip = -1;
    private int spaceBetweenLabels = 4;

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Draws every (count + 1)th label; without a count the chart skips what would overlap. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(count, 0);
    }

    /** -1 when the chart chooses. */
    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    /** The least room between two labels, in characters, when the chart chooses which to skip. */
    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
