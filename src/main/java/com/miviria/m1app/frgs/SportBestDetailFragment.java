/*
 * Shows the detail list behind one personal-best category, such as the fastest 10K, for one user
 * query. A factory copies the query id and type into both the fields and the argument bundle, and
 * onViewCreated reads the bundle again, so the pair survives the fragment being recreated.
 * initViews picks a title from the type, wires the list adapter and starts
 * GetPersonalBestDetailTask, whose callback fills the list and hides the loading view. Tapping a
 * row asks the host activity to open the record screen for that row's id.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Sport;
import com.miviria.m1app.datas.SportBestDetail;
import com.miviria.m1app.datas.SportBestDetailAdapter;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetPersonalBestDetailTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

public class SportBestDetailFragment extends MWFragment {
	private static final String TAG = "SportBestDetailFragment";
	
	private Context mContext;
	private MwPref mwPref;
	
	private TextView textViewTitle;
	private ListView listView;
	private LinearLayout layoutLoading;
	
	private static final String ARG_QUERY_ID = "queryId";
	private static final String ARG_QUERY_TYPE = "queryType";
	
	private String queryId;
	private String queryType;
	
	private SportBestDetailAdapter detailAdapter;
	
	/**
	 * Built from the best-list screen's selection; a null argument sets no arguments, so
	 * onViewCreated leaves both query fields null.
	 */
	public static SportBestDetailFragment newInstance(SportBestFragment.GetBestDetail bestDetail) {
		SportBestDetailFragment fragment = new SportBestDetailFragment();
		if (bestDetail != null) {
			fragment.queryId = bestDetail.queryId;
			fragment.queryType = bestDetail.queryType;
			fragment.setArguments(buildArgs(bestDetail.queryId, bestDetail.queryType));
		}
		return fragment;
	}

	/**
	 * Works like the other factory but takes its values from the summary info screen; both store
	 * the same two keys through buildArgs.
	 */
	public static SportBestDetailFragment newInstance(SummaryInfoFragment.InfoDetail infoDetail) {
		SportBestDetailFragment fragment = new SportBestDetailFragment();
		if (infoDetail != null) {
			fragment.queryId = infoDetail.queryId;
			fragment.queryType = infoDetail.queryType;
			fragment.setArguments(buildArgs(infoDetail.queryId, infoDetail.queryType));
		}
		return fragment;
	}
	
	/**
	 * Both values go into the bundle under fixed keys, because after recreation the fragment gets
	 * them back from its arguments alone.
	 */
	private static Bundle buildArgs(String id, String type) {
		Bundle args = new Bundle();
		args.putString(ARG_QUERY_ID, id);
		args.putString(ARG_QUERY_TYPE, type);
		return args;
	}
	
	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public int msgId() {
		// Fixed identifier this fragment reports; msgDispatch above does nothing with any message
		// it receives.
		return 598024;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// The host must be an MWMainActivity; any other context makes this cast throw
		// ClassCastException.
		mwPref = ((MWMainActivity) context).getPref();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_sport_best_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the factory's direct field assignments, so the bundle values win and are the
		// only source of the query after recreation.
		if (getArguments() != null) {
			queryId = getArguments().getString(ARG_QUERY_ID);
			queryType = getArguments().getString(ARG_QUERY_TYPE);
		}
		findViews(view);
		initViews();
	}

	/**
	 * Registers this fragment with the host activity on resume, and onPause removes it, so it is
	 * registered only while resumed.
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
	
	private void findViews(View view) {
		textViewTitle = (TextView) view.findViewById(R.id.fragSportBestDetail_title);
		listView = (ListView) view.findViewById(R.id.fragSportBestDetail_list);
		layoutLoading = (LinearLayout) view.findViewById(R.id.fragSportBestDetail_loading);
	}
	
	private void initViews() {
		// The loading view stays visible until the task's callback reaches refreshList.
		layoutLoading.setVisibility(View.VISIBLE);
		// Title depends on the kind of record being queried
		String title = mContext.getString(R.string.sport_best_longest_run_distance);
		if (queryType.equals(Sport.TYPE_LONGEST_SWIM)) {
			title = mContext.getString(R.string.sport_best_longest_swim_distance);
		} else if (queryType.equals(Sport.TYPE_LONGEST_BIKE)) {
			title = mContext.getString(R.string.sport_best_longest_ride_distance);
		} else if (queryType.equals(Sport.TYPE_LONGEST_RUN_TIME)) {
			title = mContext.getString(R.string.sport_best_longest_run_time);
		} else if (queryType.equals(Sport.TYPE_LONGEST_BIKE_TIME)) {
			title = mContext.getString(R.string.sport_best_longest_ride_time);
		} else if (queryType.equals(Sport.TYPE_LONGEST_SWIM_TIME)) {
			title = mContext.getString(R.string.sport_best_longest_swim_time);
		} else if (queryType.equals(Sport.TYPE_RUN_FASTEST_5K)) {
			title = mContext.getString(R.string.sport_best_fastest_5k);
		} else if (queryType.equals(Sport.TYPE_RUN_FASTEST_10K)) {
			title = mContext.getString(R.string.sport_best_fastest_10k);
		} else if (queryType.equals(Sport.TYPE_RUN_FASTEST_HALF_MARATHON)) {
			title = mContext.getString(R.string.sport_best_fastest_half_marathon);
		} else if (queryType.equals(Sport.TYPE_RUN_FASTEST_MARATHON)) {
			title = mContext.getString(R.string.sport_best_fastest_marathon);
		}
		textViewTitle.setText(title);
		
		detailAdapter = new SportBestDetailAdapter(mContext);
		listView.setAdapter(detailAdapter);
		detailAdapter.setAdapterListener(new SportBestDetailAdapter.AdapterListener() {

			// The row's id arrives as a string and becomes an Integer for the record screen, so it
			// must be a decimal integer or Integer.valueOf throws NumberFormatException.
			@Override
			public void onClick(String recordId) {
				((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RECORD, false, true, Integer.valueOf(recordId));
			}
		});
		
        // Uses the query id and type restored in onViewCreated; the callback passes the result
        // straight to refreshList.
        GetPersonalBestDetailTask getPersonalBestDetailTask = new GetPersonalBestDetailTask(mContext, queryId, queryType);
        getPersonalBestDetailTask.setTaskCallback(new GetPersonalBestDetailTask.TaskCallback() {

            @Override
            public void onFinish(SportBestDetail records) {
            	refreshList(records);
            }

        });
        getPersonalBestDetailTask.execute();
	}
	
	private void refreshList(SportBestDetail sportBestDetail) {
		// Hands the whole detail result to the adapter, then hides the loading indicator shown in
		// initViews.
		detailAdapter.add(sportBestDetail, true);
		layoutLoading.setVisibility(View.GONE);
	}
}
