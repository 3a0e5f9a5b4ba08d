/*
 * Feeds a vertical RecyclerView of race sections: each RaceModelSection's type picks a layout and
 * holder in onCreateViewHolder, and onBindViewHolder fills it according to the holder's class.
 * Single-race rows are filled by makeRaceGroupsNew (distance chips) and makeRaceSignStatus
 * (sign-up window, sign-up badge, past score). The filter row shows a summary of the RaceCondition
 * saved in MwPref, built by getRaceCondition. The banner row shows banners cached in MwPref and
 * then refreshes them through GetSliderBannersTask, while other section types hand a horizontal
 * list to a nested SectionListDataAdapter. The row click handlers cast the Context to
 * MWMainActivity to switch fragments.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetSliderBannersTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RaceDateView;
import com.miviria.m1app.views.SlideBannerView;
import com.miviria.m1app.views.utils.RaceGroupView;
import com.miviria.m1app.views.utils.WarpLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RecyclerViewDataAdapter";

    /**
     * Holds the list passed to the constructor by reference, so add() changes the caller's list
     * too. It may be null, in which case getItemCount reports 0 and add() creates a new list.
     */
    private ArrayList<RaceModelSection> dataList;
    private Context mContext;
    /**
     * Source of the saved race filter and of cached slide banners. getRaceCondition returns an
     * empty string when this is null.
     */
    private MwPref mwPref;
    private LayoutInflater mInflater;

    /**
     * The context must be an MWMainActivity, because the row click handlers cast it in order to
     * replace fragments.
     */
    public RecyclerViewDataAdapter(Context context, MwPref pref, ArrayList<RaceModelSection> dataList) {
        this.mContext = context;
        this.mwPref = pref;
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View types come from RaceModelSection.getType()
        if (viewType == RaceModelSection.VIEW_TYPE_CONDITION) {
            return new ViewHolderCondition(mInflater.inflate(R.layout.item_recycler_race_condition, viewGroup, false));
        } else if (viewType == RaceModelSection.VIEW_TYPE_VERTICAL_ITEM) {
            return new ViewHolderNormal(mInflater.inflate(R.layout.item_recycler_race, viewGroup, false));
        } else if (viewType == RaceModelSection.VIEW_TYPE_ALL_RACE) {
            return new ViewHolderRaceAll(mInflater.inflate(R.layout.item_recycler_race_all, viewGroup, false));
        } else if (viewType == RaceModelSection.VIEW_TYPE_HEADER) {
            // The header row uses the same layout as the all-races row. ViewHolderRaceHot hides
            // that layout's right-hand text instead.
            return new ViewHolderRaceHot(mInflater.inflate(R.layout.item_recycler_race_all, viewGroup, false));
        } else if (viewType == RaceModelSection.VIEW_TYPE_BANNER) {
            return new ViewHolderBanner(mInflater.inflate(R.layout.item_recycler_banner, viewGroup, false));
        } else if (viewType == RaceModelSection.VIEW_TYPE_HORIZON_APP_SIGNUP_ITEM) {
            // Sign-up horizontal rows get a 250dp minimum height. onBindViewHolder also pins the
            // inner list to the same height.
            View view = mInflater.inflate(R.layout.list_recycle_race, viewGroup, false);
            view.setMinimumHeight(UtilsMgr.dpToPixel(mContext, 250));

            return new ItemRowHolder(view);
        } else {
            // Any type not matched above falls back to a horizontal list row.
            return new ItemRowHolder(mInflater.inflate(R.layout.list_recycle_race, viewGroup, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 when there is no data to read a type from.
        if (dataList != null && dataList.size() > 0) {
            return dataList.get(position).getType();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Binding branches on the holder's class rather than on the view type, so each holder
        // class must stay tied to one layout in onCreateViewHolder.
        final RaceModelSection raceModelSection = dataList.get(position);

        if (viewHolder instanceof ViewHolderCondition) {
            final String sectionName = raceModelSection.getHeaderTitle();
            String packageName = mContext.getPackageName();
            // The section's header title must name a string resource in the app package.
            // getIdentifier returns 0 when no resource has that name.
            int resId = mContext.getResources().getIdentifier(sectionName, "string", packageName);

            ViewHolderCondition holder = (ViewHolderCondition) viewHolder;
            holder.textViewTitle.setText(mContext.getString(resId));
            holder.textViewRightText.setText(mContext.getString(R.string.item_setup_filter) + " >");
            // The filter summary is rebuilt from MwPref on every bind, so a changed filter appears
            // once the adapter is notified.
            holder.textViewFilter.setText(getRaceCondition());

            holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SETUP_RACE_CONDITION, false, true, null);
                }
            });
        } else if (viewHolder instanceof ViewHolderRaceHot) {
            final String sectionName = raceModelSection.getHeaderTitle();
            String packageName = mContext.getPackageName();
            int resId = mContext.getResources().getIdentifier(sectionName, "string", packageName);

            ViewHolderRaceHot holder = (ViewHolderRaceHot) viewHolder;
            holder.textViewTitle.setText(mContext.getString(resId));
        } else if (viewHolder instanceof ViewHolderRaceAll) {
            final String sectionName = raceModelSection.getHeaderTitle();
            String packageName = mContext.getPackageName();

            ViewHolderRaceAll holder = (ViewHolderRaceAll) viewHolder;

            // A null title leaves the title text as it was.
            if (sectionName != null) {
                int resId = mContext.getResources().getIdentifier(sectionName, "string", packageName);
                holder.textViewTitle.setText(mContext.getString(resId));
            }

            holder.textViewRightText.setText(mContext.getString(R.string.item_all_race));

            holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_LIST, false, true, null);
                }
            });
        } else if (viewHolder instanceof ViewHolderNormal) {

            // Only the first RaceModel of the section is shown, so the section must hold at least
            // one.
            final RaceModel raceModel = raceModelSection.getRaceModels().get(0);
            final String raceId = raceModel.getRaceId();
            final String raceIcon = raceModel.getRaceLogo();
            String raceName = raceModel.getRaceName();

            // Race names may contain HTML markup or entities, and fromHtml turns them into plain
            // text before display.
            if (raceName != null)
                raceName = Html.fromHtml(raceName).toString();

            ViewHolderNormal holder = (ViewHolderNormal) viewHolder;
            holder.raceName.setText(raceName);

            int currentStatus = raceModel.getCurrentStatus();

            // Status 1 adds a red "New " tag and status 2 an orange "Update " tag. Any other value
            // leaves the name plain.
            if (currentStatus > 0) {
                switch (currentStatus) {
                    case 1:
                        Consts.insertColoredText(holder.raceName, "New ", Color.RED);
                        break;
                    case 2:
                        Consts.insertColoredText(holder.raceName, "Update ", mContext.getResources().getColor(R.color.orange));
                        break;
                }
            }

            // The placeholder is set first because holders are recycled. Without it, a race with
            // no logo would keep the previous race's image.
            holder.raceIcon.setImageResource(R.drawable.ic_race_interest);

            if (raceIcon != null && !TextUtils.isEmpty(raceIcon)) {
                UtilsMgr.getImageLoader(mContext).displayImage(raceIcon, holder.raceIcon, UtilsMgr.getDisplayOptionsNew(15), null);
            }

            holder.racePlace.setText(raceModel.getRacePlace());
            makeRaceGroupsNew(holder.warpLinearLayout, raceModel);
            makeRaceSignStatus(viewHolder, raceModel);
            // Opens the race detail screen with this race's id.
            holder.bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_DETAIL_NEW, false, true, raceId);
                }
            });

        } else if (viewHolder instanceof ViewHolderBanner) {

            ViewHolderBanner holder = (ViewHolderBanner) viewHolder;
            // This runs on every bind of the banner row, and each run starts a new
            // GetSliderBannersTask.
            getSlideBanners(holder.layoutFrame);
        } else {

            // A new inner adapter is built on each bind, so the horizontal list always reflects
            // the section being bound.
            SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, raceModelSection);

            ItemRowHolder itemRowHolder = (ItemRowHolder) viewHolder;
            itemRowHolder.recyclerViewList.setHasFixedSize(false);
            itemRowHolder.recyclerViewList.setVisibility(View.VISIBLE);
            itemRowHolder.recyclerViewList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            itemRowHolder.recyclerViewList.setAdapter(itemListDataAdapter);

            // RecyclerView reuses holders only within one view type, so the 250dp height set here
            // never carries over to other row types.
            if (getItemViewType(position) == RaceModelSection.VIEW_TYPE_HORIZON_APP_SIGNUP_ITEM) {
                // Set fixed height;
                ViewGroup.LayoutParams layoutParams = itemRowHolder.recyclerViewList.getLayoutParams();
                layoutParams.height = UtilsMgr.dpToPixel(mContext, 250);
                itemRowHolder.recyclerViewList.setLayoutParams(layoutParams);
            }

            // Above API 21 only, the inner list stops taking part in nested scrolling, which
            // leaves scroll handling to the outer list.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                itemRowHolder.recyclerViewList.setNestedScrollingEnabled(false);
            }
        }
    }

    /**
     * Fills a single-race row's sign-up status line, optional sign-up badge and past score. Each
     * view it may show is first reset to its default, because the holder may still carry another
     * race's state.
     */
    private void makeRaceSignStatus(RecyclerView.ViewHolder viewHolder, RaceModel race) {

        long signDate = Consts.getDateToLongNew(race.getRaceSignDate(), 1);
        long endDate = Consts.getDateToLongNew(race.getRaceSignEnd(), 1);
        // Current time in seconds, the unit the comparisons below assume for the converted sign-up
        // dates.
        long nowDate = System.currentTimeMillis() / 1000;

        ViewHolderNormal holder = (ViewHolderNormal) viewHolder;
        holder.bg.setBackgroundResource(R.drawable.layout_selector);
        holder.appSignUp.setVisibility(View.GONE);

        // With neither a start nor an end date, the status line is hidden and no sign-up badge is
        // offered.
        if (signDate <= 0 && endDate <= 0) {
            holder.raceStatus.setVisibility(View.GONE);
        } else {
            holder.raceStatus.setVisibility(View.VISIBLE);

            String startTimeStr = "";
            String endTimeStr = "";

            if (signDate > 0) {
                startTimeStr = Consts.getDateFormatWithType(signDate, 0);
            }

            if (endDate > 0) {
                endTimeStr = Consts.getDateFormatWithType(endDate, 0);
            }

            // Sign-up has not opened yet: the not-open label is shown with the window, and either
            // bound is left blank when its date is missing.
            if (signDate > nowDate) {

                holder.raceStatus.setText(
                        String.format("%1$s %2$s~%3$s",
                                mContext.getString(R.string.item_race_not_open),
                                startTimeStr, endTimeStr));
            } else {

                // Sign-up counts as closed only when a positive end date has passed. A missing end
                // date (0) keeps it shown as open with a blank end.
                if (endDate < nowDate && endDate > 0) {
                    holder.raceStatus.setText(mContext.getString(R.string.event_signup_closed));
                } else {

                    holder.raceStatus.setText(
                            String.format("%1$s ~%2$s",
                                    mContext.getString(R.string.item_can_apply), endTimeStr));

                    // A diffDate from 1 to 7 appends a red days-left note. For example, 3 formats
                    // item_sign_up_left with 3, while 0 or 8 appends nothing.
                    int diffDate = Consts.dayOfYearDiff(endDate, nowDate);

                    if (diffDate > 0 && diffDate <= 7) {
                        Consts.appendColoredText(holder.raceStatus,
                                String.format(mContext.getString(R.string.item_sign_up_left), diffDate),
                                Color.RED);
                    }

                    // A one-tap sign-up id takes precedence over an open online marathon. Either
                    // case switches the row to the alternate selector background and shows the
                    // badge, each with its own label and drawable.
                    if (race.getOneKeySignUpId() > 0) {
                        holder.bg.setBackgroundResource(R.drawable.layout_selector_2);
                        holder.appSignUp.setText(mContext.getString(R.string.app_sign_up));
                        holder.appSignUp.setVisibility(View.VISIBLE);
                        // setBackgroundDrawable covers devices below API 16, where setBackground
                        // does not exist.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            holder.appSignUp.setBackgroundDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.red_bg, null));
                        } else {
                            holder.appSignUp.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.red_bg, null));
                        }
                        // Padding is applied after the background because setting a background
                        // drawable can replace the view's padding.
                        holder.appSignUp.setPadding(UtilsMgr.dpToPixel(mContext, 5), UtilsMgr.dpToPixel(mContext, 5), UtilsMgr.dpToPixel(mContext, 5), UtilsMgr.dpToPixel(mContext, 5));
                    } else if (race.isOnlineMarathonOpen()) {
                        holder.bg.setBackgroundResource(R.drawable.layout_selector_2);
                        holder.appSignUp.setText(mContext.getString(R.string.online_marathon_sign_up));
                        holder.appSignUp.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            holder.appSignUp.setBackgroundDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.om_bg, null));
                        } else {
                            holder.appSignUp.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.om_bg, null));
                        }
                        holder.appSignUp.setPadding(UtilsMgr.dpToPixel(mContext, 5), UtilsMgr.dpToPixel(mContext, 5), UtilsMgr.dpToPixel(mContext, 5), UtilsMgr.dpToPixel(mContext, 5));
                    }
                }
            }
        }

        // The score block stays hidden unless a past score above zero exists.
        holder.layoutScore.setVisibility(View.GONE);

        Race.PastScore pastScore = race.getPastScore();

        if (pastScore != null && pastScore.getScore() > 0) {
            holder.layoutScore.setVisibility(View.VISIBLE);
            // The formatted description shows the score and its count, and the same score becomes
            // the bar's rating.
            holder.textViewScore.setText(String.format(mContext.getString(R.string.item_score_description), pastScore.getScore(), pastScore.getCount()));
            holder.ratingBar.setRating(pastScore.getScore());
        }
    }

    /**
     * Shows the banners cached in MwPref right away, then fetches fresh ones asynchronously.
     * displayBanners adds a view only to an empty frame, so fetched banners appear on screen only
     * when nothing was cached. Otherwise they are only handed to mwPref.tempSlideBanners.
     */
    private void getSlideBanners(final LinearLayout layoutBanner) {
        ArrayList<SlideBanner> mData = mwPref.getSlideBanners();

        if (mData != null) {
            displayBanners(layoutBanner, mData);
        }

        // Get slide banners;
        GetSliderBannersTask getSliderBannersTask = new GetSliderBannersTask(mContext);

        getSliderBannersTask.setTaskCallback(new GetSliderBannersTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<SlideBanner> data) {
                // A failed fetch is ignored, leaving any cached banners in place.
                if (isSuccess) {
                    displayBanners(layoutBanner, data);
                }
            }
        });

        getSliderBannersTask.execute();
    }

    /**
     * A null or empty banner list changes nothing. The child-count check stops repeated binds and
     * the async refresh from stacking a second SlideBannerView.
     */
    private void displayBanners(LinearLayout layoutBanner, ArrayList<SlideBanner> mData) {
        if (mData != null && mData.size() > 0) {
            mwPref.tempSlideBanners(mData);

            if (layoutBanner.getChildCount() == 0) {
                SlideBannerView sliderView = new SlideBannerView(mContext, null, mData);
                layoutBanner.addView(sliderView);
            }
        }
    }

    /**
     * Builds the filter summary from the area, then each selected race kind, then the sign-up
     * scope, joined by "/". For example, area 2 with 10km and half marathon selected and sign-up 1
     * gives "<central label>/10km/<half label>/<can-apply label>". Returns an empty string when
     * there is no MwPref or no saved condition.
     */
    private String getRaceCondition() {
        String conditionText = "";

        if (mwPref != null) {
            RaceCondition raceCondition = mwPref.getRaceCondition();

            if (raceCondition != null) {
                switch (raceCondition.getAreaIndex()) {
                    case 1:
                        conditionText += mContext.getString(R.string.item_north_mainly);
                        break;
                    case 2:
                        conditionText += mContext.getString(R.string.item_central_mainly);
                        break;
                    case 3:
                        conditionText += mContext.getString(R.string.item_south_mainly);
                        break;
                    case 4:
                        conditionText += mContext.getString(R.string.item_east_mainly);
                        break;
                    // Area index 0, or any value outside 1 to 4, shows the all-areas label.
                    default:
                        conditionText += mContext.getString(R.string.item_all_area);
                }

                conditionText += "/";

                if (raceCondition.getRaceOther() == 1)
                    conditionText += "10km/";

                if (raceCondition.getRaceMarathon() == 1)
                    conditionText += mContext.getString(R.string.item_race_marathon) + "/";

                if (raceCondition.getRaceHalf() == 1)
                    conditionText += mContext.getString(R.string.half_marathon) + "/";

                if (raceCondition.getRaceTriathlon() == 1)
                    conditionText += mContext.getString(R.string.item_race_triathlon) + "/";

                // Any sign-up value other than 0 is shown as "can apply".
                if (raceCondition.getRaceSignUp() == 0) {
                    conditionText += mContext.getString(R.string.item_all);
                } else {
                    conditionText += mContext.getString(R.string.item_can_apply);
                }
            }
        }

        return conditionText;
    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Appends sections, or replaces them all when isRefresh is true, then redraws the whole list.
     * data must not be null.
     */
    public void add(ArrayList<RaceModelSection> data, boolean isRefresh) {

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        if (isRefresh) {
            dataList.clear();
        }

        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the chip row: the race date first, then chips for up to three items with a positive
     * interval number, then a "..." chip if a fourth such item exists. For example, five
     * qualifying items give the date, three chips and "...", five children in all. Items without a
     * positive interval are skipped and not counted.
     */
    private void makeRaceGroupsNew(WarpLinearLayout raceItemGroupLinearLayout, RaceModel raceModel) {
        List<RaceItem> rItems = null;
        String raceDate = null;

        if (raceModel != null) {
            rItems = raceModel.getRaceItems();
            raceDate = raceModel.getRaceDate();
        }

        // The row is cleared on every bind so a recycled row never keeps chips from another race.
        if (raceItemGroupLinearLayout.getChildCount() > 0) {
            raceItemGroupLinearLayout.removeAllViews();
        }

        // Without items no date view is added either, so the row stays empty.
        if (rItems != null && rItems.size() > 0) {
            raceItemGroupLinearLayout.addView(createRaceDateView(raceDate));

            int groupCount = 0;

            for (RaceItem raceItem : rItems) {
                if (raceItem != null && raceItem.intervalNo() > 0) {
                    // A missing or non-numeric type is labelled by its own item text.
                    int groupType = 0;
                    try {
                        groupType = Integer.parseInt(raceItem.getType());
                    } catch (NumberFormatException e) {
                        groupType = 0;
                    }
                    groupCount++;
                    String groupIntervalString = "";

                    // The fourth qualifying item becomes "..." and ends the loop, so later items
                    // are never examined.
                    if (groupCount > 3) {
                        RaceGroupView raceGroupView = new RaceGroupView(mContext, null, "...", false);
                        raceGroupView.setupTextSize(10f);
                        raceGroupView.setupTextBackground(R.drawable.selector_race_item);
                        raceItemGroupLinearLayout.addView(raceGroupView);
                        break;
                    } else {

                        // Types 4 and 5 show the total distance to one decimal, e.g. 21.0975
                        // becomes "21.1km". Other types show the item's own text.
                        if (groupType != 4 && groupType != 5) {
                            groupIntervalString = raceItem.getItemString();
                        } else {
                            groupIntervalString = String.format("%.1fkm", raceItem.getTotalDistance());
                        }

                        RaceGroupView raceGroupView = new RaceGroupView(mContext, null, groupIntervalString, false);
                        raceGroupView.setupTextSize(10f);
                        raceGroupView.setupTextBackground(R.drawable.selector_race_item);
                        raceItemGroupLinearLayout.addView(raceGroupView);
                    }
                }
            }
        }
    }

    private View createRaceDateView(String raceDate) {
        RaceDateView raceDateView = new RaceDateView(mContext, null, raceDate);
        raceDateView.setupTextSize(12f);
        return raceDateView;
    }

    /**
     * Holder for horizontal section rows. Every bind replaces the inner list's adapter and layout
     * manager.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected RecyclerView recyclerViewList;

        public ItemRowHolder(View itemView) {
            super(itemView);

            this.recyclerViewList = (RecyclerView) itemView.findViewById(R.id.listRecycleItem_horizontalList);
        }
    }

    public class ViewHolderCondition extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewTitle, textViewRightText, textViewFilter;

        public ViewHolderCondition(View view) {
            super(view);

            layoutFrame = (LinearLayout) view.findViewById(R.id.itemRecyclerRaceCondition_frame);
            textViewTitle = (TextView) view.findViewById(R.id.itemRecyclerRaceCondition_title);
            textViewRightText = (TextView) view.findViewById(R.id.itemRecyclerRaceCondition_rightText);
            textViewFilter = (TextView) view.findViewById(R.id.itemRecyclerRaceCondition_filterConditions);
        }
    }

    public class ViewHolderRaceAll extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewTitle, textViewRightText;

        public ViewHolderRaceAll(View view) {
            super(view);

            layoutFrame = (LinearLayout) view.findViewById(R.id.itemRecyclerRaceHeader_frame);
            textViewTitle = (TextView) view.findViewById(R.id.itemRecyclerRaceHeader_title);
            textViewRightText = (TextView) view.findViewById(R.id.itemRecyclerRaceHeader_rightText);
        }
    }

    /**
     * Shares the header layout with ViewHolderRaceAll, but hides the right-hand text and gets no
     * click handler.
     */
    public class ViewHolderRaceHot extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewTitle, textViewRightText;

        public ViewHolderRaceHot(View view) {
            super(view);

            layoutFrame = (LinearLayout) view.findViewById(R.id.itemRecyclerRaceHeader_frame);
            textViewTitle = (TextView) view.findViewById(R.id.itemRecyclerRaceHeader_title);
            textViewRightText = (TextView) view.findViewById(R.id.itemRecyclerRaceHeader_rightText);
            textViewRightText.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for a single-race row, whose views makeRaceSignStatus and makeRaceGroupsNew reset and
     * refill on each bind.
     */
    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        protected LinearLayout bg;
        protected WarpLinearLayout warpLinearLayout;
        protected TextView raceName, raceStatus, racePlace;
        protected ImageView raceIcon;
        protected TextView appSignUp;
        protected LinearLayout layoutScore;
        protected TextView textViewScore;
        protected RatingBar ratingBar;

        public ViewHolderNormal(View view) {
            super(view);

            this.bg = (LinearLayout) view.findViewById(R.id.itemRecycleVerticalRace_bg);

            this.warpLinearLayout = (WarpLinearLayout) view.findViewById(R.id.itemRecycleVerticalRace_raceItems);
            this.raceName = (TextView) view.findViewById(R.id.itemRecycleVerticalRace_raceName);
            this.raceIcon = (ImageView) view.findViewById(R.id.itemRecycleVerticalRace_raceIcon);
            this.raceStatus = (TextView) view.findViewById(R.id.itemRecycleVerticalRace_raceStatus);
            this.racePlace = (TextView) view.findViewById(R.id.itemRecycleVerticalRace_racePlace);
            this.appSignUp = (TextView) view.findViewById(R.id.itemRecycleVerticalRace_appSignUp);

            this.layoutScore = (LinearLayout) view.findViewById(R.id.itemRecycleVerticalRace_scoreFrame);
            this.textViewScore = (TextView) view.findViewById(R.id.itemRecycleVerticalRace_scoreText);
            this.ratingBar = (RatingBar) view.findViewById(R.id.itemRecycleVerticalRace_score);
        }
    }

    /**
     * The frame holds at most one SlideBannerView, added by displayBanners only while the frame is
     * empty.
     */
    public class ViewHolderBanner extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;

        public ViewHolderBanner(View view) {
            super(view);

            layoutFrame = (LinearLayout) view.findViewById(R.id.itemRecyclerBanner_frame);
        }
    }
}
