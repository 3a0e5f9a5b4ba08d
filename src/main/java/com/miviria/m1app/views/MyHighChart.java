/*
 * Shows one training score as a half-ring pie chart with a caption naming its effect band. The
 * constructor resolves the title from a string resource named by typeName. It then draws two
 * slices, the score and the remainder up to 6, colors them by the band the score falls in, writes
 * that band's label after the title, and lists the score ranges below.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

public class MyHighChart extends RelativeLayout {

    private Context mContext;
    private TextView textViewNote, textViewEffect;
    private PieChart mChart;
    private String title;
    private float chartValue;

    public MyHighChart(Context context, AttributeSet attrs, String typeName, float value) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_my_high_chart, this);
        mContext = context;
        // getIdentifier returns 0 for an unknown name and getString then throws
        // Resources.NotFoundException, so typeName must name an existing string resource.
        title = context.getString(context.getResources().getIdentifier(
                typeName,
                "string",
                context.getPackageName()));
        chartValue = value;
        findViews();
        initViews();
    }

    private void findViews() {
        textViewNote = (TextView) findViewById(R.id.viewMyHighChart_note);
        textViewEffect = (TextView) findViewById(R.id.viewMyHighChart_effect);
        mChart = (PieChart) findViewById(R.id.viewMyHighChart_pieChart);
    }

    private void initViews() {
        initChart();
        // The listed ranges match the thresholds 2, 3, 4 and 5 used in addData.
        String effectNote = "0.0 ~ 1.9 無效果\n" +
                "2.0 ~ 2.9 維持能力\n" +
                "3.0 ~ 3.9 提高能力\n" +
                "4.0 ~ 4.9 大幅強化能力\n" +
                "5.0 ~ 5.9 過度運動";
        textViewNote.setText(effectNote);
    }

    private void initChart() {
        mChart.setBackgroundColor(Color.WHITE);
        mChart.animateY(1000, Easing.EasingOption.EaseInOutCubic);
        mChart.setTouchEnabled(true);
        mChart.setRotationEnabled(false);
        // 狀態
        mChart.setMaxAngle(180f);
        mChart.setRotationAngle(180);
        // 圖例
        Legend l = mChart.getLegend();
        l.setEnabled(false);

        mChart.setDrawCenterText(true);
        mChart.setCenterText("" + chartValue);
        mChart.setCenterTextSize(26f);
        mChart.setCenterTextColor(Color.BLACK);

        mChart.setDescription("");

        addData();
    }

    private void addData() {
        ArrayList<Entry> yVals1 = new ArrayList<>();
        // The second slice fills the rest of a 0 to 6 scale, e.g. a score of 3.5 gives slices of
        // 3.5 and 2.5.
        yVals1.add(new Entry(chartValue, 0));
        yVals1.add(new Entry(6.0f-chartValue, 0));

        ArrayList<String> xVals = new ArrayList<>();
        xVals.add(String.valueOf(chartValue));
        xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals1, title);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        int color;
        int effect;
        // Nested checks pick the highest band reached: 4.2 passes 2, 3 and 4 but not 5, so it gets
        // the third color and the training_greatly label, while anything below 2 falls to the
        // no-effect band.
        if (chartValue >= 2) {
            color = 0xFFB6C0DB;
            effect = R.string.training_maintenance;
            if (chartValue >= 3) {
                color = 0xFF9DCD44;
                effect = R.string.training_improve;
                if (chartValue >= 4) {
                    color = 0xFFF49314;
                    effect = R.string.training_greatly;
                    if (chartValue >= 5) {
                        color = 0xFFD20000;
                        effect = R.string.training_excessive;
                    }
                }
            }
        } else {
            color = 0xFFF2E4E4;
            effect = R.string.training_no_effect;
        }
        textViewEffect.setText(title);
        Consts.appendColoredText(textViewEffect,
                ": " + mContext.getString(effect),
                Color.BLACK);
        colors.add(color);
        // The remainder slice is white, so only the score's arc is colored.
        colors.add(Color.WHITE);
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        // Slice values are drawn transparent, so the score shows only as the center text.
        data.setValueTextColor(Color.TRANSPARENT);

        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }

}
