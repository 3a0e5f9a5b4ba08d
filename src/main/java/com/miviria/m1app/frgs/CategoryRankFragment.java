/*
 * Shows one ranking result taken from a PopupEvent that newInstance parcels into the arguments and
 * onViewCreated reads back. initViews then fills two title lines, a result line and a seek bar
 * from that event. The category rank and own category rank give a percentage that sets both the
 * bar and the second title. The age-category code picks a gender label and age range for the first
 * title, and the event number picks a distance label placed before the formatted duration. While
 * resumed, the fragment is added to the MWMainActivity host, and it is removed again on pause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.datas.PopupEvent;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;

public class CategoryRankFragment extends MWFragment{

    /**
     * Host context stored in onAttach, which runs before onViewCreated; initViews needs it for the
     * typeface, the genders array and the string resources.
     */
    private Context context;

    /**
     * Event read from the arguments. When it is null, initViews applies only the typefaces and
     * leaves the texts and bar as inflated.
     */
    private PopupEvent popupEvent;

    private TextView result;
    private TextView titleLn1;
    private TextView titleLn2;
    private SeekBar progressBar;


    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message message) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_category_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs the bundle that newInstance sets; a fragment made with the bare constructor has
        // null arguments and this line throws.
        popupEvent = getArguments().getParcelable("popup_event");
        // Views must be bound before initViews writes to them.
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        // The cast assumes an MWMainActivity host. Adding here and removing in onPause keeps the
        // fragment listed only while it is resumed.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View view) {
        result = (TextView) view.findViewById(R.id.categoryRankFrag_result);
        titleLn1 = (TextView) view.findViewById(R.id.categoryRankFrag_titleLn1);
        titleLn2 = (TextView) view.findViewById(R.id.categoryRankFrag_titleLn2);
        progressBar = (SeekBar) view.findViewById(R.id.categoryRankFrag_progressBar);
    }

    private void initViews() {

        result.setTypeface(UtilsMgr.getDinTf(context));
        titleLn2.setTypeface(UtilsMgr.getDinTf(context));

        if(popupEvent != null) {

            // Percentage of the category ranked behind this record. With category rank 200 and own
            // rank 30, (200 - 30) / 200 * 100 = 85.0. The casts to double stop integer division
            // from truncating the ratio to 0.
            double percent = ((double) (popupEvent.getCategoryRank() - popupEvent.getMyCategoryRank()) / (double) popupEvent.getCategoryRank()) * 100;

            String strAgeCategory = "";
            // Index 0 of this array labels the male cases below and index 1 the female cases.
            String[] genders = context.getResources().getStringArray(R.array.genders);

            // Each case joins a gender label, a space and an age-range string. An unmatched code
            // leaves strAgeCategory empty, so the first title is formatted with an empty string.
            switch (popupEvent.getAgeCategory()) {
                case PopupEvent.AGE_CATEGORY_MALE_UNDER_20:
                    strAgeCategory = genders[0] + " " + context.getString(R.string.age_under_20);
                    break;

                case PopupEvent.AGE_CATEGORY_MALE_20_TO_29:
                    strAgeCategory = genders[0] + " " + context.getString(R.string.age_20_to_29);
                    break;

                case PopupEvent.AGE_CATEGORY_MALE_30_TO_39:
                    strAgeCategory = genders[0] + " " + context.getString(R.string.age_30_to_39);
                    break;

                case PopupEvent.AGE_CATEGORY_MALE_40_TO_49:
                    strAgeCategory = genders[0] + " " + context.getString(R.string.age_40_to_49);
                    break;

                case PopupEvent.AGE_CATEGORY_MALE_50_TO_59:
                    strAgeCategory = genders[0] + " " + context.getString(R.string.age_50_to_59);
                    break;

                case PopupEvent.AGE_CATEGORY_MALE_OVER_60:
                    strAgeCategory = genders[0] + " " + context.getString(R.string.age_over_60);
                    break;

                case PopupEvent.AGE_CATEGORY_FEMALE_UNDER_20:
                    strAgeCategory = genders[1] + " " + context.getString(R.string.age_under_20);
                    break;

                case PopupEvent.AGE_CATEGORY_FEMALE_20_TO_29:
                    strAgeCategory = genders[1] + " " + context.getString(R.string.age_20_to_29);
                    break;

                case PopupEvent.AGE_CATEGORY_FEMALE_30_TO_39:
                    strAgeCategory = genders[1] + " " + context.getString(R.string.age_30_to_39);
                    break;

                case PopupEvent.AGE_CATEGORY_FEMALE_40_TO_49:
                    strAgeCategory = genders[1] + " " + context.getString(R.string.age_40_to_49);
                    break;

                case PopupEvent.AGE_CATEGORY_FEMALE_50_TO_59:
                    strAgeCategory = genders[1] + " " + context.getString(R.string.age_50_to_59);
                    break;

                case PopupEvent.AGE_CATEGORY_FEMALE_OVER_60:
                    strAgeCategory = genders[1] + " " + context.getString(R.string.age_over_60);
                    break;

                default:
                    break;
            }

            // The age label fills the placeholder of the first title's format string.
            String title1 = String.format(context.getString(R.string.this_record_in_group_is_top_percent), strAgeCategory);
            titleLn1.setText(title1);

            //result
            String strEventCategory = "";

            // event numbers come in groups (6xxx, 7xxx, 8xxx); the last digit selects the distance
            switch (Integer.valueOf(popupEvent.getEventNum())) {
                // All three variants of a distance share one label. Any other event number leaves
                // the label empty, so the result line begins with a space before the duration.
                case MwEvent.FASTEST_5K_MONTH:
                case MwEvent.FASTEST_5K_YEAR:
                case MwEvent.FASTEST_5K_ALL:
                    strEventCategory = "5K";
                    break;
                case MwEvent.FASTEST_10K_MONTH:
                case MwEvent.FASTEST_10K_YEAR:
                case MwEvent.FASTEST_10K_ALL:
                    strEventCategory = "10K";
                    break;

                case MwEvent.FASTEST_21K_MONTH:
                case MwEvent.FASTEST_21K_YEAR:
                case MwEvent.FASTEST_21K_ALL:
                    strEventCategory = "21K";
                    break;

                case MwEvent.FASTEST_42K_MONTH:
                case MwEvent.FASTEST_42K_YEAR:
                case MwEvent.FASTEST_42K_ALL:
                    strEventCategory = "42K";
                    break;

                default:
                    break;
            }

            // Consts.strTime formats the duration, and the distance label is then put in front of
            // it.
            String strDur = Consts.strTime(popupEvent.getDuration());
            strDur = strEventCategory + " " + strDur;

            result.setText(strDur);


            //title 2
            String title2 = String.format(context.getString(R.string.rank_in_category), (100 - percent));
            // title2 was formatted with 100 - percent, the share ranked at or ahead of this
            // record; in the example above that is 15.0.
            titleLn2.setText(title2);


            // The int cast truncates, so a percent of 85.7 puts the bar at 85.
            progressBar.setProgress((int) percent);
        }
    }

    /**
     * Factory that parcels the event under the same "popup_event" key that onViewCreated reads, so
     * the arguments exist when the view is built.
     */
    public static CategoryRankFragment newInstance(PopupEvent popupEvent) {
        CategoryRankFragment categoryRankFragment = new CategoryRankFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("popup_event", popupEvent);
        categoryRankFragment.setArguments(bundle);
        return categoryRankFragment;
    }

}
