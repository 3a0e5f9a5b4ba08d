/*
 * Shows a race's planned items in a ListView and loads them page by page. onCreateView reads the
 * race from the arguments set by newInstance, attaches an empty PlanPageAdapter and starts a
 * LoadRacePlanTask at offset 0. Later tasks start from the scroll listener with the current row
 * count as the offset, and each is handed the adapter, whose addPlans appends a page and hides the
 * progress bar.
 */
package com.miviria.m1app.frgs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.PlanedRaceItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.frgs.utils.LoadRacePlanTask;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RacePlanItemView;

import java.util.ArrayList;

public class RacePlanFragment extends Fragment {
    private final static String ARG_RACE = "race";

    private Race race;
    private ProgressBar loadPlanBar;
    private ListView planPageList;
    private PlanPageAdapter planPageAdapter;
    private MwPref pref;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pref = ((MWMainActivity)getActivity()).getPref();
        // Arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments() returns null and this line throws.
        race = getArguments().getParcelable(ARG_RACE);

        View v = inflater.inflate(R.layout.frag_race_plan, container, false);
        loadPlanBar = (ProgressBar)v.findViewById(R.id.racePlanFrag_loadBar);

        planPageList = (ListView)v.findViewById(R.id.racePlanFrag_list);
        planPageAdapter = new PlanPageAdapter();
        planPageList.setAdapter(planPageAdapter);
        planPageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                // True when the last row is visible, and also for an empty list, where 0 + 0 == 0.
                // Example: rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so a task asks for
                // items from offset 30.
                if (firstVisibleItem + visibleItemCount == totalItemCount){
                    // The static isRunning flag keeps a second page request from starting while
                    // one is marked as running.
                    if( !LoadRacePlanTask.isRunning() ) {
                        LoadRacePlanTask loadRacePlanTask = new LoadRacePlanTask(getActivity(), planPageAdapter, race.getId(), totalItemCount);
                        loadRacePlanTask.execute();
                    }
                }
            }
        });

        LoadRacePlanTask loadRacePlanTask = new LoadRacePlanTask(getActivity(), planPageAdapter, race.getId(), 0);
        loadRacePlanTask.execute();

        return v;
    }

    public static Fragment newInstance(Race race) {
        RacePlanFragment resultFragment = new RacePlanFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_RACE, race);
        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    public class PlanPageAdapter extends BaseAdapter {
        private ArrayList<PlanedRaceItem> planedRaceItems = new ArrayList<PlanedRaceItem>();

        @Override
        public int getCount() {
            return planedRaceItems.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new item view is built for every row; the recycled view argument is not reused.
            RacePlanItemView racePlanItemView = new RacePlanItemView(viewGroup, null, race, planedRaceItems.get(i), pref.getStrMgr());
            return racePlanItemView.getView();
        }

        public void addPlans(ArrayList<PlanedRaceItem> planedRaceItems){
            // The progress bar is hidden on every call, even for a null page, and a null page adds
            // nothing.
            loadPlanBar.setVisibility(View.GONE);

            if( planedRaceItems != null ) {
                if( this.planedRaceItems == null ) {
                    this.planedRaceItems = planedRaceItems;
                } else {
                    this.planedRaceItems.addAll(planedRaceItems);
                }
            }
        }
    }
}
