/*
 * Builds or rebinds one row of a race list from a RaceItemNew, which shows either as a section
 * header or as a clickable race entry. The constructor inflates item_race and caches its child
 * views in a ViewHolder stored as the view's tag, or reads that tag back from a recycled view,
 * then initViews fills the row. A recycled view must come from this class, because its tag is cast
 * back to ViewHolder. Tapping an entry asks MWMainActivity to open the record fragment for that
 * race.
 */
package com.miviria.m1app.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.RaceItemNew;
import com.miviria.m1app.frgs.utils.FragUtils;

import java.util.concurrent.TimeUnit;

public class RaceItemView {
    private static final String TAG = "RaceItemView";
    private static final Boolean DEBUG = true;

    private Context mContext;
    private RaceItemNew raceItem;

    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    /**
     * Callers pass an adapter's convertView; getView then returns that same root, new or recycled,
     * after it has been bound to raceItem.
     */
    public RaceItemView(Context mContext, View view, RaceItemNew raceItem) {
        this.mContext = mContext;
        this.raceItem = raceItem;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating with a null parent gives the root no layout params from a container, and
            // the cast below needs the layout's root to be a RelativeLayout.
            view = inflater.inflate(R.layout.item_race, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;
            findViews();
            // Storing the holder as the tag lets later rebinds of this root skip the findViewById
            // lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }
        initViews();
    }

    private void findViews() {
        viewHolder.layoutHeader = parentLayout.findViewById(R.id.itemRace_header);
        viewHolder.raceHeader = parentLayout.findViewById(R.id.itemRace_headerText);
        viewHolder.layoutContent = parentLayout.findViewById(R.id.itemRace_content);
        viewHolder.raceNumber = parentLayout.findViewById(R.id.itemRace_number);
        viewHolder.raceIcon = parentLayout.findViewById(R.id.itemRace_image);
        viewHolder.raceName = parentLayout.findViewById(R.id.itemRace_name);
        viewHolder.raceResult = parentLayout.findViewById(R.id.itemRace_result);
    }

    /**
     * Both sections are made visible first because a recycled row may still have one hidden from
     * its previous item; each branch then hides the section it does not use.
     */
    private void initViews() {
        viewHolder.layoutHeader.setVisibility(View.VISIBLE);
        viewHolder.layoutContent.setVisibility(View.VISIBLE);

        int headerType = raceItem.getRaceHeaderType();
        // A header type of -1 marks a race entry; any other value turns the row into a header, and
        // types not listed fall back to the generic run/other title.
        if (headerType != -1) {
            viewHolder.layoutContent.setVisibility(View.GONE);
            String header = "";
            switch (headerType) {
                case RaceItemNew.TYPE_RACE_MARATHON:
                    header = mContext.getString(R.string.marathon);
                    break;
                case RaceItemNew.TYPE_RACE_HALF:
                    header = mContext.getString(R.string.half_marathon);
                    break;
                case RaceItemNew.TYPE_RACE_SWIMMING:
                    header = mContext.getString(R.string.race_header_swimming);
                    break;
                case RaceItemNew.TYPE_RACE_BIKEING:
                    header = mContext.getString(R.string.race_header_cycling);
                    break;
                case RaceItemNew.TYPE_RACE_CHALLENGE:
                    header = mContext.getString(R.string.race_header_challenge);
                    break;
                default:
                    header = mContext.getString(R.string.race_header_run_other);
                    break;
            }
            viewHolder.raceHeader.setText(header);
        } else {
            viewHolder.layoutHeader.setVisibility(View.GONE);
            // The icon is reset to visible because the default case below makes it invisible, and
            // that state would otherwise carry over into a reused row.
            viewHolder.raceIcon.setVisibility(View.VISIBLE);
            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click does nothing unless the context is an MWMainActivity; otherwise
                    // the race id goes through Integer.valueOf to replaceFragment.
                    Activity activity = (Activity) mContext;
                    if (activity != null) {
                        if (activity instanceof MWMainActivity) {
                            ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.RECORD, false, true, Integer.valueOf(raceItem.getRaceId()));
                        }
                    }
                }
            });

            int type = raceItem.getRaceType();
            int number = raceItem.getRaceNumber();
            String number_str = "";
            // Every case builds the same numbered prefix from race_item_number; marathon and half
            // marathon append their own title and icon, while other types append a fixed literal
            // and make the icon invisible, so it still takes up its space.
            switch (type) {
                case RaceItemNew.TYPE_RACE_MARATHON:
                    number_str = String.format(mContext.getString(R.string.race_item_number), number);
                    number_str += mContext.getString(R.string.marathon);
                    viewHolder.raceIcon.setImageResource(R.drawable.awardicon_m);
                    break;
                case RaceItemNew.TYPE_RACE_HALF:
                    number_str = String.format(mContext.getString(R.string.race_item_number), number);
                    number_str += mContext.getString(R.string.half_marathon);
                    viewHolder.raceIcon.setImageResource(R.drawable.awardicon_hm);
                    break;
                default:
                    number_str = String.format(mContext.getString(R.string.race_item_number), number);
                    number_str += "場";
                    viewHolder.raceIcon.setVisibility(View.INVISIBLE);
                    break;
            }
            viewHolder.raceNumber.setText(number_str);
            viewHolder.raceName.setText(raceItem.getRaceName());
            // Date and result are joined by one space, and string concatenation turns a null value
            // into the text "null".
            String result_str = raceItem.getRaceDate() + " " + raceItem.getRaceResult();
            viewHolder.raceResult.setText(result_str);
        }
    }

    public View getView() {
        return parentLayout;
    }

    /**
     * Holds the child views found once for each inflated layout.
     */
    class ViewHolder {
        LinearLayout layoutHeader, layoutContent;
        TextView raceHeader, raceNumber, raceName, raceResult;
        ImageView raceIcon;
    }

    /**
     * Formats a millisecond duration as hours:minutes:seconds by taking the whole hours away from
     * the total minutes and the whole minutes away from the total seconds; 3,725,000 ms gives 1,
     * 62 − 60 = 2 and 3,725 − 3,720 = 5, so "01:02:05". Hours past 99 widen the first field.
     */
    private String getTotalTime(long ms) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(ms),
                TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms)),
                TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms))
        );
    }
}
