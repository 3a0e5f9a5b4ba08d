/*
 * A RelativeLayout showing one step of an order progress bar: a text label, a radio button and two
 * bar segments. It is built from XML through the AttributeSet constructor, which inflates its
 * layout and finds its children. Callers then pass state through updateInfo, which stores it and
 * repaints at once.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;

public class OrderStageView extends RelativeLayout {
	private Context mContext;
    private LinearLayout layoutL1, layoutL2;
    private RadioButton radioButton;
    private TextView textView;

    /**
     * Values for updateInfo's controlV, choosing which of the two segments is green, gray or
     * invisible.
     */
    public final static int STAGE_NONE 		= 0;
    public final static int STAGE_HIDE_LEFT	= 1;
    public final static int STAGE_ON		= 2;
    public final static int STAGE_HIDE_RIGHT= 3;
    public final static int STAGE_DONE		= 4;
    
    // variables
    private boolean stageStatus;
    private String str;
    private int controlV;

    public OrderStageView(Context context, AttributeSet attrs){
        super(context,attrs);
        inflate(getContext(), R.layout.view_order_stage, this);
        mContext = context;

        findViews();
        initViews();
    }

    /**
     * Stores all three values and redraws right away; until the first call the view shows the
     * layout's defaults.
     */
    public void updateInfo(boolean StageStatus, String Str, int controlV){
    	stageStatus = StageStatus;
    	str = Str;
    	this.controlV = controlV;
    	
    	refreshUI();
    }
    
    private void refreshUI(){
    	textView.setText(str);
    	radioButton.setChecked(stageStatus);
    	
    	// HIDE_LEFT hides the left segment and greens the right, HIDE_RIGHT grays the left and
    	// hides the right, DONE greens the left and hides the right, NONE grays both, and ON
    	// greens both. Any other value leaves the segments as they were.
    	switch(controlV){
    	case STAGE_HIDE_LEFT:
			layoutL1.setVisibility(View.INVISIBLE);
			layoutL2.setBackgroundColor(mContext.getResources().getColor(R.color.main_green));
			break;
    	case STAGE_HIDE_RIGHT:
			layoutL1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_depiction));
			layoutL2.setVisibility(View.INVISIBLE);
			break;
		case STAGE_DONE:
			layoutL1.setBackgroundColor(mContext.getResources().getColor(R.color.main_green));
			layoutL2.setVisibility(View.INVISIBLE);
			break;
    	case STAGE_NONE:
			layoutL1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_depiction));
			layoutL2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_depiction));
			break;
		case STAGE_ON:
			layoutL1.setBackgroundColor(mContext.getResources().getColor(R.color.main_green));
			layoutL2.setBackgroundColor(mContext.getResources().getColor(R.color.main_green));
			break;
    	}
    }

    private void findViews(){
        layoutL1 = (LinearLayout) findViewById(R.id.viewOrderStage_l1);
        layoutL2 = (LinearLayout) findViewById(R.id.viewOrderStage_l2);
        radioButton = (RadioButton) findViewById(R.id.viewOrderStage_r);
        textView = (TextView) findViewById(R.id.viewOrderStage_text);
    }

    private void initViews(){
    }
}
