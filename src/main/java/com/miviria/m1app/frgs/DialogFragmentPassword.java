/*
 * Asks the user to re-enter a password that the caller supplies through `setConfirmPassword`. It
 * calls `ConfirmListener.onConfirmPass` and closes only when the typed text equals that password
 * exactly. A mismatch or empty input shows an inline error and keeps the dialog open. Cancel or an
 * outside tap closes it with no callback. A check box switches the field between plain and masked
 * text, and the cursor is kept in place across the switch.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentPassword extends DialogFragment {
    private static final String TAG = DialogFragmentPassword.class.getSimpleName();
    private static final Boolean DEBUG = true;

    EditText editTextPassword;
    LinearLayout layoutConfirm;
    LinearLayout layoutCancel;
    CheckBox checkBox;

    /**
     * Both fields are set by `setConfirmPassword` before showing. `mContext` supplies the error
     * string and `password` is the expected value. Neither is saved in instance state.
     */
    private Context mContext;
    private String password;

    private ConfirmListener listener = null;

    public interface ConfirmListener {
        void onConfirmPass();
    }

    /**
     * Optional. Without a listener, a correct password just closes the dialog.
     */
    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public DialogFragmentPassword() {

    }

    public void setConfirmPassword(Context mContext, String password) {
        this.mContext = mContext;
        this.password = password;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_password, container, false);

        editTextPassword = (EditText) v.findViewById(R.id.DF_password_content);
        layoutConfirm = (LinearLayout) v.findViewById(R.id.DF_password_confirm);
        layoutCancel = (LinearLayout) v.findViewById(R.id.DF_password_cancel);
        checkBox = (CheckBox) v.findViewById(R.id.DF_password_check);

        // The field starts unmasked. Only the check box listener switches it to masking.
        editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());


        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pass = editTextPassword.getText().toString();
                // `equals` is exact and case-sensitive, so "Abc" does not match "abc". The empty
                // check rejects empty input even when the expected password is "".
                if(pass.isEmpty() || !pass.equals(password)) {
                    editTextPassword.setError(mContext.getString(R.string.dlg_msg_password_not_match));
                } else {
                    // The listener is told before `dismiss()`, and only on a match.
                    if(listener != null) {
                        listener.onConfirmPass();
                    }

                    dismiss();
                }
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor position is saved before the transformation changes and restored
                // afterwards, so toggling visibility does not move the cursor.
                int pos =  editTextPassword.getSelectionEnd();

                // Checked shows plain text; unchecked masks each character.
                if(checkBox.isChecked()) {
                    editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                editTextPassword.setSelection(pos);
            }
        });

        return v;
    }
}
