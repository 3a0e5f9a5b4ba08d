/*
 * ListView adapter that turns one SportBest into display rows. Each row is a map: header maps name
 * a sport, and content maps hold a title, a formatted value, an optional unit and a record-type
 * code, all keyed by the Sport constants. add builds or replaces the row list and notifies the
 * view. getView wraps each row in a SummaryItemView and passes its clicks on to the
 * AdapterListener. Rows follow a fixed order: running, then cycling, then swimming.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.StringUtils;
import com.miviria.m1app.views.SummaryItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class SportBestAdapter extends BaseAdapter {

    private final static String TAG = "SportBestAdapter";

    /**
     * Null until the first add call; getCount counts a null list as zero rows.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private Context mContext;
    /**
     * Holds only the most recently built row view, because each getView call overwrites it.
     */
    private SummaryItemView summaryItemView;
    private AdapterListener listener = null;

    public SportBestAdapter(Context context) {
        this.mContext = context;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The first call takes parseBest's new list as the row list. Later calls drop the old rows
     * first when clear is true and append otherwise; a null sportBest on a later call only clears.
     * notifyDataSetChanged runs on every path.
     */
    public void add(SportBest sportBest, boolean clear) {

        if (this.arrayList == null) {
            this.arrayList = parseBest(sportBest);
        } else {
            if (clear) {
                this.arrayList.clear();
            }
            if( sportBest != null)
                this.arrayList.addAll(parseBest(sportBest));
        }
        notifyDataSetChanged();
    }

    /**
     * A sport's header is added only together with its distance row. If longestRunDistance is 0,
     * the run time and fastest rows still appear but without a running header. Time values are
     * multiplied by 1000 before they go to StringUtils.formatTime.
     */
    private ArrayList<HashMap<String, String>> parseBest(SportBest sportBest) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

        double longestRunDistance = sportBest.getLongestRunDistance();
        long longestRunTime = sportBest.getLongestRunTime();
        double longestRideDistance = sportBest.getLongestRideDistance();
        long longestRideTime = sportBest.getLongestRideTime();
        double longestSwimDistance = sportBest.getLongestSwimDistance();
        long longestSwimTime = sportBest.getLongestSwimTime();

        if (longestRunDistance > 0) {
            arrayList.add(createHeader(mContext.getString(R.string.user_goal_running)));
            arrayList.add(createContent(mContext
                            .getString(R.string.sport_best_longest_run_distance),
                    formatDouble(longestRunDistance), "km", Sport.TYPE_LONGEST_RUN));
        }
        if (longestRunTime > 0) {
            arrayList.add(createContent(mContext.getString(R.string.sport_best_longest_run_time),
                    StringUtils.formatTime(longestRunTime * 1000), null, Sport
                            .TYPE_LONGEST_RUN_TIME));
        }
        if (sportBest != null && sportBest.getSpeedFastest5k() > 0) {
            // The stored value is the speed in km/h: 12 for 5k gives 60 / (12 / 5) = 25 minutes,
            // then 25 * 60 = 1500 seconds and 1500 * 1000 is passed to formatTime.
            double minutes = 60 / (sportBest.getSpeedFastest5k() / 5);
            double seconds = minutes * 60;
            arrayList.add(createContent(mContext.getString(R.string.sport_best_fastest_5k),
                    StringUtils.formatTime((long) seconds * 1000), null, Sport
                            .TYPE_RUN_FASTEST_5K));
        }
        if (sportBest != null && sportBest.getSpeedFastest10k() > 0) {
            // At 12 km/h for 10k: 60 / (12 / 10) = 50 minutes, which is 3000 seconds. The cast
            // binds to seconds before the multiply, so fractional seconds are dropped: 13 km/h for
            // 5k gives 1384.6 s, which becomes 1384000.
            double minutes = 60 / (sportBest.getSpeedFastest10k() / 10);
            double seconds = minutes * 60;
            arrayList.add(createContent(mContext.getString(R.string.sport_best_fastest_10k),
                    StringUtils.formatTime((long) seconds * 1000), null, Sport
                            .TYPE_RUN_FASTEST_10K));
        }
        if (sportBest != null && sportBest.getSpeedFastest21k() > 0) {
            // The half marathon uses a flat 21 km. At 10.5 km/h: 60 / 0.5 = 120 minutes, which is
            // 7200 seconds.
            double minutes = 60 / (sportBest.getSpeedFastest21k() / 21);
            double seconds = minutes * 60;
            arrayList.add(createContent(
                    mContext.getString(R.string.sport_best_fastest_half_marathon),
                    StringUtils.formatTime((long) seconds * 1000), null,
                    Sport.TYPE_RUN_FASTEST_HALF_MARATHON));
        }
        if (sportBest != null && sportBest.getSpeedFastest42k() > 0) {
            double minutes = 60 / (sportBest.getSpeedFastest42k() / 42);
            double seconds = minutes * 60;
            arrayList.add(createContent(mContext.getString(R.string.sport_best_fastest_marathon),
                    StringUtils.formatTime((long) seconds * 1000), null,
                    Sport.TYPE_RUN_FASTEST_MARATHON));
        }

        if (longestRideDistance > 0) {
            arrayList.add(createHeader(mContext.getString(R.string.user_goal_cycling)));
            arrayList.add(createContent(mContext
                            .getString(R.string.sport_best_longest_ride_distance),
                    formatDouble(longestRideDistance), "km", Sport.TYPE_LONGEST_BIKE));
        }
        if (longestRideTime > 0) {
            arrayList.add(createContent(mContext.getString(R.string.sport_best_longest_ride_time),
                    StringUtils.formatTime(longestRideTime * 1000), null, Sport
                            .TYPE_LONGEST_BIKE_TIME));
        }
        if (longestSwimDistance > 0) {
            arrayList.add(createHeader(mContext.getString(R.string.user_goal_swimming)));
            arrayList.add(createContent(mContext
                            .getString(R.string.sport_best_longest_swim_distance),
                    formatDouble(longestSwimDistance), "km", Sport.TYPE_LONGEST_SWIM));
        }
        if (longestSwimTime > 0) {
            arrayList.add(createContent(mContext.getString(R.string.sport_best_longest_swim_time),
                    StringUtils.formatTime(longestSwimTime * 1000), null, Sport
                            .TYPE_LONGEST_SWIM_TIME));
        }
        return arrayList;
    }

    /**
     * Whole numbers print with no decimals (5.0 gives "5"); other values get one decimal (12.34
     * gives "12.3"). String.format uses the default locale, so the decimal separator can be a
     * comma.
     */
    public static String formatDouble(double d) {
        long l = (long) d;
        if (d == l)
            return String.format("%d", l);
        else
            return String.format("%.1f", d);
    }

    private HashMap<String, String> createHeader(String header) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put(Sport.HEADER, header);
        return item;
    }

    /**
     * The unit and TYPE are left out of the map when null, so time rows carry no UNIT key.
     */
    private HashMap<String, String> createContent(String title, String value, String unit, String
            TYPE) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put(Sport.TITLE, title);
        item.put(Sport.VALUE, value);
        if (unit != null) {
            item.put(Sport.UNIT, unit);
        }
        if (TYPE != null) {
            item.put(Sport.TYPE, TYPE);
        }
        return item;
    }

    /**
     * Does not call notifyDataSetChanged, so the list view does not refresh until something else
     * notifies it.
     */
    public void clear() {
        if (this.arrayList != null) {
            this.arrayList.clear();
        }
    }

    @Override
    public int getCount() {
        return this.arrayList != null ? this.arrayList.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        if (pos >= 0 && pos < this.arrayList.size()) {
            return this.arrayList.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * A new SummaryItemView is built on every call and given convertView. The click callback reads
     * the listener field when the click happens, so a listener set after rendering still receives
     * clicks.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HashMap<String, String> item = (HashMap<String, String>) getItem(position);
        summaryItemView = new SummaryItemView(this.mContext, convertView, item, null);
        summaryItemView.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {
            @Override
            public void onClick(String type) {
                if (listener != null) {
                    listener.onClick(type);
                }
            }
        });
        return summaryItemView.getView();
    }

    /**
     * Receives the type string that SummaryItemView reports for the tapped row.
     */
    public interface AdapterListener {
        public void onClick(String type);
    }
}
