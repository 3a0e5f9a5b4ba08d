/*
 * Builds or refreshes one medal row for a list. For a new row, the constructor inflates the plain
 * or the wrap layout and caches its child views in a ViewHolder stored as the row's tag; for a
 * recycled row, it reuses that holder. It then fills the row from the Medal. Filling picks one of
 * three text layouts (race result, mission, or monthly distance total) and one of three image
 * sources, and wires taps to the listener. The tap handlers read the listener field only when
 * tapped, so setMedalViewListener may be called after construction.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Medal;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;

public class MedalView {
    private static final String TAG = "MedalView";
    /**
     * Callbacks for taps: onClick receives a race record id as text, and showMission receives the
     * medal's link id.
     */
    public interface MedalViewListener {
        void onClick(String rid);
        void showMission(String link_id);
    }

    private MedalViewListener listener = null;

    private Context mContext;
    private Medal medal;
    private boolean isWrap;
    private int mWidth, mHeight;

    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    class ViewHolder {
        RelativeLayout layoutFrame;
        LinearLayout layoutMedal;
        ImageView imageViewIcon;
        MwTextView textViewContent;
        MwTextView textViewDetail;
    }

    public MedalView(Context context, View row, Medal medal, boolean isWrap, int mWidth, int mHeight) {
        View view = row;
        mContext = context;

        this.medal = medal;
        this.isWrap = isWrap;
        this.mWidth = mWidth;
        this.mHeight = mHeight;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.item_medal_view, null);
            // Wrap mode inflates the wrap layout instead, and that view becomes the row.
            if (isWrap)
                view = inflater.from(mContext).inflate(R.layout.item_medal_view_wrap, null);

            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;

            findViews();

            // Storing the holder as the tag lets a later call with this row skip the lookups. A
            // recycled row must therefore carry a ViewHolder tag and have a RelativeLayout root,
            // or the casts in the else branch fail.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }

        initViews();
    }

    public void setMedalViewListener(MedalViewListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return parentLayout;
    }

    void findViews() {

        viewHolder.layoutFrame = (RelativeLayout) parentLayout.findViewById(R.id.itemMedalView);
        viewHolder.layoutMedal = (LinearLayout) parentLayout.findViewById(R.id.itemMedalView_item);
        viewHolder.imageViewIcon = (ImageView) parentLayout.findViewById(R.id.itemMedalView_icon);
        viewHolder.textViewContent = (MwTextView) parentLayout.findViewById(R.id.itemMedalView_content);
        viewHolder.textViewDetail = (MwTextView) parentLayout.findViewById(R.id.itemMedalView_detail);
    }

    void initViews() {
        String medalLink = null, medalUserDefine = null;
        String content = null, detail = null;
        int type = medal.getType();

        // Reset to visible first, since the monthly branch hides it and a recycled row may still
        // carry that state.
        viewHolder.textViewDetail.setVisibility(View.VISIBLE);

        // Only when both sizes are positive is the frame fixed to mWidth wide with wrapped height.
        if ((mWidth>0)&(mHeight>0)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.layoutFrame.setLayoutParams(params);
        }

        Medal.Content medalContent = medal.getContent();

        if (medalContent != null) {
            medalUserDefine = medalContent.getUserDefineMedal();
            medalLink = medalContent.getMedalLink();
            // A race name selects the race layout; otherwise a mission name selects the mission
            // layout; otherwise the monthly distance summary is shown.
            if (medalContent.getRaceName() != null) {
                content = Html.fromHtml(medalContent.getRaceName()).toString();
                // The default detail is the race result, a space, then the medal date formatted
                // with style 0.
                detail = medalContent.getRaceResult() + " " + Consts.getDateFormatWithType(medal.getDate(),
                        0);

                if (!isWrap) {
                    final long rid = medalContent.getRecordId();
                    // A record id of 0 drops the date and shows the bare result. The tap handler
                    // below also ignores ids of 0 or less, so only positive ids reach the
                    // listener.
                    if (rid == 0) {
                        detail = medalContent.getRaceResult();
                    }

                    viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null && rid > 0)
                                listener.onClick(String.valueOf(rid));
                        }
                    });
                }

                if (isWrap) {
                    detail = medalContent.getRaceResult();
                    // Wrap mode shows just the second space-separated token of the result, so "A
                    // B" becomes "B"; a result with no space is kept whole.
                    String[] detail_arr = detail.split("\\ ");
                    if (detail_arr.length>1) detail = detail_arr[1];
                }

                viewHolder.textViewDetail.setText(detail);
            } else if (medalContent.getMissionName() != null) {
                String link_id = medal.getLink_id();
                content = medalContent.getMissionName();
                detail = medalContent.getMissionState();

                viewHolder.textViewDetail.setText(detail);

                // Taps open the mission only in the non-wrap layout. link_id is captured now, so
                // the handler uses the medal bound at this time.
                if (!isWrap) {
                    viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.showMission(link_id);
                        }
                    });
                }
            } else {
                // The monthly summary reads as sport label, year/month, then distance in km. The
                // month is zero-padded to two digits, so 5 prints as 05, and the distance keeps
                // one decimal, so 12.34 prints as 12.3.
                content = String.format("%1$s %2$d/%3$02d %4$.1f km", getTypeString(type),
                        medalContent.getYear(), medalContent.getMonth(), medalContent
                                .getMonthDist());
                viewHolder.textViewDetail.setVisibility(View.GONE);
                // Clearing the click listener keeps a recycled row from firing the handler of the
                // medal it showed before.
                viewHolder.layoutMedal.setOnClickListener(null);
            }

            viewHolder.textViewContent.setText(content);
        }

        // A positive height resizes the icon to mWidth by mHeight.
        if (mHeight > 0) {
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(mWidth, mHeight);
            viewHolder.imageViewIcon.setLayoutParams(imgParam);
        }

        // Image sources are tried in order: the medal link URL first, then the user-defined path
        // made absolute with the server header, then the drawable for the medal type.
        if (medalLink != null) {
            UtilsMgr.getImageLoader(mContext).displayImage(medalLink, viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        } else if (medalUserDefine != null) {
            UtilsMgr.getImageLoader(mContext).displayImage(Consts.addServerHeader(medalUserDefine), viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        } else {
            viewHolder.imageViewIcon.setImageResource(medal.getTypeRes());
        }
    }

    // Maps a medal type code to its sport label; unknown codes count as running
    private String getTypeString(int type) {
        switch (type) {
            case Medal.TYPE_RACE_BIKE_ASCENT_1:
            case Medal.TYPE_RACE_BIKE_200K_1:
            case Medal.TYPE_RACE_BIKE_100K_1:
            case Medal.TYPE_BIKE_300K:
            case Medal.TYPE_BIKE_400K:
            case Medal.TYPE_BIKE_500K:
            case Medal.TYPE_BIKE_600K:
            case Medal.TYPE_BIKE_700K:
            case Medal.TYPE_BIKE_800K:
            case Medal.TYPE_BIKE_900K:
            case Medal.TYPE_BIKE_1000K:
            case Medal.TYPE_RACE_BIKE_ASCENT:
            case Medal.TYPE_RACE_BIKE_100K:
            case Medal.TYPE_RACE_BIKE_200K:
            case Medal.TYPE_RACE_BIKE_300K:
            case Medal.TYPE_RACE_BIKE_400K:
            case Medal.TYPE_RACE_BIKE_500K:
            case Medal.TYPE_RACE_BIKE_OVER_500K:
                return mContext.getString(R.string.user_goal_cycling);
            case Medal.TYPE_SWIM_10K:
            case Medal.TYPE_SWIM_20K:
            case Medal.TYPE_SWIM_30K:
            case Medal.TYPE_SWIM_40K:
            case Medal.TYPE_SWIM_50K:
                return mContext.getString(R.string.user_goal_swimming);
            default:
                return mContext.getString(R.string.user_goal_running);
        }
    }
}
