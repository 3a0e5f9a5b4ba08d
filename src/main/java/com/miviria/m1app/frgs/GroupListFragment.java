/*
 * Shows the user's clubs in a searchable list, with an ads panel as the list header and an
 * empty-state layout offering ways to create a club. Text typed into the search field is sent
 * through searchGroup to UrLoadClubsTask, which is given the inner adapter; the adapter's add
 * method then fills the list, or shows either the not-found toast or the empty layout.
 * isSearchAction, hasInviteClub and headerIndex are fields shared between the search handlers and
 * the adapter. A local broadcast receiver is registered in onResume and removed in onPause, and it
 * reloads the unfiltered list whenever club info is refreshed elsewhere.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdsBoard;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.ShowAdsBoardTask;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.frgs.utils.UrLoadClubsTask;
import com.miviria.m1app.utils.internets.GdInternet;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.GroupItemView;
import com.miviria.m1app.views.PlatformWebView;
import com.miviria.m1app.views.utils.CustomEditText;
import com.miviria.m1app.views.utils.NewClubView;

import java.util.ArrayList;

public class GroupListFragment extends MWFragment {

    private static final String TAG = GroupListFragment.class.getSimpleName();
    private static final Boolean DEBUG = false;

    private Context mContext;
    private MwPref mwPref;

    private InputMethodManager inputMethodManager;

    private ListView list;
    private ProgressBar loadBar;
    private CustomEditText searchGroup;
    private LinearLayout groupAdd;
    private LinearLayout layoutClubEmpty, layoutAdsBoard;
    private NewClubView createFamily, createFriends, createColleague, createRunGroup;

    private View currentView;
    private GroupListAdapter adapter;

    /**
     * Set by getSearchName and read by the adapter when a load returns no clubs: true gives a
     * not-found toast, false gives the empty-club layout. Only that empty branch clears it.
     */
    private boolean isSearchAction = false;
    /**
     * hasInviteClub and headerIndex together mark the first row whose level is CLUB_HAVE_INVITED,
     * so that only that row draws a section header. A headerIndex of -1 means no row is marked
     * yet.
     */
    private boolean hasInviteClub = false;
    private int headerIndex = -1;

    private BroadcastReceiver clubUpdateReceiver;
    /**
     * Guards unregisterClubUpdateReceiver, so onPause only unregisters a receiver that onResume
     * actually registered.
     */
    private boolean isRegisterClubUpdateReceiver = false;

    private PlatformWebView platformWebView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        // Assumes the host activity is MWMainActivity; with any other activity this cast throws.
        mwPref = ((MWMainActivity)mContext).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentView = view;

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        loadBar = (ProgressBar)view.findViewById(R.id.fragMwGroupList_loadBar);
        list = (ListView)view.findViewById(R.id.fragMwGroupList_listView);
        groupAdd = (LinearLayout) view.findViewById(R.id.fragMwGroup_add);
        searchGroup = (CustomEditText) view.findViewById(R.id.fragMwGroupList_search);
        layoutAdsBoard = (LinearLayout) view.findViewById(R.id.fragMwGroupList_adsBoard);
        layoutClubEmpty = (LinearLayout) view.findViewById(R.id.fragMwGroupList_empty);
        createFamily = (NewClubView)view.findViewById(R.id.fragMwGroupList_emptyFamily);
        createFriends = (NewClubView)view.findViewById(R.id.fragMwGroupList_emptyFriend);
        createColleague = (NewClubView)view.findViewById(R.id.fragMwGroupList_emptyColleague);
        createRunGroup = (NewClubView)view.findViewById(R.id.fragMwGroupList_emptyRunGroup);

    }

    private void initViews() {

        searchGroup.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        getSearchName();
                        break;

                    default:
                        break;
                }

            }

        });

        searchGroup.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter starts a search, so one press searches once.
                // Returning true consumes that event, so no newline is inserted.
                if (i == KeyEvent.KEYCODE_ENTER &&
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    getSearchName();
                    return true;
                }

                return false;
            }
        });

        searchGroup.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Fires when text starting at position 0 is replaced by nothing, for example
                // clearing "run" (start 0, before 3, count 0) or deleting only its first letter.
                // Either case reloads the full, unfiltered list.
                if (i == 0 && i2 == 0) {
                    searchGroup(null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Add ads board as list header
        addAdsBoard();

        // The ads header is already in place at this point, since older ListView versions reject
        // addHeaderView once an adapter has been set.
        adapter = new GroupListAdapter();
        list.setAdapter(adapter);

        // First load, with no filter, so the list shows every club when the screen opens.
        searchGroup(null);
        createNewClubHandle(groupAdd);
        createNewClubHandle(createFamily);
        createNewClubHandle(createFriends);
        createNewClubHandle(createColleague);
        createNewClubHandle(createRunGroup);
    }

    private void addAdsBoard() {

        platformWebView = new PlatformWebView(mContext, null);
        // Adds the web view only while the list has no header, which keeps the ads panel from
        // appearing twice.
        if (list.getHeaderViewsCount() == 0) {
            list.addHeaderView(platformWebView);
        }

        showAdsBoard();
    }

    private void showAdsBoard() {

        ShowAdsBoardTask task = new ShowAdsBoardTask(mContext, "ads_on_group");
        task.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
            @Override
            public void onFinish(boolean flag, AdsBoard result) {
                // A failed ads fetch hides the header. A successful one can still hide it in
                // displayAdsBoard.
                if (flag) {
                    displayAdsBoard(result);
                }
                else {
                    platformWebView.setVisibility(View.GONE);
                }
            }
        });

        task.execute();
    }

    private void displayAdsBoard(AdsBoard adsBoard) {

        // The board is drawn only when it exists and reports a positive height; a null board or a
        // height of 0 hides the panel.
        if (adsBoard != null && adsBoard.getBoardHeight() > 0) {
            platformWebView.refreshWebView(adsBoard);
        }
        else {
            platformWebView.hidePlatform();
        }
    }

    /**
     * The add button and all four empty-state tiles share this handler, so every one of them opens
     * the same create screen with a null argument.
     */
    private void createNewClubHandle(View view) {

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no connection the user only sees a toast and the screen stays as it is.
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // Hides the keyboard before the fragment is replaced, so it doesn't stay open over
                // the create screen.
                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.GROUP_CREATE, false, true, null);
            }
        });

    }

    /**
     * Empties the list at once and then reloads it, with searchStr as the filter, or with no
     * filter when it is null. Rows arrive through the adapter handed to the task, while this
     * callback only gets a status.
     */
    private void searchGroup(String searchStr) {

        // Resetting headerIndex lets getView pick the section-header row again from the new
        // results.
        headerIndex = -1;
        adapter.clear();
        adapter.notifyDataSetChanged();

        UrLoadClubsTask urLoadClubsTask = new UrLoadClubsTask(mContext, adapter, searchStr);
        urLoadClubsTask.setTaskCallback(new UrLoadClubsTask.TaskCallback() {
            @Override
            public void onFinish(TaskResult rtn) {

                switch (rtn) {
                    case OK_NO_DATA:
                        Log.d(TAG, "OK_NO_DATA");
                        break;

                    case NG:
                    // NG and NG_NO_NETWORK show the same toast. OK_NO_DATA is only logged, because
                    // the adapter has already handled the empty result.
                    case NG_NO_NETWORK:
                        Toast.makeText(mContext, "NG_NO_NETWORK", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }
        });

        urLoadClubsTask.execute();
    }

    /**
     * Runs a search from the field's current text. Empty text only hides the keyboard and sets
     * isSearchAction.
     */
    private void getSearchName() {
        // Moving focus to the add button takes it away from the search field before clearFocus is
        // called.
        groupAdd.requestFocus();

        isSearchAction = true;
        String searchStr = searchGroup.getText().toString();
        searchGroup.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        // For "run", the header state is reset, the load bar is shown, and searchGroup("run") is
        // called. The adapter hides the load bar again once results come in.
        if (!TextUtils.isEmpty(searchStr)) {
            hasInviteClub = false;
            headerIndex = -1;
            loadBar.setVisibility(ProgressBar.VISIBLE);
            searchGroup(searchStr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MWMainActivity) getActivity()).addFrag(this);

        // A new receiver is built and registered on every resume, and onPause removes it, so
        // updates are only received while the fragment is in the foreground.
        initClubUpdateReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MWMainActivity) getActivity()).removeFrag(this);

        // Hides any keyboard the search field left open before the fragment leaves the screen.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        unregisterClubUpdateReceiver();
    }

    /**
     * Fixed id returned for the MWFragment contract; each fragment in this package returns a
     * different value.
     */
    @Override
    public int msgId() {
        return 589825;
    }

    /**
     * Messages sent to this fragment are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    public static Fragment newInstance() {
        // Returns a new GroupListFragment.
        GroupListFragment fragment = new GroupListFragment();

        return fragment;
    }

    private void displayEmptyClubLayout(boolean isDisplay) {

        if (isDisplay) {
            layoutClubEmpty.setVisibility(View.VISIBLE);
        }
        else {
            layoutClubEmpty.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the club rows shown under the ads header. Rows are added by add, which the load task
     * is given, and removed by clear, which searchGroup calls.
     */
    public class GroupListAdapter extends BaseAdapter {

        private ArrayList<Group> groupArrayList;

        @Override
        public int getCount() {
            // Before the first non-empty load the list is null, and the count is 0.
            if (groupArrayList != null) {
                return groupArrayList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            if (i >= 0 && i < groupArrayList.size()) {
                return groupArrayList.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new GroupItemView is built for every call; it is given the recycled view and its
            // getView result is returned.
            Group group = (Group) getItem(i);
            GroupItemView groupItemView = new GroupItemView(mContext, view, group);
            view = groupItemView.getView();

            // Rows are drawn lazily, so headerIndex is set when the first invited club is first
            // drawn. Later invited rows are skipped because hasInviteClub is then already true.
            if (group.getLevel_in_club() == Group.CLUB_HAVE_INVITED && !hasInviteClub) {
                hasInviteClub = true;
                headerIndex = i;
            }

            if (headerIndex == i) {
                groupItemView.sectionHeader(true);
            }
            else {
                groupItemView.sectionHeader(false);
            }

            return view;
        }

        /**
         * Hides the load bar for every result, null included. A null list changes nothing else, an
         * empty list shows the toast or the empty layout, and a non-empty list is stored and hides
         * the empty layout.
         */
        public void add (ArrayList<Group> groupArrayList, boolean isClean) {

            loadBar.setVisibility(ProgressBar.GONE);

            if (groupArrayList == null)
                return;
            else if (groupArrayList.size() == 0) {

                if (isSearchAction) {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_msg_cannot_find_club), Toast.LENGTH_LONG)
                            .show();
                }
                else {
                    displayEmptyClubLayout(true);
                }

                isSearchAction = false;

            } else {
                // The first non-empty batch is kept as the adapter's own list, with no copy made.
                if (this.groupArrayList == null) {
                    this.groupArrayList = groupArrayList;
                } else {
                    // When isClean is true the old rows are replaced; when it is false the batch
                    // is added after them.
                    if (isClean) {
                        this.groupArrayList.clear();
                    }

                    if (groupArrayList != null) {
                        this.groupArrayList.addAll(groupArrayList);
                    }
                }

                displayEmptyClubLayout(false);
            }
        }

        /**
         * Keeps the same list instance, so the next add goes through the clear-or-append path
         * instead of adopting the new list.
         */
        public void clear() {
            if (groupArrayList != null) {
                this.groupArrayList.clear();
            }
        }
    }

    private void initClubUpdateReceiver() {

        clubUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (DEBUG)
                    Log.d(TAG, "onReceive: " + action);

                // Any "PREF_REFRESH_CLUBINFO" broadcast reloads the full club list, which drops
                // any search that was active.
                if (action != null && action.equals("PREF_REFRESH_CLUBINFO"))
                    searchGroup(null);

            }
        };

        registerClubUpdateReceiver();
    }

    private void registerClubUpdateReceiver() {
        // LocalBroadcastManager only delivers broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(clubUpdateReceiver, new IntentFilter("PREF_REFRESH_CLUBINFO"));
        isRegisterClubUpdateReceiver = true;
    }

    private void unregisterClubUpdateReceiver() {
        // Unregistering only when the flag is set avoids unregistering a receiver that was never
        // registered.
        if (isRegisterClubUpdateReceiver) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(clubUpdateReceiver);
            isRegisterClubUpdateReceiver = false;
        }
    }
}
