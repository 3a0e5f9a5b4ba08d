/*
 * Binds a Friend to a row of the friend list, either reusing a row passed in or inflating
 * item_friend and tagging it with a new ViewHolder. initViews shows the avatar, the decoded name,
 * a "country, N follower" line and the follow or unfollow control. The control is hidden on the
 * signed-in user's own row. Tapping the control starts UrFollowTask or UrUnfollowTask with this
 * object. followFinish and unfollowFinish adjust the stored follower count and switch the button.
 * Touching the row highlights it, and releasing it opens that friend's dashboard. The context must
 * be an MWMainActivity, because the constructor and the handlers cast it.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.UrFollowTask;
import com.miviria.m1app.frgs.utils.UrUnfollowTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

/**
 * FriendItemView is used for showing the friend list.
 */
public class FriendItemView {
    private Context mContext;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    private MWStringMgr mStrMgr;
    private Friend mFriend;
    private int mUserUnit;
    /**
     * Read in initViews to compare the friend's id with the signed-in uid.
     */
    private MwPref mwPref;

    /**
     * Initial object and view.
     */
    public FriendItemView(Context context, View v,
                          Friend friend) {
        // The three casts below throw ClassCastException unless context is an MWMainActivity.
        mContext = context;
        mFriend = friend;
        mwPref = ((MWMainActivity) context).getPref();
        mUserUnit = ((MWMainActivity) mContext).getPref().getUserDistanceUnit();
        mStrMgr = ((MWMainActivity) mContext).getPref().getStrMgr();

        // A non-null v must be a row built earlier by this class, because its tag is cast to
        // ViewHolder. On reuse, findViews is skipped since the holder already holds the child
        // references.
        if (v == null) {
            // Inflate a new view
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.item_friend, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;
            findViews();
            view.setTag(viewHolder);
        } else {
            // Reuse view
            viewHolder = (ViewHolder) v.getTag();
            parentLayout = (RelativeLayout) v;
        }
        // Runs on both paths, so a reused row is fully rebound to the new friend.
        initViews();
    }

    public View getView() {
        return parentLayout;
    }

    void findViews() {
        viewHolder.friendItem = (RelativeLayout)parentLayout.findViewById(R.id.friendItem);
        viewHolder.profileImage = (BezelImageView)parentLayout.findViewById(R.id.friendItem_profileImage);
        viewHolder.profileText = (TextView)parentLayout.findViewById(R.id.friendItem_profileText);
        viewHolder.infoText = (TextView)parentLayout.findViewById(R.id.friendItem_infoText);
        viewHolder.followImage = (ImageView)parentLayout.findViewById(R.id.friendItem_followImage);
        viewHolder.followText = (TextView)parentLayout.findViewById(R.id.friendItem_followText);
        viewHolder.layoutFollow = (LinearLayout)parentLayout.findViewById(R.id.friendItem_followFrame);
    }

    /*
        Init the text of views.
     */
    void initViews() {
        // Reset to VISIBLE first, because a reused row may have been hidden for the user's own
        // entry.
        viewHolder.layoutFollow.setVisibility(View.VISIBLE);
        if(mFriend.getId().equals(mwPref.getUid())) {
            viewHolder.layoutFollow.setVisibility(View.GONE);
        }

        String url = mFriend.getImgUrl();

        // With no URL the loader is still called, so it drops any pending load and clears the
        // previous friend's picture on a reused row.
        if (url != null && !TextUtils.isEmpty(url)) {
            UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(url,
                    viewHolder.profileImage, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(null,
                    viewHolder.profileImage, UtilsMgr.getDisplayOptions(), null);
        }

        // fromHtml turns markup and entities in the name into plain text, so "A&amp;B" shows as
        // "A&B".
        viewHolder.profileText.setText(Html.fromHtml(mFriend.getName()).toString());
        viewHolder.profileText.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));

        // A country becomes a prefix: "Japan" with 12 followers gives "Japan, 12 " followed by the
        // follower string. A null or empty country gives just "12 ".
        String location = mFriend.getCountryName();
        if(location!=null && !TextUtils.isEmpty(location))
            location += ", ";
        else
            location = "";
        int follow_cnt = mFriend.getFollowerNum();
        viewHolder.infoText.setText(location + String.valueOf(follow_cnt) + " " + mStrMgr.getString(R.string.follower));

        if (mFriend.isFriend()) {
            viewHolder.followImage.setImageResource(R.drawable._ic_unfollow);
            viewHolder.followText.setText(R.string.unfollow);
        } else {
            viewHolder.followImage.setImageResource(R.drawable._ic_follow);
            viewHolder.followText.setText(R.string.follow);
        }

        viewHolder.followImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFriend is checked when the tap happens, not when the row was bound, so the
                // task matches the friend's current state.
                if (mFriend.isFriend()) {
                    new UrUnfollowTask(parentLayout.getContext(), mFriend, FriendItemView.this).execute();
                } else {
                    new UrFollowTask(parentLayout.getContext(), mFriend, FriendItemView.this).execute();
                }
            }
        });

        // Returning true consumes every event, so the row gets the rest of the gesture after
        // ACTION_DOWN. DOWN turns the row light gray. UP opens the dashboard and then falls
        // through with CANCEL to restore white.
        viewHolder.friendItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewHolder.friendItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                        break;
                    case MotionEvent.ACTION_UP:
                        ((MWMainActivity) parentLayout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, mFriend);
                        // falls through to restore the background
                    case MotionEvent.ACTION_CANCEL:
                        viewHolder.friendItem.setBackgroundColor(Color.WHITE);
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Lowers the stored follower count by one, with a floor of zero: 3 becomes 2, and 0 stays 0.
     * The new count is written back to the Friend, so a later rebind shows the same number. The
     * button is then set to follow.
     */
    public void unfollowFinish() {
        int follow_cnt = mFriend.getFollowerNum();
        follow_cnt -= 1;
        if(follow_cnt < 0)
            follow_cnt = 0;
        mFriend.setFollowerNum(follow_cnt);
        String location = mFriend.getCountryName();
        if(location!=null && !TextUtils.isEmpty(location))
            location += ", ";
        else
            location = "";
        viewHolder.infoText.setText(location + String.valueOf(follow_cnt) + " " +mStrMgr.getString(R.string.follower));
        viewHolder.followImage.setImageResource(R.drawable._ic_follow);
        viewHolder.followText.setText(R.string.follow);
    }

    /**
     * Raises the stored count by one with no upper bound, writes it back to the Friend, redraws
     * the info line and sets the button to unfollow.
     */
    public void followFinish() {
        int follow_cnt = mFriend.getFollowerNum();
        follow_cnt += 1;
        mFriend.setFollowerNum(follow_cnt);
        String location = mFriend.getCountryName();
        if(location!=null && !TextUtils.isEmpty(location))
            location += ", ";
        else
            location = "";
        viewHolder.infoText.setText(location + String.valueOf(follow_cnt) + " " +mStrMgr.getString(R.string.follower));
        viewHolder.followImage.setImageResource(R.drawable._ic_unfollow);
        viewHolder.followText.setText(R.string.unfollow);
    }

    /**
     * View holder reference.
     */
    class ViewHolder {
        RelativeLayout friendItem;
        BezelImageView profileImage;
        TextView profileText;
        TextView infoText;
        ImageView followImage;
        TextView followText;
        LinearLayout layoutFollow;
    }
}
