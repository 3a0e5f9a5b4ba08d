/*
 * Builds the whole setup form in code, without a layout file, and turns its current values into
 * the arguments of two background requests. The estimate button and the create button both read
 * the two spinner positions, the two text fields and the checked day numbers at the moment of the
 * click. Results come back through the two task callbacks, and each callback returns early once
 * the fragment is no longer added. The fragment is passed to the main activity's addFrag on resume
 * and removeFrag on pause. msgDispatch ignores every message, and msgId returns 0.
 */
package com.miviria.m1app.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.CreateTrainingPlanTask;
import com.miviria.m1app.frgs.utils.GetTrainingPlanEstimateTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Sets up a new training plan: the target race, a race time of the runner (a recent result or the
 * goal), the race date and the training days. The plan can be estimated first; once created on
 * the server, TrainingPlanFragment is told through "TRAINING_PLAN_SETUP_ON_FINISH" to load it, and
 * this screen closes.
 */
public class TrainingPlanSetupFragment extends MWFragment
        implements GetTrainingPlanEstimateTask.TaskCallback, CreateTrainingPlanTask.TaskCallback {

    // the indexes sent as target_type and grade_type
    private static final String[] TARGETS = { "5 km", "10 km", "Half marathon", "Marathon" };
    private static final String[] GRADE_TYPES = { "Recent race time", "Goal time" };
    // training_days values 1 (Monday) to 7 (Sunday)
    private static final String[] DAYS = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };

    /**
     * These views are created in onCreateView, and the click listeners and callbacks read them
     * later, so they are null until the view exists.
     */
    private Spinner target, gradeType;
    private EditText grade, endDate;
    /**
     * Holds one check box per entry of DAYS, in the same order, so index i stands for training day
     * i + 1 in trainingDays().
     */
    private final CheckBox[] days = new CheckBox[DAYS.length];
    private TextView estimate;
    private Button estimateButton, createButton;

    public static Fragment newInstance() {
        return new TrainingPlanSetupFragment();
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts 16 dp of padding to pixels through the activity's preferences helper. The host
        // must be an MWMainActivity, or the cast throws.
        int pad = (int) ((MWMainActivity) getActivity()).getPref().convertDpToPixel(16);
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);

        target = addSpinner(form, TARGETS);
        gradeType = addSpinner(form, GRADE_TYPES);
        grade = addEdit(form, "Race time (hh:mm:ss)", "00:30:00");
        // The default race date is twelve weeks from today. For example, a form opened on a Monday
        // proposes the Monday twelve weeks later.
        Calendar raceDay = Calendar.getInstance();
        raceDay.add(Calendar.WEEK_OF_YEAR, 12);
        // Locale.US keeps the digits and the pattern in plain ASCII whatever the device locale is,
        // so the text matches the yyyy-mm-dd hint.
        endDate = addEdit(form, "Race date (yyyy-mm-dd)",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(raceDay.getTime()));

        LinearLayout dayRow = new LinearLayout(getActivity());
        for (int i = 0; i < DAYS.length; i++) {
            days[i] = new CheckBox(getActivity());
            days[i].setText(DAYS[i]);
            // Odd indexes start checked, which is Tue, Thu and Sat, so the default training days
            // sent are 2, 4 and 6.
            days[i].setChecked(i % 2 == 1);
            dayRow.addView(days[i]);
        }
        form.addView(dayRow);

        estimateButton = new Button(getActivity());
        estimateButton.setText("Estimate");
        form.addView(estimateButton);
        estimate = new TextView(getActivity());
        form.addView(estimate);
        createButton = new Button(getActivity());
        createButton.setText("Create plan");
        form.addView(createButton);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(form);
        // covers the screens beneath it, as the layouts of the other screens do
        scrollView.setBackgroundResource(R.color.main_bg_color);
        // Makes the scroll view consume taps, so they do not reach the views of the screen
        // beneath.
        scrollView.setClickable(true);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        estimateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the values when the button is tapped, so each tap sends the form as it
                // stands then. This button stays enabled while the request runs.
                GetTrainingPlanEstimateTask task = new GetTrainingPlanEstimateTask(getActivity(),
                        target.getSelectedItemPosition(), gradeType.getSelectedItemPosition(),
                        grade.getText().toString(), endDate.getText().toString(), trainingDays());
                task.hook(TrainingPlanSetupFragment.this);
                task.execute();
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until onCreateTrainingPlanTaskFinish turns it back on, so a
                // second tap cannot start another creation while one is running.
                createButton.setEnabled(false);
                CreateTrainingPlanTask task = new CreateTrainingPlanTask(getActivity(),
                        target.getSelectedItemPosition(), gradeType.getSelectedItemPosition(),
                        grade.getText().toString(), endDate.getText().toString(), trainingDays());
                task.hook(TrainingPlanSetupFragment.this);
                task.execute();
            }
        });
    }

    /**
     * addFrag here is paired with removeFrag in onPause, so the activity knows of this fragment
     * only between resume and pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onGetTrainingPlanEstimateTaskFinish(int runLevel, String gradeEstimate) {
        // The task can finish after the fragment has been removed, when getActivity() would be
        // null. In that case the result is dropped.
        if (!isAdded()) return;
        // A null estimate is the failure signal, and runLevel is not shown in that case.
        if (gradeEstimate == null) {
            Toast.makeText(getActivity(), R.string.training_plan_error_general_failed, Toast.LENGTH_SHORT).show();
        } else {
            estimate.setText("Level " + runLevel + ", estimated race time " + gradeEstimate);
        }
    }

    @Override
    public void onCreateTrainingPlanTaskFinish(TaskResult taskResult, int status) {
        if (!isAdded()) return;
        // The button is re-enabled before the outcome is checked, so a failed attempt can be tried
        // again.
        createButton.setEnabled(true);
        if (taskResult == TaskResult.OK) {
            Intent intent = new Intent("TRAINING_PLAN_SETUP_ON_FINISH");
            // setPackage limits the broadcast to receivers inside this app's own package.
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
            // Pops this screen off the back stack, which returns the user to the screen it was
            // opened from.
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            Toast.makeText(getActivity(), R.string.training_plan_error_general_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects the 1-based numbers of the checked days as strings, in week order. For example,
     * checking Tue, Thu and Sat gives ["2", "4", "6"]. With nothing checked the list is empty and
     * is sent as it is.
     */
    private ArrayList<String> trainingDays() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < days.length; i++) {
            if (days[i].isChecked()) {
                list.add(String.valueOf(i + 1));
            }
        }
        return list;
    }

    /**
     * Appends a spinner that shows items with the platform dropdown item layout. The tasks send
     * the spinner's selected position, not the item text.
     */
    private Spinner addSpinner(LinearLayout form, String[] items) {
        Spinner spinner = new Spinner(getActivity());
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items));
        form.addView(spinner);
        return spinner;
    }

    /**
     * The field is prefilled with value, so the hint only appears after the user clears the text.
     */
    private EditText addEdit(LinearLayout form, String hint, String value) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        edit.setText(value);
        form.addView(edit);
        return edit;
    }
}
