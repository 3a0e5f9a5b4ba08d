/*
 * Likes a single feedback comment on the server from a worker thread, then updates the comment
 * object and its like icon and counter on the UI thread. doInBackground sends the comment id as a
 * string through MwRecord.setCommentLike. onPostExecute acts only on success, so a failed request
 * leaves both the data and the views as they were.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.connects.mwapiv1.data.MdbReport;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class SetFeedbackCommentLikeTask extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    /**
     * Mutated in place after success; its like count and liked flag are what the views are
     * refreshed from.
     */
    MdbReport.FeedbackComment mComment;
    WeakReference<ImageView> mMsgLikeImageRef;
    WeakReference<TextView> mMsgLikeTextRef;

    public SetFeedbackCommentLikeTask(Context context, MdbReport.FeedbackComment comment, ImageView msg_like, TextView msg_like_text) {
        super();
        mContext = context;
        mComment = comment;
        mMsgLikeImageRef = new WeakReference<>(msg_like);
        mMsgLikeTextRef = new WeakReference<>(msg_like_text);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean is_ok = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwRecord mwRecord = new MwRecord(pref);

                if (mwRecord.setCommentLike(String.valueOf(mComment.comment_id)).isOK()) {
                    is_ok = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is_ok;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if (ret) {
            // The count is raised locally rather than read from the response; for example, 4
            // becomes 5, and 5 is shown.
            mComment.like_user_cnt ++;
            mComment.is_liked = true;

            if (mMsgLikeImageRef.get() != null) {
                ImageView like_image = mMsgLikeImageRef.get();
                like_image.setImageResource(R.drawable._ic_liked);
                // Removing the listener stops this icon from sending a second like for the same
                // comment.
                like_image.setOnClickListener(null);
            }

            if (mMsgLikeTextRef.get() != null) {
                TextView like_text = mMsgLikeTextRef.get();
                like_text.setText(String.valueOf(mComment.like_user_cnt));
                // Made visible even if it was hidden before, since the count is now at least one.
                like_text.setVisibility(View.VISIBLE);
            }
        }
    }
}
