/*
 * Hosts a four-page ViewPager of WallRecordFragments (HOT, LOCATE, FRIEND, EVENT_SHARE) under a
 * PagerSlidingTabStrip. The selected page is saved in MwPref and restored when the views are
 * built. Each page gets a callback that records which page last asked to choose or take a photo.
 * prepareLeaveComment later forwards a comment and file to that page. Registration with the
 * activity follows onResume and onPause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordView;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;

public class WallFragment extends MWFragment {

    private static final String TAG = WallFragment.class.getSimpleName();

    private Context mContext;

    private ViewPager pager;
    private PagerSlidingTabStrip tab;

    private MwPref mwPref;

    /**
     * This is set by the page that last asked to choose or take a photo. It stays null until then,
     * and while it is null prepareLeaveComment does nothing.
     */
    private WallRecordFragment wallRecordFragment;

    public WallFragment() {

    }

    public static WallFragment newInstance() {
        return new WallFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        MWMainActivity activity = (MWMainActivity) this.mContext;
        mwPref = activity.getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wall, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.wallFrag_pager);
        tab = (PagerSlidingTabStrip) view.findViewById(R.id.wallFrag_pagerTab);
    }

    private void initViews() {
        // The tab text size is mwPref.convertPixelToDp(100), truncated to int by the cast.
        tab.setTextSize((int) mwPref.convertPixelToDp(100));
        tab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tab.setTextColor(Color.BLACK);

        // titles and frags must stay the same length and in the same order, because the adapter
        // indexes both by the same position.
        ArrayList<String> title = new ArrayList<>();
        ArrayList<Fragment> frags = new ArrayList<>();

        title.add(mContext.getResources().getString(R.string.tab_new));
        title.add(mContext.getResources().getString(R.string.tab_local));
        title.add(mContext.getResources().getString(R.string.tab_friends));
        title.add(mContext.getResources().getString(R.string.tab_experience));

        frags.add(newTab(RecordView.RecordType.HOT));
        frags.add(newTab(RecordView.RecordType.LOCATE));
        frags.add(newTab(RecordView.RecordType.FRIEND));
        frags.add(newTab(RecordView.RecordType.EVENT_SHARE));

        // The pages are nested in this fragment, so they use the child fragment manager.
        pager.setAdapter(new WallPageAdapter(getChildFragmentManager(), title, frags));

        MwPref pref = ((MWMainActivity) mContext).getPref();
        // The saved page is restored before the listener is added, so this setCurrentItem does not
        // trigger a save.
        int pos = pref.getWallPagePosition();
        pager.setCurrentItem(pos);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selection is saved and read back the next time initViews runs.
                pref.setWallPagePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab strip is attached last, once the adapter and the current page are set.
        tab.setViewPager(pager);
    }

    /**
     * Each page gets its own callback object. Whichever page fires a callback becomes the target
     * for prepareLeaveComment.
     */
    private WallRecordFragment newTab(RecordView.RecordType type) {

        WallRecordFragment frag = WallRecordFragment.newInstance(type);
        frag.setupWallRecordEvent(new WallRecordFragment.WallRecordEvent() {
            @Override
            public void choosePhoto(WallRecordFragment frag) {
                // The page is recorded before the photo chooser is requested, so the result can go
                // back to the page that asked.
                wallRecordFragment = frag;
                ((MWMainActivity) mContext).sendChoosePhotoIntent();
            }

            @Override
            public void takePicture(WallRecordFragment frag) {
                // The page is recorded first, then the camera screen opens with this fragment's
                // TAG as its argument.
                wallRecordFragment = frag;
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }
        });
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.removeFrag(this);
    }

    /**
     * The comment and file go only to the page recorded by the last photo request.
     */
    public void prepareLeaveComment(String comment, File file) {
        if (wallRecordFragment != null) {
            wallRecordFragment.prepareLeaveComment(comment, file);
        }
    }

    @Override
    public int msgId() {
        // This fragment uses id 0, and msgDispatch below ignores all messages.
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Serves pages and titles from the prebuilt lists instead of creating fragments on demand.
     */
    public class WallPageAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles;
        private ArrayList<Fragment> frags;

        public WallPageAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> frags) {
            super(fm);
            this.titles = titles;
            this.frags = frags;
        }

        @Override
        public Fragment getItem(int position) {
            // This returns the prebuilt instance, so the callbacks set in newTab belong to the
            // fragment shown.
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
            // POSITION_NONE makes notifyDataSetChanged treat every page as removed, so each one is
            // rebuilt.
            return POSITION_NONE;
        }

    }

}
