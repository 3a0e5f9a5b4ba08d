/*
 * Builds one row of the ongoing challenges list as a plain object around an inflated layout, which
 * getView returns. initViews first decides what is visible: the description, the progress block
 * and the medal. It then fills the progress label and value, the name, the participant count and
 * the unit, and makes the whole content open the challenge detail screen. The constructor must
 * find the views into the ViewHolder before initViews runs, since every fill step goes through it.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class ChallengeNowView {

    private Context mContext;

    private ChallengeInfo challengeInfo;

    private RelativeLayout parentLayout;

    private ViewHolder viewHolder;

    /**
     * Whatever convertView the caller passes is replaced by a new inflation, so each instance owns
     * separate views.
     */
    public ChallengeNowView(Context context, View convertView, ChallengeInfo challenge) {
        this.mContext = context;
        this.challengeInfo = challenge;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        convertView = inflater.inflate(R.layout.item_challenge_now, null);

        viewHolder = new ViewHolder();

        parentLayout = (RelativeLayout) convertView;

        findViews();
        convertView.setTag(viewHolder);

        initViews();
    }


    /**
     * Holds the row's child views and is attached to the root as its tag.
     */
    class ViewHolder {
        TextView textViewUnit;
        TextView textViewLess;
        LinearLayout layoutContent;
        BezelImageView imageViewAward;
        TextView challengeName;
        MwTextView lessValue;
        TextView textViewParticipate;
        LinearLayout layoutLess;
        TextView textViewDescription;
    }

    private void findViews() {
        viewHolder.textViewUnit = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_lessTimesUnit);
        viewHolder.textViewLess = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_less);
        viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemChallengeNow_content);
        viewHolder.imageViewAward = (BezelImageView) parentLayout.findViewById(R.id.itemChallengeNow_award);
        viewHolder.challengeName = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_challengeName);
        viewHolder.lessValue = (MwTextView) parentLayout.findViewById(R.id.itemChallengeNow_lessValue);
        viewHolder.textViewParticipate = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_participate);
        viewHolder.layoutLess = (LinearLayout) parentLayout.findViewById(R.id.itemChallengeGot_less);
        viewHolder.textViewDescription = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_description);
    }

    private void initViews() {
        String challengeName = challengeInfo.getChallengeName();
        int challengeType = challengeInfo.getChallengeType();
        int hasGoal = challengeInfo.getHasGoal();
        long achieveTime = challengeInfo.getAchieveTime();
        String description = challengeInfo.getDescriptionNew();

        // The progress block starts hidden and is shown only when there is no description and the
        // challenge has no positive achieve time, so a description always takes the place of
        // progress.
        viewHolder.layoutLess.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(description)){
            viewHolder.textViewDescription.setVisibility(View.VISIBLE);
            viewHolder.textViewDescription.setText(description);
        } else if (achieveTime<=0){
            viewHolder.layoutLess.setVisibility(View.VISIBLE);
        }

        // The medal image is hidden by default and shown only for an achieved challenge, even when
        // its URL is missing.
        viewHolder.imageViewAward.setVisibility(View.GONE);
        if (achieveTime>0) {
            String iconUrl = challengeInfo.getMedalUrl();
            if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
                UtilsMgr.getImageLoader(mContext).displayImage(iconUrl, viewHolder.imageViewAward, UtilsMgr.getDisplayOptions(), null);
            }
            viewHolder.imageViewAward.setVisibility(View.VISIBLE);
        }

        // The defaults cover the common case of whole numbers under the accumulate label; only
        // weight loss without a goal switches to one decimal and the weight-loss label.
        String formatString = "%.0f";
        double value;
        int str_id = R.string.challenge_accumulate;

        if (hasGoal == 0){
            if (challengeType == ChallengeInfo.TYPE_WEIGHT_LOSS) {
                value = challengeInfo.getCurrentValuePercent();
                formatString = "%.1f";
                str_id = R.string.item_weight_loss;
            } else {
                value = challengeInfo.getCurrentValue();
            }
            viewHolder.textViewLess.setText(mContext.getString(str_id));
            // For example, a current value of 7.6 shows as 8, while a weight-loss percent of 3.25
            // shows as 3.3.
            viewHolder.lessValue.setText(String.format(formatString, value));
        } else {
            // With a goal, the remaining amount is shown under the less label in the whole-number
            // format.
            viewHolder.textViewLess.setText(mContext.getString(R.string.challenge_less));
            value = challengeInfo.getRemainValue();
            viewHolder.lessValue.setText(String.format(formatString, value));
        }

        String iconUrl = challengeInfo.getMedalUrl();
        if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
            UtilsMgr.getImageLoader(mContext).displayImage(iconUrl, viewHolder.imageViewAward, UtilsMgr.getDisplayOptions(), null);
        }

        viewHolder.challengeName.setText(challengeName);

        // The total people count fills the placeholder in the participated format resource.
        viewHolder.textViewParticipate.setText(String.format(mContext.getString(R.string.challenge_participated_in), challengeInfo.getTotalPeople()));

        String unit;

        switch (challengeType){
            case ChallengeInfo.TYPE_SPORT_COUNT:
            case ChallengeInfo.TYPE_SPORT_DAYS:
                unit = mContext.getString(R.string.times);
                break;
            case ChallengeInfo.TYPE_WEIGHT_LOSS:
                unit = "%";
                break;
            default:
                unit = "km";
                break;
        }

        viewHolder.textViewUnit.setText(unit);

        // The handler casts the context, so the row must be built with an MWMainActivity, or the
        // tap throws ClassCastException.
        viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHALLENGE_DETAIL,false,true,challengeInfo);
            }
        });

    }

    public View getView() {
        return parentLayout;
    }
}
