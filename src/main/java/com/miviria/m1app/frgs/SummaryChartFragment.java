/*
 * Loads one month of records through SearchTrainingRecordWithDateTask and renders them as six
 * summary values, a distance bar chart, a pace line chart and a table of rows. newInstance stores
 * year, month and user in the arguments. onViewCreated reads them back, binds the views and starts
 * the task, whose success callback runs prepareSummaryChartNew. That method keeps records of seven
 * workout types, fills the totals, reverses the list and hands it to three drawing methods that
 * use each record's list index as its x position. The TrainingRecord methods follow the same steps
 * over a different record class.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.RecordInfo;
import com.miviria.m1app.datas.RecordSummaryData;
import com.miviria.m1app.datas.RecordSummaryNew;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SearchTrainingRecordWithDateTask;
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Shows one month's summary for a user: totals, a distance bar chart, a pace line chart and a
 * per-record table. Only record types 0 to 6 are counted. The year, month and user fields are set
 * by newInstance and kept in the arguments Bundle, so a recreated instance restores them.
 */
public class SummaryChartFragment extends MWFragment {
    /**
     * Copied from RecordSummaryData in newInstance and saved as arguments; the search started in
     * getRecords is given neither of them.
     */
    long userId;
    String userName;
    /**
     * Restored from the arguments in onViewCreated; they build the title and choose the month the
     * task searches.
     */
    int month;
    int year;
    private ProgressBar bar;
    /**
     * Summary views filled by prepareSummaryChartNew; they keep their layout text until a
     * successful load with at least one matching record.
     */
    private TextView avgDistance;
    private TextView avgTime;
    private TextView avgPace;
    private TextView totalDistance;
    private TextView longestDistance;
    private TextView fastestPace;
    private TextView title;
    private LineChart paceChart;
    private BarChart distanceChart;
    /**
     * Holds the per-record rows; the table methods append to it after whatever rows it already
     * holds.
     */
    private LinearLayout recordTable;
    /**
     * Set in onAttach and used to start the task, look up chart colours and inflate table rows, so
     * it is only valid once the fragment is attached.
     */
    private Context context;
    /**
     * Kept public and empty because the framework calls it when restoring the fragment; month and
     * user are supplied through newInstance instead.
     */
    public SummaryChartFragment() {

    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Keeping the attaching Context here lets the callback and drawing methods reach resources
        // without calling back into the activity.
        this.context = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the view unattached, since the framework adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.frag_summary_chart, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bar = (ProgressBar) view.findViewById(R.id.summaryChartFrag_bar);
        avgDistance = (TextView) view.findViewById(R.id.summaryChartFrag_avgDistance);
        avgTime = (TextView) view.findViewById(R.id.summaryChartFrag_avgTime);
        avgPace = (TextView) view.findViewById(R.id.summaryChartFrag_avgPace);
        totalDistance = (TextView) view.findViewById(R.id.summaryChartFrag_totalDistance);
        longestDistance = (TextView) view.findViewById(R.id.summaryChartFrag_longestDistance);
        fastestPace = (TextView) view.findViewById(R.id.summaryChartFrag_fastestPace);
        title = (TextView) view.findViewById(R.id.summaryChartFrag_title);
        distanceChart = (BarChart) view.findViewById(R.id.summaryChartFrag_distanceChart);
        paceChart = (LineChart) view.findViewById(R.id.summaryChartFrag_paceChart);
        recordTable = (LinearLayout) view.findViewById(R.id.summaryChartFrag_recordTable);
        // Arguments overwrite the fields newInstance set directly, so the same values come back
        // after recreation; without arguments a fresh instance keeps 0 and null.
        Bundle args = getArguments();
        if (args != null) {
            this.year = args.getInt("year");
            this.month = args.getInt("month");
            this.userId = args.getLong("userId");
            this.userName = args.getString("userName");
        }
        // Fills the year_and_month format string with the year first and the month second, as
        // stored.
        title.setText(String.format(getString(R.string.year_and_month), this.year, this.month));
        // An empty no-data text keeps both charts blank while loading; if the task reports failure
        // they stay blank.
        distanceChart.setNoDataText("");
        distanceChart.invalidate();
        paceChart.setNoDataText("");
        paceChart.invalidate();
        // Must run after the view lookups, because the callback writes into these views and
        // charts.
        getRecords();
    }

    private void getRecords() {
        // The search is by year and month only; the second argument is null and userId is not
        // passed.
        SearchTrainingRecordWithDateTask task = new SearchTrainingRecordWithDateTask(context, null, year, month);
        task.setTaskCallback(new SearchTrainingRecordWithDateTask.TaskCallback() {
            @Override
            public void onLoadRecordFinish(boolean success, RecordSummaryNew rsn) {
                // On failure nothing is drawn and the summary views keep their layout text.
                if (success) {
                  prepareSummaryChartNew(rsn);
                }
            }
        });
        // Returns at once; drawing happens later when the callback fires.
        task.execute();
    }
    /**
     * Copies the month, year, id and name from rsd into plain fields. rsd must be non-null. These
     * values are also saved in arguments so they survive recreation of the fragment.
     */
    public static SummaryChartFragment newInstance(RecordSummaryData rsd) {
        SummaryChartFragment fragment = new SummaryChartFragment();
        fragment.month = rsd.month;
        fragment.year = rsd.year;
        fragment.userId = rsd._personal_id;
        fragment.userName = rsd._personal_name;
        // These keys must match the ones read in onViewCreated: year, month, userId and userName.
        Bundle args = new Bundle();
        args.putInt("year", fragment.year);
        args.putInt("month", fragment.month);
        args.putLong("userId", fragment.userId);
        args.putString("userName", fragment.userName);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Adds one bar per record at x index i with height _distance_km, and labels index i with that
     * record's day of month from _date_time_utc in milliseconds, so bars and labels line up by
     * position.
     */
    private void drawDistanceChart(ArrayList<TrainingRecord> trs) {
        ArrayList<BarEntry> values = new ArrayList<>();
        int size = trs.size();
        for (int i = 0;i < size; i++) {
            values.add(new BarEntry((float)trs.get(i)._distance_km, i));

        }
        BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setDrawValues(false);
        // Half of each bar slot is left as gap.
        dataSet.setBarSpacePercent(50f);
        dataSet.setColor(context.getResources().getColor(R.color.dark_green));
        // Truncates to whole numbers, so 7.8 would read 7; it only takes effect if value drawing
        // is turned on, since setDrawValues(false) hides values.
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return String.valueOf((int)value);
            }
        });
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        // Calendar.getInstance uses the device default time zone, so the day label is the local
        // day of each timestamp.
        Calendar calendar = Calendar.getInstance();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            calendar.setTimeInMillis(trs.get(i)._date_time_utc);
            days.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        BarData data = new BarData(days, dataSets);
        // Touch is off and the legend, right-axis labels and axis lines are hidden, giving a
        // static chart.
        distanceChart.setTouchEnabled(false);
        distanceChart.getLegend().setEnabled(false);
        distanceChart.getAxisRight().setDrawLabels(false);
        distanceChart.getAxisRight().setDrawAxisLine(false);
        distanceChart.getAxisLeft().setDrawAxisLine(false);
        distanceChart.getXAxis().setDrawAxisLine(false);
        distanceChart.setDescription("");
        distanceChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        distanceChart.setData(data);
        distanceChart.getXAxis().setDrawGridLines(false);
        distanceChart.invalidate();
    }

    /**
     * Plots each record's time divided by its distance at x index i, e.g. 1800 over 6.0 gives 300,
     * and labels points with the day of month as the distance chart does.
     */
    private void drawPaceChart(ArrayList<TrainingRecord> trs) {
        ArrayList<Entry> values = new ArrayList<>();
        int size = trs.size();
        for (int i = 0;i < size; i++) {
            // Double division then the cast to long drops the fraction: 1850 / 6.0 = 308.33
            // becomes 308.
            long interval  = (long) (((double)trs.get(i)._time_interval) / (trs.get(i)._distance_km));
            values.add(new Entry(interval, i));
        }
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setLineWidth(4f);
        dataSet.setCircleRadius(6f);
        dataSet.setCircleColor(Color.BLACK);
        dataSet.setColor(context.getResources().getColor(R.color.dark_green));
        dataSet.setDrawValues(false);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return String.valueOf((int)value);
            }
        });
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        Calendar calendar = Calendar.getInstance();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            calendar.setTimeInMillis(trs.get(i)._date_time_utc);
            days.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        LineData data = new LineData(days, dataSets);
        paceChart.setTouchEnabled(false);
        paceChart.getLegend().setEnabled(false);
        paceChart.getAxisRight().setDrawLabels(false);
        paceChart.getAxisRight().setDrawAxisLine(false);
        paceChart.getAxisLeft().setDrawAxisLine(false);
        paceChart.getXAxis().setDrawAxisLine(false);
        paceChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        paceChart.getXAxis().setDrawGridLines(false);
        // Reads axis values as seconds: 330 gives min 5.5 and prints 05:30, and any value from
        // 3600 up prints 60:00+.
        paceChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                float min = (v / 60);
                if (min >= 60f) {
                    return "60:00+";
                }
                return String.format("%02d:%02d", (int)(min % 60f), (int)(v % 60f));
            }
        });
        paceChart.setDescription("");
        paceChart.setData(data);
        paceChart.invalidate();
    }
    /**
     * Appends one row per record showing day of month, formatted time, a distance picked by
     * workout type, pace and a status icon.
     */
    private void drawTable(ArrayList<TrainingRecord> list) {
        Calendar calendar = Calendar.getInstance();
        for (int i = 0;i < list.size();i++) {
            LinearLayout subItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.subitem_summary_chart_table, null);
            TextView date = (TextView)subItem.findViewById(R.id.summaryChartTableSubItem_date);
            TextView time = (TextView)subItem.findViewById(R.id.summaryChartTableSubItem_time);
            TextView distance = (TextView)subItem.findViewById(R.id.summaryChartTableSubItem_distance);
            TextView pace = (TextView)subItem.findViewById(R.id.summaryChartTableSubItem_pace);
            ImageView status =(ImageView)subItem.findViewById(R.id.summaryChartTableSubItem_status);
            calendar.setTimeInMillis(list.get(i)._date_time_utc);
            date.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            time.setText(Consts.strTime(list.get(i)._time_interval));
            // dis stays 0.0 for a workout type matched by none of the cases below.
            double dis = 0.0;
            // Bicycle and bike race types read _dist_bike, swim reads _dist_swim, and hiking,
            // others and the seven running and race types read _distance_km.
            switch (list.get(i)._workout_type) {
                case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                case WorkoutTypeMgr.RACE_BIKE_ID: {
                    dis = list.get(i)._dist_bike;
                    break;
                }
                case WorkoutTypeMgr.TRAINING_SWIM_ID: {
                    dis = list.get(i)._dist_swim;
                    break;
                }
                case WorkoutTypeMgr.TRAINING_HIKING_ID:
                case WorkoutTypeMgr.TRAINING_OTHERS_ID: {
                    dis = list.get(i)._distance_km;
                    break;
                }
                case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
                case WorkoutTypeMgr.RACE_MARATHON_ID:
                case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
                case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
                case WorkoutTypeMgr.RACE_TRIATHLON_ID:
                case WorkoutTypeMgr.RACE_DUATHLON_ID:
                case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                    dis = list.get(i)._distance_km;
                    break;
            }
            distance.setText(String.format("%.2f", dis));
            // Pace is time over the chosen distance, truncated, e.g. 1650 / 5.0 = 330, shown
            // 05:30. A zero distance with positive time gives Infinity, which casts to
            // Long.MAX_VALUE, so the row shows 60:00+.
            long p = (long) (list.get(i)._time_interval / dis);
            long minutes = p / 60;
            if (minutes >= 60){
                pace.setText("60:00+");
            }else {
                pace.setText(String.format("%02d:%02d", minutes % 60, p % 60));
            }
            // Statuses 1 to 5 each get their own icon; any other value hides the icon view.
            switch (list.get(i)._status) {
                case 1: {
                    status.setImageResource(R.drawable._ic_edit_sport_status_1_on);
                    break;
                }
                case 2: {
                    status.setImageResource(R.drawable._ic_edit_sport_status_2_on);
                    break;
                }
                case 3: {
                    status.setImageResource(R.drawable._ic_edit_sport_status_3_on);
                    break;
                }
                case 4: {
                    status.setImageResource(R.drawable._ic_edit_sport_status_4_on);
                    break;
                }
                case 5: {
                    status.setImageResource(R.drawable._ic_edit_sport_status_5_on);
                    break;
                }
                default:{
                    status.setVisibility(View.GONE);
                    break;
                }
            }
            recordTable.addView(subItem);
        }
    }
    /**
     * Runs the same steps as prepareSummaryChartNew over TrainingRecord fields: filter to seven
     * running and race types, compute totals, reverse and draw. A null list, or one with none of
     * those types, leaves the views untouched.
     */
    private void prepareSummaryChart(ArrayList<TrainingRecord> list) {
        if (list != null) {
            ArrayList<TrainingRecord> refined = new ArrayList<>();
            for (int i =0;i < list.size();i++) {
                if (list.get(i)._workout_type == WorkoutTypeMgr.RACE_OTHER_TITLE_ID ||
                        list.get(i)._workout_type == WorkoutTypeMgr.RACE_HALF_MARATHON_ID ||
                        list.get(i)._workout_type == WorkoutTypeMgr.RACE_MARATHON_ID ||
                        list.get(i)._workout_type == WorkoutTypeMgr.RACE_DUATHLON_ID ||
                        list.get(i)._workout_type == WorkoutTypeMgr.RACE_TRIATHLON_ID ||
                        list.get(i)._workout_type == WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID ||
                        list.get(i)._workout_type == WorkoutTypeMgr.TRAINING_RUNNING_ID) {
                    refined.add(list.get(i));
                }
            }
            if (refined.size() > 0) {
                float _totalDistance = 0;
                double _longestDistance = 0;
                long _totalTime = 0;
                // Starting at Long.MAX_VALUE lets any finite pace replace it on the first
                // comparison.
                long _fastestTimePerDistance = Long.MAX_VALUE;
                for (int i = 0; i < refined.size(); i++) {
                    _totalDistance += refined.get(i)._distance_km;
                    _totalTime += refined.get(i)._time_interval;
                    if (refined.get(i)._distance_km > _longestDistance) {
                        _longestDistance = refined.get(i)._distance_km;
                    }
                    double p = refined.get(i)._time_interval / refined.get(i)._distance_km;
                    if (p < _fastestTimePerDistance) {
                        // Recomputes the quotient and truncates it to a whole number before
                        // storing.
                        _fastestTimePerDistance = (long) (refined.get(i)._time_interval / refined.get(i)._distance_km);
                    }
                }
                float _averageDistance = _totalDistance / refined.size();
                avgDistance.setText(String.format("%.2f", _averageDistance));
                totalDistance.setText(String.format("%.1f", _totalDistance));
                longestDistance.setText(String.format("%.2f", _longestDistance));
                avgTime.setText(Consts.strTime(_totalTime / refined.size()));
                // Total time over total distance weighs longer records more than an average of
                // per-record paces would.
                long gpace = (long) (_totalTime / _totalDistance);
                avgPace.setText(String.format("%02d:%02d", (gpace / 60) % 60, gpace % 60));
                fastestPace.setText(String.format("%02d:%02d", (_fastestTimePerDistance / 60) % 60, _fastestTimePerDistance % 60));
                // Reversing in place means the charts and table show records in the opposite order
                // to the list received; the last record received becomes the leftmost bar and
                // first row.
                Collections.reverse(refined);
                drawDistanceChart(refined);
                drawPaceChart(refined);
                drawTable(refined);
            }
        }
    }

    /**
     * Keeps only RecordInfo entries whose recordType is one of seven running and race constants,
     * fills the six summary views and draws both charts and the table from that filtered list. A
     * null summary, or one with no matching records, changes nothing on screen.
     */
    private void prepareSummaryChartNew(RecordSummaryNew rsn) {
        if (rsn != null) {
            ArrayList<RecordInfo> refined = new ArrayList<>();
            for (RecordInfo recordInfo : rsn.getRecordInfoArrayList()) {
                switch (recordInfo.recordType) {
                    case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
                    case WorkoutTypeMgr.RACE_MARATHON_ID:
                    case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
                    case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
                    case WorkoutTypeMgr.RACE_TRIATHLON_ID:
                    case WorkoutTypeMgr.RACE_DUATHLON_ID:
                    case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                        refined.add(recordInfo);
                        break;
                    default:
                        break;
                }
            }
            if (refined.size() > 0) {
                // _totalDistance is a float, so each double distance is rounded to float precision
                // as it is added.
                float _totalDistance = 0;
                double _longestDistance = 0;
                long _totalTime = 0;
                long _fastestTimePerDistance = Long.MAX_VALUE;
                for (RecordInfo recordInfo : refined) {
                    double _distance_t = recordInfo.distance;
                    double _time_t = recordInfo.time_interval;
                    _totalDistance += _distance_t;
                    // The compound assignment narrows to long at every step, so fractions are
                    // dropped one record at a time: 10 plus 3.7 stores 13.
                    _totalTime += _time_t;
                    if (_distance_t > _longestDistance) {
                        _longestDistance = _distance_t;
                    }
                    // A zero distance gives Infinity or NaN here, and neither compares below the
                    // current minimum, so such records never set the fastest pace.
                    double _fastestTimePerDistance_t = _time_t / _distance_t;
                    if (_fastestTimePerDistance_t < _fastestTimePerDistance) {
                        _fastestTimePerDistance = (long) (_fastestTimePerDistance_t);
                    }
                }
                // Both averages are per kept record; avgTime uses long division, so times 1800 and
                // 2100 give 1950.
                float _averageDistance = _totalDistance / refined.size();
                avgDistance.setText(String.format("%.2f", _averageDistance));
                totalDistance.setText(String.format("%.1f", _totalDistance));
                longestDistance.setText(String.format("%.2f", _longestDistance));
                avgTime.setText(Consts.strTime(_totalTime / refined.size()));
                // Overall pace, e.g. 1800 over 6 and 1200 over 2 give 3000 / 8 = 375, shown 06:15,
                // whereas averaging the two per-record paces would give 450.
                long gpace = (long) (_totalTime / _totalDistance);
                avgPace.setText(String.format("%02d:%02d", (gpace / 60) % 60, gpace % 60));
                // Prints minutes modulo 60, then seconds, so 287 shows 04:47.
                fastestPace.setText(String.format("%02d:%02d", (_fastestTimePerDistance / 60) % 60, _fastestTimePerDistance % 60));
                // Reverses in place, so the drawing methods get the records in the opposite order
                // to the task's list.
                Collections.reverse(refined);
                drawDistanceChartNew(refined);
                drawPaceChartNew(refined);
                drawTableNew(refined);
            }
        }
    }
    /**
     * Draws the same bar chart as drawDistanceChart, with RecordInfo.distance as each bar's
     * height.
     */
    private void drawDistanceChartNew(ArrayList<RecordInfo> trs) {
        ArrayList<BarEntry> values = new ArrayList<>();
        int size = trs.size();
        for (int i = 0;i < size; i++) {
            values.add(new BarEntry((float)trs.get(i).distance, i));

        }
        BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setDrawValues(false);
        dataSet.setBarSpacePercent(50f);
        dataSet.setColor(context.getResources().getColor(R.color.dark_green));
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return String.valueOf((int)value);
            }
        });
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        Calendar calendar = Calendar.getInstance();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Multiplying by 1000L treats work_time as seconds and does the product in long, so
            // 86400 becomes 86400000 ms, one day after the epoch.
            calendar.setTimeInMillis(trs.get(i).work_time * 1000L);
            days.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        BarData data = new BarData(days, dataSets);
        distanceChart.setTouchEnabled(false);
        distanceChart.getLegend().setEnabled(false);
        distanceChart.getAxisRight().setDrawLabels(false);
        distanceChart.getAxisRight().setDrawAxisLine(false);
        distanceChart.getAxisLeft().setDrawAxisLine(false);
        distanceChart.getXAxis().setDrawAxisLine(false);
        distanceChart.setDescription("");
        distanceChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        distanceChart.setData(data);
        distanceChart.getXAxis().setDrawGridLines(false);
        distanceChart.invalidate();
    }
    /**
     * Draws the same line chart as drawPaceChart, plotting time_interval divided by distance for
     * each record, truncated to long.
     */
    private void drawPaceChartNew(ArrayList<RecordInfo> trs) {
        ArrayList<Entry> values = new ArrayList<>();
        int size = trs.size();
        for (int i = 0;i < size; i++) {
            long interval  = (long) (trs.get(i).time_interval / (trs.get(i).distance));
            values.add(new Entry(interval, i));
        }
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setLineWidth(4f);
        dataSet.setCircleRadius(6f);
        dataSet.setCircleColor(Color.BLACK);
        dataSet.setColor(context.getResources().getColor(R.color.dark_green));
        dataSet.setDrawValues(false);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return String.valueOf((int)value);
            }
        });
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        Calendar calendar = Calendar.getInstance();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            calendar.setTimeInMillis(trs.get(i).work_time * 1000L);
            days.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        LineData data = new LineData(days, dataSets);
        paceChart.setTouchEnabled(false);
        paceChart.getLegend().setEnabled(false);
        paceChart.getAxisRight().setDrawLabels(false);
        paceChart.getAxisRight().setDrawAxisLine(false);
        paceChart.getAxisLeft().setDrawAxisLine(false);
        paceChart.getXAxis().setDrawAxisLine(false);
        paceChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        paceChart.getXAxis().setDrawGridLines(false);
        // Values below 60 show as 00:ss, e.g. 45 gives min 0.75 and prints 00:45.
        paceChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                float min = (v / 60);
                if (min >= 60f) {
                    return "60:00+";
                }
                return String.format("%02d:%02d", (int)(min % 60f), (int)(v % 60f));
            }
        });
        paceChart.setDescription("");
        paceChart.setData(data);
        paceChart.invalidate();
    }
    /**
     * Builds the same rows as drawTable from RecordInfo, dating each row by work_time in seconds;
     * it has no status mapping and hides the icon on every row.
     */
    private void drawTableNew(ArrayList<RecordInfo> list) {
        Calendar calendar = Calendar.getInstance();
        for (int i = 0;i < list.size();i++) {
            LinearLayout subItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.subitem_summary_chart_table, null);
            TextView date = (TextView)subItem.findViewById(R.id.summaryChartTableSubItem_date);
            TextView time = (TextView)subItem.findViewById(R.id.summaryChartTableSubItem_time);
            TextView distance = (TextView)subItem.findViewById(R.id.summaryChartTableSubItem_distance);
            TextView pace = (TextView)subItem.findViewById(R.id.summaryChartTableSubItem_pace);
            ImageView status =(ImageView)subItem.findViewById(R.id.summaryChartTableSubItem_status);
            calendar.setTimeInMillis(list.get(i).work_time * 1000L);
            date.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            // time_interval is truncated to long before Consts.strTime formats it.
            time.setText(Consts.strTime((long) list.get(i).time_interval));
            double dis = 0.0;
            // The chosen distance field depends on the group: dist_bike, dist_swim, or distance
            // for hiking, others and the seven running and race types.
            switch (list.get(i).recordType) {
                case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                case WorkoutTypeMgr.RACE_BIKE_ID: {
                    dis = list.get(i).dist_bike;
                    break;
                }
                case WorkoutTypeMgr.TRAINING_SWIM_ID: {
                    dis = list.get(i).dist_swim;
                    break;
                }
                case WorkoutTypeMgr.TRAINING_HIKING_ID:
                case WorkoutTypeMgr.TRAINING_OTHERS_ID: {
                    dis = list.get(i).distance;
                    break;
                }
                case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
                case WorkoutTypeMgr.RACE_MARATHON_ID:
                case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
                case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
                case WorkoutTypeMgr.RACE_TRIATHLON_ID:
                case WorkoutTypeMgr.RACE_DUATHLON_ID:
                case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                    dis = list.get(i).distance;
                    break;
            }
            distance.setText(String.format("%.2f", dis));
            // Same pace rule as drawTable: 2400 / 8.0 = 300 shows 05:00, and 3600 or more per unit
            // shows 60:00+.
            long p = (long) (list.get(i).time_interval / dis);
            long minutes = p / 60;
            if (minutes >= 60){
                pace.setText("60:00+");
            }else {
                pace.setText(String.format("%02d:%02d", minutes % 60, p % 60));
            }
            status.setVisibility(View.GONE);
            recordTable.addView(subItem);
        }
    }

    /**
     * Ignores every message MWFragment passes in.
     */
    @Override
    public void msgDispatch(Message msg) {}

    /**
     * Returns 0 as this fragment's message id.
     */
    @Override
    public int msgId() {
        return 0;
    }

}
