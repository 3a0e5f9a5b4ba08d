/*
 * Shows the list of active online races in a vertical RecyclerView, with a progress bar until
 * loading ends. When the view is created it checks for a network connection. If there is none, it
 * shows a toast and hides the progress bar. Otherwise it sets up an empty adapter and runs
 * GetActiveOnlineRaceTask, whose callback fills the adapter and hides the progress bar. While
 * resumed, the fragment is registered with MWMainActivity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterOnlineRace;
import com.miviria.m1app.datas.OnlineRace;
import com.miviria.m1app.frgs.utils.GetActiveOnlineRaceTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.internets.GdInternet;

import java.util.ArrayList;

public class OnlineRaceListFragment extends MWFragment {

	private static final String TAG = "OnlineRaceListFragment";

	/**
	 * Set in onAttach and used for the toast, the adapter, the layout manager, the task and the
	 * event logger, so those steps must run after attachment.
	 */
	private Context mContext;
	private RecyclerView recyclerList;
	private ProgressBar loadingProgress;
	private AdapterOnlineRace adapterOnlineRace;

	public static OnlineRaceListFragment newInstance() {
		return new OnlineRaceListFragment();
	}

	@Override
	public void msgDispatch(Message msg) {

	}

	@Override
	public int msgId() {
		return 598055;
	}

	// //////////////////////////////////
	// Override section
	// //////////////////////////////////
	@Override
	public void onResume() {
		// Registration with the activity is paired: added here, removed in onPause, so the
		// activity only holds this fragment while it is resumed.
		super.onResume();
		((MWMainActivity) getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity) getActivity()).removeFrag(this);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_online_race_list, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();

		// This runs on every view creation, so coming back to this screen from the back stack logs
		// the event again.
		AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
		logger.logEvent("fb_mobile_achievement_unlocked");
	}

	// //////////////////////////////////
	// Private section
	// //////////////////////////////////

	private void findViews(View view) {
		recyclerList = view.findViewById(R.id.fragOnlineRace_list);
		loadingProgress = view.findViewById(R.id.fragOnlineRace_loading);
	}

	private void initViews() {
		// When offline, no adapter is created and no task runs, so the list stays without an
		// adapter and only the toast and the hidden progress bar show the result.
		if (!GdInternet.isConnect(mContext)) {
			Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			loadingProgress.setVisibility(View.GONE);
			return;
		}

		// Starts empty so the list can be shown at once; the task's callback adds the races later.
		adapterOnlineRace = new AdapterOnlineRace(mContext, new ArrayList<>());

		// Tells the RecyclerView that adapter changes do not change its own size, so it does not
		// have to re-measure itself when races are added.
		recyclerList.setHasFixedSize(true);
		recyclerList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL,
				false));
		recyclerList.setAdapter(adapterOnlineRace);

		getActiveOnlineRace();

	}

	/**
	 * get all active online races
	 */
	private void getActiveOnlineRace() {
		GetActiveOnlineRaceTask onlineRace = new GetActiveOnlineRaceTask(mContext);
		onlineRace.setTaskCallback(new GetActiveOnlineRaceTask.TaskCallback() {
			@Override
			public void onFinish(boolean success, ArrayList<OnlineRace> onlineRaces) {
				// On failure the list stays empty with no message, but the progress bar is hidden
				// in both cases.
				if (success) {
					adapterOnlineRace.add(onlineRaces, true);
				}

				loadingProgress.setVisibility(View.GONE);
			}
		});

		onlineRace.execute();
	}

}
