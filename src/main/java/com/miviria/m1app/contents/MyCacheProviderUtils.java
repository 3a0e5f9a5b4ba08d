package com.miviria.m1app.contents;

/**
 * Helper operations over MyCacheProvider; AUTHORITY must equal the authority in the content URIs.
 */
public interface MyCacheProviderUtils {
    static final String AUTHORITY = "com.miviria.m1app.cache";
    /**
     * Update (or insert) a MWApi asset.
     * @param mwapi MWAPI object
     * @return true if the record was updated or inserted, false otherwise
     */
    boolean updateApi(MWApi mwapi);

    /**
     * Find a MWApi asset by MWAPI id.
     * @param mwapi_id assets API ID
     * @return assets in MWApi object
     */
    MWApi queryApi(int mwapi_id, String qstr);

    /**
     * Remove cached data for all records with a given MWAPI id.
     * 
     * @param parentId MWAPI id to search by
     */
    void clearApi(int parentId);

    /**
     * Returns null when no row exists for the event feed id.
     */
    EventFeedRead queryEventFeed(long eventfeeid);
    /**
     * Updates the log time of the existing row or inserts a new one.
     */
    void updateEventFeedRead(long eventfeedid, long logtime);
}
