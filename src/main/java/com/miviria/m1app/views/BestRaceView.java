/*
 * Shows one personal-best entry as an icon, a description and a value, all taken from the
 * BestRaceItem passed to the constructor. initViews maps the item's race type to a drawable and a
 * string resource, then writes the value, adding a kilometre suffix only for the maximum-distance
 * type. The view is filled once, at construction.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.BestRaceItem;
import com.miviria.m1app.utils.MwTextView;

public class BestRaceView extends RelativeLayout {

    private static final String TAG = BestRaceView.class.getSimpleName();

    private Context mContext;
    LinearLayout bestRecordItem;
    ImageView bestRecordIcon;
    TextView bestRecordDescription;
    MwTextView bestRecordValue;

    private BestRaceItem bestRaceItem;

    public BestRaceView(Context context, AttributeSet attrs, BestRaceItem _bestRaceItem) {
        super(context, attrs);

        inflate(getContext(), R.layout.item_best_record, BestRaceView.this);

        mContext = context;
        bestRaceItem = _bestRaceItem;

        findViews();

        initViews();
    }

    private void findViews(){
        bestRecordItem = (LinearLayout) findViewById(R.id.itemBestRecord_item);
        bestRecordIcon = (ImageView) findViewById(R.id.itemBestRecord_icon);
        bestRecordDescription = (TextView) findViewById(R.id.itemBestRecord_description);
        bestRecordValue = (MwTextView) findViewById(R.id.itemBestRecord_value);
    }

    private void initViews() {

        // The defaults serve the maximum-distance type, which has no case below, and also any type
        // the switch does not list.
        int icon = R.drawable.ic_race_best_max_distance;
        int description = R.string.home_best_record_max_distance;

        // Each listed type sets both the icon and the description, so the two always stay paired.
        switch (bestRaceItem.getRaceType()){
            case BestRaceItem.TYPE_PB_MARATHON:
                icon = R.drawable.ic_race_best_pb_m;
                description = R.string.home_best_record_pb_marathon;
                break;
            case BestRaceItem.TYPE_PB_HALF_MARATHON:
                icon = R.drawable.ic_race_best_pb_hm;
                description = R.string.home_best_record_pb_half_marathon;
                break;
            case BestRaceItem.TYPE_LONGEST_TIME:
                icon = R.drawable.ic_race_best_longest_time;
                description = R.string.home_best_record_longest_time;
                break;
            case BestRaceItem.TYPE_FASTEST_5K:
                icon = R.drawable.ic_race_best_fastest_5k;
                description = R.string.home_best_record_fastest_5k;
                break;
            case BestRaceItem.TYPE_FASTEST_10K:
                icon = R.drawable.ic_race_best_fastest_10k;
                description = R.string.home_best_record_fastest_10k;
                break;
        }

        bestRecordIcon.setImageResource(icon);
        bestRecordDescription.setText(mContext.getString(description));

        // 最長距離以公里顯示
        if (bestRaceItem.getRaceType() == BestRaceItem.TYPE_MAX_DISTANCE){
            // String concatenation appends the unit, e.g. a value that prints as 42.2 shows as
            // "42.2km".
            bestRecordValue.setText(bestRaceItem.getRaceValue() + "km");
        }else{
            // All other types show the value with no unit suffix.
            bestRecordValue.setText(bestRaceItem.getRaceValue());
        }

    }
}
