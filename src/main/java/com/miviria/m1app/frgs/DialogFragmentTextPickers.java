/*
 * Shows a dialog with one or two wheel pickers of strings and reports the chosen indices.
 * setupPickerSource must run before the view is built, because onCreateView reads the arrays and
 * start indices it stores. A picker whose array is null stays hidden. Confirm passes both picker
 * values to the TextPickersListener and closes the dialog. Cancel closes it without a callback.
 */
package com.miviria.m1app.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;
import com.miviria.m1app.views.numberPicker.TextPicker;

public class DialogFragmentTextPickers extends DialogFragment {

    private static final String TAG = "DialogFragmentTextPickers";

    /**
     * A null array leaves that picker hidden.
     */
    private String[]                    resourceFirst   = null;
    private String[]                    resourceSecond  = null;

    /**
     * Start positions, used as indices into the matching arrays.
     */
    private int                         selectIndex1 = 0;
    private int                         selectIndex2 = 0;

    private TextPickersListener listener = null;

    TextView    textViewConfirm;
    TextView    textViewCancel;

    TextPicker  textPickerFirst;
    TextPicker  textPickerSecond;



    //----------------------------------------------------------------
    // Listener
    //----------------------------------------------------------------
    public interface TextPickersListener {
        void onConfirm(int index1, int index2);
    }

    public void setTextPickersListener(TextPickersListener listener) {
        this.listener = listener;
    }




    //----------------------------------------------------------------
    // Data Resource
    //----------------------------------------------------------------
    public void setupPickerSource(String[] r1, String[] r2, int index1, int index2) {
        // The arrays are kept by reference and only read when the view is created, so changes
        // after that are not shown.
        resourceFirst   = r1;
        resourceSecond  = r2;

        selectIndex1    = index1;
        selectIndex2    = index2;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean shouldSupportDialog = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        super.onCreate(savedInstanceState);
        if (shouldSupportDialog) {
            setShowsDialog(showsDialog);
        }
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //remove title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View theView = inflater.inflate(R.layout.dialogfrag_text_pickers, container, false);

        textViewConfirm = theView.findViewById(R.id.DF_textPickersConfirm);
        textViewCancel  = theView.findViewById(R.id.DF_textPickersCancel);

        textPickerFirst = theView.findViewById(R.id.DF_textPickersFirst);
        textPickerSecond= theView.findViewById(R.id.DF_textPickersSecond);

        // Both pickers start hidden and are shown only when a source array exists.
        textPickerFirst.setVisibility(View.GONE);
        textPickerSecond.setVisibility(View.GONE);


        if(resourceFirst != null) {
            textPickerFirst.setMinValue(0);
            // The range runs from 0 to length-1, so each value is an array index. Example: three
            // strings give the range 0..2.
            textPickerFirst.setMaxValue(resourceFirst.length - 1);
            textPickerFirst.setDisplayedValues(resourceFirst);

            // The start index is applied after the range and labels are set, so it is read against
            // the new range.
            textPickerFirst.setValue(selectIndex1);
            textPickerFirst.setWrapSelectorWheel(false);       //disable loop
            textPickerFirst.setVisibility(View.VISIBLE);
        }

        if(resourceSecond != null) {
            textPickerSecond.setMinValue(0);
            textPickerSecond.setMaxValue(resourceSecond.length - 1);
            textPickerSecond.setDisplayedValues(resourceSecond);

            textPickerSecond.setValue(selectIndex2);
            textPickerSecond.setWrapSelectorWheel(false);       //disable loop
            textPickerSecond.setVisibility(View.VISIBLE);
        }


        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read even when a picker is hidden. The listener should ignore
                // the index of a picker it gave no array.
                int index1 = textPickerFirst.getValue();
                int index2 = textPickerSecond.getValue();

                if(listener != null) {
                    listener.onConfirm(index1, index2);
                }

                // The dialog closes after the listener runs, whether or not a listener is set.
                dismiss();
            }
        });


        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return theView;
    }

}
