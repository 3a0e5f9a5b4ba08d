/*
 * Lists one user's personal-best categories and opens a detail screen for whichever category is
 * tapped. Loading waits until the views exist (isPrepared) and the page is visible to the user
 * (isVisible). Whichever of initViews or setUserVisibleHint sets the second flag starts
 * GetPersonalBestTask, and a non-null result is added to the adapter. The shared bestDetail holds
 * the user id as its query id and the tapped category as its query type, and it is handed to the
 * host activity for the detail screen.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.SportBest;
import com.miviria.m1app.datas.SportBestAdapter;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetPersonalBestTask;
import com.miviria.m1app.frgs.utils.MWFragment;

public class SportBestFragment extends MWFragment {
	private static final String TAG = "SportBestFragment";
	
	private Context mContext;
	
	private ListView listView;
	
	private SportBestAdapter sportBestAdapter;
	
	private UserProfile userProfile;
	private String userName;
	/**
	 * -1 marks that no user was given; with no arguments the query id becomes "-1".
	 */
	private long uid = -1;
	private boolean isPersonal = true;
	/**
	 * One instance is reused for every tap; only queryType changes between taps.
	 */
	GetBestDetail bestDetail = new GetBestDetail();
	
	private boolean isVisible = false;
	private boolean isPrepared = false;
	
	public class GetBestDetail {
		String queryId = "";
		String queryType = "";
	}
	
	/**
	 * userProfile is set directly but not put in the bundle, so after recreation only userName,
	 * uid and isPersonal come back.
	 */
	public static Fragment newInstance(BestDocumentaryFragment.Data data) {
		SportBestFragment fragment = new SportBestFragment();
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
		return 598023;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// Restores the three bundled values; onAttach runs before the views are built, so
		// initViews reads the restored uid.
		Bundle args = getArguments();
		if (args != null) {
			userName = args.getString("userName");
			uid = args.getLong("uid", -1);
			isPersonal = args.getBoolean("isPersonal", true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_sport_best, container, false);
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
		listView = (ListView) view.findViewById(R.id.fragSportBest_list);
	}
	
	private void initViews() {
		// For example, uid 42 gives the query id "42".
		bestDetail.queryId = String.valueOf(uid);
		
		sportBestAdapter = new SportBestAdapter(mContext);
		listView.setAdapter(sportBestAdapter);
		sportBestAdapter.setAdapterListener(new SportBestAdapter.AdapterListener() {

			@Override
			public void onClick(String queryType) {
				bestDetail.queryType = queryType;
				prepareGetDetail();
			}
		});
		
		isPrepared = true;
		getPersonalBest();
	}
	
	private void getPersonalBest() {
		// Both flags are needed: a visible hint that comes before the view exists must not touch
		// the list, and a view built off-screen must not fetch yet. Each later visible hint starts
		// another fetch.
		if (isPrepared && isVisible) {
	        GetPersonalBestTask getPersonalBestTask = new GetPersonalBestTask(mContext, String.valueOf(uid));
	        getPersonalBestTask.setTaskCallback(new GetPersonalBestTask.TaskCallback() {

	            @Override
	            public void onFinish(SportBest sportBest) {
	            	if (sportBest != null) {
	            		refreshList(sportBest);
	            	}
	            }

	        });
	        getPersonalBestTask.execute();
		}
	}
	
	/**
	 * Passes the shared bestDetail object to the host activity, which must be an MWMainActivity
	 * for this cast.
	 */
	private void prepareGetDetail() {
		((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SPORT_BEST_DETAIL, false, true, bestDetail);
	}
	
	private void refreshList(SportBest sportBest){
		sportBestAdapter.add(sportBest, true);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads the hint back from the base class instead of using the parameter, then records
		// visibility; becoming visible may start the fetch.
		if (getUserVisibleHint()) {
			isVisible = true;
			getPersonalBest();
		} else {
			isVisible = false;
		}
	}
}
