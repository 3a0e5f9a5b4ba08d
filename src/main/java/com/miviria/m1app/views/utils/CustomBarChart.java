/*
 * A BarChart subclass that blanks the no-data text at construction. Through setupChart it draws
 * one dark green data set over the given x labels, with touch, legend, description, axis lines and
 * x grid lines turned off. Until setupChart is called the chart shows nothing.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.m1app.R;

import java.util.ArrayList;
import java.util.List;

public class CustomBarChart extends BarChart {

	private Context mContext;
	
	public CustomBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		setNoDataText("");
		invalidate();
	}
	
	/**
	 * Wraps yEntrys in a single unnamed data set and pairs it with xStrings as the x axis labels.
	 */
	public void setupChart(ArrayList<BarEntry> yEntrys, List<String> xStrings, final int chartType) {
		BarDataSet set1 = new BarDataSet(yEntrys, "");
		set1.setDrawValues(false);
		set1.setBarSpacePercent(50f);
		set1.setColor(mContext.getResources().getColor(R.color.dark_green));
		// Values would print as truncated ints, e.g. 3.8 gives "3"; drawing of values is off
		// above.
		set1.setValueFormatter(new ValueFormatter() {
			
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex,
					ViewPortHandler viewPortHandler) {
				return String.valueOf((int) value);
			}
		});

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(set1);
		
		BarData data = new BarData(xStrings, dataSets);
		
		setTouchEnabled(false);
		getLegend().setEnabled(false);
		// Only the left axis keeps its labels; the right axis stays blank.
		getAxisRight().setDrawLabels(false);
		
		getAxisRight().setDrawAxisLine(false);
		getAxisLeft().setDrawAxisLine(false);
		getXAxis().setDrawAxisLine(false);
		
		setDescription("");
		getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// Data is set after the axes are configured, and invalidate then redraws the chart with
		// it.
		setData(data);
		
		getXAxis().setDrawGridLines(false);
		invalidate();
	}
}
