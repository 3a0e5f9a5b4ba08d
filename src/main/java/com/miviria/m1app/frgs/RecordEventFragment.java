/*
 * Shows a popup screen for one event carried in a PopupEvent, such as a personal record, an
 * accumulated distance, a first record, a consecutive-days streak, a finished challenge or a
 * completed goal. newInstance packs the event into the arguments bundle, and onViewCreated reads
 * it back, binds the views and picks texts, images and visibility from the event number. While the
 * fragment is resumed it is registered with the host activity through addFrag and removeFrag. On
 * detach it opens the category-rank screen with the same event when the event's age category is
 * non-zero. The host must be an MWMainActivity, because the lifecycle hooks cast to it.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.datas.PopupEvent;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;

import java.text.DateFormatSymbols;

public class RecordEventFragment extends MWFragment {

    /**
     * Holds the badge area used by the record and challenge cases; it is hidden first and shown
     * only by those cases.
     */
    private LinearLayout pbLayout;
    private TextView accumulateDistance;
    /**
     * Holds the accumulated-distance display, which only the 500K and 50K accumulation cases make
     * visible.
     */
    private LinearLayout accumulateDistanceLayout;
    private TextView eventTitle;
    private ImageView badge;
    private TextView badgeText;
    private TextView badgeText2;
    /**
     * Shows the record value: either a duration or a distance followed by "km". The challenge case
     * hides it with INVISIBLE, which still keeps its space in the layout.
     */
    private TextView badgeDigit;
    /**
     * Root layout whose background is swapped for the accumulation and consecutive-days events;
     * the other events keep the layout's default background.
     */
    private RelativeLayout bg;

    /**
     * Event read from the arguments in onViewCreated, and later passed to the category-rank screen
     * in onDetach.
     */
    private PopupEvent popupEvent;
    /**
     * Copied from the event in onViewCreated. It stays 0 if no event was passed, and in that case
     * onDetach opens no follow-up screen.
     */
    private int ageCategory = 0;

    /**
     * Kept from onAttach so onViewCreated can load strings and typefaces, and so onDetach can
     * reach the host activity after the view is gone.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_record_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bg = (RelativeLayout) view.findViewById(R.id.recordEventFrag_bg);
        eventTitle = (TextView) view.findViewById(R.id.recordEventFrag_eventTitle);
        badge = (ImageView) view.findViewById(R.id.recordEventFrag_badge);
        pbLayout = (LinearLayout) view.findViewById(R.id.recordEventFrag_pbLayout);
        badgeText = (TextView) view.findViewById(R.id.recordEventFrag_badgeText);
        badgeText2 = (TextView) view.findViewById(R.id.recordEventFrag_badgeText2);
        badgeDigit = (TextView) view.findViewById(R.id.recordEventFrag_badgeDigit);
        accumulateDistanceLayout = (LinearLayout) view.findViewById(R.id.recordEventFrag_accumulateDistanceLayout);
        accumulateDistance = (TextView) view.findViewById(R.id.recordEventFrag_accumulateDistance);

        pbLayout.setVisibility(View.GONE);
        badgeDigit.setTypeface(UtilsMgr.getDinTf(context));
        accumulateDistance.setTypeface(UtilsMgr.getDinTf(context));

        // The key must match the one written by newInstance. If the fragment is created without
        // arguments, getArguments() returns null and this line throws.
        popupEvent = getArguments().getParcelable("popup_event");

        // When there is no event, the screen keeps the layout defaults, with only the badge area
        // hidden.
        if(popupEvent != null) {
            ageCategory = popupEvent.getAgeCategory();
            long duration = popupEvent.getDuration();
            // The distance is a long, so the "km" texts below show whole numbers only; for
            // example, a distance of 42 is shown as "42km".
            long distance = popupEvent.getDistance();

            // 6xxx: monthly records, 7xxx: yearly records, 8xxx: overall records
            switch (Integer.valueOf(popupEvent.getEventNum())) {
                // Shows the challenge name and its finished-day count in the badge area. The
                // record digit is hidden, and the badge image is left as the layout sets it.
                case MwEvent.FINISH_CHALLENGE:
                    pbLayout.setVisibility(View.VISIBLE);
                    eventTitle.setText(context.getString(R.string.event_title_finish_challenge));
                    badgeText.setText(popupEvent.getChallengeName());
                    badgeText2.setText(String.format(context.getString(R.string.event_finished_days), popupEvent.getFinishedDays()));
                    badgeDigit.setVisibility(View.INVISIBLE);
                    break;
                // Monthly record cases use a bronze badge and show the month name, looked up with
                // the 1-based month minus one. For example, month 3 reads index 2, which is March
                // in an English locale. A month of 0 gives index -1 and throws.
                case MwEvent.FASTEST_5K_MONTH:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.fastest_5k));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case MwEvent.FASTEST_10K_MONTH:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.fastest_10k));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // The 5K, 10K, 21K and 42K monthly cases differ only in the caption string; each
                // one formats the duration through Consts.strTime.
                case MwEvent.FASTEST_21K_MONTH:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.fastest_21k));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case MwEvent.FASTEST_42K_MONTH:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.fastest_42k));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // This distance record shows the distance in km instead of a formatted duration.
                case MwEvent.LONGEST_DISTANCE_MONTH:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.longest_distance));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(String.valueOf(distance) + "km");
                    break;
                case MwEvent.LONGEST_TIME_MONTH:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.longest_time));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // Yearly record cases use a silver badge and show the year as plain digits in
                // place of a month name.
                case MwEvent.FASTEST_5K_YEAR:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.fastest_5k));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case MwEvent.FASTEST_10K_YEAR:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.fastest_10k));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case MwEvent.FASTEST_21K_YEAR:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.fastest_21k));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case MwEvent.FASTEST_42K_YEAR:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.fastest_42k));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // As in the monthly case, the distance record shows the distance plus "km" and not
                // a duration.
                case MwEvent.LONGEST_DISTANCE_YEAR:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.longest_distance));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(String.valueOf(distance) + "km");
                    break;
                case MwEvent.LONGEST_TIME_YEAR:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.longest_time));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // All-time record cases hide the period text and set no badge image, so the image
                // defined in the layout stays.
                case MwEvent.FASTEST_5K_ALL:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.fastest_5k));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case MwEvent.FASTEST_10K_ALL:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.fastest_10k));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case MwEvent.FASTEST_21K_ALL:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.fastest_21k));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case MwEvent.FASTEST_42K_ALL:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.fastest_42k));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // The all-time distance record also shows the distance with "km" appended.
                case MwEvent.LONGEST_DISTANCE_ALL:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.longest_distance));
                    badgeDigit.setText(String.valueOf(distance) + "km");
                    break;
                case MwEvent.LONGEST_TIME_ALL:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.longest_time));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // The three 500K accumulation events share one layout: the record area is hidden,
                // and the total achieved distance is shown in black on the third background.
                case MwEvent.MONTH_RUN_500K:
                case MwEvent.YEAR_RUN_500K:
                case MwEvent.ALL_RUN_500K:
                    eventTitle.setText(context.getString(R.string.run_accumulate));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.VISIBLE);
                    accumulateDistance.setTextColor(Color.BLACK);
                    bg.setBackgroundResource(R.drawable._ic_event_bg_3);
                    badge.setImageResource(R.drawable._ic_run_total_accumulate);
                    // The achieved distance comes from getDistanceAchieve, not from the distance
                    // read above.
                    accumulateDistance.setText(String.valueOf(popupEvent.getDistanceAchieve()));
                    break;
                // The three 50K accumulation events use white text on the second background. Each
                // title starts with the month name from getMonth, so that value must be a valid
                // 1-based month for all three events.
                case MwEvent.MONTH_RUN_50K:
                case MwEvent.YEAR_RUN_50K:
                case MwEvent.ALL_RUN_50K:
                    eventTitle.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1] + context.getString(R.string.run_accumulate));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.VISIBLE);
                    accumulateDistance.setTextColor(Color.WHITE);
                    bg.setBackgroundResource(R.drawable._ic_event_bg_2);
                    badge.setImageResource(R.drawable._ic_run_month_accumulate);
                    accumulateDistance.setText(String.valueOf(popupEvent.getDistanceAchieve()));
                    break;
                // The day count is enlarged by finding its digits in the formatted title. For
                // example, 12 days gives s = "12", and the 1.75x span covers the two characters
                // where "12" first appears in the text.
                case MwEvent.CONSECUTIVE_DAYS:
                    String s = String.valueOf(popupEvent.getConsecutiveDays());
                    String tempStr = String.format(context.getString(R.string.popup_consecutive_days), popupEvent.getConsecutiveDays());
                    SpannableString spanString = new SpannableString(tempStr);
                    // indexOf finds the first match, so if the same digits appear earlier in the
                    // formatted string, that earlier text is the part that gets enlarged.
                    spanString.setSpan(new RelativeSizeSpan(1.75f), tempStr.indexOf(s), tempStr.indexOf(s) + s.length(), 0);
                    eventTitle.setText(spanString);
                    bg.setBackgroundResource(R.drawable._ic_event_bg);
                    badge.setImageResource(R.drawable._ic_consecutive);
                    break;
                // First-record events show only a title and their own badge. They hide both the
                // record area and the accumulation area.
                case MwEvent.MONTH_FIRST_RECORD:
                    eventTitle.setText(context.getString(R.string.first_record_of_this_month));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.GONE);
                    badge.setImageResource(R.drawable._ic_first_record_month);
                    break;
                case MwEvent.YEAR_FIRST_RECORD:
                    eventTitle.setText(context.getString(R.string.first_record_of_this_year));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.GONE);
                    badge.setImageResource(R.drawable._ic_first_record_year);
                    break;
                case MwEvent.ALL_FIRST_RECORD:
                    eventTitle.setText(context.getString(R.string.first_record_all));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.GONE);
                    badge.setImageResource(R.drawable._ic_first_record_all);
                    break;
                // Goal-complete events for month, year and all time share the same screen; the
                // title and icon depend only on the completion type.
                case MwEvent.MONTH_GOAL_COMPLETE:
                case MwEvent.YEAR_GOAL_COMPLETE:
                case MwEvent.ALL_GOAL_COMPLETE:
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.GONE);
                    // complete type: 1 run, 2 bike, 3 swim
                    switch (popupEvent.getCompleteType()) {
                        case PopupEvent.COMPLETE_GOAL_BIKE:
                            eventTitle.setText(context.getString(R.string.goal_comp_bike));
                            badge.setImageResource(R.drawable._ic_goal_comp_bike);
                            break;
                        case PopupEvent.COMPLETE_GOAL_RUN:
                            eventTitle.setText(context.getString(R.string.goal_comp_run));
                            badge.setImageResource(R.drawable._ic_goal_comp_run);
                            break;
                        case PopupEvent.COMPLETE_GOAL_SWIM:
                            eventTitle.setText(context.getString(R.string.goal_comp_swim));
                            badge.setImageResource(R.drawable._ic_goal_comp_swim);
                            break;
                        // Any completion type not listed falls back to the run title and icon.
                        default:
                            eventTitle.setText(context.getString(R.string.goal_comp_run));
                            badge.setImageResource(R.drawable._ic_goal_comp_run);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Registers with the host only while the fragment is resumed; onPause undoes this, so the two
     * calls stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    /**
     * Unregisters the fragment registered in onResume, so the host drops it whenever it leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Uses the context saved in onAttach, because by the time this runs the fragment no longer has
     * its activity. The event is handed on unchanged to the category-rank screen.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // A non-zero age category is the only condition that chains to the rank screen; when no
        // event was passed, the field keeps its default of 0.
        if(ageCategory != 0) {
            ((MWMainActivity) context).replaceFragment(FragUtils.FragID.CATEGORY_RANK, false, true, popupEvent);
        }
    }

    /**
     * Returns 0 as this fragment's message id.
     */
    @Override
    public int msgId() {
        return 0;
    }

    /**
     * Takes no action for any message.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Builds the fragment with the event in its arguments. This is the path that onViewCreated
     * expects, since it reads the event back under the same key.
     */
    public static RecordEventFragment newInstance(PopupEvent popupEvent) {
        RecordEventFragment fragment = new RecordEventFragment();
        Bundle args = new Bundle();
        // The event is stored as a Parcelable, so it survives the fragment being recreated along
        // with its arguments.
        args.putParcelable("popup_event", popupEvent);
        fragment.setArguments(args);
        return fragment;
    }

}
