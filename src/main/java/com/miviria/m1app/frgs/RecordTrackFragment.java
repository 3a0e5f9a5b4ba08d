/*
 * Shows recorded tracks of one of two kinds, switched by a race tab and a hiking tab, in a
 * vertical RecyclerView. newInstance chooses the tab loaded first. initViews, run from
 * onViewCreated, builds the adapter and tab listeners only when a network connection exists, and
 * otherwise shows a toast and leaves the screen empty. Each tab tap highlights that tab, shows the
 * loading view and starts a GetRecordTrackTask whose callback passes the fetched tracks to the
 * adapter.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterRecordTracks;
import com.miviria.m1app.datas.RecordTrack;
import com.miviria.m1app.frgs.utils.GetRecordTrackTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.internets.GdInternet;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordTrackFragment extends MWFragment {
    private static final String TAG = "RecordTrackFragment";
    private Context mContext;
    private int sType;
    private TextView textViewHiking, textViewRace;
    private RecyclerView recyclerView;
    private AdapterRecordTracks adapterRecordTracks;
    private LinearLayout loading;
    MwPref _pref;

    /**
     * The Integer is unboxed, so a null argument throws NullPointerException; 0 starts on race, 1
     * on hiking, and any other value loads nothing until a tab is tapped.
     */
    public static RecordTrackFragment newInstance(Integer _sType) {
        RecordTrackFragment fragment = new RecordTrackFragment();
        fragment.sType = _sType;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    /**
     * Resets both tabs to unselected black text, then marks the given tab selected with white
     * text, so exactly one tab looks active.
     */
    private void getRecordTrack(final TextView tab, final int type) {
        loading.setVisibility(View.VISIBLE);
        textViewHiking.setSelected(false);
        textViewRace.setSelected(false);
        textViewHiking.setTextColor(Color.BLACK);
        textViewRace.setTextColor(Color.BLACK);
        tab.setSelected(true);
        tab.setTextColor(Color.WHITE);
        // type 1 fetches hiking tracks and 0 race tracks, matching the tab listeners below.
        GetRecordTrackTask getRecordTrackTask = new GetRecordTrackTask(mContext, type, 0);
        getRecordTrackTask.setTaskCallback(new GetRecordTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<RecordTrack> list) {
                // On failure the adapter keeps its previous rows; the loading view is hidden
                // either way.
                if (isSuccess) {
                    adapterRecordTracks.add(list, true);
                }
                loading.setVisibility(View.GONE);
            }
        });
        getRecordTrackTask.execute();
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences come from the host activity, which must be an MWMainActivity.
        _pref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_record_tracks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewHiking = (TextView) view.findViewById(R.id.fragRecordTracks_hiking);
        textViewRace = (TextView) view.findViewById(R.id.fragRecordTracks_race);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragRecordTracks_list);
        loading = (LinearLayout) view.findViewById(R.id.fragRecordTracks_loading);
    }

    private void initViews() {
        // Checked once per view creation; without a connection no adapter is set and the tabs get
        // no listeners, so taps do nothing until the view is created again.
        if (GdInternet.isConnect(mContext)) {
            adapterRecordTracks = new AdapterRecordTracks(mContext, new ArrayList<RecordTrack>());
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapterRecordTracks);
            textViewHiking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRecordTrack(textViewHiking, 1);
                }
            });

            textViewRace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRecordTrack(textViewRace, 0);
                }
            });
            switch (sType) {
                case 0:
                    getRecordTrack(textViewRace, 0);
                    break;
                case 1:
                    getRecordTrack(textViewHiking, 1);
                    break;
            }
        } else
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int msgId() {
        // Returns 0 as this fragment's message id, and msgDispatch ignores every message.
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }


}
