/*
 * A row that shows a star number, a progress bar and the progress value as text. The layout is
 * inflated and the views bound at construction, but nothing is filled until setupRatingInfo stores
 * the three numbers and pushes them to the views. Calling setupRatingInfo again replaces all
 * three.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;

public class CustomRatingBar extends RelativeLayout {

	private TextView textViewLeftStar;
	private RelativeLayout layoutContent;
	private ProgressBar progressBar;
	private TextView textViewValue;
	
	private int leftStarNumber = 0;
	private int progressMaxValue = 0;
	private int progressValue = 0;

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.item_custom_ratingbar, this);

		findViews();
	}

	private void findViews() {
		textViewLeftStar = (TextView) findViewById(R.id.itemCustomRatingBar_starNumber);
		layoutContent = (RelativeLayout) findViewById(R.id.itemCustomRatingBar_content);
		progressBar = (ProgressBar) findViewById(R.id.itemCustomRatingBar_progress);
		textViewValue = (TextView) findViewById(R.id.itemCustomRatingBar_value);
	}
	
	/**
	 * setMax runs before setProgress so the progress is measured against the new maximum.
	 * ProgressBar clamps progress to 0..max while the text shows the raw value, e.g. max 10 with
	 * progress 15 draws a full bar labelled "15".
	 */
	private void initViews() {
		textViewLeftStar.setText(String.valueOf(leftStarNumber));
		progressBar.setMax(progressMaxValue);
		progressBar.setProgress(progressValue);
		
		textViewValue.setText(String.valueOf(progressValue));
	}

	public void setupRatingInfo(int leftStar, int maxProgress, int progress) {
		leftStarNumber = leftStar;
		progressMaxValue = maxProgress;
		progressValue = progress;
		
		initViews();
	}
}
