/*
 * Builds one row of the upcoming challenges list as a plain object that wraps an inflated layout,
 * which getView returns. A row is a section header when the challenge carries a header resource
 * name. Otherwise it is a content row showing the start date, goal, unit and name, and a tap on it
 * opens the challenge detail screen. The constructor inflates the layout, finds the child views
 * into a ViewHolder, tags the root with it and then fills the views, and initViews depends on that
 * order.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.format.DateFormat;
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

import java.util.Date;

public class ChallengeFutureView {

    private Context mContext;

    private RelativeLayout parentLayout;

    private ChallengeInfo challengeInfo;

    private ViewHolder viewHolder;

    /**
     * Whatever convertView the caller passes is replaced by a new inflation, so each instance gets
     * its own views.
     */
    public ChallengeFutureView(Context context, View convertView, ChallengeInfo challenge) {

        mContext = context;
        challengeInfo = challenge;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        convertView = inflater.inflate(R.layout.item_challenge_future,null);

        viewHolder = new ViewHolder();

        parentLayout = (RelativeLayout)convertView;

        findViews();

        convertView.setTag(viewHolder);

        initViews();

    }

    /**
     * Caches the row's child views and is stored as the root's tag, so code that holds only the
     * view can reach them.
     */
    class ViewHolder{
        LinearLayout layoutHeader;
        TextView textViewHeader;
        LinearLayout layoutContent;
        TextView textViewDate;
        MwTextView textViewValue;
        TextView textViewName;
        TextView textViewUnit;
    }

    private void findViews() {
        viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemChallengeFuture_header);
        viewHolder.textViewHeader = (TextView)parentLayout.findViewById(R.id.itemChallengeFuture_headerText);
        viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemChallengeFuture_content);
        viewHolder.textViewDate = (TextView)parentLayout.findViewById(R.id.itemChallengeFuture_date);
        viewHolder.textViewValue = (MwTextView) parentLayout.findViewById(R.id.itemChallengeFuture_value);
        viewHolder.textViewName = (TextView)parentLayout.findViewById(R.id.itemChallengeFuture_name);
        viewHolder.textViewUnit = (TextView)parentLayout.findViewById(R.id.itemChallengeFuture_unit);
    }

    private void initViews() {
        // Both sections are made visible and then one is hidden, so the result depends only on
        // whether a header is set.
        viewHolder.layoutHeader.setVisibility(View.VISIBLE);
        viewHolder.layoutContent.setVisibility(View.VISIBLE);
        int hasGoal = challengeInfo.getHasGoal();
        int challengeType = challengeInfo.getChallengeType();
        String str = challengeInfo.getChallengeHeader();
        if (str!=null) {
            viewHolder.layoutContent.setVisibility(View.GONE);
            String package_name = mContext.getPackageName();
            // The header is a string resource name that is looked up at runtime in the app's own
            // package, and it must exist for the getString call that follows.
            int str_id = mContext.getResources().getIdentifier(str, "string", package_name);
            viewHolder.textViewHeader.setText(mContext.getString(str_id));
        } else {

            viewHolder.layoutHeader.setVisibility(View.GONE);
            // The handler casts the context to MWMainActivity, so the row must be built with that
            // activity as its context.
            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHALLENGE_DETAIL,false,true,challengeInfo);
                }
            });

            String unit;
            // Count and day challenges show the localized times unit, weight loss shows a percent
            // sign, and every other type falls back to km.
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
            viewHolder.textViewDate.setText(getDateString(challengeInfo.getStartTime()));
            // A goal of 12.34 shows as 12.3, with one decimal place in the default locale.
            viewHolder.textViewValue.setText(String.format("%.1f",challengeInfo.getChallengeGoal()));
            viewHolder.textViewName.setText(challengeInfo.getChallengeName());

        }
    }

    public View getView() {
        return parentLayout;
    }

    private String getDateString(long date) {
        // The start time is taken as seconds since the epoch and multiplied by 1000 to give the
        // milliseconds that Date expects.
        CharSequence s = DateFormat.format("yyyy/MM/dd", new Date(date * 1000L));
        return s.toString();
    }
}
