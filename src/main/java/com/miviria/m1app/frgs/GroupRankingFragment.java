/*
 * Shows a club's rankings as swipeable tabs, with two buttons switching between a four-tab set of
 * GroupRankingListFragment pages and a two-tab set built with the consecutive ranking type. Each
 * switch builds new page fragments and a new RankingPageAdapter over the child fragment manager,
 * then rebinds the tab strip to the pager. The adapter reads which button is selected to choose
 * its item ids, so the button state must be set before the pages are built. The group passed to
 * newInstance is forwarded to every page.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

public class GroupRankingFragment extends MWFragment {
    private static final String TAG = "GroupRankingFragment";
    private static final Boolean DEBUG = true;

    private Context mContext;
    /**
     * Set only by newInstance(Group) and kept in a field rather than in the arguments bundle, so
     * it exists only on instances built through that factory.
     */
    private Group mGroup;

    private Button buttonTotal, buttonDays;
    private ViewPager viewPagerRanking;
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    public GroupRankingFragment() {
        // Required empty public constructor
    }

    /**
     * Registers with the host activity only while resumed; the cast requires the host to be
     * MWMainActivity.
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
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_group_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        initViews();
    }

    private void findViews(View view) {
        buttonTotal = (Button) view.findViewById(R.id.fragMwGroupRanking_total);
        buttonDays = (Button) view.findViewById(R.id.fragMwGroupRanking_days);
        viewPagerRanking = (ViewPager) view.findViewById(R.id.fragMwGroupRanking_viewPage);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.fragMwGroupRanking_pagerSlidingTabStrip);
    }

    /**
     * On a freshly created view neither button is selected, so this first call builds the four-tab
     * total set.
     */
    private void initViews() {
        refreshRankingUI(buttonTotal);

        buttonTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshRankingUI(buttonTotal);
            }
        });

        buttonDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshRankingUI(buttonDays);
            }
        });
    }

    /**
     * A resource id of 0 yields an empty string without a lookup; any other id needs mContext,
     * which onAttach sets.
     */
    private String getResourcesString(int stingId) {
        if (stingId == 0)
            return "";

        return mContext.getResources().getString(stingId);
    }

    /**
     * Tapping the button that is already selected returns at once, so pages are rebuilt only when
     * the mode changes. The selected flags are set before the pages are built because the
     * adapter's getItemId reads buttonDays.isSelected().
     */
    private void refreshRankingUI(Button button) {
        if (button.isSelected())
            return;

        if (button.equals(buttonDays)) {
            buttonDays.setSelected(true);
            buttonTotal.setSelected(false);
            prepareDaysData();
        } else {
            buttonDays.setSelected(false);
            buttonTotal.setSelected(true);
            prepareTotalData();
        }
    }

    /**
     * Titles and fragments are paired by index: last month gets rankingDate 2, this month 1, last
     * week 4 and this week 3.
     */
    private void prepareTotalData() {
        ArrayList<String> arrayListTitles = new ArrayList<>();
        arrayListTitles.add(getResourcesString(R.string.tab_ranking_last_month));
        arrayListTitles.add(getResourcesString(R.string.tab_ranking_this_month));
        arrayListTitles.add(getResourcesString(R.string.tab_ranking_last_week));
        arrayListTitles.add(getResourcesString(R.string.tab_ranking_this_week));
        ArrayList<Fragment> arrayListFrags = new ArrayList<>();
        arrayListFrags.add(GroupRankingListFragment.newInstance(Group.CLUB_RANKING_NORMAL, mGroup, 2));
        arrayListFrags.add(GroupRankingListFragment.newInstance(Group.CLUB_RANKING_NORMAL, mGroup, 1));
        arrayListFrags.add(GroupRankingListFragment.newInstance(Group.CLUB_RANKING_NORMAL, mGroup, 4));
        arrayListFrags.add(GroupRankingListFragment.newInstance(Group.CLUB_RANKING_NORMAL, mGroup, 3));

        viewPagerRanking.setAdapter(new RankingPageAdapter(getChildFragmentManager(), arrayListTitles, arrayListFrags));
        // Opens on index 1, the this-month tab; the tab strip is bound after the adapter so it
        // reads the new titles.
        viewPagerRanking.setCurrentItem(1);
        pagerSlidingTabStrip.setViewPager(viewPagerRanking);
    }

    /**
     * Same pairing with two tabs and the consecutive ranking type: last month with rankingDate 2,
     * this month with 1.
     */
    private void prepareDaysData() {
        ArrayList<String> arrayListTitles = new ArrayList<>();
        arrayListTitles.add(getResourcesString(R.string.tab_ranking_last_month));
        arrayListTitles.add(getResourcesString(R.string.tab_ranking_this_month));
        ArrayList<Fragment> arrayListFrags = new ArrayList<>();

        arrayListFrags.add(GroupRankingListFragment.newInstance(Group.CLUB_RANKING_CONSECUTIVE, mGroup, 2));
        arrayListFrags.add(GroupRankingListFragment.newInstance(Group.CLUB_RANKING_CONSECUTIVE, mGroup, 1));

        viewPagerRanking.setAdapter(new RankingPageAdapter(getChildFragmentManager(), arrayListTitles, arrayListFrags));
        viewPagerRanking.setCurrentItem(1);
        viewPagerRanking.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerSlidingTabStrip.setViewPager(viewPagerRanking);
    }

    public static GroupRankingFragment newInstance(Group group) {
        GroupRankingFragment f = new GroupRankingFragment();
        if (group != null)
            f.mGroup = group;
        return f;
    }

    public static GroupRankingFragment newInstance() {
        GroupRankingFragment f = new GroupRankingFragment();
        return f;
    }

    /**
     * Returns a fixed number; msgDispatch below does nothing with any message.
     */
    @Override
    public int msgId() { return 589829; }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Serves prebuilt pages and titles from two parallel lists, which must be the same length
     * since getCount uses only the fragment list.
     */
    public class RankingPageAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;
        private ArrayList<Fragment> frags;

        public RankingPageAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> frags) {
            super(fm);
            this.titles = titles;
            this.frags = frags;
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Days-mode pages get negative ids (-1 - position, so positions 0 and 1 become -1 and -2)
         * and total-mode pages their position (0 to 3). FragmentPagerAdapter tags each page with
         * its item id and reattaches a fragment already found under that tag, so the two modes
         * never share a tag.
         */
        @Override
        public long getItemId(int position) {
            return buttonDays.isSelected() ? -1 - position : position;
        }

        /**
         * POSITION_NONE makes the ViewPager treat every existing page as removed when the data set
         * changes, so pages are instantiated again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
