/*
 * Shows one form that adds or edits either a pair of shoes or a bike; the factory that built the
 * fragment decides which. newInstance(Shoes) and newInstance2(Bike) preset the mode and the item
 * to edit. onViewCreated finds the widgets and initViews fills them; the complete button then
 * validates the input and starts UpdateShoesTask or UpdateBikeTask. When the task calls back, the
 * fragment broadcasts a local refresh action, hides the loading layout and pops itself off the
 * back stack. onAttach must run before the views are set up, since it supplies the context and
 * input method manager they use.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.UpdateBikeTask;
import com.miviria.m1app.frgs.utils.UpdateShoesTask;
import com.miviria.m1app.utils.prefs.MwPref;

public class ShoesEditFragmentNew extends MWFragment{
	private static final String TAG = "ShoesEditFragmentNew";
	/**
	 * Spinner positions in the shoes_status array: 0 is active and 1 is retired; getShoesStatus
	 * turns them into the duty strings "1" and "0".
	 */
	private static final int STATUS_ACTIVE = 0;
	private static final int STATUS_RETIRE = 1;

	private Context mContext;
	/**
	 * fromBike selects the bike form even when mBike is null, which then means adding a new bike.
	 */
	private Bike mBike = null;
	private boolean fromBike = false;

	private View currentView;
	private MwPref mwPref;
	private Shoes mShoes;

	// widget
	private TextView textViewBrandTitle;
	private LinearLayout layoutBrandFrame;
	private RelativeLayout layoutStatusFrame;
	private TextView textViewTitle;
	private LinearLayout layoutComplete;
	private EditText editTextBrand;
	private EditText editTextModel;
	private Spinner spinnerStatus;
	private LinearLayout layoutLoading;

	private InputMethodManager inputMethodManager;

	public static ShoesEditFragmentNew newInstance() {
		ShoesEditFragmentNew frag = new ShoesEditFragmentNew();
		return frag;
	}

	/**
	 * Always sets fromBike; a null bike gives an add form and a non-null one an edit form.
	 */
	public static ShoesEditFragmentNew newInstance2(Bike bike) {
		Log.e(TAG, "newInstance Bike");
		ShoesEditFragmentNew frag = new ShoesEditFragmentNew();
		if (bike != null) {
			frag.mBike = bike;
		}
		frag.fromBike = true;
		return frag;
	}

	/**
	 * A null d leaves mShoes null, so the form adds new shoes just as newInstance() does.
	 */
	public static ShoesEditFragmentNew newInstance(Shoes d) {
		ShoesEditFragmentNew frag = new ShoesEditFragmentNew();
		if (d != null) {
			frag.mShoes = d;
		}
		return frag;
	}

	@Override
	public void onResume(){
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Hides the keyboard for the form's window before leaving; currentView must have been set
		// by onViewCreated.
		inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
		((MWMainActivity)getActivity()).removeFrag(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mwPref = ((MWMainActivity)context).getPref();
		inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_shoes_edit_new, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		currentView = view;

		findViews(view);
		initViews();
	}

	private void findViews(View view) {
		textViewBrandTitle = (TextView) view.findViewById(R.id.fragShoesEditNew_brandTitle);
		layoutBrandFrame = (LinearLayout) view.findViewById(R.id.fragShoesEditNew_modelFrame);
		layoutStatusFrame = (RelativeLayout) view.findViewById(R.id.fragShoesEditNew_statusFrame);
		textViewTitle = (TextView) view.findViewById(R.id.fragShoesEditNew_title);
		layoutComplete = (LinearLayout) view.findViewById(R.id.fragShoesEditNew_complete);
		editTextBrand = (EditText) view.findViewById(R.id.fragShoesEditNew_brand);
		editTextModel = (EditText) view.findViewById(R.id.fragShoesEditNew_model);
		spinnerStatus = (Spinner) view.findViewById(R.id.fragShoesEditNew_status);
		layoutLoading = (LinearLayout) view.findViewById(R.id.fragShoesEditNew_loading);
	}

	private void initViews() {
		// The spinner starts at position 0 (active); an edited pair switches to retired only when
		// isDuty() is false.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.shoes_status));
		dataAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		spinnerStatus.setAdapter(dataAdapter);

		Log.e(TAG, "fromBike: " + fromBike);
		// Bike mode uses the brand field as the name field and hides the modelFrame and status
		// frames, so only the name is entered.
		if (fromBike) {
			// Bike
			textViewBrandTitle.setText("名稱");
			layoutBrandFrame.setVisibility(View.GONE);
			layoutStatusFrame.setVisibility(View.GONE);
			editTextBrand.setHint("");
			if (mBike == null) {
				// add
				textViewTitle.setText(mContext.getString(R.string.item_add_new_bike));
			} else {
				// update
				textViewTitle.setText(mContext.getString(R.string.item_bike_edit));

				editTextBrand.setText(mBike.getName());
			}
		} else {
			// Shoes
			if (mShoes == null) {
				// add
				textViewTitle.setText(mContext.getString(R.string.user_shoes_add_shoes));
			} else {
				// update
				textViewTitle.setText(mContext.getString(R.string.tab_shoes_edit));

				editTextBrand.setText(mShoes.getModel().getBrandName());
				editTextModel.setText(mShoes.getModel().getName());

				if (!mShoes.isDuty()) {
					spinnerStatus.setSelection(STATUS_RETIRE);
				}
			}
		}

		layoutComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode fixed at construction decides which validation and task run.
				if (fromBike) {
					prepareUpdateBike();
				} else {
					prepareUpdate();

				}
			}
		});
	}

	private void prepareUpdateBike() {
		// An empty name stops here with an error on the field, and no task starts.
		String name = editTextBrand.getText().toString();

		if (name.isEmpty()) {
			editTextBrand.setError(mContext.getString(R.string.error_message_shall_not_empty));
			return;
		}

		layoutLoading.setVisibility(View.VISIBLE);

		Bike bike = new Bike();
		bike.setName(name);
		// New bikes are created in duty, not default, and bought now. The buy date is in epoch
		// seconds, for example 1700000000123 ms / 1000 = 1700000000.
		bike.setDutyTag(mBike != null ? mBike.getDutyTag() : 1L);
		bike.setDefaultTag(0L);
		// In edit mode (mBike set) the bike keeps mBike's id, duty tag and buy date, so the
		// stored bike is updated with the new name alone.
		bike.setBuyDate(mBike != null ? mBike.getBuyDate() : System.currentTimeMillis()/1000);
		if (mBike != null) bike.setId(mBike.getId());

		UpdateBikeTask updateBikeTask = new UpdateBikeTask(mContext, bike);
		updateBikeTask.setTaskCallback(new UpdateBikeTask.TaskCallback() {
			@Override
			public void onFinish(boolean done, Bike bike) {
				// Runs whether or not done is true; the list is refreshed and the screen closes
				// either way, unless the user already left it.
				sendBroadcastRefreshBike();
				layoutLoading.setVisibility(View.GONE);
				if (isAdded()) getFragmentManager().popBackStack();
			}
		});
		updateBikeTask.execute();
	}

	private void prepareUpdate() {
		String brand = editTextBrand.getText().toString();
		// Both brand and model must be non-empty, and the first empty one gets the error; for
		// example, brand "X" with model "" marks only the model field.
		if (brand.isEmpty()) {
			editTextBrand.setError(mContext.getString(R.string.error_message_shall_not_empty));
			return;
		}

		String model = editTextModel.getText().toString();
		if (model.isEmpty()) {
			editTextModel.setError(mContext.getString(R.string.error_message_shall_not_empty));
			return;
		}

		layoutLoading.setVisibility(View.VISIBLE);

		// A new pair starts as not default, with initial distance "0", today's date as its owner
		// date and an empty description. Time.month is zero-based (January is 0) and is passed as
		// is. An existing pair is changed in place, so mShoes itself carries the new brand, model
		// and duty flag.
		if (mShoes == null) {
			// add
			Shoes shoes = new Shoes();
			shoes.setDefault(false);
			shoes.getModel().setBrandName(brand);
			shoes.getModel().setName(model);
			shoes.setInitDist("0");
			Time now = new Time();
			now.setToNow();
			shoes.setOwnerDate(now.year, now.month, now.monthDay);
			shoes.setIsDuty(getShoesStatus());
			shoes.setDescription("");

			prepareUpdate(shoes);
		} else {
			// update
			mShoes.getModel().setBrandName(brand);
			mShoes.getModel().setName(model);
			mShoes.setIsDuty(getShoesStatus());

			prepareUpdate(mShoes);
		}
	}

	/**
	 * Position 1 gives "0" and any other position gives "1"; for example, an active pair at
	 * position 0 is stored with duty "1".
	 */
	private String getShoesStatus() {
		if (spinnerStatus.getSelectedItemPosition() == STATUS_RETIRE) {
			return "0";
		} else {
			return "1";
		}
	}

	/**
	 * Serves both the add path and the edit path, with whichever Shoes object prepareUpdate()
	 * built or changed.
	 */
	private void prepareUpdate(Shoes shoes) {
		UpdateShoesTask updateShoesTask = new UpdateShoesTask(mContext, shoes);
		updateShoesTask.setTaskCallback(new UpdateShoesTask.TaskCallback() {
			@Override
			public void onFinish(boolean done, Shoes shoes) {
				sendBroadcastRefreshShoes();
				layoutLoading.setVisibility(View.GONE);
				// Closes the form after the task finishes whatever its outcome, unless the user
				// already left it (the form is no longer added; popping then would close the screen
				// the user went back to, or find no fragment manager).
				if (isAdded()) getFragmentManager().popBackStack();
			}
		});
		updateShoesTask.execute();
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this app that are registered for
	 * PREF_REFRESH_SHOES get it; the bike method below sends PREF_REFRESH_BIKES.
	 */
	private void sendBroadcastRefreshShoes() {
		Intent intent = new Intent();
		intent.setAction("PREF_REFRESH_SHOES");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private void sendBroadcastRefreshBike() {
		Intent intent = new Intent();
		intent.setAction("PREF_REFRESH_BIKES");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public int msgId() {
		// Fixed id reported to the main activity; msgDispatch above ignores every message.
		return 598020;
	}
}
