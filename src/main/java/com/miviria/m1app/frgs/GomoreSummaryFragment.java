/*
 * Fetches fitness summary and training-load data as JSON through GetGomoreSummaryTask and
 * GetGomoreTrainingLoadTask, and shows them in MWMainActivity as text fields and two CombinedChart
 * views. initViews starts both requests, training load first, and each callback drops a null
 * result. Every UI update is posted to the main looper, so the views are touched on the main
 * thread whatever thread a callback runs on. The shared entry layout appears when either chart is
 * drawn, and the VO2 max info icon stays hidden until a summary is shown.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.GetGomoreSummaryTask;
import com.miviria.m1app.frgs.utils.GetGomoreTrainingLoadTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GomoreSummaryFragment extends MWFragment {

    private static final String TAG = GomoreSummaryFragment.class.getSimpleName();
    /**
     * Width of the training-load window in days: only entries whose day difference from now is 0
     * through 9 are plotted.
     */
    private static final int RECENTLY_DAYS = 10;

    private Context mContext;
    private MwPref _pref;
    /**
     * Read in onAttach from MwPref; only its gender is used here, to choose the VO2 max chart
     * image.
     */
    private UserProfile userProfile = null;

    private TextView staminaLevelValue;
    private TextView vo2maxValue;
    private TextView lthrValue;
    private TextView ltspValue;
    private TextView estTime10km, estTime21km, estTime42km;
    private TextView estTime10kmValue, estTime21kmValue, estTime42kmValue;
    private TextView trainingStatusValue;
    private ImageView imageViewVo2maxInfo;

    private LinearLayout gomoreEntryLayout;
    private CombinedChart combinedChartStamina, combinedChartTrainingLoad;


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mContext = context;

        // The host must be MWMainActivity, since the context is cast to it to reach the
        // preferences.
        _pref = ((MWMainActivity) mContext).getPref();
        userProfile = _pref.getUserProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gomore_summay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        findViews(view);
        initViews();
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }



    private void findViews(View view){
        gomoreEntryLayout = (LinearLayout) view.findViewById(R.id.fragGomoreSummary_trainingLoad);
        combinedChartStamina = (CombinedChart) view.findViewById(R.id.fragGomoreSummary_combinedChartStamina);
        combinedChartTrainingLoad = (CombinedChart) view.findViewById(R.id.fragGomoreSummary_combinedChartTrainingLoad);
        lthrValue = (TextView) view.findViewById(R.id.fragGomoreSummary_lthrValue);
        ltspValue = (TextView) view.findViewById(R.id.fragGomoreSummary_ltspValue);
        staminaLevelValue = (TextView) view.findViewById(R.id.fragGomoreSummary_staminaLevelValue);
        vo2maxValue = (TextView) view.findViewById(R.id.fragGomoreSummary_vo2maxValue);
        trainingStatusValue = (TextView) view.findViewById(R.id.fragGomoreSummary_trainingStatusValue);
        estTime10km = (TextView) view.findViewById(R.id.fragGomoreSummary_estTime10km);
        estTime10kmValue = (TextView) view.findViewById(R.id.fragGomoreSummary_estTime10kmValue);
        estTime21km = (TextView) view.findViewById(R.id.fragGomoreSummary_estTime21km);
        estTime21kmValue = (TextView) view.findViewById(R.id.fragGomoreSummary_estTime21kmValue);
        estTime42km = (TextView) view.findViewById(R.id.fragGomoreSummary_estTime42km);
        estTime42kmValue = (TextView) view.findViewById(R.id.fragGomoreSummary_estTime42kmValue);
        imageViewVo2maxInfo = (ImageView) view.findViewById(R.id.fragGomoreSummary_vo2maxTip);

    }

    private void initViews(){
        // 根據性別，顯示VO2 MAX分數圖
        imageViewVo2maxInfo.setVisibility(View.GONE);
        imageViewVo2maxInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 根據使用者性別
                int resId = R.drawable.ic_vo2max_m;
                // Gender 1 selects the _f image; any other value, or no profile, keeps the _m
                // image.
                if (userProfile != null && userProfile.gender == 1)
                    resId = R.drawable.ic_vo2max_f;

                showLevelDialog(resId);
            }
        });

        // est_running_time is used as a format pattern with the distance label inserted, e.g.
        // "10KM".
        estTime10km.setText(String.format(getString(R.string.est_running_time), "10KM"));
        estTime21km.setText(String.format(getString(R.string.est_running_time), "21KM"));
        estTime42km.setText(String.format(getString(R.string.est_running_time), "42KM"));


        // Both requests start here, after findViews, because their results write into the views it
        // looked up.
        getGomoreTrainingLoad();

        getGomoreSummary();

    }

    // 顯示分數圖
    private void showLevelDialog(int resId) {
        // Shows the image in a DialogFragmentImageView through the activity's support fragment
        // manager, tagged with the dialog class's simple name.
        FragmentTransaction transaction = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentImageView dialog = new DialogFragmentImageView();
        dialog.setupContentResource(mContext, resId);
        dialog.show(transaction, DialogFragmentImageView.class.getSimpleName());
    }

    private void getGomoreSummary() {
        GetGomoreSummaryTask task = new GetGomoreSummaryTask(mContext);
        task.setTaskCallback(new GetGomoreSummaryTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject jsonObject) {
                // On a null result nothing is shown and the summary views keep whatever text they
                // had.
                if (jsonObject == null) {
                    return;
                }

                refreshSummary(jsonObject);
            }
        });

        // Send Request
        task.execute();
    }

    private void refreshSummary(final JSONObject jsonObject) {
        // Posted to the main looper so the views are updated on the UI thread whatever thread the
        // task calls back on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first object of the data array is read; each summary_* value is an
                    // array whose index 0 is shown as the current value, while the whole stamina
                    // array feeds the chart.
                    JSONObject jsonData = jsonObject.getJSONArray("data").getJSONObject(0);
                    JSONArray arrayStaminaLevel = jsonData.getJSONArray("summary_stamina_level");
                    int staminaLevel = arrayStaminaLevel.getInt(0);
                    String correspondLevel = mContext.getString(R.string.stamina_correspond_beginners);
                    // Nested thresholds give up to 30 beginners, 31 to 50 sports fan, 51 to 70
                    // advanced athlete and above 70 elite athlete; for example 55 passes the first
                    // two checks but not the third, giving advanced athlete.
                    if (staminaLevel > 30) {
                        correspondLevel = mContext.getString(R.string.stamina_correspond_sports_fan);
                        if (staminaLevel > 50) {
                            correspondLevel = mContext.getString(R.string.stamina_correspond_advanced_athlete);
                            if (staminaLevel > 70) {
                                correspondLevel = mContext.getString(R.string.stamina_correspond_elite_athlete);
                            }
                        }
                    }

                    String strStaminaLevel = arrayStaminaLevel.getString(0);
                    // The number is appended in star_yellow and the level label after it in black,
                    // both through Consts.appendColoredText.
                    Consts.appendColoredText(staminaLevelValue, strStaminaLevel, ContextCompat.getColor(mContext, R.color.star_yellow));
                    Consts.appendColoredText(staminaLevelValue, " " + correspondLevel, Color.BLACK);

                    // 體能級數 Chart
                    drawChartStamina(arrayStaminaLevel);

                    String v02Max = jsonData.getJSONArray("summary_vo2max").getString(0);
                    Consts.appendColoredText(vo2maxValue, v02Max, ContextCompat.getColor(mContext, R.color.star_yellow));
                    Consts.appendColoredText(vo2maxValue, "(ml/kg/min)", Color.BLACK);

                    // 根據性別，顯示VO2 MAX分數圖
                    imageViewVo2maxInfo.setVisibility(View.VISIBLE);

                    String lthr = jsonData.getJSONArray("summary_lthr2").getString(0);
                    lthrValue.setText(lthr);

                    // ltsp is read as a long and shown through Consts.strTime, as are the three
                    // estimated times below.
                    long ltsp = jsonData.getJSONArray("summary_ltsp2").getLong(0);
                    ltspValue.setText(Consts.strTime(ltsp));

                    // training_status is read from the top-level object, not from data[0]; 1 gives
                    // progress, -1 degrade, and any other value, a missing key or JSON null keeps
                    // the same-status text.
                    String status = mContext.getString(R.string.training_status_same);
                    if (!jsonObject.isNull("training_status")) {
                        int trainingStatus = jsonObject.getInt("training_status");
                        switch (trainingStatus) {
                            case 1:
                                status = mContext.getString(R.string.training_status_progress);
                                break;
                            case -1:
                                status = mContext.getString(R.string.training_status_degrade);
                                break;
                        }
                    }
                    trainingStatusValue.setText(status);

                    // The estimated times also come from the top level, keyed by distance.
                    String estTime10km = Consts.strTime(jsonObject.getLong("10km_est_time"));
                    estTime10kmValue.setText(estTime10km);

                    String estTime21km = Consts.strTime(jsonObject.getLong("21km_est_time"));
                    estTime21kmValue.setText(estTime21km);

                    String estTime42km = Consts.strTime(jsonObject.getLong("42km_est_time"));
                    estTime42kmValue.setText(estTime42km);

                } catch (JSONException e) {
                    // A missing key or wrong type ends the update at that point; fields already
                    // filled keep their new values.
                    e.printStackTrace();
                }
            }
        });

    }

    public static GomoreSummaryFragment newInstance() {

        GomoreSummaryFragment f = new GomoreSummaryFragment();


        return f;
    }

    private void getGomoreTrainingLoad() {
        GetGomoreTrainingLoadTask task = new GetGomoreTrainingLoadTask(mContext);
        task.setTaskCallback(new GetGomoreTrainingLoadTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }

                drawChartTrainingLoad(jsonObject);
            }
        });

        // Send Request
        task.execute();
    }

    // 體能級數 Chart
    private void drawChartStamina(final JSONArray arrayStamina) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                try {
                    List<String> xVals = new ArrayList<>();
                    List<Entry> yValsLine = new ArrayList<>();

                    // 跡近行事曆顯示，由遠至近
                    for (int i = arrayStamina.length() - 1, j = 0; i >= 0; i--, j++) {

                        // Line Data
                        float legacy = arrayStamina.getInt(i);
                        // The loop walks the array backwards, so the last element gets x 0 and
                        // element 0, the value shown as current, ends rightmost; for [40, 35, 30]
                        // the entries are (30, 0), (35, 1), (40, 2). Every label is empty, so the
                        // x axis shows no text.
                        yValsLine.add(new Entry(legacy, j));

                        xVals.add("");
                    }

                    // 一條灰色的線
                    LineDataSet lineDataSet = new LineDataSet(yValsLine, "");
                    lineDataSet.setColor(ContextCompat.getColor(mContext, R.color.gray));
                    lineDataSet.setLineWidth(1.5f);
                    lineDataSet.setDrawCircles(false);
                    lineDataSet.setDrawValues(false);
                    LineData lineData = new LineData(xVals, lineDataSet);
                    lineData.setDrawValues(false);

                    // Only the line is added here; the stamina chart has no bar set.
                    CombinedData combinedData = new CombinedData(xVals);
                    combinedData.setData(lineData);

                    combinedChartStamina.setBackgroundColor(Color.WHITE);
                    combinedChartStamina.setDrawGridBackground(false);
                    combinedChartStamina.setDrawBarShadow(false);
                    combinedChartStamina.setTouchEnabled(false);
                    combinedChartStamina.setPinchZoom(false);
                    combinedChartStamina.setDoubleTapToZoomEnabled(false);
                    combinedChartStamina.setDescription("");

                    XAxis xAxis = combinedChartStamina.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setSpaceBetweenLabels(0);

                    // Legend Dot
                    Legend legend = combinedChartStamina.getLegend();
                    legend.setEnabled(false);

                    combinedChartStamina.getAxisLeft().setDrawLabels(true);
                    combinedChartStamina.getAxisLeft().setDrawAxisLine(true);
                    // The left axis starts at 0, so the line is drawn against a zero baseline; the
                    // right axis is turned off.
                    combinedChartStamina.getAxisLeft().setAxisMinValue(0f);
                    combinedChartStamina.getAxisRight().setEnabled(false);
                    combinedChartStamina.invalidate();
                    combinedChartStamina.animateY(1000, Easing.EasingOption.EaseInBack);
                    // The chart is fully configured before it receives its data, then redrawn.
                    combinedChartStamina.setData(combinedData);
                    combinedChartStamina.invalidate();



                    // Showing the shared layout here and in drawChartTrainingLoad means whichever
                    // chart is drawn first reveals it.
                    gomoreEntryLayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    // 訓練負荷 Chart
    private void drawChartTrainingLoad(final JSONObject jsonObject) {

        // Now is captured once, before posting, so every entry is measured against the same
        // moment.
        final Date nowDate = new Date(System.currentTimeMillis());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Reads data.training_load, an object path unlike the summary's data array.
                    JSONArray data = jsonObject.getJSONObject("data").getJSONArray("training_load");

                    List<String> xVals = new ArrayList<>();
                    List<BarEntry> yValsBar = new ArrayList<>();
                    List<Entry> yValsLine = new ArrayList<>();

                    // 只顯示最近 RECENTLY_DAYS 天的資料
                    long lastIndexOfWeek = -1;
                    int xVal = 0;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonData = data.getJSONObject(i);

                        Date date = Consts.timeToDate(jsonData.getString("time"), 0);
                        // Entries whose Consts.getDateDiff day count falls outside 0 to
                        // RECENTLY_DAYS - 1 are dropped.
                        long value = Consts.getDateDiff(date, nowDate, TimeUnit.DAYS);
                        // Inside the window, an entry is skipped when its day count equals that of
                        // the last accepted one, so only consecutive same-day repeats are removed;
                        // with counts 12, 3, 3, 2 the 12 is out of range, the first 3 gets x 0,
                        // the second 3 is skipped and 2 gets x 1.
                        if (value >= 0 && value < RECENTLY_DAYS) {
                            // 略過與前一筆同一天的資料
                            if (lastIndexOfWeek != value) {

                                // Line Data
                                float curSumStamina = (float) jsonData.getDouble("legacy_load_stamina");
                                yValsLine.add(new Entry(curSumStamina, xVal));

                                // Bar Chart
                                float workLoadStamina = (float) jsonData.getDouble("work_load_stamina");
                                yValsBar.add(new BarEntry(workLoadStamina, xVal));

                                xVals.add(Consts.getDayOfWeek(date));

                                // xVal grows only for accepted entries, so the line point, the bar
                                // and the weekday label of one day share the same x index.
                                xVal++;
                                lastIndexOfWeek = value;
                            }

                        }
                    }

                    // Bars show work_load_stamina and the gray line legacy_load_stamina over the
                    // same weekday labels.
                    BarDataSet barDataSet = new BarDataSet(yValsBar, "Today");
                    barDataSet.setDrawValues(false);
                    barDataSet.setColor(ContextCompat.getColor(mContext, R.color.star_yellow));
                    BarData barData = new BarData(xVals, barDataSet);

                    // 一條灰色的線
                    LineDataSet lineDataSet = new LineDataSet(yValsLine, "Past");
                    lineDataSet.setColor(ContextCompat.getColor(mContext, R.color.gray));
                    lineDataSet.setLineWidth(1.5f);
                    lineDataSet.setDrawCircles(false);
                    lineDataSet.setDrawValues(false);
                    LineData lineData = new LineData(xVals, lineDataSet);
                    lineData.setDrawValues(false);

                    CombinedData combinedData = new CombinedData(xVals);
                    combinedData.setData(lineData);
                    // Both line and bar data are added, so this chart draws bars with the line
                    // overlaid.
                    combinedData.setData(barData);

                    combinedChartTrainingLoad.setBackgroundColor(Color.WHITE);
                    combinedChartTrainingLoad.setDrawGridBackground(false);
                    combinedChartTrainingLoad.setDrawBarShadow(false);
                    combinedChartTrainingLoad.setTouchEnabled(false);
                    combinedChartTrainingLoad.setPinchZoom(false);
                    combinedChartTrainingLoad.setDoubleTapToZoomEnabled(false);
                    combinedChartTrainingLoad.setDescription("");

                    XAxis xAxis = combinedChartTrainingLoad.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setSpaceBetweenLabels(0);

                    combinedChartTrainingLoad.getAxisLeft().setDrawLabels(true);
                    combinedChartTrainingLoad.getAxisLeft().setDrawAxisLine(true);
                    // The left axis is capped at 6 with 6 labels requested, and the right axis is
                    // turned off.
                    combinedChartTrainingLoad.getAxisLeft().setAxisMaxValue(6f);
                    combinedChartTrainingLoad.getAxisLeft().setLabelCount(6, false);
                    combinedChartTrainingLoad.getAxisRight().setEnabled(false);
                    combinedChartTrainingLoad.invalidate();
                    combinedChartTrainingLoad.animateY(1000, Easing.EasingOption.EaseInBack);
                    combinedChartTrainingLoad.setData(combinedData);
                    combinedChartTrainingLoad.invalidate();

                    gomoreEntryLayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

	@Override
	public void msgDispatch(Message msg)
	{
	}

	@Override
	public int msgId() {
		return 0;
	}


}
