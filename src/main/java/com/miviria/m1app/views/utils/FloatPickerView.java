/*
 * Builds a one-decimal number entry from two NumberPickers, one for the whole part (1 to 99) and
 * one for tenths (0 to 9), so values run from 1.0 to 99.9; the caller adds getView() to a layout
 * and reads or writes through setValue and getValue.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.views.numberPicker.NumberPicker;

public class FloatPickerView {

    Context _cxt;
    LinearLayout _parent_view;
    NumberPicker _i_picker;
    NumberPicker _m_picker;
    TextView _p_txt;

    public FloatPickerView(Context ctx,int pos) {
        _cxt = ctx;
        LayoutInflater inflater = LayoutInflater.from(_cxt);
        _parent_view = (LinearLayout) inflater.inflate(R.layout.view_float_select, null);
        _i_picker = (NumberPicker) _parent_view.findViewById(R.id.i_picker);
        _p_txt = (TextView) _parent_view.findViewById(R.id.p_txt);
        _m_picker = (NumberPicker) _parent_view.findViewById(R.id.m_picker);
        // Tagging the root lets code that holds only the view get this wrapper back through
        // getTag().
        _parent_view.setTag(this);
        initView();
    }


    void initView(){
        _i_picker.setMinValue(1);
        _i_picker.setMaxValue(99);
        _m_picker.setMinValue(0);
        _m_picker.setMaxValue(9);
    }

    public LinearLayout getView() {
        return _parent_view;
    }

    /**
     * Splits by truncation: for 5.5 the whole picker gets 5, and 55.0 % 10 gives 5 tenths.
     */
    public void setValue(double value){
        _i_picker.setValue((int)value);
        _m_picker.setValue((int)(value *10%10));
    }

    /**
     * Recombines the two pickers, so 5 and 5 give 5.5.
     */
    public double getValue(){
        return _i_picker.getValue() + _m_picker.getValue()/10.0;
    }

}
