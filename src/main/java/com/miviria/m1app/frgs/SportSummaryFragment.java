/*
 * Shows one user's sport summary in a list, fetched by GetSportSummaryTask for that user's id.
 * Like the best-records page, the fetch waits until the views are built (isPrepared) and the page
 * is visible (isVisible). Whichever of initViews or setUserVisibleHint sets the second flag starts
 * the fetch. The task's result is handed to the adapter as delivered. User name, id and the
 * personal flag are bundled so they survive recreation.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.SportSummary;
import com.miviria.m1app.datas.SportSummaryAdapter;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.GetSportSummaryTask;
import com.miviria.m1app.frgs.utils.MWFragment;

public class SportSummaryFragment extends MWFragment {
	private static final String TAG = "SportSummaryFragment";
	
	private Context mContext;
	
	private ListView listView;
	
	private SportSummaryAdapter summaryAdapter;
	
	private UserProfile userProfile;
	private String userName;
	/**
	 * -1 means no user was given; the task then receives "-1".
	 */
	private long uid = -1;
	private boolean isPersonal = true;
	
	private boolean isVisible = false;
	private boolean isPrepared = false;
	
	/**
	 * userProfile is set only on this instance and is not bundled, unlike the other three values.
	 */
	public static SportSummaryFragment newInstance(BestDocumentaryFragment.Data data) {
		SportSummaryFragment fragment = new SportSummaryFragment();
		if (data != null) {
			fragment.userProfile = data.userProfile;
			fragment.userName = data.userName;
			fragment.uid = data.uid;
			fragment.isPersonal = data.isPersonal;
			Bundle args = new Bundle();
			args.putString("userName", data.userName);
			args.putLong("uid", data.uid);
			args.putBoolean("isPersonal", data.isPersonal);
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public int msgId() {
		return 598022;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// Overwrites the factory's fields from the bundle before the views, and so the fetch, use
		// uid.
		Bundle args = getArguments();
		if (args != null) {
			userName = args.getString("userName");
			uid = args.getLong("uid", -1);
			isPersonal = args.getBoolean("isPersonal", true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_sport_summary, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
	}
	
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
		listView = (ListView) view.findViewById(R.id.fragSportSummary_list);
	}
	
	private void initViews() {
		summaryAdapter = new SportSummaryAdapter(mContext);
		listView.setAdapter(summaryAdapter);
		
		isPrepared = true;
		getSportSummary();
	}
	
	private void getSportSummary() {
		// Each time the page becomes visible again after the view exists, a new task runs and its
		// result is added to the adapter again.
		if (isPrepared && isVisible) {
	        GetSportSummaryTask getSportSummaryTask = new GetSportSummaryTask(mContext, String.valueOf(uid));
	        getSportSummaryTask.setTaskCallback(new GetSportSummaryTask.TaskCallback() {

	            @Override
	            public void onFinish(SportSummary sportSummary) {
	            	refreshList(sportSummary);
	            }

	        });
	        getSportSummaryTask.execute();
		}
	}
	
	private void refreshList(SportSummary sportSummary){
		// Adds the whole summary object to the adapter.
		summaryAdapter.add(sportSummary, true);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint is read back from the base class; hiding the page only clears the flag and does
		// not cancel a task already running.
		if (getUserVisibleHint()) {
			isVisible = true;
			getSportSummary();
		} else {
			isVisible = false;
		}
	}
}
