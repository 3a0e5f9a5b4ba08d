/*
 * Adds a text comment to a training record, stores it in that record, and refreshes the attached
 * like-and-comment view. Records of type 3 use addShareComment and all others addEventCommentV2,
 * both keyed by the record's _id. On success a Comment is assembled from the reply's id, the typed
 * text and the user profile and passed to addCommentByOwner. onPostExecute then shows the layout,
 * empties its inline comment list and rewrites the count label, provided the weakly held layout
 * still exists.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEventCommentV2Task extends AsyncTask<Void, Void, Boolean> {
    private TrainingRecord _tr;
    private String _comment;
    private Context _ctx;
    /**
     * Held weakly so that the request does not keep a discarded view alive; a cleared reference
     * means the view update is skipped.
     */
    final WeakReference<LinearLayout> _comments_layout_ref;

    public AddEventCommentV2Task(Context ctx, TrainingRecord tr, LinearLayout comments_layout, String comment) {
        _ctx = ctx;
        _tr = tr;
        _comments_layout_ref = new WeakReference<LinearLayout>(comments_layout);
        _comment = comment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref pref = ((MWMainActivity)_ctx).getPref();
            if(pref != null) {
                MwRecord mr = new MwRecord(pref);
                MwBase.RetVal ret;
                // Type 3 selects the share-comment endpoint; the reply is parsed the same way
                // whichever endpoint was used.
                if (_tr.recordType == 3) {
                    ret = mr.addShareComment(Long.valueOf(_tr._id), _comment);
                } else {
                    ret = mr.addEventCommentV2(Long.valueOf(_tr._id), _comment);
                }
                if(ret.isOK()) {
                    UserProfile profile = pref.getUserProfile();
                    TrainingRecord.Comment comment = new TrainingRecord.Comment();
                    try {
                        JSONObject obj = new JSONObject(ret.ret_str);
                        // A missing id leaves comment_id at its default, but the comment is still
                        // added and success is returned.
                        if(obj.isNull("comment_id")) {
                        } else {
                            try {
								comment.comment_id = Long.parseLong (obj.getString("comment_id"));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    comment.uid = Long.parseLong(profile.uid);
                    comment.name = profile.name;
                    comment.icon = profile.img_url;
                    // Stores the text the user typed, not a copy echoed back in the reply.
                    comment.comment = _comment;
                    comment.comment_time = Calendar.getInstance().getTimeInMillis();
                    comment.like_user_cnt = 0;
                    comment.is_liked = false;
                    // Changes the caller's record on the background thread, before the count label
                    // reads _comment_cnt.
                    _tr.addCommentByOwner(comment);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when preferences are missing, when the server call fails, or when any step above
        // throws.
        return false;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // On failure the view is left untouched and no error is shown.
        if(result) {
            LinearLayout layout = _comments_layout_ref.get();
            if (layout != null) {
                MwPref pref = ((MWMainActivity) _ctx).getPref();
                LinearLayout commentList = layout.findViewById(R.id.viewLikeAndComment_commentList);
                TextView moreComments = layout.findViewById(R.id.viewLikeAndComment_moreComments);
                layout.setVisibility(View.VISIBLE);
                moreComments.setVisibility(View.VISIBLE);

                // With the inline list emptied, the label formatted with _comment_cnt is the only
                // visible sign of the new comment.
                commentList.removeAllViews();
                moreComments.setText(String.format(pref.getStrMgr().getString(R.string.view_comments), _tr._comment_cnt));
            }
        }
    }
}
