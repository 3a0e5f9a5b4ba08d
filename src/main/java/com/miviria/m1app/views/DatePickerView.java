/*
 * Builds a date picker out of three NumberPickers for year, month and day, backed by one Calendar.
 * updatePickers copies the Calendar into the pickers. The picker listeners write back into it, so
 * getCalendar always returns the date last set or picked. Changing the year or month recomputes
 * the last day of the month and clamps the day to it.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.views.numberPicker.NumberPicker;

import java.util.Calendar;

public class DatePickerView {

    /**
     * Half-width of the year range: updatePickers allows years Y-10 to Y+10 around the Calendar's
     * year Y.
     */
    int _year_range = 10; // change range of years.
    Context _cxt;
    NumberPicker _year_picker;
    NumberPicker _month_picker;
    NumberPicker _day_picker;
    /**
     * Shared by all three listeners and handed out by getCalendar. Months here are 0-based while
     * the month picker shows 1 to 12.
     */
    Calendar _c;
    LinearLayout _parent_view;

    public DatePickerView(Context context) {

        _cxt = context;
        _c = Calendar.getInstance();
        
        LayoutInflater inflater = LayoutInflater.from(context);
        _parent_view = (LinearLayout )inflater.inflate(R.layout.view_date_select, null);
        _year_picker = (NumberPicker) _parent_view.findViewById(R.id.year_picker);
        _month_picker = (NumberPicker) _parent_view.findViewById(R.id.month_picker);
        _day_picker = (NumberPicker) _parent_view.findViewById(R.id.day_picker);
        // The tag lets code holding only the inflated view get back to this object.
        _parent_view.setTag(this);

        //default to today.
        setToToday();

        //set listener.
        _year_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(oldVal != newVal){
                    // The day's upper bound is recomputed so that, for example, moving from March
                    // 31 to a February leaves 28 or 29 days. The bound is read from the first of
                    // the month and a day past the month end is clamped to it.
                    _c.set(newVal, _month_picker.getValue()-1, 1);
                    int max = _c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    _c.set(Calendar.DATE, Math.min(_day_picker.getValue(), max));
                    _day_picker.setMaxValue(max);
                    _day_picker.setValue(_c.get(Calendar.DATE));
                }
            }

        });

        // Uses the same clamping as the year listener. The new month value is 1-based, so newVal-1
        // is passed to Calendar.
        _month_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(oldVal != newVal){
                    _c.set(_year_picker.getValue(), newVal-1, 1);
                    int max = _c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    _c.set(Calendar.DATE, Math.min(_day_picker.getValue(), max));
                    _day_picker.setMaxValue(max);
                    _day_picker.setValue(_c.get(Calendar.DATE));
                }
            }

        });


        _day_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(oldVal != newVal){
                    // Only the day changes here; year and month are read from their pickers, with
                    // the month shifted to Calendar's 0-based form.
                    _c.set(_year_picker.getValue(), _month_picker.getValue()-1, newVal);
                }
            }

        });
    }

    public LinearLayout getView(){
        return _parent_view;
    }

    /**
     * Replaces the Calendar with a new instance, so a Calendar obtained earlier from getCalendar
     * no longer follows the pickers.
     */
    public void setToToday(){
        _c = Calendar.getInstance();
        updatePickers();
    }

    /**
     * Takes a 1-based month. Calendar is lenient by default, so an out-of-range day rolls into the
     * next month before the pickers are updated.
     */
    public void setDate(int year, int month, int day){
        _c.set(year, month-1, day);
        updatePickers();
    }

    /**
     * A later setToToday or setDate resets the year range through updatePickers, replacing these
     * bounds.
     */
    public void setYearPickerRange(int min, int max){
        _year_picker.setMinValue(min);
        _year_picker.setMaxValue(max);
    }

    public void hideDate(){
        if(_day_picker != null){
            _day_picker.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live instance, not a copy; changes made through it are not shown in the pickers
     * until updatePickers runs.
     */
    public Calendar getCalendar(){
        return _c;
    }

    /**
     * The year bounds must be set before the year value so that the value falls within range.
     */
    void updatePickers(){
        _year_picker.setMinValue(_c.get(Calendar.YEAR)-_year_range);
        _year_picker.setMaxValue(_c.get(Calendar.YEAR)+_year_range);
        _year_picker.setValue(_c.get(Calendar.YEAR));

        _month_picker.setMinValue(1);
        _month_picker.setMaxValue(12);
        _month_picker.setValue(_c.get(Calendar.MONTH)+1);


        _day_picker.setMinValue(1);
        // getActualMaximum follows the Calendar's current year and month, so February gets 28 or
        // 29 days.
        _day_picker.setMaxValue(_c.getActualMaximum(Calendar.DAY_OF_MONTH));
        _day_picker.setValue(_c.get(Calendar.DATE));
    }
}
