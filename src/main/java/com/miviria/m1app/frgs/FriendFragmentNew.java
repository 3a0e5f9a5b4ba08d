/*
 * Switches among the ranking, friend list and search pages with three buttons instead of a pager,
 * placing the chosen page in a frame through the child fragment manager. The buttons' selected
 * state records which page is current. refreshUI updates that state and then calls displayFrame,
 * which builds a fresh page fragment and replaces the frame's contents. initViews wires the
 * buttons and opens the page named by displayIndex.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;

public class FriendFragmentNew extends MWFragment {
    private static final String TAG = "FriendFragmentNew";

    private LinearLayout layoutBar;
    private Button buttonRanking, buttonList, buttonSearch;
    private FrameLayout frameLayout;

    private String queryId = null;
    private int displayIndex = 0;

    private Context mContext;

    /**
     * Each field holds the most recent page of its kind and is reassigned on every switch to that
     * page.
     */
    private FriendRankingFragmentNew friendRankingFragmentNew = null;
    private FriendListFragment friendListFragment = null;
    private FriendSearchFragment friendSearchFragment = null;

    /**
     * The index is kept only in the field; nothing is stored in the arguments.
     */
    public static FriendFragmentNew newInstance(Integer index) {
        FriendFragmentNew frg = new FriendFragmentNew();

        if (index != null) {
            frg.displayIndex = index;
        }
        return frg;
    }

    public static FriendFragmentNew newInstance() {
        return new FriendFragmentNew();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }


    //Start MW related block and methods
    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 0;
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

    private void findViews(View view) {
        layoutBar = (LinearLayout) view.findViewById(R.id.fragFriendNew_bar);
        buttonRanking = (Button) view.findViewById(R.id.fragFriendNew_ranking);
        buttonList = (Button) view.findViewById(R.id.fragFriendNew_list);
        buttonSearch = (Button) view.findViewById(R.id.fragFriendNew_search);
        frameLayout = (FrameLayout) view.findViewById(R.id.fragFriendNew_frame);
    }

    private void initViews() {
        buttonRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(buttonRanking);
            }
        });

        buttonList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(buttonList);
            }
        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(buttonSearch);
            }
        });

        // Any index other than 1 or 2 opens the ranking page. For example, 5 falls to the default
        // case.
        switch (displayIndex) {
            case 0:
            default:
                refreshUI(buttonRanking);
                break;
            case 1:
                refreshUI(buttonList);
                break;
            case 2:
                refreshUI(buttonSearch);
                break;
        }
    }

    private void refreshUI(Button button) {
        // Tapping the button of the page already shown does nothing, so that page is not rebuilt.
        if (button.isSelected()) return;
        if (button.equals(buttonList)) {
            buttonRanking.setSelected(false);
            buttonList.setSelected(true);
            buttonSearch.setSelected(false);
        } else if (button.equals(buttonSearch)) {
            buttonRanking.setSelected(false);
            buttonList.setSelected(false);
            buttonSearch.setSelected(true);
        } else { //button is buttonRanking
            buttonRanking.setSelected(true);
            buttonList.setSelected(false);
            buttonSearch.setSelected(false);
        }

        displayFrame(button);
    }

    private void displayFrame(Button button) {
        // The transaction uses this fragment's child manager, with a
        // container id from this fragment's layout. Each switch creates a fresh fragment, and the
        // tag is the class name.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (button.equals(buttonList)) {
            friendListFragment = new FriendListFragment();
            friendListFragment = FriendListFragment.newInstance(queryId);
            // replace removes whatever fragment is in the frame, so only one page is attached at a
            // time.
            transaction.replace(R.id.fragFriendNew_frame, friendListFragment, friendListFragment.getClass().getName());
        } else if (button.equals(buttonSearch)) {
            friendSearchFragment = new FriendSearchFragment();
            friendSearchFragment = FriendSearchFragment.newInstance();
            transaction.replace(R.id.fragFriendNew_frame, friendSearchFragment, friendSearchFragment.getClass().getName());
        } else { //button is buttonRanking
            friendRankingFragmentNew = new FriendRankingFragmentNew();
            friendRankingFragmentNew = FriendRankingFragmentNew.newInstance(queryId);
            transaction.replace(R.id.fragFriendNew_frame, friendRankingFragmentNew, friendRankingFragmentNew.getClass().getName());
        }
        // commit schedules the transaction, so the new page appears after this call returns rather
        // than during it.
        transaction.commit();
    }
}
