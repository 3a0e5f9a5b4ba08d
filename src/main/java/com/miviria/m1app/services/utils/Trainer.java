/*
 * Coaches a GPS-tracked workout: it turns saved settings into lap, voice-prompt, speed-monitor and
 * metronome thresholds, feeds each location fix into TripStatistics, and announces progress
 * through VoicePrompt. A session runs the constructor, then setTrainer, then newTrack, then
 * addLocation for each fix while the voiceBy methods are polled, with pauseOn and pauseOff in
 * between, then endTrack and finally onDestroy. addLocation writes the lap count and the last-fix
 * and check-window fields that voiceByDistance and voiceBySpeed read. Each threshold starts at the
 * value setTrainer picks and moves up by its increment every time it fires.
 */
package com.miviria.m1app.services.utils;

import android.content.Context;
import android.location.Location;

import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.WorkoutPref;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.services.stats.TripStatistics;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.voices.VoicePrompt;

public class Trainer {

	/**
	 * Compared against the workout type id in setTrainer; it stays the running id until setTrainer
	 * runs.
	 */
	double _workout_type = WorkoutTypeMgr.TRAINING_RUNNING_ID;

	boolean		_enable_auto_pause_mode = false;
	boolean		_lap_mode = false;
	int			_lap_type = 0;		// 0:distance, 1:time, 2:track
	/**
	 * Index into the lap-condition table in setTrainer; the default 2 selects 1 km.
	 */
	int			_lap_cond = 2;
	/**
	 * Raised by addLocation on each finished lap; voiceByDistance moves _voiced_lap_count up to
	 * match it after speaking.
	 */
	int 		_finish_lap_count = 0;
	int 		_cur_lap_distance = 0;
	int 		_voiced_lap_count = 0;
	boolean		_en_voice_prompt = false;
	/**
	 * Next active time in ms (total time minus pause time) at which voiceByTime speaks;
	 * _voice_time_inc is added after each prompt.
	 */
	long		_voice_time_thread = 0;
	long		_voice_time_inc = 0;
	/**
	 * Next total distance in metres that ends a distance lap in addLocation; _voice_distance_inc
	 * is added after each lap.
	 */
	double		_voice_distance_thread = 0;
	double		_voice_distance_inc = 0;
	boolean		_voice_en = false;
	boolean		_speed_monitor = false;
	int			_speed_monitor_type = 0;
	/**
	 * 180000 ms is 3 minutes, the same as speed-monitor type 3 in setTrainer.
	 */
	long		_speed_monitor_time_thread = 180000;
	long		_speed_monitor_time_inc = 180000;
	boolean		_metronome_on = false;
	boolean		_metronome_c = true;
	int			_metronome_ms = 0;		// metrontome milli-second delay
	/**
	 * _length sums the distance of every kept fix; _check_length sums only the distance since the
	 * last speed check and is cleared by voiceBySpeed.
	 */
	double 		_length = 0;
	double 		_check_length = 0;
	Location 	_last_location;
	/**
	 * Kept fix at which the current speed-check window began; voiceBySpeed measures time from here
	 * to _last_location.
	 */
	Location 	_last_check_location;

	// voice prompt about sport type
	int _voice_sport_type;

	// voice prompt about unit type
	int _voice_unit_type;

	Context    _ctx;
	MwPref 	   _mw_pref;
	TripStatistics _stats;
	PauseUtils _pause_util;
	RunTrackBeacon _run_track_beacon;

	Metronome _metronome;
	VoicePrompt _voice_prompt;

	/**
	 * Copies the on/off flags from the preferences, but the thresholds, lap type and metronome
	 * delay keep their field defaults until setTrainer runs.
	 */
	public Trainer(Context ctx, MwPref mw_pref) {
		_ctx 			= ctx;
		_mw_pref 		= mw_pref;
		_stats 			= new TripStatistics(_mw_pref.getGPSWorkoutTypeSelected());
		_pause_util 	= new PauseUtils(null);
		_run_track_beacon = new RunTrackBeacon(-1);

		_enable_auto_pause_mode = _mw_pref.getWorkoutAutoPauseMode();
		_lap_mode = _mw_pref.getWorkoutIsLapMode();
		_en_voice_prompt = _mw_pref.getWorkoutIsVoicePrompt();
		_voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();
		_speed_monitor = mw_pref.getWorkoutIsSpeedMonitor();
		_metronome_on = _mw_pref.getWorkoutMetronomeOnoff();
		_metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();

		// The voice engine gets the asset manager before the shared instance is fetched and
		// started; onDestroy frees this instance.
		VoicePrompt.setting( ctx.getAssets() );
		_voice_prompt = VoicePrompt.getInstance(_ctx);
		_voice_prompt.start();

	}

	public void setTrainer() {
		_workout_type = _mw_pref.getGPSWorkoutTypeSelected();

		if(_workout_type == WorkoutTypeMgr.TRAINING_RUNNING_ID) {
			_voice_sport_type = VoicePrompt.VP_SPORT_RUNNING;
		}
		else {
			_voice_sport_type = VoicePrompt.VP_SPORT_CYCLING;
		}

		if(_mw_pref.getUserDistanceUnit() == UserProfile.UNIT_METRIC) {
			_voice_unit_type = VoicePrompt.VP_UNIT_METRIC;
		}
		else {
			_voice_unit_type = VoicePrompt.VP_UNIT_IMPERIAL;
		}

		_voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();
		_metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();
		_enable_auto_pause_mode = _mw_pref.getWorkoutAutoPauseMode();

		_lap_mode = _mw_pref.getWorkoutIsLapMode();
		_lap_type = _mw_pref.getWorkoutLapTypeSelected();
		_lap_cond = _mw_pref.getWorkoutLapConditionSelected();
		_en_voice_prompt = _mw_pref.getWorkoutIsVoicePrompt();

		_speed_monitor = _mw_pref.getWorkoutIsSpeedMonitor();
		_speed_monitor_type = _mw_pref.getWorkoutSpeedMonitorTypeSelected();
		_metronome_on = _mw_pref.getWorkoutMetronomeOnoff();

		// For distance and time laps the condition picks a threshold: conditions 0 to 4 set metres
		// and force the spoken unit to match, so a half-mile lap is 804.672 m and is spoken in
		// imperial units, while 5 to 7 set milliseconds, such as 5 * 60 * 1000 = 300000. Any other
		// value leaves the earlier thresholds as they were.
		switch(_lap_type) {
			case 0:
			case 1:
				// lap condition
				switch(_lap_cond) {
					case 0:		// 400 m
						_voice_unit_type = VoicePrompt.VP_UNIT_METRIC;
						_voice_distance_thread = 400.0;
						_voice_distance_inc = 400.0;
						break;
					case 1:		// 500 m
						_voice_unit_type = VoicePrompt.VP_UNIT_METRIC;
						_voice_distance_thread = 500.0;
						_voice_distance_inc = 500.0;
						break;
					case 2:		// 1 km
						_voice_unit_type = VoicePrompt.VP_UNIT_METRIC;
						_voice_distance_thread = 1000.0;
						_voice_distance_inc = 1000.0;
						break;
					case 3:		// half mile
						_voice_unit_type = VoicePrompt.VP_UNIT_IMPERIAL;
						_voice_distance_thread = 804.672;
						_voice_distance_inc = 804.672;
						break;
					case 4:		// 1 mile
						_voice_unit_type = VoicePrompt.VP_UNIT_IMPERIAL;
						_voice_distance_thread = 1609.344;
						_voice_distance_inc = 1609.344;
						break;
					case 5:		// 5 min
						_voice_time_thread = 5 * 60 * 1000;
						_voice_time_inc = 5 * 60 * 1000;
						break;
					case 6:		// 10 min
						_voice_time_thread = 10 * 60 * 1000;
						_voice_time_inc = 10 * 60 * 1000;
						break;
					case 7:		// 15 min
						_voice_time_thread = 15 * 60 * 1000;
						_voice_time_inc = 15 * 60 * 1000;
						break;
					default:
				}

				break;
			case 8:
				_run_track_beacon.reset(-1);
				break;
		}

		// speed monitor interval
		switch(_speed_monitor_type) {
			case 0:
				_speed_monitor_time_thread = (long)(30 * 1000);
				_speed_monitor_time_inc = (long)(30 * 1000);
				break;
			case 1:
				_speed_monitor_time_thread = (long)(60 * 1000);
				_speed_monitor_time_inc = (long)(60 * 1000);
				break;
			case 2:
				_speed_monitor_time_thread = (long)(120 * 1000);
				_speed_monitor_time_inc = (long)(120 * 1000);
				break;
			case 3:
				_speed_monitor_time_thread = (long)(180 * 1000);
				_speed_monitor_time_inc = (long)(180 * 1000);
				break;
		}

		// Delay between beats in ms by integer division, so 170 steps per minute gives 60000 / 170
		// = 352 ms; the step preference must not be zero, or the division throws
		// ArithmeticException.
		_metronome_ms = 60 * 1000 / _mw_pref.getWorkoutMetronomeRunningStep();

		_pause_util.enableAutoPause(_enable_auto_pause_mode);
	}

	/**
	 * Same mapping as setTrainer(), but it reads the workout from a stored WorkoutPref whose
	 * integer flags count as true when above zero. Voice encouragement and metronome-continue
	 * still come from MwPref.
	 */
	public void setTrainer(WorkoutPref pref) {

		_workout_type = pref._workout_type_selected;

		if(_workout_type == WorkoutTypeMgr.TRAINING_RUNNING_ID)  {
			_voice_sport_type = VoicePrompt.VP_SPORT_RUNNING;
		}
		else {
			_voice_sport_type = VoicePrompt.VP_SPORT_CYCLING;
		}

		if(pref._user_distance_unit == UserProfile.UNIT_METRIC) {
			_voice_unit_type = VoicePrompt.VP_UNIT_METRIC;
		}
		else {
			_voice_unit_type = VoicePrompt.VP_UNIT_IMPERIAL;
		}

		_voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();
		_metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();
		_enable_auto_pause_mode = pref._enable_auto_pause_mode > 0 ? true : false;

		_lap_mode = pref._is_lap_mode > 0 ? true : false;
		_lap_type = pref._lap_type_selected;
		_lap_cond = pref._lap_cond_selected;
		_en_voice_prompt = pref._is_voice_prompt > 0 ? true : false;

		_speed_monitor = pref._is_speed_monitor > 0 ? true : false;
		_speed_monitor_type = pref._speed_monitor_selected;
		_metronome_on = pref._metronome_on_off > 0 ? true : false;

		switch (_lap_type) {
			case 0:
			case 1:
				// lap condition
				switch (_lap_cond) {
					case 0:		// 400 m
						_voice_unit_type = VoicePrompt.VP_UNIT_METRIC;
						_voice_distance_thread = 400.0;
						_voice_distance_inc = 400.0;
						break;
					case 1:		// 500 m
						_voice_unit_type = VoicePrompt.VP_UNIT_METRIC;
						_voice_distance_thread = 500.0;
						_voice_distance_inc = 500.0;
						break;
					case 2:		// 1 km
						_voice_unit_type = VoicePrompt.VP_UNIT_METRIC;
						_voice_distance_thread = 1000.0;
						_voice_distance_inc = 1000.0;
						break;
					case 3:		// half mile
						_voice_unit_type = VoicePrompt.VP_UNIT_IMPERIAL;
						_voice_distance_thread = 804.672;
						_voice_distance_inc = 804.672;
						break;
					case 4:		// 1 mile
						_voice_unit_type = VoicePrompt.VP_UNIT_IMPERIAL;
						_voice_distance_thread = 1609.344;
						_voice_distance_inc = 1609.344;
						break;
					case 5:		// 5 min
						_voice_time_thread = 5 * 60 * 1000;
						_voice_time_inc = 5 * 60 * 1000;
						break;
					case 6:		// 10 min
						_voice_time_thread = 10 * 60 * 1000;
						_voice_time_inc = 10 * 60 * 1000;
						break;
					case 7:		// 15 min
						_voice_time_thread = 15 * 60 * 1000;
						_voice_time_inc = 15 * 60 * 1000;
						break;
					default:
				}

				break;
			case 8:
				_run_track_beacon.reset(-1);
				break;
		}

		// speed monitor interval
		switch (_speed_monitor_type) {
			case 0:
				_speed_monitor_time_thread = (long) (30 * 1000);
				_speed_monitor_time_inc = (long) (30 * 1000);
				break;
			case 1:
				_speed_monitor_time_thread = (long) (60 * 1000);
				_speed_monitor_time_inc = (long) (60 * 1000);
				break;
			case 2:
				_speed_monitor_time_thread = (long) (120 * 1000);
				_speed_monitor_time_inc = (long) (120 * 1000);
				break;
			case 3:
				_speed_monitor_time_thread = (long) (180 * 1000);
				_speed_monitor_time_inc = (long) (180 * 1000);
				break;
		}

		_metronome_ms = 60 * 1000 / pref._metronome_running_step;

		_pause_util.enableAutoPause(_enable_auto_pause_mode);
	}

	public RunTrackBeacon getRunTrackBeacon() {
		return _run_track_beacon;
	}

	public void onDestroy() {
		VoicePrompt.freeInstance(_voice_prompt);
	}

	/**
	 * The pause helper gets the event before tracking turns on. A track lap needs a fresh beacon
	 * so the new track finds its own lap line.
	 */
	public void newTrack(PauseUtils.Event event)
	{
        // for track "on"...
		_pause_util.setEvent(event);
		_pause_util.trackOn(_enable_auto_pause_mode);
		
		if(_lap_mode && _lap_type == 2) {
			if(_run_track_beacon == null) {
				_run_track_beacon = new RunTrackBeacon(-1);
			}
			else {
				_run_track_beacon.reset(-1);
			}
		}

		startMetronome();

		// The start prompt is the only prompt here that passes the encouragement flag.
		VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, _voice_sport_type, _voice_unit_type, VoicePrompt.VP_PROMPT_START, 0, 0, 0, _voice_en, 0, 0);
	}


	public void endTrack()
	{
        // for track "off"...
		_pause_util.trackOff();
        
		stopMetronome();

		VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, _voice_sport_type, _voice_unit_type, VoicePrompt.VP_PROMPT_FINISH, 0, 0, 0, false, 0, 0);
	}
	
	/**
	 * The metronome is paused, not stopped, so pauseOff can resume the same instance.
	 */
	public void pauseOn(boolean show)
	{
		_pause_util.pauseOn(show);
		_stats.pause();
		pauseMetronome(true);
		VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, _voice_sport_type, _voice_unit_type, VoicePrompt.VP_PROMPT_PAUSE, 0, 0, 0, false, 0, 0);
	}

	public void pauseOff(boolean show)
	{
		_pause_util.pauseOff(show);
		_stats.resume();
		pauseMetronome(false);
		VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, _voice_sport_type, _voice_unit_type, VoicePrompt.VP_PROMPT_CONTINUE, 0, 0, 0, false, 0, 0);
	}

	/**
	 * Nothing is spoken while paused. Laps finished since the last prompt are spoken as one
	 * prompt.
	 */
	public boolean voiceByDistance()
	{
		boolean rtn = false;

		if (!_pause_util.currentOnPause()) {
			if (_lap_mode && _lap_type == 0) {
				// This branch runs only for lap type 0 (distance) and speaks once for each
				// distance lap that addLocation has finished since the last prompt.
				if (_finish_lap_count > _voiced_lap_count) {
					// Arguments are active seconds, total kilometres and average speed times 3.6
					// (m/s to km/h); for example 1230000 ms total with 30000 ms paused gives 1200
					// s.
					VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, _voice_sport_type, _voice_unit_type, VoicePrompt.VP_PROMPT_FEEDBACK, (int) ((_stats.getTotalTime() - _pause_util.getTotalPauseTime()) / 1000), _stats.getTotalDistance() / 1000, _stats.getAverageSpeed() * 3.6, false, 0, 0);
					rtn = true;
					// Jumping straight to the finished count means two laps done between polls
					// give one prompt, not two.
					_voiced_lap_count = _finish_lap_count;
				}
			}
		}

		return rtn;
	}

	/**
	 * Speaks once when active time passes the threshold, then raises it by one step: with a
	 * 5-minute condition it fires after 300000 ms, then 600000 ms. If time has passed several
	 * steps, later calls fire one step at a time.
	 */
	public boolean voiceByTime()
	{
		boolean rtn = false;

		if (!_pause_util.currentOnPause()) {
			if(_lap_mode && _lap_type == 1) {
				if((_stats.getTotalTime() - _pause_util.getTotalPauseTime()) > _voice_time_thread) {
					VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, _voice_sport_type, _voice_unit_type, VoicePrompt.VP_PROMPT_FEEDBACK, (int)((_stats.getTotalTime() - _pause_util.getTotalPauseTime()) / 1000), _stats.getTotalDistance() / 1000, _stats.getAverageSpeed() * 3.6, false, 0, 0);
					rtn = true;
					_voice_time_thread += _voice_time_inc;
				}
			}
		}

		return rtn;
	}

	/**
	 * Speaks the speed over the last window: the distance since the last check divided by the time
	 * between the check fix and the newest fix.
	 */
	public boolean voiceBySpeed() 
	{
		boolean rtn = false;

		if (!_pause_util.currentOnPause()) {
			if (_speed_monitor && _speed_monitor_type >= 0) {
				if ((_stats.getTotalTime() - _pause_util.getTotalPauseTime()) > _speed_monitor_time_thread) {
					long diff_time = 0;
					if (_last_location != null && _last_check_location != null) {
						diff_time = _last_location.getTime() - _last_check_location.getTime();
					}
					// diff_time / 1000 is long division, so 1500 m over 185400 ms uses 185 s,
					// giving about 8.1 m/s. Windows under one second give 0, which avoids dividing
					// by zero and skips the prompt.
					double speed = diff_time < 1000 ? 0 : _check_length / (diff_time / 1000);    // meter per sec

					if (speed > 0) {
						VoicePrompt.add(VoicePrompt.VP_PROITY_LOW, _voice_sport_type, _voice_unit_type, VoicePrompt.VP_PROMPT_SPEED_MONITOR, (int) ((_stats.getTotalTime() - _pause_util.getTotalPauseTime()) / 1000), _stats.getTotalDistance() / 1000, speed * 3.6, false, 0, 0);
						rtn = true;
					}

					// The threshold moves on and the window resets even when nothing was spoken,
					// so the next window starts at the newest fix.
					_speed_monitor_time_thread += _speed_monitor_time_inc;
					_check_length = 0;
					_last_check_location = _last_location;
				}
			}
		}

		return rtn;
	}

	public TripStatistics getTripStat () { return _stats; }
	public PauseUtils getPauseUtil () { return _pause_util; }
	public boolean lapMode() { return _lap_mode; }
	public int lapType() { return _lap_type; }
	public boolean enableLapVoice() { return _en_voice_prompt; }
	public boolean enableSpeedMonitor() { return _speed_monitor; }
	public int getSpeedMonitorType() { return _speed_monitor_type; }
	public long getSpeedMonitorTimeThread() { return _speed_monitor_time_thread; }

	public int getFinishLapCount() { return _finish_lap_count; }
	public int getCurrentLapDistance() { return _cur_lap_distance; }

	public Location getLastLocation() { return _last_location; }

	/**
	 * The first fix is always kept with length 0. A later fix is measured against the last kept
	 * fix and kept only if it moved or ended a lap, so a run of identical fixes adds one point.
	 */
	public AddLocationRetValue addLocation(Location loc)
	{
		boolean keep_this_location;
		boolean is_lap_start = false;
		double length = 0;

		// Stored with the fix as wall-clock time, not the fix's own timestamp.
		long time = System.currentTimeMillis();

		if (_last_location != null) {
			length = loc.distanceTo(_last_location);
			keep_this_location = false;

			if (_lap_mode) {
				switch (_lap_type) {
					case 0:		// distance
						_cur_lap_distance += length;
						// Checks the statistics total from before this fix is added, so the lap
						// that crosses the threshold is counted on the next kept fix.
						if (_stats.getTotalDistance() > _voice_distance_thread) {
							is_lap_start = true;
							_finish_lap_count++;
							_cur_lap_distance = 0;
							_voice_distance_thread += _voice_distance_inc;
						}

						break;
					case 1:		// time

						break;
					case 2:		// track
						// Until the beacon is fixed, each fix helps it build the lap line. After
						// that, a lap ends when the segment from the last fix to this one crosses
						// it.
						if (!_run_track_beacon.isFixed()) {
							_run_track_beacon.addRunPoint(loc);
						} else {
							if (_run_track_beacon.isIntersect(_last_location, loc)) {
								is_lap_start = true;
								_finish_lap_count++;
								_cur_lap_distance = 0;
							}
						}
						break;
				}

				// The lap announcement passes the finished lap count as the last argument.
				if (_en_voice_prompt) {
					if (is_lap_start && _finish_lap_count > 0) {
						VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, _voice_sport_type, _voice_unit_type, VoicePrompt.VP_PROMPT_RUN_TRACK_FEEDBACK, (int) ((_stats.getTotalTime() - _pause_util.getTotalPauseTime()) / 1000), _stats.getTotalDistance() / 1000, _stats.getAverageSpeed() * 3.6, false, 0, _finish_lap_count);
					}
				}
			}

			if (is_lap_start || length > 0) {
				keep_this_location = true;
			}
		}
		else {
			keep_this_location = true;
		}

		// Only kept fixes advance _last_location and feed the statistics and the length sums, so
		// dropped fixes add no distance.
		if (keep_this_location) {
            _stats.addLocation(loc, time);

			_length += length;
			_check_length += length;
			_last_location = loc;

			// The first kept fix opens the first speed-check window.
			if (_last_check_location == null) {
				_last_check_location = loc;
			}
		}

		return new AddLocationRetValue(keep_this_location, is_lap_start);
	}

	/**
	 * Tells the caller whether the fix was stored and whether it ended a lap.
	 */
	public class AddLocationRetValue {
		public boolean keep_this_location;
		public boolean is_lap_start;
		public AddLocationRetValue(boolean keep, boolean lap_start) {
			this.keep_this_location = keep;
			this.is_lap_start = lap_start;
		}
	}

	/**
	 * Builds a new Metronome on every call, with the delay from setTrainer; the volume preference
	 * is a percentage scaled to 0.0–1.0, so 75 becomes 0.75 for both channels.
	 */
	public void startMetronome() {
		if (_metronome_on && _metronome_ms > 0) {
			_metronome = new Metronome(_ctx, "ch/metronome.wav");
			_metronome.setContiune(_metronome_c);
			_metronome.setDelay(_metronome_ms);
			float tmp = (float) ((float) _mw_pref.getWorkoutVoiceVolume() / 100.0);
			_metronome.setVolume(tmp, tmp);
			_metronome.start();
		}
	}

	/**
	 * Clearing the field makes later pauseMetronome calls do nothing until startMetronome runs
	 * again.
	 */
	public void stopMetronome() {
		if (_metronome != null) {
            _metronome.stop();
            _metronome = null;
        }
	}

	public void pauseMetronome(boolean pause) {
		if(_metronome != null) {
			_metronome.pause(pause);
		}
	}



}
