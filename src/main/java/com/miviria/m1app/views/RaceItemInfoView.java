/*
 * Shows one race item as a card: its name and distance, plus optional fee, gift, start time and
 * cut-off time rows, at a fixed width chosen by the caller. A shared ViewDisplayControl, filled in
 * before the card is built, decides which optional rows are hidden, so all cards built with one
 * control show the same rows. Construction inflates the layout, then finds the widgets, then fills
 * them.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.RaceItemInfo;

public class RaceItemInfoView extends RelativeLayout {
	private Context mContext;

	private LinearLayout layoutFrame;
	private TextView textViewName;
	private TextView textViewDistance;
	private TextView textViewFee;
	private TextView textViewGifts;
	private TextView textViewStartTime;
	private TextView textViewCuttingTime;
	private RaceItemInfo itemInfo;
	private ViewDisplayControl displayControl;
	private int viewWidth;

	public RaceItemInfoView(Context context, AttributeSet attrs, RaceItemInfo itemInfo, int width, ViewDisplayControl control) {
		super(context, attrs);

		this.mContext = context;
		this.viewWidth = width;
		this.displayControl = control;
		this.itemInfo = itemInfo;
		inflate(context, R.layout.item_race_info_view, this);

		findViews();
		initViews();
	}

	private void findViews() {
		layoutFrame = (LinearLayout) findViewById(R.id.itemRaceInfoView_frame);
		textViewName = (TextView) findViewById(R.id.itemRaceInfoView_itemName);
		textViewFee = (TextView) findViewById(R.id.itemRaceInfoView_registerFee);
		textViewGifts = (TextView) findViewById(R.id.itemRaceInfoView_gifts);
		textViewStartTime = (TextView) findViewById(R.id.itemRaceInfoView_startTime);
		textViewCuttingTime = (TextView) findViewById(R.id.itemRaceInfoView_cuttingTime);
		textViewDistance = (TextView) findViewById(R.id.itemRaceInfoView_itemDistance);
	}

	/**
	 * With a null itemInfo nothing is filled in, no rows are hidden and the width is not set.
	 */
	private void initViews() {
		if (itemInfo == null) {
			return;
		}

		refreshViewControl();
		setupWidth();

		String name = itemInfo.getName();
		String startTime = itemInfo.getTimeStart();
		String fee = itemInfo.getFare();
		String cuttingTime = itemInfo.getTimeLimit();
		String gifts = itemInfo.getGift();
		double distance = itemInfo.getDistance();

		// The value must contain a colon, so that time[1] exists. Only the first two parts are
		// kept, so "07:30:00" becomes "07:30" inside the start-time text.
		if (startTime != null && !TextUtils.isEmpty(startTime)) {
			String[] time = startTime.split(":");
			startTime = String.format(mContext.getString(R.string.item_race_start_time), String.format("%1$s:%2$s", time[0], time[1]));
		}

		if (cuttingTime != null && !TextUtils.isEmpty(cuttingTime)) {
			String[] time = cuttingTime.split(":");
			cuttingTime = String.format(mContext.getString(R.string.item_race_limit_time), String.format("%1$s:%2$s", time[0], time[1]));
		}

		// The raw fee is placed into the fare format string. An empty fee is passed to the view
		// unchanged.
		if (fee != null && !TextUtils.isEmpty(fee)) {
			fee = String.format(mContext.getString(R.string.item_race_fare), fee);
		}

		textViewName.setText(name);
		// The distance is shown to one decimal, so 42.195 becomes "42.2km".
		textViewDistance.setText(String.format("%.1fkm", distance));
		textViewFee.setText(fee);
		textViewGifts.setText(gifts);
		textViewStartTime.setText(startTime);
		textViewCuttingTime.setText(cuttingTime);
	}

	/**
	 * Rows are only ever hidden here and never made visible, so a visible row depends on the
	 * layout's default.
	 */
	private void refreshViewControl() {
		if (!displayControl.flagFee) {
			textViewFee.setVisibility(View.GONE);
		}

		if (!displayControl.flagGifts) {
			textViewGifts.setVisibility(View.GONE);
		}
		if (!displayControl.flagStartTime) {
			textViewStartTime.setVisibility(View.GONE);
		}
		if (!displayControl.flagCuttingTime) {
			textViewCuttingTime.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces this card's layout params with the caller's pixel width and a wrap-content height.
	 */
	private void setupWidth() {
		LayoutParams params = new LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
	}

	/**
	 * The flags are package-private and all start false. RaceInfoView sets each one to true when
	 * any item has that value.
	 */
	public static class ViewDisplayControl {
		boolean flagStartTime;
		boolean flagCuttingTime;
		boolean flagFee;
		boolean flagGifts;

		public ViewDisplayControl() {
			flagStartTime = false;
			flagCuttingTime = false;
			flagFee = false;
			flagGifts = false;
		}
	}
}
