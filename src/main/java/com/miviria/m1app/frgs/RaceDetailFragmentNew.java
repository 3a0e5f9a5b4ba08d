/*
 * Shows one race: its name, a RaceInfoView header, and a paged list. The list holds training
 * records when the race date has passed, and race plans otherwise. The race is either handed in
 * through newInstance(Race) or fetched by id with GetRaceByIdTask, and its id is kept in the
 * arguments for re-creation. After the first load, the scroll listener calls prepareList when the
 * last row is visible. isTaskRun blocks overlapping loads, and loading and previousTotal track
 * which item count has already been seen. Plans page by offset; records page by the create time of
 * the last loaded record.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RacePlan;
import com.miviria.m1app.datas.RacePlanAdapter;
import com.miviria.m1app.datas.RaceRecordAdapter;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetRaceByIdTask;
import com.miviria.m1app.frgs.utils.LoadRacePlanTaskNew;
import com.miviria.m1app.frgs.utils.LoadRaceRecordTaskNew;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RaceInfoView;

import java.util.ArrayList;

public class RaceDetailFragmentNew extends MWFragment {
    private static final String TAG = RaceDetailFragmentNew.class.getSimpleName();
    private TextView textViewRaceName;
    private ListView listView;
    private Race mRace;
    private Context mContext;
    private MwPref mwPref;
    private RaceInfoView raceInfoView;
    private RacePlanAdapter racePlanAdapter;
    private RaceRecordAdapter raceRecordAdapter;

    /**
     * An empty string means no id; onViewCreated then builds the views from mRace alone.
     */
    private String raceId = "";
    private TrainingRecord record;
    private boolean isShowRacePlan = false;
    /**
     * The list's total item count, header included, recorded when loading was last re-armed; 0
     * until the first page arrives.
     */
    private int previousTotal = 0;
    /**
     * True while a load is expected; it blocks further scroll-triggered loads until the item count
     * grows.
     */
    private boolean loading = true;
    private ProgressBar progressReload;
    /**
     * True from the start of a load until its callback has added the results.
     */
    private boolean isTaskRun = false;

    /**
     * Being true, it always routes addRaceRecord to RACE_RECORD_NEW.
     */
    private static final Boolean NEW_RECORD = true;
    private static final String ARG_RACE_ID = "raceId";

    public RaceDetailFragmentNew() {
        // Required empty public constructor
    }

    /**
     * A null or empty id leaves no arguments. Then mRace is null and raceId is empty, so
     * onViewCreated reaches initViews and shows the error text.
     */
    public static RaceDetailFragmentNew newInstance(String raceId) {
        RaceDetailFragmentNew fragment = new RaceDetailFragmentNew();
        if (raceId != null && !raceId.isEmpty()) {
            fragment.raceId = raceId;
            Bundle args = new Bundle();
            args.putString(ARG_RACE_ID, raceId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The Race object lives only in a field, while its id goes into the arguments. After the
     * system re-creates the fragment, mRace is null, so onViewCreated reads the id and fetches the
     * race again.
     */
    public static RaceDetailFragmentNew newInstance(Race race) {
        RaceDetailFragmentNew fragment = new RaceDetailFragmentNew();
        if (race != null) {
            fragment.mRace = race;
            Bundle args = new Bundle();
            args.putString(ARG_RACE_ID, race.getId());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int msgId() {
        return 598035;
    }

    @Override
    public void msgDispatch(Message msg) {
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_race_detail_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // A race handed in directly skips the arguments. raceId stays empty, and initViews runs
        // without a fetch.
        if (mRace == null && getArguments() != null)
            raceId = getArguments().getString(ARG_RACE_ID, raceId);
        if (!raceId.isEmpty()) {
            getRace(raceId);
        } else {
            initViews();
        }
    }

    private void getRace(String id) {
        GetRaceByIdTask getRaceByIdTask = new GetRaceByIdTask(mContext, id);
        getRaceByIdTask.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
            @Override
            public void onFinish(Race race) {
                // The fetched race may be null; initViews covers that case with the error text.
                mRace = race;
                initViews();
            }
        });
        getRaceByIdTask.execute();
    }

    private void findViews(View view) {
        textViewRaceName = (TextView) view.findViewById(R.id.fragRaceDetailNew_raceName);
        listView = (ListView) view.findViewById(R.id.fragRaceDetailNew_list);
        progressReload = (ProgressBar) view.findViewById(R.id.fragRaceDetailNew_reloadBar);
    }

    private void initViews() {
        if (mRace != null) {
            textViewRaceName.setText(mRace.getName());
            initRaceInfoView();
            initRaceDetailList();
        } else {
            textViewRaceName.setText("Something wrong...");
        }
    }

    private void initRaceInfoView() {
        raceInfoView = new RaceInfoView(mContext, null, mRace);
        raceInfoView.setRaceViewListener(new RaceInfoView.RaceViewListener() {
            @Override
            public void addRaceRecord(Race race) {
                // The listener ignores its race parameter and opens the record screen with this
                // fragment's mRace.
                if (NEW_RECORD) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_RECORD_NEW, false, true, mRace);
                } else
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_RECORD, false, true, mRace);
            }
        });
        // The header is added before initRaceDetailList sets the adapter, which ListView needs on
        // older platform versions. It also counts in getHeaderViewsCount, which prepareList
        // subtracts for the plan offset.
        listView.addHeaderView(raceInfoView);
    }

    private void initRaceDetailList() {
        // Both times are in seconds. A race dated yesterday shows records; one dated tomorrow
        // shows plans. A non-positive converted time also falls to plans.
        long now = System.currentTimeMillis() / 1000L;
        long raceTime = Consts.getDateToLong(mRace.getDate()) / 1000L;
        if (raceTime > 0 && raceTime <= now) {
            isShowRacePlan = false;
            raceRecordAdapter = new RaceRecordAdapter(mContext, mwPref);
            listView.setAdapter(raceRecordAdapter);
        } else {
            isShowRacePlan = true;
            racePlanAdapter = new RacePlanAdapter(mContext, mRace);
            listView.setAdapter(racePlanAdapter);
        }

        if (listView.getAdapter() != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Loading is re-armed only once the total exceeds previousTotal plus one. With
                    // one header, a first page of ten rows gives a total of 11 > 1, so
                    // previousTotal becomes 11. Any later page must add at least two rows to
                    // re-arm.
                    if (loading && totalItemCount > previousTotal + 1) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }

                    // Fires when the last row is visible, for example first 5 plus visible 6
                    // equals 11.
                    if ((!loading) && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                        loading = true;
                        progressReload.setVisibility(View.VISIBLE);
                        prepareList();
                    }
                }
            });
        }
        // The first page is requested right away rather than waiting for a scroll.
        progressReload.setVisibility(View.VISIBLE);
        prepareList();
    }

    private void prepareList() {
        Log.d(TAG, "prepareList isTaskRun>> " + isTaskRun + ", isShowRacePlan>> " + isShowRacePlan + ", previousTotal>> " + previousTotal);
        // A scroll that arrives during a load returns here, and loading stays true.
        if (isTaskRun)
            return;
        isTaskRun = true;
        if (isShowRacePlan) {
            // Plans are paged by offset, using previousTotal less the header rows it also counts.
            int offset = previousTotal > 0 ? previousTotal - listView.getHeaderViewsCount() : 0;
            // With one header row and previousTotal 11, the task gets offset 10; on the first call
            // it gets 0.
            LoadRacePlanTaskNew loadRacePlanTaskNew = new LoadRacePlanTaskNew(mContext, mRace.getId(), offset);
            loadRacePlanTaskNew.setTaskCallback(new LoadRacePlanTaskNew.TaskCallback() {
                @Override
                public void onFinish(ArrayList<RacePlan> plans) {
                    refreshPlanList(plans);
                }
            });
            loadRacePlanTaskNew.execute();
        } else {
            // The last record's _create_time keys the next page; with an empty adapter the first
            // request uses pid 0.
            long pid = 0;
            int count = raceRecordAdapter.getCount();
            if (count > 0) {
                record = raceRecordAdapter.getItem(count - 1);
                pid = record._create_time;
            }
            LoadRaceRecordTaskNew loadRaceRecordTaskNew = new LoadRaceRecordTaskNew(mContext, mRace.getId(), pid);
            loadRaceRecordTaskNew.setTaskCallback(new LoadRaceRecordTaskNew.TaskCallback() {
                @Override
                public void onFinish(ArrayList<TrainingRecord> records) {
                    refreshTrainingRecordList(records);
                }
            });
            loadRaceRecordTaskNew.execute();
        }
    }

    private void refreshPlanList(ArrayList<RacePlan> plans) {
        // The second argument to add is true only while previousTotal is still 0, before the
        // scroll listener has recorded any loaded count.
        if (previousTotal > 0) {
            racePlanAdapter.add(plans, false);
        } else {
            racePlanAdapter.add(plans, true);
        }
        // Clearing the flag and hiding the bar here lets the next scroll-triggered load run.
        isTaskRun = false;
        progressReload.setVisibility(View.GONE);
    }

    private void refreshTrainingRecordList(ArrayList<TrainingRecord> records) {
        // Uses the same previousTotal test as refreshPlanList to tell the first page from later
        // ones.
        if (previousTotal > 0) {
            raceRecordAdapter.add(records, false);
        } else {
            raceRecordAdapter.add(records, true);
        }
        isTaskRun = false;
        progressReload.setVisibility(View.GONE);
    }


}
