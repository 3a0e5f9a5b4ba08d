/*
 * Copies workout settings out of MwPref into public int fields so they can be passed between
 * Android components as a Parcelable. The MwPref constructor fills every field once. The
 * no-argument constructor leaves all fields 0, and the Creator fills it from a Parcel.
 * writeToParcel and createFromParcel form a matched pair over the same fields.
 */
package com.miviria.m1app.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.miviria.m1app.utils.prefs.MwPref;

public class WorkoutPref implements Parcelable {
	public int  _user_distance_unit;
	public int 	_workout_type_selected;
	public int 	_enable_auto_pause_mode;
	public int	_is_lap_mode;
	public int	_lap_type_selected;
	public int	_lap_cond_selected;
	public int	_is_voice_prompt;
	public int	_is_speed_monitor;
	public int	_speed_monitor_selected;
	public int	_metronome_on_off;
	public int	_metronome_running_step;

	public WorkoutPref(MwPref pref)
	{
		_user_distance_unit = pref.getUserDistanceUnit();
		_workout_type_selected = pref.getGPSWorkoutTypeSelected();
		// Each boolean preference is stored as 1 for true and 0 for false, so every field can
		// travel with writeInt.
		_enable_auto_pause_mode =pref.getWorkoutAutoPauseMode()? 1 : 0;
		_is_lap_mode = pref.getWorkoutIsLapMode() ? 1 : 0;
		_lap_type_selected = pref.getWorkoutLapTypeSelected();
		_lap_cond_selected = pref.getWorkoutLapConditionSelected();
		_is_voice_prompt =  pref.getWorkoutIsVoicePrompt() ? 1 : 0;
		_is_speed_monitor = pref.getWorkoutIsSpeedMonitor()? 1 : 0;
		_speed_monitor_selected = pref.getWorkoutSpeedMonitorTypeSelected();
		_metronome_on_off = pref.getWorkoutMetronomeOnoff()? 1 : 0;
		_metronome_running_step = pref.getWorkoutMetronomeRunningStep();
	}
	
	public WorkoutPref() {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order is the Parcel layout. createFromParcel reads the same eleven ints in the same
		// sequence, so a new field must be added at the same place in both.
		parcel.writeInt(_user_distance_unit);
		parcel.writeInt(_workout_type_selected);
		parcel.writeInt(_enable_auto_pause_mode);
		parcel.writeInt(_is_lap_mode);
		parcel.writeInt(_lap_type_selected);
		parcel.writeInt(_lap_cond_selected);
		parcel.writeInt(_is_voice_prompt);
		parcel.writeInt(_is_speed_monitor);
		parcel.writeInt(_speed_monitor_selected);
		parcel.writeInt(_metronome_on_off);
		parcel.writeInt(_metronome_running_step);		
	}
	
	/**
	 * Android looks up this static field by the name CREATOR to rebuild WorkoutPref objects from a
	 * Parcel.
	 */
	public static final WorkoutPref.Creator CREATOR = new Creator();

	public static class Creator implements Parcelable.Creator<WorkoutPref> {
		@Override
		public WorkoutPref createFromParcel(Parcel parcel) {
			WorkoutPref workoutPref 	= new WorkoutPref();
			workoutPref._user_distance_unit = parcel.readInt();
			workoutPref._workout_type_selected 	= parcel.readInt();
			workoutPref._enable_auto_pause_mode = parcel.readInt();
			workoutPref._is_lap_mode = parcel.readInt();
			workoutPref._lap_type_selected = parcel.readInt();
			workoutPref._lap_cond_selected = parcel.readInt();
			workoutPref._is_voice_prompt = parcel.readInt();
			workoutPref._is_speed_monitor = parcel.readInt();
			workoutPref._speed_monitor_selected = parcel.readInt();
			workoutPref._metronome_on_off = parcel.readInt();
			workoutPref._metronome_running_step = parcel.readInt();
			
			return workoutPref;
		}

		@Override
		public WorkoutPref[] newArray(int size) {
			return new WorkoutPref[size];
		}
	}
}
