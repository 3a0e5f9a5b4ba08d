/*
 * Builds one row of the past challenges list as a plain object around an inflated layout, which
 * getView returns. A row is a section header when the challenge has a header resource name.
 * Otherwise it is a tappable content row with the name and, for earned challenges, a medal image.
 * Either kind can also show a description. The constructor finds the child views into a ViewHolder
 * and tags the root with it before initViews fills them.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.UtilsMgr;

public class ChallengePastView {

    private static final String TAG = "ChallengePastView";

    private Context mContext;

    private ChallengeInfo challengeInfo;

    private RelativeLayout parentLayout;

    private ViewHolder viewHolder;

    public ChallengePastView(Context context, View convertView, ChallengeInfo challenge) {
        this.mContext = context;
        this.challengeInfo = challenge;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The passed convertView is replaced by a new inflation with no parent, so every instance
        // builds fresh views.
        convertView = inflater.inflate(R.layout.item_challenge_past, null);

        viewHolder = new ViewHolder();

        parentLayout = (RelativeLayout) convertView;

        findViews();
        convertView.setTag(viewHolder);

        initViews();
    }

    class ViewHolder {
        LinearLayout layoutHeader;
        TextView textViewHeader;
        LinearLayout layoutContent;
        ImageView imageViewAward;
        TextView challengeName;
        TextView textViewDescription;
    }

    private void findViews() {
        viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemChallengePast_header);
        viewHolder.textViewHeader = (TextView)parentLayout.findViewById(R.id.itemChallengePast_headerText);
        viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemChallengePast_content);
        viewHolder.imageViewAward = (ImageView) parentLayout.findViewById(R.id.itemChallengePast_award);
        viewHolder.challengeName = (TextView)parentLayout.findViewById(R.id.itemChallengePast_challengeName);
        viewHolder.textViewDescription = (TextView)parentLayout.findViewById(R.id.itemChallengePast_description);
    }

    private void initViews() {
        // Both sections are reset to visible and then one is hidden, so exactly one of header and
        // content shows.
        viewHolder.layoutHeader.setVisibility(View.VISIBLE);
        viewHolder.layoutContent.setVisibility(View.VISIBLE);
        String str = challengeInfo.getChallengeHeader();
        if (str!=null) {
            viewHolder.layoutContent.setVisibility(View.GONE);
            String package_name = mContext.getPackageName();
            // The header names a string resource in the app's package, and getString needs that
            // name to resolve.
            int str_id = mContext.getResources().getIdentifier(str, "string", package_name);
            viewHolder.textViewHeader.setText(mContext.getString(str_id));
        } else {
            viewHolder.layoutHeader.setVisibility(View.GONE);
            // A tap opens the challenge detail screen through MWMainActivity, so the context must
            // be that activity.
            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHALLENGE_DETAIL, false, true, challengeInfo);
                }
            });

            viewHolder.challengeName.setText(challengeInfo.getChallengeName());
            // The medal stays hidden unless the achieve time is positive; in that case it is shown
            // even if there is no URL to load.
            viewHolder.imageViewAward.setVisibility(View.GONE);
            if (challengeInfo.getAchieveTime() > 0) {
                String iconUrl = challengeInfo.getMedalUrl();
                if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
                    UtilsMgr.getImageLoader(mContext).displayImage(iconUrl, viewHolder.imageViewAward, UtilsMgr.getDisplayOptions(), null);
                }
                viewHolder.imageViewAward.setVisibility(View.VISIBLE);
            }
        }

        String description = challengeInfo.getDescriptionNew();
        // The description applies to header and content rows alike, and an empty or null one
        // leaves the view as the layout sets it.
        if (!TextUtils.isEmpty(description)){
            viewHolder.textViewDescription.setText(description);
            viewHolder.textViewDescription.setVisibility(View.VISIBLE);
        }

    }

    public View getView() {
        return parentLayout;
    }
}
