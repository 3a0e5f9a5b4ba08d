/*
 * A clickable dot that inflates the view_dot layout into itself and, when its inner image is
 * tapped, reports the index it was built with to a DotClickListener, while setSelectStatus drives
 * the image's selected state.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;

public class DotImageView extends RelativeLayout {
    private static final String TAG = "DotImageView";
    private Context mContext;
    private ImageView imageView;
    private int index;

    private DotClickListener listener = null;

    public interface DotClickListener {
        void onClick(int index);
    }

    /**
     * The index is fixed here and is the only value the click callback ever reports.
     */
    public DotImageView(Context context, final AttributeSet attrs, int index) {
        super(context, attrs);
        mContext = context;
        this.index = index;
        inflate(context, R.layout.view_dot, this);

        // 點的部分
        imageView = (ImageView) findViewById(R.id.viewDot_item);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if (listener != null)
                    listener.onClick(DotImageView.this.index);
            }
        });
    }

    /**
     * This overloads View's own setter rather than replacing it, and it only routes taps on the
     * inner image.
     */
    public void setOnClickListener(DotClickListener l) {
        listener = l;
    }

    public void setSelectStatus(boolean isSelect) {
        imageView.setSelected(isSelect);
    }

}
