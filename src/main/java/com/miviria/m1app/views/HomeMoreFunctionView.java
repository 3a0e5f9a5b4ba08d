/*
 * Menu view with block and report entries for another user. The block entry's label follows the
 * flag given at construction, and each tap is forwarded to a ViewClickListener if one is set.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;

public class HomeMoreFunctionView extends RelativeLayout {
    private static final String TAG = HomeMoreFunctionView.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;
    private Context mContext;
    // Components
    private TextView textViewBlock;
    private TextView textViewReport;
    
    private ViewClickListener listener = null;
    
    /**
     * Fixed at construction; the label and the requested state stay as built until a new view is
     * created.
     */
    private boolean isBlock = false;

    public interface ViewClickListener {
        void blockUser(boolean isBlock);
        void reportUser();
    }

    public HomeMoreFunctionView(Context context, AttributeSet attrs, boolean block) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_home_more, this);
        
        mContext = context;
        isBlock = block;

        findViews();
        initViews();
    }
    
    public void setOnViewClickListener(ViewClickListener mListener) {
        listener = mListener;
    }
    
    private void findViews() {
        textViewBlock = (TextView) findViewById(R.id.viewHomeMore_block);
        textViewReport = (TextView) findViewById(R.id.viewHomeMore_report);
    }
    
    private void initViews() {
        // A view built with block true shows the unblock label, and one built with false shows the
        // block label.
        int strRes = isBlock ? R.string.home_more_unblock : R.string.home_more_block;
        textViewBlock.setText(mContext.getString(strRes));
        // Set OnClickListener
        textViewBlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    // Passes the requested new state, so a user who is already blocked produces
                    // false, meaning unblock.
                    listener.blockUser(!isBlock);
                }
            }
        });
        textViewReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.reportUser();
                }
            }
        });
    }
}
