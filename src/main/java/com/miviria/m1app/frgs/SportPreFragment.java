/*
 * Runs the step before a workout starts: either a ten-second on-screen countdown or an immediate
 * start, chosen by the workout-countdown preference. The countdown is one Runnable posted eleven
 * times on the Handler, once at once and once per second after that. Each run shows and fades the
 * current number, and the last run hides the overlay and starts recording. Starting the workout
 * launches TrackRecordingService and finishes the host activity. A partial wake lock is held
 * during the countdown and released, along with any pending ticks, in onDestroy.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.services.TrackRecordingService;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.prefs.MwPref;

public class SportPreFragment extends MWFragment {
	private MwTextView countdownText;
	private FrameLayout countdownLayout;

	/**
	 * The number the next tick shows; it counts down to 0.
	 */
	private int _countdown_cur;
	private boolean _enable_countdown_start;

	private Handler _handler = new Handler();
	private PowerManager.WakeLock _wake_lock;
	private MwPref _pref;

	private final Runnable _count_down = new Runnable() {
		@Override
		public void run() {
			Animation fade = new AlphaAnimation(1.0f, 0.0f);
			fade.setDuration(1000);
			// Traced from 10: the runs at 0 s through 9 s show 10 down to 1, and the run at 10 s
			// finds 0 and ends the countdown.
			if (_countdown_cur > 0) {
				countdownText.setText("" + _countdown_cur);
				countdownText.startAnimation(fade);
				--_countdown_cur;
			} else {
				countdownText.setVisibility(View.GONE);
				countdownLayout.setVisibility(View.GONE);
				// Holds the preference read in onViewCreated, so the last tick starts the workout
				// only when the countdown path was chosen.
				if(_enable_countdown_start){
				    startWorkout();
				}

			}
		}
	};

	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public int msgId() {
		return 257;
	}

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
		return inflate.inflate(R.layout.frag_sport_pre, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews(view);
		initViews();
		_pref = ((MWMainActivity) getActivity()).getPref();
		_enable_countdown_start = _pref.getWorkoutCountdownStart();
		if(_pref.getWorkoutCountdownStart()) {
			startCountdown();
		} else {
			startWorkout();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MWMainActivity) getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		((MWMainActivity) getActivity()).removeFrag(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_wake_lock != null && _wake_lock.isHeld()) {
			_wake_lock.release();
		}
		// Removing the callbacks keeps any remaining ticks from touching the views or starting the
		// workout after destruction.
		_handler.removeCallbacks(_count_down);
	}
	
	void findViews(View view) {
		countdownText = (MwTextView) view.findViewById(R.id.sportPreFrag_countdownText);
		countdownLayout = (FrameLayout) view.findViewById(R.id.sportPreFrag_countdownLayout);
	}

	void initViews() {
		countdownLayout.setVisibility(View.GONE);
		countdownText.setVisibility(View.GONE);
	}

	void startCountdown() {
		int init_countdown = 10;
		acquireWakeLock();
		// Clearing earlier posts keeps a repeated start from queueing two sets of ticks.
		_handler.removeCallbacks(_count_down);
		countdownText.setText("" + init_countdown);
		countdownText.setVisibility(View.VISIBLE);
		countdownLayout.setVisibility(View.VISIBLE);
		_countdown_cur = init_countdown;
		// One tick per second, the last one starts the workout
		_handler.post(_count_down);
		for (int i = 1; i <= init_countdown; ++i) {
			_handler.postDelayed(_count_down, i * 1000);
		}
	}
	
	void startWorkout() {
		Intent service = new Intent(getActivity(), TrackRecordingService.class);
		getActivity().startService(service);
		getActivity().finish();
	}

	void acquireWakeLock() {
		try {
			// Any RuntimeException from getting or acquiring the lock is dropped, so the countdown
			// runs without the lock.
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				return;
			}
			if (_wake_lock == null) {
				// The lock is created once and reused; the isHeld check below keeps it from being
				// acquired a second time.
				_wake_lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SportPreFragment");
				if (_wake_lock == null) {
					return;
				}
			}
			if (!_wake_lock.isHeld()) {
				_wake_lock.acquire();
			}
		} catch (RuntimeException e) {
		}
	}
}
