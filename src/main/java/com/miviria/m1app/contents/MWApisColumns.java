package com.miviria.m1app.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content contract for the cached API table; inserts need both MWAPIID and
 * QDATETIME or the provider throws.
 */
public interface MWApisColumns extends BaseColumns{

    /** Uri of all MWAPI managed by the cache provider */
    static final Uri CONTENT_URI = Uri
        .parse("content://com.miviria.m1app.cache/mwapis");

    // --------------------------------------------------------------
    /** MIME-type used when requesting multiple MWAPIs */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.miviria.cache.mwapis";

    /** MIME-type used when requesting a single MWAPI by id */
    static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.cache.mwapi";

    /** Sort order used as default for querying MWAPIS */
    static final String DEFAULT_SORT_ORDER = BaseColumns._ID;

    // --------------------------------------------------------------
    /** id INTEGER */
    static final String MWAPIID = "apiid";
    /** query datetime INTEGER*/
    static final String QDATETIME = "qdatetime";
    /** query string TEXT */
    static final String QSTR = "qstr";
    /** rstr TEXT */
    static final String RSTR= "rstr";
    /** ustr TEXT */
    static final String USTR = "ustr";
}
