/*
 * Header view that inflates its layout into itself and shows the description string given to the
 * constructor in its single text view.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;

public class HeaderViewDescription extends RelativeLayout {
    private Context mContext;
    private String description;

    // Components
    private TextView textViewDescription;

    /**
     * There is no two-argument constructor, so this view is created in code with its text rather
     * than inflated from XML.
     */
    public HeaderViewDescription(Context context, AttributeSet attrs, String description) {
        super(context, attrs);
        inflate(context, R.layout.view_header_description, this);

        mContext = context;
        this.description = description;

        findViews();
        initViews();
    }

    private void findViews() {
        textViewDescription = (TextView)findViewById(R.id.viewHeaderDescription_content);
    }

    private void initViews() {
        textViewDescription.setText(description);
    }
}
