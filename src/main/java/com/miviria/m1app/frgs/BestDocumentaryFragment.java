/*
 * Hosts a two-page ViewPager, summary at index 0 and best records at index 1, with two buttons
 * acting as tabs. The factories fill an inner Data holder with the user whose records are shown.
 * If none was supplied, uid stays -1, and preCheck fills it from the stored profile before the
 * layout is inflated. Both child pages receive the same Data instance. Button selection follows
 * the pager whether the user taps a button or swipes. The first page is best records unless the
 * RecordSummaryNewFragment factory was given non-null data.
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
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class BestDocumentaryFragment extends MWFragment {

    private static final String TAG = BestDocumentaryFragment.class.getSimpleName();

    /**
     * Pager indexes; they must match the order in which initViews adds the pages.
     */
    private static final int PAGE_SUMMARY = 0;
    private static final int PAGE_BEST = 1;

    private Context mContext;
    private MwPref mwPref;
    private Button buttonSummary, buttonBestRecord;
    private ViewPager viewPager;
    /**
     * Initial page; only the RecordSummaryNewFragment factory changes it, and only when its data
     * is non-null.
     */
    private int displayPage = PAGE_BEST;

    /**
     * Written directly by the static factories before the fragment is attached.
     */
    Data inputData = new Data();

    public BestDocumentaryFragment() {}

    public static BestDocumentaryFragment newInstance() {
        BestDocumentaryFragment fragment = new BestDocumentaryFragment();

        return fragment;
    }

    public static BestDocumentaryFragment newInstance(HomeFragment.Personal personal) {
        BestDocumentaryFragment fragment = new BestDocumentaryFragment();
        // A null personal leaves the defaults, so preCheck later substitutes the stored profile.
        if (personal != null) {
            fragment.inputData.userProfile = personal._user_profile;
            fragment.inputData.userName = personal._personal_name;
            fragment.inputData.uid = personal._personal_id;
            fragment.inputData.isPersonal = personal._is_personal;
        }
        return fragment;
    }

    public static Fragment newInstance(RecordSummaryNewFragment.Data data) {
        BestDocumentaryFragment fragment = new BestDocumentaryFragment();
        // Same copying as the Personal factory, but it also opens on the summary page instead of
        // best records.
        if (data != null) {
            fragment.inputData.userProfile = data._user_profile;
            fragment.inputData.userName = data._personal_name;
            fragment.inputData.uid = data._personal_id;
            fragment.inputData.isPersonal = data._is_personal;
            fragment.displayPage = PAGE_SUMMARY;
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        mwPref = ((MWMainActivity)context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflating so inputData is complete when initViews hands it to the child
        // pages; it depends on mwPref set in onAttach.
        preCheck();
        View view = inflater.inflate(R.layout.frag_best_documentary, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    private void findViews(View v) {
        buttonSummary = v.findViewById(R.id.fragBestDocumentary_summary);
        buttonBestRecord = v.findViewById(R.id.fragBestDocumentary_best);
        viewPager = v.findViewById(R.id.fragBestDocumentary_viewPager);
    }

    private void initViews() {
        ArrayList<Fragment> frags = new ArrayList<>();

        // Added in PAGE_SUMMARY then PAGE_BEST order, so the pager indexes match the constants.
        frags.add(SportSummaryFragment.newInstance(inputData));
        frags.add(SportBestFragment.newInstance(inputData));

        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new BestDocumentaryPageAdapter(getChildFragmentManager(), frags));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the buttons in step when the user swipes rather than taps.
                if (position == PAGE_SUMMARY) {
                    buttonSummary.setSelected(true);
                    buttonBestRecord.setSelected(false);

                } else {
                    buttonSummary.setSelected(false);
                    buttonBestRecord.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Summary starts selected; when displayPage is PAGE_BEST, the setCurrentItem call below
        // moves the pager, and the listener swaps the selection.
        buttonSummary.setSelected(true);

        buttonSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSummary.setSelected(true);
                buttonBestRecord.setSelected(false);
                viewPager.setCurrentItem(PAGE_SUMMARY);
            }
        });

        buttonBestRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSummary.setSelected(false);
                buttonBestRecord.setSelected(true);
                viewPager.setCurrentItem(PAGE_BEST);
            }
        });

        // Applied after the listener is attached, so a move to PAGE_BEST updates the buttons.
        viewPager.setCurrentItem(displayPage);
    }

    private void preCheck() {
        // -1 is Data's default and means no user was supplied. The stored uid string is parsed to
        // a long, so "42" becomes 42, and isPersonal is set to false. A non-numeric uid makes
        // parseLong throw NumberFormatException.
        if (inputData.uid == -1) {
            UserProfile userProfile = mwPref.getUserProfile();
            inputData.uid = Long.parseLong(userProfile.uid);
            inputData.userName = userProfile.name;
            inputData.isPersonal = false;
            inputData.userProfile = userProfile;
        }
    }

    /**
     * Non-static inner class, so each instance is tied to a fragment; defaults are uid -1 and
     * isPersonal true.
     */
    public class Data {
        long uid = -1;
        boolean isPersonal = true;
        UserProfile userProfile;
        String userName;
    }

    /**
     * Serves the fragment instances it was given, in list order, rather than creating new ones per
     * position.
     */
    public class BestDocumentaryPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> frags;

        public BestDocumentaryPageAdapter (FragmentManager fm, ArrayList<Fragment> fragList) {
            super(fm);

            frags = fragList;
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
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed whenever
            // notifyDataSetChanged runs.
            return POSITION_NONE;
        }
    }

    @Override
    public int msgId() {
        return 598021;
    }

    @Override
    public void msgDispatch(Message msg) {}
}
