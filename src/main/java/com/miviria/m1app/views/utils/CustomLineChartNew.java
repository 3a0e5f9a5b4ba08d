/*
 * A compound view that pairs a title with a LineChart from its layout. Every input comes through
 * the constructor, which inflates the layout, binds the two child views and builds the chart once.
 * Line width and circle radius default to 4 when the caller passes -1. A radius of 0 draws solid
 * points half the line width. chartType picks the left axis label style: time, altitude in metres,
 * or weight in kilograms with a short animation. Any other chartType leaves the labels to the
 * chart library.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.StringUtils;
import com.miviria.m1app.datas.Sport;

import java.util.ArrayList;
import java.util.List;

public class CustomLineChartNew extends RelativeLayout{

	private final static String TAG = "CustomLineChartNew";
	
	private TextView textViewTitle;
	private LineChart lineChart;
	
	private String chartTitle;
	private ArrayList<Entry> yEntrys;
	private List<String> xStrings;
	private int chartType;
	private Context mContext;
	/**
	 * Defaults that apply when the constructor receives -1 for the matching argument.
	 */
	private float lineWidth = 4f;
	private float circleRadius = 4f;

	public CustomLineChartNew(Context context, AttributeSet attrs, String title, List<String> xStrings,
			ArrayList<Entry> yEntrys, int chartType, float lineWidth, float circleRadius) {
		super(context, attrs);
		inflate(getContext(), R.layout.item_custom_line_chart, this);
		
		mContext = context;
		this.yEntrys = yEntrys;
		this.xStrings = xStrings;
		this.chartType = chartType;
		this.chartTitle = title;
		// Only -1 keeps the default; any other value, even 0, replaces it.
		if (lineWidth != -1) this.lineWidth = lineWidth;
		if (circleRadius != -1) this.circleRadius = circleRadius;

		findViews();
		initViews();
	}

	private void findViews() {
		textViewTitle = (TextView) findViewById(R.id.itemCustomLineChart_title);
		lineChart = (LineChart) findViewById(R.id.itemCustomLineChart_chart);
	}
	
	private void initViews() {
		// The title is cleared first, so a null or empty title leaves the text view blank.
		textViewTitle.setText("");
		if (!(chartTitle == null || TextUtils.isEmpty(chartTitle))) {
			textViewTitle.setText(chartTitle);
		}
		
		initChart();
	}
	
	private void initChart() {
		LineDataSet lineDataSet = new LineDataSet(yEntrys, "");
		lineDataSet.setLineWidth(lineWidth);
		int color = mContext.getResources().getColor(R.color.dark_green);
		// A radius of 0 sets the circle to half the line width, e.g. width 4 gives radius 2. It
		// also fills the hole with the line color, so each point looks solid.
		if (circleRadius != 0) {
			lineDataSet.setCircleRadius(circleRadius);
		} else {
			lineDataSet.setCircleRadius(lineWidth / 2);
			lineDataSet.setCircleColorHole(color);
		}

		lineDataSet.setCircleColor(color);
		lineDataSet.setColor(color);
		lineDataSet.setDrawValues(false);
		lineDataSet.setValueFormatter(new ValueFormatter() {
			
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex,
					ViewPortHandler viewPortHandler) {
				return String.valueOf((int) value);
			}
		});
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(lineDataSet);
		
		LineData data = new LineData(xStrings, dataSets);

		lineChart.setTouchEnabled(false);
		
		lineChart.getLegend().setEnabled(false);
		lineChart.getAxisRight().setDrawLabels(false);
		
		lineChart.getAxisRight().setDrawAxisLine(false);
		lineChart.getAxisLeft().setDrawAxisLine(false);
		lineChart.getXAxis().setDrawAxisLine(false);
		lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		lineChart.getXAxis().setDrawGridLines(false);
		
		switch (chartType) {
		// Values are read as seconds and turned into milliseconds for StringUtils.formatTime; the
		// float is truncated to long before the multiply.
		case Sport.CHART_TIME:
			lineChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
				
				@Override
				public String getFormattedValue(float value, YAxis yAxis) {
					return StringUtils.formatTime((long) value * 1000);
				}
			});
			break;
		// Altitude labels drop the fraction and append "(m)", e.g. 123.9 shows "123(m)".
		case Sport.CHART_ALTITUDE:
			lineChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
				
				@Override
				public String getFormattedValue(float value, YAxis yAxis) {
					return (long) value + "(m)";
				}
			});
			break;
		case Sport.CHART_WEIGHT:
			// Only weight charts animate, over 500 ms along x. Their labels keep one decimal in
			// the default locale, e.g. 70 shows "70.0(kg)".
			lineChart.animateX(500);
			lineChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
				
				@Override
				public String getFormattedValue(float value, YAxis yAxis) {
					return String.format("%.1f(kg)", value);
				}
			});
			break;
		default:
			break;
		}
		
		lineChart.setDescription("");
		// The chart gets its data only after every axis and formatter setting is in place.
		lineChart.setData(data);
		invalidate();
	}
}
