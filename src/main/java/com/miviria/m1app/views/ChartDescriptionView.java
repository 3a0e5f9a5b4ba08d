/*
 * Shows a single description string in a small inflated layout that fills this RelativeLayout.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;

public class ChartDescriptionView extends RelativeLayout {

    private Context mContext;
    private TextView textViewDescription;
    private String description;
    /**
     * Inflation must come before findViews so the text view exists. The text is set only once, and
     * with no two-argument constructor this view cannot be created from XML.
     */
    public ChartDescriptionView(Context context, AttributeSet attrs, String description) {
        super(context, attrs);
        inflate(context, R.layout.view_chart_description, this);

        mContext = context;
        this.description = description;

        findViews();
        initViews();
    }

    private void findViews(){
        textViewDescription = findViewById(R.id.viewChartDescription_content);
    }

    private void initViews(){
        textViewDescription.setText(description);
    }
}
