package com.miviria.m1app.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content contract for the cached record table; inserts must carry MWTRECORDID,
 * CREATETIME, USERID and DATA or the provider throws.
 */
public interface MWTRecordsColumns extends BaseColumns{

    /** Uri of all MWTRECORD managed by the cache provider */
    static final Uri CONTENT_URI = Uri
        .parse("content://com.miviria.m1app.cache/mwtrecords");

    // --------------------------------------------------------------
    /** MIME-type used when requesting multiple MWTRECORDs */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.miviria.cache.mwtrecords";

    /** MIME-type used when requesting a single MWTRECORD by id */
    static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.cache.mwtrecord";

    /** Sort order used as default for querying MWTRECORDS */
    static final String DEFAULT_SORT_ORDER = BaseColumns._ID;

    // --------------------------------------------------------------
    /** mwt record id INTEGER */
    static final String MWTRECORDID = "trid";
    /** create time INTEGER */
    static final String CREATETIME = "createtime";
    /**
     * MODIFYTIME, GROUPID, WORKOUTTYPE, COMMENTCNT and COMMENTS are optional on insert and may be
     * left null.
     */
    static final String MODIFYTIME = "modifytime";
    static final String USERID = "userid";
    static final String GROUPID = "groupid";
    static final String WORKOUTTYPE = "workouttype";
    static final String COMMENTCNT = "commentcnt";
    static final String DATA = "data";
    static final String COMMENTS = "comments";
    
}
