/*
 * Shows a message text that the caller sets before showing, with a single confirm area. Tapping
 * confirm calls `MessageReadListener.messageReadDone` when a listener is set, then closes the
 * dialog. Outside taps do not close it. A back press still can, since cancelling is not disabled,
 * and it skips the callback.
 */
package com.miviria.m1app.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentMessage extends DialogFragment {

    private static final String TAG = DialogFragmentMessage.class.getSimpleName();

    TextView layoutContent;
    LinearLayout layoutConfirm;

    /**
     * Read once in `onCreateView`. With the initial "" the text view is blank, and calling
     * `setDisplayContent` later does not update a dialog that is already showing.
     */
    private String displayContent = "";

    private MessageReadListener listener = null;

    public DialogFragmentMessage() {

    }

    public void setMessageReadListener(MessageReadListener listener) {
        this.listener = listener;
    }

    public void setDisplayContent(String message) {
        this.displayContent = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean setWindowFeature = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        if (setWindowFeature)
            setShowsDialog(showsDialog);

        setStyle(STYLE_NORMAL, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_message, container, false);

        layoutContent = (TextView) v.findViewById(R.id.DF_messageContent);
        layoutConfirm = (LinearLayout) v.findViewById(R.id.DF_messageConfirm);

        // Replaces any text the layout defined with the stored message.
        layoutContent.setText(displayContent);

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The listener runs before `dismiss()`, while the dialog is still attached.
                    listener.messageReadDone();
                }
                dismiss();
            }
        });

        return v;
    }

    public interface MessageReadListener {
        void messageReadDone();
    }
}
