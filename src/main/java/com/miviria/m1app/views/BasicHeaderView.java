/*
 * Shows a single title string in a header layout, written to its TextView once from the
 * constructor argument.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;

public class BasicHeaderView extends RelativeLayout{

    //region | Variable |

    private Context mContext;

    private String mTitle;

    private TextView textViewTitle;

    //endregion

    //region | Functions |

    public BasicHeaderView(Context context, AttributeSet attrs, String title){
        super(context, attrs);

        inflate(context, R.layout.view_basic_header, BasicHeaderView.this);

        mContext = context;
        // Stored before initViews runs, because initViews reads it.
        mTitle = title;

        findViews();

        initViews();
    }

    private void findViews(){
        textViewTitle = (TextView) findViewById(R.id.viewBasicHeader_title);
    }

    private void initViews(){
        textViewTitle.setText(mTitle);
    }

    //endregion

}
