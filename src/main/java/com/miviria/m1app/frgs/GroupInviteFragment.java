/*
 * Lets the user pick club members to invite into a group. Candidates come from ClubGetInfoTask
 * into a ClubInfoListAdapter, which the search box filters as the user types. Tapping a row
 * toggles that member in inviteList, which drives the horizontal list of picks and the invite
 * button's label. The result of each load returns to onFinish(TaskResult), which restores the list
 * footers and reapplies any filter. Pressing invite writes the chosen user ids into the group and
 * runs ClubInviteTask, whose onFinish(boolean) closes the screen. inputMethodManager comes from
 * onAttach and currentView from onViewCreated; onPause uses both to hide the keyboard.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ClubInfoListAdapter;
import com.miviria.m1app.datas.ClubInviteAdapter;
import com.miviria.m1app.datas.ClubMember;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.utils.ClubGetInfoTask;
import com.miviria.m1app.frgs.utils.ClubInviteTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.views.MyHorizontalListView;
import com.miviria.m1app.views.utils.CustomEditText;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteFragment extends MWFragment implements ClubInviteTask.TaskCallback, ClubGetInfoTask.TaskCallback {
    private static final String TAG = "GroupInviteFragment";
    private static final Boolean DEBUG = false;

    private LinearLayout layoutInvite;
    private TextView textViewInvite;
    private CustomEditText editTextSearchFriend;
    private ListView listView;
    private MyHorizontalListView horizontalListView;
    private ProgressBar loadBar;

    private Context mContext;
    private Group mGroup;
    private ClubInfoListAdapter clubInfoListAdapter;

    private ClubInviteAdapter clubInviteAdapter;
    /**
     * Always equals inviteList.size() after a toggle; zero disables the invite button.
     */
    private int numberOfSelect = 0;
    private ArrayList<ClubMember> inviteList = new ArrayList<>();
    private InputMethodManager inputMethodManager;
    View mLoadingView;
    View mNoNetworkView;
    View mNoDataView;
    View searchMoreView;
    /**
     * previousTotal, loading, tempChar and tempFriendCount are shared by onScroll, searchMoreUser
     * and onFinish(TaskResult) to track how many rows are loaded and whether a search text is
     * active.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private CharSequence tempChar = null;
    private int tempFriendCount = 0;
    private View currentView;

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // currentView's window token is used because the keyboard may still be open from the
        // search box.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int msgId() {
        return 589840;
    }

    @Override
    public void msgDispatch(Message m) {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_group_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so that keyboard hiding in onPause and the click handlers has a window token.
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        editTextSearchFriend = (CustomEditText) view.findViewById(R.id.fragGroupInvite_searchFriend);
        listView = (ListView) view.findViewById(R.id.fragGroupInvite_friendList);
        loadBar = (ProgressBar) view.findViewById(R.id.fragGroupInvite_progressBar);
        layoutInvite = (LinearLayout) view.findViewById(R.id.fragGroupInvite_invite);
        textViewInvite = (TextView) view.findViewById(R.id.fragGroupInvite_inviteText);
        horizontalListView = (MyHorizontalListView) view.findViewById(R.id.fragGroupInvite_horizontalList);

        //List footer views
        LayoutInflater inflater = (LayoutInflater) listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer views are inflated without a parent and are swapped on and off the list as
        // loading and search state change.
        mLoadingView = inflater.inflate(R.layout.item_loading, null);
        mNoNetworkView = inflater.inflate(R.layout.item_no_network, null);
        mNoDataView = inflater.inflate(R.layout.item_no_data, null);
        searchMoreView = inflater.inflate(R.layout.item_search_mw_user, null);
    }

    private void initViews() {
        // The bar is also handed to the adapter below.
        loadBar.setVisibility(View.VISIBLE);

        layoutInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareInvite();
            }
        });

        editTextSearchFriend.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {

                    case RIGHT:
                        // Clearing the text fires onTextChanged with start 0 and count 0, which
                        // reloads the unfiltered list.
                        editTextSearchFriend.getText().clear();
                        break;
                    default:
                        break;
                }
            }
        });
        //Filter friends by keyword
        editTextSearchFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit at position 0 that inserts nothing matches, e.g. clearing "abc" gives
                // start 0, before 3, count 0, so a fresh search without keyword is started.
                if (start == 0 && count == 0) {
                    searchMoreUser(null);
                }
                // Kept so onFinish(TaskResult) can reapply the same filter after new rows arrive,
                // and so onScroll can tell whether a search text was ever entered.
                tempChar = charSequence;
                clubInfoListAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //===Club info list
        clubInfoListAdapter = new ClubInfoListAdapter(mContext, loadBar, ClubInfoListAdapter.ClubInfoType.CLUB_INVITE, null);
        clubInfoListAdapter.setClubInfoAdapterListener(new ClubInfoListAdapter.ClubInfoAdapterListener() {
            @Override
            public void onSelectNew(ClubMember clubMember) {
                // contains and remove rely on ClubMember.equals, so tapping the same member twice
                // removes it.
                if (inviteList.contains(clubMember)) {
                    inviteList.remove(clubMember);
                } else {
                    inviteList.add(clubMember);
                }
                numberOfSelect = inviteList.size();
                if(numberOfSelect > 0){
                    horizontalListView.setVisibility(View.VISIBLE);
                    layoutInvite.setClickable(true);
                    // With three picks the label is the format string filled with 3; with none it
                    // falls back to the plain invite text.
                    textViewInvite.setText(String.format(mContext.getString(R.string.mwgroup_tab_invite_with_number), numberOfSelect));
                } else {
                    horizontalListView.setVisibility(View.GONE);
                    layoutInvite.setClickable(false);
                    textViewInvite.setText(mContext.getString(R.string.mwgroup_tab_invite));
                }
                // The whole selection is handed to the horizontal adapter after every toggle.
                clubInviteAdapter.add(inviteList, true);
                clubInviteAdapter.notifyDataSetChanged();
            }

            @Override
            public void kickSelect(ClubMember clubMember) {

            }
        });
        // Adding the footers before setAdapter and removing them right after lets the list accept
        // footers added later in the click handler and onFinish.
        listView.addFooterView(mLoadingView);
        listView.addFooterView(searchMoreView);
        listView.setAdapter(clubInfoListAdapter);
        listView.removeFooterView(mLoadingView);
        listView.removeFooterView(searchMoreView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only records counts and never starts a load. With previousTotal 0 and
                // tempFriendCount 0, a total of 21 rows exceeds 1, so previousTotal becomes 21
                // and, with no search text yet, tempFriendCount becomes 21; the next threshold is
                // then 21 + 21 + 1 = 43.
                if (loading) {
                    if (totalItemCount > (previousTotal + tempFriendCount) + 1) {
                        loading = false;
                        previousTotal = totalItemCount;
                        if (tempChar == null) {
                            tempFriendCount = totalItemCount;
                        }
                    }
                }

                // Re-arms counting once the last row is visible.
                if(!loading && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    loading = true;
                }
            }
        });

        // Initial load without keyword, starting from offset previousTotal, which is 0 here.
        searchMoreUser(null);

        //===Horizontal list view
        clubInviteAdapter = new ClubInviteAdapter(mContext);
        horizontalListView.setAdapter(clubInviteAdapter);

        searchMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = editTextSearchFriend.getText().toString();
                // Only a non-empty keyword searches; the search footer is swapped for the loading
                // footer until onFinish(TaskResult) restores it.
                if (!TextUtils.isEmpty(keyword)) {
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    listView.removeFooterView(searchMoreView);
                    listView.addFooterView(mLoadingView);
                    searchMoreUser(keyword);
                }
            }
        });
    }

    //====================================
    //  Club Get Info Task
    //====================================
    private void searchMoreUser(String keyword) {
        // previousTotal is passed as the current offset, and results flow into
        // clubInfoListAdapter.
        ClubGetInfoTask infoTask = new ClubGetInfoTask(mContext, mGroup, clubInfoListAdapter, keyword, previousTotal);
        infoTask.callback = this;
        infoTask.execute();
    }

    private void prepareInvite() {
        loadBar.setVisibility(View.VISIBLE);
        editTextSearchFriend.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        //target list
        List<Object> targetArray = new ArrayList<>();
        // The ids are joined by List.toString, so picks 12 and 34 become "[12, 34]" and an empty
        // selection becomes "[]".
        for(ClubMember user : inviteList) {
            targetArray.add(user.getUserId());
        }
        mGroup.setInvite_ids(targetArray.toString());

        ClubInviteTask task = new ClubInviteTask(mContext, mGroup);
        // Completion comes back through onFinish(boolean).
        task.delegate = this;
        task.execute();
    }

    public static Fragment newInstance(Group _group) {
        GroupInviteFragment fragment = new GroupInviteFragment();
        if(_group != null)
            fragment.mGroup =_group;
        return fragment;
    }

    public static Fragment newInstance() {
        GroupInviteFragment fragment = new GroupInviteFragment();
        return fragment;
    }

    //====================================
    //  Club Invite Delegate
    //====================================
    @Override
    public void onFinish(boolean result) {
        // The screen is closed whatever the invite result was.
        loadBar.setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onFinish(TaskResult result) {
        // Both footers are removed before the search footer is added again, so it is never
        // attached twice.
        listView.removeFooterView(mLoadingView);
        listView.removeFooterView(searchMoreView);
        listView.addFooterView(searchMoreView);
        // With search text the filter is reapplied so new rows are filtered too; otherwise
        // previousTotal goes back to 0 and the list scrolls to the top.
        if (tempChar != null && tempChar.length() > 0) {
            clubInfoListAdapter.getFilter().filter(tempChar);
        } else {
            previousTotal = 0;
            listView.setSelection(0);
        }
    }
}
