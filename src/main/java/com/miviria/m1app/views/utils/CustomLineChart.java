/*
 * A LineChart subclass that blanks the no-data text at construction. Through setupChart it draws
 * one thick dark green line with black point circles over the given labels, with touch, legend,
 * description and axis lines off. chartType 1 switches the left axis labels to formatted times;
 * any other value keeps the library's default labels.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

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

import java.util.ArrayList;
import java.util.List;

public class CustomLineChart extends LineChart {

	private Context mContext;
	
	public CustomLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		setNoDataText("");
		invalidate();
	}
	
	/**
	 * Builds one unnamed data set from yEntrys and uses xStrings as the x axis labels.
	 */
	public void setupChart(ArrayList<Entry> yEntrys, List<String> xStrings, final int chartType) {
		LineDataSet lineDataSet = new LineDataSet(yEntrys, "");
		lineDataSet.setLineWidth(4f);
		lineDataSet.setCircleRadius(6f);
		lineDataSet.setCircleColor(Color.BLACK);
		lineDataSet.setColor(mContext.getResources().getColor(R.color.dark_green));
		lineDataSet.setDrawValues(false);
		// Point values would print as truncated ints, e.g. 12.9 gives "12", though drawing them is
		// off.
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

		setTouchEnabled(false);
		
		getLegend().setEnabled(false);
		getAxisRight().setDrawLabels(false);
		
		getAxisRight().setDrawAxisLine(false);
		getAxisLeft().setDrawAxisLine(false);
		getXAxis().setDrawAxisLine(false);
		getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		getXAxis().setDrawGridLines(false);
		
		// For type 1 each left axis value is read as seconds and multiplied by 1000 into
		// milliseconds for StringUtils.formatTime. The cast to long comes before the multiply, so
		// 90.7 and 90 both give 90000.
		if (chartType == 1) {
			getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
				
				@Override
				public String getFormattedValue(float value, YAxis yAxis) {
					return StringUtils.formatTime((long) value * 1000);
				}
			});
		}
		
		setDescription("");
		// Data is set after all axis settings, then invalidate triggers a redraw.
		setData(data);
		invalidate();
	}
}
