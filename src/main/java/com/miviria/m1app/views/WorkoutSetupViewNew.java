/*
 * Builds one panel of the workout setup dialog in code inside _view and writes its values back to
 * MwPref. The constructor, changeType and setSettingMode each rebuild the panel from the stored
 * values, which drops any unsaved edits. build keeps the pickers and controls it creates in fields
 * that updateCondVal reads later, so updateCondVal must follow a build for the same mode and type.
 * infoStringList formats the stored goal from MwPref without touching the controls.
 */
package com.miviria.m1app.views;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.numberPicker.NumberPicker;
import com.miviria.m1app.views.utils.FloatPickerView;

import java.util.ArrayList;

/**
 * The content of the workout setup dialog. Setting mode 1 picks the goal of the current workout
 * type (time in minutes, distance in tenths of a km, calories); mode 4 holds the training options
 * the trainer reads (auto pause, countdown, lap prompts, speed monitor, metronome, volume).
 * Values are stored only by updateCondVal.
 */
public class WorkoutSetupViewNew {
	/**
	 * Any other mode value shows the training options panel.
	 */
	static final int MODE_CONDITION = 1;

	// lap conditions 0 to 7 as the trainer reads them; the last entry is the track lap (lap type 2)
	static final String[] LAP_CONDITIONS = { "400 m", "500 m", "1 km", "0.5 mile", "1 mile", "5 min", "10 min", "15 min", "Track" };
	/**
	 * Spinner positions 0 to 3 are stored as the speed monitor type.
	 */
	static final String[] SPEED_MONITOR_INTERVALS = { "30 s", "1 min", "2 min", "3 min" };

	MwPref _pref;
	Activity _act;
	/**
	 * Of the types, only time, distance and calorie runs get a goal picker.
	 */
	WorkoutTypeBarView.EventType _type;
	int _mode = MODE_CONDITION;
	LinearLayout _view;

	/**
	 * Set only by a build for the matching type, so just the picker for the current type is fresh.
	 */
	TimePickerView _time_picker;
	FloatPickerView _dist_picker;
	NumberPicker _calorie_picker;

	CheckBox _auto_pause, _countdown, _voice_prompt, _lap_mode, _speed_monitor, _metronome;
	Spinner _lap_condition, _speed_interval;
	NumberPicker _metronome_step;
	SeekBar _volume;

	public WorkoutSetupViewNew(MwPref pref, Activity act, WorkoutTypeBarView.EventType type) {
		_pref = pref;
		_act = act;
		_type = type;
		_view = new LinearLayout(act);
		_view.setOrientation(LinearLayout.VERTICAL);
		build();
	}

	public void changeType(WorkoutTypeBarView.EventType type) {
		_type = type;
		build();
	}

	public void setSettingMode(int mode) {
		_mode = mode;
		build();
	}

	public LinearLayout getView() {
		return _view;
	}

	/**
	 * Label, value and unit of the current goal; three empty strings for a type without a goal.
	 */
	public ArrayList<String> infoStringList() {
		ArrayList<String> list = new ArrayList<>();
		switch (_type) {
			case CLICK_TIME_RUN:
				list.add(_act.getString(R.string.time));
				list.add(String.valueOf(_pref.getWorkoutTimeRunVal()));
				list.add(_act.getString(R.string.minute));
				break;
			case CLICK_DIST_RUN:
				list.add(_act.getString(R.string.distance));
				// Distance is stored in tenths of a km, so a stored 55 shows as 5.5.
				list.add(String.valueOf(_pref.getWorkoutDistRunVal() / 10.0));
				list.add(_act.getString(R.string.km));
				break;
			case CLICK_CALORIES_RUN:
				list.add(_act.getString(R.string.calorie));
				list.add(String.valueOf(_pref.getWorkoutCalorieRunVal()));
				list.add("kcal");
				break;
			default:
				list.add("");
				list.add("");
				list.add("");
				break;
		}
		return list;
	}

	public void updateCondVal() {
		if (_mode == MODE_CONDITION) {
			switch (_type) {
				case CLICK_TIME_RUN:
					// Hours and minutes become total minutes, at least 1: 1 h 30 min stores 90,
					// and 0 h 0 min stores 1.
					_pref.setWorkoutTimeRunVal(Math.max(1, _time_picker.getHour() * 60 + _time_picker.getMin()));
					break;
				case CLICK_DIST_RUN:
					// Rounded to whole tenths: 5.46 km gives 54.6, which is stored as 55.
					_pref.setWorkoutDistRunVal((int) Math.round(_dist_picker.getValue() * 10));
					break;
				case CLICK_CALORIES_RUN:
					// The picker counts in steps of 10 kcal, so a picker value of 25 stores 250.
					_pref.setWorkoutCalorieRunVal(_calorie_picker.getValue() * 10);
					break;
			}
		} else {
			_pref.setWorkoutAutoPauseMode(_auto_pause.isChecked());
			_pref.setWorkoutCountdownStart(_countdown.isChecked());
			_pref.setWorkoutIsVoicePrompt(_voice_prompt.isChecked());
			_pref.setWorkoutIsLapMode(_lap_mode.isChecked());
			// Positions 0 to 4 are distances (lap type 0), 5 to 7 are times (lap type 1), and the
			// last, position 8, is the track lap (lap type 2).
			int cond = _lap_condition.getSelectedItemPosition();
			if (cond == LAP_CONDITIONS.length - 1) {
				// For the track lap the stored lap condition is left as it was.
				_pref.setWorkoutLapTypeSelected(2);
			} else {
				_pref.setWorkoutLapTypeSelected(cond < 5 ? 0 : 1);
				// The raw position, 0 to 7, is stored as the condition index.
				_pref.setWorkoutLapConditionSelected(cond);
			}
			_pref.setWorkoutIsSpeedMonitor(_speed_monitor.isChecked());
			_pref.setWorkoutSpeedMonitorTypeSelected(_speed_interval.getSelectedItemPosition());
			_pref.setWorkoutMetronomeOnoff(_metronome.isChecked());
			_pref.setWorkoutMetronomeRunningStep(_metronome_step.getValue());
			_pref.setWorkoutVoiceVolume(_volume.getProgress());
		}
	}

	void build() {
		// Clears the previous panel; controls from earlier builds stay in their fields but are no
		// longer shown.
		_view.removeAllViews();
		if (_mode == MODE_CONDITION) {
			switch (_type) {
				case CLICK_TIME_RUN:
					_time_picker = new TimePickerView(_act, true);
					int minutes = _pref.getWorkoutTimeRunVal();
					// Stored minutes are split into hours and minutes, so 90 becomes 1 and 30.
					_time_picker.setTime(minutes / 60, minutes % 60, 0);
					_view.addView(_time_picker.getView());
					break;
				case CLICK_DIST_RUN:
					_dist_picker = new FloatPickerView(_act, 0);
					// The stored tenths are shown as km, so 55 shows as 5.5.
					_dist_picker.setValue(_pref.getWorkoutDistRunVal() / 10.0);
					_view.addView(_dist_picker.getView());
					break;
				case CLICK_CALORIES_RUN:
					// in steps of 10 kcal, up to 3000
					_calorie_picker = new NumberPicker(_act);
					_calorie_picker.setMinValue(1);
					_calorie_picker.setMaxValue(300);
					// Stored kcal are divided by 10 with integer division, at least 1: 255 shows
					// as 25 (250 kcal), and 0 shows as 1 (10 kcal).
					_calorie_picker.setValue(Math.max(1, _pref.getWorkoutCalorieRunVal() / 10));
					_calorie_picker.setFormatter(new android.widget.NumberPicker.Formatter() {
						@Override
						public String format(int value) {
							// Shows the picker's step count in kcal, so 25 displays as 250 kcal.
							return (value * 10) + " kcal";
						}
					});
					_view.addView(_calorie_picker);
					break;
				default:
					break;
			}
		} else {
			_auto_pause = addCheck("Auto pause", _pref.getWorkoutAutoPauseMode());
			_countdown = addCheck("Countdown before start", _pref.getWorkoutCountdownStart());
			_voice_prompt = addCheck("Voice prompts", _pref.getWorkoutIsVoicePrompt());
			_lap_mode = addCheck("Laps", _pref.getWorkoutIsLapMode());
			// Lap type 2 selects the track entry; otherwise the stored condition index picks the
			// row.
			_lap_condition = addSpinner(LAP_CONDITIONS, _pref.getWorkoutLapTypeSelected() == 2
					? LAP_CONDITIONS.length - 1 : _pref.getWorkoutLapConditionSelected());
			_speed_monitor = addCheck("Speed monitor", _pref.getWorkoutIsSpeedMonitor());
			_speed_interval = addSpinner(SPEED_MONITOR_INTERVALS, _pref.getWorkoutSpeedMonitorTypeSelected());
			_metronome = addCheck("Metronome (steps per minute)", _pref.getWorkoutMetronomeOnoff());
			_metronome_step = new NumberPicker(_act);
			_metronome_step.setMinValue(100);
			_metronome_step.setMaxValue(220);
			// The platform picker clamps a stored value that falls outside 100 to 220.
			_metronome_step.setValue(_pref.getWorkoutMetronomeRunningStep());
			_view.addView(_metronome_step);
			TextView volume = new TextView(_act);
			volume.setText("Volume");
			_view.addView(volume);
			_volume = new SeekBar(_act);
			// Volume is kept as progress from 0 to 100.
			_volume.setMax(100);
			_volume.setProgress(_pref.getWorkoutVoiceVolume());
			_view.addView(_volume);
		}
	}

	CheckBox addCheck(String text, boolean checked) {
		CheckBox box = new CheckBox(_act);
		box.setText(text);
		box.setChecked(checked);
		_view.addView(box);
		return box;
	}

	Spinner addSpinner(String[] items, int selected) {
		Spinner spinner = new Spinner(_act);
		spinner.setAdapter(new ArrayAdapter<>(_act, android.R.layout.simple_spinner_dropdown_item, items));
		// An out-of-range index leaves the spinner on its first entry.
		if (selected >= 0 && selected < items.length) {
			spinner.setSelection(selected);
		}
		_view.addView(spinner);
		return spinner;
	}
}
