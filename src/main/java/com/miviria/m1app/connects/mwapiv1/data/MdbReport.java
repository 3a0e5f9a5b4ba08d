/*
 * Models a user report with its comment thread and parses comment and like objects out of JSON.
 * Report fields are plain strings set by callers; parseComments replaces the comment list from a
 * JSON array, turning each element into a FeedbackComment through its getInstance, which in turn
 * builds Like entries from that comment's likes array. Numeric values are read with getString and
 * then parsed, so both quoted and bare JSON numbers are accepted.
 */
package com.miviria.m1app.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdbReport extends MdbObj {
    private static final String TAG = "MdbReport";
    private static final Boolean DEBUG = Boolean.TRUE;
    
    /**
     * system type in report
     */
    public static final int TYPE_M1              = 1;
    public static final int TYPE_XT              = 2;
    public static final int TYPE_WEB             = 3;
    public static final int TYPE_PC              = 4;
    public static final int TYPE_IPHONE          = 5;
    public static final int TYPE_ANDROID         = 6;
    public static final int TYPE_RACE            = 7;
    public static final int TYPE_REPORT          = 8;
    public static final int TYPE_MWWATCH         = 9;
    public static final int TYPE_VOICECOACH      = 10;
    
    String report_uid;
    String user_id;
    String type;
    
    String phone;
    String photo_link;
    String description;
    String assign;
    String status;
    String create_time;
    String update_time;
    
    /**
     * Starts null and is created on the first add; getCommentCount treats null as zero comments.
     */
    public ArrayList <FeedbackComment> commentList;
    
    public MdbReport() {
    }
    
    public void setReport_uid(String report_uid) {
        this.report_uid = report_uid;
    }
    
    public String getReport_uid() {
        return this.report_uid;
    }
    
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    
    public String getUser_id() {
        return this.user_id;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getType() {
        return this.type;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public String getPhone() {
        // Unlike the other getters, returns an empty string rather than null when no phone was
        // set.
        if (this.phone == null) return "";
        return this.phone;
    }
    
    public void setPhoto_link(String photo_link) {
        this.photo_link = photo_link;
    }
    
    public String getPhoto_link() {
        return this.photo_link;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setAssign(String assign) {
        this.assign = assign;
    }
    
    public String getAssign() {
        return this.assign;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public String getStatus() {
        return this.status;
    }
    
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    
    public String getCreate_time() {
        return this.create_time;
    }
    
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
    
    public String getUpdate_time() {
        return this.update_time;
    }
    
    /**
     * @return comment count
     */
    public int getCommentCount() {
        if (commentList == null) 
            return 0;
        return commentList.size();
    }
    
    /**
     * Creates the list lazily; parseComments uses it, while addCommentByOwner does the same work
     * for callers outside the class.
     */
    private void addComment(FeedbackComment comment) {
        if (commentList == null) commentList = new ArrayList<FeedbackComment>();
        commentList.add(comment);
    }
    
    public void addCommentByOwner(FeedbackComment comment) {
        if (commentList == null) commentList = new ArrayList<FeedbackComment>();
        commentList.add(comment);
    }
    
    public void parseComments(JSONArray commentArray) {
        // Clearing first makes each call replace the previous comments rather than append; a null
        // list is left for addComment to create.
        if (commentList != null) commentList.clear();
        try {
            for (int i = 0;i < commentArray.length(); i++){
                JSONObject commentObj = commentArray.getJSONObject(i);
                FeedbackComment comment = FeedbackComment.getInstance(commentObj);
                if (comment != null)
                    this.addComment(comment);
             }
        } catch (JSONException e) {
            // A non-object element stops the loop; comments added before it are kept.
            e.printStackTrace();
        }
    }
    
    /**
     * One comment in a report thread, filled field by field from JSON; fields whose keys are
     * absent or JSON null keep their Java defaults of 0, null or false.
     */
    public static class FeedbackComment {
        public long uid;
        public long comment_id;
        public String name;
        public String icon;
        public String comment;
        public long timestamp;
        public boolean is_liked;
        public int like_user_cnt;
        
        /**
         * Raw list holding Like objects, created on the first addLike and left null when the
         * comment has no likes.
         */
        public ArrayList likes;
        
        public static FeedbackComment getInstance(JSONObject object) {
            if (object == null) return null;
            FeedbackComment instance = new FeedbackComment();
            try {
                // Each numeric parse has its own catch, so a value such as "abc" leaves that field
                // at 0 and the remaining fields are still read.
                if (!object.isNull("user_id")) {
                    try {
                        instance.uid = Long.parseLong(object.getString("user_id"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (!object.isNull("name")) {
                    instance.name = object.getString("name");
                }
                if (!object.isNull("id")) {
                    try {
                        instance.comment_id = Long.parseLong(object.getString("id"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (!object.isNull("comment")) {
                    instance.comment = object.getString("comment");
                }
                if (!object.isNull("timestamp")) {
                    try {
                        instance.timestamp = Long.parseLong(object.getString("timestamp"));
                        // Converts seconds to milliseconds; for example, "1500" becomes 1500000. A
                        // parse failure skips the multiply and leaves 0.
                        instance.timestamp *= 1000;// s to ms
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                
                if (!object.isNull("icon")) {
                    instance.icon = object.getString("icon");
                }
                if (!object.isNull("is_liked")) {
                    try {
                        // Any nonzero integer counts as liked: "1" or "2" give true, "0" gives
                        // false, and non-numeric text leaves false.
                        instance.is_liked = (Integer.parseInt(object.getString("is_liked")) != 0);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (!object.isNull("like_cnt")) {
                    try {
                        instance.like_user_cnt = Integer.parseInt(object.getString("like_cnt"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                
                if (!object.isNull("likes")) {
                    // A likes value that is not an array throws JSONException, which ends parsing
                    // and returns the instance as filled so far.
                    JSONArray likesArray = object.getJSONArray("likes");
                    if (likesArray != null) {
                        for (int i = 0;i < likesArray.length(); i++){
                            JSONObject likeObj = likesArray.getJSONObject(i);
                            Like like = Like.getInstance(likeObj);
                            if (like != null)
                                instance.addLike(like);
                         }
                    }
                }
                
            } catch (JSONException e) {
                // Only JSONException reaches here, and the instance is still returned, so a
                // non-null object never yields null.
                e.printStackTrace();
            }
            return instance;
        }
        
        public void addLike(Like mLike) {
            if (likes == null) likes = new ArrayList<Like>();
            likes.add(mLike);
        }
    }
    
    /**
     * A user who liked a comment, parsed with the same optional-field rules as FeedbackComment; a
     * non-numeric uid stays 0.
     */
    public static class Like {
        public long uid;
        public String name;
        public String icon;
        
        public static Like getInstance(JSONObject object) {
            if (object == null) return null;
            Like instance = new Like();
            try {
                if (!object.isNull("uid")) {
                    try {
                        instance.uid = Long.parseLong(object.getString("uid"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (!object.isNull("name")) {
                    instance.name = object.getString("name");
                }
                if (!object.isNull("icon")) {
                    instance.icon = object.getString("icon");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return instance;
        }
    }
}
