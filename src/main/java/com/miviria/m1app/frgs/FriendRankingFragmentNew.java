/*
 * Hosts four friend-ranking tabs in a ViewPager driven by a tab strip, each tab a
 * FriendRankingListFragment for a different period, optionally narrowed by a query id. While
 * resumed it registers with MWMainActivity through addFrag and removes itself on pause.
 * msgDispatch ignores every message. The query id is also kept in the arguments bundle, so
 * initViews can read it again after the fragment is recreated.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FriendRankingFragmentNew extends MWFragment {
    private static final String TAG = FriendRankingFragmentNew.class.getSimpleName();
    private ViewPager viewPagerRanking;
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    private String queryId = null;
    private Context mContext;

    /**
     * A null queryId leaves the fragment with no arguments bundle, so every tab receives null.
     */
    public static FriendRankingFragmentNew newInstance(String queryId) {
        FriendRankingFragmentNew friendRankingFragmentNew = new FriendRankingFragmentNew();
        if(queryId != null) {
            friendRankingFragmentNew.queryId = queryId;
            Bundle args = new Bundle();
            args.putString("queryId", queryId);
            friendRankingFragmentNew.setArguments(args);
        }
        return friendRankingFragmentNew;
    }

    /**
     * Paired with the removal in onPause, so the activity holds this fragment only while it is
     * resumed.
     */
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
    public int msgId() {
        return 593921;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_ranking_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        viewPagerRanking = view.findViewById(R.id.fragFriendRankingNew_viewPage);
        pagerSlidingTabStrip = view.findViewById(R.id.fragFriendRankingNew_pagerSlidingTabStrip);
    }

    private void initViews() {
        if (getArguments() != null) {
            // The current field value is the default, so a bundle without the key keeps whatever
            // newInstance set.
            queryId = getArguments().getString("queryId", queryId);
        }
        ArrayList<String> titles = new ArrayList<>();
        // Titles and fragments are matched by index in the adapter, so these two lists must stay
        // in the same order.
        titles.add(getResourcesString(R.string.tab_ranking_last_month));//上月
        titles.add(getResourcesString(R.string.tab_ranking_this_month));//本月
        titles.add(getResourcesString(R.string.tab_ranking_last_week));//上週
        titles.add(getResourcesString(R.string.tab_ranking_this_week));//本週

        ArrayList<Fragment> frags = new ArrayList<>();
        // Every tab passes rankingType 0. The date codes 2, 1, 4, 3 pair with last month, this
        // month, last week and this week in the title list above.
        frags.add(FriendRankingListFragment.newInstance(0, 2, queryId));
        frags.add(FriendRankingListFragment.newInstance(0, 1, queryId));
        frags.add(FriendRankingListFragment.newInstance(0, 4, queryId));
        frags.add(FriendRankingListFragment.newInstance(0, 3, queryId));

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        RankingPageAdapter rankingPageAdapter = new RankingPageAdapter(getChildFragmentManager(), titles, frags);
        viewPagerRanking.setAdapter(rankingPageAdapter);
        // The pager opens on index 1, the this-month tab. The adapter is set before the tab strip
        // is attached to the pager.
        viewPagerRanking.setCurrentItem(1);
        pagerSlidingTabStrip.setViewPager(viewPagerRanking);
    }

    private String getResourcesString(int id){
        // An id of 0 returns an empty string without any resource lookup.
        return id == 0 ? "" : mContext.getResources().getString(id);
    }

    public class RankingPageAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;
        private ArrayList<Fragment> frags;

        public RankingPageAdapter(FragmentManager manager, ArrayList<String> titles, ArrayList<Fragment> frags) {
            super(manager);
            this.titles = titles;
            this.frags = frags;
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild them all.
            return POSITION_NONE;
        }
    }

}
