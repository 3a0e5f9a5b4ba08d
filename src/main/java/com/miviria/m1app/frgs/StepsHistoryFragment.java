/*
 * Shows step counts: today's total from preferences, a line chart of the daily history and a bar
 * chart of the last seven days. When the view is created, the fragment shows the stored daily
 * count and asks the host activity to read 30 days of fitness history. It draws any history the
 * activity already holds, and draws again each time the local broadcast
 * "PREF_READ_FITNESS_HISTORY_DONE" arrives. To build the charts, the history is walked in key
 * order, the days missing between dates get zero, and today is added from the stored daily count.
 * The receiver is registered while the fragment is visible and unregistered in onPause.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StepsHistoryFragment extends MWFragment {
    private Context mContext;
    private View currentView;
    private MwPref mwPref;

    private MwTextView textViewSteps;
    private BarChart barChart7;
    private LineChart lineChart30;

    private static final String TAG = "StepsHistoryFragment";

    /**
     * The receiver is kept so that onPause can unregister the same object, and isRegister tracks
     * whether it is registered now, so it is never registered twice or unregistered when it is not
     * registered.
     */
    private BroadcastReceiver broadcastReceiver = null;
    private boolean isRegister = false;

    public StepsHistoryFragment(){

    }

    public static StepsHistoryFragment newInstance(){
        StepsHistoryFragment stepsHistoryFragment = new StepsHistoryFragment();

        return stepsHistoryFragment;
    }

    @Override
    public void onResume(){
        super.onResume();

        ((MWMainActivity)getActivity()).addFrag(this);
        // onViewCreated runs before onResume and has already registered the receiver through
        // readFitness, so this call only does something after an onPause has unregistered it.
        initReceiver();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Unregistering here stops a broadcast from redrawing the charts while the fragment is
        // paused.
        unregisterReceiver();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        mContext = context;

        // The cast throws ClassCastException if the host is not an MWMainActivity, and
        // showStepHistory and readFitness also cast mContext the same way.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.frag_steps_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        currentView = view;

        findViews(view);

        initViews();
    }

    private void findViews(View view){
        textViewSteps = (MwTextView) view.findViewById(R.id.fragStepsHistory_steps);
        barChart7 = (BarChart) view.findViewById(R.id.fragStepsHistory_steps7);
        lineChart30 = (LineChart) view.findViewById(R.id.fragStepsHistory_steps30);
    }

    private void initViews(){
        updateDailyStep();
        readFitness();

        showStepHistory();
    }

    private void updateDailyStep(){
        // The text is set in a later main-thread message, not during onViewCreated itself.
        new Handler(Looper.getMainLooper()).post(() -> {
            long dailyStep = mwPref.getDailyStep();
            textViewSteps.setText("" + dailyStep);
        });
    }

    private void readFitness(){
        // Times are in seconds: 3600 * 24 * 30 = 2,592,000 seconds, so the request starts 30 days
        // before now.
        long startTime = System.currentTimeMillis() / 1000 - 3600 * 24 * 30;

        // The receiver is registered before the read is requested, so the completion broadcast has
        // a listener when it is sent.
        initReceiver();

        ((MWMainActivity) mContext).readFitness(startTime, TAG);
    }

    private void initReceiver(){
        // The receiver object is created only on the first call. Later calls reuse the same object
        // and register it again only when it is not currently registered.
        if(this.broadcastReceiver == null){
            this.broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals("PREF_READ_FITNESS_HISTORY_DONE")){
                            showStepHistory();
                        }
                    }
                }
            };
        }

        // Both readFitness and onResume reach this point during start-up, and the flag turns the
        // second call into a no-op.
        if(!isRegister){
            isRegister = true;
            LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver,
                    new IntentFilter("PREF_READ_FITNESS_HISTORY_DONE"));
        }
    }

    private void unregisterReceiver(){
        if(isRegister){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
    }

    private void showStepHistory(){
        // This can be null before any read has finished, and then nothing is drawn until the
        // completion broadcast calls this method again.
        JSONObject jsonObjectFitnessHistory = ((MWMainActivity) mContext).getJsonObjectFitnessHistory();

        if(jsonObjectFitnessHistory != null){
            try {
                JSONObject jsonObject = new JSONObject();
                Date onDate = null;
                Iterator<String> iterator = jsonObjectFitnessHistory.keys();
                while(iterator.hasNext()){
                    String stmp = iterator.next();
                    int step = jsonObjectFitnessHistory.getInt(stmp);

                    // Each history key is parsed to a Date and written back through addDayStr with
                    // offset 0, so the keys in jsonObject all come from addDayStr whatever format
                    // the source keys had.
                    Date tmpDate = Consts.timeToDate(stmp, 10);

                    // The first entry has no earlier date, so gap filling starts only from the
                    // second key.
                    if(onDate != null){
                        jsonObject = checkDayDiff(jsonObject, onDate, tmpDate);
                    }

                    jsonObject.put(Consts.addDayStr(tmpDate, 0), step);

                    onDate = tmpDate;
                }

                // Today is added only when the history had at least one key. The days between the
                // last history day and today get zero, and an entry for today with the same key
                // string is replaced by the stored daily count.
                if(onDate != null){
                    Date currentDate = Calendar.getInstance().getTime();
                    jsonObject = checkDayDiff(jsonObject, onDate, currentDate);

                    long step = mwPref.getDailyStep();
                    jsonObject.put(Consts.addDayStr(currentDate, 0), step);
                }

                // A JSONException anywhere in the loop above jumps to the catch, so nothing is
                // drawn for that call.
                prepareChartData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Log.e(TAG, "DebugDailyStep getJsonObjectFitnessHistory null");
        }
    }

    // Fills the days between start and end with zero steps
    private JSONObject checkDayDiff(JSONObject jsonObject, Date start, Date end){
        // A diff of 0 or 1 adds nothing, and so does a negative diff from dates out of order. For
        // example, start on day 1 and end on day 4 give diff 3, and i = 1 and 2 put zeros for days
        // 2 and 3.
        long diff = Consts.getDateDiff(start, end, TimeUnit.DAYS);
        if(diff > 1){
            for(int i=1; i<diff; i++){
                try {
                    // A failing put skips only that day, and the other days are still filled.
                    jsonObject.put(Consts.addDayStr(start, i), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonObject;
    }

    private void prepareChartData(JSONObject jsonObject){
        ArrayList<BarEntry> yVal = new ArrayList<>();
        List<String> xVal = new ArrayList<>();

        ArrayList<Entry> yValSum = new ArrayList<>();
        List<String> xValSum = new ArrayList<>();

        try {
            Iterator<String> iterator = jsonObject.keys();
            // i is the index among all keys for the line chart, while xIndex counts only the bar
            // entries, so the bar x indices start at 0.
            int i=0;
            int xIndex=0;
            while(iterator.hasNext()){
                String stmp = iterator.next();
                xValSum.add(stmp);

                // In this chart API, Entry takes the value first and the x index second.
                int step = jsonObject.getInt(stmp);
                yValSum.add(new Entry(step, i));

                // only the last seven entries go to the bar chart
                if(i >= jsonObject.length() - 7){
                    // For example, with 30 keys the threshold is 23, so i = 23 to 29 become bars 0
                    // to 6. With seven keys or fewer, every key is also a bar.
                    xVal.add(stmp);
                    yVal.add(new BarEntry(step, xIndex));
                    xIndex++;
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a JSONException stops the loop early, both charts are drawn from the entries
        // collected up to that point.
        drawLineCart(yValSum, xValSum);
        drawBarChart(yVal, xVal);
    }

    private void drawBarChart(ArrayList<BarEntry> yVal, List<String> xVal){
        BarDataSet set = new BarDataSet(yVal, "");
        set.setBarSpacePercent(50f);
        set.setColor(mContext.getResources().getColor(R.color.dark_green));
        // Zero values, including the days filled in as gaps, show no label, and other values are
        // shown as whole numbers.
        set.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            return value==0f?"":(int) value + "";
        });

        List<IBarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(set);

        BarData data = new BarData(xVal, barDataSets);

        // Touch is off, so the chart cannot be scrolled or zoomed, and the legend and right axis
        // labels are hidden.
        barChart7.setTouchEnabled(false);
        barChart7.getLegend().setEnabled(false);
        barChart7.getAxisRight().setDrawLabels(false);
        barChart7.getAxisRight().setDrawAxisLine(false);
        barChart7.getAxisLeft().setDrawAxisLine(false);
        barChart7.getXAxis().setDrawAxisLine(false);
        barChart7.setDescription("");
        barChart7.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart7.setData(data);
        barChart7.getXAxis().setDrawGridLines(false);
        barChart7.invalidate();
    }

    private void drawLineCart(ArrayList<Entry> yValSum, List<String> xValSum){
        // The empty label goes with the legend that is disabled below.
        LineDataSet lineDataSet1 = new LineDataSet(yValSum, "");
        lineDataSet1.setLineWidth(4f);
        lineDataSet1.setCircleRadius(4f);
        lineDataSet1.setCircleColor(Color.BLACK);
        lineDataSet1.setColor(mContext.getResources().getColor(R.color.dark_green));
        lineDataSet1.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            return value==0f?"":(int) value + "";
        });

        List<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet1);

        LineData lineData = new LineData(xValSum, lineDataSets);

        lineChart30.setTouchEnabled(false);
        lineChart30.getLegend().setEnabled(false);
        lineChart30.getAxisRight().setDrawLabels(false);
        lineChart30.getAxisRight().setDrawAxisLine(false);
        lineChart30.getXAxis().setDrawAxisLine(false);
        lineChart30.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart30.getXAxis().setDrawGridLines(false);
        lineChart30.getAxisLeft().setDrawAxisLine(false);
        // Labels on the left axis are cut to whole numbers, because step counts are integers.
        lineChart30.getAxisLeft().setValueFormatter((v, axis) -> {
            return (int) v + "";
        });
        lineChart30.setDescription("");
        lineChart30.setData(lineData);
        lineChart30.invalidate();
    }

    /**
     * Every message is ignored, so this fragment updates only through its lifecycle calls and its
     * broadcast receiver.
     */
    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId(){
        return 598083;
    }
}
