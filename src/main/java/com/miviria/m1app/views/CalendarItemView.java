/*
 * Draws one calendar entry: a background that marks races, an icon for the sport type and a
 * distance label. All three come from constructor arguments and are applied once in initViews.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.MwTextView;

public class CalendarItemView extends RelativeLayout {

    /**
     * The sport kinds that choose the icon. RUN has no case of its own in the switch and uses the
     * default run icon.
     */
    public enum SportType{
        RUN,
        BIKE,
        SWIM,
        WORKOUT,
        HIKE,
        YOGA,
        OTHERS
    }

    //region | Variable |

    private Context mContext; // 目前的context

    private boolean isRace; // 是否為比賽
    private SportType mSportType; // 運動種類
    /**
     * Shown exactly as given; no unit conversion or formatting is applied to the meters text.
     */
    private String distance; // 距離

    private LinearLayout layoutFrame;
    private ImageView imageViewIcon;
    private MwTextView textViewDistance;

    //endregion

    //region | Function |

    public CalendarItemView(Context context, AttributeSet attrs, boolean race, SportType sportType, String meters) {
        super(context, attrs);

        inflate(context, R.layout.view_calendar_item, CalendarItemView.this);

        mContext = context;
        isRace = race;
        mSportType = sportType;
        distance = meters;

        findViews();

        initViews();
    }

    private void findViews(){

        layoutFrame = (LinearLayout) findViewById(R.id.viewCalendarItem_frame);
        imageViewIcon = (ImageView) findViewById(R.id.viewCalendarItem_icon);
        textViewDistance = (MwTextView) findViewById(R.id.viewCalendarItem_distance);

    }

    private void initViews(){

        // Defaults are the normal background and the run icon, kept when the entry is not a race
        // or the type is RUN.
        int frame = R.drawable.bg_calendar_normal;
        int icon = R.drawable.ic_calendar_run;

        // Race status changes only the frame; the icon still follows the sport type.
        if (isRace){
            frame = R.drawable.bg_calendar_race;
        }

        // A switch on a null sport type throws NullPointerException, so a type must always be
        // passed.
        switch (mSportType){
            case BIKE:
                icon = R.drawable.ic_calendar_bike;
                break;
            case SWIM:
                icon = R.drawable.ic_calendar_swim;
                break;
            case HIKE:
                icon = R.drawable.ic_calendar_hike;
                break;
            case WORKOUT:
                icon = R.drawable.ic_calendar_workout;
                break;
            case YOGA:
                icon = R.drawable.ic_calendar_yoga;
                break;
            case OTHERS:
                icon = R.drawable.ic_calendar_others;
                break;
        }

        layoutFrame.setBackgroundResource(frame);
        imageViewIcon.setImageResource(icon);
        textViewDistance.setText(distance);
    }

    //endregion

}
