/*
 * Mutable holder for one workout record: its identifiers, creation and modification times, owning
 * user and club ids, workout type, comment count, and the record's data and comments as strings.
 * Each field is set and read only through its paired accessor, with no checking or conversion.
 * Fields that are never set keep the Java defaults of zero or null.
 */
package com.miviria.m1app.contents;

public class MWTRecord {
    private long _id;
    private long _trid;
    private long _tr_create_time;
    private long _tr_modify_time;
    private long _tr_user_id;
    private long _tr_club_id;
    private int _tr_workout_type;
    /**
     * Stored as given; nothing here ties it to the contents of _tr_comments.
     */
    private int _tr_comment_cnt;
    /**
     * Kept as an unparsed string; no format is checked when it is set.
     */
    private String _tr_data;
    private String _tr_comments;

    public void setId(long id){
        _id = id;
    }

    public long getId(){
        return _id;
    }

    public void setTRId(long trid){
        _trid = trid;
    }

    public long getTRId(){
        return _trid;
    }

    public void setTRCreateTime(long tr_create_time){
        _tr_create_time = tr_create_time;
    }

    public long getTRCreateTime(){
        return _tr_create_time;
    }
    
    public void setTRModifyTime(long tr_modify_time){
        _tr_modify_time = tr_modify_time;
    }

    public long getTRModifyTime(){
        return _tr_modify_time;
    }
    
    public void setTRUserId(long tr_user_id){
        _tr_user_id = tr_user_id;
    }

    public long getTRUserId(){
        return _tr_user_id;
    }

    public void setTRClubId(long tr_club_id){
        _tr_club_id = tr_club_id;
    }

    public long getTRClubId(){
        return _tr_club_id;
    }

    public void setTRWorkoutType(int tr_workout_type){
        _tr_workout_type = tr_workout_type;
    }

    public int getTRWorkoutType(){
        return _tr_workout_type;
    }

    public void setTRCommentCnt(int tr_comment_cnt){
        _tr_comment_cnt = tr_comment_cnt;
    }

    public int getTRCommentCnt(){
        return _tr_comment_cnt;
    }

    public void setTRData(String data){
        _tr_data = data;
    }

    public String getTRData(){
        return _tr_data;
    }

    public void setTRComments(String comments){
        _tr_comments = comments;
    }

    public String getTRComments(){
        return _tr_comments;
    }

}
