/*
 * Custom layout that shows, for one race rating, race plan or training record, a like button and
 * like summary, a short comment list with a "see more" expander, a comment input bar and a
 * photo-adding menu. The host calls one setup method with the item, which stores it in a field and
 * fills the widgets through refreshLikeStatus, refreshLikeInfo and refreshComments. Clicks are
 * passed as MyAction values to the single listener from setActionListener, and the host does the
 * actual work. After a comment is confirmed, the host reads the text with getComment and calls
 * dismissCommentLoading when done. Expanding comments for a training record can start a background
 * fetch whose result rebuilds the list through displayMoreComments.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ObjectComment;
import com.miviria.m1app.datas.RacePlan;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserBasicInfo;
import com.miviria.m1app.frgs.utils.GetEventCommentsTask;
import com.miviria.m1app.frgs.utils.GetRecordCommentsTask;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.utils.CommentView;

import java.util.ArrayList;
import java.util.Collections;

public class ActionLikeCommentView extends RelativeLayout {
    private static final String TAG = ActionLikeCommentView.class.getSimpleName();

    /**
     * Kinds of click passed to the listener. ACTION_COMMENT comes from the confirm text, not from
     * the comment button, which only opens and closes the input bar.
     */
    public static enum MyAction{
        ACTION_LIKE,
        ACTION_COMMENT,
        ACTION_MORE_DETAIL,
        ACTION_MODIFY,
        ACTION_SHOW_LIKE_LIST,
        ACTION_CHOOSE_PHOTO,
        ACTION_TAKE_PICTURE,
    }

    /**
     * Only one listener is kept; while it is null, clicks still animate and toggle bars but
     * nothing is reported.
     */
    public static interface MyActionListener{
        public void onClickAction(MyAction action);
    }

    private RadioButton radioChoosePhoto, radioTakePicture;
    private RadioGroup radioFunctions;

    /**
     * One scale animation shared by the like, comment, more-detail and modify buttons; it is
     * started on whichever view was tapped.
     */
    Animation animScale;

    /**
     * Items last passed to the setup methods; a setup call does not clear the other two fields,
     * and the see-more handler reads all three.
     */
    private RaceRating mRaceRating = null;
    private RacePlan racePlan = null;
    private TrainingRecord trainingRecord = null;

    private EditText editTextMessage;

    private ImageButton imageButtonAdd;

    private TextView textViewLike,
                    textViewLikeFirstName, textViewLikePeople, textViewAnd,
                    textViewComments, textViewConfirm;

    private LinearLayout layoutLike, layoutComment, layoutMessageBar, layoutModify;

    private LinearLayout layoutComments, layoutLikeInfo, layoutSeeMore, layoutMoreDetail;

    private LinearLayout layoutLoading;

    private ImageView imageViewLike;

    private TextView moreText;

    private View sepMoreComments;

    private MwPref mwPref;

    private InputMethodManager inputMethodManager;

    /**
     * Kept only as the source of the window token that is used to hide the soft keyboard.
     */
    private View currentView;

    private Context mContext;

    private MyActionListener listener = null;

    /**
     * The layout is inflated before findViews, which looks up its children, and initViews must run
     * after findViews because it sets visibility and listeners on those children.
     */
    public ActionLikeCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_like_comment, this);
        mContext = context;
        // The context must be an MWMainActivity; any other context fails this cast.
        mwPref = ((MWMainActivity)mContext).getPref();

        animScale = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);

        currentView = this;
        inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        findViews();
        initViews();
    }

    public void setActionListener(MyActionListener listener){
        this.listener = listener;
    }

    /**
     * Caches every child of view_like_comment that the rest of the class touches, so later code
     * never looks views up again.
     */
    private void findViews(){
        layoutMoreDetail = (LinearLayout) findViewById(R.id.viewLikeAndComment_moreDetail);
        moreText = (TextView) findViewById(R.id.viewLikeAndComment_moreText);

        layoutLike = (LinearLayout) findViewById(R.id.viewLikeAndComment_likeFrame);
        layoutComment = (LinearLayout) findViewById(R.id.viewLikeAndComment_comment);
        layoutLikeInfo = (LinearLayout) findViewById(R.id.viewLikeAndComment_likeInfoLayout);
        layoutSeeMore = (LinearLayout) findViewById(R.id.viewLikeAndComment_seeMoreLayout);

        textViewLikeFirstName = (TextView) findViewById(R.id.viewLikeAndComment_likeFirstName);
        textViewLikePeople = (TextView) findViewById(R.id.viewLikeAndComment_likePeople);

        sepMoreComments = findViewById(R.id.viewLikeAndComment_moreCommentsSep);

        textViewComments = (TextView) findViewById(R.id.viewLikeAndComment_moreComments);
        imageViewLike = (ImageView) findViewById(R.id.viewLikeAndComment_like);

        textViewAnd = (TextView) findViewById(R.id.viewLikeAndComment_and);
        layoutComments = (LinearLayout) findViewById(R.id.viewLikeAndComment_commentList);

        textViewLike = (TextView) findViewById(R.id.viewLikeAndComment_likeText);

        layoutModify = (LinearLayout) findViewById(R.id.viewLikeAndComment_modify);
        layoutMessageBar = (LinearLayout) findViewById(R.id.viewLikeAndComment_commentBar);

        imageButtonAdd = (ImageButton) findViewById(R.id.viewLikeAndComment_add);

        editTextMessage = (EditText) findViewById(R.id.viewLikeAndComment_message);

        textViewConfirm = (TextView) findViewById(R.id.viewLikeAndComment_confirm);

        radioFunctions = (RadioGroup)findViewById(R.id.viewLikeAndComment_radioGroup);
        radioChoosePhoto = (RadioButton)findViewById(R.id.viewLikeAndComment_choosePhoto);
        radioTakePicture = (RadioButton)findViewById(R.id.viewLikeAndComment_takePicture);

        layoutLoading = (LinearLayout) findViewById(R.id.viewLikeAndComment_loading);
    }

    /**
     * The loading row, message bar, more-detail button and modify button start hidden;
     * setMoreLayoutEnable, checkRatingOwner and the confirm click show them later.
     */
    private void initViews(){
        layoutLoading.setVisibility(View.GONE);

        layoutMessageBar.setVisibility(View.GONE);

        layoutMoreDetail.setVisibility(View.GONE);
        layoutModify.setVisibility(View.GONE);

        layoutMoreDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                if(listener != null){
                    listener.onClickAction(MyAction.ACTION_MORE_DETAIL);
                }
            }
        });

        layoutLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                if(listener != null){
                    listener.onClickAction(MyAction.ACTION_LIKE);
                }
            }
        });

        layoutComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                // Tapping comment only toggles the input bar; the listener is not told until the
                // confirm text is tapped.
                refreshMessageBar();
            }
        });

        // The listener runs first, so the host can still read the typed text with getComment.
        // After that the loading row stays visible until dismissCommentLoading, and
        // refreshMessageBar flips the bar, which closes it when it was opened by the comment
        // button.
        textViewConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClickAction(MyAction.ACTION_COMMENT);
                }
                layoutLoading.setVisibility(VISIBLE);
                hideFunctionBar();
                refreshMessageBar();
            }
        });

        // Hides the "view N comments" label and expands the list. Only a training record can load
        // more comments here: when none is set, the handler returns after the race item fields
        // have been read into locals.
        layoutSeeMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewComments.setVisibility(GONE);
                sepMoreComments.setVisibility(GONE);
                layoutComments.setVisibility(VISIBLE);

                // The number of comment views already shown decides which case runs: none yet, up
                // to ten (fetch from the server), or more than ten (add from the loaded list).
                int currentCommentCount = layoutComments.getChildCount();
                ArrayList<ObjectComment> objectComments = null;
                long totalCommentCount = 0;

                if(mRaceRating != null){
                    objectComments = mRaceRating.getObjectComments();
                    totalCommentCount = mRaceRating.getCommentCount();
                }

                if(racePlan != null){
                    objectComments = racePlan.getObjectComments();
                    totalCommentCount = racePlan.getCommentCount();
                }

                if(trainingRecord == null){
                    return;
                }

                if(trainingRecord != null) {
                    totalCommentCount = trainingRecord._comment_cnt;

                    // record types 2 and 3 keep their comment total separately
                    if(trainingRecord.recordType == 2
                            || trainingRecord.recordType == 3){
                        totalCommentCount = trainingRecord.getCommentTotal();
                    }

                    // When the record has comments, they are copied into a new list. When it has
                    // none, objectComments keeps whatever a race item set above, and if that is
                    // null the handler ends.
                    ArrayList<TrainingRecord.Comment> comments = trainingRecord._comments;
                    if(comments.size() > 0){
                        objectComments = new ArrayList<>();
                        for(int i = 0;i < comments.size();i++){
                            ObjectComment ojc = comments.get(i).toObjectComment();
                            objectComments.add(ojc);
                        }
                    }
                    if(objectComments == null){
                        return;
                    }
                    // The reversal is done in place, on the list that is shown and indexed below.
                    Collections.reverse(objectComments);
                    int objectCommentLength = objectComments.size();

                    // First expansion shows at most ten comments. Example: with 25 loaded and a
                    // total of 40, numOfComments is 10, the label reads 30 more, and views 0 to 9
                    // are added.
                    if(currentCommentCount == 0){
                        // initial
                        int index = 0;
                        int numOfComments = 10;
                        if(objectCommentLength <= numOfComments){
                            numOfComments = objectCommentLength;
                        }

                        if(totalCommentCount > numOfComments) {
                            textViewComments.setVisibility(VISIBLE);
                            textViewComments.setText(String.format(mContext.getString(R.string.view_comments), totalCommentCount - numOfComments));
                        }

                        for(; index < numOfComments; index++){
                            CommentView commentView;
                            commentView = new CommentView(mContext, null, objectComments.get(index));
                            layoutComments.addView(commentView);
                        }
                    }else if(currentCommentCount < totalCommentCount){

                        if (currentCommentCount <= 10) {
                            if (trainingRecord.recordType == 2
                                    || trainingRecord.recordType == 3) {
                                GetEventCommentsTask task = new GetEventCommentsTask(mContext, trainingRecord._id, trainingRecord.recordType);
                                task.setTaskCallback(new GetEventCommentsTask.TaskCallback() {
                                    @Override
                                    public void onFinish(boolean isSuccess, ArrayList<TrainingRecord.Comment> data) {
                                        if (isSuccess) {
                                            displayMoreComments(data);
                                        }
                                    }
                                });
                                task.execute();
                            } else {
                                GetRecordCommentsTask task = new GetRecordCommentsTask(mContext, trainingRecord._id);
                                task.setupTaskCallback(new GetRecordCommentsTask.TaskCallback() {
                                    @Override
                                    public void onFinish(boolean isSuccess, ArrayList<TrainingRecord.Comment> data) {
                                        if (isSuccess) {
                                            displayMoreComments(data);
                                        }
                                    }
                                });
                                task.execute();
                            }
                        }else {
                                // With more than ten views shown, views are added while walking
                                // down the loaded list. Example: 15 views and 20 loaded gives
                                // index 14 down to 10, adding 5 views; because 15 < 20, the label
                                // reads 20 - 10 = 10.
                                int index = currentCommentCount - 1;

                                int numOfComments = 10;
                                if(objectCommentLength <= numOfComments){
                                    numOfComments = objectCommentLength;
                                }

                                for(; index >= numOfComments; index--){
                                    CommentView commentView;
                                    commentView = new CommentView(mContext, null, objectComments.get(index));
                                    layoutComments.addView(commentView);
                                }

                                if(currentCommentCount < objectCommentLength) {
                                    textViewComments.setVisibility(VISIBLE);
                                    if(objectCommentLength > numOfComments) {
                                        textViewComments.setText(String.format(mContext.getString(R.string.view_comments), objectCommentLength - numOfComments));
                                    }
                                }
                            }
                    }
                }
            }
        });

        layoutModify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                if(listener != null){
                    listener.onClickAction(MyAction.ACTION_MODIFY);
                }
            }
        });

        imageButtonAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAddStatus();
            }
        });

        radioChoosePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClickAction(MyAction.ACTION_CHOOSE_PHOTO);
                }
                refreshAddStatus();
            }
        });

        radioTakePicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClickAction(MyAction.ACTION_TAKE_PICTURE);
                }
                refreshAddStatus();
            }
        });

    }

    /**
     * Stores the fetched list on the record and clears the current views. The list is then
     * reversed in place, so the stored _comments ends up reversed too, and one view is added for
     * each comment. A null list leaves the comment area empty.
     */
    private void displayMoreComments(ArrayList<TrainingRecord.Comment> tmpTrainingRecordComments){
        trainingRecord._comments = tmpTrainingRecordComments;

        if(layoutComments.getChildCount() > 0){
            layoutComments.removeAllViews();
        }

        ArrayList<ObjectComment> data = new ArrayList<>();

        if(tmpTrainingRecordComments != null){
            Collections.reverse(tmpTrainingRecordComments);
        }

        if(tmpTrainingRecordComments != null && tmpTrainingRecordComments.size() > 0) {
            for (int i = 0; i < tmpTrainingRecordComments.size(); i++) {
                TrainingRecord.Comment comment = tmpTrainingRecordComments.get(i);
                data.add(comment.toObjectComment());
            }
        }
        CommentView commentView;
        for(ObjectComment objectComment : data){
            commentView = new CommentView(mContext, null, objectComment);
            layoutComments.addView(commentView);
        }
    }

    /**
     * The add button's selected state tracks whether the photo menu is open. Opening the menu
     * hides the keyboard first so the two do not overlap.
     */
    private void refreshAddStatus(){
        boolean addChecked = imageButtonAdd.isSelected();
        if(addChecked){
            radioFunctions.setVisibility(GONE);
        }else{
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            radioFunctions.setVisibility(VISIBLE);
        }
        imageButtonAdd.setSelected(!addChecked);
    }

    /**
     * Posts to the main looper, so this can be called from any thread, such as a network callback.
     */
    public void dismissCommentLoading(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(GONE);
            }
        });
    }

    /**
     * Reads the text and then empties the field, so a second call returns an empty string.
     */
    public String getComment(){
        String message = editTextMessage.getText().toString();
        if(!TextUtils.isEmpty(message)){
            editTextMessage.setText("");
        }
        return message;
    }

    /**
     * The comment button's selected state tracks whether the message bar is open. Opening it
     * focuses the edit text and shows the keyboard; closing it clears focus and hides the
     * keyboard.
     */
    private void refreshMessageBar(){
        boolean shown = layoutComment.isSelected();
        if(shown){
            layoutMessageBar.setVisibility(GONE);
            editTextMessage.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }else{
            layoutMessageBar.setVisibility(VISIBLE);
            editTextMessage.requestFocus();
            inputMethodManager.showSoftInput(editTextMessage, 0);
        }
        layoutComment.setSelected(!shown);
    }

    /**
     * Resets the add button to unselected, so the next tap on it opens the menu again.
     */
    private void hideFunctionBar(){
        imageButtonAdd.setSelected(false);
        radioFunctions.setVisibility(GONE);
    }

    public void disableAddPhoto(){
        imageButtonAdd.setVisibility(GONE);
    }

    /**
     * checkRatingOwner runs first so that the modify button appears only for the rating's owner.
     * The like count has 1 subtracted for the liker who is named. Example: 3 likes gives 2, so the
     * text reads "name and 2 other people"; 0 likes gives -1, which hides the like info.
     */
    public void setupRaceRating(RaceRating rr){
        checkRatingOwner(rr);

        mRaceRating = rr;

        boolean isLiked = mRaceRating.getIsLiked();
        refreshLikeStatus(isLiked);

        long likeCount = mRaceRating.getLikeCount() - 1;
        ArrayList<RaceRating.Owner> users = mRaceRating.getLikeUsers();
        RaceRating.Owner nearestLike = null;
        if(users != null && users.size() > 0){
            nearestLike = users.get(0);
        }
        refreshLikeInfo(isLiked, likeCount, nearestLike);
        refreshComments(mRaceRating.getCommentCount(), mRaceRating.getObjectComments());
    }

    /**
     * The plan's first liker is converted into a RaceRating.Owner because refreshLikeInfo takes
     * only that type. The modify button is left as it is.
     */
    public void setupRacePlan(RacePlan rp){
        racePlan = rp;

        boolean isLiked = racePlan.getIsLiked();
        refreshLikeStatus(isLiked);

        long likeCount = racePlan.getLikeCount() - 1;
        ArrayList<RacePlan.Owner> users = racePlan.getLikeUsers();
        RaceRating.Owner nearestLike = null;

        if(users != null && users.size() > 0){
            RacePlan.Owner temp = users.get(0);
            nearestLike = new RaceRating.Owner();
            nearestLike.id = temp.uid;
            nearestLike.name = temp.name;
            nearestLike.photo_img = temp.photo_img;
        }
        refreshLikeInfo(isLiked, likeCount, nearestLike);
        refreshComments(racePlan.getCommentCount(), racePlan.getObjectComments());
    }

    /**
     * Record types 2 and 3 take their total from getCommentTotal, and other types use
     * _comment_cnt. The comments are copied into a new list, so the in-place reversal in
     * refreshComments does not reorder _comments.
     */
    public void setupTrainingRecord(TrainingRecord tr){
        trainingRecord = tr;

        boolean isLiked = trainingRecord._is_liked;
        refreshLikeStatus(isLiked);

        long likeCount = trainingRecord.get_like_cnt() - 1;

        ArrayList<UserBasicInfo> users = trainingRecord.getLikeUsers();
        RaceRating.Owner nearestLiked = null;

        if(users != null && users.size() > 0){
            nearestLiked = new RaceRating.Owner();
            nearestLiked.id = users.get(0).getUid();
            nearestLiked.name = users.get(0).getName();
            nearestLiked.photo_img = users.get(0).getIcon();
        }

        refreshLikeInfo(isLiked, likeCount, nearestLiked);

        // display comments
        long totalCommentCount = trainingRecord._comment_cnt;
        if(trainingRecord.recordType == 2
                || trainingRecord.recordType == 3){
            totalCommentCount = trainingRecord.getCommentTotal();
        }

        ArrayList<TrainingRecord.Comment> tmp = trainingRecord._comments;
        ArrayList<ObjectComment> objectComments = new ArrayList<>();
        if(tmp != null && tmp.size() > 0){
            for(int i = 0;i < tmp.size();i++){
                ObjectComment ojc = tmp.get(i).toObjectComment();
                objectComments.add(ojc);
            }
        }
        refreshComments(totalCommentCount, objectComments);
    }

    /**
     * Sets the not-liked look first and overrides it when the item is liked, so both states are
     * always fully applied.
     */
    private void refreshLikeStatus(boolean isLiked){
        textViewLike.setTextColor(mContext.getResources().getColor(R.color.dark_green));
        imageViewLike.setImageResource(R.drawable._ic_like);
        if(isLiked){
            textViewLike.setTextColor(mContext.getResources().getColor(R.color.gray));
            imageViewLike.setImageResource(R.drawable._ic_liked);
        }
    }

    /**
     * Like info becomes INVISIBLE rather than GONE, so it keeps its space while the like button
     * itself is removed.
     */
    public void setLikeLayoutEnable(boolean enable){
        if(enable) {
            layoutLike.setVisibility(VISIBLE);
            layoutLikeInfo.setVisibility(VISIBLE);
        }else{
            layoutLike.setVisibility(GONE);
            layoutLikeInfo.setVisibility(INVISIBLE);
        }
    }

    public void setCommentLayoutEnable(boolean enable){
        if(enable){
            layoutComment.setVisibility(VISIBLE);
        }else{
            layoutComment.setVisibility(GONE);
        }
    }

    public void setMoreLayoutEnable(boolean enable){
        if(enable){
            layoutMoreDetail.setVisibility(VISIBLE);
        }else{
            layoutMoreDetail.setVisibility(GONE);
        }
    }

    /**
     * A null or empty label is ignored and the current text stays.
     */
    public void setMoreLabel(String label){
        if(label != null && !label.isEmpty()) {
            moreText.setText(label);
        }
    }

    public LinearLayout getLikeLayout(){
        return layoutLike;
    }

    public LinearLayout getLikeInfoLayout(){
        return layoutLikeInfo;
    }

    public LinearLayout getSeeMoreLayout(){
        return layoutSeeMore;
    }

    /**
     * The modify button is hidden first and shown only when the owner id equals the stored uid.
     * That uid must parse as a decimal long, or Long.parseLong throws.
     */
    private void checkRatingOwner(RaceRating raceRating){
        layoutModify.setVisibility(GONE);
        RaceRating.Owner owner = raceRating.getOwner();
        String uid = mwPref.getUid();
        long userID = Long.parseLong(uid);

        if(owner != null && owner.id == userID){
            layoutModify.setVisibility(VISIBLE);
        }
    }

    /**
     * totalLiked counts likers other than the one named, and a negative value hides the row. When
     * the user has not liked the item and no other liker is given, the first-name text keeps its
     * previous value. The click listener is set again on each call.
     */
    public void refreshLikeInfo(boolean isLiked, long totalLiked, RaceRating.Owner another){
        layoutLikeInfo.setVisibility(GONE);
        if(totalLiked >= 0) {
            layoutLikeInfo.setVisibility(VISIBLE);
            layoutLikeInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onClickAction(MyAction.ACTION_SHOW_LIKE_LIST);
                    }
                }
            });

            if (totalLiked == 0) {
                textViewAnd.setVisibility(GONE);
                textViewLikePeople.setVisibility(GONE);
                if (isLiked) {
                    textViewLikeFirstName.setText(mContext.getString(R.string.item_you));
                } else {
                    if (another != null) {
                        textViewLikeFirstName.setText(another.name);
                    }
                }
            } else {
                textViewAnd.setVisibility(VISIBLE);
                textViewLikePeople.setVisibility(VISIBLE);
                if (isLiked) {
                    textViewLikeFirstName.setText(mContext.getString(R.string.item_you));
                } else {
                    if (another != null) {
                        textViewLikeFirstName.setText(another.name);
                    }
                }
                String people = mContext.getString(R.string.item_number_of_other_people);
                textViewLikePeople.setText(String.format(people, totalLiked));
            }
        }
    }

    /**
     * Resets the comment area, then reverses the given list in place and shows its last element,
     * which is the first in the original order. Example: count 4 and list [a,b,c] become [c,b,a];
     * a is shown and the label reads 3. See-more appears only when at least one comment exists.
     */
    private void refreshComments(long commentCount, ArrayList<ObjectComment> comments){
        layoutSeeMore.setVisibility(GONE);
        layoutComments.setVisibility(GONE);
        textViewComments.setVisibility(GONE);
        sepMoreComments.setVisibility(GONE);

        if(layoutComments.getChildCount() > 0){
            layoutComments.removeAllViews();
        }

        if(comments == null){
            return;
        }else{
            int commentSize = comments.size();
            if(commentSize <= 0){
                return;
            }
            Collections.reverse(comments);
        }

        CommentView commentView;
        int commentSize = comments.size();
        commentView = new CommentView(mContext, null, comments.get(commentSize - 1));
        layoutComments.addView(commentView);

        layoutComments.setVisibility(VISIBLE);
        if(commentCount > 1){
            textViewComments.setText(String.format(mContext.getString(R.string.view_comments), commentCount - 1));
            textViewComments.setVisibility(VISIBLE);
            sepMoreComments.setVisibility(VISIBLE);
        }
        layoutSeeMore.setVisibility(VISIBLE);
    }
}
