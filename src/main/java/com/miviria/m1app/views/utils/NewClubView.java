/*
 * Custom layout that inflates view_add_new_group into itself and can replace its subtitle from an
 * XML attribute in the NewClubView styleable. Both constructors run the same init, which finds the
 * views before setting the subtitle because the subtitle is written into the view found there.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.MwTextView;

public class NewClubView extends RelativeLayout {

    LinearLayout layoutItem;
    MwTextView textViewSubTitle;

    public NewClubView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NewClubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_add_new_group, this);
        findViews();
        setSubTitle(context, attrs);
    }

    private void findViews() {
        layoutItem = (LinearLayout) findViewById(R.id.viewAddNewGroup_item);
        textViewSubTitle = (MwTextView) findViewById(R.id.viewAddNewGroup_subtitle);
    }

    private void setSubTitle(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NewClubView);
        // Index 0 is the first attribute declared in the NewClubView styleable.
        String subTitle = ta.getString(0);
        // A missing or empty value keeps the subtitle text from the layout.
        if(!TextUtils.isEmpty(subTitle)) {
            textViewSubTitle.setText(subTitle);
        }
        // The TypedArray must be recycled once read.
        ta.recycle();
    }

}
