/*
 * Shows totals for running, riding and swimming, each in its own row that is visible only when its
 * distance string is not exactly "0.0". The three strings arrive preformatted in the constructor
 * and are written to their rows once.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.MwTextView;

public class CalendarSummaryView extends RelativeLayout {

    private static final String TAG = CalendarSummaryView.class.getSimpleName();
    private static final Boolean DEBUG = true;

    /**
     * Compared as exact text, so "0", "0.00" or an empty string still count as a distance and show
     * their row.
     */
    private static final String DISTANCE_0 = "0.0";

    //region | Variable |

    private Context mContext; // 目前的context

    private String distanceRun; // 跑步總距離
    private String distanceRide; // 騎車總距離
    private String distanceSwim; // 游泳總距離

    private LinearLayout layoutRun;
    private LinearLayout layoutBike;
    private LinearLayout layoutSwim;
    private MwTextView textViewRun;
    private MwTextView textViewRide;
    private MwTextView textViewSwim;

    //endregion

    //region | Function |

    public CalendarSummaryView(Context context, AttributeSet attrs, String run, String ride, String swim){
        super(context, attrs);

        inflate(context, R.layout.view_calendar_summary, CalendarSummaryView.this);

        mContext = context;
        distanceRun = run;
        distanceRide = ride;
        distanceSwim = swim;

        findViews();

        initViews();
    }

    private void findViews(){
        layoutRun = (LinearLayout) findViewById(R.id.viewCalendarSummary_run);
        layoutBike = (LinearLayout) findViewById(R.id.viewCalendarSummary_bike);
        layoutSwim = (LinearLayout) findViewById(R.id.viewCalendarSummary_swim);
        textViewRun = (MwTextView) findViewById(R.id.viewCalendarSummary_distanceRun);
        textViewRide = (MwTextView) findViewById(R.id.viewCalendarSummary_distanceRide);
        textViewSwim = (MwTextView) findViewById(R.id.viewCalendarSummary_distanceSwim);
    }

    private void initViews(){

        // Rows start hidden so that only the non-zero totals end up visible.
        layoutRun.setVisibility(View.GONE);
        layoutBike.setVisibility(View.GONE);
        layoutSwim.setVisibility(View.GONE);

        // equals is called on each argument, so all three strings must be non-null. Example: run
        // "12.5", ride "0.0", swim "0.0" shows only the run row, with 12.5.
        if (!distanceRun.equals(DISTANCE_0)){
            textViewRun.setText(distanceRun);
            layoutRun.setVisibility(View.VISIBLE);
        }

        if (!distanceRide.equals(DISTANCE_0)){
            textViewRide.setText(distanceRide);
            layoutBike.setVisibility(View.VISIBLE);
        }

        if (!distanceSwim.equals(DISTANCE_0)){
            textViewSwim.setText(distanceSwim);
            layoutSwim.setVisibility(View.VISIBLE);
        }

    }

    //endregion
}
