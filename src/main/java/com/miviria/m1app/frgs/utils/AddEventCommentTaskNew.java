/*
 * Posts a comment to a training record through one of two endpoints and reports the new comment
 * and an updated total to a callback. Records of type 3 go to addShareCommentNew, which also takes
 * the image file; all other records go to addEventCommentV2 with the text only. On success the
 * total is taken from the record plus one, and a Comment is built from the reply and the user
 * profile. Unlike the older tasks, it leaves the record unchanged and leaves any view update to
 * the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEventCommentTaskNew extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TrainingRecord.Comment selfComment;
    private TrainingRecord _tr;
    private String commentString;
    private File imageFile;
    /**
     * Stays 0 if the request is never made or fails before the count is read, so the callback then
     * sees 0 with success false.
     */
    private int commentCount;

    private TaskCallback callback = null;

    public interface TaskCallback {
        // Define data you like to return from AysncTask
        void onFinish(boolean success, int totalCommentCount, TrainingRecord.Comment newComment);
    }

    public AddEventCommentTaskNew(Context mContext, TrainingRecord tr, String comment, File imageFile) {
        this.mContext = mContext;
        this._tr = tr;
        this.commentString = comment;
        this.imageFile = imageFile;
    }

    /**
     * Set this before execute; if it is left null, onPostExecute reports nothing.
     */
    public void setupAddEventCommentCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null) {
                MwRecord mr = new MwRecord(pref);
                MwBase.RetVal ret;
                // Type 3 selects the share endpoint, the only one here that accepts the image
                // file.
                if (_tr.recordType == 3) {
                    ret = mr.addShareCommentNew(Long.valueOf(_tr._id), commentString, imageFile);
                } else {
                    ret = mr.addEventCommentV2(Long.valueOf(_tr._id), commentString);
                }
                if(ret.isOK()) {
                    // The base count depends on the record type: types 2 and 3 use getCommentTotal
                    // and the others the cached _comment_cnt; one is added later for this comment,
                    // so a total of 5 is reported as 6.
                    commentCount = _tr._comment_cnt;
                    if(_tr.recordType == 2 || _tr.recordType == 3) {
                        commentCount = _tr.getCommentTotal();
                    }
                    UserProfile profile = pref.getUserProfile();
                    selfComment = new TrainingRecord.Comment();
                    // content type: 1 with an image, 0 for text only
                    selfComment.setContentType(imageFile != null? 1: 0);
                    try {
                        JSONObject obj = new JSONObject(ret.ret_str);
                        // Only comment_id and comment_content are read; the stored text is the
                        // server's copy and stays at its default if the reply lacks it.
                        if(!obj.isNull("comment_id")) {
                            selfComment.comment_id = obj.getLong("comment_id");
                        }
                        if(!obj.isNull("comment_content")) {
                            selfComment.comment = obj.getString("comment_content");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    selfComment.uid = Long.parseLong(profile.uid);
                    selfComment.name = profile.name;
                    selfComment.icon = profile.img_url;
                    selfComment.comment_time = Calendar.getInstance().getTimeInMillis();
                    selfComment.like_user_cnt = 0;
                    selfComment.is_liked = false;
                    // Reached only when every earlier step succeeded; an exception before this
                    // point leaves the count without the added one and the result false.
                    commentCount++;
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // On failure the callback receives false, the count as it stood, and a comment that may be
        // null.
        if (callback != null) {
            callback.onFinish(result, commentCount, selfComment);
        }
    }
}
