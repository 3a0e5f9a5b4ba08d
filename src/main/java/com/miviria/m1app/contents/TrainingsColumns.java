package com.miviria.m1app.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the trainings table. Status and type values are stored as plain ints, so the
 * numbers must stay stable once rows exist.
 */
public interface TrainingsColumns extends BaseColumns {

    /**
     * Status values are not contiguous: FINISHED is 100, leaving room between it and the
     * intermediate states 1 to 5.
     */
    public static final int TR_STATUS_INIT = 0;
    //the trainings data is created
    public static final int TR_STATUS_TIMESTAMP_CREATED = 1;
    //the trainings data record is uploaded to the server
    public static final int TR_STATUS_RECORD_UPLOADED = 2;
    //the trainings data photo is uploaded to the server
    public static final int TR_STATUS_PHOTO_UPLOADED = 3;
    //the trainings data was cancelled
    public static final int TR_STATUS_TIME_STAMP_CANCEL = 4;
    //the user confirmed the cancelled trainings data
    public static final int TR_STATUS_TIME_STAMP_CONFIRM = 5;
    //the training is finished
    public static final int TR_STATUS_FINISHED = 100;


    //the trainings data is generated via the watch
    public static final int TR_TYPE_MYWATCH = 1;
    //the trainings data is generated via mw_web
    public static final int TR_TYPE_MWWEB = 2;
    //the trainings data is generated via the phone itself
    public static final int TR_TYPE_PHONE = 0;


    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.miviria.m1app/trainings");

    /**
     * The MIME types tell a single training row apart from a set of rows; code that matches on
     * these strings must use exactly the same text.
     */
    public static final String CONTENT_ITEMTYPE =
            "vnd.android.cursor.item/vnd.miviria" + ".training";

    /**
     * The vendor part here reads "itrveltech", unlike CONTENT_ITEMTYPE, so any code that matches
     * on it must use this exact spelling.
     */
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.itrveltech" + ".training";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "_id";

    public static final String STATUS = "status";
    public static final String RID = "rid";
    public static final String UID = "uid";
    public static final String TRACKID = "trackid";
    public static final String WORKOUTTYPE = "workouttype";
    public static final String CONDTYPE = "condtype";
    public static final String PLACE = "place";
    public static final String DESCRIPTION = "description";
    public static final String WEATHER = "weather";
    public static final String INTERVAL = "interval";
    public static final String DATETIME = "datetime";
    public static final String TIMEDIFF = "timediff";
    public static final String DISTANCE = "distance";
    public static final String CADENCE = "cadence";
    public static final String PHOTOS = "photos";
    public static final String FB_UP = "fb_up";
    public static final String VIEW_LEVEL = "view_level";
    public static final String UPTIME = "uptime";
    public static final String SHOES_ID = "shoes_id";
    public static final String BIKE_ID = "bike_id";
    public static final String RACE_OFFICIAL_TIME_INTERVAL = "race_official_time_interval";
    public static final String RACE_ITEM_ID = "race_item_id";

    /**
     * The tr_* columns carry the local upload state machine, separate from the training data
     * columns above.
     */
    public static final String TRTIMESTAMP = "tr_timestamp";
    public static final String TREXTRAPATH = "tr_extrapath";
    public static final String TREXTRAID = "tr_extraid";
    //current training status, one of the TR_STATUS_* values
    public static final String TRSTATUS = "tr_status";
    //source of the training, one of the TR_TYPE_* values
    public static final String TRTYPE = "tr_type";
    /**
     * tr_giveup sits beside the status column; its values are not defined in this interface.
     */
    public static final String TRGIVEUP = "tr_giveup";
    //number of failed uploads
    public static final String FAILED_UP_NUM = "failed_upload_num";
}
