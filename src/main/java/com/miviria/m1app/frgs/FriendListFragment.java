/*
 * Shows the friends for a query id in a ListView, loaded by an UrLoadFriendsTask that fills the
 * inner adapter. A load starts only when isPrepared (views and adapter ready) and isVisible (page
 * shown) are both true. It is attempted from initViews and from setUserVisibleHint, so whichever
 * runs second with both flags set starts it. The adapter's add hides the loading layout once the
 * task delivers data.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.UrLoadFriendsTask;
import com.miviria.m1app.views.FriendItemView;

import java.util.ArrayList;

public class FriendListFragment extends MWFragment {
    private ListView list;
    private LinearLayout layoutLoading;

    private Context mContext;

    private FriendListAdapter adapter;

    /**
     * Both factories set isVisible to true before the view exists, and setUserVisibleHint updates
     * it later. isPrepared becomes true only in initViews.
     */
    private boolean isVisible = false;
    private boolean isPrepared = false;

    private String queryId = null;

    public FriendListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_list,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutLoading = (LinearLayout) view.findViewById(R.id.friendListFrag_loadingLayout);
        list = (ListView) view.findViewById(R.id.friendListFrag_list);
    }

    private void initViews() {
        if (getArguments() != null) {
            // A query id from the arguments overrides the field; without arguments, the field
            // value is kept.
            queryId = getArguments().getString("queryId", queryId);
        }
        // The loading layout stays visible until the adapter's add hides it.
        layoutLoading.setVisibility(View.VISIBLE);
        adapter = new FriendListAdapter();
        list.setAdapter(adapter);
        // isPrepared is set before getFriendList so that this call can pass the gate.
        isPrepared = true;
        getFriendList();
    }

    //Start MW related block and methods
    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 266752;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }
    //End MW related block and methods

    public static FriendListFragment newInstance(String id) {
        FriendListFragment    frg = new FriendListFragment();
        if (id!=null) {
            frg.queryId = id;
            Bundle args = new Bundle();
            args.putString("queryId", id);
            frg.setArguments(args);
        }
        frg.isVisible = true;
        return frg;
    }

    /**
     * Sets the query id only in the field; no arguments are stored.
     */
    public static Fragment newInstanceForFriends(String id) {
        FriendListFragment    frg = new FriendListFragment();
        frg.queryId = id;
        frg.isVisible = true;
        return frg;
    }

    public class FriendListAdapter extends BaseAdapter {
        private ArrayList<Friend> _friend_list;

        public FriendListAdapter() {
        }

        /**
         * The first call adopts the given list itself. Later calls append, clearing first when
         * clear_previous is set. The loading layout is hidden even when chds is null.
         */
        public void add(ArrayList<Friend> chds, boolean clear_previous) {

            if (_friend_list == null) { //first time, no previous data
                _friend_list = chds;
            } else {
                if (clear_previous)
                    _friend_list.clear();
                if (chds != null)
                    _friend_list.addAll(chds);
            }

            layoutLoading.setVisibility(View.GONE);
        }

        public void clear() {
            if (_friend_list != null)
                _friend_list.clear();
        }

        @Override
        public int getCount() {
            if (_friend_list != null) {
                return _friend_list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < _friend_list.size())
                return _friend_list.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) { //인덱스 위치값 {0,1,2...}
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView goes through getItem, so an out-of-range position gives FriendItemView a
            // null friend.
            Friend f = (Friend) getItem(position);
            FriendItemView fv = new FriendItemView(mContext,convertView, f);

            return fv.getView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            getFriendList();
        }
        else {
            isVisible = false;
        }

    }

    private void getFriendList() {
        if (isPrepared && isVisible) {
            // Each load builds a new task bound to the shared adapter and the current query id.
            UrLoadFriendsTask t = new UrLoadFriendsTask(mContext, adapter, queryId);
            t.execute();
        }
    }
}
