/*
 * Builds or reuses a leaderboard row for one RankingItem, with the same scheme as the group row:
 * inflate once, keep a ViewHolder in the tag. initViews reads the current user's uid from the
 * activity's preferences. If the row is that user's own, it gets a green background with white
 * text and border; any other user's row is white with grey text. It then fills the avatar, decoded
 * name, rank, and either a day count or a distance, depending on the ranking type. Rows of other
 * members open the dashboard for that item on release, while the user's own row has no touch
 * handler.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.RankingItem;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class GroupRankingItemView {
    private static final String TAG = GroupRankingItemView.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    private Context mContext;
    private View viewLayout;
    private ViewHolder viewHolder;

    /**
     * Compared with Group.CLUB_RANKING_CONSECUTIVE to choose between showing days and showing
     * distance.
     */
    private int rankingType;
    private RankingItem rankingItem;
    private RelativeLayout parentLayout;

    /**
     * Holds -1 until initViews replaces it with the uid from preferences.
     */
    private long selfUid = -1L;

    /**
     * A non-null convertView must be a RelativeLayout tagged with this class's ViewHolder, or the
     * casts below throw.
     */
    public GroupRankingItemView(Context context, View convertView, int type, RankingItem item) {
        mContext = context;
        rankingItem = item;
        rankingType = type;

        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            viewLayout = inflater.inflate(R.layout.item_group_ranking, null);
            // configure viewHolder
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) viewLayout;
            findViews();
            viewLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }

        initViews();
    }

    public View getView() {
        return parentLayout;
    }

    class ViewHolder {
        LinearLayout personalItem;
        BezelImageView personalImage;
        ImageView personalImageBorder;
        ImageView rankTrend;

        MwTextView newRank;
        MwTextView oldRank;
        MwTextView personalName;

        MwTextView rankingValue;
        MwTextView rankingUnit;
    }

    void findViews() {
        viewHolder.personalItem = (LinearLayout) parentLayout.findViewById(R.id.itemGroupRanking_item);
        viewHolder.personalImage = (BezelImageView) parentLayout.findViewById(R.id.itemGroupRanking_personalImage);
        viewHolder.personalImageBorder = (ImageView) parentLayout.findViewById(R.id.itemGroupRanking_border);

        viewHolder.rankTrend = (ImageView) parentLayout.findViewById(R.id.itemGroupRanking_trend);
        viewHolder.newRank = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_newRank);
        viewHolder.oldRank = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_oldRank);
        viewHolder.personalName = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_personalName);

        viewHolder.rankingValue = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_value);
        viewHolder.rankingUnit = (MwTextView) parentLayout.findViewById(R.id.itemGroupRanking_unit);
    }

    void initViews() {
        // The context must be an MWMainActivity, and the stored uid must be a decimal string;
        // Long.parseLong throws NumberFormatException on null or non-numeric text. This has to
        // happen before isViewSelf compares against it.
        selfUid = Long.parseLong(((MWMainActivity) mContext).getPref().getUid());
        // Both branches set the same colours and border, so a recycled row never keeps the
        // previous user's styling.
        isViewSelf(rankingItem.getUid());

        // Set Ranking User Icon
        String userIcon = rankingItem.getUser_icon();
        // Unlike the group row, no fallback image is set here; an empty icon drops any pending load
        // and clears the image.
        if (userIcon != null && !TextUtils.isEmpty(userIcon)) {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(userIcon, viewHolder.personalImage, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(null, viewHolder.personalImage, UtilsMgr.getDisplayOptions(), null);
        }

        // Set Personal Name
        String userName = Html.fromHtml(rankingItem.getUser_name()).toString();
        viewHolder.personalName.setText(userName);
        viewHolder.personalName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext())); // Set Font

        // Set New Rank
        double ranking = rankingItem.getRanking();
        // "%.0f" rounds half up to a whole number in the default locale, so 2.5 becomes "3".
        viewHolder.newRank.setText(String.format("%.0f", ranking));
        viewHolder.newRank.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext())); // Set Font

        // Type 1 ranks by days, any other type by distance
        if (rankingType == Group.CLUB_RANKING_CONSECUTIVE) {
            // The day count is rounded to a whole number, so 12.0 is shown as "12".
            viewHolder.rankingValue.setText(String.format("%.0f", rankingItem.getDuration_days()));
            viewHolder.rankingUnit.setText(mContext.getString(R.string.day));
        } else {
            // One decimal, rounded half up: 5.25 km is shown as "5.3".
            viewHolder.rankingValue.setText(String.format("%.1f", rankingItem.getDist()));
            viewHolder.rankingUnit.setText(mContext.getString(R.string.km));
        }
        viewHolder.rankingValue.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext())); // Set Font

        // The current user's own row gets no touch listener. A recycled row that had one has it
        // removed.
        if (rankingItem.getUid() == selfUid) {
            viewHolder.personalItem.setOnTouchListener(null);
        } else {
            viewHolder.personalItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Grey marks the press; the listener is only installed on other users'
                            // rows, whose resting colour is white.
                            viewHolder.personalItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                            break;
                        case MotionEvent.ACTION_UP:
                            ((MWMainActivity) parentLayout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, rankingItem);
                            // Restores the white background that isViewSelf gives rows of other
                            // users.
                            viewHolder.personalItem.setBackgroundColor(Color.WHITE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            viewHolder.personalItem.setBackgroundColor(Color.WHITE);
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Returns nothing; it applies either the own-row or the other-row colour scheme by comparing
     * the item's uid with selfUid.
     */
    private void isViewSelf(long itemUid) {
        if (selfUid == itemUid) {
            viewHolder.personalItem.setBackgroundColor(mContext.getResources().getColor(R.color.press_green));
            viewHolder.newRank.setTextColor(Color.WHITE);
            viewHolder.personalName.setTextColor(Color.WHITE);

            Drawable border = ContextCompat.getDrawable(mContext, R.drawable.circle_border);
            // SRC_ATOP paints white over only the border's opaque pixels, keeping the ring shape
            // while turning it white on the green row.
            border.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            viewHolder.personalImageBorder.setImageDrawable(border);

            viewHolder.rankingValue.setTextColor(Color.WHITE);
            viewHolder.rankingUnit.setTextColor(Color.WHITE);
        }
        else {
            viewHolder.personalItem.setBackgroundColor(Color.WHITE);
            viewHolder.newRank.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.personalName.setTextColor(mContext.getResources().getColor(R.color.gray));

            // A freshly fetched border with no filter applied keeps the drawable's own colours for
            // other users' rows.
            Drawable border = ContextCompat.getDrawable(mContext, R.drawable.circle_border);
            viewHolder.personalImageBorder.setImageDrawable(border);

            viewHolder.rankingValue.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.rankingUnit.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
    }
}
