/*
 * Lets the user record a body weight for today and charts the records of the last 90 days.
 * initViews stamps the current time in seconds, loads records through GetWeightTask, and wires
 * both the add button and the keyboard Done action to prepareAddWeight. A successful AddWeightTask
 * triggers a fresh load, so after a save the chart and button state come from the reloaded
 * records. supplementWeight fills gaps between records with copies of the earlier entry, and
 * createChart then swaps a new chart into the container.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Sport;
import com.miviria.m1app.datas.UserWeight;
import com.miviria.m1app.frgs.utils.AddWeightTask;
import com.miviria.m1app.frgs.utils.GetWeightTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.utils.CustomLineChartNew;

import java.util.ArrayList;
import java.util.List;

public class WeightManageFragment extends MWFragment {

    private static final String TAG = WeightManageFragment.class.getSimpleName();

    /**
     * Day count passed to Consts.getLongDateBefore for the lower bound of each load.
     */
    private static final int DATE_BEFORE = 90;

    private EditText editTextWeight;
    private TextView textViewDate;
    private Button buttonAdd;
    private LinearLayout layoutWeightChart;

    private CustomLineChartNew customLineChartNew;

    /**
     * Seconds since the epoch, set once per view creation; it serves as the upper bound of each
     * load, the stamp of a new weight and the source of the date label.
     */
    private long currentTimeStamp;

    private Context mContext;
    private InputMethodManager inputMethodManager;

    /**
     * Kept so that onPause and prepareAddWeight can hide the keyboard using this view's window
     * token.
     */
    private View currentView;

    public WeightManageFragment() {
    }

    @Override
    public int msgId() {
        return 598048;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    public static WeightManageFragment newInstance() {
        WeightManageFragment fragment = new WeightManageFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen is left.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_weight_management, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        editTextWeight = view.findViewById(R.id.fragWeightManagement_weightEdit);
        textViewDate = view.findViewById(R.id.fragWeightManagement_date);
        buttonAdd = view.findViewById(R.id.fragWeightManagement_weightAdd);
        layoutWeightChart = view.findViewById(R.id.fragWeightManagement_weightChart);
    }

    private void initViews() {
        currentTimeStamp = System.currentTimeMillis()/1000;

        // Format type 0 is used for this date label, and type 2 for the chart's axis labels.
        textViewDate.setText(Consts.getDateFormatWithType(currentTimeStamp, 0));

        prepareGetWeight();

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareAddWeight();
            }
        });

        editTextWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action saves; any other editor action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    prepareAddWeight();
                    return true;
                }
                return false;
            }
        });
    }

    private void prepareAddWeight() {
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        String weight = editTextWeight.getText().toString();

        // An empty field shows an inline error and nothing is sent; otherwise the text is passed
        // to AddWeightTask exactly as typed.
        if(TextUtils.isEmpty(weight)){
            editTextWeight.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }

        // The button is locked while the save runs. A failed save restores its previous state so
        // the user can retry; success reloads the data.
        final CharSequence previousText = buttonAdd.getText();
        final android.graphics.drawable.Drawable previousBackground = buttonAdd.getBackground();
        buttonAdd.setText(mContext.getString(R.string.complete));
        buttonAdd.setBackgroundResource(R.drawable.shape_message_self);
        buttonAdd.setClickable(false);

        // The new weight is stamped with currentTimeStamp, not with the time of the click.
        AddWeightTask addWeightTask = new AddWeightTask(mContext, weight, currentTimeStamp);
        addWeightTask.setupTaskCallback(new AddWeightTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<UserWeight> userWeightArray) {
                // On success the button stays locked unless refreshWeight reopens it as a modify
                // button; on failure the saved text, background and clickability are restored.
                if(result){
                    prepareGetWeight();
                } else {
                    buttonAdd.setText(previousText);
                    buttonAdd.setBackgroundDrawable(previousBackground);
                    buttonAdd.setClickable(true);
                }
            }
        });
        addWeightTask.execute();
    }

    private void prepareGetWeight() {
        // Loads from 90 days back up to currentTimeStamp; a failed load is ignored and the
        // previous chart stays.
        long before = Consts.getLongDateBefore(DATE_BEFORE);

        GetWeightTask getWeightTask = new GetWeightTask(mContext, before, currentTimeStamp);
        getWeightTask.setupTaskCallback(new GetWeightTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<UserWeight> userWeightArray) {
                if(result){
                    refreshWeight(userWeightArray);
                }
            }
        });
        getWeightTask.execute();
    }

    private void refreshWeight(ArrayList<UserWeight> userWeightArray){
        if (userWeightArray != null && userWeightArray.size() > 0){
            // The last element is taken as the latest record, so the list is expected in ascending
            // time order, as the gap filling also needs.
            UserWeight lastWeightObject = userWeightArray.get(userWeightArray.size()-1);
            long stamp = lastWeightObject.getTimeStamp();

            // When Consts.dayOfYearDiff returns 1 for now and the last stamp, the field is
            // pre-filled with that weight to one decimal, e.g. 72.46 shows as 72.5, and the button
            // becomes a clickable modify button.
            if(Consts.dayOfYearDiff(currentTimeStamp, stamp) == 1) {
                editTextWeight.setText(String.format("%.1f",lastWeightObject.getWeight()));
                buttonAdd.setText(mContext.getString(R.string.item_modify));
                buttonAdd.setBackgroundResource(R.drawable.shape_radius_green);
                buttonAdd.setClickable(true);
            }

            supplementWeight(userWeightArray);
        }
    }

    private void supplementWeight(ArrayList<UserWeight> userWeightArray) {
        ArrayList<UserWeight> resultArray = new ArrayList<>();

        UserWeight beforeUserWeight = null;

        // Each record is added in order, preceded by any fillers for the gap since the previous
        // record; after the last record the gap up to now is filled.
        for(int i = 0; i < userWeightArray.size(); i ++){
            UserWeight currentUserWeight = userWeightArray.get(i);

            if(i > 0 && i < userWeightArray.size() && beforeUserWeight != null){
                long stampCurrent = currentUserWeight.getTimeStamp();
                long stampBefore = beforeUserWeight.getTimeStamp();

                int dayOfYearDiff = Consts.dayOfYearDiff(stampCurrent, stampBefore);

                // A diff d above 2 adds d minus 2 copies of the earlier record on the following
                // days, e.g. d = 5 inserts entries at +1, +2 and +3 days; a diff of 2 or less adds
                // none.
                if(dayOfYearDiff > 2){
                    for(int j = 0; j < dayOfYearDiff - 2; j ++){
                        UserWeight userWeight = makeDiffWeight(beforeUserWeight, j+1);
                        resultArray.add(userWeight);
                    }
                }
            }

            resultArray.add(currentUserWeight);

            // The trailing gap is measured against the live clock, not currentTimeStamp.
            if(i == userWeightArray.size()-1){
                long stampCurrent = currentUserWeight.getTimeStamp();
                long stampNow = System.currentTimeMillis()/1000;

                int dayOfYearDiff = Consts.dayOfYearDiff(stampNow, stampCurrent);

                if(dayOfYearDiff > 2){
                    for(int j = 0; j < dayOfYearDiff - 2; j ++){
                        UserWeight userWeight = makeDiffWeight(currentUserWeight, j+1);
                        resultArray.add(userWeight);
                    }
                }
            }

            beforeUserWeight = currentUserWeight;
        }

        createChart(resultArray);
    }

    /**
     * Copies weight and BMI, and moves the stamp forward by multiplication days through
     * Consts.getNextDay.
     */
    private UserWeight makeDiffWeight(UserWeight userWeightBefore, int multiplication){
        long stamp = userWeightBefore.getTimeStamp();

        UserWeight userWeight = new UserWeight();
        userWeight.setWeight(userWeightBefore.getWeight());
        userWeight.setBmi(userWeightBefore.getBmi());
        userWeight.setTimeStamp(Consts.getNextDay(stamp, multiplication));
        return userWeight;
    }

    private void createChart(ArrayList<UserWeight> userWeightArray) {
        ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
        List<String> xValues = new ArrayList<String>();
        for(int i = 0; i < userWeightArray.size(); i ++){
            UserWeight userWeightObject = userWeightArray.get(i);
            // The x value is the list position, not time, so filled-in days are spaced the same as
            // real records; the matching date label goes into xValues.
            valsComp1.add(new Entry(userWeightObject.getWeight(), i));
            xValues.add(Consts.getDateFormatWithType(userWeightObject.getTimeStamp(), 2));
        }
        customLineChartNew = new CustomLineChartNew(mContext, null, mContext.getString(R.string.item_weight_change), xValues, valsComp1,Sport.CHART_WEIGHT, -1, 0);

        // The previous chart is removed, so each reload replaces it instead of stacking a second
        // one.
        if(layoutWeightChart.getChildCount() > 0)
            layoutWeightChart.removeAllViews();

        layoutWeightChart.addView(customLineChartNew);
    }
}
