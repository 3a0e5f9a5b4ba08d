/*
 * A stand-in for the MPAndroidChart library's PieChart, written from the app's calls: draws its data set as
 * slices sized by their share of the total, over maxAngle degrees from rotationAngle, around a white hole
 * holding the centre text, with each slice's value through the data set's value formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean rotationEnabled = true;
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationEnabled(boolean enabled) {
        // The flag is only stored and never read, since this stub handles no touch input, whereas
        // the library's pie chart lets the user turn the pie by dragging while rotation is
        // enabled.
        rotationEnabled = enabled;
    }

    /** The angle all slices share, from 90 to 360 degrees. */
    public void setMaxAngle(float angle) {
        maxAngle = Math.max(90f, Math.min(angle, 360f));
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    @Override
    protected void drawChart(Canvas canvas, float left, float top, float right, float bottom) {
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        float radius = Math.min(right - left, bottom - top) / 2 - 4 * density;
        if (radius <= 0) {
            return;
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int s = 0; s < getData().getDataSets().size(); s++) {
            PieDataSet set = getData().getDataSets().get(s);
            float total = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                total += Math.abs(set.getEntryForIndex(i).getVal());
            }
            if (total <= 0) {
                continue;
            }
            float gapAngle = (float) Math.toDegrees(set.getSliceSpace() * density / radius);
            float angle = rotationAngle;
            paint.setStyle(Paint.Style.FILL);
            valuePaint.setTextSize(set.getValueTextSize() * density);
            valuePaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float sweep = Math.abs(entry.getVal()) / total * maxAngle;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gapAngle / 2, Math.max(0f, sweep - gapAngle), true, paint);
                if (set.isDrawValuesEnabled() && Color.alpha(set.getValueTextColor()) != 0) {
                    double middle = Math.toRadians(angle + sweep / 2);
                    String text = set.getValueFormatter().getFormattedValue(entry.getVal(), entry, s,
                            viewPortHandler);
                    drawCentered(canvas, text, cx + (float) Math.cos(middle) * radius * 0.75f,
                            cy + (float) Math.sin(middle) * radius * 0.75f, Paint.Align.CENTER, valuePaint);
                }
                angle += sweep;
            }
        }
        // Only the white hole at half the radius is drawn here; the library also draws a
        // translucent ring around the hole by default, which this stub leaves out.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 2, paint);
        if (drawCenterText && centerText.length() > 0) {
            Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setTextSize(centerTextSize * density);
            centerPaint.setColor(centerTextColor);
            drawCentered(canvas, centerText.toString(), cx, cy, Paint.Align.CENTER, centerPaint);
        }
    }
}
