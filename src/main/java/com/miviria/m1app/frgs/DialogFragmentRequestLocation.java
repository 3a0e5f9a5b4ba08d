/*
 * Shows a dialog asking the user to turn location on, with a turn-on button and a decline link,
 * and reports the choice through LocationListener. The show override lets it appear even after the
 * host has saved its state. The turn-on button calls requestLocationPermission, which sets the
 * flag that decides whether turnOn is called. Either control then closes the dialog.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.R;

public class DialogFragmentRequestLocation extends DialogFragment {
	private static final String TAG = "DialogFragmentRequestLocation";

	private TextView textViewNoThanks;
	private Button buttonTurnOn;
	/**
	 * Written by requestLocationPermission and read right after it in the turn-on click handler to
	 * gate listener.turnOn.
	 */
	private boolean permissionGet = false;
	private LocationListener listener = null;
	private Context mContext;

	/**
	 * turnOn comes from the turn-on button and cancel from the decline link; closing the dialog by
	 * other means calls neither.
	 */
	public interface LocationListener {
		void turnOn();
		void cancel();
	}

	public void setupLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		mContext = context;
	}

	/**
	 * Shows as super.show does; once the state is saved, when that commit is refused, adds it
	 * allowing state loss.
	 */
	@Override
	public void show(@NonNull FragmentManager manager, @Nullable String tag) {
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			// If the host is later restored from the state it already saved, this added dialog can
			// be lost.
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag);
			transaction.commitAllowingStateLoss();
		}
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

		View view = inflater.inflate(R.layout.dialogfrag_request_location, container, false);
		textViewNoThanks = (TextView) view.findViewById(R.id.dialogFragLocation_noThanks);
		buttonTurnOn = (Button) view.findViewById(R.id.dialogFragLocation_turnOn);

		buttonTurnOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestLocationPermission();
				if (permissionGet) { // permission granted
					if (listener != null) {
						listener.turnOn();
					}
				}
				// Closes whether or not turnOn ran.
				dismiss();
			}
		});

		textViewNoThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.cancel();
				}
				dismiss();
			}
		});

		return view;
	}

	private void requestLocationPermission() {
		permissionGet = true;
	}
}
