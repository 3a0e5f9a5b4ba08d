package com.miviria.m1app.services.stats;

import android.location.Location;

/**
 * Distance and time of one workout. The total time runs from creation and includes pauses (the
 * trainer subtracts its own pause total); the average speed is taken over the unpaused time.
 */
public class TripStatistics {
	long _start_time;
	long _pause_at = 0;
	long _paused_time = 0;
	double _total_distance = 0;
	Location _last_location = null;

	public TripStatistics(int workout_type) {
		// Total time is measured from this moment, so it includes every pause.
		_start_time = System.currentTimeMillis();
	}

	/**
	 * Adds the way from the previous location; the first location after a resume starts a new
	 * segment, so the way covered during a pause is not counted.
	 */
	public void addLocation(Location loc, long time) {
		if (_last_location != null) {
			// distanceTo gives metres.
			_total_distance += loc.distanceTo(_last_location);
		}
		_last_location = loc;
	}

	public void pause() {
		// 0 means not paused; a repeated pause keeps the first start.
		if (_pause_at == 0) {
			_pause_at = System.currentTimeMillis();
		}
	}

	public void resume() {
		if (_pause_at > 0) {
			_paused_time += System.currentTimeMillis() - _pause_at;
			_pause_at = 0;
		}
		// Dropping the last location makes the next fix a fresh start, so the way covered while
		// paused is not added.
		_last_location = null;
	}

	/**
	 * In ms since the statistics were created.
	 */
	public long getTotalTime() {
		return System.currentTimeMillis() - _start_time;
	}

	/**
	 * In metres.
	 */
	public double getTotalDistance() {
		return _total_distance;
	}

	/**
	 * In m/s over the unpaused time; 0 before any time has passed.
	 */
	public double getAverageSpeed() {
		long paused = _paused_time;
		if (_pause_at > 0) {
			paused += System.currentTimeMillis() - _pause_at;
		}
		long moving = getTotalTime() - paused;
		// Example: 1200 m over 600,000 ms with 120,000 ms paused gives 480 s moving, so 2.5 m/s.
		return moving > 0 ? _total_distance / (moving / 1000.0) : 0;
	}
}
