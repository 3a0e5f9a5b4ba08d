/*
 * Binds one race rating to item_race_rating_new: the owner's photo and name, a star score, an
 * optional comment and an ActionLikeCommentView for liking, commenting and changing the rating.
 * Views are cached in a ViewHolder kept as the root's tag, so recycled roots skip the lookups.
 * Comment and like actions run AddRaceRatingCommentTask and SetLikeRaceRatingTask, whose callbacks
 * update the shared RaceRating and redraw the action view. A modify action goes to the
 * RatingViewListener set by the caller. The context must be an MWMainActivity, because the
 * constructor and the comment dialog cast it.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ObjectComment;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.frgs.DialogFragmentComment;
import com.miviria.m1app.frgs.utils.AddRaceRatingCommentTask;
import com.miviria.m1app.frgs.utils.SetLikeRaceRatingTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class RaceRatingView {
    private static final String TAG = RaceRatingView.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;
    private RaceRating raceRating;
    private int index;
    /**
     * Stays null until setRatingViewListener is called, and until then a modify action does
     * nothing.
     */
    private RatingViewListener listener = null;

    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    public interface RatingViewListener {
        void onRatingModify();
    }

    public RaceRatingView(Context mContext, View view, RaceRating raceRating, int index) {
        this.mContext = mContext;
        this.index = index;
        // This cast throws ClassCastException when the view is built with any other kind of
        // context.
        this.mwPref = ((MWMainActivity)mContext).getPref();
        this.raceRating = raceRating;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            view = inflater.inflate(R.layout.item_race_rating_new, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;
            findViews();
            // Later binds of this root read the holder back from the tag instead of searching the
            // layout again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }
        initViews();
    }

    public void setRatingViewListener(RatingViewListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        viewHolder.userIcon = parentLayout.findViewById(R.id.itemRaceRatingNew_userIcon);
        viewHolder.userName = parentLayout.findViewById(R.id.itemRaceRatingNew_userName);
        viewHolder.userScore = parentLayout.findViewById(R.id.itemRaceRatingNew_score);
        viewHolder.userComment = parentLayout.findViewById(R.id.itemRaceRatingNew_userComment);
        viewHolder.likeCommentView = parentLayout.findViewById(R.id.itemRaceRatingNew_actionView);
    }

    private void initViews() {
        RaceRating.Owner owner = raceRating.getOwner();
        if (owner != null && owner.photo_img != null && !TextUtils.isEmpty(owner.photo_img)) {
            UtilsMgr.getImageLoader(mContext)
                    .displayImage(owner.photo_img, viewHolder.userIcon, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(mContext)
                    .displayImage(null, viewHolder.userIcon, UtilsMgr.getDisplayOptions(), null);
        }

        // owner may be null here, as the photo check above allows, so the name is then left empty.
        viewHolder.userName.setText(owner != null ? owner.name : "");
        viewHolder.userScore.setRating(raceRating.getScore());
        String comment = raceRating.getComment();
        // Hidden before the check so that a reused row keeps no stale comment.
        viewHolder.userComment.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(comment)) {
            viewHolder.userComment.setText(comment);
            viewHolder.userComment.setVisibility(View.VISIBLE);
        }
        viewHolder.likeCommentView.setupRaceRating(raceRating);
        // Setting the listener on every bind points the reused action view at this instance's
        // raceRating rather than the one bound before.
        viewHolder.likeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
            @Override
            public void onClickAction(ActionLikeCommentView.MyAction action) {
                prepareAction(action);
            }
        });
    }

    private void prepareAction(ActionLikeCommentView.MyAction action) {
        // ACTION_COMMENT and ACTION_MODIFY each have their own path; any other action is taken as
        // a like.
        switch (action) {
            case ACTION_COMMENT:
                addRatingComment(viewHolder.likeCommentView.getComment());
                break;
            case ACTION_MODIFY:
                prepareModifyRating();
                break;
            default:
                prepareSetLike();
                break;
        }
    }

    private void prepareModifyRating() {
        if (listener != null) {
            listener.onRatingModify();
        }
    }

    /**
     * Opens a DialogFragmentComment through the activity's fragment manager; text the user leaves
     * there goes to addRatingComment, the same path as an inline comment.
     */
    private void prepareLeaveComment() {
        FragmentManager fm = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragmentComment fragDialogComment = new DialogFragmentComment();
        fragDialogComment.setDialogListener(new DialogFragmentComment.DialogListener() {
            @Override
            public void leaveComment(String comment) {
                addRatingComment(comment);
            }
        });
        fragDialogComment.show(ft, "DialogFragmentComment");
    }

    /**
     * Sends the comment text as the caller gives it; this method does not check for empty text.
     */
    private void addRatingComment(String comment) {
        AddRaceRatingCommentTask task = new AddRaceRatingCommentTask(mContext, raceRating, comment);
        task.setRatingCommentCallback(new AddRaceRatingCommentTask.RatingCommentCallback() {
            @Override
            public void onFinish(boolean result, ObjectComment objectComment) {
                if (result) {
                    if (objectComment != null) {
                        // On success with a returned comment, the local count goes up by one, for
                        // example 2 to 3, and the comment is appended before the action view is
                        // redrawn.
                        raceRating.setCommentCount(raceRating.getCommentCount() + 1);
                        raceRating.appendComment(objectComment);
                        viewHolder.likeCommentView.setupRaceRating(raceRating);
                    }
                }
                // Runs on failure too, so the loading indicator is dismissed whenever the task
                // reports back.
                hideLoadingAction();
            }
        });
        task.execute();
    }

    private void hideLoadingAction() {
        if (viewHolder != null && viewHolder.likeCommentView != null) {
            viewHolder.likeCommentView.dismissCommentLoading();
        }
    }

    private void prepareSetLike() {
        SetLikeRaceRatingTask task = new SetLikeRaceRatingTask(mContext, raceRating);
        task.setLikeRaceRatingCallback(new SetLikeRaceRatingTask.LikeRaceRatingCallback() {
            @Override
            public void onFinish(boolean result, long liked, long likedCount) {
                if (result) {
                    // The liked flag and the count are taken from the task's result as reported,
                    // not counted up locally.
                    raceRating.setIsLiked(liked);
                    raceRating.setLikeCount(likedCount);
                    viewHolder.likeCommentView.setupRaceRating(raceRating);
                }
            }
        });
        task.execute();
    }

    public View getView() {
        return parentLayout;
    }

    /**
     * Caches the child views looked up in findViews for one inflated root.
     */
    class ViewHolder {
        RelativeLayout parentLayout;
        BezelImageView userIcon;
        TextView userName, userComment;
        RatingBar userScore;
        ActionLikeCommentView likeCommentView;

        ViewHolder() {

        }
    }
}
