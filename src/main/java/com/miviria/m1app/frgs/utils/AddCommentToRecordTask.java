/*
 * Posts a comment, with an optional image file, to a training record and builds a local Comment
 * describing it for the caller. The server reply supplies the id, content type and text; the
 * author fields come from the stored user profile and the time from the device clock.
 * onPostExecute passes the success flag and that object to the callback, and the object is null
 * when the server call did not succeed.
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

public class AddCommentToRecordTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TrainingRecord.Comment newComment;
    private String recordId;
    private String commentString;
    private File imageFile;
    private TaskCallback callback = null;

    public interface TaskCallback {
        // Define data you like to return from AysncTask
        void onFinish(boolean success, TrainingRecord.Comment newComment);
    }

    public AddCommentToRecordTask(Context mContext, String recordId, String commentString, File imageFile) {
        this.mContext = mContext;
        this.recordId = recordId;
        this.commentString = commentString;
        this.imageFile = imageFile;
    }

    /**
     * Set this before execute; with no callback the result is discarded.
     */
    public void setupAddCommentTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null) {
                MwRecord record = new MwRecord(pref);
                MwBase.RetVal ret = record.addCommentToRecord(recordId, commentString, imageFile);
                if(ret.isOK()) {
                    UserProfile profile = pref.getUserProfile();
                    newComment = new TrainingRecord.Comment();
                    try {
                        JSONObject obj = new JSONObject(ret.ret_str);
                        // Each field is read only when it is present and non-null, so a partial
                        // reply leaves the other fields as the Comment constructor set them.
                        if (!obj.isNull("comment_id")) {
                            newComment.comment_id = obj.getLong("comment_id");
                        }
                        if (!obj.isNull("content_type")) {
                            newComment.setContentType(obj.getInt("content_type"));
                        }
                        if (!obj.isNull("comment")) {
                            newComment.comment = obj.getString("comment");
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON still counts as success, and the comment then
                        // holds only the fields filled locally below.
                        e.printStackTrace();
                    }
                    // The profile uid is a string; if it is not numeric it throws here, and the
                    // outer catch turns that into a false result.
                    newComment.uid = Long.parseLong(profile.uid);
                    newComment.name = profile.name;
                    newComment.icon = profile.img_url;
                    // The device's current time in epoch milliseconds, not a value taken from the
                    // reply.
                    newComment.comment_time = Calendar.getInstance().getTimeInMillis();
                    // A new comment starts with no likes and is not liked by the poster.
                    newComment.like_user_cnt = 0;
                    newComment.is_liked = false;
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
        if (callback != null) {
            callback.onFinish(result, newComment);
        }
    }

}
