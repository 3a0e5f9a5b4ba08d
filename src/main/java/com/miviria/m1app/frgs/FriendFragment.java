/*
 * Hosts three friend pages, ranking, list and search, in a ViewPager with a sliding tab strip,
 * built once the view exists. Each factory stores a query id or a start page in a field and also
 * in the arguments. initViews reads the arguments back, falling back to the fields. It then passes
 * the query id to the ranking and list pages and moves the pager to the start page.
 */
package com.miviria.m1app.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FriendFragment extends MWFragment {
    private PagerSlidingTabStrip pagerTab;
    private ViewPager pager;

    private String queryId = null;
    /**
     * When id is null, no arguments are set, so the ranking and list pages receive a null query
     * id.
     */
    public static FriendFragment newInstance(String id) {

        FriendFragment frg = new FriendFragment();

        if(id != null) {
            frg.queryId = id;
            Bundle args = new Bundle();
            args.putString("queryId", id);
            frg.setArguments(args);
        }
        return frg;
    }

    private int displayIndex = 0;
    /**
     * A null index leaves displayIndex at 0, which opens the ranking page.
     */
    public static Fragment newInstance(Integer index) {
        FriendFragment  frg = new FriendFragment();
        if (index!=null) {
            frg.displayIndex = index;
            Bundle args = new Bundle();
            args.putInt("displayIndex", index);
            frg.setArguments(args);
        }
        return frg;
    }

    public static Fragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend, container, false);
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
        pagerTab = (PagerSlidingTabStrip) view.findViewById(R.id.friendFrag_pagerTab);
        pager = (ViewPager) view.findViewById(R.id.friendFrag_pager);
    }

    private void initViews() {
        Bundle args = getArguments();
        if (args != null) {
            // Arguments take precedence over the fields. A fragment the system recreates gets its
            // arguments back but not values that were assigned directly.
            queryId = args.getString("queryId", queryId);
            displayIndex = args.getInt("displayIndex", displayIndex);
        }
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Fragment> frgs = new ArrayList<Fragment>();

        // Titles and fragments line up by index: 0 is ranking, 1 is the list, 2 is search.
        // displayIndex uses the same numbering.
        titles.add(getActivity().getResources().getString(R.string.friend_frag_tab_ranking));
        titles.add(getActivity().getResources().getString(R.string.friend_frag_tab_list));
        titles.add(getActivity().getResources().getString(R.string.search));

        frgs.add(FriendRankingFragmentNew.newInstance(queryId));
        frgs.add(FriendListFragment.newInstance(queryId));
        frgs.add(FriendSearchFragment.newInstance());
        // The child fragment manager is used because the pages are nested inside this fragment.
        pager.setAdapter(new FriendPageAdapter(getChildFragmentManager(), titles, frgs));
        // Index 0 is the pager's default page, so only other values move it. For example, 2 opens
        // the search page.
        if (displayIndex!=0) {
            pager.setCurrentItem(displayIndex);
        }
        // The tab strip is attached after the adapter and the current page are set, so it reflects
        // both.
        pagerTab.setViewPager(pager);
    }

    public class FriendPageAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;
        private ArrayList<Fragment> frgs;

        public FriendPageAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> frgs) {
            super(fm);
            this.titles = titles;
            this.frgs = frgs;
        }

        @Override
        public Fragment getItem(int position) {
            return frgs.get(position);
        }

        @Override
        public int getCount() {
            return frgs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * POSITION_NONE makes the ViewPager treat every page as changed whenever the adapter is
         * notified, so the pages are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
