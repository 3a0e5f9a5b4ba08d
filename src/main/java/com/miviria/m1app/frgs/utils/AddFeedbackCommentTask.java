/*
 * Posts a comment on a feedback report in the background, then mirrors it locally and refreshes a
 * comments panel. doInBackground sends the text through MwFeedbackNew and, on success, builds a
 * MdbReport.FeedbackComment from the reply's comment_id and the current user profile, appending it
 * to the shared FeedbackReport. onPostExecute then runs on the main thread: it shows the panel,
 * clears its inline comment rows and rewrites the "more comments" label with the new comment
 * count. Both phases cast the context to MWMainActivity to reach the preferences.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFeedbackNew;
import com.miviria.m1app.connects.mwapiv1.data.MdbReport;
import com.miviria.m1app.datas.FeedbackReport;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFeedbackCommentTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = AddFeedbackCommentTask.class.getSimpleName();
    private final static Boolean DEBUG = true;

    Context mContext;
    FeedbackReport mFeedbackReport;
    /**
     * Held weakly so a pending task does not keep a discarded view tree alive; when the layout has
     * been collected, onPostExecute skips the UI update.
     */
    final WeakReference<LinearLayout> layoutCommentsFrame;
    String strComment;

    public AddFeedbackCommentTask(Context context, FeedbackReport feedbackReport, LinearLayout layoutComments, String comment) {
        mContext = context;
        mFeedbackReport = feedbackReport;
        layoutCommentsFrame = new WeakReference< LinearLayout>(layoutComments);
        strComment = comment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false unless the server accepts the comment and the local copy is appended; any
        // exception in between leaves it false.
        boolean bFlag = false;
        try {
            // A context that is not MWMainActivity throws ClassCastException here, which the outer
            // catch turns into a false result.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwFeedbackNew mwFeedbackNew = new MwFeedbackNew(pref);
                // The report id is numeric locally but is sent as a string.
                MwBase.RetVal val = mwFeedbackNew.addFeedbackComment(String.valueOf(mFeedbackReport.getId()), strComment);
                if (val.isOK()) {
                    if (DEBUG) Log.d(TAG, "AddFeedbackComment ok");

                    UserProfile userProfile = pref.getUserProfile();
                    // add a comment object to feedback
                    MdbReport.FeedbackComment feedbackComment = new MdbReport.FeedbackComment();
                    try {
                        // The reply is parsed only to pick up the server-assigned id; if parsing
                        // fails or the key is null or absent, comment_id keeps its default and the
                        // comment is still added.
                        JSONObject jsonObject = new JSONObject(val.ret_str);
                        if (!jsonObject.isNull("comment_id")) {
                            try {
                                // Read as a string and then parsed, so both "42" and 42 in the
                                // JSON give 42; a non-numeric value is printed and ignored.
                                feedbackComment.comment_id = Long.parseLong(jsonObject.getString("comment_id"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // A uid that is not a decimal number throws here; the outer catch then returns
                    // false and the local list is left unchanged, although the server call
                    // succeeded.
                    feedbackComment.uid = Long.parseLong(userProfile.uid);
                    feedbackComment.name = userProfile.name;
                    feedbackComment.icon = userProfile.img_url;
                    feedbackComment.comment = strComment;
                    // Stored in milliseconds, unlike the race comment tasks, which store seconds.
                    feedbackComment.timestamp = Calendar.getInstance().getTimeInMillis();
                    feedbackComment.like_user_cnt = 0;
                    feedbackComment.is_liked = false;
                    // Mutates the shared report from the background thread; the list size read in
                    // onPostExecute includes this entry.
                    mFeedbackReport.addCommentByOwner(feedbackComment);
                    bFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            LinearLayout layoutComments = layoutCommentsFrame.get();
            if (layoutComments != null) {
                MwPref pref = ((MWMainActivity)mContext).getPref();
                // The inner views are looked up inside the comments container, so these ids must
                // exist in that layout.
                RelativeLayout relativeLayoutComments = (RelativeLayout) layoutComments.findViewById(R.id.relativeLayoutComments);
                LinearLayout layoutComment = (LinearLayout) relativeLayoutComments.findViewById(R.id.linearLayoutCommentsContent);
                TextView textViewMoreComment = (TextView) relativeLayoutComments.findViewById(R.id.textViewMoreComment);

                layoutComments.setVisibility(View.VISIBLE);
                textViewMoreComment.setVisibility(View.VISIBLE);
                // Inline rows are cleared rather than re-rendered, so after posting only the
                // summary label is visible.
                layoutComment.removeAllViews();
                // view_comments needs one integer placeholder that receives the list size; for
                // example, 3 existing comments plus this one gives 4.
                textViewMoreComment.setText(String.format(pref.getStrMgr().getString(R.string.view_comments), mFeedbackReport.commentList.size()));
            }
        }
    }
}
