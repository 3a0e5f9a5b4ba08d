/*
 * Backs a sticky-header list of races. Each row shows the name with a status label, sport icons
 * and race-item chips, a registration button and dates, a score line and an organizer line, and
 * each header shows a race date. getHeaderId turns a race's date into seconds, so adjacent races
 * whose dates give the same value share one header, and getHeaderView draws that header from the
 * same computation. Within the adapter the list changes through insert, add and clear, each of
 * which calls notifyDataSetChanged. Tapping a row loads the race by id with GetRaceByIdTask and
 * asks the hosting MWMainActivity to open the detail fragment, so the Context passed in must be an
 * MWMainActivity.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetRaceByIdTask;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.utils.RaceGroupView;
import com.miviria.m1app.views.utils.WarpLinearLayout;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * StickyList adapter.
 * <p/>
 * </p>
 */
public class EventRaceAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private static final String TAG = "EventRaceAdapter";
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Null until the first insert or add with a non-null list. Both methods store the list object
     * they receive rather than a copy, so later insert, add and clear calls also change that
     * caller's list.
     */
    private ArrayList<Race> races;

    /**
     * Reassigned by every createRaceItemImage call, so it only refers to the most recently built
     * icon.
     */
    private ImageView imageView;

    /**
     * UI elements.
     */
    class ViewHolder {
        /**
         * Cached child views of one row, stored as the row view's tag so that a recycled row skips
         * the findViewById lookups.
         */
        LinearLayout layoutContent;
        LinearLayout layoutFrame;
        LinearLayout layoutOrganizer;
        Button buttonRaceStatus;
        TextView textViewRaceName;
        TextView textViewStartLocation;
        TextView textViewOrganizer;
        TextView textViewRegistrationDate;
        RatingBar ratingBar;
        LinearLayout layoutScoreFrame;
        TextView textViewScoreDescription;
        TextView textViewScoreYear;
        TextView textViewSignupLeft;
        WarpLinearLayout layoutWarpItems;
    }

    /**
     * Header UI elements.
     */
    class HeaderViewHolder {
        /**
         * The same caching for header views.
         */
        LinearLayout layout;
        MwTextView textView;
    }

    /**
     * Constructor.
     */
    public EventRaceAdapter(Context context) {
        // Kept because it is also cast to MWMainActivity when a row is tapped.
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Insert at start.
     */
    public void insert(ArrayList<Race> races) {
        // Prepends: the current rows are appended onto the passed list, which then becomes the
        // adapter's list. Example: rows [C, D] and insert([A, B]) give [A, B, C, D], held in the
        // caller's list object. A null argument changes nothing but still notifies.
        if (races != null) {
            if (this.races != null) {
                races.addAll(this.races);
            }
            this.races = races;
        }
        notifyDataSetChanged();
    }

    /**
     * Add more data.
     */
    public void add(ArrayList<Race> races, boolean clearList) {
        // The first call adopts the given list and ignores clearList. Later calls empty the
        // existing list first when clearList is true, then append. A null list on the first call
        // keeps races null, so getCount stays 0.
        if (this.races == null) {
            this.races = races;
        } else {
            if (clearList) {
                this.races.clear();
            }
            if (races != null) {
                this.races.addAll(races);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clear list.
     */
    public void clear() {
        // Empties the list in place and keeps the object, so a following add appends to it.
        if (races != null) {
            races.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts for every row after an insert.
        return position;
    }

    @Override
    public int getCount() {
        return (races == null) ? 0 : races.size();
    }

    @Override
    public Race getItem(int position) {
        // Positions outside the list give null.
        return (position < 0 || position >= races.size())
                ? null : races.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // If no view, init item view and holder.
        if (convertView == null) {
            // Rows are inflated only when convertView is null, so the list can reuse rows;
            // everything bound below must therefore be set again on every call.
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_race_view, parent, false);
            holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.itemRaceView_content);
            holder.layoutFrame = (LinearLayout) convertView.findViewById(R.id.itemRaceView_frame);
            holder.layoutOrganizer = (LinearLayout) convertView.findViewById(R.id.itemRaceView_organizerFrame);
            holder.buttonRaceStatus = (Button) convertView.findViewById(R.id.itemRaceView_status);
            holder.textViewRaceName = (TextView) convertView.findViewById(R.id.itemRaceView_name);
            holder.textViewStartLocation = (TextView) convertView.findViewById(R.id.itemRaceView_startLocation);
            holder.textViewOrganizer = (TextView) convertView.findViewById(R.id.itemRaceView_organizer);
            holder.textViewRegistrationDate = (TextView) convertView.findViewById(R.id.itemRaceView_registrationDate);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.itemRaceView_averageScore);
            holder.layoutScoreFrame = (LinearLayout) convertView.findViewById(R.id.itemRaceView_scoreFrame);
            holder.textViewScoreDescription = (TextView) convertView.findViewById(R.id.itemRaceView_scoreDescription);
            holder.textViewScoreYear = (TextView) convertView.findViewById(R.id.itemRaceView_scoreYear);
            holder.textViewSignupLeft = (TextView) convertView.findViewById(R.id.itemRaceView_signUpLeft);
            holder.layoutWarpItems = (WarpLinearLayout) convertView.findViewById(R.id.itemRaceView_warpItems);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Race race = getItem(position);
        // Status 1 adds a red "New " label and status 2 an orange "Update " label, applied after
        // the name is set so they act on this row's text. Any other value leaves the plain name.
        int updateType = race.getCurrentStatus();
        String raceName = race.getName();

        // Set race name.
        holder.textViewRaceName.setText(raceName);
        // New mark.
        switch (updateType) {
            case 1:
                Consts.insertColoredText(holder.textViewRaceName, "New ", Color.RED);
                break;
            case 2:
                Consts.insertColoredText(holder.textViewRaceName, "Update ",
                        mContext.getResources().getColor(R.color.orange));
                break;
        }

        // Rebuilds the chip row for this race; the old chips of a recycled row are removed inside.
        makeRaceGroupsNew(holder.layoutWarpItems, race);

        // Check sign up info and registration deadline.
        checkRaceStatus(race, holder.buttonRaceStatus, holder.textViewRegistrationDate,
                holder.textViewSignupLeft);

        // Set click listener on frame layout.
        holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is attached on each bind, so the click uses this row's race
                // rather than one from an earlier binding of the recycled view.
                prepareRace(race.getId());
            }
        });

        // Organizer line is hidden by default.
        holder.layoutOrganizer.setVisibility(View.GONE);
        // Every optional line is hidden before it is decided, because a recycled row still shows
        // whatever the previous race made visible.
        holder.textViewStartLocation.setVisibility(View.GONE);
        holder.textViewOrganizer.setVisibility(View.GONE);

        // Score line is hidden by default.
        holder.layoutScoreFrame.setVisibility(View.GONE);
        holder.textViewScoreYear.setVisibility(View.GONE);

        // Show average score.
        final float avgScore = race.getAverage_score();
        final long ratingCount = race.getRating_count();
        // The current average is used only when it is positive and backed by at least 5 ratings.
        // Otherwise a past score with at least 5 ratings is shown with its year, and if neither
        // qualifies the score frame stays hidden. Example: an average of 4.2 from 3 ratings falls
        // through to the past score.
        if (avgScore > 0 && ratingCount >= 5) {
            // Set rating bar.
            holder.ratingBar.setRating(avgScore);
            // Set average score description.
            String format = mContext.getString(R.string.item_score_description);
            // The format receives the float score and the long rating count.
            String description = String.format(format, avgScore, ratingCount);
            holder.textViewScoreDescription.setText(description);
            // Show score frame.
            holder.layoutScoreFrame.setVisibility(View.VISIBLE);
        } else {
            // Show past score.
            Race.PastScore past = race.getPastScore();
            if (past != null && past.getCount() >= 5) {
                // Set race year.
                holder.textViewScoreYear.setText(past.getYear());
                holder.textViewScoreYear.setVisibility(View.VISIBLE);
                // Set rating bar.
                holder.ratingBar.setRating(past.getScore());
                // Set past score description.
                String format = mContext.getString(R.string.item_score_description);
                String description = String.format(format, past.getScore(), past.getCount());
                holder.textViewScoreDescription.setText(description);
                // Show score frame.
                holder.layoutScoreFrame.setVisibility(View.VISIBLE);
            }
        }

        // Stays true only when both place and host are null or empty; either one being non-empty
        // shows the organizer line.
        boolean hideOrganizerFrame = true;
        // Show organizer line if start location or host is not empty.
        String place = race.getPlace();
        String race_host = race.getRace_host();
        if (place != null && !place.equals("")) {
            holder.textViewStartLocation.setText(String.format(
                    mContext.getString(R.string.item_race_start_location), place));
            holder.textViewStartLocation.setVisibility(View.VISIBLE);
            hideOrganizerFrame = false;
        }
        if (race_host != null && !race_host.equals("")) {
            holder.textViewOrganizer.setText(String.format(
                    mContext.getString(R.string.item_race_host), race_host));
            holder.textViewOrganizer.setVisibility(View.VISIBLE);
            hideOrganizerFrame = false;
        }
        if (!hideOrganizerFrame) {
            // Show line if any content.
            holder.layoutOrganizer.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Check race's registration info and update the status views.
     */
    private void checkRaceStatus(Race race, Button buttonStatus, TextView textViewDate, TextView textViewSignupLeft) {
        // Convert dates to seconds.
        long signupStart = Consts.getDateToLongNew(race.getSignupDate(),1);
        // All timestamps here are in seconds, and a signup value of 0 or less counts as an unset
        // date.
        long signupEnd = Consts.getDateToLongNew(race.getSignupEnd(), 1);
        // Converted to seconds so it can be compared with the converted dates.
        long now = System.currentTimeMillis() / 1000;
        long raceEnd = Consts.getDateToLongNew(race.getDate(), 8);

        // Sign up left is hidden by default.
        textViewSignupLeft.setVisibility(View.GONE);

        // Check if race is finished.
        if (raceEnd < now) {
            // A race that has ended hides both status views, whatever its registration dates are.
            buttonStatus.setVisibility(View.GONE);
            textViewDate.setVisibility(View.GONE);
            return;
        }

        // Check if add "registration" info for this race.
        if (signupStart <= 0 && signupEnd <= 0) {
            // Neither registration date is set, so nothing about registration is shown.
            buttonStatus.setVisibility(View.GONE);
            textViewDate.setVisibility(View.GONE);
            return;
        }

        // Show registration info.
        buttonStatus.setVisibility(View.VISIBLE);
        textViewDate.setVisibility(View.VISIBLE);

        // Format dates to strings.
        String date1 = "";
        String date2 = "";
        // An unset date becomes an empty string, so the format still gets two arguments.
        if (signupStart > 0) {
            date1 = Consts.getDateFormatWithType(signupStart, 0);
        }
        if (signupEnd > 0) {
            date2 = Consts.getDateFormatWithType(signupEnd, 0);
        }
        // Set description.
        String format = mContext.getString(R.string.item_race_apply);
        String applyString = String.format(format, date1, date2);
        textViewDate.setText(applyString);

        // Check if register is not opened.
        if (signupStart > now) {
            // Checks run in this order: not yet open, then closed, otherwise open. Example: an
            // unset start (0) with an end in the past skips this check, since 0 is not greater
            // than now, and is marked closed below.
            buttonStatus.setText(mContext.getString(R.string.item_race_not_open));
            buttonStatus.setBackgroundResource(R.drawable.bg_radius_black);
            return;
        }

        // Check if register is closed.
        if (signupEnd < now && signupEnd > 0) {
            // signupEnd > 0 is required because an unset end of 0 is always earlier than now and
            // would otherwise mark every race without an end date as closed.
            buttonStatus.setText(mContext.getString(R.string.event_signup_closed));
            buttonStatus.setBackgroundResource(R.drawable.gray_bg);
            return;
        }

        // Set sign up now.
        buttonStatus.setText(mContext.getString(R.string.item_race_sign_up_now));
        // Reached only while registration is open.
        buttonStatus.setBackgroundResource(R.drawable.green_bg);

        // Show Sign up left if days are 1 ~ 7.
        int days = Consts.dayOfYearDiff(signupEnd, now);
        if (days > 0 && days <= 7) {
            format = mContext.getString(R.string.item_sign_up_left);
            String signUpLeft = String.format(format, days);
            textViewSignupLeft.setText(signUpLeft);
            textViewSignupLeft.setVisibility(View.VISIBLE);
        }
        // These override the green button set above, and a positive one-key sign-up id takes
        // priority over an open online marathon.
        if (race.getOneKeySignUpId() > 0) {
            buttonStatus.setText(mContext.getString(R.string.app_sign_up));
            buttonStatus.setBackgroundResource(R.drawable.red_bg);
        } else if (race.isOnlineMarathonOpen()) {
            buttonStatus.setText(mContext.getString(R.string.online_marathon_sign_up));
            buttonStatus.setBackgroundResource(R.drawable.om_bg);
        }
        return;
    }

    private void makeRaceGroupsNew(WarpLinearLayout layout, Race race) {
        // Recycled rows still hold the previous race's chips and icons, so those are removed
        // first.
        int countRemove = layout.getChildCount();
        if (countRemove > 0) {
            layout.removeAllViews();
        }

        boolean isPlanned;
        List<RaceItem> raceItems = race.getRaceItems();
        PlanedRaceItem planedRaceItem = race.getPlanedRaceItem();

        boolean imageAdded = false;

        if (raceItems != null && raceItems.size() > 0) {
            for(RaceItem raceItem : raceItems){
                // Only items with a positive intervalNo are listed. A missing or non-numeric type
                // counts as 0, so the item gets the race's item label.
                if(raceItem != null && raceItem.intervalNo() > 0){
                    int type = 0;
                    try {
                        type = Integer.parseInt(raceItem.getType());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The chip is highlighted when its id matches the race's planned item.
                    isPlanned = (planedRaceItem != null && planedRaceItem._race_item_id.equals(raceItem.getId()))? true : false;
                    // Types 4 and 5 are labelled by distance with one decimal, so 51.5 gives
                    // "51.5km"; other types use the race's own label for that item id.
                    String groupName = (type == 4 ||type == 5)?String.format("%.1fkm", raceItem.getTotalDistance())
                    :race.getRaceItemString(raceItem.getId());

                    // Icons depend only on the type of the first listed item, so later items of
                    // other types add no icons.
                    if(!imageAdded){ //Add image at the first time that the raceItem occurs.
                        createGroupImagesNew(layout, type);
                        imageAdded = true;
                    }
                    layout.addView(new RaceGroupView(mContext, null, groupName, isPlanned));
                }
            }
        }
    }


    private void createGroupImagesNew(WarpLinearLayout layout, int type) {
        // Types not listed here add no icon, which leaves only the chips.
        switch (type) {
            case 4:
            case 5: // Swim, bike and run
                layout.addView(createRaceItemImage(R.drawable.ic_calendar_swim));
                layout.addView(createRaceItemImage(R.drawable.ic_calendar_bike));
                layout.addView(createRaceItemImage(R.drawable.ic_calendar_run));
                break;
            case 8: //Swim
                layout.addView(createRaceItemImage(R.drawable.ic_calendar_swim));
                break;
            case 11: //Cycling
                layout.addView(createRaceItemImage(R.drawable.ic_calendar_bike));
                break;
            default:
                break;
        }
    }

    private ImageView createRaceItemImage(int resId) {
        // LayoutParams sizes are in pixels, so each icon is 90 by 90 pixels whatever the screen
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(90, 90);
        imageView = new ImageView(mContext);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        // If no view, init item view and holder.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_race_header, parent, false);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.viewRaceHeader_item);
            holder.textView = (MwTextView) convertView.findViewById(R.id.viewRaceHeader_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Uses the same date value as getHeaderId, so the header drawn matches the group it heads.
        // The background color comes from Consts.getDayOfWeek on that value in seconds.
        String dateString = races.get(position).getDate();
        long raceTime = Consts.getDateToLong(dateString);
        long seconds = raceTime / 1000;
        int dayOfWeek = Consts.getDayOfWeek(seconds);
        switch (dayOfWeek) {
            case 1: // Sunday.
                holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.star_yellow));
                break;
            case 7: // Saturday
                holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.text_no_data));
                break;
            default: // Weekdays
                holder.layout.setBackgroundColor(Color.BLACK);
                break;
        }
        // Set text view.
        String headerString = Consts.getDateFormatWithType(seconds, 5);
        holder.textView.setText(headerString);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent rows with equal ids share one header, so the list must be ordered by date to
        // get one header per date.
        String dateString = races.get(position).getDate();
        long raceTime = Consts.getDateToLong(dateString);
        return raceTime / 1000;
    }

    /**
     * Start race detail fragment.
     */
    private void prepareRace(String raceId) {
        // Loads the full race asynchronously. The fragment is opened only from the callback and
        // only if a race came back, so a failed load shows nothing.
        GetRaceByIdTask getRaceById = new GetRaceByIdTask(mContext, raceId);
        getRaceById.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
            @Override
            public void onFinish(Race race) {
                // mContext must be an MWMainActivity here, or the cast throws.
                if (race != null) {
                    ((MWMainActivity) mContext).replaceFragment(
                            FragUtils.FragID.RACE_DETAIL_NEW, false, true, race);
                }
            }
        });
        // The callback is set before execute so that the result is always handled.
        getRaceById.execute();
    }

}
