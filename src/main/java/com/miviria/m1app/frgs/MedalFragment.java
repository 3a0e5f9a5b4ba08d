/*
 * Shows a list of medals that is either handed in ready-made or fetched for one user. newInstance
 * copies the user's id, name, profile and personal flag from a HomeFragment.Personal, while
 * newInstance2 takes a prepared medal list. These values live only in fields, not in arguments, so
 * an instance rebuilt by the system starts with uid -1 and no list. When no uid was given,
 * preCheck falls back to the profile stored in MwPref. initViews then either shows the given list
 * or fetches one with GetMedalNewTask.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Medal;
import com.miviria.m1app.datas.MedalAdapter;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.GetMedalNewTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class MedalFragment extends MWFragment {
	private static final String TAG = "MedalFragment";

	MwPref mwPref;

	private Context mContext;
	/**
	 * -1 means no user was supplied; preCheck replaces it with the stored user's id before any
	 * fetch.
	 */
	private long uid = -1;
	private String userName;
	private boolean isPersonal = true;
	private UserProfile userProfile;

	private ArrayList<Medal> medalList;

	private ListView listView;
	private LinearLayout layoutBack;

	private MedalAdapter medalAdapter;

	public static MedalFragment newInstance(HomeFragment.Personal personal) {
		MedalFragment fragment = new MedalFragment();

		// A null personal keeps every default, so preCheck later loads the stored profile instead.
		if (personal != null) {
			fragment.userProfile = personal._user_profile;
			fragment.userName = personal._personal_name;
			fragment.uid = personal._personal_id;
			fragment.isPersonal = personal._is_personal;
		}
		return fragment;
	}

	public static MedalFragment newInstance2(ArrayList<Medal> medals) {
		MedalFragment fragment = new MedalFragment();

		// A null list keeps medalList null, so initViews fetches from the server instead of
		// showing a given list.
		if (medals != null) {
			fragment.medalList =medals;
		}
		return fragment;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		mContext = context;
		mwPref = ((MWMainActivity)context).getPref();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// preCheck runs here because onAttach has already set mwPref and initViews, which reads
		// uid, has not run yet.
		preCheck();
		return inflater.inflate(R.layout.frag_medal, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		findViews(view);
		initViews();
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

	private void findViews(View view) {
		listView    = view.findViewById(R.id.fragMedal_list);
		layoutBack  = view.findViewById(R.id.fragMedal_back);
	}

	private void initViews() {
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		medalAdapter = new MedalAdapter(mContext);
		listView.setAdapter(medalAdapter);

		// A list given through newInstance2 is shown as is, with no network call.
		if (medalList != null) {
			refreshList(medalList);
		} else {
			getUserMedals();
		}
	}

	private void getUserMedals() {
		// The task takes the uid as a string, for example 42 becomes "42".
		GetMedalNewTask task = new GetMedalNewTask(mContext, String.valueOf(uid));
		task.setTaskCallback(new GetMedalNewTask.TaskCallback() {
			@Override
			public void onFinish(boolean boo, ArrayList<Medal> medals, ArrayList<Medal> allMedals) {
				// On success, each entry of allMedals whose getCompleted() is 1 is appended to the
				// medals list the task returned. For example, 2 medals plus 1 completed entry out
				// of 5 gives 3 rows. On failure nothing is shown.
				if (boo) {
					for (Medal medal : allMedals) {
						if (medal.getCompleted() == 1) {
							medals.add(medal);
						}
					}
					refreshList(medals);
				}
			}
		});
		task.execute();
	}

	private void refreshList(ArrayList<Medal> medals) {
		medalAdapter.add(medals, true);
	}

	private void preCheck() {
		// This branch runs only when no uid was supplied. isPersonal is set to false here.
		// Long.parseLong throws NumberFormatException if the stored uid is not a decimal number.
		if (uid == -1) {
			UserProfile userProfile = mwPref.getUserProfile();
			uid = Long.parseLong(userProfile.uid);
			userName = userProfile.name;
			isPersonal = false;
			this.userProfile = userProfile;
		}
	}
	
	@Override
	public int msgId() { return 598025; }

	@Override
	public void msgDispatch(Message msg) {}
}
