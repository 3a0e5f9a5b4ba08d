/*
 * Shows a dialog with no title bar where the user types a comment, and hands the text to a
 * `DialogListener` that the host registers before showing it. Tapping the confirm area reports
 * non-empty text through `leaveComment` and closes the dialog. Cancel and tapping outside close it
 * without a callback.
 */
package com.miviria.m1app.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentComment  extends DialogFragment {
    EditText editTextComment;
    LinearLayout layoutConfirm;
    LinearLayout layoutCancel;

    /**
     * Stays null until `setDialogListener` is called. With a null listener, confirm only closes
     * the dialog.
     */
    private DialogListener listener = null;

    public interface DialogListener {
        void leaveComment(String comment);
    }

    public void setDialogListener(DialogListener listener) {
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

        // `STYLE_NORMAL` with theme 0 keeps the default dialog theme. The style must be set here,
        // before `DialogFragment` builds the dialog.
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `requestFeature` only works before the window gets its content, so it runs here, before
        // the inflated view is handed back.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // An outside tap cancels the dialog and never reaches the listener.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_comment, container, false);
        editTextComment = (EditText) v.findViewById(R.id.DF_comment_editText);
        layoutConfirm = (LinearLayout) v.findViewById(R.id.DF_comment_confirm);
        layoutCancel = (LinearLayout) v.findViewById(R.id.DF_comment_cancel);
        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editTextComment.getText().toString();
                // Only an empty string is held back. Whitespace-only text such as " " is not
                // empty, so it still reaches `leaveComment`.
                if (!comment.isEmpty()) {
                    if (listener != null)
                        listener.leaveComment(comment);
                    dismiss();
                }
                // Runs for empty input too, so confirming with no text closes the dialog silently.
                dismiss();
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
