/*
 * Shows a dialog where the user picks which item of a race to join, or chooses not to join, and
 * reports the choice through RacePlanListener. setupRace must run before the dialog is created,
 * since onCreateView reads the stored race and initRaceItems reads the stored context.
 * initRaceItems fills a picker whose slot 0 is the not-participating entry and whose slot n maps
 * to race item n-1. When confirm is tapped, getPlanId turns the picked slot back into an id. Both
 * buttons close the dialog after any listener call.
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
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceItem;
import com.miviria.m1app.views.numberPicker.TextPicker;

import java.util.List;

public class DialogFragmentRacePlan extends DialogFragment {
	private static final String TAG = "DialogFragmentRacePlan";
	private RacePlanListener listener = null;

	private LinearLayout layoutConfirm;
	private LinearLayout layoutCancel;
	private TextView textViewRaceName;
	private EditText editTextComment;
	private TextPicker textPicker;
	private Context mContext;
	private Race mRace;
	private String preparePlanItemString;

	/**
	 * join is false when slot 0 is confirmed, and comment is then empty; otherwise join is true
	 * and comment is the text box contents.
	 */
	public interface RacePlanListener {
		void onPlanUpdate(boolean join, String raceId, String planId, String comment);
	}

	public void setRacePlanListener(RacePlanListener listener) {
		this.listener = listener;
	}

	/**
	 * When preparePlanItemString is not null, it chooses the preselected item instead of the
	 * race's planned item.
	 */
	public void setupRace(Context context, Race race, String preparePlanItemString) {
		mContext = context;
		mRace = race;
		this.preparePlanItemString = preparePlanItemString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFirstCreate = savedInstanceState == null;
		final boolean showsDialog = getShowsDialog();
		super.onCreate(savedInstanceState);
		if (isFirstCreate) {
			setShowsDialog(showsDialog);
		}

		// Style and theme 0 select STYLE_NORMAL with the default theme for that style.
		int style = 0, theme = 0;
		setStyle(style, theme);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getDialog() is dereferenced, so the fragment must be shown as a dialog; the no-title
		// feature is requested here, before the dialog's content view is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.dialogfrag_update_race_plan, container, false);
		textViewRaceName = (TextView) view.findViewById(R.id.DF_updateRacePlanName);
		editTextComment = (EditText) view.findViewById(R.id.DF_updateRacePlanComment);
		layoutConfirm = (LinearLayout) view.findViewById(R.id.DF_updateRacePlanConfirm);
		layoutCancel = (LinearLayout) view.findViewById(R.id.DF_updateRacePlanCancel);
		textPicker = (TextPicker) view.findViewById(R.id.DF_updateRacePlanPicker);

		textViewRaceName.setText(mRace.getName());
		initRaceItems();

		layoutConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int value = textPicker.getValue();
				if (value == 0) {
					if (listener != null) {
						// For slot 0, getPlanId returns the race's planned item string, which may
						// be null.
						listener.onPlanUpdate(false, mRace.getId(), getPlanId(value), "");
					}
					dismiss();
				} else {
					if (listener != null) {
						listener.onPlanUpdate(true, mRace.getId(), getPlanId(value), editTextComment.getText().toString());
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
	 * Race items behind picker slots 1..size, kept so getPlanId can map a slot back to an item.
	 */
	List<RaceItem> mRaceItems;
	/**
	 * Picker labels: index 0 is the not-participating label and index i+1 is the string of item i,
	 * with null strings shown as empty.
	 */
	private String[] itemStringArray;
	private void initRaceItems() {
		String preferencePlanedItemString = mRace.getPlanedRaceItemString();
		Log.d(TAG, "initRaceItems preparePlanItemString>> " + preparePlanItemString + ", planedItemString>> " + preferencePlanedItemString);

		int idx = 0;
		mRaceItems = mRace.getRaceItems();
		// With no item list the picker is left unconfigured and getPlanId falls back to "0" for
		// any non-zero value.
		if (mRaceItems != null) {
			int size = mRaceItems.size();
			itemStringArray = new String[size + 1];
			itemStringArray[0] = mContext.getString(R.string.item_race_not_participate);

			for (int i = 0; i < size; i++) {
				String itemString = mRaceItems.get(i).getItemString();
				String comment = "";
				// The comment box gets the planned item's comment when a planned item string
				// exists and is cleared otherwise; this only happens when the race has at least
				// one item.
				if (preferencePlanedItemString != null) {
					comment = mRace.getPlanedRaceItem()._comment;
				}

				// A non-null preparePlanItemString takes priority, and the planned item string is
				// then never compared. The slot is i+1 because slot 0 is the opt-out. For example,
				// items "5K" and "10K" with preparePlanItemString "10K" give labels [opt-out,
				// "5K", "10K"] and a preselected value of 2. With no match the picker starts at 0.
				if (preparePlanItemString != null) {
					// pre select preparePlanItemString
					if (preparePlanItemString.equals(itemString)) {
						idx = i + 1;
					}
				} else if (preferencePlanedItemString != null
						&& preferencePlanedItemString.equals(itemString)) {
					// pre select planedItemString
					idx = i + 1;
				}

				itemStringArray[i + 1] = itemString != null ? itemString : "";
				editTextComment.setText(comment);
			}
			// The range 0..size gives size+1 values, one per label in itemStringArray.
			textPicker.setMaxValue(size);
			textPicker.setMinValue(0);
			textPicker.setValue(idx);
			textPicker.setDisplayedValues(itemStringArray);
		}
	}

	/**
	 * Maps a picker value back to an id. Value 0 yields the race's planned item string, and value
	 * v>0 yields the id of item v-1, so value 2 gives item 1. "0" is returned when there is no
	 * item list.
	 */
	private String getPlanId(int viewValue) {
		String planId;
		if (viewValue == 0) {
			planId = mRace.getPlanedRaceItemString();
		} else {
			if (mRaceItems != null) {
				planId = mRaceItems.get(viewValue - 1).getId();
			} else {
				planId = "0";
			}
		}
		return planId;
	}
}
