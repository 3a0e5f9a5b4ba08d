package com.miviria.m1app.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content contract for the event feed reads table of the cache provider; the URI
 * authority must match the one registered in MyCacheProvider.
 */
public interface EventFeedReadColumns extends BaseColumns{

    /** Uri of all event feed reads managed by the cache provider */
    static final Uri CONTENT_URI = Uri
        .parse("content://com.miviria.m1app.cache/eventfeedreads");

    // --------------------------------------------------------------
    /** MIME-type used when requesting multiple event feed reads */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.miviria.cache.eventfeedreads";

    /** MIME-type used when requesting a single event feed read by id */
    static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.cache.eventfeedread";

    /** Sort order used as default for querying event feed reads */
    static final String DEFAULT_SORT_ORDER = BaseColumns._ID;

    // --------------------------------------------------------------
    /** event feed id INTEGER */
    static final String EVENT_FEED_ID = "event_feed_id";
    /** log time INTEGER */
    static final String LOG_TIME = "log_time";

}
