/*
 * Shows a full-screen, zoomable image, taken from a drawable resource or a URL that is configured
 * before showing. `onStart` stretches the window to fill the screen once the dialog is up.
 * `onCreateView` fills the `TouchImageView`: a resource id above zero is set directly, and a
 * non-empty URL is then loaded with Glide. If both are set, the Glide placeholder and then the
 * loaded image replace the resource drawable. Outside taps do not close it; the cross icon does.
 */
package com.miviria.m1app.frgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.miviria.m1app.R;
import com.miviria.m1app.views.TouchImageView;

public class DialogFragmentImage extends DialogFragment {

    private static final String TAG = DialogFragmentMessage.class.getSimpleName();

    /**
     * Set only by the two setup methods and never saved in instance state. A dialog rebuilt by the
     * system therefore comes back with no image.
     */
    private Context mContext;
    private int resId = 0;
    private String imageUrl;

    ImageView imageCross;
    TouchImageView imageContent;


    public DialogFragmentImage() {

    }

    public void setupContentResource(Context mContext, int resId) {
        this.mContext = mContext;
        this.resId = resId;
    }

    public void setupImageUrl(Context mContext, String url) {
        this.mContext = mContext;
        this.imageUrl = url;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            // After `super.onStart` the dialog window is showing. Setting `MATCH_PARENT` here
            // replaces the theme's default size, so the image can use the whole screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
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
        View v = inflater.inflate(R.layout.dialogfrag_simple_image_2, container, false);

        imageContent = (TouchImageView) v.findViewById(R.id.dialogFragSimpleImage_content);
        imageCross = (ImageView) v.findViewById(R.id.dialogFragSimpleImage_cross);

        // 0 is the field's default and means no resource was set up. `mContext` must be non-null
        // whenever `resId` is set.
        if(resId > 0) {
            Log.e(TAG, "show image 1");
            imageContent.setImageDrawable(ContextCompat.getDrawable(mContext, resId));
        }

        // `TextUtils.isEmpty` also returns true for null, so a null or "" URL skips the Glide
        // load.
        if(imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            Log.e(TAG, "show image 2");
            // `skipMemoryCache(true)` makes Glide bypass its in-memory cache for this request. The
            // placeholder drawable is shown until the load completes.
            Glide.with(mContext).load(imageUrl).skipMemoryCache(true).placeholder(R.drawable.ic_loading_product).into(imageContent);
        }

        imageCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
