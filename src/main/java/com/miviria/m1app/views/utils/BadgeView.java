package com.miviria.m1app.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge on a target view. The target is moved into a FrameLayout that takes its
 * place (and layout params) in the parent, and the badge sits on top of it. The badge starts
 * hidden; show() and hide() toggle it.
 * Positions follow a numeric keypad: 7 8 9 along the top, 4 5 6 in the middle, 1 2 3 at the
 * bottom; 9 (top right) is the default.
 */
public class BadgeView extends TextView {

	/**
	 * Keypad 9 is the top-right corner.
	 */
	private static final int DEFAULT_POSITION = 9;

	public BadgeView(Context context, View target) {
		super(context);
		int padding = dip(4);
		setPadding(padding, 0, padding, 0);
		setMinWidth(dip(18));
		setMinHeight(dip(18));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		// Starts GONE, so nothing shows until show() is called, even once attached.
		setVisibility(View.GONE);
		attach(target);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Places the badge at a keypad position (1-9) on the target; other values give the default.
	 */
	public void setBadgePosition(int position) {
		if (position < 1 || position > 9) position = DEFAULT_POSITION;
		// Worked example: 7 gives column 0, row 2 (LEFT | TOP); 3 gives column 2, row 0 (RIGHT |
		// BOTTOM).
		int column = (position - 1) % 3;
		int row = (position - 1) / 3;
		int horizontal = column == 0 ? Gravity.LEFT : column == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
		// Row 0 maps to BOTTOM because keypad keys 1 to 3 sit on the bottom row.
		int vertical = row == 0 ? Gravity.BOTTOM : row == 1 ? Gravity.CENTER_VERTICAL : Gravity.TOP;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, horizontal | vertical);
		int margin = dip(2);
		params.setMargins(margin, margin, margin, margin);
		setLayoutParams(params);
	}

	private void attach(View target) {
		// With no target or no ViewGroup parent this returns at once, so the badge stays outside
		// any layout.
		if (target == null || !(target.getParent() instanceof ViewGroup)) return;
		ViewGroup parent = (ViewGroup) target.getParent();
		// Index and params are read before removal so the frame takes the target's exact slot and
		// size.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout frame = new FrameLayout(getContext());
		parent.addView(frame, index, params);
		frame.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target so the badge is drawn on top of it.
		frame.addView(this);
		setBadgePosition(DEFAULT_POSITION);
	}

	/**
	 * Converts dp to pixels, truncating. For example, 4dp at density 1.5 gives 6px.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
