/*
 * Displays a vertical list of world rankings loaded by a background task. When the view is created
 * it finds the list, starts a GetRankingAllTypeTask, and then builds an empty adapter; when the
 * task finishes successfully, refreshRanks pushes its items into that adapter. While resumed, the
 * fragment is registered with the hosting MWMainActivity and it is removed on pause, so the host
 * must be that activity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterWorldRankings;
import com.miviria.m1app.frgs.utils.GetRankingAllTypeTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class WorldRankingFragment extends MWFragment {
    private static final String TAG = "WorldRankingFragment";
    private Context mContext;

    private RecyclerView rankingList;
    private AdapterWorldRankings adapterWorldRankings;


    public static WorldRankingFragment newInstance() {
        return new WorldRankingFragment();
    }

    /**
     * Registration with the activity lasts only from resume to pause; the cast throws
     * ClassCastException if the host is any other activity.
     */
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved so that the task, the adapter and the layout manager created in onViewCreated can
        // use it.
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_world_ranking, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Finding the list must come first because initAdapter uses it; the task is started before
        // the adapter exists, which is why refreshRanks checks the adapter for null.
        findViews(view);

        initViews();

        initAdapter();
    }

    private void findViews(View v) {
        rankingList = v.findViewById(R.id.fragWorldRanking_list);
    }

    private void initAdapter() {
        adapterWorldRankings = new AdapterWorldRankings(mContext, new ArrayList<>());

        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // re-measuring it on each update.
        rankingList.setHasFixedSize(true);
        rankingList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rankingList.setAdapter(adapterWorldRankings);
    }

    private void initViews() {
        GetRankingAllTypeTask getRankingAllTypeTask = new GetRankingAllTypeTask(mContext);
        getRankingAllTypeTask.setTaskCallback(new GetRankingAllTypeTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<JSONObject> items) {
                // On failure the list stays as built, empty, and no message is shown.
                if(success){
                    refreshRanks(items);
                }
            }
        });
        getRankingAllTypeTask.execute();
    }

    private void refreshRanks(ArrayList<JSONObject> items) {
        // Guards against a result arriving before initAdapter has created the adapter.
        if(adapterWorldRankings != null) {
            adapterWorldRankings.add(items, true);
        }
    }


    @Override
    public int msgId() {
        return 598048;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
