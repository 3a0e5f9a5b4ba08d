/*
 * Binds a ListView to a list of races and loads them from the server for a chosen year, month and
 * country. The constructor reads the user's profile from MwPref, sets up the adapter and click
 * handling, then starts a city-list load and a race load for the given month. Rows are drawn by
 * EventItemView, which looks city names up in the CityMgr built when the city task finishes.
 * Tapping a row opens its detail screen in MWMainActivity.
 */
package com.miviria.m1app.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.mgrs.CityMgr;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.RaLoadRacesTask;
import com.miviria.m1app.frgs.utils.UrLoadCityTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class EventView {

    /**
     *  Caller has to implement this interface.
     */
    public interface Event {
        void doAction(EventType type);
    }

    /**
     *  List view events
     */
    public enum EventType {
        NONE,
        SCROLL_UP,
        SCROLL_DOWN,
    }

    /**
     *  Races adapter
     */
    public class RaceAdapter extends BaseAdapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_DUMMY = 0;
        private static final int TYPE_MAX_COUNT = TYPE_DUMMY+1;

        /**
         * Inside this adapter, this name refers to this list and hides the outer ListView field of
         * the same name.
         */
        private ArrayList<Race> _race_list;

        /**
         * The first non-null list becomes the backing list itself, without a copy, and later lists
         * are appended to it. A null list before any non-null one leaves the adapter empty.
         */
        public void add(ArrayList<Race> races){
            if(_race_list == null)
                _race_list = races;
            else if(races != null)
                _race_list.addAll(races);
        }

        /**
         * Empties the list but keeps it, so the next add appends instead of adopting a new list.
         */
        public void clear(){
            if(_race_list != null)
                _race_list.clear();
        }

        @Override
        public int getCount() {

            int ct = 0;
            if (_race_list != null)
                ct += _race_list.size();

            return ct;
        }

        @Override
        public Object getItem(int idx) {

            return null;
        }

        @Override
        public long getItemId(int idx) {

            return idx;
        }

        @Override
        public int getItemViewType(int idx) {
            return TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        /**
         * Both branches build an EventItemView. The only difference is whether a recycled row is
         * reused or a new one is inflated.
         */
        @Override
        public View getView(int idx, View convertedView, ViewGroup parent) {

            View v = null;
            Race race = null;
            int type = getItemViewType(idx);

            if (convertedView == null || type != TYPE_ITEM) {

                race = getRace(idx);
                EventItemView evt_itv = new EventItemView(parent, null, race, false, _str_mgr, _cityMgr, idx);
                v = evt_itv.getView();
            }else {

                race = getRace(idx);
                EventItemView evt_itv = new EventItemView(parent, convertedView, race,
                        false, _str_mgr, _cityMgr, idx);
                v = evt_itv.getView();
            }

            // The progress bar is hidden once any row is drawn, so it stays visible while the list
            // is empty.
            _spinner.setVisibility(View.GONE);
            return v;
        }

        /**
         * Out-of-range positions give null instead of throwing, but the backing list must already
         * exist.
         */
        public Race getRace(int pos) {
            if (pos >= 0 && pos < _race_list.size())
                return _race_list.get(pos);

            return null;
        }
    }

    Context _context;
    CityMgr _cityMgr;
    ListView _race_list = null;
    RaceAdapter _race_adapter = null;
    ProgressBar _spinner;
    MwPref _pref = null;
    MWStringMgr _str_mgr;

    int _year = 0;
    int _month = 0;
    int _country = 0;
    Event _evt;
    String _user_name = null;
    String _user_icon_url = null;
    long _user_id = 0;
    int _user_unit = 0;
    int _user_country = 0;

    /**
     *  Constructor
     */
    public EventView(MwPref pref, ListView lv, Event evt, int year, int month, ProgressBar spinner, Context context){

        _pref = pref;
        _race_list = lv;
        // The profile uid must be a numeric string, or Long.parseLong throws.
        _user_id  = Long.parseLong(pref.getUserProfile().uid);
        _user_name = _pref.getUserProfile().name;
        _user_icon_url = _pref.getUserProfile().img_url;
        _user_unit = _pref.getUserProfile().unit;
        _user_country = _pref.getUserProfile().country_id;
        _race_adapter = new RaceAdapter();

        _spinner = spinner;
        _context = context;
        _str_mgr = _pref.getStrMgr();
        _race_list.setAdapter(_race_adapter);
        _evt = evt;

        _race_list.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Race race = _race_adapter.getRace(position);
                // The detail screen opens only when the context is an MWMainActivity; any other
                // context ignores the tap.
                Activity act = (Activity)_context;
                if(act != null && act instanceof MWMainActivity) {
                    ((MWMainActivity) act).replaceFragment(FragUtils.FragID.RACE_DETAIL, false, true, race);
                }
            }
        });

        // Must run before changeDate: tasks run one after another, so the city list is in before the
        // races and rows have a CityMgr to look up city names in.
        getCityList();

        changeDate(year, month);
    }

    public void addRaces (ArrayList<Race> races){
        if(_race_adapter != null){
            _race_adapter.add(races);
            _race_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads races for the user's own country, not the one last given to changeSelect. The adapter
     * is passed to the task.
     */
    public void changeDate(int year, int month){
        _year = year;
        _month = month;

        RaLoadRacesTask rlrt = new RaLoadRacesTask(_user_country, _year, _month,
                _race_list.getContext(), _race_adapter);
        rlrt.execute();
    }

    /**
     * Stores the country as well, but a later changeDate goes back to the user's country.
     */
    public void changeSelect(int y, int m, int c) {

        _year = y;
        _month = m;
        _country = c;

        RaLoadRacesTask rlrt = new RaLoadRacesTask(_country, _year, _month,
                _race_list.getContext(), _race_adapter);
        rlrt.execute();
    }

    /**
     * Notifying right away redraws the list empty while a new load is still running.
     */
    public void clearRaces(){
        if(_race_adapter != null){
            _race_adapter.clear();
            _race_adapter.notifyDataSetChanged();
        }
    }

    void getCityList(){
        UrLoadCityTask loadCities = new UrLoadCityTask(_race_list.getContext(), _user_country) {
            @Override
            protected void onPostExecute(String cityStr) {
                super.onPostExecute(cityStr);
                // The CityMgr is built only when the task completes. Until then _cityMgr is null,
                // and rows drawn before that point have no city lookup.
                _cityMgr = new CityMgr(_user_country, cityStr);
            }
        };
        loadCities.execute();
    }

}
