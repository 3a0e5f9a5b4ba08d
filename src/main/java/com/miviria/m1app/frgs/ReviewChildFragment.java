/*
 * Shows a review of workout totals for one time range, compared with a second range. newInstance
 * stores both ranges as arguments. onCreateView reads them back, hides the content and starts a
 * GetReviewTask with this fragment hooked as its callback. onGetReviewTaskFinish then fills each
 * view from the "review_data" and "compare_data" objects, hides the rows with no data, and swaps
 * the progress bar for the content.
 */
package com.miviria.m1app.frgs;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.miviria.m1app.frgs.utils.GetReviewTask;
import com.miviria.m1app.frgs.utils.TaskResult;

import java.util.Calendar;

import org.json.JSONObject;

public class ReviewChildFragment extends Fragment implements GetReviewTask.TaskCallback {

    /**
     * Range bounds in epoch seconds, as the callback multiplies them by 1000 for Calendar; they
     * are kept as fields so the callback can format the range heading.
     */
    long startTime, endTime;

    TextView reviewChildFrag_range;

    LinearLayout reviewChildFrag_level;
    ImageView reviewChildFrag_levelImage;
    TextView reviewChildFrag_levelText;

    TextView reviewChildFrag_sportTimes;

    LinearLayout reviewChildFrag_run;
    TextView reviewChildFrag_runDistance;
    TextView reviewChildFrag_runDistancePercentage;

    TextView reviewChildFrag_bikeDistance;

    TextView reviewChildFrag_swimDistance;

    TextView reviewChildFrag_calories;

    TextView reviewChildFrag_totalTime;

    TextView reviewChildFrag_longestDistance;

    TextView reviewChildFrag_longestTime;

    TextView reviewChildFrag_fastest;

    /**
     * Hidden until the callback has filled every view, while reviewFrag_loading stays visible in
     * its place.
     */
    LinearLayout reviewChildFragLayout;
    ProgressBar reviewFrag_loading;


    public ReviewChildFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to container, since the fragment manager adds the returned
        // view itself.
        View reviewChildFragView = inflater.inflate(R.layout.frag_review_child, container, false);

        // findViews must run before initViews, which uses reviewChildFragLayout.
        findViews(reviewChildFragView);
        initViews();

        // Arguments are expected to come from newInstance; the keys must match the ones it writes.
        startTime = getArguments().getLong("start_time");
        endTime = getArguments().getLong("end_time");
        GetReviewTask getReviewRequest = new GetReviewTask(
                getActivity(), startTime, endTime,
                getArguments().getLong("compare_start_time"),
                getArguments().getLong("compare_end_time")
        );
        // The callback has to be hooked before execute so the result is delivered to this
        // fragment.
        getReviewRequest.hook(this);
        getReviewRequest.execute();

        return reviewChildFragView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the fragment with its arguments in a Bundle rather than a custom constructor, so the
     * fragment can still be created through the empty constructor.
     */
    public static ReviewChildFragment newInstance(long startTime, long endTime,
                                                  long compareStartTime, long compareEndTime) {
        ReviewChildFragment fragment = new ReviewChildFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putLong("compare_start_time", compareStartTime);
        bundle.putLong("compare_end_time", compareEndTime);
        fragment.setArguments(bundle);

        return fragment;
    }

    //-------------------------------------------------------------------------------------------
    // GetReviewTask Callback
    //-------------------------------------------------------------------------------------------
    @Override
    public void onGetReviewTaskFinish(TaskResult result, JSONObject jsonResponse) {
        // Returns early if there was no response or the fragment is no longer attached to an
        // activity, since the code below needs getActivity() and the views; the loading bar then
        // stays visible.
        if (jsonResponse == null || !isAdded()) return;
        JSONObject reviewData = jsonResponse.optJSONObject("review_data");
        JSONObject compareData = jsonResponse.optJSONObject("compare_data");
        if (reviewData == null || compareData == null) return;

        Resources resources = getActivity().getResources();

        double runDistance = reviewData.optDouble("total_record_distance");
        double compareRunDistance = compareData.optDouble("total_record_distance");
        // Percentage change of run distance against the compared range. For example, 12 against 10
        // gives (12 - 10) / 10 * 100 = 20.0, shown as "+20.0". It is only displayed when the
        // compared distance is nonzero.
        double possibleFractionValue = ((runDistance - compareRunDistance) / compareRunDistance) * 100;
        String possibleFraction = String.format("%.1f", possibleFractionValue);
        // Only strictly positive changes get a "+", so a change of 0.0 is shown without a sign.
        if (possibleFractionValue > 0) possibleFraction = "+" + possibleFraction;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime * 1000);
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        int startDate = calendar.get(Calendar.DATE);
        calendar = Calendar.getInstance();
        // Subtracting one millisecond from the end moves an end that falls exactly on midnight
        // back into the previous day, so the heading shows the last day that is inside the range.
        calendar.setTimeInMillis(endTime * 1000 - 1);
        int endYear = calendar.get(Calendar.YEAR);
        int endMonth = calendar.get(Calendar.MONTH) + 1;
        int endDate = calendar.get(Calendar.DATE);
        String rangeString = String.format(
                resources.getString(R.string.reviewChildFrag_range),
                startYear, startMonth, startDate, endYear, endMonth, endDate);

        SpannableString rangeSpan = new SpannableString(rangeString);
        // Rebuilds the start date in the fixed yyyy-MM-dd form so it can be found inside the
        // formatted heading. If the resource string formats dates differently, nothing matches and
        // no highlight is applied.
        String startDateString = String.format("%04d-%02d-%02d", startYear, startMonth, startDate);
        int startFrom = 0;
        // Highlights every occurrence of the start date with the accent colour at 1.3 times the
        // size. Moving startFrom past each match keeps indexOf from finding the same match again.
        while (true) {
            int start = rangeString.indexOf(startDateString, startFrom);
            if (start < 0) break;
            int end = start + startDateString.length();
            rangeSpan.setSpan(
                    new ForegroundColorSpan(getActivity().getResources().getColor(R.color.action_bar_bg_color)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rangeSpan.setSpan(
                    new RelativeSizeSpan(1.3f),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startFrom = end;
        }

        String endDateString = String.format("%04d-%02d-%02d", endYear, endMonth, endDate);
        int endFrom = 0;
        // Same highlighting pass for the end date.
        while (true) {
            int start = rangeString.indexOf(endDateString, endFrom);
            if (start < 0) break;
            int end = start + endDateString.length();
            rangeSpan.setSpan(
                    new ForegroundColorSpan(getActivity().getResources().getColor(R.color.action_bar_bg_color)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rangeSpan.setSpan(
                    new RelativeSizeSpan(1.3f),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endFrom = end;
        }

        reviewChildFrag_range.setText(rangeSpan);

        // The level badge is shown only for 7-day ranges. One or fewer workout days gives level 3,
        // exactly two gives level 2, and three or more gives level 1; any other range length hides
        // the badge.
        if (reviewData.optInt("total_days") == 7) {
            int workoutDays = reviewData.optInt("workout_days");
            if (workoutDays <= 1) {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_3);
                reviewChildFrag_levelText.setText(resources.getString(R.string.reviewChildFrag_level_3));
            } else if (workoutDays == 2) {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_2);
                reviewChildFrag_levelText.setText(resources.getString(R.string.reviewChildFrag_level_2));
            } else {
                reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_1);
                reviewChildFrag_levelText.setText(resources.getString(R.string.reviewChildFrag_level_1));
            }
        } else {
            reviewChildFrag_level.setVisibility(View.GONE);
        }

        reviewChildFrag_sportTimes.setText(String.format(
                resources.getString(R.string.reviewChildFrag_sportTimes),
                reviewData.optInt("record_count")));

        // A run distance of zero hides the whole run row, percentage included.
        if (runDistance == 0) {
            reviewChildFrag_run.setVisibility(View.GONE);
        } else {
            reviewChildFrag_runDistance.setText(String.format(
                    resources.getString(R.string.reviewChildFrag_runDistance),
                    runDistance));
            if (compareRunDistance == 0) {
                reviewChildFrag_runDistancePercentage.setVisibility(View.GONE);
            } else {
                reviewChildFrag_runDistancePercentage.setText(String.format(
                        resources.getString(R.string.reviewChildFrag_runDistancePercentage),
                        possibleFraction));
                // Colour follows the sign prefix added above: the accent colour for a gain, the
                // minus colour otherwise.
                if (possibleFraction.substring(0, 1).equals("+")) {
                    reviewChildFrag_runDistancePercentage.setTextColor(
                            resources.getColor(R.color.action_bar_bg_color));
                } else {
                    reviewChildFrag_runDistancePercentage.setTextColor(
                            resources.getColor(R.color.review_percentage_minus));
                }
            }
        }

        double bikeDistance = reviewData.optDouble("total_record_dist_bike");
        // Bike and swim rows are hidden when their distance is zero.
        if (bikeDistance == 0) {
            reviewChildFrag_bikeDistance.setVisibility(View.GONE);
        } else {
            reviewChildFrag_bikeDistance.setText(String.format(
                    resources.getString(R.string.reviewChildFrag_bikeDistance),
                    bikeDistance));
        }

        double swimDistance = reviewData.optDouble("total_record_dist_swim");
        if (swimDistance == 0) {
            reviewChildFrag_swimDistance.setVisibility(View.GONE);
        } else {
            reviewChildFrag_swimDistance.setText(String.format(
                    resources.getString(R.string.reviewChildFrag_swimDistance),
                    swimDistance));
        }

        // Passes the calorie total twice to the format string, once as an int and once divided by
        // 7700.0.
        reviewChildFrag_calories.setText(String.format(
                resources.getString(R.string.reviewChildFrag_calories),
                reviewData.optInt("total_record_calories"),
                ((double) reviewData.optInt("total_record_calories") / 7700.0)));

        // Total time arrives in seconds and is shown in hours, so 5400 gives 1.5.
        reviewChildFrag_totalTime.setText(String.format(
                resources.getString(R.string.reviewChildFrag_totalTime),
                (reviewData.optDouble("total_record_total_time") / 3600.0)));

        reviewChildFrag_longestDistance.setText(String.format(
                resources.getString(R.string.reviewChildFrag_longestDistance),
                reviewData.optDouble("max_record_distance")));

        int maxTotalTime = reviewData.optInt("max_record_total_time");
        // Splits the longest duration into whole hours and minutes and drops the leftover seconds.
        // For example, 5430 gives 1 hour and (5430 - 3600) / 60 = 30 minutes.
        int maxTimeHour = maxTotalTime / 3600;
        int maxTimeMinute = (maxTotalTime - maxTimeHour * 3600) / 60;
        reviewChildFrag_longestTime.setText(String.format(
                resources.getString(R.string.reviewChildFrag_longestTime),
                maxTimeHour, maxTimeMinute));

        int fastestPaceMinute = 0;
        int fastestPaceSecond = 0;
        double fastestSpeed = reviewData.optDouble("max_record_avg_speed");
        // Turns the best average speed into a pace per distance unit: 3600 / speed gives seconds
        // per unit. For example, a speed of 12 gives 300 seconds, shown as 5 minutes 0 seconds. A
        // speed of zero skips the division and shows 0 and 0.
        if (fastestSpeed != 0) {
            double fastestPaceTotalSecond = 3600.0 / fastestSpeed;
            fastestPaceMinute = (int) (fastestPaceTotalSecond / 60.0);
            fastestPaceSecond = (int) (fastestPaceTotalSecond - fastestPaceMinute * 60);
        }
        reviewChildFrag_fastest.setText(String.format(
                resources.getString(R.string.reviewChildFrag_fastest),
                fastestPaceMinute, fastestPaceSecond));

        // Reached only after every view has been filled, so the content never appears
        // half-populated.
        reviewFrag_loading.setVisibility(View.GONE);
        reviewChildFragLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Casts assume the types declared in frag_review_child; a mismatch there throws
     * ClassCastException here.
     */
    private void findViews(View reviewChildFragView) {
        reviewChildFragLayout = (LinearLayout) reviewChildFragView.findViewById(R.id.reviewChildFragLayout);
        reviewFrag_loading = (ProgressBar) reviewChildFragView.findViewById(R.id.reviewFrag_loading);

        reviewChildFrag_range = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_range);

        reviewChildFrag_level = (LinearLayout) reviewChildFragView.findViewById(R.id.reviewChildFrag_level);
        reviewChildFrag_levelImage = (ImageView) reviewChildFragView.findViewById(R.id.reviewChildFrag_levelImage);
        reviewChildFrag_levelText = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_levelText);

        reviewChildFrag_sportTimes = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_sportTimes);

        reviewChildFrag_run = (LinearLayout) reviewChildFragView.findViewById(R.id.reviewChildFrag_run);
        reviewChildFrag_runDistance = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_runDistance);
        reviewChildFrag_runDistancePercentage = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_runDistancePercentage);

        reviewChildFrag_bikeDistance = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_bikeDistance);

        reviewChildFrag_swimDistance = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_swimDistance);

        reviewChildFrag_calories = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_calories);

        reviewChildFrag_totalTime = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_totalTime);

        reviewChildFrag_longestDistance = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_longestDistance);

        reviewChildFrag_longestTime = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_longestTime);

        reviewChildFrag_fastest = (TextView) reviewChildFragView.findViewById(R.id.reviewChildFrag_fastest);
    }

    private void initViews() {
        // Keeps the content hidden while the request runs, so the empty views are not shown.
        reviewChildFragLayout.setVisibility(View.GONE);
    }
}
