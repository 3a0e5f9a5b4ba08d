/*
 * Compound view that inflates a three-button radio layout into itself and forwards each button's
 * click (choose, take or rotate) to the single registered listener.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;

public class PhotoFunctionsView extends RelativeLayout {

	private static final String TAG = "PhotoFunctionsView";
	private static final Boolean DEBUG = true;

	public interface ViewClickListener {
		public void choosePhoto();

		public void takePicture();

		public void rotateImage();
	}

	/**
	 * Clicks are ignored while no listener is set.
	 */
	private ViewClickListener listener = null;
	private Context mContext;

	private RadioGroup radioGroup;
	private RadioButton radioButtonChoose;
	private RadioButton radioButtonTake;
	private RadioButton radioButtonRotate;

	/**
	 * Inflating must come before findViews, because findViewById searches only the inflated
	 * children, and initViews needs the buttons found.
	 */
	public PhotoFunctionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.view_photo_functions, this);
		mContext = context;
		findViews();
		initViews();
	}

	/**
	 * Replaces any earlier listener; passing null stops clicks from being forwarded.
	 */
	public void setupViewClickListener(ViewClickListener l) {
		listener = l;
	}

	private void findViews() {
		radioGroup = (RadioGroup) findViewById(R.id.viewPhotoFunctions_radioGroup);
		radioButtonChoose = (RadioButton) findViewById(R.id.viewPhotoFunctions_choosePhoto);
		radioButtonTake = (RadioButton) findViewById(R.id.viewPhotoFunctions_takePicture);
		radioButtonRotate = (RadioButton) findViewById(R.id.viewPhotoFunctions_rotateImage);
	}

	public void hideRotateFunction() {
		// INVISIBLE keeps the button's space, so the other two buttons do not shift.
		radioButtonRotate.setVisibility(View.INVISIBLE);
	}

	private void initViews() {
		radioButtonChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.choosePhoto();
			}
		});
		radioButtonTake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.takePicture();
			}
		});
		radioButtonRotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.rotateImage();
				}
			}
		});
	}
}
