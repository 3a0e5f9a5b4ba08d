/*
 * Shows the challenges of one club in a list and reloads them whenever a local
 * PREF_REFRESH_CLUBINFO broadcast arrives while the fragment is resumed. The club id comes from
 * newInstance, either set on the field directly or restored from the arguments bundle in onCreate.
 * Each load clears the adapter, shows the progress bar and runs a GetChallengeListTask whose
 * callback fills the adapter and hides the bar. The receiver is created and registered in onResume
 * and unregistered in onPause, so refresh broadcasts only reload the list between those two calls.
 * A tap on the create row opens the challenge creation screen for the same club id.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeAdapter;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetChallengeListTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

/**
 * Lists the challenges of a club and reloads them when the club info is refreshed.
 */
public class GroupChallengeListFragment extends MWFragment {

    private static final String TAG = "GroupChallengeListFragment";
    private static final Boolean DEBUG = Boolean.FALSE;
    private Context mContext;
    private LinearLayout layoutCreateChallenge;
    private ProgressBar progressBar;
    private ListView challengeList;
    private String clubId;
    private ChallengeAdapter challengeAdapter;
    private BroadcastReceiver clubUpdateReceiver;
    /**
     * True only between registerClubUpdateReceiver and unregisterClubUpdateReceiver; it keeps
     * onPause from unregistering a receiver that is not registered.
     */
    private boolean isRegisterClubUpdateReceiver = false;

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        initClubUpdateReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        unregisterClubUpdateReceiver();
    }

    public static GroupChallengeListFragment newInstance() {
        return new GroupChallengeListFragment();
    }

    /**
     * A null clubId leaves both the field and the arguments unset, so getClubChallenges never
     * creates a load task for that fragment.
     */
    public static GroupChallengeListFragment newInstance(String clubId) {
        GroupChallengeListFragment fragment = new GroupChallengeListFragment();

        if (clubId != null) {
            fragment.clubId = clubId;
            // The id also goes into the arguments because a fragment recreated by the system is a
            // fresh instance with no fields set, but it keeps its arguments.
            Bundle args = new Bundle();
            args.putString("clubId", clubId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments only when the field is empty, which is the case after recreation; a
        // fresh newInstance call has already set the field.
        if (clubId == null && getArguments() != null) {
            clubId = getArguments().getString("clubId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_challenge_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        // Fixed value returned on every call; msgDispatch above handles no message.
        return 589844;
    }

    private void findViews(View rootView) {

        layoutCreateChallenge = (LinearLayout) rootView.findViewById(R.id.fragGroupChallenge_create);
        progressBar = (ProgressBar) rootView.findViewById(R.id.fragGroupChallenge_loadBar);
        challengeList = (ListView) rootView.findViewById(R.id.fragGroupChallenge_list);
    }

    private void initViews() {
        layoutCreateChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCreateChallenge();
            }
        });


        // The adapter must exist before getClubChallenges runs, since that method clears it first.
        challengeAdapter = new ChallengeAdapter(mContext);
        challengeList.setAdapter(challengeAdapter);

        getClubChallenges();
    }

    private void prepareCreateChallenge() {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHALLENGE_CREATE, false, true, clubId);
    }

    private void getClubChallenges(){
        // Clearing before the request removes stale rows, so a refresh shows an empty list with
        // the progress bar until the new data arrives.
        resetAdapter();
        progressBar.setVisibility(View.VISIBLE);

        if (clubId != null) {
            GetChallengeListTask todo = new GetChallengeListTask(mContext, clubId);
            todo.setTaskCallback(new GetChallengeListTask.TaskCallback() {
                @Override
                public void onFinish(ArrayList<ChallengeInfo> challenges) {
                    challengeAdapter.add(challenges, true);
                    progressBar.setVisibility(View.GONE);
                }
            });

            todo.execute();
        }
    }

    private void resetAdapter() {
        challengeAdapter.clear();
        challengeAdapter.notifyDataSetChanged();
    }

    private void initClubUpdateReceiver() {
        // A new receiver object is created on each onResume, and the field then points at it, so
        // unregisterClubUpdateReceiver removes that same instance.
        clubUpdateReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if(DEBUG) {
                            Log.d(TAG, "onReceive: " + action);
                        }
                        // Guards against broadcasts without an action before comparing; only
                        // PREF_REFRESH_CLUBINFO triggers a reload, matching the filter used at
                        // registration.
                        if (action != null) {
                            if (action.equals("PREF_REFRESH_CLUBINFO")) {
                                getClubChallenges();
                            }
                        }

                    }
                };
        registerClubUpdateReceiver();
    }

    private void registerClubUpdateReceiver(){
        // LocalBroadcastManager delivers only broadcasts sent within this app through the same
        // manager, and calls onReceive on the main thread, so the views can be touched there.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(clubUpdateReceiver,
                new IntentFilter("PREF_REFRESH_CLUBINFO"));

        isRegisterClubUpdateReceiver = true;
    }

    private void unregisterClubUpdateReceiver() {
        if(isRegisterClubUpdateReceiver) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(clubUpdateReceiver);
            isRegisterClubUpdateReceiver = false;
        }
    }
}
