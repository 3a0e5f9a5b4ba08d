/*
 * Builds one feedback report row and wires its two actions. The constructor inflates the layout,
 * then findViews caches its children in the holder, then initViews fills them. initViews needs the
 * cached views, so findViews must run first. The row shows the user name, a label for the report
 * type, the description and an optional photo. Tapping the leave-comment area opens a dialog, and
 * its OK handler starts AddFeedbackCommentTask with the trimmed text. Tapping the more-comments
 * label hides it and inflates one row per entry of the report's commentList into the comment
 * container.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.data.MdbReport;
import com.miviria.m1app.datas.FeedbackReport;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.AddFeedbackCommentTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.SetFeedbackCommentLikeTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.dlgs.SimpleDlg;
import com.miviria.m1app.views.dlgs.SimpleDlgNew;
import com.miviria.m1app.views.utils.DashedLine;

public class FeedbackItemView {
    private final static String TAG = FeedbackItemView.class.getSimpleName();
    private final static Boolean DEBUG = Boolean.TRUE;

    /**
     * Filled once by findViews; every later method reaches the row's child views only through this
     * holder.
     */
    private ViewHolderFeedback vh;
    /**
     * Loaded in initViews and shared by the leave-comment click and by the like icon of every
     * comment row, so those clicks play the same scale animation.
     */
    Animation animScale;
    private Context mContext;
    private UserProfile userProfile;
    private FeedbackReport mFeedbackReport;

    private LinearLayout mLayout;

    public FeedbackItemView(View view, ViewGroup viewGroup, UserProfile userprofile, FeedbackReport report) {
        mContext = viewGroup.getContext();
        userProfile = userprofile;
        mFeedbackReport = report;
        vh = new ViewHolderFeedback();

        // Inflated with no parent, so nothing is attached here; the caller must add the view
        // returned by getView to its own container.
        mLayout = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_feedback_item, null);
        findViews();
        initViews();
    }

    private void findViews() {
        vh.userName = (TextView) mLayout.findViewById(R.id.textViewUserName_Item);
        vh.problemType = (TextView) mLayout.findViewById(R.id.textViewProblemType_Item);
        vh.description = (TextView) mLayout.findViewById(R.id.textViewDescription_Item);

        vh.layoutLeaveComment = (LinearLayout) mLayout.findViewById(R.id.linearLayoutLeaveComment);
        vh.dashedLine = (DashedLine) mLayout.findViewById(R.id.dashedLine);

        vh.layoutAttach = (LinearLayout) mLayout.findViewById(R.id.linearLayoutAttach);
        vh.imageViewPhoto = (ImageView) mLayout.findViewById(R.id.imageViewPhoto);

        vh.layoutCommentsFrame = (LinearLayout) mLayout.findViewById(R.id.linearLayoutCommentsFrame);

        vh.layoutComments = (RelativeLayout) mLayout.findViewById(R.id.relativeLayoutComments);

        vh.moreComment = (TextView) mLayout.findViewById(R.id.textViewMoreComment);
        vh.layoutCommentContent = (LinearLayout) mLayout.findViewById(R.id.linearLayoutCommentsContent);
    }

    /**
     * The photo area stays visible only for a non-null, non-empty link. An empty link or null
     * hides it with GONE, so it takes no space.
     */
    private void initViews() {
        vh.userName.setText(userProfile.name);
        vh.problemType.setText(getReportTypeString(mFeedbackReport.getType()));
        vh.description.setText(mFeedbackReport.getDescription());
        String photo_link = mFeedbackReport.getPhoto_link();
        if (photo_link != null && !photo_link.equals("")) {
            vh.layoutAttach.setVisibility(View.VISIBLE);
            UtilsMgr.getImageLoader(mContext).displayImage(photo_link, vh.imageViewPhoto, UtilsMgr.getDisplayOptions(), null);
        } else {
            vh.layoutAttach.setVisibility(View.GONE);
        }


        animScale = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);

        vh.layoutLeaveComment.setTag(mFeedbackReport);
        // The report is also stored as the tag here. The click handler itself reads
        // mFeedbackReport and the holder directly.
        vh.layoutLeaveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                SimpleDlgNew dlg = new SimpleDlgNew(mContext, vh.layoutLeaveComment, R.string.comment);
                dlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        // The field is looked up under the view that the dialog passes to okClick;
                        // if it has no comment_edit, the OK press sends nothing.
                        EditText editText = (EditText) v.findViewById(R.id.comment_edit);
                        if (editText != null) {
                            String comment = editText.getText().toString();
                            if (comment != null) {
                                comment = comment.trim();
                                // Whitespace-only input such as "   " trims to "" and is dropped,
                                // so the task starts only with real text, together with the report
                                // and the comment frame.
                                if (!TextUtils.isEmpty(comment)) {
                                    new AddFeedbackCommentTask(mContext, mFeedbackReport, vh.layoutCommentsFrame, comment).execute();
                                }
                            }
                        }
                    }
                });

            }
        });

        // This count feeds only the label text, and it can differ from commentList.size(), which
        // decides how many rows get built.
        final int commentCount = mFeedbackReport.getCommentCount();
        // Old comment rows are removed so that the list starts empty before any new rows are
        // built.
        if (vh.layoutCommentContent.getChildCount() > 0)
            vh.layoutCommentContent.removeAllViews();
        // The frame shows only when the list has at least one entry. The label fills view_comments
        // with the count; a count of 5 puts 5 into that format string.
        if (mFeedbackReport.commentList != null && mFeedbackReport.commentList.size() > 0) {
            vh.layoutCommentContent.setVisibility(View.VISIBLE);
            vh.layoutCommentsFrame.setVisibility(View.VISIBLE);
            vh.moreComment.setText(String.format(mContext.getString(R.string.view_comments), commentCount));
        } else
            vh.layoutCommentsFrame.setVisibility(View.GONE);

        vh.moreComment.setTag(mFeedbackReport);
        vh.moreComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the label keeps a second tap from inflating the whole list again as
                // duplicate rows.
                vh.moreComment.setVisibility(View.GONE);

                // Read before any row is added; it is passed on so that the divider is hidden only
                // on the first row of an empty container.
                int childCount = vh.layoutCommentContent.getChildCount();
                int len = mFeedbackReport.commentList.size();

                // This tag is the same report set as the tag above, so its commentList is the list
                // whose size gave len.
                FeedbackReport report = (FeedbackReport) v.getTag();

                for (int i = 0; i < len; i++) {
                    MdbReport.FeedbackComment comm = report.commentList.get(i);
                    // i is both the insertion position and the list index. Rows land at positions
                    // 0 to len-1 in list order, ahead of any children already in the container.
                    getCommentLayoutLikeRecordItem(comm, i, i, childCount);
                }
            }
        });

    }

    /**
     * Parses the type as an int. A null or non-numeric value throws NumberFormatException, which
     * is printed, and "" is returned. Values that no case matches, such as 0, 6 or 11, keep the
     * feedback_type_android label. For example, "3" gives the feedback_type_web string.
     */
    private String getReportTypeString(String type) {
        int t = 0;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
        int id = R.string.feedback_type_android;

        switch (t) {
            case 1:
                id = R.string.feedback_type_m1;
                break;
            case 2:
                id = R.string.feedback_type_xt;
                break;
            case 3:
                id = R.string.feedback_type_web;
                break;
            case 4:
                id = R.string.feedback_type_pc;
                break;
            case 5:
                id = R.string.feedback_type_iphone;
                break;
            case 7:
                id = R.string.feedback_type_race;
                break;
            case 8:
                id = R.string.feedback_type_report;
                break;
            case 9:
                id = R.string.feedback_type_mwwatch;
                break;
            case 10:
                id = R.string.feedback_type_voicecoach;
                break;
        }
        return mContext.getString(id);
    }

    public View getView() {
        return mLayout;
    }

    public void hideDashedLine(boolean isHide) {
        vh.dashedLine.setVisibility(View.GONE);
    }

    class ViewHolderFeedback {
        TextView userName;
        TextView problemType;
        TextView description;

        ImageView imageViewPhoto;
        LinearLayout layoutAttach;

        LinearLayout layoutCommentsFrame;
        LinearLayout layoutLeaveComment;
        RelativeLayout layoutComments;
        LinearLayout layoutCommentContent;

        TextView moreComment;
        DashedLine dashedLine;
    }

    /**
     * Inflates one comment row, fills its avatar, name, text, time and like state, then inserts it
     * into the comment container at index. The click handlers read the comment again from
     * mFeedbackReport.commentList at commentIndex when clicked, instead of using the comment
     * argument.
     */
    private void getCommentLayoutLikeRecordItem(MdbReport.FeedbackComment comment, final int index, final int commentIndex, int childCount) {
        RelativeLayout recordView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.subitem_feedback_comment_o, null);
        ImageView profileImage = (ImageView) recordView.findViewById(R.id.feedbackItem_profileImage);
        TextView profileText = (TextView) recordView.findViewById(R.id.feedbackItem_profileText);
        TextView commentText = (TextView) recordView.findViewById(R.id.feedbackItem_commentText);
        TextView commentTime = (TextView) recordView.findViewById(R.id.feedbackItem_commentTime);
        final ImageView likeImage = (ImageView) recordView.findViewById(R.id.feedbackItem_likeImage);
        final TextView likeText = (TextView) recordView.findViewById(R.id.feedbackItem_likeText);
        View divider = recordView.findViewById(R.id.feedbackItem_divider);
        // The avatar is loaded only for a non-empty icon URL; otherwise the freshly inflated row
        // keeps the layout's own image.
        if (comment.icon != null && !TextUtils.isEmpty(comment.icon)) {
            UtilsMgr.getImageLoader(mContext).displayImage(comment.icon,
                    profileImage, UtilsMgr.getDisplayOptions(), null);
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the commenter's dashboard by passing a Like holding the uid, name and
                // icon. The context must be an MWMainActivity, or the cast throws.
                Like like = new Like();
                MdbReport.FeedbackComment c = mFeedbackReport.commentList.get(commentIndex);
                like.setId(String.valueOf(c.uid));
                like.setName(c.name);
                like.setImgUrl(c.icon);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
            }
        });

        profileText.setText(comment.name);

        // The name does the same as the avatar, so a tap on either opens the commenter's
        // dashboard.
        profileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Like like = new Like();
                MdbReport.FeedbackComment c = mFeedbackReport.commentList.get(commentIndex);
                like.setId(String.valueOf(c.uid));
                like.setName(c.name);
                like.setImgUrl(c.icon);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
            }
        });

        commentText.setText(comment.comment);

        // Time.set(long) reads the timestamp as milliseconds in the device's time zone. month
        // starts at 0, hence the +1, so January 5 2015 at 14:07 prints "2015-01-05 14:07".
        Time t = new Time();
        t.set(comment.timestamp);
        commentTime.setText(String.format("%1$04d-%2$02d-%3$02d %4$02d:%5$02d", t.year, (t.month + 1), t.monthDay, t.hour, t.minute));

        // A comment already liked gets the filled icon and no click listener, so it cannot be
        // liked twice. Otherwise a tap starts SetFeedbackCommentLikeTask with the comment, the
        // icon and the count view.
        if (mFeedbackReport.commentList.get(commentIndex).is_liked) {
            likeImage.setImageResource(R.drawable._ic_liked);
            likeImage.setOnClickListener(null);
        } else {
            likeImage.setImageResource(R.drawable._ic_like);
            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(animScale);
                    new SetFeedbackCommentLikeTask(mContext, mFeedbackReport.commentList.get(commentIndex), likeImage, likeText).execute();
                }
            });
        }

        // A zero like count hides the number. No reset to VISIBLE is needed because each row is
        // newly inflated.
        if (mFeedbackReport.commentList.get(commentIndex).like_user_cnt != 0)
            likeText.setText(String.valueOf(mFeedbackReport.commentList.get(commentIndex).like_user_cnt));
        else
            likeText.setVisibility(View.GONE);

        // No divider above the very first comment
        if (commentIndex == 0 && childCount == 0)
            divider.setVisibility(View.GONE);

        // Inserting at index instead of appending keeps rows in list order ahead of existing
        // children.
        vh.layoutCommentContent.addView(recordView, index);
    }


}
