/*
 * Binds one race plan to item_race_plan_new and handles like and comment actions on it. The
 * constructor reads a ViewHolder from a recycled view's tag or inflates the layout and caches a
 * new one, then initViews shows the owner, race item and comment and wires up
 * ActionLikeCommentView. Actions start an AddRacePlanCommentTask or a SetLikeRacePlanTask. Their
 * callbacks update the shared RacePlan counts and redraw the action view only while the holder is
 * still bound to that plan.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.ObjectComment;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RacePlan;
import com.miviria.m1app.frgs.utils.AddRacePlanCommentTask;
import com.miviria.m1app.frgs.utils.SetLikeRacePlanTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class RacePlanItemViewNew {
    private static final String TAG = RacePlanItemView.class.getSimpleName();

    private Context mContext;
    private Race mRace;
    /**
     * The plan object is the caller's own, so counts changed in the callbacks show up wherever
     * that object is used.
     */
    private RacePlan racePlan;
    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    public RacePlanItemViewNew(Context mContext, View view, Race mRace, RacePlan racePlan) {
        this.mContext = mContext;
        this.mRace = mRace;
        this.racePlan = racePlan;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.item_race_plan_new, null);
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

    private void findViews() {
        viewHolder.userIcon = parentLayout.findViewById(R.id.itemRacePlanNew_userIcon);
        viewHolder.textViewName = parentLayout.findViewById(R.id.itemRacePlanNew_userName);
        viewHolder.textViewRaceItem = parentLayout.findViewById(R.id.itemRacePlanNew_item);
        viewHolder.textViewComment = parentLayout.findViewById(R.id.itemRacePlanNew_comment);
        viewHolder.likeCommentView = parentLayout.findViewById(R.id.itemRacePlanNew_actionView);
    }

    private void initViews() {
        RacePlan.Owner owner = racePlan.getOwner();
        // Recording the bound plan lets the task callbacks tell whether this recycled holder now
        // shows another plan before they redraw it.
        viewHolder.boundPlan = racePlan;
        if (owner != null && owner.photo_img != null && !TextUtils.isEmpty(owner.photo_img)) {
            UtilsMgr.getImageLoader(mContext)
                    .displayImage(owner.photo_img, viewHolder.userIcon, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(mContext)
                    .displayImage(null, viewHolder.userIcon, UtilsMgr.getDisplayOptions(), null);
        }

        // owner may be null, as the photo check above allows.
        viewHolder.textViewName.setText(owner != null ? owner.name : "");
        // The label is the upcoming-status text, a space, and the race item string looked up by
        // the plan's numeric item id converted to a string.
        String item = String.format("%s %s"
                , mContext.getString(R.string.item_race_upcoming_status)
                , mRace.getRaceItemString(String.valueOf(racePlan.getRaceItemId())));
        viewHolder.textViewRaceItem.setText(item);
        String comment = racePlan.getComment();
        // Hidden first so that a reused row without a comment does not show the previous plan's
        // text.
        viewHolder.textViewComment.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(comment)) {
            viewHolder.textViewComment.setText(comment);
            viewHolder.textViewComment.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind, so the holder's action view reports to the newest
        // instance built on it.
        viewHolder.likeCommentView.setupRacePlan(racePlan);
        viewHolder.likeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
            @Override
            public void onClickAction(ActionLikeCommentView.MyAction action) {
                prepareAction(action);
            }
        });
    }

    private void prepareAction(ActionLikeCommentView.MyAction action) {
        // Only ACTION_COMMENT sends the typed comment; every other action value is treated as a
        // like.
        switch (action) {
            case ACTION_COMMENT:
                addComment(viewHolder.likeCommentView.getComment());
                break;
            default:
                prepareSetLike();
                break;
        }
    }

    public View getView() {
        return parentLayout;
    }

    class ViewHolder {
        RelativeLayout parentLayout;
        BezelImageView userIcon;
        TextView textViewName, textViewRaceItem, textViewComment;
        ActionLikeCommentView likeCommentView;
        /**
         * The callbacks compare this field by reference, not by equality.
         */
        RacePlan boundPlan;

        ViewHolder() {

        }
    }

    private void addComment(String comment) {
        // An empty comment returns before any task starts, so no callback runs for it.
        if (TextUtils.isEmpty(comment)) return;

        AddRacePlanCommentTask task = new AddRacePlanCommentTask(mContext, racePlan, comment);
        task.setRacePlanCommentCallback(new AddRacePlanCommentTask.RacePlanCommentCallback() {
            @Override
            public void onFinish(boolean result, ObjectComment objectComment) {
                if (result) {
                    if (objectComment != null) {
                        // After success the count goes up by one locally, for example 3 becomes 4,
                        // and the returned comment is appended.
                        racePlan.setCommentCount(racePlan.getCommentCount() + 1);
                        racePlan.appendComment(objectComment);
                        if (viewHolder.boundPlan == racePlan) {
                            viewHolder.likeCommentView.setupRacePlan(racePlan);
                        }
                    }
                }
                // Reached for both failed and successful results, so the loading state ends
                // whenever the task reports back.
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
        SetLikeRacePlanTask task = new SetLikeRacePlanTask(mContext, racePlan);
        task.setLikeRacePlanCallback(new SetLikeRacePlanTask.LikeRacePlanCallback() {
            @Override
            public void onFinish(boolean result, long liked, long likedCount) {
                if (result) {
                    // Success marks the plan liked and adds one to the local count, for example 7
                    // becomes 8, instead of reading the liked values passed to the callback.
                    racePlan.setIsLiked(1);
                    racePlan.setLikeCount(racePlan.getLikeCount() + 1);
                    if (viewHolder.boundPlan == racePlan) {
                        viewHolder.likeCommentView.setupRacePlan(racePlan);
                    }
                }
            }
        });
        task.execute();
    }
}
