/*
 * Shows a dialog for choosing which item of a recommended race to plan, or opting out, and reports
 * the choice through RacePlanListener without a comment. setupRace supplies the race, and the
 * context that initRaceItems uses for the opt-out label. onCreateView builds the views, then
 * initRaceItems fills a picker whose slot 0 is the opt-out and whose slot n is item n-1. On
 * confirm, getPlanId maps the picked slot back to a race item id. Both buttons close the dialog
 * after any listener call.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.RecommendRace;
import com.miviria.m1app.views.numberPicker.TextPicker;

import java.util.ArrayList;

public class DialogFragmentRecommendRace extends DialogFragment {
	private static final String TAG = "DialogFragmentRecommendRace";
	private RacePlanListener listener = null;

	private LinearLayout layoutConfirm;
	private LinearLayout layoutCancel;
	private TextView textViewRaceName;
	private EditText editTextComment;
	private TextPicker textPicker;
	private Context mContext;
	private RecommendRace recommendRace;

	public interface RacePlanListener {
		/**
		 * join is false for slot 0 and true otherwise; comment is always empty here because the
		 * comment box is hidden.
		 */
		void onPlanUpdate(boolean join, String raceId, String planId, String comment);
	}

	public void setRacePlanListener(RacePlanListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called before the dialog is shown; a dialog rebuilt without it closes itself.
	 */
	public void setupRace(Context context, RecommendRace rr) {
		mContext = context;
		recommendRace = rr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFirstCreate = savedInstanceState == null;
		final boolean showsDialog = getShowsDialog();
		if (isFirstCreate) {
			setShowsDialog(showsDialog);
		}

		int style = 0, theme = 0;
		setStyle(style, theme);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getDialog() is dereferenced, so the fragment must be shown as a dialog; outside taps do
		// not close it.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.dialogfrag_recommend_race, container, false);
		textViewRaceName = (TextView) view.findViewById(R.id.DF_updateRacePlanName);
		layoutConfirm = (LinearLayout) view.findViewById(R.id.DF_updateRacePlanConfirm);
		layoutCancel = (LinearLayout) view.findViewById(R.id.DF_updateRacePlanCancel);
		textPicker = (TextPicker) view.findViewById(R.id.DF_updateRacePlanPicker);
		editTextComment = (EditText) view.findViewById(R.id.DF_updateRacePlanComment);
		editTextComment.setVisibility(View.GONE);

		// Rebuilt by the system (e.g. on rotation), setupRace has not run again and there is no race.
		if (recommendRace == null) {
			dismiss();
			return view;
		}
		textViewRaceName.setText(recommendRace.getName());
		initRaceItems();

		layoutConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot 0 sends join false with plan id "0"; any other slot sends join true with
				// the chosen item's raceItemId.
				int value = textPicker.getValue();
				if (value == 0) {
					if (listener != null) {
						listener.onPlanUpdate(false, recommendRace.getRaceId(), getPlanId(value), "");
					}
					dismiss();
				} else {
					if (listener != null) {
						listener.onPlanUpdate(true, recommendRace.getRaceId(), getPlanId(value), "");
					}
					dismiss();
				}
			}
		});

		layoutCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	/**
	 * Items behind picker slots 1..size, read back by getPlanId.
	 */
	ArrayList<RecommendRace.RRItem> mRaceItems;
	private String[] itemStringArray;
	private void initRaceItems() {
		int idx = 0;
		mRaceItems = recommendRace.getRrItems();
		// With no item list the picker is left unconfigured.
		if (mRaceItems != null) {
			int size = mRaceItems.size();
			itemStringArray = new String[size + 1];
			itemStringArray[0] = mContext.getString(R.string.item_race_not_participate);

			for (int i = 0; i < size; i++) {
				RecommendRace.RRItem item = mRaceItems.get(i);

				String raceItemId = item.raceItemId;
				String name = item.name;
				// Items without a name are labelled by their first distance followed by "km", such
				// as "10km" for a dist1 of 10.
				if (name == null) {
					name = item.dist1 + "km";
				}

				// Selects the slot of the item whose raceItemId equals the race's plan item id.
				// The slot is i+1 because slot 0 is the opt-out, and with no match the picker
				// starts at 0.
				if (recommendRace.getPlanItemId() != "0" &&
						recommendRace.getPlanItemId().equals(raceItemId)) {
					// pre select planedItemString
					idx = i + 1;
				}

				itemStringArray[i + 1] = name;
			}
			// Values 0..size match the size+1 labels in itemStringArray.
			textPicker.setMaxValue(size);
			textPicker.setMinValue(0);
			textPicker.setValue(idx);
			textPicker.setDisplayedValues(itemStringArray);
		}
	}

	/**
	 * Returns "0" for the opt-out slot or when there is no item list. Otherwise it returns the
	 * raceItemId of item viewValue-1, so value 3 gives the third item. The mapping is logged at
	 * error level.
	 */
	private String getPlanId(int viewValue) {
		String planId = "0";
		if (viewValue > 0 && mRaceItems != null) {
			planId = mRaceItems.get(viewValue - 1).raceItemId;
		}
		Log.e(TAG, "getPlanId " + viewValue + " >> " + planId);
		return planId;
	}
}
