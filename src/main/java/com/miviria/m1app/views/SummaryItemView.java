/*
 * Binds one list row from a string map, following the view-holder pattern. A new row is inflated
 * and its child views looked up once, while a recycled row supplies the holder stored in its tag.
 * initViews then picks one of three layouts by key: a section header under HEADER, a chart of
 * monthly bests under CHART, or a title, value and optional unit row. Content rows report their
 * TYPE and RECORD_ID values to the registered listener when tapped.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.SportBestDetail;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.views.utils.CustomBarChart;
import com.miviria.m1app.views.utils.CustomLineChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryItemView {

    private static final String TAG = SummaryItemView.class.getSimpleName();

    // listener
    private SummaryItemListener listener = null;

    /**
     * Receives the raw string stored under TYPE or RECORD_ID for a tapped content row.
     */
    public interface SummaryItemListener {
        public void onClick(String value);
    }

    // view holder class
    class ViewHolder {
        RelativeLayout layoutHeader;
        LinearLayout layoutContent;
        TextView textViewHeader;
        TextView textViewTitle;
        MwTextView textViewValue;
        TextView textViewUnit;
        CustomBarChart customBarChart;
        CustomLineChart customLineChart;
    }

    // member variable
    private Context mContext;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    private HashMap<String, String> hashMap = new HashMap<String, String>();

    // chart type, 0: bar chart, 1: line chart
    private int chartType = 1;
    private static final int CHART_BAR = 0;
    private static final int CHART_LINE = 1;

    private SportBestDetail bestDetail;

    /**
     * hm may be null, in which case initViews leaves the row as it was; bd is read only for CHART
     * rows and must then be non-null.
     */
    public SummaryItemView(Context c, View convertView, HashMap<String, String> hm, SportBestDetail bd) {
        mContext = c;
        hashMap = hm;
        bestDetail = bd;

        // initial view holder object
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(c);
            View layout = li.inflate(R.layout.item_summary_view, null);

            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) layout;
            findViews();

            layout.setTag(viewHolder);
        } else {
            // A recycled row must have been inflated by this class, since its tag is cast straight
            // to ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }

        // init views
        initViews();
    }

    /**
     * Can be set after construction, because the click handler looks the listener up at tap time.
     */
    public void setSummaryItemListener(SummaryItemListener l) {
        listener = l;
    }

    private void findViews() {
        viewHolder.layoutHeader = (RelativeLayout) parentLayout.findViewById(R.id.itemSummaryView_header);
        viewHolder.textViewHeader = (TextView) parentLayout.findViewById(R.id.itemSummaryView_headerText);
        viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemSummaryView_content);
        viewHolder.textViewTitle = (TextView) parentLayout.findViewById(R.id.itemSummaryView_title);
        viewHolder.textViewValue = (MwTextView) parentLayout.findViewById(R.id.itemSummaryView_value);
        viewHolder.textViewUnit = (TextView) parentLayout.findViewById(R.id.itemSummaryView_unit);
        viewHolder.customBarChart = (CustomBarChart) parentLayout.findViewById(R.id.itemSummaryView_customBarChart);
        viewHolder.customLineChart = (CustomLineChart) parentLayout.findViewById(R.id.itemSummaryView_customLineChart);
    }

    private void initViews() {
        if (hashMap != null) {
            // init default visible
            viewHolder.layoutHeader.setVisibility(View.VISIBLE);
            viewHolder.layoutContent.setVisibility(View.VISIBLE);
            viewHolder.customBarChart.setVisibility(View.GONE);
            viewHolder.customLineChart.setVisibility(View.GONE);

            // HEADER wins over CHART, and CHART over the plain row, when a map holds more than one
            // of these keys.
            if (hashMap.containsKey("HEADER")) {
                viewHolder.layoutContent.setVisibility(View.GONE);
                String headerTitle = hashMap.get("HEADER");
                viewHolder.textViewHeader.setText(headerTitle);
            } else if (hashMap.containsKey("CHART")) {
                viewHolder.layoutHeader.setVisibility(View.GONE);
                viewHolder.layoutContent.setVisibility(View.GONE);

                parseMonthlyData();
            } else {
                viewHolder.layoutHeader.setVisibility(View.GONE);
                String title = hashMap.get("TITLE");
                viewHolder.textViewTitle.setText(title);

                String value = hashMap.get("VALUE");
                viewHolder.textViewValue.setText(value);
                if (hashMap.containsKey("UNIT")) {
                    String unit = hashMap.get("UNIT");
                    viewHolder.textViewUnit.setText(unit);
                    viewHolder.textViewUnit.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textViewUnit.setVisibility(View.GONE);
                }

                // set item listener
                viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both keys are checked independently, so a map holding both makes two
                        // listener calls, TYPE first.
                        if (hashMap.containsKey("TYPE")) {
                            String type = hashMap.get("TYPE");
                            if (listener != null) listener.onClick(type);
                        }
                        if (hashMap.containsKey("RECORD_ID")) {
                            String recordId = hashMap.get("RECORD_ID");
                            if (listener != null) listener.onClick(recordId);
                        }
                    }
                });
            }
        }
    }

    private void parseMonthlyData() {
        ArrayList<SportBestDetail.Monthly> monthlies = bestDetail.getMonthlies();
        // Null or empty monthlies leave both charts hidden, since initViews already set them GONE.
        if (monthlies != null && monthlies.size() > 0) {
            // best monthly

            int max = monthlies.size();
            if (chartType == CHART_BAR) {
                // bar chart
                ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
                List<String> xLabels = new ArrayList<String>();
                int distFlag = 0;
                for (int i = 0; i < max; i++) {
                    // Reads the list back to front, so x index 0 is the last Monthly; with three
                    // entries A, B, C the chart order is C, B, A.
                    SportBestDetail.Monthly temp = monthlies.get(max - i - 1);
                    // When a month's distance is -1 its time is plotted instead; distFlag becomes
                    // 1 if any month does this, while other months in the same chart still use
                    // distance.
                    if (temp.getDist() != -1) {
                        yVals.add(new BarEntry((float) temp.getDist(), i));
                    } else {
                        yVals.add(new BarEntry(temp.getTime(), i));
                        distFlag = 1;
                    }
                    xLabels.add(String.valueOf(temp.getMonth()));
                }

                viewHolder.customBarChart.setupChart(yVals, xLabels, distFlag);
                viewHolder.customBarChart.setVisibility(View.VISIBLE);
            } else {
                // line chart
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                List<String> xLabels = new ArrayList<String>();
                int distFlag = 0;
                for (int i = 0; i < max; i++) {
                    // Same reversal and distance-or-time choice as the bar branch; this is the
                    // branch taken with chartType at its current value.
                    SportBestDetail.Monthly temp = monthlies.get(max - i - 1);
                    if (temp.getDist() != -1) {
                        yVals.add(new Entry((float) temp.getDist(), i));
                    } else {
                        yVals.add(new Entry(temp.getTime(), i));
                        distFlag = 1;
                    }
                    xLabels.add(String.valueOf(temp.getMonth()));
                }

                viewHolder.customLineChart.setupChart(yVals, xLabels, distFlag);
                viewHolder.customLineChart.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the inflated or recycled row, bound to this item's map.
     */
    public View getView() {
        return parentLayout;
    }

}
