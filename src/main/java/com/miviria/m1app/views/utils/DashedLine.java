/*
 * A view that draws one horizontal dashed stroke across its measured width, 20 pixels from the
 * top. Its color defaults to the main green resource and can be replaced by a color string in the
 * view's DashedLine styleable attributes, which are read once at construction.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.miviria.m1app.R;

public class DashedLine extends View {
	private final static String TAG = DashedLine.class.getSimpleName();
	private final static Boolean DEBUG = false;
	private int color;
	private final static int SPACE_X = 0;
	private final static int SPACE_Y = 20;
	private float endX;

	public DashedLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		color = getResources().getColor(R.color.main_green);
		setColor(context, attrs);
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		color = getResources().getColor(R.color.main_green);
		setColor(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		if(DEBUG) Log.d(TAG,"onDraw color: "+color);
		paint.setColor(color);
		paint.setStrokeWidth(5);

		Path path = new Path();
		path.moveTo(0, SPACE_Y);
		path.lineTo(endX - SPACE_X, SPACE_Y);
		// Dashes and gaps are each 5 px long with a phase of 1, drawn with a 5 px stroke.
		paint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));
		canvas.drawPath(path, paint);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if(DEBUG) Log.d(TAG,"onMeasure, w: "+w+", h: "+h);
		    
		// The spec width becomes the line's end point, so the dashes span the width offered by the
		// parent, e.g. 300 px draws from 0 to 300.
		endX = w;
	}
	private void setColor(Context context, AttributeSet attrs){
		TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.DashedLine);
		// Index 0 is the first attribute of the DashedLine styleable; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		String colorString = ta.getString(0);
		// keep the default color when the attribute is not set
		if (colorString != null) {
			color=Color.parseColor(colorString);
		}
		// recycle hands the TypedArray back for reuse and must come after the last read from it.
		ta.recycle();
	}
}
