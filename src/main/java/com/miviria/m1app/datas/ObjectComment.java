/*
 * Holds one comment together with its author, text, time, like state and the users who liked it.
 * getInstances turns a JSON array into a list by calling newInstance on each element, and then
 * reverses the list. newInstance requires "comment_id" and fills every other field only when its
 * key is present and non-null.
 */
package com.miviria.m1app.datas;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectComment {
    /**
     * newInstance never sets this, so it stays 0 unless setContentType is called.
     */
    private int contentType;
    private long commentId;
    private long userId;
    private String userName;
    private String userIcon;
    private String userComment;
    private long commentTime;
    private boolean isLike;
    private ArrayList<UserBasicInfo> likeUsers;

    public void setIsLike(boolean isLike){
        this.isLike = isLike;
    }

    public boolean getLikeStatus(){
        return isLike;
    }

    public void setLikeUsers(ArrayList<UserBasicInfo> likeUsers){
        this.likeUsers = likeUsers;
    }

    public ArrayList<UserBasicInfo> getLikeUsers(){
        return likeUsers;
    }

    public void setContentType(int type){
        this.contentType = type;
    }

    public int getContentType(){
        return contentType;
    }

    public void setCommentId(long commentId){
        this.commentId = commentId;
    }

    public long getCommentId(){
        return commentId;
    }

    public void setUserId(long userId){
        this.userId = userId;
    }

    public long getUserId(){
        return userId;
    }

    public void setUserName(String name){
        this.userName = name;
    }

    public String getUserName(){
        return userName;
    }

    public void setUserIcon(String url){
        this.userIcon = url;
    }

    public String getUserIcon(){
        return userIcon;
    }

    public void setUserComment(String comment){
        this.userComment = comment;
    }

    public String getUserComment(){
        return userComment;
    }

    public void setCommentTime(long time){
        this.commentTime = time;
    }

    public long getCommentTime(){
        return commentTime;
    }

    /**
     * The result is in reverse array order: [a, b, c] becomes [c, b, a]. Elements without
     * comment_id are skipped, and a JSONException keeps the comments parsed so far, still
     * reversed.
     */
    public static ArrayList<ObjectComment> getInstances(JSONArray datas){
        ArrayList<ObjectComment> comments = new ArrayList<ObjectComment>();
        try {
            for(int i = 0; i < datas.length(); i++){
                ObjectComment comment = newInstance(datas.getJSONObject(i));
                if(comment != null){
                    comments.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.reverse(comments);
        return comments;
    }

    /**
     * Returns null when comment_id is absent; a JSONException after that returns the comment with
     * only the fields already set.
     */
    public static ObjectComment newInstance(JSONObject data){
        ObjectComment comment = null;
        try {
            if(!data.isNull("comment_id")) {
                comment = new ObjectComment();
                comment.setCommentId(data.getLong("comment_id"));

                if(!data.isNull("uid")) {
                    comment.setUserId(data.getLong("uid"));
                }

                if(!data.isNull("name")) {
                    comment.setUserName(data.getString("name"));
                }

                if(!data.isNull("icon")){
                    comment.setUserIcon(data.getString("icon"));
                }

                if(!data.isNull("comment")){
                    comment.setUserComment(data.getString("comment"));
                }

                if(!data.isNull("comment_time")){
                    comment.setCommentTime(data.getLong("comment_time"));
                }

                if(!data.isNull("is_liked")){
                    // is_liked is numeric, and any non-zero value counts as liked, for example 1
                    // gives true and 0 gives false.
                    boolean isLike = (data.getLong("is_liked") != 0);
                    // Logs the flag at error level for every comment that carries is_liked.
                    Log.e("ObjectComment", "isLike>> " +isLike);
                    comment.setIsLike(isLike);
                }

                if(!data.isNull("likes")){
                    // The likes array is turned into users by UserBasicInfo.getInstance.
                    comment.setLikeUsers(UserBasicInfo.getInstance(data.getJSONArray("likes")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comment;
    }
}
