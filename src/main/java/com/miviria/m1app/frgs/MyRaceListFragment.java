/*
 * Shows races from GetUserRacesTask in a ListView under a BasicHeaderView title, either for the
 * current user or for the person passed to newInstance(HomeFragment.Personal). The factory copies
 * the person's id, name and flag into instance fields. initViews then uses _personal_id to pick
 * the header title and to decide whether userId is kept, before getMyRacesList starts the task. A
 * progress bar is visible from the start of the fetch until the callback fills the adapter.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.RaceAdapter;
import com.miviria.m1app.datas.RaceItemNew;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.GetUserRacesTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.views.BasicHeaderView;

import java.util.ArrayList;

/**
 * Show user's race
 */

public class MyRaceListFragment extends MWFragment {
    private static final String TAG = MyRaceListFragment.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;
    private View currentView;
    private BasicHeaderView basicHeaderView;
    private ProgressBar loadBar;
    private ListView listView;

    private RaceAdapter raceAdapter;

    /**
     * Holds the person's id as text when one was given; initViews resets it to null when no person
     * id is set, and it is passed as is to GetUserRacesTask.
     */
    private String userId = null;

    public static MyRaceListFragment newInstance() {
        return new MyRaceListFragment();
    }

    String _personal_name; //when personal this will be set
    boolean _is_personal_psf = false; //when personal this will be set
    long _personal_id = -1; //when personal this will be set
    /**
     * Static, so one value is shared by every instance, and each newInstance call with data
     * overwrites it for all of them.
     */
    static UserProfile _user;

    /**
     * With null data every field keeps its default, so _personal_id stays -1 and the list is built
     * as the user's own. Example: a Personal with id 42 gives userId "42" and a title formatted
     * with that person's name.
     */
    public static MyRaceListFragment newInstance(HomeFragment.Personal data) {
        MyRaceListFragment race_list = new MyRaceListFragment();
        if (data != null) {
            race_list.userId = String.valueOf(data._personal_id);
            race_list._personal_name = data._personal_name;
            race_list._personal_id = data._personal_id;
            race_list._is_personal_psf = data._is_personal;
            _user = data._user_profile;
        }
        return race_list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_races_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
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
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 598017;
    }

    private void findViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragMyRacesList_list);
        loadBar = (ProgressBar) view.findViewById(R.id.fragMyRacesList_loadBar);
    }

    private void initViews() {
        String title = null;
        // -1 is the default when no person was given, and it also results when the given person's
        // id is -1.
        if (_personal_id == -1) {
            userId = null; //should be mine!
            title = mContext.getString(R.string.race_header_tab_my);
        } else {
            title = String.format(mContext.getString(R.string.race_header_tab), _personal_name); //formatted string!!
        }

        basicHeaderView = new BasicHeaderView(mContext, null, title);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(basicHeaderView);

        raceAdapter = new RaceAdapter(mContext);
        listView.setAdapter(raceAdapter);

        getMyRacesList();
    }

    private void getMyRacesList() {
        loadBar.setVisibility(View.VISIBLE);

        GetUserRacesTask getUserRacesTask = new GetUserRacesTask(mContext, userId);
        getUserRacesTask.setTaskCallback(new GetUserRacesTask.TaskCallback() {
            @Override
            public void refreshRaces(ArrayList<RaceItemNew> raceList) {
                raceAdapter.add(raceList, true);
                loadBar.setVisibility(View.GONE);
            }
        });
        getUserRacesTask.execute();
    }
}
