/*
 * Shows the records of one race in a list that is filled in the background. newInstance stores the
 * Race in the arguments under "race", and onCreateView reads it back, sets up a RecordPageAdapter
 * and starts LoadRaceRecordTask with the race id, 0L and that adapter. The adapter hides the
 * progress bar whenever addRecords is called, and it draws each row with a RecordItemView built
 * from the current user's profile in MwPref.
 */
package com.miviria.m1app.frgs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.LoadRaceRecordTask;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordItemView;

import java.util.ArrayList;

public class RaceRecordFragment extends Fragment {

    private static final String ARG_RACE = "race";
    private MwPref pref;
    private ProgressBar loadRecordBar;

    public RaceRecordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pref must be set before the list draws rows, because getView reads the profile for each
        // one.
        pref = ((MWMainActivity)getActivity()).getPref();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_race_record, container, false);
        loadRecordBar = view.findViewById(R.id.raceRecordFrag_loadBar);
        ListView listView_recordList = view.findViewById(R.id.raceRecordFrag_list);
        RecordPageAdapter recordPageAdapter = new RecordPageAdapter();
        listView_recordList.setAdapter(recordPageAdapter);
        // Needs the arguments set by newInstance; a fragment built only with the empty constructor
        // has none.
        Race race = getArguments().getParcelable(ARG_RACE);
        // The task is handed the adapter, along with the race id and 0L.
        LoadRaceRecordTask loadRaceRecordTask = new LoadRaceRecordTask(getActivity(), recordPageAdapter, race.getId(), 0L);
        loadRaceRecordTask.execute();
        return view;
    }

    public static Fragment newInstance(Race race) {
        Fragment fragment = new RaceRecordFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RACE, race);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inner class rather than static, so it can reach loadRecordBar and pref of the enclosing
     * fragment.
     */
    public class RecordPageAdapter extends BaseAdapter{

        private ArrayList<TrainingRecord> trainingRecords = new ArrayList<>();

        @Override
        public int getCount() {
            return trainingRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new RecordItemView is built on every call. The uid string goes through
            // Long.parseLong, which throws NumberFormatException if it is not a decimal number.
            RecordItemView recordItemView = new RecordItemView(null,parent,null,trainingRecords.get(position),
                    Long.parseLong(pref.getUserProfile().uid),pref.getUserProfile().name,pref.getUserProfile().img_url,
                    pref.getUserProfile().unit, pref.getStrMgr(),false,null);
            return recordItemView.getView();
        }

        public void addRecords(ArrayList<TrainingRecord> addRecords){
            // Any call, even with an empty batch, hides the progress bar.
            loadRecordBar.setVisibility(View.GONE);
            // The list starts empty rather than null, so batches are appended and pile up across
            // calls.
            if(trainingRecords == null){
                trainingRecords = addRecords;
            }else{
                trainingRecords.addAll(addRecords);
            }
        }
    }
}
