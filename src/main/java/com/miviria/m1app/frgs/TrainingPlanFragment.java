/*
 * Shows the user's training plan as one ListView of phase headers, week headers and workout rows,
 * with rest days inserted for the current week. Two things start GetTrainingPlanTask: onCreateView
 * and a "TRAINING_PLAN_SETUP_ON_FINISH" broadcast. Its callback, onGetTrainingPlanTaskFinish,
 * builds the rows in TrainingPlanAdapter and then picks the footers. The reset menu item starts
 * DeleteTrainingPlanTask and clears the rows and the "trainingPlanSetupMisc" preferences; the
 * delete callback then fetches again. Three footer views are swapped by hand: a loading row while
 * a task runs, then a logo row, plus an add-plan row that opens the setup screen when there is no
 * plan.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.TrainingPlan;
import com.miviria.m1app.frgs.utils.DeleteTrainingPlanTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetTrainingPlanTask;
import com.miviria.m1app.frgs.utils.GetUserRunLevel;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each fetch or delete task is hooked to this instance before execute, so both task callbacks come
 * back here.
 */
public class TrainingPlanFragment extends MWFragment implements GetTrainingPlanTask.TaskCallback, DeleteTrainingPlanTask.TaskCallback {
    /**
     * The title, today button and settings icon live in this layout. It is hidden while there is
     * no plan and shown once a fetch returns at least one row.
     */
    private RelativeLayout miscLayout;
    private Button today;
    private ImageView setting;
    private TextView title;
    private ListView list;

    /**
     * These footer views are inflated once in initViews and then added or removed as the list
     * state changes.
     */
    private View mLoadingView;
    private View mAddTrainingPlanView;
    private View mC4gLogoView;
    /**
     * Created in onCreateView before initViews, which needs it for setAdapter and the first today
     * scroll.
     */
    private TrainingPlanAdapter mAdapter;

    /**
     * Created and registered in onAttach and unregistered in onDetach, so it lives for the whole
     * attachment, not only while the view exists.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * This fragment handles no messages, and msgId reports 0.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // On the setup-finished broadcast, the loading footer replaces the logo and add-plan
        // footers and the plan is fetched again. The rows are then built through
        // onGetTrainingPlanTaskFinish.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    case "TRAINING_PLAN_SETUP_ON_FINISH":
                        list.removeFooterView(mAddTrainingPlanView);
                        list.removeFooterView(mC4gLogoView);
                        list.addFooterView(mLoadingView);
                        GetTrainingPlanTask getTrainingPlanTask = new GetTrainingPlanTask(getActivity());
                        getTrainingPlanTask.hook(TrainingPlanFragment.this);
                        getTrainingPlanTask.execute();

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                                "trainingPlanSetupMisc", Context.MODE_PRIVATE);
                        // The run level is fetched only while these preferences lack "runLevel".
                        // The reset menu clears these preferences, so a later setup fetches it
                        // again.
                        if (!sharedPreferences.contains("runLevel")){
                            new GetUserRunLevel(getActivity()).execute();
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TRAINING_PLAN_SETUP_ON_FINISH");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(context, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_training_plan, container, false);
        mAdapter = new TrainingPlanAdapter();
        findViews(view);
        initViews();
        // Initial fetch. The loading footer added in initViews stays until the callback removes
        // it.
        GetTrainingPlanTask getTrainingPlanTask = new GetTrainingPlanTask(getActivity());
        getTrainingPlanTask.hook(TrainingPlanFragment.this);
        getTrainingPlanTask.execute();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "trainingPlanSetupMisc", Context.MODE_PRIVATE);
        if (!sharedPreferences.contains("runLevel")){
            new GetUserRunLevel(getActivity()).execute();
        }
        return view;
    }

    @Override
    public void onResume() {
        // The cast requires the host to be MWMainActivity. Pairing addFrag here with removeFrag in
        // onPause limits the registration to the time the fragment is resumed.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    public static Fragment newInstance() {
        return new TrainingPlanFragment();
    }

    private void findViews(View view) {
        miscLayout = view.findViewById(R.id.trainingPlanFrag_miscLayout);
        today = view.findViewById(R.id.trainingPlanFrag_today);
        setting = view.findViewById(R.id.trainingPlanFrag_setting);
        title = view.findViewById(R.id.trainingPlanFrag_title);
        list = view.findViewById(R.id.trainingPlanFrag_list);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater.inflate(R.layout.item_loading, null);
        mAddTrainingPlanView = inflater.inflate(R.layout.item_add_training_plan, null);
        // The add-plan footer opens the setup screen. Only an MWMainActivity host can switch
        // fragments, so any other host ignores the click.
        mAddTrainingPlanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity instanceof MWMainActivity) {
                    ((MWMainActivity) fragmentActivity).replaceFragment(
                            FragUtils.FragID.TRAINING_PLAN_SETUP,
                            false, true, null);
                }
            }
        });
        mC4gLogoView = inflater.inflate(R.layout.item_c4g_logo, null);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the first row dated today, or to row 0 when no row is.
                list.smoothScrollToPosition(mAdapter.getTodayPosition());
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getActivity(), setting);

                popup.getMenuInflater().inflate(R.menu.training_plan_setting, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the reset item does anything. The listener returns true for any
                        // item, which marks the click as consumed.
                        if (item.getItemId() == R.id.trainingPlanMenu_reset) {

                            //Check network connectivity
                            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().
                                    getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                            // Reset needs a connected active network. Without one, nothing changes
                            // and a toast says so.
                            if (networkInfo != null && networkInfo.isConnected()) {
                                list.removeFooterView(mAddTrainingPlanView);
                                list.removeFooterView(mC4gLogoView);
                                list.addFooterView(mLoadingView);

                                DeleteTrainingPlanTask deleteTrainingPlanTask =
                                        new DeleteTrainingPlanTask(getActivity());
                                deleteTrainingPlanTask.hook(TrainingPlanFragment.this);
                                deleteTrainingPlanTask.execute();
                                // The rows are cleared at once rather than when the delete
                                // finishes, so the old plan vanishes and only the loading footer
                                // shows.
                                mAdapter.clear();
                                mAdapter.notifyDataSetChanged();
                                miscLayout.setVisibility(View.GONE);
                                // commit writes synchronously, so "runLevel" is already gone
                                // before any later check of it.
                                getActivity().getSharedPreferences("trainingPlanSetupMisc",
                                        Context.MODE_PRIVATE).edit().clear().commit();
                            } else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.no_network),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // All three footers are added before setAdapter so ListView wraps the adapter with footer
        // support; later addFooterView and removeFooterView calls then work on every platform
        // version. The add-plan and logo footers are removed again below, leaving only the loading
        // row.
        list.addFooterView(mLoadingView);
        list.addFooterView(mAddTrainingPlanView);
        list.addFooterView(mC4gLogoView);
        list.setAdapter(mAdapter);
        // The adapter is still empty here, so getTodayPosition returns 0.
        list.smoothScrollToPosition(mAdapter.getTodayPosition());

        list.removeFooterView(mAddTrainingPlanView);
        list.removeFooterView(mC4gLogoView);
    }

    @Override
    public void onGetTrainingPlanTaskFinish(TaskResult taskResult, ArrayList<TrainingPlan> trainingPlans) {
        // Rows are built only when the task succeeds. The footer handling after this block runs in
        // either case.
        if (taskResult == TaskResult.OK) {
            Calendar c_week = Calendar.getInstance();
            c_week.setFirstDayOfWeek(Calendar.MONDAY);
            int today_year = c_week.get(Calendar.YEAR);
            int today_week = c_week.get(Calendar.WEEK_OF_YEAR);
            // Week numbering crosses year ends. A late-December day can fall in week 1 of the next
            // year, and an early-January day in week 51 or later of the previous year. The year is
            // shifted so that year and week name the same week; for example, a December day that
            // reports week 1 uses next year's week 1.
            if (today_week == 1 && c_week.get(Calendar.MONTH) == Calendar.DECEMBER) {
                today_year++;
            } else if (today_week > 50 && c_week.get(Calendar.MONTH) == Calendar.JANUARY) {
                today_year--;
            }

            // A cleared calendar with only YEAR and WEEK_OF_YEAR set resolves to midnight on the
            // first day of that week, Monday here. c_next gives the following Monday; a week
            // number past the year's last week rolls into the next year because Calendar is
            // lenient by default.
            Calendar c_start = Calendar.getInstance();
            c_start.clear();
            c_start.setFirstDayOfWeek(Calendar.MONDAY);
            c_start.set(Calendar.YEAR, today_year);
            c_start.set(Calendar.WEEK_OF_YEAR, today_week);
            Calendar c_next = Calendar.getInstance();
            c_next.clear();
            c_next.setFirstDayOfWeek(Calendar.MONDAY);
            c_next.set(Calendar.YEAR, today_year);
            c_next.set(Calendar.WEEK_OF_YEAR, today_week + 1);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Both Mondays become yyyy-MM-dd strings, the same form as workout dates. They are
            // then parsed back into midnight Dates s and n for the range checks below; if parsing
            // fails they stay null.
            String start = String.format("%04d-%02d-%02d", c_start.get(Calendar.YEAR),
                    c_start.get(Calendar.MONTH) + 1, c_start.get(Calendar.DAY_OF_MONTH));
            String next = String.format("%04d-%02d-%02d", c_next.get(Calendar.YEAR),
                    c_next.get(Calendar.MONTH) + 1, c_next.get(Calendar.DAY_OF_MONTH));

            Date s = null, n = null;
            try {
                s = simpleDateFormat.parse(start);
                n = simpleDateFormat.parse(next);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //check rest day
            ArrayList<String> restDay = new ArrayList<>();
            // Walks the seven days from Monday. Each day that has no workout of that date anywhere
            // in the plan is added, in order, to restDay. When the loop ends, c_start sits on the
            // next Monday.
            for (int i = 0; i < 7; i++) {
                boolean isRest = true;
                for (int j = 0; j < trainingPlans.size(); j++) {
                    if (trainingPlans.get(j).getWorkoutDate().equals(start)) {
                        isRest = false;
                        break;
                    }
                }
                if (isRest) {
                    restDay.add(start);
                }
                c_start.add(Calendar.DAY_OF_YEAR, 1);
                start = String.format("%04d-%02d-%02d", c_start.get(Calendar.YEAR),
                        c_start.get(Calendar.MONTH) + 1, c_start.get(Calendar.DAY_OF_MONTH));
            }

            // These track the previous row's phase, week and workout, so a header or workout row
            // is added only when the value changes. The input must therefore keep each phase, week
            // and workout in one run. For example, input rows with workout ids 5, 5, 6 in one week
            // give one week header and two workout rows.
            String tmpPhaseName = "";
            int tmpWeekNum = 0;
            int lastWorkoutId = 0;

            int restDayIndex = 0;
            for (int i = 0; i < trainingPlans.size(); i++) {
                Date day = null;
                try {
                    day = simpleDateFormat.parse(trainingPlans.get(i).getWorkoutDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A phase header is added on each change of phase name. Because the tracked name
                // starts empty, the first row starts a phase unless its own phase name is empty.
                if (!tmpPhaseName.equals(trainingPlans.get(i).getPhaseName())) {
                    tmpPhaseName = trainingPlans.get(i).getPhaseName();
                    mAdapter.add(new TrainingPlan(tmpPhaseName));
                }
                // A week header is added on each change of week number and holds both the number
                // and the total for the "n/total" label.
                if (tmpWeekNum != trainingPlans.get(i).getWeekNum()) {
                    tmpWeekNum = trainingPlans.get(i).getWeekNum();
                    mAdapter.add(new TrainingPlan(tmpWeekNum, trainingPlans.get(i).getWeekNumTotal()));
                }
                // Several input rows can share one workout id. Only the first row of each run
                // becomes a list row.
                if (lastWorkoutId != trainingPlans.get(i).getWorkoutId()) {
                    //check rest day
                    if (s.compareTo(day) <= 0 && n.compareTo(day) >= 0) {
                        // restDayIndex persists across workouts, so each rest day is added at most
                        // once and scanning resumes where the last workout stopped. For example,
                        // with rest on Tuesday and Thursday and a workout on Wednesday, the
                        // Wednesday workout adds Tuesday and then stops at Thursday.
                        for (int j = restDayIndex; j < restDay.size(); j++) {
                            Date tmpDay = null;
                            try {
                                tmpDay = simpleDateFormat.parse(restDay.get(j));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // restDay is in date order, so the first rest day that is not before
                            // this workout ends the scan.
                            if (tmpDay.compareTo(day) >= 0) {
                                //next day is after this, break it
                                break;
                            }

                            //if there is a workout, keep going
                            boolean isRest = true;
                            for (int k = 0; k < trainingPlans.size(); k++) {
                                if (restDay.get(j).equals(trainingPlans.get(k).getWorkoutDate())) {
                                    isRest = false;
                                    break;
                                }
                            }

                            // A rest row uses workout id 0, the NONE type and the rest-day text as
                            // its purpose. The row click handler recognises rest rows by that
                            // text.
                            if (isRest) {
                                //add rest day
                                mAdapter.add(new TrainingPlan(0, restDay.get(j),
                                        TrainingPlanDetailFragment.WorkoutRaceTypeIdEnum.NONE.value(),
                                        getString(R.string.training_plan_rest_day), 0));
                            }
                            restDayIndex++;
                        }
                    }
                    lastWorkoutId = trainingPlans.get(i).getWorkoutId();
                    // The workout row copies id, date, type, purpose and minutes from the first
                    // input row of that workout.
                    mAdapter.add(new TrainingPlan(trainingPlans.get(i).getWorkoutId(),
                            trainingPlans.get(i).getWorkoutDate(),
                            trainingPlans.get(i).getWorkoutRaceTypeId(),
                            trainingPlans.get(i).getWorkoutPurpose(),
                            trainingPlans.get(i).getWorkoutMins()));
                }
            }
            // add does not notify the list, so this single notify redraws once all rows are in.
            mAdapter.notifyDataSetChanged();
        }
        // The footer choice depends only on the list size, whatever the task result. An empty list
        // shows the logo above the add-plan footer and hides the header area.
        list.removeFooterView(mLoadingView);
        if (trainingPlans.size() == 0) {
            list.addFooterView(mC4gLogoView);
            list.addFooterView(mAddTrainingPlanView);
            miscLayout.setVisibility(View.GONE);
        }
        else {
            list.removeFooterView(mAddTrainingPlanView);
            list.addFooterView(mC4gLogoView);
            miscLayout.setVisibility(View.VISIBLE);
            // The title comes from the first input row's plan name.
            title.setText(trainingPlans.get(0).getPlanName());
        }
    }

    @Override
    public void onDeleteTrainingPlanTaskFinish() {
        // Fetches again after a delete. The loading footer set by the reset item stays until this
        // fetch's callback runs.
        GetTrainingPlanTask getTrainingPlanTask = new GetTrainingPlanTask(getActivity());
        getTrainingPlanTask.hook(this);
        getTrainingPlanTask.execute();
    }

    /**
     * Holds a flat list of rows in three display types: 0 for a phase header, 1 for a week header,
     * 2 for a workout or rest day. add, addAll and clear change the rows without notifying, so
     * callers must call notifyDataSetChanged themselves.
     */
    public class TrainingPlanAdapter extends BaseAdapter {
        private ArrayList<TrainingPlan> trainingPlans = new ArrayList<>();

        @Override
        public int getCount() {
            return trainingPlans.size();
        }

        @Override
        public Object getItem(int i) {
            // getView reads trainingPlans directly instead of going through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return trainingPlans.get(position).getDisplayType();
        }

        /**
         * Must cover display types 0 to 2, because ListView requires every getItemViewType result
         * to be at least 0 and below this count.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final TrainingPlan trainingPlan = trainingPlans.get(i);
            PhaseViewHolder phaseViewHolder = null;
            WeekViewHolder weekViewHolder = null;
            WorkoutViewHolder workoutViewHolder = null;
            int displayType = getItemViewType(i);

            switch (displayType) {
                case 0:
                    // ListView passes back only a recycled view of the same type, so an existing
                    // view's tag is the matching holder. A new view is inflated and tagged once.
                    if (view == null) {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_training_plan_phase, null);
                        phaseViewHolder = new PhaseViewHolder();
                        phaseViewHolder.phaseTitle = view.findViewById(R.id.trainingPlanGroupItem_title);
                        view.setTag(phaseViewHolder);
                    }
                    else {
                        phaseViewHolder = (PhaseViewHolder)view.getTag();
                    }
                    phaseViewHolder.phaseTitle.setText(trainingPlan.getPhaseName());
                    break;
                case 1:
                    if (view == null) {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_training_plan_week, null);
                        weekViewHolder = new WeekViewHolder();
                        weekViewHolder.weekTitle = view.findViewById(R.id.trainingPlanWeekItem_title);
                        view.setTag(weekViewHolder);
                    }
                    else {
                        weekViewHolder = (WeekViewHolder)view.getTag();
                    }
                    weekViewHolder.weekTitle.setText(String.format("%d/%d", trainingPlan.getWeekNum(), trainingPlan.getWeekNumTotal()));
                    break;
                case 2:
                    if (view == null) {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_training_plan_workout, null);
                        workoutViewHolder = new WorkoutViewHolder();
                        workoutViewHolder.workoutLayout = view.findViewById(R.id.trainingPlanWorkoutItem);
                        workoutViewHolder.workoutDate = view.findViewById(R.id.trainingPlanWorkoutItem_date);
                        workoutViewHolder.workoutPurpose = view.findViewById(R.id.trainingPlanWorkoutItem_purpose);
                        workoutViewHolder.workoutType = view.findViewById(R.id.trainingPlanWorkoutItem_type);
                        view.setTag(workoutViewHolder);
                    }
                    else {
                        workoutViewHolder = (WorkoutViewHolder)view.getTag();
                    }
                    // The icon and text depend on the type. Muscle shows the purpose alone; run
                    // appends the minutes, so purpose "Easy" with 30 minutes gives "Easy:30分鐘".
                    // Other types, rest days included, hide the icon but keep its space.
                    if (trainingPlan.getWorkoutRaceTypeId() == TrainingPlanDetailFragment.WorkoutRaceTypeIdEnum.MUSCLE.value()) {
                        workoutViewHolder.workoutType.setVisibility(View.VISIBLE);
                        workoutViewHolder.workoutType.setImageResource(R.drawable.ic_c4g_muscle);
                        workoutViewHolder.workoutPurpose.setText(trainingPlan.getWorkoutPurpose());
                    }
                    else if (trainingPlan.getWorkoutRaceTypeId() == TrainingPlanDetailFragment.WorkoutRaceTypeIdEnum.RUN.value()) {
                        workoutViewHolder.workoutType.setVisibility(View.VISIBLE);
                        workoutViewHolder.workoutType.setImageResource(R.drawable.ic_c4g_run);
                        workoutViewHolder.workoutPurpose.setText(String.format("%s:%d分鐘", trainingPlan.getWorkoutPurpose(), trainingPlan.getWorkoutMins()));
                    }
                    else {
                        workoutViewHolder.workoutType.setVisibility(View.INVISIBLE);
                        workoutViewHolder.workoutPurpose.setText(trainingPlan.getWorkoutPurpose());
                    }
                    // The listener is reset on every bind; otherwise a recycled view would keep an
                    // earlier row's plan.
                    workoutViewHolder.workoutLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //goto next page
                            FragmentActivity fragmentActivity = getActivity();
                            // Rest rows, found by their purpose text, open nothing. Any other
                            // workout opens the detail screen with its id.
                            if (fragmentActivity instanceof MWMainActivity
                                    && !trainingPlan.getWorkoutPurpose().equals(getString(R.string.training_plan_rest_day))) {
                                ((MWMainActivity)fragmentActivity).replaceFragment(
                                        FragUtils.FragID.TRAINING_PLAN_DETAIL,
                                        false, true, trainingPlan.getWorkoutId());
                            }
                        }
                    });

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String today_s = simpleDateFormat.format(new Date());
                    // Today's row reads "Today" on a highlighted background. The else branch
                    // resets the background because the view may be recycled from today's row.
                    if (trainingPlan.getWorkoutDate().equals(today_s)) {
                        workoutViewHolder.workoutDate.setText("Today");
                        workoutViewHolder.workoutLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.item_my_ranking_bg));
                    }
                    else {
                        // From a yyyy-MM-dd date, the month characters 5 to 7 and day characters 8
                        // to 10 form "MMdd". The span then enlarges the day digits, positions 2 to
                        // 4, by 1.5 times.
                        SpannableString date = new SpannableString(String.format("%s%s", trainingPlan.getWorkoutDate().substring(5, 7), trainingPlan.getWorkoutDate().substring(8, 10)));
                        date.setSpan(new RelativeSizeSpan(1.5f), 2, 4, 0);
                        workoutViewHolder.workoutDate.setText(date);
                        workoutViewHolder.workoutLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // When the row before has the same date, this row's date is hidden, so several
                    // workouts on one day show it once. Index 0 is never compared.
                    int pos = i - 1;
                    if (pos > 0 && trainingPlan.getWorkoutDate().equals(trainingPlans.get(pos).getWorkoutDate())) {
                        workoutViewHolder.workoutDate.setVisibility(View.INVISIBLE);
                    }
                    else {
                        workoutViewHolder.workoutDate.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return view;
        }

        /**
         * Changes the rows without notifying; the caller must call notifyDataSetChanged.
         */
        public void add(TrainingPlan trainingPlan) {
            trainingPlans.add(trainingPlan);
        }

        public void addAll(ArrayList<TrainingPlan> list) {
            trainingPlans.addAll(list);
        }

        public void clear() {
            trainingPlans.clear();
        }

        /**
         * Returns the index of the first row dated today in yyyy-MM-dd, or 0 when no row matches
         * or the list is empty. Rows whose date is null are skipped by the null check.
         */
        public int getTodayPosition() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String today = simpleDateFormat.format(new Date());
            int position = 0;
            for (int i = 0; i < trainingPlans.size(); i++) {
                String d = trainingPlans.get(i).getWorkoutDate();
                if (d != null && d.equals(today)) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        public class PhaseViewHolder {
            TextView phaseTitle;
        }

        public class WeekViewHolder {
            TextView weekTitle;
        }

        public class WorkoutViewHolder {
            LinearLayout workoutLayout;
            TextView workoutDate;
            TextView workoutPurpose;
            ImageView workoutType;
        }
    }
}
