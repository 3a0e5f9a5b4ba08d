/*
 * Shows a weekly activity report that is fetched in the background and filled in once the reply
 * arrives. onCreateView inflates the layout, findViews stores every widget in a field, initViews
 * hides the content area, and a GetLastWeekReportTask is started with this fragment hooked as its
 * callback. When the task reports back, onGetReviewTaskFinish checks the JSON reply and fills the
 * date range, the level badge and each metric row from "last_week", "compare_week" and the
 * top-level "data" object. If there are no records it shows the no-record text instead, and then
 * it hides the loading indicator. setFontSize enlarges the numbers inside each formatted string.
 */
package com.miviria.m1app.frgs;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.GetLastWeekReportTask;
import com.miviria.m1app.frgs.utils.TaskResult;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Receives the report through the TaskCallback interface, so the task calls back into this
 * instance once it finishes.
 */
public class ReviewWeekFragment extends Fragment implements GetLastWeekReportTask.TaskCallback {

    /**
     * Container for the whole report. It is hidden by initViews and made visible only when a reply
     * passes the checks in onGetReviewTaskFinish.
     */
    LinearLayout reviewChildFragLayout;
    /**
     * Text widgets written by onGetReviewTaskFinish. reviewChildFrag_noRecord is made visible only
     * when the week has zero records and is hidden after a filled report.
     */
    TextView reviewChildFrag_range, reviewChildFrag_sportTimes,
            reviewChildFrag_runDistance, reviewChildFrag_runDistancePercentage,
            reviewChildFrag_bikeDistance, reviewChildFrag_bikeDistancePercentage,
            reviewChildFrag_swimDistance, reviewChildFrag_swimDistancePercentage,
            reviewChildFrag_calories, reviewChildFrag_caloriesPercentage,
            reviewChildFrag_totalTime, reviewChildFrag_totalTimePercentage,
            reviewChildFrag_longestDistance, reviewChildFrag_longestDistancePercentage,
            reviewChildFrag_longestTime, reviewChildFrag_longestTimePercentage,
            reviewChildFrag_fastest, reviewChildFrag_fastestPercentage, reviewChildFrag_levelText,
            reviewChildFrag_noRecord;
    ImageView reviewChildFrag_levelImage;
    /**
     * Row containers. A row is set to GONE when its last-week value is zero, or when the week has
     * no records at all.
     */
    LinearLayout reviewChildFrag_level, reviewChildFrag_runLayout, reviewChildFrag_bikeDistanceLayout,
            reviewChildFrag_swimDistanceLayout, reviewChildFrag_caloriesLayout, reviewChildFrag_totalTimeLayout,
            reviewChildFrag_longestDistanceLayout, reviewChildFrag_longestTimeLayout, reviewChildFrag_fastestLayout;
    /**
     * Loading indicator, hidden only at the end of onGetReviewTaskFinish. Any early return leaves
     * it showing.
     */
    ProgressBar reviewFrag_loading;

    public ReviewWeekFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_review_week, container, false);

        // Views must be bound before initViews and before the callback runs, because both use
        // these fields directly.
        findViews(v);
        initViews();

        // A new task is created each time the view is created, so rebuilding the view requests the
        // report again. The result arrives later in onGetReviewTaskFinish.
        GetLastWeekReportTask task = new GetLastWeekReportTask(getActivity());
        task.hook(this);
        task.execute();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Takes no arguments and puts nothing in an arguments bundle. All content comes from the task
     * started in onCreateView.
     */
    public static ReviewWeekFragment newInstance() {

        return new ReviewWeekFragment();
    }


    /**
     * The TaskResult argument is not read here. Only the JSON reply decides what is shown.
     */
    @Override
    public void onGetReviewTaskFinish(TaskResult result, JSONObject res) {

        // The reply can arrive after the fragment has been detached, and getActivity() would then
        // give no activity to read resources from. A null reply also ends here.
        if (res == null || !this.isAdded())
            return;

        JSONObject checkData = res.optJSONObject("data");
        // "compare_week" is required only when "record_count" is non-zero, because only that
        // branch reads compareWeek. An empty week may omit it and still shows the no-record view.
        if (checkData == null || checkData.optJSONObject("last_week") == null
                || (checkData.optJSONObject("compare_week") == null
                && checkData.optJSONObject("last_week").optInt("record_count") != 0))
            return;

        reviewChildFragLayout.setVisibility(View.VISIBLE);

        // A response without "data" or "last_week", or without "compare_week" when records exist,
        // has already returned above, leaving the loading indicator visible.
        JSONObject data = res.optJSONObject("data");
        JSONObject lastWeek = data.optJSONObject("last_week");
        JSONObject compareWeek = data.optJSONObject("compare_week");

        // getActivity() is attached here because of the isAdded check at the top of the method.
        Resources r = getActivity().getResources();

        Calendar startTime = Calendar.getInstance();
        // The reply carries timestamps in seconds. Multiplying by 1000L converts them to
        // milliseconds in long arithmetic. Calendar.getInstance uses the device's default time
        // zone.
        startTime.setTimeInMillis(lastWeek.optLong("start_date") * 1000L);
        Calendar endTime = Calendar.getInstance();
        // Subtracting one millisecond treats "end_date" as an exclusive bound. For example, an end
        // exactly at midnight becomes 23:59:59.999 of the previous day, so that day is shown as
        // the last one in the range.
        endTime.setTimeInMillis(lastWeek.optLong("end_date") * 1000L - 1L);

        String rangeFmt = r.getString(R.string.reviewChildFrag_range);
        // Calendar.MONTH is zero-based, hence the +1. The resource string receives the year, month
        // and day of the start and then of the end.
        String dateRange = String.format( rangeFmt, startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH) + 1, startTime.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH) + 1, endTime.get(Calendar.DAY_OF_MONTH));

        // These zero-padded month-day pieces are enlarged to 1.4x inside the range text. This only
        // takes effect if the range string prints them in the same "%02d-%02d" form.
        String dateRangeStart = String.format("%02d-%02d", startTime.get(Calendar.MONTH) + 1, startTime.get(Calendar.DAY_OF_MONTH));
        String dateRangeEnd = String.format("%02d-%02d", endTime.get(Calendar.MONTH) + 1, endTime.get(Calendar.DAY_OF_MONTH));

        SpannableString s0 = setFontSize(dateRange, 1.4f, dateRangeStart, dateRangeEnd);
        reviewChildFrag_range.setText(s0);

        int totalDays = lastWeek.optInt("total_days");
        // The level badge is shown only for a full seven-day week. Any other count hides the whole
        // level row.
        if (totalDays == 7) {
            int workoutDays = lastWeek.optInt("workout_days");

            // Zero or one workout day selects level_3, exactly two selects level_2, and three or
            // more selects level_1.
            if (workoutDays <= 1) {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_3);
                reviewChildFrag_levelText.setText(r.getString(R.string.reviewChildFrag_level_3));
            } else if (workoutDays == 2) {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_2);
                reviewChildFrag_levelText.setText(r.getString(R.string.reviewChildFrag_level_2));
            } else {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_1);
                reviewChildFrag_levelText.setText(r.getString(R.string.reviewChildFrag_level_1));
            }
        } else {
            reviewChildFrag_level.setVisibility(View.GONE);
        }

        int recordCount = lastWeek.optInt("record_count");

        // Each metric below takes its last-week value from lastWeek and its previous value from
        // compareWeek. The displayed percentage is read ready-made from "data" rather than
        // computed from the two values.
        if (recordCount != 0) {
            double totalRunDistance = lastWeek.optDouble("total_record_distance");
            double totalRunDistanceAgo = compareWeek.optDouble("total_record_distance");
            double totalRunDistancePercentage = data.optDouble("total_record_distance_percentage");

            double totalBikeDistance = lastWeek.optDouble("total_record_dist_bike");
            double totalBikeDistanceAgo = compareWeek.optDouble("total_record_dist_bike");
            double totalBikeDistancePercentage = data.optDouble("total_record_dist_bike_percentage");

            double totalSwimDistance = lastWeek.optDouble("total_record_dist_swim");
            double totalSwimDistanceAgo = compareWeek.optDouble("total_record_dist_swim");
            double totalSwimDistancePercentage = data.optDouble("total_record_dist_swim_percentage");

            int totalCalories = lastWeek.optInt("total_record_calories");
            int totalCaloriesAgo = compareWeek.optInt("total_record_calories");
            double totalCaloriesPercentage = data.optDouble("total_record_calories_percentage");

            double totalTime = lastWeek.optDouble("total_record_total_time");
            double totalTimeAgo = compareWeek.optDouble("total_record_total_time");
            double totalTimePercentage = data.optDouble("total_record_total_time_percentage");

            double longestDistance = lastWeek.optDouble("max_record_distance");
            double longestDistanceAgo = compareWeek.optDouble("max_record_distance");
            double longestDistancePercentage = data.optDouble("max_record_distance_percentage");

            String sportTimesStr = String.format(r.getString(R.string.reviewChildFrag_sportTimes), lastWeek.optInt("record_count"));
            // The count is formatted with String.valueOf, so it matches the plain integer the
            // resource string is given and is enlarged to 3.2x.
            SpannableString s3 = setFontSize(sportTimesStr, 3.2f, String.valueOf(lastWeek.optInt("record_count")));
            reviewChildFrag_sportTimes.setText(s3);

            // A zero total hides the whole run row. The remaining metric blocks follow the same
            // pattern: zero hides the row, and a zero value in the compare week hides only the
            // percentage label.
            if (totalRunDistance == 0) {
                reviewChildFrag_runLayout.setVisibility(View.GONE);
            } else {
                String runDistanceStr = String.format(r.getString(R.string.reviewChildFrag_runDistance), totalRunDistance);
                // The highlight is found by searching for the "%.1f" text of the value. It only
                // applies if the resource prints the distance with one decimal as well.
                SpannableString s4 = setFontSize(runDistanceStr, 3.2f, String.format("%.1f", totalRunDistance));
                reviewChildFrag_runDistance.setText(s4);

                // With nothing in the compare week there is no baseline, so the percentage label
                // is hidden even when "data" supplies a value.
                if (totalRunDistanceAgo == 0) {
                    reviewChildFrag_runDistancePercentage.setVisibility(View.GONE);
                } else {
                    String percentageFmt = "%.1f";
                    String percentage = String.format(percentageFmt, totalRunDistancePercentage);
                    // Only strictly positive values get a "+"; negative values already carry "-"
                    // from the format. For example, 12.345 becomes "+12.3", -4.0 becomes "-4.0"
                    // and 0 stays "0.0".
                    if (totalRunDistancePercentage > 0) {
                        percentage = "+" + percentage;
                    }
                    String percentageStr = String.format(r.getString(R.string.reviewChildFrag_runDistancePercentage), percentage);
                    reviewChildFrag_runDistancePercentage.setText(percentageStr);
                    // Zero counts as non-negative and uses the same color as a gain, even though
                    // it has no "+" sign.
                    if (totalRunDistancePercentage >= 0)
                        reviewChildFrag_runDistancePercentage.setTextColor(r.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_runDistancePercentage.setTextColor(r.getColor(R.color.review_percentage_minus));
                }
            }

            if (totalBikeDistance == 0) {
                reviewChildFrag_bikeDistanceLayout.setVisibility(View.GONE);
            } else {
                String bikeDistanceStr = String.format(r.getString(R.string.reviewChildFrag_bikeDistance), totalBikeDistance);
                SpannableString s = setFontSize(bikeDistanceStr, 3.2f, String.format("%.1f", totalBikeDistance));
                reviewChildFrag_bikeDistance.setText(s);

                if (totalBikeDistanceAgo == 0) {
                    reviewChildFrag_bikeDistancePercentage.setVisibility(View.GONE);
                } else {
                    String percentageFmt = "%.1f";
                    String percentage = String.format(percentageFmt, totalBikeDistancePercentage);
                    if (totalBikeDistancePercentage > 0) {
                        percentage = "+" + percentage;
                    }
                    // All percentage labels in this method share the run-distance percentage
                    // resource string and differ only in the value passed in.
                    String percentageStr = String.format(r.getString(R.string.reviewChildFrag_runDistancePercentage), percentage);
                    reviewChildFrag_bikeDistancePercentage.setText(percentageStr);
                    if (totalBikeDistancePercentage >= 0)
                        reviewChildFrag_bikeDistancePercentage.setTextColor(r.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_bikeDistancePercentage.setTextColor(r.getColor(R.color.review_percentage_minus));
                }
            }

            if (totalSwimDistance == 0) {
                reviewChildFrag_swimDistanceLayout.setVisibility(View.GONE);
            } else {
                String swimDistanceStr = String.format(r.getString(R.string.reviewChildFrag_swimDistance), totalSwimDistance);
                SpannableString s = setFontSize(swimDistanceStr, 3.2f, String.format("%.1f", totalSwimDistance));
                reviewChildFrag_swimDistance.setText(s);

                if (totalSwimDistanceAgo == 0) {
                    reviewChildFrag_swimDistancePercentage.setVisibility(View.GONE);
                } else {
                    String percentageFmt = "%.1f";
                    String percentage = String.format(percentageFmt, totalSwimDistancePercentage);
                    if (totalSwimDistancePercentage > 0) {
                        percentage = "+" + percentage;
                    }
                    String percentageStr = String.format(r.getString(R.string.reviewChildFrag_runDistancePercentage), percentage);
                    reviewChildFrag_swimDistancePercentage.setText(percentageStr);
                    if (totalSwimDistancePercentage >= 0)
                        reviewChildFrag_swimDistancePercentage.setTextColor(r.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_swimDistancePercentage.setTextColor(r.getColor(R.color.review_percentage_minus));
                }
            }

            if (totalCalories == 0) {
                reviewChildFrag_caloriesLayout.setVisibility(View.GONE);
            } else {
                // The second argument is the calorie total divided by 7700.0. For example, 3850
                // gives 0.5. Only the integer total is enlarged.
                String caloriesStr = String.format(r.getString(R.string.reviewChildFrag_calories), totalCalories, totalCalories / 7700.0d);
                SpannableString s = setFontSize(caloriesStr, 3.2f, String.valueOf(totalCalories));
                reviewChildFrag_calories.setText(s);

                if (totalCaloriesAgo == 0) {
                    reviewChildFrag_caloriesPercentage.setVisibility(View.GONE);
                } else {
                    String percentageFmt = "%.1f";
                    String percentage = String.format(percentageFmt, totalCaloriesPercentage);
                    if (totalCaloriesPercentage > 0) {
                        percentage = "+" + percentage;
                    }
                    String percentageStr = String.format(r.getString(R.string.reviewChildFrag_runDistancePercentage), percentage);
                    reviewChildFrag_caloriesPercentage.setText(percentageStr);
                    if (totalCaloriesPercentage >= 0)
                        reviewChildFrag_caloriesPercentage.setTextColor(r.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_caloriesPercentage.setTextColor(r.getColor(R.color.review_percentage_minus));
                }
            }

            if (totalTime == 0) {
                reviewChildFrag_totalTimeLayout.setVisibility(View.GONE);
            } else {
                // The total is divided by 3600 for display. For example, 5400 gives "1.5", and the
                // same one-decimal text is searched for to enlarge it.
                String totalTimeStr = String.format(r.getString(R.string.reviewChildFrag_totalTime), totalTime / 3600.0d);
                SpannableString s = setFontSize(totalTimeStr, 3.2f, String.format("%.1f", totalTime / 3600.0d));
                reviewChildFrag_totalTime.setText(s);

                if (totalTimeAgo == 0) {
                    reviewChildFrag_totalTimePercentage.setVisibility(View.GONE);
                } else {
                    String percentageFmt = "%.1f";
                    String percentage = String.format(percentageFmt, totalTimePercentage);
                    if (totalTimePercentage > 0) {
                        percentage = "+" + percentage;
                    }
                    String percentageStr = String.format(r.getString(R.string.reviewChildFrag_runDistancePercentage), percentage);
                    reviewChildFrag_totalTimePercentage.setText(percentageStr);
                    if (totalTimePercentage >= 0)
                        reviewChildFrag_totalTimePercentage.setTextColor(r.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_totalTimePercentage.setTextColor(r.getColor(R.color.review_percentage_minus));
                }
            }

            // Same handling as the distance rows, applied to the single longest record of the
            // week.
            if (longestDistance == 0) {
                reviewChildFrag_longestDistanceLayout.setVisibility(View.GONE);
            } else {
                String longestDistanceStr = String.format(r.getString(R.string.reviewChildFrag_longestDistance), longestDistance);
                SpannableString s = setFontSize(longestDistanceStr, 3.2f, String.format("%.1f", longestDistance));
                reviewChildFrag_longestDistance.setText(s);

                if (longestDistanceAgo == 0) {
                    reviewChildFrag_longestDistancePercentage.setVisibility(View.GONE);
                } else {
                    String percentageFmt = "%.1f";
                    String percentage = String.format(percentageFmt, longestDistancePercentage);
                    if (longestDistancePercentage > 0) {
                        percentage = "+" + percentage;
                    }
                    String percentageStr = String.format(r.getString(R.string.reviewChildFrag_runDistancePercentage), percentage);
                    reviewChildFrag_longestDistancePercentage.setText(percentageStr);

                    if (longestDistancePercentage >= 0)
                        reviewChildFrag_longestDistancePercentage.setTextColor(r.getColor(R.color.action_bar_bg_color));
                    else
                        reviewChildFrag_longestDistancePercentage.setTextColor(r.getColor(R.color.review_percentage_minus));
                }
            }

            // The longest record is split into whole hours and leftover whole minutes, with
            // seconds dropped. For example, 5430 gives 1 hour 30 minutes, and 3599 gives 0 hours
            // 59 minutes.
            int longestTime = lastWeek.optInt("max_record_total_time");
            int longestTimeHour = longestTime / 3600;
            int longestTimeMin = (longestTime - longestTimeHour * 3600) / 60;

            // Under an hour, the minutes-only resource string is used, so no "0" hour is printed.
            if (longestTimeHour == 0) {
                String longestTimeStr = String.format( r.getString(R.string.reviewChildFrag_longestTime_mins), longestTimeMin);
                SpannableString s = setFontSize(longestTimeStr, 3.2f, String.valueOf(longestTimeMin));
                reviewChildFrag_longestTime.setText(s);
            } else {
                String longestTimeStr = String.format( r.getString(R.string.reviewChildFrag_longestTime), longestTimeHour, longestTimeMin);
                // Both numbers are enlarged. setFontSize marks every occurrence, so a digit string
                // that appears elsewhere in the text is enlarged as well.
                SpannableString s = setFontSize(longestTimeStr, 3.2f, String.valueOf(longestTimeHour), String.valueOf(longestTimeMin));
                reviewChildFrag_longestTime.setText(s);
            }

            double maxRecordAvgSpeed = lastWeek.optDouble("max_record_avg_speed");

            int fastestMin = 0;
            int fastestSec = 0;

            // The fastest value is shown as time per unit: 3600 divided by the average speed gives
            // seconds. For example, speed 12 gives 300 s, which is 05:00, and 10.5 gives about
            // 342.9 s, which is 05:42 after truncation. A speed of zero skips the division and
            // leaves 00:00.
            if (maxRecordAvgSpeed != 0) {
                double x = 3600.0d / maxRecordAvgSpeed;
                fastestMin = (int) (x / 60);
                fastestSec = (int) (x - fastestMin * 60);
            }

            String fastestTimeStr = String.format(r.getString(R.string.reviewChildFrag_fastest), fastestMin, fastestSec);
            SpannableString s1 = setFontSize(fastestTimeStr, 3.2f, String.format("%02d:%02d", fastestMin, fastestSec));
            reviewChildFrag_fastest.setText(s1);
            // A filled report hides the no-record text. The longest-time and fastest rows have no
            // zero check and are always shown in this branch.
            reviewChildFrag_noRecord.setVisibility(View.GONE);
        } else {
            // An empty week hides every metric row, including sport times, and shows only the
            // no-record text. The date range and level row were already set above.
            reviewChildFrag_sportTimes.setVisibility(View.GONE);
            reviewChildFrag_runLayout.setVisibility(View.GONE);
            reviewChildFrag_bikeDistanceLayout.setVisibility(View.GONE);
            reviewChildFrag_swimDistanceLayout.setVisibility(View.GONE);
            reviewChildFrag_caloriesLayout.setVisibility(View.GONE);
            reviewChildFrag_totalTimeLayout.setVisibility(View.GONE);
            reviewChildFrag_longestDistanceLayout.setVisibility(View.GONE);
            reviewChildFrag_longestTimeLayout.setVisibility(View.GONE);
            reviewChildFrag_fastestLayout.setVisibility(View.GONE);
            reviewChildFrag_noRecord.setVisibility(View.VISIBLE);
        }

        // Reached only when the early checks passed, so the indicator disappears at the same time
        // the report becomes visible.
        reviewFrag_loading.setVisibility(View.GONE);
    }

    /**
     * Binds every widget used by the callback. An id missing from frag_review_week would leave its
     * field null and fail later when the callback uses it.
     */
    private void findViews(View v) {
        reviewChildFragLayout = v.findViewById(R.id.reviewChildFragLayout);
        reviewFrag_loading = v.findViewById(R.id.reviewFrag_loading);

        reviewChildFrag_range = v.findViewById(R.id.reviewChildFrag_range);
        reviewChildFrag_level = v.findViewById(R.id.reviewChildFrag_level);
        reviewChildFrag_levelImage = v.findViewById(R.id.reviewChildFrag_levelImage);
        reviewChildFrag_levelText = v.findViewById(R.id.reviewChildFrag_levelText);
        reviewChildFrag_sportTimes = v.findViewById(R.id.reviewChildFrag_sportTimes);
        reviewChildFrag_runLayout = v.findViewById(R.id.reviewChildFrag_runLayout);
        reviewChildFrag_runDistance = v.findViewById(R.id.reviewChildFrag_runDistance);
        reviewChildFrag_runDistancePercentage = v.findViewById(R.id.reviewChildFrag_runDistancePercentage);
        reviewChildFrag_bikeDistanceLayout = v.findViewById(R.id.reviewChildFrag_bikeDistanceLayout);
        reviewChildFrag_bikeDistance = v.findViewById(R.id.reviewChildFrag_bikeDistance);
        reviewChildFrag_bikeDistancePercentage = v.findViewById(R.id.reviewChildFrag_bikeDistancePercentage);
        reviewChildFrag_swimDistanceLayout = v.findViewById(R.id.reviewChildFrag_swimDistanceLayout);
        reviewChildFrag_swimDistance = v.findViewById(R.id.reviewChildFrag_swimDistance);
        reviewChildFrag_swimDistancePercentage = v.findViewById(R.id.reviewChildFrag_swimDistancePercentage);
        reviewChildFrag_caloriesLayout = v.findViewById(R.id.reviewChildFrag_caloriesLayout);
        reviewChildFrag_calories = v.findViewById(R.id.reviewChildFrag_calories);
        reviewChildFrag_caloriesPercentage = v.findViewById(R.id.reviewChildFrag_caloriesPercentage);
        reviewChildFrag_totalTimeLayout = v.findViewById(R.id.reviewChildFrag_totalTimeLayout);
        reviewChildFrag_totalTime = v.findViewById(R.id.reviewChildFrag_totalTime);
        reviewChildFrag_totalTimePercentage = v.findViewById(R.id.reviewChildFrag_totalTimePercentage);
        reviewChildFrag_longestDistanceLayout = v.findViewById(R.id.reviewChildFrag_longestDistanceLayout);
        reviewChildFrag_longestDistance = v.findViewById(R.id.reviewChildFrag_longestDistance);
        reviewChildFrag_longestDistancePercentage = v.findViewById(R.id.reviewChildFrag_longestDistancePercentage);
        reviewChildFrag_longestTimeLayout = v.findViewById(R.id.reviewChildFrag_longestTimeLayout);
        reviewChildFrag_longestTime = v.findViewById(R.id.reviewChildFrag_longestTime);
        reviewChildFrag_longestTimePercentage = v.findViewById(R.id.reviewChildFrag_longestTimePercentage);
        reviewChildFrag_fastestLayout = v.findViewById(R.id.reviewChildFrag_fastestLayout);
        reviewChildFrag_fastest = v.findViewById(R.id.reviewChildFrag_fastest);
        reviewChildFrag_fastestPercentage = v.findViewById(R.id.reviewChildFrag_fastestPercentage);
        reviewChildFrag_noRecord = v.findViewById(R.id.reviewChildFrag_noRecord);
    }

    /**
     * Keeps the report hidden while the task runs. The callback makes it visible again only for a
     * reply that passes its checks.
     */
    private void initViews() {
        reviewChildFragLayout.setVisibility(View.GONE);
    }

    /**
     * Wraps str and applies a RelativeSizeSpan of fontSize to every occurrence of each string in
     * content. For example, for "5 of 5" with content "5", spans cover index 0 to 1 and index 5 to
     * 6.
     */
    private SpannableString setFontSize(String str, float fontSize, String... content){
        SpannableString spannableString = new SpannableString(str);

        for (String s : content) {
            int startIndex = 0;
            int findIndex;

            do {
                // A missing substring returns -1 and ends the search for that entry, so text that
                // is absent is simply not enlarged.
                findIndex = str.indexOf(s, startIndex);

                if (findIndex < 0) {
                    break;
                }

                int endIndex = findIndex + s.length();
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing onto text inserted at
                // either edge. A new span object is needed for each range, since one span instance
                // marks only one range.
                spannableString.setSpan( new RelativeSizeSpan(fontSize), findIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                // Restarting the search after the match keeps occurrences from overlapping and
                // moves the loop forward. For example, "11" in "111" is marked only once, at index
                // 0 to 2.
                startIndex = endIndex;
            } while (true);
        }

        return spannableString;
    }
}
