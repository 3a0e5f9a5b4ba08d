/*
 * Hosts a two-page ViewPager, with a personal summary page at index 0 and a chart page at index 1.
 * Both pages are built from the same RecordSummaryData. The history and chart buttons mirror
 * whichever page is selected, and a tap on either moves the pager. The back control pops the back
 * stack, and an add control appears only for non-personal data, where it opens the record editor.
 * The two factory methods copy the same fields, except that only the RecordSummaryData variant
 * also copies recordSummary.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.datas.RecordSummaryData;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

public class SummarySelectFragment extends MWFragment {
    private Context context;
    RecordSummaryData inputData = new RecordSummaryData();
    private Button history;
    private Button chart;
    private ImageView back;
    private ViewPager viewPager;
    private LinearLayout layoutAdd;

    /**
     * data must be non-null, or the first field copy throws NullPointerException.
     */
    public static SummarySelectFragment newInstance(RecordSummaryData data) {
        SummarySelectFragment frag = new SummarySelectFragment();
        frag.inputData._personal_id = data._personal_id;
        frag.inputData._personal_name = data._personal_name;
        frag.inputData._is_personal = data._is_personal;
        frag.inputData._user_profile = data._user_profile;
        frag.inputData.year = data.year;
        frag.inputData.month = data.month;
        frag.inputData.recordSummary = data.recordSummary;

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_summary_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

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

    private void findViews(View root) {
        history = root.findViewById(R.id.summarySelectFrag_history);
        chart = root.findViewById(R.id.summarySelectFrag_chart);
        back = root.findViewById(R.id.summarySelectFrag_back);
        viewPager = root.findViewById(R.id.summarySelectFrag_viewPager);
        layoutAdd = root.findViewById(R.id.summarySelectFrag_add);
    }

    private void initViews() {
        ArrayList<Fragment> frags = new ArrayList<>();
        // Adding the pages in this order makes index 0 the history page and index 1 the chart
        // page, which the page listener and both buttons depend on.
        frags.add(PersonalSummaryFragment.newInstance(inputData));
        frags.add(SummaryChartFragment.newInstance(inputData));

        // Both pages are nested inside this fragment, so they are managed by the child fragment
        // manager.
        viewPager.setAdapter(new SummaryPageAdapter(getChildFragmentManager(), frags));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Any index other than 0 is treated as the chart page.
                if (i == 0) {
                    history.setSelected(true);
                    chart.setSelected(false);
                } else {
                    history.setSelected(false);
                    chart.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The page listener only fires when the page changes, so the selection for the initial
        // page 0 is set here.
        history.setSelected(true);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                history.setSelected(true);
                chart.setSelected(false);

                // setCurrentItem also triggers onPageSelected, which applies the same selected
                // states.
                viewPager.setCurrentItem(0);
            }
        });

        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                history.setSelected(false);
                chart.setSelected(true);

                viewPager.setCurrentItem(1);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        layoutAdd.setVisibility(View.GONE);
        // The add control is hidden by default and shown, with its click handler, only when the
        // data is not personal.
        if (!inputData._is_personal) {
            layoutAdd.setVisibility(View.VISIBLE);
            layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back navigation runs first, then RecordEditActivity is started on top.
                    getActivity().onBackPressed();
                    Intent intent = new Intent(getActivity(), RecordEditActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * recordSummary is not copied here, so it keeps the default set by new RecordSummaryData().
     */
    public static SummarySelectFragment newInstance(RecordSummaryFragment.Data data) {
        SummarySelectFragment frag = new SummarySelectFragment();
        frag.inputData._personal_id = data._personal_id;
        frag.inputData._personal_name = data._personal_name;
        frag.inputData._is_personal = data._is_personal;
        frag.inputData._user_profile = data._user_profile;
        frag.inputData.year = data.year;
        frag.inputData.month = data.month;

        return frag;
    }

    /**
     * Serves a fixed, pre-built list of fragments, with positions matching list indexes.
     */
    public class SummaryPageAdapter extends FragmentPagerAdapter
    {
        private ArrayList<Fragment> frags;

        public SummaryPageAdapter(FragmentManager fm, ArrayList<Fragment> frags) {
            super(fm);

            this.frags = frags;
        }

        @Override
        public Fragment getItem(int i) {
            // An index outside the list throws IndexOutOfBoundsException.
            return frags.get(i);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager remove and re-add every page on
            // notifyDataSetChanged instead of keeping them in place.
            return POSITION_NONE;
        }
    }
}
