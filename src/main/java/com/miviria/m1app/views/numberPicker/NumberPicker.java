/*
 * Subclass of the platform NumberPicker whose value listener receives this subclass instead of the
 * platform type, so callers get the project's picker without casting.
 */
package com.miviria.m1app.views.numberPicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform number picker, with a value listener that hands this class to its callers.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Wraps the given listener in a platform listener that forwards the old and new values with
	 * this picker as the source.
	 */
	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
