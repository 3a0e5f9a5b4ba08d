/*
 * A stand-in for the MPAndroidChart library's BarLineChartBase, written from the app's calls: a chart of
 * values over x slots (one per x label) with a left and a right value axis and an x axis. It draws the axis
 * labels through the axes' formatters, grid and axis lines, the bar data sets as bars (side by side when
 * there are several), the line data sets as polylines with circles, and each entry's value through its data
 * set's value formatter where values are drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Unlike the library's BarLineChartBase, which lets the user drag and zoom by touch and gives each
 * value axis its own range from the data sets bound to it, this stub has no touch handling and
 * draws every data set against the left axis's range alone.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    protected boolean drawBarShadow;

    // Layout of the last draw: content area, value range and x slots.
    private final RectF content = new RectF();
    private float yMin, yMax;
    private int slots;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * The flag is stored but never read here. The library uses it to make pinch zoom scale both
     * axes together.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * Only stored, never read in this stub. The library's chart zooms in on a double tap while
     * this is on, which is its default.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** Bars lie along the x axis from left to right; a horizontal chart stacks them from top to bottom. */
    protected boolean isHorizontal() {
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas, float left, float top, float right, float bottom) {
        T data = getData();
        List<String> xVals = data.getXVals();
        float[] range = data.getYRange();
        // The labels come from the left axis alone, and the right axis (at 369 and in
        // drawValueAxis) shows these same values through its own formatter. The library computes
        // the right axis's range from the data sets that depend on it, so values on the right axis
        // would line up differently there.
        float[] leftLabels = axisLeft.computeLabels(range[0], range[1]);
        yMin = leftLabels[0];
        yMax = leftLabels[leftLabels.length - 1];
        slots = Math.max(1, data.getXValCount());
        boolean horizontal = isHorizontal();
        boolean showLeft = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean showRight = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
        boolean showX = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float gap = 4 * density;
        float lineHeight = textPaint.getFontSpacing();

        if (!horizontal) {
            left += showLeft ? widest(axisLeft, leftLabels) + 2 * gap : gap;
            right -= showRight ? widest(axisRight, leftLabels) + 2 * gap : gap;
            top += lineHeight;
            bottom -= showX && xAtBottom ? lineHeight + gap : lineHeight / 2;
            top += showX && !xAtBottom ? lineHeight + gap : 0;
        } else {
            float widestX = 0;
            for (String label : xVals) {
                widestX = Math.max(widestX, textPaint.measureText(label));
            }
            left += showX ? widestX + gap : gap;
            top += showLeft ? lineHeight + gap : gap;
            bottom -= showRight ? lineHeight + gap : gap;
            right -= 4 * lineHeight;
        }
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawValueAxis(canvas, leftLabels, showLeft, showRight, gap);
        drawXAxis(canvas, xVals, showX, xAtBottom, gap);

        canvas.save();
        canvas.clipRect(content);
        drawBars(canvas);
        drawLines(canvas);
        canvas.restore();
        drawValues(canvas);
    }

    private float widest(YAxis axis, float[] labels) {
        float widest = 0;
        for (float value : labels) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(value)));
        }
        return widest;
    }

    private float slotSize() {
        return (isHorizontal() ? content.height() : content.width()) / slots;
    }

    private float slotStart(int index) {
        return (isHorizontal() ? content.top : content.left) + index * slotSize();
    }

    private float valuePos(float value) {
        float fraction = (value - yMin) / (yMax - yMin);
        return isHorizontal() ? content.left + fraction * content.width()
                : content.bottom - fraction * content.height();
    }

    private void drawValueAxis(Canvas canvas, float[] labels, boolean showLeft, boolean showRight, float gap) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        for (float value : labels) {
            float pos = valuePos(value);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                if (isHorizontal()) {
                    canvas.drawLine(pos, content.top, pos, content.bottom, paint);
                } else {
                    canvas.drawLine(content.left, pos, content.right, pos, paint);
                }
            }
            if (isHorizontal()) {
                if (showLeft) {
                    drawCentered(canvas, axisLeft.getFormattedLabel(value), pos,
                            content.top - gap - textPaint.getFontSpacing() / 2, Paint.Align.CENTER, textPaint);
                }
                if (showRight) {
                    drawCentered(canvas, axisRight.getFormattedLabel(value), pos,
                            content.bottom + gap + textPaint.getFontSpacing() / 2, Paint.Align.CENTER, textPaint);
                }
            } else {
                if (showLeft) {
                    drawCentered(canvas, axisLeft.getFormattedLabel(value), content.left - gap, pos,
                            Paint.Align.RIGHT, textPaint);
                }
                if (showRight) {
                    drawCentered(canvas, axisRight.getFormattedLabel(value), content.right + gap, pos,
                            Paint.Align.LEFT, textPaint);
                }
            }
        }
        paint.setColor(Color.GRAY);
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            if (isHorizontal()) {
                canvas.drawLine(content.left, content.top, content.right, content.top, paint);
            } else {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            }
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            if (isHorizontal()) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            } else {
                canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, List<String> xVals, boolean showX, boolean xAtBottom, float gap) {
        float slot = slotSize();
        int skip = xAxis.getLabelsToSkip();
        if (skip < 0) {
            float needed = textPaint.getFontSpacing();
            if (!isHorizontal()) {
                needed = xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
                float widest = 0;
                for (String label : xVals) {
                    widest = Math.max(widest, textPaint.measureText(label));
                }
                needed += widest;
            }
            skip = Math.max(0, (int) Math.ceil(needed / slot) - 1);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < xVals.size(); i += skip + 1) {
            float center = slotStart(i) + slot / 2;
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                if (isHorizontal()) {
                    canvas.drawLine(content.left, center, content.right, center, paint);
                } else {
                    canvas.drawLine(center, content.top, center, content.bottom, paint);
                }
            }
            if (!showX) {
                continue;
            }
            if (isHorizontal()) {
                drawCentered(canvas, xVals.get(i), content.left - gap, center, Paint.Align.RIGHT, textPaint);
            } else {
                float y = xAtBottom ? content.bottom + gap + textPaint.getFontSpacing() / 2
                        : content.top - gap - textPaint.getFontSpacing() / 2;
                drawCentered(canvas, xVals.get(i), center, y, Paint.Align.CENTER, textPaint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            if (isHorizontal()) {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            } else {
                float y = xAtBottom ? content.bottom : content.top;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
    }

    /** The rectangle of one bar: the barIndex-th of barCount bar data sets at the entry's x slot. */
    private RectF barRect(IBarDataSet set, Entry entry, int barIndex, int barCount, float from, float to) {
        float slot = slotSize();
        float width = slot * (1f - set.getBarSpace()) / barCount;
        float start = slotStart(entry.getXIndex()) + slot * set.getBarSpace() / 2 + barIndex * width;
        RectF rect = isHorizontal() ? new RectF(valuePos(from), start, valuePos(to), start + width)
                : new RectF(start, valuePos(to), start + width, valuePos(from));
        rect.sort();
        return rect;
    }

    private float baseline() {
        return Math.max(yMin, Math.min(0f, yMax));
    }

    private void drawBars(Canvas canvas) {
        int barCount = 0;
        for (IDataSet<? extends Entry> set : getData().getDataSets()) {
            barCount += set instanceof IBarDataSet ? 1 : 0;
        }
        int barIndex = 0;
        paint.setStyle(Paint.Style.FILL);
        for (IDataSet<? extends Entry> set : getData().getDataSets()) {
            if (!(set instanceof IBarDataSet)) {
                continue;
            }
            IBarDataSet bars = (IBarDataSet) set;
            for (int i = 0; i < bars.getEntryCount(); i++) {
                Entry entry = bars.getEntryForIndex(i);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(barRect(bars, entry, barIndex, barCount, yMin, yMax), paint);
                }
                paint.setColor(bars.getColor(i));
                canvas.drawRect(barRect(bars, entry, barIndex, barCount, baseline(), entry.getVal()), paint);
            }
            barIndex++;
        }
    }

    private void drawLines(Canvas canvas) {
        float slot = slotSize();
        for (IDataSet<? extends Entry> set : getData().getDataSets()) {
            if (!(set instanceof ILineDataSet) || set.getEntryCount() == 0) {
                continue;
            }
            ILineDataSet line = (ILineDataSet) set;
            Path path = new Path();
            for (int i = 0; i < line.getEntryCount(); i++) {
                Entry entry = line.getEntryForIndex(i);
                float x = slotStart(entry.getXIndex()) + slot / 2;
                float y = valuePos(entry.getVal());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getLineWidth() * density);
            paint.setColor(line.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(density);
            if (!line.isDrawCirclesEnabled()) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            float radius = line.getCircleRadius() * density;
            for (int i = 0; i < line.getEntryCount(); i++) {
                Entry entry = line.getEntryForIndex(i);
                float x = slotStart(entry.getXIndex()) + slot / 2;
                float y = valuePos(entry.getVal());
                paint.setColor(line.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                paint.setColor(line.getCircleHoleColor());
                canvas.drawCircle(x, y, radius / 2, paint);
            }
        }
    }

    private void drawValues(Canvas canvas) {
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float slot = slotSize();
        int barCount = 0;
        for (IDataSet<? extends Entry> set : getData().getDataSets()) {
            barCount += set instanceof IBarDataSet ? 1 : 0;
        }
        int barIndex = 0;
        List<? extends IDataSet<? extends Entry>> sets = getData().getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            boolean bar = set instanceof IBarDataSet;
            // Values are drawn for every entry whenever the data set enables them and its text
            // colour is not fully transparent. The library also checks the chart's maximum visible
            // value count, which is 100 by default, and leaves the values out when there are more
            // entries than that.
            if (set.isDrawValuesEnabled() && Color.alpha(set.getValueTextColor()) != 0) {
                valuePaint.setTextSize(set.getValueTextSize() * density);
                valuePaint.setColor(set.getValueTextColor());
                float gap = 4 * density;
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry entry = set.getEntryForIndex(i);
                    String text = set.getValueFormatter().getFormattedValue(entry.getVal(), entry, s,
                            viewPortHandler);
                    if (bar) {
                        RectF rect = barRect((IBarDataSet) set, entry, barIndex, barCount, baseline(),
                                entry.getVal());
                        if (isHorizontal()) {
                            drawCentered(canvas, text, rect.right + gap, rect.centerY(), Paint.Align.LEFT, valuePaint);
                        } else {
                            drawCentered(canvas, text, rect.centerX(), rect.top - gap - valuePaint.getFontSpacing() / 2,
                                    Paint.Align.CENTER, valuePaint);
                        }
                    } else {
                        float x = slotStart(entry.getXIndex()) + slot / 2;
                        float above = ((ILineDataSet) set).getCircleRadius() * density + gap;
                        drawCentered(canvas, text, x, valuePos(entry.getVal()) - above
                                - valuePaint.getFontSpacing() / 2, Paint.Align.CENTER, valuePaint);
                    }
                }
            }
            barIndex += bar ? 1 : 0;
        }
    }
}
