/*
 * Asks for one piece of free text, with an optional tip message and input hint that the caller
 * sets before showing. Confirm passes whatever was typed to `EnterListener.enterFinished` and
 * closes the dialog. The cancel area calls `EnterListener.cancel` and closes it. A back press or
 * outside tap closes the dialog without calling either method, since `onCancel` is not overridden.
 */
package com.miviria.m1app.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentEditText extends DialogFragment {
    private static final String TAG = DialogFragmentEditText.class.getSimpleName();
    private static final Boolean DEBUG = true;

    TextView textView;
    EditText editText;
    LinearLayout layoutConfirm;
    LinearLayout layoutCancel;

    /**
     * These are read only in `onCreateView`. Values set after the view exists do not change a
     * dialog that is already showing.
     */
    private String contentText = "";
    private String contentHint = "";

    /**
     * Null until `setEnterListener` is called. Both buttons check it before calling out and close
     * the dialog either way.
     */
    private EnterListener listener = null;

    public interface EnterListener {
        void enterFinished(String content);
        void cancel();
    }

    public void setEnterListener(EnterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean setWindowFeature = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        super.onCreate(savedInstanceState);
        if (setWindowFeature)
            setShowsDialog(showsDialog);

        setStyle(STYLE_NORMAL, 0);
    }


    /**
     * Must be called before the dialog is shown; this only stores the string for `onCreateView`.
     */
    public void setContentText(String message) {
        this.contentText = message;
    }

    public void setContentHint(String hint) {
        this.contentHint = hint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_simple_edittext, container, false);

        textView = (TextView) v.findViewById(R.id.dialogFragSimpleEditText_tip);
        editText = (EditText) v.findViewById(R.id.dialogFragSimpleEditText_content);
        layoutConfirm = (LinearLayout) v.findViewById(R.id.dialogFragSimpleEditText_confirm);
        layoutCancel = (LinearLayout) v.findViewById(R.id.dialogFragSimpleEditText_cancel);

        // When `setContentText` was never called, the field still holds its initial value. The
        // layout's own tip text then stays as it is.
        if(contentText != "")
            textView.setText(contentText);
        if(contentHint != "") {
            editText.setHint(contentHint);
        }

        // Shows the characters as typed, with no masking.
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no empty-text check here, so an empty string can reach `enterFinished`.
                String editIn = editText.getText().toString();
                if(listener != null) {
                    listener.enterFinished(editIn);
                }

                dismiss();
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel callback fires only from this button. Other ways of closing the
                // dialog skip it.
                if(listener != null) {
                    listener.cancel();
                }

                dismiss();
            }
        });

        return v;
    }
}
