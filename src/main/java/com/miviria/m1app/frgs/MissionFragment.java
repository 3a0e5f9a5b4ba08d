/*
 * Shows one mission: its medal image, name, statement and a list of peaks. The mission id is
 * passed through both the fragment arguments and a field, and onAttach reads it back from the
 * arguments, so it survives a rebuild by the system. initViews shows the loading overlay, attaches
 * an AdapterMissionPeak, and starts GetMissionTask. The task returns a JSON string, which
 * refreshInfo parses into the views before hiding the overlay.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMissionPeak;
import com.miviria.m1app.datas.MissionSummary;
import com.miviria.m1app.frgs.utils.GetMissionTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.LinearLayoutManagerOM;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionFragment extends MWFragment {
	private static final String TAG = "MissionFragment";
	private Context mContext;
	private MwPref mwPref;
	
	private String missionId;
	private LinearLayout layoutBack, layoutLoading;
	private ImageView imageView;
	private TextView textViewName, textViewStatement;
	private RecyclerView recyclerView;
	private AdapterMissionPeak adapterMissionPeak;
	
	public static MissionFragment newInstance(String missionId) {
		MissionFragment fragment = new MissionFragment();
		// The id is written to the arguments even when it is null. The field is set only for a
		// non-null id, and onAttach overwrites it from the arguments anyway.
		Bundle args = new Bundle();
		args.putString("missionId", missionId);
		fragment.setArguments(args);
		if (missionId != null) {
			fragment.missionId = missionId;
		}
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
		((MWMainActivity)getActivity()).removeFrag(this);

	}
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		mContext = context;
		mwPref = ((MWMainActivity)context).getPref();
		// onAttach runs before onCreateView, so missionId is in place by the time getMissionInfo
		// reads it.
		if (getArguments() != null) {
			missionId = getArguments().getString("missionId");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_medal_mission, container, false);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
	}
	
	private void findViews(View view) {
		
		layoutBack          = view.findViewById(R.id.fragMedalMission_back);
		imageView           = view.findViewById(R.id.fragMedalMission_medal);
		textViewName        = view.findViewById(R.id.fragMedalMission_name);
		textViewStatement   = view.findViewById(R.id.fragMedalMission_statement);
		recyclerView        = view.findViewById(R.id.fragMedalMission_list);
		layoutLoading       = view.findViewById(R.id.fragMedalMission_loading);
	}
	
	private void initViews() {
		// The overlay is hidden only at the end of refreshInfo.
		layoutLoading.setVisibility(View.VISIBLE);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		adapterMissionPeak = new AdapterMissionPeak(mContext, new ArrayList<>());
		
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManagerOM(
				mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapterMissionPeak);
		
		getMissionInfo();
	}
	
	private void getMissionInfo() {
		GetMissionTask task = new GetMissionTask(mContext, missionId);
		task.setupTaskCallback(new GetMissionTask.TaskCallback() {
			@Override
			public void onFinish(boolean boo, String info) {
				// A failed fetch never reaches refreshInfo, so the overlay stays visible and the
				// views keep their layout defaults.
				if (boo) {
					refreshInfo(info);
				}
			}
		});
		task.execute();
	}
	
	private void refreshInfo(String info) {
		
		// An empty or null info skips parsing entirely, but the overlay is still hidden below.
		if(!TextUtils.isEmpty(info)) {
			try {
				JSONObject obj = new JSONObject(info);
				
				// Each key is optional. isNull is true for a missing key and for a JSON null, and
				// in either case that view keeps what the layout gave it.
				if (!obj.isNull("medal_url")) {
					// skipMemoryCache(true) makes Glide bypass its in-memory cache for this image.
					Glide.with(mContext).load(obj.getString("medal_url")).skipMemoryCache(true).into(imageView);
				}
				
				if (!obj.isNull("mission_name")) {
					textViewName.setText(obj.getString("mission_name"));
				}
				
				if (!obj.isNull("mission_statement")) {
					textViewStatement.setText(obj.getString("mission_statement"));
				}
				
				if (!obj.isNull("peak_arr")) {
					// getJSONArray throws JSONException if peak_arr is present but not an array.
					// That goes to the catch, and the fields already set above stay set.
					JSONArray arr = obj.getJSONArray("peak_arr");
					// The parsed summaries are passed to the adapter's add with the flag true. The
					// null check covers a callback arriving when no adapter has been built.
					ArrayList<MissionSummary> summaries = MissionSummary.getInstance(arr);
					if (adapterMissionPeak != null) {
						adapterMissionPeak.add(summaries, true);
					}
				}
				
			} catch (JSONException e) {
				// Malformed JSON, such as an info that is not an object, is only logged. Because
				// the catch sits inside the if, the overlay is still hidden afterwards.
				e.printStackTrace();
			}
		}
		layoutLoading.setVisibility(View.GONE);
	}
	
	@Override
	public int msgId() { return 602211; }
	
	@Override
	public void msgDispatch(Message msg) {}
}
