/*
 * Shows a vertical list of recommended races and a back row that pops the fragment back stack.
 * newInstance stores the race list in a field rather than in the arguments, and initViews hands it
 * as is to AdapterRecommendRaces on a RecyclerView. While resumed, the fragment registers itself
 * with MWMainActivity through addFrag, and it unregisters with removeFrag in onPause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterRecommendRaces;
import com.miviria.m1app.datas.RecommendRace;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecommendRacesFragment extends MWFragment {

    private static final String TAG = "RecommendRacesFragment";
    private Context mContext;
    private MwPref mwPref;
    private LinearLayout layoutBack, layoutLoading;
    private RecyclerView raceList;
    private ArrayList<RecommendRace> recommendRaces;
    private AdapterRecommendRaces adapterRecommendRaces;

    public static RecommendRacesFragment newInstance(ArrayList<RecommendRace> recommendRaces) {
        RecommendRacesFragment fragment = new RecommendRacesFragment();
        // A null list leaves the field null, and it is then passed to the adapter as null.
        if (recommendRaces != null) {
            fragment.recommendRaces = recommendRaces;
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Casts the context to MWMainActivity, so this fragment needs that host.
        mwPref = ((MWMainActivity)context).getPref();
    }

    @Override
    public void msgDispatch(Message m) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_recommend_races, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);

        initViews();
    }

    private void findViews(View view) {
        layoutBack = view.findViewById(R.id.fragRecommendRaces_back);
        layoutLoading = view.findViewById(R.id.fragRecommendRaces_loadingLayout);

        raceList = view.findViewById(R.id.fragRecommendRaces_list);
    }

    private void initViews() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The size is logged only when a list was supplied.
        if (recommendRaces != null) {
            Log.e(TAG, "recommendRaces: " + recommendRaces.size());
        }

        adapterRecommendRaces = new AdapterRecommendRaces(mContext, recommendRaces);
        // Tells the RecyclerView that changes to its items do not change its own size.
        raceList.setHasFixedSize(true);
        raceList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        raceList.setAdapter(adapterRecommendRaces);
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
}
