/*
 * Shows a month-based race list in a sticky-header list and keeps it filled from background tasks,
 * driven by a country spinner, a two-level filter dialog, a month picker, a name search and
 * swipe-to-refresh. Each of these triggers either resets the adapter through
 * resetAdapterAndListView and calls getRacesNew, or calls prepareRaces, which works out the query
 * time from the last race shown. getRacesNew lets one country query run at a time and tags it with
 * queryGeneration, so results of a superseded query are dropped. Reaching the end of the list
 * pages forward through the same path, and refreshList merges each result at the bottom, or at the
 * top during a refresh.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.EventRaceAdapter;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.mgrs.CountryMgr;
import com.miviria.m1app.frgs.utils.GetRacesTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SearchRaceTask;
import com.miviria.m1app.frgs.utils.UrLoadCountryTask;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.DatePickerView;
import com.miviria.m1app.views.dlgs.SimpleDlg;
import com.miviria.m1app.views.utils.CustomEditText;

import java.util.ArrayList;
import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RaceListFragment extends MWFragment {
    private final static String TAG = "RaceListFragment";
    private final static Boolean DEBUG = true;

    public static RaceListFragment newInstance() {
        return new RaceListFragment();
    }

    /*
     * First Query Using
     * */
    private String targetDate = "";

    /**
     * Keeps the default empty targetDate for a null or empty argument, so initViews then starts
     * from the current month.
     */
    public static RaceListFragment newInstance(String date) {
        RaceListFragment mFragment = new RaceListFragment();

        if (date != null && !date.isEmpty()) {
            mFragment.targetDate = date;
        }
        return mFragment;
    }

    /**
     * Set in onAttach, which casts it to MWMainActivity, so the fragment can only be hosted by
     * that activity.
     */
    private Context mContext;
    private View currentView;
    private SwipeRefreshLayout layoutSwipeRefresh;
    private LinearLayout layoutSpinners;
    private CustomEditText searchRace;
    private Spinner spinnerRaceLocation;
    private TextView textViewDate;
    private StickyListHeadersListView listView;
    private TextView layoutFilterItems;
    private CountryMgr mgr;
    private MwPref mwPref;
    private InputMethodManager inputMethodManager;
    private String[] filterItems;
    private String[] filterApply;

    /**
     * Country, first filter and second filter of the last started query; getRacesNew overwrites
     * all three, so paging and refreshes repeat the current selection.
     */
    int queryCountryId = 1;
    int filterIndex1 = 0;
    int filterIndex2 = 0;

    /**
     * Item count seen when the last page arrived; 0 marks a freshly reset list, and refreshList
     * uses that to pass true to the adapter only for the first page.
     */
    private int previousTotal = 0;
    /**
     * True while a page is awaited, so the scroll listener does not request another page; starts
     * true and is set again by every reset.
     */
    private boolean loading = true;
    /**
     * Set by each reset and consumed by the next search result, which then scrolls back to the top
     * of the new list.
     */
    private boolean isReSearch = false;

    private Calendar calendar;

    View mLoadingView;
    View mNoNetworkView;
    View mNoDataView;
    EventRaceAdapter eventRaceAdapter;
    long currentTime = 0;
    /**
     * Query time in seconds for the next request; prepareRaces, swipeRefresh and the chained fetch
     * in getRacesNew all move it.
     */
    long queryMillis = 0;
    private boolean isTaskRun = false;
    /**
     * Incremented by every reset; a callback compares the value captured at request time with this
     * one and ignores itself when they differ.
     */
    private int queryGeneration = 0;


    @Override
    public void onResume() {
        // The activity holds this fragment only between resume and pause, so it reaches it only
        // while the fragment is visible.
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
        mwPref = ((MWMainActivity) mContext).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutSpinners = view.findViewById(R.id.fragRaceList_layoutSpinners);
        layoutSwipeRefresh = view.findViewById(R.id.fragRaceList_swipeLayout);
        searchRace = view.findViewById(R.id.fragRaceList_search);
        textViewDate = view.findViewById(R.id.fragRaceList_date);
        spinnerRaceLocation = view.findViewById(R.id.fragRaceList_spinnerLocation);
        listView = view.findViewById(R.id.fragRaceList_stickyListView);
        layoutFilterItems = view.findViewById(R.id.fragRaceList_filterItem);

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footers are inflated without a parent, so the list view gives them their layout params
        // when they are added.
        mLoadingView = layoutInflater.inflate(R.layout.view_small_loading, null);
        mNoNetworkView = layoutInflater.inflate(R.layout.item_no_network, null);
        mNoDataView = layoutInflater.inflate(R.layout.item_no_data, null);
    }

    private void initViews() {
        calendar = Calendar.getInstance();

        if (!targetDate.isEmpty()) {
            // targetDate is read as year from its first four characters and month from its last
            // two; the month is lowered by one because Calendar months start at 0, so "07" becomes
            // 6, and the day is set to the 1st.
            int year = Integer.valueOf(targetDate.substring(0, 4));
            int month = Integer.valueOf(targetDate.substring(targetDate.length() - 2)) - 1;
            calendar.set(year, month, 1);
        }

        // Stored in seconds, the same unit that queryMillis and the race tasks use.
        currentTime = System.currentTimeMillis() / 1000;

        loadCountryList();              //取得國家列表
        initRaceFilter();               //取得賽事篩選條件清單

        layoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh();
            }
        });

        // 按enter後關閉虛擬軟鍵盤
        searchRace.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    checkSearchName();
                    return true;
                }
                return false;
            }
        });

        searchRace.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(CustomEditText.DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        checkSearchName();
                        break;
                    default:
                        break;
                }
            }
        });

        eventRaceAdapter = new EventRaceAdapter(mContext);
        // All three footers are added before setAdapter so the list wraps the adapter with footer
        // support; then only the loading footer is kept showing while the first query runs.
        listView.addFooterView(mLoadingView);
        listView.addFooterView(mNoNetworkView);
        listView.addFooterView(mNoDataView);
        listView.setAdapter(eventRaceAdapter);

        listView.removeFooterView(mNoNetworkView);
        listView.removeFooterView(mNoDataView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount also counts the loading footer, so a page only counts as arrived
                // when the total grows by more than that one footer; with previousTotal 0, any
                // total above 1 ends the loading state.
                if (loading) {
                    if (totalItemCount > previousTotal + 1) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // When the last visible item is the last item, the next page is requested once;
                // loading stays true until the total grows again.
                if (!loading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    loading = true;
                    prepareRaces();
                }
            }
        });

        mNoNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets loading first so the scroll listener does not request a second page while
                // this retry is pending.
                loading = true;
                prepareRaces();
            }
        });

        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading = true;
                prepareRaces();
            }
        });

        spinnerRaceLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is converted to a country id through the manager, and a
                // reload happens only when the position differs from the one that shows the current
                // country. Re-selecting the same country, or the initial selection set in
                // refreshCountry (also for a profile country of 0, every country), fetches nothing.
                int countryId = mgr.pos2Id(position);
                if (position != mgr.id2pos(queryCountryId)) {
                    resetAdapterAndListView();
                    getRacesNew(calendar.getTimeInMillis() / 1000, countryId, filterIndex1, filterIndex2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        layoutFilterItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareFilters();
            }
        });

        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        getRaceByCalendar(calendar);
    }


    private void prepareFilters() {
        // The dialog starts on the current two filter indexes; confirming updates the label,
        // resets the list and queries with the chosen indexes, which getRacesNew then stores.
        FragmentTransaction fragmentTransaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentTextPickers dialogFragment = new DialogFragmentTextPickers();
        dialogFragment.setupPickerSource(filterItems, filterApply, filterIndex1, filterIndex2);
        dialogFragment.setTextPickersListener(new DialogFragmentTextPickers.TextPickersListener() {
            @Override
            public void onConfirm(int position1, int position2) {
                layoutFilterItems.setText(String.format("%1$s/%2$s", filterItems[position1], filterApply[position2]));
                resetAdapterAndListView();
                getRacesNew(calendar.getTimeInMillis() / 1000, queryCountryId, position1, position2);
            }
        });
        dialogFragment.show(fragmentTransaction, TAG);
    }

    private void showDatePicker() {
        DatePickerView DPiew = new DatePickerView(getActivity());
        // DatePickerView takes a 1-based month, hence the +1 on Calendar's 0-based month.
        DPiew.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        DPiew.hideDate();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // Removes any dialog still registered under this tag before the new one is shown, so only
        // one picker dialog stays open.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (fragment != null)
            ft.remove(fragment);
        ft.addToBackStack(null);

        SimpleDlg simpleDlg = new SimpleDlg(getActivity());
        simpleDlg.setTitle(R.string.date);
        simpleDlg.setView(DPiew.getView());
        simpleDlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                // The picker is read from the tag of the clicked view; with no tag the
                // confirmation does nothing.
                DatePickerView datePickerView = (DatePickerView) v.getTag();
                if (datePickerView != null)
                    getRaceByCalendar(datePickerView.getCalendar());
            }
        });
        simpleDlg.show(ft, TAG);
    }

    private void getRaceByCalendar(Calendar calendar) {
        // The passed Calendar replaces the field, so later queries and the spinner listener use
        // the picked month.
        this.calendar = calendar;
        queryMillis = this.calendar.getTimeInMillis() / 1000;
        // Type 6 of Consts.getDateFormatWithType sets how the month label is formatted for
        // textViewDate.
        String dateString = Consts.getDateFormatWithType(queryMillis, 6);
        textViewDate.setText(dateString);
        resetAdapterAndListView();

        getRacesNew(queryMillis, queryCountryId, filterIndex1, filterIndex2);
    }

    private void swipeRefresh() {
        // Refresh only works for a non-empty, non-search list; otherwise the spinner is stopped at
        // once.
        if (TextUtils.isEmpty(searchRace.getText().toString())
                && eventRaceAdapter != null && eventRaceAdapter.getCount() > 0) {

            layoutSwipeRefresh.setRefreshing(true);

            //取得現有RaceList的第一筆紀錄的賽事日期
            long startDate = Consts.getDateToLong(eventRaceAdapter.getItem(0).getDate());
            queryMillis = Consts.getPreviousMonth(startDate, -1);
            prepareRaces();

        } else {
            layoutSwipeRefresh.setRefreshing(false);
        }
    }

    private void checkSearchName() {
        String search = searchRace.getText().toString();
        // A non-empty term hides the country, filter and date controls and restarts the list as a
        // search; clearing the term only shows them again and does not reload the country list.
        if (!TextUtils.isEmpty(search)) {
            layoutSpinners.setVisibility(View.GONE);
            resetAdapterAndListView();
            prepareRaces();             //取得搜尋資料
        } else {
            layoutSpinners.setVisibility(View.VISIBLE);
        }
        // The keyboard is hidden in both cases, after Enter or after a tap on the right-hand
        // drawable.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    private void prepareRaces() {
        String search = searchRace.getText().toString();
        // In search mode the cursor is the last shown race's date in seconds, or 0 for an empty
        // list; search requests skip the isTaskRun guard and the generation check.
        if (!TextUtils.isEmpty(search)) {                                               //名字有搜尋關鍵字
            if (!layoutSwipeRefresh.isRefreshing()) {
                if (eventRaceAdapter != null && eventRaceAdapter.getCount() > 0) {
                    Race race = eventRaceAdapter.getItem(eventRaceAdapter.getCount() - 1);
                    long time = Consts.getDateToLong(race.getDate());
                    queryMillis = time / 1000;
                } else {
                    queryMillis = 0;
                }
                listView.removeFooterView(mLoadingView);
                // Removing before adding keeps a single loading footer even when it is already
                // attached.
                listView.addFooterView(mLoadingView);
            }

            searchRace(search, queryMillis);
        } else {
            if (!layoutSwipeRefresh.isRefreshing()) {
                if (eventRaceAdapter != null && eventRaceAdapter.getCount() > 0) {
                    Race race = eventRaceAdapter.getItem(eventRaceAdapter.getCount() - 1);
                    long time = Consts.getDateToLong(race.getDate());
                    // Outside search the next page starts one month after the last shown race;
                    // with an empty adapter queryMillis keeps the value set by its caller.
                    queryMillis = Consts.getNextMonth(time, 1);
                }
                listView.removeFooterView(mLoadingView);
                listView.addFooterView(mLoadingView);
            }

            getRacesNew(queryMillis, queryCountryId, filterIndex1, filterIndex2);
        }
    }

    private int getNextCount = 0;
    /**
     * Decides whether a short result should chain another month: both the month-of-year gap to
     * today (years not compared) must be under 6 and this must be at most the sixth call, e.g.
     * current month 2 and query month 5 give a gap of 3 and continue.
     */
    private boolean continueGetRaces(long queryMillis) {
        // The counter is a field, so it keeps growing across all calls made during the fragment's
        // life.
        getNextCount++;

        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);

        Calendar queryCalendar = Calendar.getInstance();
        queryCalendar.setTimeInMillis(queryMillis * 1000);
        int calendarMonth = queryCalendar.get(Calendar.MONTH);

        int monthCount = Math.abs(currentMonth - calendarMonth);

        boolean isContinue = monthCount < 6;
        if (getNextCount > 6) {
            isContinue = false;
        }
        Log.d(TAG, "continueGetRaces>> " + monthCount + ", getNextCount>> " + getNextCount);
        return isContinue;
    }

    /**
     * 取得賽事列表
     *
     * @param queryMillis 查詢時間（秒）
     * @param countryId   國別ID
     * @param index       賽事類型篩選索引
     * @param index2      第二篩選索引
     */
    private void getRacesNew(long queryMillis, int countryId, int index, int index2) {

        //正在取得資料
        if (isTaskRun) {
            return;
        }
        // Only one race query runs at a time. A paging call made while one is pending is dropped,
        // not queued. Spinner, filter and date changes reset the list first, which lets their
        // query start and makes the pending result ignored.
        isTaskRun = true;

        if (DEBUG) {
            Log.d(TAG, "getRacesNew millis>> " + queryMillis +
                            ", countryId>> " + countryId + ", index>> " + index +
                            ", index2>> " + index2
            );
        }

        // The stored selection is what paging and the spinner listener compare against later, so
        // it is updated before the task starts.
        this.queryCountryId = countryId;
        this.filterIndex1 = index;
        this.filterIndex2 = index2;

        // Both values are copied into finals so the callback sees this request's month and
        // generation even after the fields change.
        final long mQueryMillis = queryMillis;
        final int generation = queryGeneration;
        GetRacesTask getRaceTask = new GetRacesTask(
                mContext,
                queryMillis,
                this.queryCountryId,
                getRaceType(this.filterIndex1),
                this.filterIndex2 - 1
        );

        getRaceTask.setTaskCallback(new GetRacesTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Race> races) {
                // A stale result returns before clearing isTaskRun, since the reset that made it
                // stale has already cleared the flag.
                if (generation != queryGeneration) return;
                // Every completed current query clears isTaskRun here, before any chained prepareRaces
                // call, so the chained getRacesNew is not swallowed by the in-flight guard.
                int listSize = races.size();
                isTaskRun = false;
                Log.d(TAG, "getRacesNew>> " + listSize);

                // 資料少於10筆時，就繼續取得賽事。
                if (listSize < 10) {
                    // 當目前賽事資料筆數<10時，取得服務賽事資料筆數也<10時，繼續取得資料。
                    if (!layoutSwipeRefresh.isRefreshing() && (eventRaceAdapter.getCount() < 10) && continueGetRaces(mQueryMillis)) {
                        // getNextMonth takes milliseconds, so the seconds value is scaled up;
                        // prepareRaces recomputes the cursor from the last race when the adapter
                        // has items.
                        RaceListFragment.this.queryMillis = Consts.getNextMonth(mQueryMillis * 1000, 1);
                        eventRaceAdapter.add(races, false);
                        prepareRaces();
                    } else {
                        refreshList(races);
                    }
                } else {
                    refreshList(races);
                }
            }

            @Override
            public void onLoadFailed() {
                // A failure also leaves isTaskRun set, so the next country query waits for a
                // reset.
                if (generation != queryGeneration) return;
                listView.removeFooterView(mLoadingView);
                if (layoutSwipeRefresh.isRefreshing())
                    layoutSwipeRefresh.setRefreshing(false);
            }
        });
        getRaceTask.execute();
    }

    /**
     * Puts a finished page into the adapter: on refresh the races go on top and the selection
     * lands on the last inserted row, so the rows seen before stay in place.
     */
    private void refreshList(ArrayList<Race> races) {
        listView.removeFooterView(mLoadingView);
        int count = races.size();
        // update eventRaceAdapter
        if (layoutSwipeRefresh.isRefreshing()) {
            layoutSwipeRefresh.setRefreshing(false);
            // count - 1 is the last newly inserted row; for an empty result this is -1.
            eventRaceAdapter.insert(races);
            listView.setSelection(count - 1);
        } else {
            if (previousTotal > 0)
                eventRaceAdapter.add(races, false);
            else
                eventRaceAdapter.add(races, true);
        }
    }

    private void searchRace(String search, long queryMillis) {
        // The search runs from the given time in seconds, 0 for a fresh search.
        SearchRaceTask searchRaceTask = new SearchRaceTask(mContext, search, queryMillis);
        searchRaceTask.setTaskCallback(new SearchRaceTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Race> races) {
                refreshList(races);
                // Only the first result after a reset scrolls to the top; later pages keep the
                // scroll position.
                if (isReSearch) {
                    isReSearch = false;
                    listView.setSelection(0);
                }
            }

            @Override
            public void onLoadFailed() {
                listView.removeFooterView(mLoadingView);
                if (layoutSwipeRefresh.isRefreshing())
                    layoutSwipeRefresh.setRefreshing(false);
            }
        });
        searchRaceTask.execute();
    }

    private void loadCountryList() {
        UrLoadCountryTask urLoadCountryTask = new UrLoadCountryTask(mContext);
        urLoadCountryTask.setTaskCallback(new UrLoadCountryTask.TaskCallback() {
            @Override
            public void onFinish(String data) {
                refreshCountry(data);
            }
        });
        urLoadCountryTask.execute();
    }

    /**
     * Builds the country manager from the downloaded data and fills the spinner; until this runs
     * mgr is null, so the spinner listener must not fire before it.
     */
    private void refreshCountry(String data) {
        mgr = new CountryMgr(data);

        // The initial country comes from the user profile; when it differs from the id already
        // queried, the list reloads for it.
        int countryId = mwPref.getUserProfile().country_id;
        if (countryId != queryCountryId) {
            resetAdapterAndListView();
            getRacesNew(calendar.getTimeInMillis() / 1000, countryId, filterIndex1, filterIndex2);
        }
        // The spinner adapter is set after the possible reload, so the selection below uses the
        // country id already stored by getRacesNew.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.text_spinner_race, mgr.getCountryNameArray());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRaceLocation.setAdapter(arrayAdapter);
        spinnerRaceLocation.setSelection(mgr.id2pos(queryCountryId));
    }

    private void initRaceFilter() {
        filterItems = mContext.getResources().getStringArray(R.array.race_item_filter);
        filterApply = mContext.getResources().getStringArray(R.array.race_item_filter_second);
        // The label starts on the first entry of each array, matching filter indexes 0 and 0.
        layoutFilterItems.setText(String.format("%1$s/%2$s", filterItems[0], filterApply[0]));
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598034;
    }

    /**
     * Resets paging, so the next scroll-triggered page starts counting from an empty list. This
     * does not cancel a request already in flight, but its result is ignored and a new query may
     * start.
     */
    private void resetAdapterAndListView() {
        // A reset leaves a running request alone but makes its result stale, and clears isTaskRun
        // so the caller's query can start at once.
        queryGeneration++;
        isTaskRun = false;
        loading = true;
        isReSearch = true;
        eventRaceAdapter.clear();
        previousTotal = 0;
    }

    /**
     * Turns the first filter index into the race type sent to GetRacesTask; the values are not the
     * indexes, e.g. index 3 sends 0, index 6 sends 11, and index 0 or any unlisted index sends -1.
     */
    private int getRaceType(int index) {
        int raceType;

        switch (index) {
            case 1:         //優待賽事
                raceType = 1;
                break;
            case 2:         //收藏賽事
                raceType = 2;
                break;
            case 3:         //所有賽事
                raceType = 0;
                break;
            case 4:         //正式賽
                raceType = 4;
                break;
            case 5:         //繽紛賽
                raceType = 5;
                break;
            case 6:         //奇門賽
                raceType = 11;
                break;
            case 7:         //Golden Race (sport_race)
                raceType = 8;
                break;
            default:
                raceType = -1;
                break;
        }
        return raceType;
    }
}
