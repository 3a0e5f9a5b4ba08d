/*
 * Turns a SportBestDetail into a flat list of string maps and serves them to a list view as
 * header, chart and content rows. add parses the detail through parseDetail, which emits a
 * milestone section and then a monthly-best section, each only when its list is non-empty. The
 * kind of each row is carried by which keys its map holds. getView hands each map, together with
 * the stored detail, to a new SummaryItemView and relays that view's clicks to the AdapterListener
 * set through setAdapterListener.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.StringUtils;
import com.miviria.m1app.views.SummaryItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SportBestDetailAdapter extends BaseAdapter {
    private static final String TAG = SportBestDetailAdapter.class.getSimpleName();
    /**
     * Null until the first add with a non-null detail; getCount reads null as zero rows.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private Context mContext;
    /**
     * Latest detail passed to add, possibly null; it is handed to every row view.
     */
    private SportBestDetail mBestDetail;
    private AdapterListener listener = null;
    private SummaryItemView summaryItemView;

    public interface AdapterListener {
        void onClick(String id);
    }

    public SportBestDetailAdapter(Context context) {
        mContext = context;
    }

    public void setAdapterListener(AdapterListener l) {
        listener = l;
    }

    /**
     * With an existing list, clear chooses between replacing and appending. On the first call the
     * parsed list is taken as is and clear has no effect. A null detail adds nothing but still
     * replaces mBestDetail and refreshes the view.
     */
    public void add(SportBestDetail detail, boolean clear) {
        mBestDetail = detail;
        if (arrayList == null) {
            if (detail != null)
                arrayList = parseDetail(detail);
        } else {
            if (clear)
                arrayList.clear();
            if (detail != null)
                arrayList.addAll(parseDetail(detail));
        }
        notifyDataSetChanged();
    }

    private ArrayList<HashMap<String, String>> parseDetail(SportBestDetail detail) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // mile stone
        ArrayList<SportBestDetail.MileStone> mileStones = detail.getMileStones();
        Log.d(TAG, "parseDetail detail: " + detail + ", mileStones: " + mileStones);
        if (mileStones != null && mileStones.size() > 0) {
            list.add(createHeader(mContext.getString(R.string.item_mile_stone)));
            // A distance of -1.0 marks a time-based milestone, shown as formatTime(time) with no
            // UNIT key. Otherwise the distance is shown in km, e.g. dist 10.0 shows as "10" km;
            // null milestones are skipped.
            for (SportBestDetail.MileStone mileStone : mileStones) {
                if (mileStone != null)
                    list.add(createContent(getTimeFormat(mileStone.getUtc()), (mileStone.getDist() != -1.0) ? formatDouble(mileStone.getDist()) : formatTime(mileStone.getTime()),
                            (mileStone.getDist() != -1.0) ? "km" : null,
                            String.format("%d", mileStone.getRid())));
            }
        }

        // monthly best
        ArrayList<SportBestDetail.Monthly> monthlies = detail.getMonthlies();
        if (monthlies != null && monthlies.size() > 0) {
            list.add(createHeader(mContext.getString(R.string.item_monthly_best)));
            // A single chart row sits between the monthly header and its month rows.
            list.add(createChart());
            for (SportBestDetail.Monthly monthly : monthlies) {
                // The month is zero-padded to two digits, so month 4 prints as year/04; distance
                // and time follow the same -1.0 rule as milestones.
                if (monthly != null)
                    list.add(createContent(
                            String.format("%1$d/%2$02d", monthly.getYear(), monthly.getMonth()),
                            (monthly.getDist() != -1.0) ? formatDouble(monthly.getDist()) : formatTime(monthly.getTime()),
                            (monthly.getDist() != -1.0) ? "km" : null,
                            String.format("%d", monthly.getRid())));
            }
        }
        return list;
    }

    /**
     * Drops the decimal part only when the value is whole: 10.0 gives "10" and 12.34 gives "12.3".
     * Formatting follows the default locale.
     */
    public static String formatDouble(double d) {
        long l = (long) d;
        if (d == l)
            return String.format("%d", l);
        else
            return String.format("%.1f", d);
    }

    /**
     * Takes seconds and scales them to milliseconds for StringUtils.formatTime.
     */
    public static String formatTime(long sec) {
        return StringUtils.formatTime(sec * 1000);
    }

    /**
     * Treats t as epoch seconds; SimpleDateFormat formats the resulting milliseconds in the
     * default time zone.
     */
    private String getTimeFormat(long t) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(t * 1000);
    }

    private HashMap<String, String> createHeader(String title) {
        HashMap<String, String> item = new HashMap<>();
        item.put("HEADER", title);
        return item;
    }

    private HashMap<String, String> createChart() {
        HashMap<String, String> item = new HashMap<>();
        item.put("CHART", "CHART");
        return item;
    }

    /**
     * UNIT and RECORD_ID are left out of the map, rather than stored as null, when their arguments
     * are null.
     */
    private HashMap<String, String> createContent(String title, String value, String unit, String recordId) {
        HashMap<String, String> item = new HashMap<>();
        item.put("TITLE", title);
        item.put("VALUE", value);
        if(unit != null)
            item.put("UNIT", unit);
        if (recordId != null)
            item.put("RECORD_ID", recordId);
        return item;
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the view changes only when the
     * adapter is next notified.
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
        // A new SummaryItemView is built on every call, with convertView passed along; the field
        // keeps only the most recently built one.
        summaryItemView = new SummaryItemView(mContext, convertView, node, mBestDetail);
        summaryItemView.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {
            @Override
            public void onClick(String id) {
                if (listener != null) {
                    listener.onClick(id);
                }
            }
        });
        return summaryItemView.getView();
    }
}
