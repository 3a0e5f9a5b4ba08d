/*
 * Number picker whose edit-text children get black 18 sp text as they are added. Adding any child
 * also blocks focus for all descendants.
 */
package com.miviria.m1app.views.numberPicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class TextPicker extends NumberPicker {


	public TextPicker(Context context) {
		super(context);
	}

	public TextPicker(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public TextPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Every addView overload here adds the child and then passes it to updateView.
	 */
	@Override
	public void addView(View child) {
		super.addView(child);
		updateView(child);
	}
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	}
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		updateView(child);
	}
	/**
	 * setTextSize(18) is in scaled pixels. The focus block runs for each child, whether or not it
	 * is an EditText.
	 */
	public void updateView(View view){
		if(view instanceof EditText){
			((EditText)view).setTextColor(Color.BLACK);
			((EditText)view).setTextSize(18);
		}
		// Descendants cannot take focus, so the edit field does not get focus or bring up the
		// keyboard.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}
