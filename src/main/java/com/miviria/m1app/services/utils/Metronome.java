package com.miviria.m1app.services.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays one sound from the app's assets (e.g. "ch/metronome.wav") once every delay ms. While
 * paused it is silent, unless it was told to continue through pauses.
 */
public class Metronome {
	private static final String TAG = Metronome.class.getSimpleName();

	SoundPool _sound_pool;
	int _sound_id = 0;
	Timer _timer;
	int _delay_ms = 1000;
	float _left = 1, _right = 1;
	boolean _continue = false;
	boolean _paused = false;

	public Metronome(Context ctx, String asset_path) {
		_sound_pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		try {
			AssetFileDescriptor afd = ctx.getAssets().openFd(asset_path);
			_sound_id = _sound_pool.load(afd, 1);
			afd.close();
		} catch (IOException e) {
			Log.e(TAG, "no sound " + asset_path, e);
		}
	}

	public void setContiune(boolean c) {
		_continue = c;
	}

	public void setDelay(int delay_ms) {
		_delay_ms = delay_ms;
	}

	public void setVolume(float left, float right) {
		_left = left;
		_right = right;
	}

	public void start() {
		stopTimer();
		_paused = false;
		_timer = new Timer(true);
		_timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if ((!_paused || _continue) && _sound_id != 0) {
					_sound_pool.play(_sound_id, _left, _right, 1, 0, 1f);
				}
			}
		}, 0, _delay_ms);
	}

	public void pause(boolean pause) {
		_paused = pause;
	}

	public void stop() {
		stopTimer();
		_sound_pool.release();
	}

	void stopTimer() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}
}
