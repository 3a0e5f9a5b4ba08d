/*
 * Shows one drawable resource in a dialog with no title bar, closed by a cross icon.
 * `onSaveInstanceState` writes the resource id, and `onCreate` reads it back when the fragment is
 * recreated. `onCreateView` resolves the drawable through `requireContext()` instead of the stored
 * context, so a restored dialog can redraw without `setupContentResource` being called again.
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
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentImageView extends DialogFragment {
    ImageView imageCross;
    ImageView imageContent;
    private Context mContext;
    /**
     * Starts at 0 and is filled by `setupContentResource` or by restoring state. `onCreateView`
     * reads it once.
     */
    private int resId;
    private static final String TAG = DialogFragmentMessage.class.getSimpleName();

    public DialogFragmentImageView() {

    }

    /**
     * The resource is required before showing, because onCreateView loads the drawable
     * unconditionally; it is kept in the saved state for a rebuilt dialog.
     */
    public void setupContentResource(Context mContext, int resId) {
        this.mContext = mContext;
        this.resId = resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean setWindowFeature = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start. Otherwise the id is read back under the same "resId"
        // key that `onSaveInstanceState` writes, so the two strings must stay equal.
        if (setWindowFeature)
            setShowsDialog(showsDialog);
        else
            resId = savedInstanceState.getInt("resId");

        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in `onCreate`.
        outState.putInt("resId", resId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps are ignored; only the cross icon closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_simple_image, container, false);

        imageContent = (ImageView) v.findViewById(R.id.dialogFragSimpleImage_content);
        imageCross = (ImageView) v.findViewById(R.id.dialogFragSimpleImage_cross);
        // `requireContext()` throws if the fragment is not attached, which cannot happen while
        // `onCreateView` runs. The stored `mContext` is not needed here.
        imageContent.setImageDrawable(ContextCompat.getDrawable(requireContext(), resId));
        imageCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
