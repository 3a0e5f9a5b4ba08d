/*
 * Shows a list of race sections in a RecyclerView, filled first from the copy cached in
 * preferences and then from a fresh fetch. When there is no network, view setup stops after a
 * toast. Otherwise the race condition is fetched only if preferences hold none, a GetRaceNewTask
 * is started, and the adapter is built and given any cached sections. The fetch callback stores
 * the new sections in preferences and adds them to the adapter. While the fragment is resumed, it
 * is registered with MWMainActivity and a local broadcast receiver re-runs the fetch on each
 * "PREF_RACE_CONDITION_UPDATE" action.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.RaceCondition;
import com.miviria.m1app.datas.RaceModelSection;
import com.miviria.m1app.datas.RecyclerViewDataAdapter;
import com.miviria.m1app.frgs.utils.GetRaceConditionTask;
import com.miviria.m1app.frgs.utils.GetRaceNewTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.internets.GdInternet;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class RaceListFragmentNew extends MWFragment {
    private static final String TAG = RaceListFragmentNew.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private LinearLayout layoutLoading;
    private RecyclerView recycleList;

    private Context mContext;
    private MwPref mwPref;

    private BroadcastReceiver broadcastReceiver;
    /**
     * True only between registerReceiver and the next unregisterReceiver, so onPause unregisters
     * at most once for each registration.
     */
    private boolean isRegister = false;
    private RecyclerViewDataAdapter dataAdapter;
    ArrayList<RaceModelSection> raceModelSections;

    public RaceListFragmentNew() {}

    public static RaceListFragmentNew newInstance() {
        return new RaceListFragmentNew();
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
        // A new receiver is built and registered on every resume and dropped in onPause, so
        // race-condition updates trigger a reload only while the fragment is in the foreground.
        initReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
        unregisterReceiver();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an MWMainActivity; any other host makes this cast throw
        // ClassCastException, as do the same casts of getActivity() in onResume and onPause.
        mwPref = ((MWMainActivity)context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_list_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        recycleList = (RecyclerView) view.findViewById(R.id.fragRaceListNew_recycleList);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragRaceListNew_loadingLayout);
    }

    private void initViews() {

        // When offline, the loading layout is hidden, a toast is shown and nothing else is set up:
        // no fetch, no adapter and no cached list.
        if( !GdInternet.isConnect(mContext) ) {
            layoutLoading.setVisibility(View.GONE);
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        syncRaceCondition();
        raceModelSections = new ArrayList<RaceModelSection>();

        getRaceNew();

        recycleList.setHasFixedSize(true);
        dataAdapter = new RecyclerViewDataAdapter(mContext, mwPref, raceModelSections);
        recycleList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recycleList.setAdapter(dataAdapter);

        // Show cached sections right away while the fresh list loads
        if(mwPref.getRaceModelSection() != null) {
            raceModelSections = mwPref.getRaceModelSection();
            dataAdapter.add(mwPref.getRaceModelSection(), true);
            layoutLoading.setVisibility(View.GONE);
        }
    }

    /// -------- private methods ------------------------------------- ///

    private void syncRaceCondition(){
        // No request is made when a race condition is already stored, and a failed request leaves
        // preferences unchanged.
        if (mwPref.getRaceCondition() == null) {

            GetRaceConditionTask getRaceConditionTask = new GetRaceConditionTask(mContext);
            getRaceConditionTask.setTaskCallback(new GetRaceConditionTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, RaceCondition conditions) {
                    if (success) mwPref.tempRaceCondition(conditions);
                }
            });
            getRaceConditionTask.execute();
        }
    }

    private void getRaceNew(){
        GetRaceNewTask getRaceNewTask = new GetRaceNewTask(mContext);
        getRaceNewTask.setupGetRaceNewCallback(new GetRaceNewTask.GetRaceNewCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<RaceModelSection> raceModelSections) {
                // On success the fetched list replaces the cached copy in preferences and goes to
                // the adapter. On failure only the loading layout is hidden, so any cached
                // sections stay on screen.
                if (success) {
                    mwPref.tempRaceModelSection(raceModelSections);
                    // dataAdapter is still null when initViews returned early for lack of network,
                    // yet the receiver can still call getRaceNew later, so this check guards that
                    // path.
                    if (dataAdapter != null) dataAdapter.add(raceModelSections, true);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        getRaceNewTask.execute();
    }

    private void initReceiver(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    // Any race-condition update reloads the whole section list.
                    if (action.equals("PREF_RACE_CONDITION_UPDATE")) {
                        getRaceNew();
                    }
                }
            }
        };
        registerReceiver();
    }

    private void registerReceiver(){
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("PREF_RACE_CONDITION_UPDATE"));
        isRegister = true;
    }

    private void unregisterReceiver(){
        if (isRegister) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
    }
    /// ------------------------------------------------------------------------- ///

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598034;
    }

}
