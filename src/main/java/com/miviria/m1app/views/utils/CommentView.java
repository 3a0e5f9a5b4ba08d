/*
 * Renders one comment row: it inflates a layout, fills in the author icon, name and time, shows
 * the body as either text or an image, and lets the user like the comment or open the author's
 * dashboard. The constructor inflates the layout first, then findViews binds the child views, then
 * initViews fills them. The views must be found before any setter runs. refreshLikeInfo draws the
 * like state from the held ObjectComment. prepareSetLike updates that same object after a
 * successful request and calls refreshLikeInfo again, so the row always redraws from the comment
 * object.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.ObjectComment;
import com.miviria.m1app.datas.UserBasicInfo;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.SetCommentLikeTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class CommentView extends RelativeLayout {

	private final static String TAG = "CommentView";

	private Context mContext;

	/**
	 * Comment shown by this row; it is also changed in place when a like request succeeds.
	 */
	private ObjectComment mComment;

	ImageView imageViewUserIcon;
	TextView textViewUserName;
	TextView textViewComment;
	TextView textViewCommentTime;
	ImageView imageViewLike;
	TextView textViewLikeCount;
	View divider;
	BezelImageView imageView;

	/**
	 * The comment is bound only here and the row has no setter to rebind it, so each comment needs
	 * its own view.
	 */
	public CommentView(Context context, AttributeSet attrs, ObjectComment comment) {
		super(context, attrs);

		inflate(context, R.layout.subitem_daily_record, this);

		mContext = context;
		mComment = comment;

		findViews();
		initViews();
	}

	private void findViews() {
		imageViewUserIcon = (ImageView) findViewById(R.id.commentItem_profileImage);
		textViewUserName = (TextView) findViewById(R.id.commentItem_profileText);
		textViewComment = (TextView) findViewById(R.id.commentItem_commentText);
		textViewCommentTime = (TextView) findViewById(R.id.commentItem_commentTime);
		imageViewLike = (ImageView) findViewById(R.id.commentItem_likeImage);
		textViewLikeCount = (TextView) findViewById(R.id.commentItem_likeText);
		divider = findViewById(R.id.commentItem_divider);
		imageView = (BezelImageView) findViewById(R.id.commentItem_commentImage);
	}

	private void initViews() {
        refreshLikeInfo();
		
		String userIcon = mComment.getUserIcon();
        // With no icon string the icon view keeps what the layout gives it.
        if (!(userIcon == null || TextUtils.isEmpty(userIcon))) {
        	UtilsMgr.getImageLoader(mContext).displayImage(userIcon, imageViewUserIcon, UtilsMgr.getDisplayOptions(), null);
        }

        textViewUserName.setText(mComment.getUserName()+"  ");
        
        // Both content views start hidden and exactly one is shown again below, so a row never
        // shows text and image together.
        textViewComment.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        
        String comment = mComment.getUserComment();
        // Content type 1 treats getUserComment as an image location for the image loader; any
        // other value, including 0, shows it as plain text.
        if (mComment.getContentType() != 1) {
			textViewComment.setVisibility(View.VISIBLE);
			textViewComment.setText(comment);
		} else {
			imageView.setVisibility(View.VISIBLE);
			UtilsMgr.getImageLoader(mContext).displayImage(comment, imageView, UtilsMgr.getDisplayOptions(), null);
		}
        
        // Tapping the icon and tapping the name both lead to the same author dashboard.
        imageViewUserIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				replacePersonal();
			}
		});
        
        textViewUserName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				replacePersonal();
			}
		});
        
        textViewCommentTime.setText(Consts.getDateFormatWithType(mComment.getCommentTime(), 7));
	}

    /**
     * Redraws the like icon and count from mComment. A liked comment shows the liked drawable and
     * drops its click listener, so it can't be liked twice from this row. An unliked one gets a
     * listener that starts prepareSetLike. The count is the size of getLikeUsers, taken as 0 when
     * the list is null.
     */
    private void refreshLikeInfo() {
        // Hidden on every refresh so that a zero count stays hidden; it is shown again only when
        // at least one like user exists, e.g. two users show "2".
        textViewLikeCount.setVisibility(View.GONE);
        if (mComment.getLikeStatus()) {
            imageViewLike.setImageResource(R.drawable._ic_liked);
            imageViewLike.setOnClickListener(null);
        } else {
            imageViewLike.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    prepareSetLike();
                }
            });
        }
        int likeCount = 0;
        if (mComment.getLikeUsers() != null) {
            likeCount = mComment.getLikeUsers().size();
        }

        if (likeCount > 0) {
            textViewLikeCount.setText(String.valueOf(likeCount));
            textViewLikeCount.setVisibility(View.VISIBLE);
        }
    }
	
    /**
     * Sends a like request for this comment's id. Only when the task reports success does it
     * append the current user, taken from the activity's stored profile, to the like list, mark
     * the comment liked and redraw. A failed request leaves both the comment and the row
     * unchanged.
     */
    private void prepareSetLike() {
        SetCommentLikeTask commentLikeTask = new SetCommentLikeTask(mContext, String.valueOf(mComment.getCommentId()));
        commentLikeTask.setupTaskCallback(new SetCommentLikeTask.TaskCallback() {
            
            @Override
            public void onFinish(boolean result) {
                if (result) {
                    // The context is cast to MWMainActivity, so this view must be created with
                    // that activity. The profile uid string must parse as a long, or parseLong
                    // throws NumberFormatException.
                    UserProfile userProfile = ((MWMainActivity) mContext).getPref().getUserProfile();
                    UserBasicInfo userBasicInfo = new UserBasicInfo();
                    userBasicInfo.setUid(Long.parseLong(userProfile.uid));
                    userBasicInfo.setName(userProfile.name);
                    userBasicInfo.setIcon(userProfile.img_path);
                    
                    ArrayList<UserBasicInfo> likeUsers = mComment.getLikeUsers();
                    // A null like list is replaced by a new one, so the first like shows a count
                    // of 1.
                    if (likeUsers == null) {
                        likeUsers = new ArrayList<UserBasicInfo>();
                    }
                    likeUsers.add(userBasicInfo);
                    mComment.setLikeUsers(likeUsers);
                    mComment.setIsLike(true);
                    refreshLikeInfo();
                }
            }
        });
        commentLikeTask.execute();
    }
    
    /**
     * Builds a Like carrying the comment author's id, name and icon and hands it to the activity
     * to show the DASHBOARD fragment; this also needs an MWMainActivity context.
     */
    private void replacePersonal() {
		Like likeUser = new Like();
		likeUser.setId(String.valueOf(mComment.getUserId()));
		likeUser.setName(mComment.getUserName());
		likeUser.setImgUrl(mComment.getUserIcon());
		((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, likeUser);
	}
}
