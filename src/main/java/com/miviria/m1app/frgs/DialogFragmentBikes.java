/*
 * Lets the user choose a default bike from a single-choice list. setBikeArray has to be called
 * before the view is created: it stores the context and bikes and builds the labels, with a "no
 * default" entry at position 0 and bike i at position i + 1. The complete button compares the
 * checked position with the current default. It then either just dismisses, runs
 * RemoveDefaultBikeTask, or runs SetDefaultBikeTask for the chosen bike. When a task finishes, a
 * local PREF_REFRESH_BIKES broadcast may be sent before dismissing.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.frgs.utils.RemoveDefaultBikeTask;
import com.miviria.m1app.frgs.utils.SetDefaultBikeTask;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentBikes extends DialogFragment {

	private static final String 	TAG = DialogFragmentBikes.class.getSimpleName();

	ListView						listView;
	LinearLayout					layoutComplete;

	private Context                 mContext;
	/**
	 * The bike at index i is shown at list position i + 1.
	 */
	private ArrayList<Bike>			tempBikes;
	private List<String>			arrayBike;
	/**
	 * Position of the current default in arrayBike; stays 0, the "none" entry, when no bike
	 * matches.
	 */
	private int						indexOfDefault = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here the flag is read after super.onCreate, then restored only on a fresh creation.
		boolean createBySystem = savedInstanceState == null;
		boolean isShow = getShowsDialog();
		if (createBySystem) {
			setShowsDialog(isShow);
		}

		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature is requested before inflation, and the transparent window background
		// lets the layout draw its own frame.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		View view = inflater.inflate(R.layout.dialog_default_bike, container, false);
		layoutComplete = (LinearLayout)view.findViewById(R.id.dialogDefaultBike_complete);
		listView = (ListView)view.findViewById(R.id.dialogDefaultBike_list);

		layoutComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateDefaultBike();
			}
		});

		// Rebuilt by the system (e.g. on rotation), setBikeArray has not run again and there is no list.
		if (arrayBike == null) {
			dismiss();
			return view;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.picker_textview, R.id.pickerText, arrayBike);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Preselects the current default, or "none" at position 0.
		listView.setItemChecked(indexOfDefault, true);

		return view;
	}

	private void updateDefaultBike() {

		int checkedPos = listView.getCheckedItemPosition();

		/** 同一台預設車 -> Dismiss */
		if (checkedPos == indexOfDefault) {
			dismiss();
		}
		/** 選「無」-> Reset default bike */
		else if (checkedPos == 0) {
			// The refresh broadcast is sent whether or not the removal succeeded.
			RemoveDefaultBikeTask task = new RemoveDefaultBikeTask(mContext);
			task.setTaskCallback(new RemoveDefaultBikeTask.TaskCallback() {
				@Override
				public void onFinish(boolean isSuccess) {
					sendBroadcastRefreshBikes();
					dismiss();
				}
			});
			task.execute();
		}
		/** 選取車輛 -> Set default bike */
		else {
			// Subtracting one undoes the offset of the "none" entry; position 3, for example,
			// selects tempBikes.get(2).
			final Bike bike = tempBikes.get(checkedPos - 1);
			SetDefaultBikeTask task = new SetDefaultBikeTask(mContext, bike);
			task.setTaskCallback(new SetDefaultBikeTask.TaskCallback() {
				@Override
				public void onFinish(boolean isSuccess) {
					// Only a successful set sends the refresh broadcast, but the dialog closes
					// either way.
					if (isSuccess)
						sendBroadcastRefreshBikes();
					dismiss();
				}
			});
			task.execute();
		}

	}

	/**
	 * tempBikes must be non-null. A null or empty defaultBikes gives defaultId 0, and because only
	 * ids above 0 can match, no bike is marked and "none" stays preselected.
	 */
	public void setBikeArray(Context context, ArrayList<Bike> defaultBikes, ArrayList<Bike> tempBikes) {

		mContext = context;
		this.tempBikes = tempBikes;

		final long defaultId = (defaultBikes != null && defaultBikes.size() > 0) ? defaultBikes.get(0).getId() : 0;

		arrayBike = new ArrayList<>();
		arrayBike.add(mContext.getString(R.string.tab_no_choose_default_bike));

		for (int i=0; i<tempBikes.size(); i++) {
			Bike bike = tempBikes.get(i);
			// If several bikes carry the default id, the last one wins.
			if (bike.getId() > 0 && bike.getId() == defaultId)
				indexOfDefault = i + 1;
			String bikeName = bike.getName();
			arrayBike.add(bikeName);
		}

	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app's process for
	 * the action PREF_REFRESH_BIKES receive it.
	 */
	private void sendBroadcastRefreshBikes() {
		Intent intent = new Intent();
		intent.setAction("PREF_REFRESH_BIKES");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
