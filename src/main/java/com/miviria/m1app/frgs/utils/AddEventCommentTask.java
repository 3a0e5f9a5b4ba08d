/*
 * Adds a text comment to a timeline event, records it in the in-memory TrainingRecord, and then
 * updates a like-and-comment view. The background step sends the event's timelineId and rid, its
 * type, and the text; on success it builds a Comment from the reply's id and the user profile and
 * passes it to addCommentByOwner. On the main thread, if the weakly held layout still exists, it
 * is made visible, its inline comment list is cleared, and the comment-count label is rewritten
 * from the record.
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

public class AddEventCommentTask extends AsyncTask<Void, Void, Boolean> {
    private TrainingRecord _tr;
    private String _comment;
    private Context _ctx;
    /**
     * Held weakly so that a discarded view is not kept alive while the request runs; if the
     * reference has been cleared, onPostExecute skips the update.
     */
    final WeakReference<LinearLayout> _comments_layout_ref;

    public AddEventCommentTask(Context ctx, TrainingRecord tr, LinearLayout comments_layout, String comment) {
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
                // optLong returns 0 for a missing timelineId or rid rather than throwing, so the
                // request is still sent, with 0 in that place.
                MwBase.RetVal ret = mr.addEventComment(_tr.eventJson.optLong("timelineId"), _comment, _tr.eventType, _tr.eventJson.optLong("rid"));
                if(ret.isOK()) {
                    UserProfile profile = pref.getUserProfile();
                    TrainingRecord.Comment comment = new TrainingRecord.Comment();
                    try {
                        JSONObject obj = new JSONObject(ret.ret_str);
                        if(obj.isNull("comment_id")) {
                        } else {
                            try {
								// The id is read as a string and then parsed; a non-numeric value
								// is logged and leaves comment_id at its default.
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
                    comment.comment = _comment;
                    comment.comment_time = Calendar.getInstance().getTimeInMillis();
                    comment.like_user_cnt = 0;
                    comment.is_liked = false;
                    // Changes the caller's record on the background thread, before onPostExecute
                    // reads its comment count.
                    _tr.addCommentByOwner(comment);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(result) {
            LinearLayout layout = _comments_layout_ref.get();
            if (layout != null) {
                MwPref pref = ((MWMainActivity) _ctx).getPref();
                LinearLayout commentList = layout.findViewById(R.id.viewLikeAndComment_commentList);
                TextView moreComments = layout.findViewById(R.id.viewLikeAndComment_moreComments);
                layout.setVisibility(View.VISIBLE);
                moreComments.setVisibility(View.VISIBLE);

                // The inline list is emptied rather than refilled, so only the count label
                // reflects the new comment.
                commentList.removeAllViews();
                // String.format fills the view_comments pattern with the record's current
                // _comment_cnt.
                moreComments.setText(String.format(pref.getStrMgr().getString(R.string.view_comments), _tr._comment_cnt));
            }
        }
    }
}
