/*
 * A self-inflating row for a challenge the user has earned or is still pursuing. initViews picks
 * the label and the unit from the goal flag and the challenge type. When an achieve time is set,
 * it shows the medal and a congratulation line; otherwise it shows the progress value. A non-empty
 * description replaces the progress block. A tap runs the command string when the challenge has a
 * click action, and otherwise goes to the listener set through setViewListener.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class ChallengeGotView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "ChallengeGotView";

    private Context mContext;

    private ChallengeInfo challengeInfo;

    /**
     * Read only when the row is tapped, so a listener set after construction still takes effect;
     * when it is null, taps on rows without a click action do nothing.
     */
    private ViewListener listener = null;

    private LinearLayout layoutItem;
    private BezelImageView awardImage;
    private TextView challengeName;
    private LinearLayout layoutLess;
    private TextView textViewLess;
    private TextView textViewUnit;
    private MwTextView textViewValue;

    private LinearLayout layoutDesFrame;
    private TextView textViewDescription;

    public ChallengeGotView(Context context, AttributeSet attrs,ChallengeInfo challenge) {
        super(context, attrs);

        inflate(context, R.layout.item_challenge_got, this);

        mContext = context;
        challengeInfo = challenge;

        findViews();
        initViews();
    }

    public void setViewListener(ViewListener l){
        listener = l;
    }

    private void findViews(){
        layoutItem = (LinearLayout)findViewById(R.id.itemChallengeGot_item);
        awardImage = (BezelImageView)findViewById(R.id.itemChallengeGot_award);
        challengeName = (TextView)findViewById(R.id.itemChallengeGot_challengeName);

        layoutLess = (LinearLayout)findViewById(R.id.itemChallengeGot_less);
        textViewLess = (TextView)findViewById(R.id.itemChallengeGot_text);
        textViewValue = (MwTextView) findViewById(R.id.itemChallengeGot_value);
        textViewUnit = (TextView)findViewById(R.id.itemChallengeGot_unit);

        layoutDesFrame = (LinearLayout) findViewById(R.id.itemChallengeGot_descriptionFrame);
        textViewDescription = (TextView)findViewById(R.id.itemChallengeGot_descriptionNew);
    }

    private void initViews(){
        String challengeNameT = challengeInfo.getChallengeName();
        long achieveTime = challengeInfo.getAchieveTime();
        int challengeType = challengeInfo.getChallengeType();
        int hasGoal = challengeInfo.getHasGoal();

        String unit;
        // With no goal, the label describes progress so far and is picked by type; with a goal, it
        // is the still-less text shown before the remaining amount.
        if (hasGoal == 0){
            switch (challengeType){
                case ChallengeInfo.TYPE_SPORT_COUNT:
                case ChallengeInfo.TYPE_SPORT_DAYS:
                    textViewLess.setText(mContext.getString(R.string.item_current_movement));
                    break;
                case ChallengeInfo.TYPE_WEIGHT_LOSS:
                    textViewLess.setText(mContext.getString(R.string.item_current_reduced));
                    break;
                default:
                    textViewLess.setText(mContext.getString(R.string.challenge_accumulate));
                    break;
            }

        } else {
            textViewLess.setText(mContext.getString(R.string.item_challenge_you_still_less));
        }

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

        textViewUnit.setText(unit);

        // A positive achieve time marks the challenge as earned, while zero or a negative value
        // goes to the progress branch.
        if (achieveTime>0) {
            String iconUrl = challengeInfo.getMedalUrl();
            // Loading is skipped for a null or empty URL, which leaves the image as the layout
            // sets it.
            if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
                UtilsMgr.getImageLoader(mContext).displayImage(iconUrl, awardImage, UtilsMgr.getDisplayOptions(), null);
            }

            layoutLess.setVisibility(GONE);

            // The challenge name fills the placeholder in the congratulation format resource.
            String achieve = String.format(mContext.getString(R.string.challenge_achieve_congratulation),challengeNameT);
            challengeName.setText(achieve);
        } else {
            layoutLess.setVisibility(VISIBLE);
            challengeName.setText(challengeInfo.getChallengeName());

            String formatString;
            double value;

            // A remaining value of 2.6 prints as 3 under %.0f, which rounds half up. Only weight
            // loss progress keeps one decimal, so 4.25 percent prints as 4.3.
            if (hasGoal != 0) {
                value = challengeInfo.getRemainValue();
                formatString = "%.0f";
                textViewValue.setText(String.format(formatString, value));
            } else {
                if (challengeType == ChallengeInfo.TYPE_WEIGHT_LOSS) {
                    value = challengeInfo.getCurrentValuePercent();
                    formatString = "%.1f";
                } else {
                    value = challengeInfo.getCurrentValue();
                    formatString = "%.0f";
                }
                textViewValue.setText(String.format(formatString, value));
            }
        }

        String description = challengeInfo.getDescriptionNew();
        // A non-empty description hides the progress block even when the challenge is not earned,
        // and shows the description frame in its place; nothing here hides the frame again.
        if (!TextUtils.isEmpty(description)){
            layoutLess.setVisibility(GONE);

            layoutDesFrame.setVisibility(VISIBLE);
            textViewDescription.setText(description);
        }

        final String clickAction = challengeInfo.getClickAction();
        // The click action is held in a final local so that the anonymous handler can use it.
        if (clickAction != null) {
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilsMgr.sendMwAppCmd(mContext, clickAction);
                }
            });
        } else {
            layoutItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onClick(challengeInfo);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Callback for taps on rows whose challenge has no click action. It receives the challenge
     * this row was built with.
     */
    public interface ViewListener{
        void onClick(ChallengeInfo challengeInfo);

    }
}
