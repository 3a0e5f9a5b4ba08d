/*
 * Loads one user's yearly activity summary in the background and shows it as totals, per-sport
 * distances, tappable best-effort rows and monthly line charts. A factory or the no-argument
 * constructor leaves the user id and year on fields, and preCheck fills any that are unset from
 * the stored profile and the current calendar year before the view is inflated. onViewCreated
 * binds every view, hides the optional frames and starts GetYearSummaryTask. Its callback hands
 * the result to refreshUI, which fills the texts, shows only the sections that have data, and then
 * passes the monthly series to refreshCharts.
 */
package com.miviria.m1app.frgs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.StringUtils;
import com.miviria.m1app.datas.Sport;
import com.miviria.m1app.datas.SummaryYear;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetYearSummaryTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.utils.CustomLineChartNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself with the hosting MWMainActivity only while resumed, and answers the activity's
 * message routing with a fixed id while ignoring every message it receives.
 */
public class SummaryYearFragment extends MWFragment{
	@SuppressWarnings("unused")
	private static final String TAG = SummaryYearFragment.class.getSimpleName();

	/**
	 * Value returned by msgId(); it stays constant for every instance of this fragment.
	 */
	private static final int MSG_ID = 598032;

	String userName;
	UserProfile userProfile;
	// values
	long uid = -1;
	/**
	 * A value of 0, which is what the no-argument factory and null data leave, is replaced by the
	 * current calendar year in preCheck before the title or the task reads it.
	 */
	int year;
	boolean isPersonal = true;

	/**
	 * Set in onAttach and cast to MWMainActivity in several places, so the host must be that
	 * activity or those casts throw ClassCastException.
	 */
	private Context mContext;
	private MwPref mwPref;

	// views
	private TextView textViewDayOfYear;
	private TextView textViewTitle;
	private LinearLayout layoutNormalInfo;
	private LinearLayout layoutBests;
	private LinearLayout layoutChartsNew;
	private LinearLayout layoutLoading;
	private CustomLineChartNew customLineChartNew;
	private LinearLayout layoutFrameCalories;
	private LinearLayout layoutFrameLike;
	private LinearLayout layoutFrameComment;
	private LinearLayout layoutFrameRun;
	private LinearLayout layoutFrameBike;
	private LinearLayout layoutFrameSwim;
	// layoutNormalInfo
	private MwTextView textViewRatio;
	private MwTextView textViewDays;
	private MwTextView textViewTimes;
	private MwTextView textViewCount;
	private MwTextView textViewCalories;
	private MwTextView textViewLike;
	private MwTextView textViewComment;
	private MwTextView textViewRun;
	private MwTextView textViewRide;
	private MwTextView textViewSwim;

	// layoutBests
	private LinearLayout layoutLongestRunDistance;
	private LinearLayout layoutLongestRunTime;
	private TextView textViewRunDistanceTitle;
	private TextView textViewRunTimeTitle;
	private MwTextView textViewRunDistanceValue;
	private MwTextView textViewRunTimeValue;
	
	private LinearLayout layoutLongestRideDistance;
	private LinearLayout layoutLongestRideTime;
	private TextView textViewRideDistanceTitle;
	private TextView textViewRideTimeTitle;
	private MwTextView textViewRideDistanceValue;
	private MwTextView textViewRideTimeValue;
	
	private LinearLayout layoutLongestSwimDistance;
	private LinearLayout layoutLongestSwimTime;
	private TextView textViewSwimDistanceTitle;
	private TextView textViewSwimTimeTitle;
	private MwTextView textViewSwimDistanceValue;
	private MwTextView textViewSwimTimeValue;
	
	private LinearLayout layoutFastest5K;
	private LinearLayout layoutFastest21K;
	private LinearLayout layoutFastest42K;
	private TextView textViewFastest5KTitle;
	private TextView textViewFastest21KTitle;
	private TextView textViewFastest42KTitle;
	private MwTextView textViewFastest5KValue;
	private MwTextView textViewFastest21KValue;
	private MwTextView textViewFastest42KValue;
	// layoutBests.

	static public SummaryYearFragment newInstance(RecordSummaryNewFragment.Data data) {
		// Values are copied straight onto fields; with null data, uid stays -1 and year stays 0,
		// so preCheck falls back to the stored profile and the current year.
		SummaryYearFragment fragment = new SummaryYearFragment();
		if (data != null) {
			fragment.userProfile = data._user_profile;
			fragment.userName = data._personal_name;
			fragment.uid = data._personal_id;
			fragment.isPersonal = data._is_personal;
			fragment.year = data.year;
		}
		return fragment;
	}
	
	/**
	 * Leaves every field at its default, so preCheck always resolves the user from the stored
	 * profile and the year from the clock.
	 */
	static public SummaryYearFragment newInstance() {
		return new SummaryYearFragment();
	}

	/**
	 * Runs before onCreateView in the fragment lifecycle, which matters because preCheck reads
	 * mwPref, set here.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mContext = activity;
		mwPref = ((MWMainActivity)mContext).getPref();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// preCheck runs before inflation so uid and year are final before initViews formats the
		// title with year and getYearSummary sends uid.
		preCheck();
		return inflater.inflate(R.layout.frag_summary_year, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding must come first, because initViews and the later task callback dereference these
		// fields without null checks.
		findViews(view);
		initViews();
	}
	
	/**
	 * Registration here is paired with removal in onPause, so the activity only holds this
	 * fragment while it is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}
	
	/**
	 * Undoes the addFrag call from onResume; both must stay in step or the activity keeps a stale
	 * fragment.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
	}
	
	@Override
	public void msgDispatch(Message msg) {
		// Every message is ignored; this fragment only supplies its id.
		return;
	}

	@Override
	public int msgId() {
		return MSG_ID;
	}

	/**
	 * Each cast must match the widget type declared in frag_summary_year; an id missing from that
	 * layout yields null here and a NullPointerException later, when the field is first used.
	 */
	private void findViews(View view) {
		// common
		textViewDayOfYear = (TextView) view.findViewById(R.id.fragSummaryYear_dayOfYear);
		textViewTitle = (TextView) view.findViewById(R.id.fragSummaryYear_title);
		layoutNormalInfo = (LinearLayout) view.findViewById(R.id.fragSummaryYear_normalInfo);
		layoutBests = (LinearLayout) view.findViewById(R.id.fragSummaryYear_best);
		layoutChartsNew = (LinearLayout) view.findViewById(R.id.fragSummaryYear_chartsNew);
		layoutLoading = (LinearLayout) view.findViewById(R.id.fragSummaryYear_loading);
		layoutFrameCalories = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameCalories);
		layoutFrameLike = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameLike);
		layoutFrameComment = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameComment);
		layoutFrameRun = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameRun);
		layoutFrameBike = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameBike);
		layoutFrameSwim = (LinearLayout) view.findViewById(R.id.fragSummaryYear_frameSwim);
		// layoutNormalInfo
		textViewDays = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueDay);
		textViewRatio = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueRatio);
		textViewTimes = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueTimes);
		textViewCount = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueCount);
		textViewCalories = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueCalories);
		textViewLike = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueLike);
		textViewComment = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueComment);
		textViewRun = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueRun);
		textViewRide = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueRide);
		textViewSwim = (MwTextView) view.findViewById(R.id.fragSummaryYear_valueSwim);
		// layoutBests
		layoutLongestRunDistance = (LinearLayout) view.findViewById(R.id.fragSummaryYear_longestRunDistance);
		layoutLongestRunTime = (LinearLayout) view.findViewById(R.id.fragSummaryYear_longestRunTime);
		textViewRunDistanceTitle = (TextView) view.findViewById(R.id.fragSummaryYear_longestRunDistanceTitle);
		textViewRunTimeTitle = (TextView) view.findViewById(R.id.fragSummaryYear_longestRunTimeTitle);
		textViewRunDistanceValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_longestRunDistanceValue);
		textViewRunTimeValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_longestRunTimeValue);
		
		layoutLongestRideDistance = (LinearLayout) view.findViewById(R.id.fragSummaryYear_longestRideDistance);
		layoutLongestRideTime = (LinearLayout) view.findViewById(R.id.fragSummaryYear_longestRideTime);
		textViewRideDistanceTitle = (TextView) view.findViewById(R.id.fragSummaryYear_longestRideDistanceTitle);
		textViewRideTimeTitle = (TextView) view.findViewById(R.id.fragSummaryYear_longestRideTimeTitle);
		textViewRideDistanceValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_longestRideDistanceValue);
		textViewRideTimeValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_longestRideTimeValue);
		
		layoutLongestSwimDistance = (LinearLayout) view.findViewById(R.id.fragSummaryYear_longestSwimDistance);
		layoutLongestSwimTime = (LinearLayout) view.findViewById(R.id.fragSummaryYear_longestSwimTime);
		textViewSwimDistanceTitle = (TextView) view.findViewById(R.id.fragSummaryYear_longestSwimDistanceTitle);
		textViewSwimTimeTitle = (TextView) view.findViewById(R.id.fragSummaryYear_longestSwimTimeTitle);
		textViewSwimDistanceValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_longestSwimDistanceValue);
		textViewSwimTimeValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_longestSwimTimeValue);
		
		layoutFastest5K = (LinearLayout) view.findViewById(R.id.fragSummaryYear_fastest5K);
		layoutFastest21K = (LinearLayout) view.findViewById(R.id.fragSummaryYear_fastest21K);
		layoutFastest42K = (LinearLayout) view.findViewById(R.id.fragSummaryYear_fastest42K);
		textViewFastest5KTitle = (TextView) view.findViewById(R.id.fragSummaryYear_fastest5KTitle);
		textViewFastest21KTitle = (TextView) view.findViewById(R.id.fragSummaryYear_fastest21KTitle);
		textViewFastest42KTitle = (TextView) view.findViewById(R.id.fragSummaryYear_fastest42KTitle);
		textViewFastest5KValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_fastest5KValue);
		textViewFastest21KValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_fastest21KValue);
		textViewFastest42KValue = (MwTextView) view.findViewById(R.id.fragSummaryYear_fastest42KValue);
	}

	/**
	 * The six optional frames start hidden, and refreshUI only ever makes them visible, so a frame
	 * whose total is zero or absent stays hidden; the best-item rows are set either way by
	 * refreshUI instead.
	 */
	private void initViews() {
		textViewTitle.setText(String.format(mContext.getString(R.string.tab_summary_year), year));
		layoutLoading.setVisibility(View.VISIBLE);
		layoutFrameCalories.setVisibility(View.GONE);
		layoutFrameLike.setVisibility(View.GONE);
		layoutFrameComment.setVisibility(View.GONE);
		layoutFrameRun.setVisibility(View.GONE);
		layoutFrameBike.setVisibility(View.GONE);
		layoutFrameSwim.setVisibility(View.GONE);

		// Started last, so the loading panel and hidden frames are already in place when the
		// callback arrives.
		getYearSummary();
	}

	private void getYearSummary() {
		// Both identifiers travel as decimal strings built with String.valueOf.
		GetYearSummaryTask getYearSummaryTask = new GetYearSummaryTask(mContext, String.valueOf(uid), String.valueOf(year));
		getYearSummaryTask.setTaskCallback(new GetYearSummaryTask.TaskCallback() {
			@Override
			public void onFinish(SummaryYear summaryYear) {
				// A null result leaves every section as initViews set it; only the loading panel
				// changes below.
				if (summaryYear != null) {
					refreshUI(summaryYear);
				}
				
				// Hidden whether or not data arrived, so the spinner never stays up after the task
				// finishes.
				layoutLoading.setVisibility(View.GONE);
			}
		});

		getYearSummaryTask.execute();
	}

	private void refreshUI(SummaryYear summaryYear) {
		summaryYear.getUid();
		// This local shadows the year field, so the ratio below uses the year reported in the
		// result rather than the one requested.
		long year = summaryYear.getYear();
		SummaryYear.SummaryYearDetail summaryYearDetail = summaryYear.getDetail();
		// Without a detail block nothing is filled, and refreshCharts is not reached either, so no
		// charts are drawn even if monthly data exists.
		if(summaryYearDetail == null)
			return;
		final double totalRun = summaryYearDetail.getTotalRun();
		final double totalRide = summaryYearDetail.getTotalRide();
		final double totalSwim = summaryYearDetail.getTotalSwim();
		long totalDays = summaryYearDetail.getTotalDays();
		long totalCount = summaryYearDetail.getTotalCount();
		long totalTime = summaryYearDetail.getTotalTime();
		// Seconds become whole hours by integer division, truncating: 5399 seconds gives 1.
		totalTime /= 3600;
		long totalCalories = summaryYearDetail.getTotalCalories();
		long totalLike = summaryYearDetail.getTotalLike();
		long totalComment = summaryYearDetail.getTotalComment();
		// getRatio also shows or hides the day-of-year label as a side effect.
		textViewRatio.setText(String.valueOf(getRatio(year, totalDays)));
		textViewDays.setText(String.valueOf(totalDays));
		textViewTimes.setText(String.valueOf(totalTime));
		textViewCount.setText(String.valueOf(totalCount));
		// Each frame below is shown only for a positive total; nothing here hides one again, so a
		// zero keeps the GONE state from initViews.
		if(totalLike > 0){
			textViewLike.setText(String.valueOf(totalLike));
			layoutFrameLike.setVisibility(View.VISIBLE);
		}
		if(totalCalories > 0){
			textViewCalories.setText(String.valueOf(totalCalories));
			layoutFrameCalories.setVisibility(View.VISIBLE);
		}
		if(totalComment > 0){
			textViewComment.setText(String.valueOf(totalComment));
			layoutFrameComment.setVisibility(View.VISIBLE);
		}
		if(totalRun > 0){
			// Formatted with one decimal in the default locale, so 12.345 is shown as "12.3", or
			// with a comma where the locale uses one.
			textViewRun.setText(String.format("%.1f", totalRun));
			layoutFrameRun.setVisibility(View.VISIBLE);
		}
		if(totalRide > 0){
			textViewRide.setText(String.format("%.1f", totalRide));
			layoutFrameBike.setVisibility(View.VISIBLE);
		}
		if(totalSwim > 0){
			textViewSwim.setText(String.format("%.1f", totalSwim));
			layoutFrameSwim.setVisibility(View.VISIBLE);
		}
		
		// best items
		// longestRunDistance
		final SummaryYear.YearBestItem longestRunDistance = summaryYearDetail.getLongestRunDistance();
		// Each best item follows the same pattern: a null item hides its row, otherwise the title
		// gets the item's month-day, the value is filled, and tapping opens that record. The local
		// is final so the anonymous listener can capture it.
		if(longestRunDistance != null){
			textViewRunDistanceTitle.setText(String.format(mContext.getString(R.string.item_longest_run_distance_with_date), getDateFormat(longestRunDistance.getUtc())));
			textViewRunDistanceValue.setText(String.format("%.1f", longestRunDistance.getValueDistance()));
			layoutLongestRunDistance.setVisibility(View.VISIBLE);
			layoutLongestRunDistance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(longestRunDistance);
				}
			});
		}else{
			layoutLongestRunDistance.setVisibility(View.GONE);
		}
		// longestRunTime
		final SummaryYear.YearBestItem longestRunTime = summaryYearDetail.getLongestRunTime();
		if(longestRunTime != null){
			textViewRunTimeTitle.setText(String.format(mContext.getString(R.string.item_longest_run_time_with_date), getDateFormat(longestRunTime.getUtc())));
			// Stored times are multiplied by 1000L, the same seconds-to-milliseconds scaling
			// getDateFormat applies, and the long literal keeps the product in long arithmetic.
			textViewRunTimeValue.setText(StringUtils.formatTime(longestRunTime.getValueTime() * 1000L));
			layoutLongestRunTime.setVisibility(View.VISIBLE);
			layoutLongestRunTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(longestRunTime);
				}
			});
		}else{
			layoutLongestRunTime.setVisibility(View.GONE);
		}
		// longestRideDistance
		final SummaryYear.YearBestItem longestRideDistance = summaryYearDetail.getLongestRideDistance();
		if(longestRideDistance != null){
			textViewRideDistanceTitle.setText(String.format(mContext.getString(R.string.item_longest_ride_distance_with_date), getDateFormat(longestRideDistance.getUtc())));
			textViewRideDistanceValue.setText(String.format("%.1f", longestRideDistance.getValueDistance()));
			layoutLongestRideDistance.setVisibility(View.VISIBLE);
			layoutLongestRideDistance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(longestRideDistance);
				}
			});
		}else{
			layoutLongestRideDistance.setVisibility(View.GONE);
		}
		// longestRideTime
		final SummaryYear.YearBestItem longestRideTime = summaryYearDetail.getLongestRideTime();
		if(longestRideTime != null){
			textViewRideTimeTitle.setText(String.format(mContext.getString(R.string.item_longest_ride_time_with_date), getDateFormat(longestRideTime.getUtc())));
			textViewRideTimeValue.setText(StringUtils.formatTime(longestRideTime.getValueTime() * 1000L));
			layoutLongestRideTime.setVisibility(View.VISIBLE);
			layoutLongestRideTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(longestRideTime);
				}
			});
		}else{
			layoutLongestRideTime.setVisibility(View.GONE);
		}
		// longestSwimDistance
		final SummaryYear.YearBestItem longestSwimDistance = summaryYearDetail.getLongestSwimDistance();
		if(longestSwimDistance != null){
			textViewSwimDistanceTitle.setText(String.format(mContext.getString(R.string.item_longest_swim_distance_with_date), getDateFormat(longestSwimDistance.getUtc())));
			textViewSwimDistanceValue.setText(String.format("%.1f", longestSwimDistance.getValueDistance()));
			layoutLongestSwimDistance.setVisibility(View.VISIBLE);
			layoutLongestSwimDistance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(longestSwimDistance);
				}
			});
		}else{
			layoutLongestSwimDistance.setVisibility(View.GONE);
		}
		// longestSwimTime
		final SummaryYear.YearBestItem longestSwimTime = summaryYearDetail.getLongestSwimTime();
		if(longestSwimTime != null){
			textViewSwimTimeTitle.setText(String.format(mContext.getString(R.string.item_longest_swim_time_with_date), getDateFormat(longestSwimTime.getUtc())));
			textViewSwimTimeValue.setText(StringUtils.formatTime(longestSwimTime.getValueTime() * 1000L));
			layoutLongestSwimTime.setVisibility(View.VISIBLE);
			layoutLongestSwimTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(longestSwimTime);
				}
			});
		}else{
			layoutLongestSwimTime.setVisibility(View.GONE);
		}
		// fastest 5K
		final SummaryYear.YearBestItem fastest5K = summaryYearDetail.getFastest5K();
		// The fastest-distance items carry a time value, so they are formatted like the
		// longest-time items rather than with one decimal.
		if(fastest5K != null){
			textViewFastest5KTitle.setText(String.format(mContext.getString(R.string.item_fastest5K_with_date), getDateFormat(fastest5K.getUtc())));
			textViewFastest5KValue.setText(StringUtils.formatTime(fastest5K.getValueTime() * 1000L));
			layoutFastest5K.setVisibility(View.VISIBLE);
			layoutFastest5K.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(fastest5K);
				}
			});
		}else{
			layoutFastest5K.setVisibility(View.GONE);
		}
		// fastest 21K
		final SummaryYear.YearBestItem fastest21K = summaryYearDetail.getFastest21K();
		if(fastest21K != null){
			textViewFastest21KTitle.setText(String.format(mContext.getString(R.string.item_fastest21K_with_date), getDateFormat(fastest21K.getUtc())));
			textViewFastest21KValue.setText(StringUtils.formatTime(fastest21K.getValueTime() * 1000L));
			layoutFastest21K.setVisibility(View.VISIBLE);
			layoutFastest21K.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(fastest21K);
				}
			});
		}else{
			layoutFastest21K.setVisibility(View.GONE);
		}
		// fastest 42K
		final SummaryYear.YearBestItem fastest42K = summaryYearDetail.getFastest42K();
		if(fastest42K != null){
			textViewFastest42KTitle.setText(String.format(mContext.getString(R.string.item_fastest42K_with_date), getDateFormat(fastest42K.getUtc())));
			textViewFastest42KValue.setText(StringUtils.formatTime(fastest42K.getValueTime() * 1000L));
			layoutFastest42K.setVisibility(View.VISIBLE);
			layoutFastest42K.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transferToRecordFragment(fastest42K);
				}
			});
		}else{
			layoutFastest42K.setVisibility(View.GONE);
		}
		
		// update charts
		SummaryYear.SummaryMonthly summaryMonthly = summaryYear.getSummaryMonthly();
		// Charts are only drawn once the totals and best rows have been filled.
		refreshCharts(summaryMonthly);
	}
	
	/**
	 * Each non-null series adds one chart to layoutChartsNew, in this fixed order: total run
	 * distance, run days, longest run distance, longest run time, fastest 5K, fastest 10K. A null
	 * monthly block adds none, and nothing here removes charts added earlier.
	 */
	private void refreshCharts(SummaryYear.SummaryMonthly summaryMonthly) {
		
		if (summaryMonthly != null) {
			ArrayList<SummaryYear.SummaryChart> chartTotalRun = summaryMonthly.getChartTotalRun();
			if (chartTotalRun != null) {
				createChart(chartTotalRun, mContext.getString(R.string.tab_total_run_distance), Sport.CHART_DIST);
			}
			ArrayList<SummaryYear.SummaryChart> chartTotalDays = summaryMonthly.getChartTotalDays();
			if (chartTotalDays != null) {
				createChart(chartTotalDays, mContext.getString(R.string.tab_total_run_day), Sport.CHART_DAY);
			}
			ArrayList<SummaryYear.SummaryChart> chartLongestRunDistance = summaryMonthly.getChartLongestRunDistance();
			if(chartLongestRunDistance != null){
				createChart(chartLongestRunDistance, mContext.getString(R.string.tab_longest_run_distance), Sport.CHART_DIST);
			}
			ArrayList<SummaryYear.SummaryChart> chartLongestRunTime = summaryMonthly.getChartLongestRunTime();
			if (chartLongestRunTime != null) {
				createChart(chartLongestRunTime, mContext.getString(R.string.tab_longest_run_time), Sport.CHART_TIME);
			}
			ArrayList<SummaryYear.SummaryChart> chartFastest5K = summaryMonthly.getChartFastest5K();
			if(chartFastest5K != null){
				createChart(chartFastest5K, mContext.getString(R.string.tab_fastest_5k), Sport.CHART_TIME);
			}
			ArrayList<SummaryYear.SummaryChart> chartFastest10K = summaryMonthly.getChartFastest10K();
			if(chartFastest10K != null){
				createChart(chartFastest10K, mContext.getString(R.string.tab_fastest_10k), Sport.CHART_TIME);
			}
		}
	}

	/**
	 * Builds parallel lists of y entries and x labels; the type argument is passed through to the
	 * chart unchanged.
	 */
	private void createChart(ArrayList<SummaryYear.SummaryChart> dataList, String title, int type) {
		int count = dataList.size();
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		List<String> xValues = new ArrayList<String>();
		
		// data list is walked from its end
		for(int i = 0; i < count; i++){
			// Reversed read: with three items, i = 0 takes index 2, i = 1 index 1 and i = 2 index
			// 0, so the last list item becomes x position 0.
			SummaryYear.SummaryChart summaryChart = dataList.get(count - i - 1);
			yValues.add(new Entry((float)summaryChart.getValue(), i));
			// The %.0f conversion accepts only floating values, so getMonth must return a float or
			// double; the month number is printed without decimals and followed by the localized
			// month suffix.
			xValues.add(String.format("%1$.0f%2$s", summaryChart.getMonth(), mContext.getString(R.string.month)));
		}
		
		// The field is overwritten on each call, so it only references the most recently created
		// chart, while every chart stays in the layout.
		customLineChartNew = new CustomLineChartNew(mContext, null, title, xValues, yValues, type, -1, -1);
		layoutChartsNew.addView(customLineChartNew);
	}
	
	private void transferToRecordFragment(SummaryYear.YearBestItem yearBestItem) {
		// The record id is narrowed to int before being passed on; ids above Integer.MAX_VALUE
		// would wrap.
		final int rid = (int) yearBestItem.getRid();
		((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RECORD, false, true, rid);
	}
	
	/**
	 * Converts epoch seconds to milliseconds, using long arithmetic, and formats them as a
	 * zero-padded month-day string in the device's default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDateFormat(long timeInSecond){
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		return format.format(timeInSecond * 1000);
	}
	
	/**
	 * Returns the share of days with activity as a whole percent, truncated. For the current year
	 * it divides by today's day of year, so 50 days on day 200 gives 5000 / 200 = 25. Any other
	 * year divides by 365, leap or not, so 73 days gives 20. Day of year is at least 1, so there
	 * is no division by zero.
	 */
	private int getRatio(long year, long totalDays){
		int day;

		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

		// Only an exact match with the clock's year uses the elapsed-days divisor and shows the
		// day-of-year label; past and future years both take the 365 branch.
		if ((int) year == currentYear) {
			day = (int) (totalDays * 100 / dayOfYear);

			textViewDayOfYear.setText(String.format(mContext.getString(R.string.item_summary_day_of_year), dayOfYear));
			textViewDayOfYear.setVisibility(View.VISIBLE);
		} else {
			day = (int) (totalDays * 100 / 365);
			textViewDayOfYear.setVisibility(View.GONE);
		}
		
		return day;
	}
	
	/**
	 * Uses -1 and 0 as "not set" markers. The stored profile's uid text must parse as a long, or
	 * Long.parseLong throws NumberFormatException here during onCreateView. mwPref must already be
	 * set by onAttach.
	 */
	private void preCheck() {
		if (uid == -1) {
			UserProfile userProfile = mwPref.getUserProfile();
			uid = Long.parseLong(userProfile.uid);
			userName = userProfile.name;
			isPersonal = false;
			this.userProfile = userProfile;
		}
		// Runs independently of the uid branch, so a caller can supply a user and still get the
		// current year.
		if (year == 0) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		}
	}
}
