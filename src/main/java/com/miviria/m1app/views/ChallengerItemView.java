/*
 * Builds or refreshes one row of a challenge ranking list from a ChallengeUser and its
 * ChallengeInfo, either as a section header or as a participant entry. The constructor uses the
 * list view-holder pattern: a fresh row is inflated and its child views are cached in a ViewHolder
 * stored as the view tag, while a recycled row reuses that tag; both then go through initViews.
 * initViews hides the header and content blocks, then shows one of them depending on whether the
 * user object carries a header string. Participant rows are recolored by isViewSelf, filled with
 * rank, value and unit, and given a touch handler that asks the hosting MWMainActivity to switch
 * fragments.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.datas.ChallengeUser;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class ChallengerItemView {

    private static final String TAG = ChallengerItemView.class.getSimpleName();

    /**
     * Values compared against ChallengeUser.getHeader() to choose the header text in accumulation
     * challenges.
     */
    public static final String HEADER_GROUP_RANK = "group_rank";
    public static final String HEADER_CHALLENGE_NOT_FINISH = "challenge_not_finish";
    public static final String HEADER_CHALLENGE_FINISHED = "challenge_finished";

    /**
     * Set from the stored preference uid on each participant row; it stays -1 on header rows.
     */
    private long selfUid = -1;

    private Context mContext;
    private ViewListener listener = null;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    private ChallengeUser challengeUser;
    private ChallengeInfo challengeInfo;

    /**
     * A recycled view must be one built here, because its tag is read back as the ViewHolder and
     * its root is cast to RelativeLayout. For participant rows the context must be an
     * MWMainActivity, because it is cast to read the uid and to navigate.
     */
    public ChallengerItemView(Context context, View view, ChallengeUser item, ChallengeInfo info) {
        mContext = context;
        challengeUser = item;
        challengeInfo = info;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_challenger, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;
            findViews();

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }
        initViews();
    }

    public interface ViewListener{
        void onClick(ChallengeInfo challengeInfo);
    }

    public void setViewListener(ViewListener listener){
        this.listener = listener;
    }

    class ViewHolder {
        LinearLayout layoutHeader, layoutContent;
        TextView textViewHeader;
        MwTextView challengerRank;
        BezelImageView challengerImage;
        MwTextView challengerName;
        ImageView imageViewBorder;
        TextView textViewLess;
        MwTextView textValue;
        TextView textViewUnit;
    }

    private void findViews() {
        viewHolder.layoutHeader = parentLayout.findViewById(R.id.itemChallenger_header);
        viewHolder.textViewHeader = parentLayout.findViewById(R.id.itemChallenger_headerText);
        viewHolder.layoutContent = parentLayout.findViewById(R.id.itemChallenger_content);
        viewHolder.challengerRank = parentLayout.findViewById(R.id.itemChallenger_rank);
        viewHolder.challengerImage = parentLayout.findViewById(R.id.itemChallenger_personalImage);
        viewHolder.imageViewBorder = parentLayout.findViewById(R.id.itemChallenger_border);
        viewHolder.challengerName = parentLayout.findViewById(R.id.itemChallenger_personalName);
        viewHolder.textViewLess = parentLayout.findViewById(R.id.itemChallenger_less);
        viewHolder.textValue = parentLayout.findViewById(R.id.itemChallenger_value);
        viewHolder.textViewUnit = parentLayout.findViewById(R.id.itemChallenger_unit);

    }

    /**
     * Both blocks are hidden first because a recycled row may still show whichever block its
     * previous item used.
     */
    private void initViews() {
        viewHolder.layoutHeader.setVisibility(View.GONE);
        viewHolder.layoutContent.setVisibility(View.GONE);
        //initial
        String header = challengeUser.getHeader();
        int hasGoal = challengeInfo.getHasGoal();
        if (header != null) {
            String packageName = mContext.getPackageName();
            // getIdentifier returns 0 when no string has that name, and getString then throws, so
            // a header value must name an existing string resource.
            int resId = mContext.getResources().getIdentifier(header, "string", packageName);
            // In accumulation challenges only two headers appear: group_rank with its own text,
            // and challenge_not_finish relabelled as the personal rank. Any other value, such as
            // challenge_finished, leaves both blocks hidden, so the row shows nothing.
            if (hasGoal == 0) {//accumulation
                switch (header) {
                    case HEADER_GROUP_RANK:
                        viewHolder.textViewHeader.setText(mContext.getString(resId));
                        viewHolder.layoutHeader.setVisibility(View.VISIBLE);
                        break;
                    case HEADER_CHALLENGE_NOT_FINISH:
                        viewHolder.textViewHeader.setText(mContext.getString(R.string.item_personal_rank));
                        viewHolder.layoutHeader.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // With a goal, every header is shown with the text of the resource it names.
                viewHolder.textViewHeader.setText(mContext.getString(resId));
                viewHolder.layoutHeader.setVisibility(View.VISIBLE);
            }

        } else {
            // Recolors the row for the signed-in user or for others on every bind, so a recycled
            // row never keeps the previous user's colors.
            isViewSelf();
            //for myself or other

            viewHolder.layoutContent.setVisibility(View.VISIBLE);
            int challegeType = challengeInfo.getChallengeType();
            // Distance challenges keep the km default, counting types use the localized times
            // word, and weight loss uses a percent sign. A finished status later replaces all of
            // these with the day word.
            String unit = "km";
            switch (challegeType) {
                case ChallengeInfo.TYPE_SPORT_COUNT:
                case ChallengeInfo.TYPE_SPORT_DAYS:
                    unit = mContext.getString(R.string.times);
                    break;
                case ChallengeInfo.TYPE_WEIGHT_LOSS:
                    unit = "%";
                    break;
            }
            // Made visible again here because the finished branch hides it and the row may be
            // recycled.
            viewHolder.textViewLess.setVisibility(View.VISIBLE);
            int challengeStatus = challengeUser.getChallengeStatus();
            // Statuses 0 and 2 and any unknown value share the default branch; only 1 uses the
            // finished layout.
            switch (challengeStatus) {
                case 0://not start
                case 2://not finish
                default:
                    if (hasGoal == 0) {//accumulation
                        viewHolder.challengerRank.setVisibility(View.VISIBLE);
                        viewHolder.challengerRank.setText("" + challengeUser.getIndex());
                        int accumulationStr = R.string.challenge_accumulate;//完成度
                        String format = "%.0f";
                        // Weight loss shows one decimal and the other types none, so a current
                        // value of 3.46 prints as "3.5" here and "3" elsewhere. String.format uses
                        // the default locale, so the decimal separator may be a comma.
                        if (challegeType == ChallengeInfo.TYPE_WEIGHT_LOSS) {//weight loss
                            accumulationStr = R.string.item_weight_loss;//減重公斤數
                            format = "%.1f";
                        }
                        viewHolder.textViewLess.setText(mContext.getString(accumulationStr));
                        viewHolder.textValue.setText(String.format(format, challengeUser.getCurrentValue()));
                    } else {
                        // Goal challenges show no rank, only the remaining amount rounded to a
                        // whole number.
                        viewHolder.challengerRank.setVisibility(View.GONE);
                        viewHolder.textViewLess.setText(mContext.getString(R.string.challenge_less));
                        viewHolder.textValue.setText(String.format("%.0f", challengeUser.getRemainValue()));
                    }
                    break;
                case 1://finish
                    viewHolder.challengerRank.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the label's space in the layout.
                    viewHolder.textViewLess.setVisibility(View.INVISIBLE);
                    viewHolder.challengerRank.setText("" + challengeUser.getIndex());
                    viewHolder.textValue.setText(String.format("%.0f", challengeUser.getFinishedDays()));
                    unit = mContext.getString(R.string.day);
                    break;
            }

            viewHolder.textViewUnit.setText(unit);

            //set image
            String userIcon = challengeUser.getUserIcon();
            // A null or empty icon URL uses the bundled placeholder instead of the image loader.
            if (userIcon != null && !TextUtils.isEmpty(userIcon)) {

                UtilsMgr.getImageLoader(mContext).displayImage(userIcon, viewHolder.challengerImage,
                        UtilsMgr.getDisplayOptions(), null);
            } else {
                viewHolder.challengerImage.setImageResource(R.drawable.person_image_empty);
            }
            //setName
            String personName = challengeUser.getUserName();
            // Html.fromHtml decodes markup and entities in the stored name, so "A &amp; B"
            // displays as "A & B".
            String cMemberName = Html.fromHtml(personName).toString();
            viewHolder.challengerName.setText(cMemberName);


            // Acts only on ACTION_UP and returns true for every event, so the row consumes the
            // whole gesture. Statuses 0 and 1 open the dashboard with the whole ChallengeUser,
            // status 2 opens group detail with the user id as a string, and any other status does
            // nothing.
            viewHolder.layoutContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        switch (challengeStatus) {
                            case 0:
                            case 1:
                                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD,
                                        false, true, challengeUser);
                                break;
                            case 2:
                                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.GROUP_DETAIL_NEW,
                                        false, true, ""+challengeUser.getUserId());
                                break;
                        }
                    }
                    return true;
                }
            });
        }


    }

    /**
     * Long.parseLong throws NumberFormatException if the stored uid is not numeric. Both branches
     * set every color and the border drawable, so a recycled row is fully reset either way.
     */
    private void isViewSelf() {
        selfUid = Long.parseLong(((MWMainActivity) mContext).getPref().getUid());

        if (selfUid == challengeUser.getUserId()) {
            viewHolder.layoutContent.setBackgroundColor(mContext.getResources().getColor(R.color.press_green));
            viewHolder.challengerRank.setTextColor(Color.WHITE);
            viewHolder.challengerName.setTextColor(Color.WHITE);

            Drawable drawableSelf = ContextCompat.getDrawable(mContext, R.drawable.circle_border);
            // SRC_ATOP paints white only over the border's opaque pixels, so it keeps its shape
            // but changes color.
            drawableSelf.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            viewHolder.imageViewBorder.setImageDrawable(drawableSelf);

            viewHolder.textViewLess.setTextColor(Color.WHITE);
            viewHolder.textValue.setTextColor(Color.WHITE);
            viewHolder.textViewUnit.setTextColor(Color.WHITE);

        } else {
            viewHolder.layoutContent.setBackgroundColor(Color.WHITE);
            viewHolder.challengerRank.setTextColor(Color.BLACK);
            viewHolder.challengerName.setTextColor(Color.BLACK);

            Drawable drawableOthers = ContextCompat.getDrawable(mContext, R.drawable.circle_border);
            viewHolder.imageViewBorder.setImageDrawable(drawableOthers);

            viewHolder.textViewLess.setTextColor(Color.BLACK);
            viewHolder.textValue.setTextColor(Color.BLACK);
            viewHolder.textViewUnit.setTextColor(Color.BLACK);
        }
    }

    /**
     * Returns the row root, whether it was inflated or reused, for the adapter to hand back as the
     * list item.
     */
    public View getView() {
        return parentLayout;
    }

}
