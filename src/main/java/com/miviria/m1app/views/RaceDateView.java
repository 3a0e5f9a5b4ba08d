/*
 * Inflates item_race_date_view into this layout and shows the text passed to the constructor.
 * setupTextSize can change the size afterwards.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;

public class RaceDateView extends RelativeLayout{

    private Context mContext;
    private TextView textView;

    public RaceDateView(Context context, AttributeSet attrs, String text) {
        super(context, attrs);
        this.mContext = context;
        inflate(mContext, R.layout.item_race_date_view, this);

        textView = (TextView)findViewById(R.id.itemRaceDateView_text);
        textView.setText(text);
    }


    /**
     * TextView.setTextSize(float) treats the value as scaled pixels.
     */
    public void setupTextSize(float size){
        textView.setTextSize(size);
    }
}
