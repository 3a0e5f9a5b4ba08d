/*
 * Turns one sport summary object into a flat list of display rows and serves them to an Android
 * list view. add() calls parseSummary(), which reads the summary's totals and personal bests and,
 * for each value above zero, appends a header map or a content map built by createHeader() or
 * createContent(). The rows live in one shared list that add() can replace or extend and clear()
 * can empty. getView() wraps each row map in a SummaryItemView and forwards that view's click
 * string to the AdapterListener, if one has been set.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.StringUtils;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.SummaryItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class SummaryInfoAdapter extends BaseAdapter {
    private static final String TAG = "SportSummaryAdapter";
    
    /**
     * Rows in display order; null until the first add(), which is why getCount() checks for null.
     * Header rows hold only "HEADER"; content rows hold "TITLE" and "VALUE" plus optional "UNIT"
     * and "TYPE".
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private Context mContext;
    private AdapterListener listener = null;
    
    /**
     * Implemented by the hosting screen; onClick receives whatever string SummaryItemView passes
     * to its own listener, and while no listener is set, clicks are dropped in getView().
     */
    public interface AdapterListener {
        public void onClick(String type);
    }
    
    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }
    
    public SummaryInfoAdapter(Context context) {
        this.mContext = context;
    }
    
    /**
     * With needCleanData true the current rows are emptied first; with false the new summary's
     * rows are appended after them. On the first call the list is built directly, so needCleanData
     * has no effect there. A null summary adds no rows but still refreshes the view.
     */
    public void add(SummaryInfo summary, boolean needCleanData) {
        if (arrayList == null) {
            arrayList = summary != null ? parseSummary(summary) : new ArrayList<HashMap<String, String>>();
        } else {
            if (needCleanData) {
                arrayList.clear();
            }
            
            if (summary != null) {
                arrayList.addAll(parseSummary(summary));
            }
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Reads all values first, then emits rows in a fixed order: running, cycling, swimming, then
     * the other totals, and only values above zero produce a row. A section header comes only with
     * its total distance, so a best whose total is zero follows whatever row came before it.
     */
    private ArrayList<HashMap<String, String>> parseSummary(SummaryInfo summary) {
        ArrayList<HashMap<String, String>> list;
        list = new ArrayList<HashMap<String, String>>();
        
        int sportCount = summary.getSportCount();
        long sportTime = summary.getSportTime();
        double runSport = summary.getDistanceRun();
        double bikeSport = summary.getDistanceBike();
        double swimSport = summary.getDistanceSwim();
        int totalLike = summary.getTotalLike();
        int totalComment = summary.getTotalComment();
        
        double localSportLongestRun = summary.getLongestRunDistance();
        long localSportLongestRunTime = summary.getLongestRunTime();
        double localSportLongestBike = summary.getLongestRideDistance();
        long localSportLongestBikeTime = summary.getLongestRideTime();
        double localSportLongestSwim = summary.getLongestSwimDistance();
        long localSportLongestSwimTime = summary.getLongestSwimTime();
        
        double speed5K = summary.getSpeedFastest5k();
        double speed10K = summary.getSpeedFastest10k();
        double speed21K = summary.getSpeedFastest21k();
        double speed42K = summary.getSpeedFastest42k();
        
        // String.format with "%.1f" uses the default locale and rounds to one decimal, e.g. 12.345
        // becomes "12.3".
        if (runSport > 0) {
            list.add(createHeader(mContext.getString(R.string.user_goal_running)));
            list.add(createContent(mContext.getString(R.string.sport_summary_total_dist_run), 
                    String.format("%.1f", runSport), "km", null));
        }
        
        // Longest run distance.
        if (localSportLongestRun > 0) {
            // Best rows carry a Sport type string under "TYPE"; total rows pass null and so get no
            // "TYPE" key at all.
            list.add(createContent(mContext.getString(R.string.sport_best_longest_run_distance),
                    Consts.formatDouble(localSportLongestRun), "km", 
                    Sport.TYPE_LONGEST_RUN));
        }
        
        // Longest run time.
        if (localSportLongestRunTime > 0) {
            // The stored value is multiplied by 1000 before formatTime, e.g. 3600 becomes 3600000.
            long timeMs = localSportLongestRunTime * 1000;
            list.add(createContent(mContext.getString(R.string.sport_best_longest_run_time),
                    StringUtils.formatTime(timeMs), null, Sport.TYPE_LONGEST_RUN_TIME));
        }
        
        // Fastest 5K, shown as the time needed for the whole distance.
        if (speed5K > 0) {
            // Divides the stored value by the distance, takes 60 over that quotient, times 60,
            // then scales by 1000 for formatTime: a stored 25 gives 25 / 5.0 = 5, 60 / 5 = 12, 12
            // * 60 = 720, so 720000 is formatted. The cast to long drops any fraction before the
            // multiply by 1000.
            double speed = speed5K / 5.0;
            long time = (long) ((60 / speed) * 60);
            time *= 1000;
            list.add(createContent(mContext.getString(R.string.sport_best_fastest_5k), 
                    StringUtils.formatTime(time), null, Sport.TYPE_RUN_FASTEST_5K));
        }
        
        // Fastest 10K.
        if (speed10K > 0) {
            // Same computation with 10.0: a stored 30 gives 3, then 20, 1200 and 1200000.
            double speed = speed10K / 10.0;
            long time = (long) ((60 / speed) * 60);
            time *= 1000;
            list.add(createContent(mContext.getString(R.string.sport_best_fastest_10k),
                    StringUtils.formatTime(time), null, Sport.TYPE_RUN_FASTEST_10K));
        }
        
        // Fastest half marathon.
        if (speed21K > 0) {
            // Same computation with 21.0: a stored 42 gives 2, then 30, 1800 and 1800000.
            double speed = speed21K / 21.0;
            long time = (long) ((60 / speed) * 60);
            time *= 1000;
            list.add(createContent(mContext.getString(R.string.sport_best_fastest_half_marathon),
                    StringUtils.formatTime(time), null, Sport.TYPE_RUN_FASTEST_HALF_MARATHON));
        }
        
        // Fastest marathon.
        if (speed42K > 0) {
            double speed = speed42K / 42.0;
            long time = (long) ((60 / speed) * 60);
            time *= 1000;
            list.add(createContent(mContext.getString(R.string.sport_best_fastest_marathon),
                    StringUtils.formatTime(time), null, Sport.TYPE_RUN_FASTEST_MARATHON));
        }
        
        // Biking.
        if (bikeSport > 0) {
            // Cycling repeats the running pattern: the header appears only together with a
            // positive total distance.
            list.add(createHeader(mContext.getString(R.string.user_goal_cycling)));
            list.add(createContent(mContext.getString(R.string.sport_summary_total_dist_bike),
                    String.format("%.1f", bikeSport), "km", null));
        }
        
        // Longest ride distance.
        if (localSportLongestBike > 0) {
            list.add(createContent(mContext.getString(R.string.sport_best_longest_ride_distance),
                    Consts.formatDouble(localSportLongestBike), "km", 
                    Sport.TYPE_LONGEST_BIKE));
        }
        
        // Longest ride time.
        if (localSportLongestBikeTime > 0) {
            // Same scaling by 1000 as the longest run time.
            long timeMs = localSportLongestBikeTime * 1000;
            list.add(createContent(mContext.getString(R.string.sport_best_longest_ride_time),
                    StringUtils.formatTime(timeMs), null, Sport.TYPE_LONGEST_BIKE_TIME));
        }
        
        // Swimming.
        if (swimSport > 0) {
            list.add(createHeader(mContext.getString(R.string.user_goal_swimming)));
            list.add(createContent(mContext.getString(R.string.sport_summary_total_dist_swim),
                    String.format("%.1f", swimSport), "km", null));
        }
        
        // Longest swim distance.
        if (localSportLongestSwim > 0) {
            list.add(createContent(mContext.getString(R.string.sport_best_longest_swim_distance),
                    Consts.formatDouble(localSportLongestSwim), "km", 
                    Sport.TYPE_LONGEST_SWIM));
        }
        
        // Longest swim time.
        if (localSportLongestSwimTime > 0) {
            long timeMs = localSportLongestSwimTime * 1000;
            list.add(createContent(mContext.getString(R.string.sport_best_longest_swim_time),
                    StringUtils.formatTime(timeMs), null, Sport.TYPE_LONGEST_SWIM_TIME));
        }
        
        // The "other" header depends only on sport time; the count, like and comment rows below
        // are added even when it is zero and then follow the last row emitted before them. Sport
        // time is shown as its raw number with the R.string.hr text as unit, not through
        // formatTime.
        if (sportTime > 0) {
            list.add(createHeader(mContext.getString(R.string.sport_summary_header_other)));
            list.add(createContent(mContext.getString(R.string.sport_summary_total_sport_time),
                    String.valueOf(sportTime), mContext.getString(R.string.hr), null));
        }
        
        // Total sport count.
        if (sportCount > 0) {
            list.add(createContent(mContext.getString(R.string.sport_summary_total_sport_count),
                    String.valueOf(sportCount), null, null));
        }
        
        // Total likes.
        if (totalLike > 0) {
            list.add(createContent(mContext.getString(R.string.sport_summary_total_like),
                    String.valueOf(totalLike), null, null));
        }
        
        // Total comments.
        if (totalComment > 0) {
            list.add(createContent(mContext.getString(R.string.sport_summary_total_comment), 
                    String.valueOf(totalComment), null, null));
        }
        
        return list;
    }
    
    /**
     * A map with only the "HEADER" key is what marks a header row.
     */
    private HashMap<String, String> createHeader(String text) {
        HashMap<String, String> mHeader = new HashMap<String, String>();
        
        mHeader.put("HEADER", text);
        return mHeader;
    }
    
    /**
     * When unit or type is null the key is left out of the map rather than stored with a null
     * value.
     */
    private HashMap<String, String> createContent(String title, String value, String unit, String type) {
        HashMap<String, String> mContent = new HashMap<String, String>();
        
        mContent.put("TITLE", title);
        mContent.put("VALUE", value);
        if (unit != null) {
            mContent.put("UNIT", unit);
        }
        if (type != null) {
            mContent.put("TYPE", type);
        }
        return mContent;
    }
    
    /**
     * Calls notifyDataSetChanged, so the view drops the old rows on its next layout.
     */
    public void clear() {
        // Empties the existing list in place instead of dropping it, so a later add() takes the
        // clear-or-append branch.
        if (arrayList != null) {
            arrayList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero before the first add(), while the list is still null.
        return arrayList != null? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int mPosition) {
        // Positions outside the list return null instead of throwing.
        if (mPosition >= 0 && mPosition < arrayList.size()) {
            return arrayList.get(mPosition);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever add() or clear() changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View mConvertView, ViewGroup parent) {
        HashMap<String, String> mHashMap = (HashMap<String, String>) getItem(position);
        // A new SummaryItemView is built on every call and handed the recycled view; the view it
        // returns is what the list shows.
        SummaryItemView summaryView = new SummaryItemView(mContext, mConvertView, mHashMap, null);
        // The field is read at click time, so a listener set after the rows are drawn still
        // receives clicks.
        summaryView.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {
            @Override
            public void onClick(String value) {
                if (listener != null) {
                    listener.onClick(value);
                }
            }
        });
        return summaryView.getView();
    }

}
