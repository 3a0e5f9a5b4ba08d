/*
 * A stand-in for the MPAndroidChart library's Chart, written from the app's calls: a view that keeps the data
 * and settings the app gives it and draws them plainly. Without data it shows the no-data text; with data
 * the subclass draws the entries, and this class the legend and the description under them. Touch,
 * highlighting and animation are not rendered: their settings are only kept, and data is drawn in full.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final float density;
    /** Paint of axis labels, legend and description. */
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private T data;
    private String noDataText = "No chart data available.";
    private String description = "";
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    private int animationMillis;
    private Entry[] highlighted;

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10f * density);
        textPaint.setColor(Color.BLACK);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void animateX(int durationMillis) {
        animationMillis = durationMillis;
    }

    /**
     * The easing argument is ignored and not even kept, whereas MPAndroidChart's animateY eases
     * the Y animation with it.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animationMillis = durationMillis;
    }

    /** Marks the given entries as highlighted; null clears the highlight. */
    public void highlightValues(Entry[] entries) {
        highlighted = entries;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.round(300 * density), widthMeasureSpec),
                resolveSize(Math.round(200 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, (left + right) / 2, (top + bottom) / 2, textPaint);
            }
            return;
        }
        float lineHeight = textPaint.getFontSpacing();
        boolean hasDescription = description != null && !description.isEmpty();
        boolean hasLegend = false;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            hasLegend |= legend.isEnabled() && set.getLabel() != null && !set.getLabel().isEmpty();
        }
        if (hasLegend || hasDescription) {
            bottom -= lineHeight + 4 * density;
            float baseline = bottom + 2 * density - textPaint.ascent();
            if (hasLegend) {
                drawLegend(canvas, left, baseline, lineHeight);
            }
            if (hasDescription) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(description, right, baseline, textPaint);
            }
        }
        drawChart(canvas, left, top, right, bottom);
    }

    private void drawLegend(Canvas canvas, float x, float baseline, float lineHeight) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        float box = lineHeight * 0.6f;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            String label = set.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(0));
            float middle = baseline + (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawRect(x, middle - box / 2, x + box, middle + box / 2, paint);
            x += box + 4 * density;
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + 12 * density;
        }
    }

    /** Draws the data into the area from left/top to right/bottom. */
    protected abstract void drawChart(Canvas canvas, float left, float top, float right, float bottom);

    /** Draws text centred on x and vertically centred on y. */
    protected void drawCentered(Canvas canvas, String text, float x, float y, Paint.Align align, Paint p) {
        p.setTextAlign(align);
        canvas.drawText(text, x, y - (p.ascent() + p.descent()) / 2, p);
    }
}
