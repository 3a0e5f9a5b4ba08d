/*
 * Turns a SportSummary into header and content rows for a list view, each row a string map
 * rendered by SummaryItemView. add parses through parseSummary and refreshes the view, and only
 * positive totals produce rows. Run, bike and swim each get a header and one distance row. Sport
 * time then opens an "other" header, and the count, like and comment rows follow it without
 * headers of their own.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.R;
import com.miviria.m1app.views.SummaryItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class SportSummaryAdapter extends BaseAdapter {
    private static final String TAG = SportSummaryAdapter.class.getSimpleName();
    /**
     * Null until the first add with a non-null summary; getCount treats null as empty.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private Context mContext;

    public SportSummaryAdapter(Context context) {
        mContext = context;
    }

    /**
     * On the first call the parsed list is taken directly and clear is ignored. After that, clear
     * chooses between replacing and appending, so repeated appends with false list the same rows
     * again.
     */
    public void add(SportSummary summary, boolean clear) {
        if (arrayList == null) {
            if (summary != null)
                arrayList = parseSummary(summary);
        } else {
            if (clear)
                arrayList.clear();
            if (summary != null)
                arrayList.addAll(parseSummary(summary));
        }
        notifyDataSetChanged();
    }

    private ArrayList<HashMap<String, String>> parseSummary(SportSummary summary) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        int sportCount = summary.getSportCount();
        long sportTime = summary.getSportTime();
        double distanceRun = summary.getDistanceRun();
        double distanceBike = summary.getDistanceBike();
        double distanceSwim = summary.getDistanceSwim();
        int totalLike = summary.getTotalLike();
        int totalComment = summary.getTotalComment();

        if (distanceRun>0){
            list.add(createHeader(mContext.getString(R.string.user_goal_running)));
            // Distances always keep one decimal in the default locale, so 5.0 shows as 5.0.
            list.add(createContent(mContext.getString(R.string.sport_summary_total_dist_run), String.format("%.1f", distanceRun), "km"));
        }
        if (distanceBike>0){
            list.add(createHeader(mContext.getString(R.string.user_goal_cycling)));
            list.add(createContent(mContext.getString(R.string.sport_summary_total_dist_bike), String.format("%.1f", distanceBike), "km"));
        }
        if (distanceSwim>0){
            list.add(createHeader(mContext.getString(R.string.user_goal_swimming)));
            list.add(createContent(mContext.getString(R.string.sport_summary_total_dist_swim), String.format("%.1f", distanceSwim), "km"));
        }
        if (sportTime > 0) {
            list.add(createHeader(mContext.getString(R.string.sport_summary_header_other)));
            // sportTime is already the truncated value from getInstances; it is shown as a whole
            // number with the R.string.hr unit.
            list.add(createContent(mContext.getString(R.string.sport_summary_total_sport_time), String.valueOf(sportTime), mContext.getString(R.string.hr)));
        }
        // These rows follow the "other" header when sport time is positive. Otherwise they trail
        // whatever section came last, e.g. directly after the swim row.
        if (sportCount > 0)
            list.add(createContent(mContext.getString(R.string.sport_summary_total_sport_count), String.valueOf(sportCount), null));
        if (totalLike > 0 )
            list.add(createContent(mContext.getString(R.string.sport_summary_total_like), String.valueOf(totalLike), null));
        if (totalComment > 0 )
            list.add(createContent(mContext.getString(R.string.sport_summary_total_comment), String.valueOf(totalComment), null));
        return list;
    }

    private HashMap<String, String> createHeader(String title) {
        HashMap<String, String> item = new HashMap<>();
        item.put("HEADER", title);
        return item;
    }

    /**
     * A null unit leaves the UNIT key out of the map.
     */
    private HashMap<String, String> createContent(String title, String value, String unit) {
        HashMap<String, String> item = new HashMap<>();
        item.put("TITLE", title);
        item.put("VALUE", value);
        if(unit != null)
            item.put("UNIT", unit);
        return item;
    }

    /**
     * Empties the list without notifying, so the view refreshes only on the next
     * notifyDataSetChanged.
     */
    public void clear() {
        if (arrayList != null)
            arrayList.clear();
    }

    @Override
    public int getCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        if (position >= 0 && position < arrayList.size()) {
            item = arrayList.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> node = (HashMap<String, String>) getItem(position);
        // No detail object is passed and no click listener is attached, unlike in the best-detail
        // adapter.
        SummaryItemView itemView = new SummaryItemView(mContext, convertView, node, null);
        return itemView.getView();
    }
}
