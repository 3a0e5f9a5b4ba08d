/*
 * Shows a confirmation dialog with a message and two buttons. It reports which button was pressed
 * to an optional ConfirmListener and then dismisses itself. The texts must be set with
 * setDisplayContent before the view is created, because onCreateView reads them only once.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class SimpleConfirmDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean shown = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        if (shown) {
            setShowsDialog(showsDialog);
        }
        int style = DialogFragment.STYLE_NORMAL;
        // A theme of 0 keeps the default theme for the chosen style.
        setStyle(style, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // getDialog() is non-null only when the fragment is shown as a dialog. The no-title
        // feature must be requested before any content is put into the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only the two buttons close the dialog; a tap outside it does not.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.dialogfrag_simple_confirm, container, false);

        layoutContent = (TextView) rootView.findViewById(R.id.DF_SimpleConfirm_content);
        layoutContent.setText(displayContent);
        layoutLeft = (LinearLayout) rootView.findViewById(R.id.DF_SimpleConfirm_frameLeft);
        layoutRight = (LinearLayout) rootView.findViewById(R.id.DF_SimpleConfirm_frameRight);

        textViewLeft = (TextView) rootView.findViewById(R.id.DF_SimpleConfirm_frameLeftText);
        textViewRight = (TextView) rootView.findViewById(R.id.DF_SimpleConfirm_frameRightText);
        if (displayLeft != null) textViewLeft.setText(displayLeft);
        if (displayRight != null) textViewRight.setText(displayRight);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button reports true and the right one reports false. The dialog closes
                // even when no listener is set.
                if (listener != null) listener.onClick(true);
                dismiss();
            }
        });
        layoutRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onClick(false);
                dismiss();
            }
        });
        return rootView;
    }

    public interface ConfirmListener {
        void onClick(boolean left);
    }

    private Context mContext;
    private ConfirmListener listener = null;

    public void setConfirmListener(ConfirmListener r) {
        listener = r;
    }

    private static final String TAG = "SimpleConfirmDialogFragment";
    private static final Boolean DEBUG = true;

    TextView layoutContent;
    LinearLayout layoutLeft;
    LinearLayout layoutRight;
    TextView textViewLeft;
    TextView textViewRight;
    private String displayContent = "";
    private String displayLeft = null;
    private String displayRight = null;

    /**
     * A null button label keeps whatever was set before, or the layout's own text if nothing was
     * set.
     */
    public void setDisplayContent(String displayContent, String displayLeft, String displayRight) {
        this.displayContent = displayContent;
        if (displayLeft != null) this.displayLeft = displayLeft;
        if (displayRight != null) this.displayRight = displayRight;
    }

}
