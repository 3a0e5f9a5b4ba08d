package com.miviria.m1app.contents;

/**
 * One row of the event feed reads table: when (log time, in seconds) an event feed was last
 * reported as read; the fields map to the EventFeedReadColumns columns.
 */
public class EventFeedRead {
    /**
     * Plain holder: every field is 0 until it is set.
     */
    private long _id;
    private long _event_feed_id;
    private long _log_time;

    public void setId(long id){
        _id = id;
    }

    public long getId(){
        return _id;
    }

    public void setEventFeedId(long event_feed_id){
        _event_feed_id = event_feed_id;
    }

    public long getEventFeedId(){
        return _event_feed_id;
    }

    public void setLogTime(long log_time){
        _log_time = log_time;
    }

    public long getLogTime(){
        return _log_time;
    }
}
