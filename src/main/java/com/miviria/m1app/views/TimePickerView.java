/*
 * Wraps an inflated layout of three number pickers for hours, minutes and seconds, ranged 0 to 23,
 * 0 to 59 and 0 to 59, with a setter for all three and a getter for each.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.views.numberPicker.NumberPicker;

public class TimePickerView {

	LinearLayout _parent_view;

	Context _cxt;

	NumberPicker _hour_picker;
	NumberPicker _min_picker;
	NumberPicker _sec_picker;

	public TimePickerView(Context cxt, boolean is_no_sec) {
		_cxt = cxt;
		_parent_view = (LinearLayout) LayoutInflater.from(_cxt).inflate(R.layout.view_time_select,
				null);
		_hour_picker = (NumberPicker) _parent_view.findViewById(R.id.hour_picker);
		_min_picker = (NumberPicker) _parent_view.findViewById(R.id.min_picker);
		_sec_picker = (NumberPicker) _parent_view.findViewById(R.id.sec_picker);

		// Tags the root with this wrapper so code holding only the view can get it back.
		_parent_view.setTag(this);

		// Hiding the seconds picker keeps its range and value: setTime still sets it and getSec
		// still reads it.
		if (is_no_sec)
			_sec_picker.setVisibility(View.GONE);
		else
			_sec_picker.setVisibility(View.VISIBLE);

		initView();
	}

	void initView() {
		_hour_picker.setMinValue(0);
		_hour_picker.setMaxValue(23);

		_min_picker.setMinValue(0);
		_min_picker.setMaxValue(59);

		_sec_picker.setMinValue(0);
		_sec_picker.setMaxValue(59);
	}

	public LinearLayout getView() {
		return _parent_view;
	}

	public void setTime(int h, int m, int s) {
		_hour_picker.setValue(h);
		_min_picker.setValue(m);
		_sec_picker.setValue(s);
	}

	public int getHour() {
		return _hour_picker.getValue();
	}

	public int getMin() {
		return _min_picker.getValue();
	}

	public int getSec() {
		return _sec_picker.getValue();
	}

}
