/*
 * Wraps content resolver calls to the cache provider in typed helpers for the API result table and
 * the event feed read table. API results are looked up by api id and then matched on the query
 * string in Java. Freshness is judged by comparing the stored query time against a timeout taken
 * from the api id's upper bits. Writes first look for an existing row and update it by _ID,
 * otherwise they insert a new row. Private converters turn cursor rows into MWApi and
 * EventFeedRead objects and back into ContentValues.
 */
package com.miviria.m1app.contents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

public class MyCacheProviderUtilsImpl implements MyCacheProviderUtils {

    private final Context _context;

    /**
     * Milliseconds per minute; inCacheTime multiplies the timeout in minutes by this value.
     */
    static final long IN_CACHE_TIME_THREAD = 60000L;

    /**
     * The mask keeps bits 16 to 30 of an api id. Bit 31 is excluded, so the shifted value is never
     * negative.
     */
    static final int CACHE_TIME_MASK = 0x7fff0000;
    static final int CACHE_TIME_SHIFT_BIT = 16;
    
    public MyCacheProviderUtilsImpl(Context context){
        _context = context;
    }

    @Override
    public boolean updateApi(MWApi mwapi){
        boolean isUpdated = false;

        // Stamping the time before the lookup means both the update and the insert store the
        // current time as the row's query time.
        mwapi.setQDateTime(getCurrentTime());
        
        int apiid = mwapi.getMWApiId();
        String qstr = mwapi.getQStr();
        // A timeout of 0 skips the age check, so an existing row is reused for the update however
        // old it is.
        MWApi mwa = findApi(apiid, qstr, 0);
        if(mwa != null){
            int cnt = _context.getContentResolver().update(MWApisColumns.CONTENT_URI,
                                                           createContentValues(mwapi),
                                                           MWApisColumns._ID + "=" + mwa.getId(),
                                                           null);

            // Only exactly one changed row counts as success; any other count returns false.
            if(cnt == 1){
                isUpdated = true;
            }
        }else{
            Uri uri = _context.getContentResolver().insert(MWApisColumns.CONTENT_URI,
                                                           createContentValues(mwapi));
            if(uri != null){
                isUpdated = true;
            }
        }

        return isUpdated;
    }

    @Override
    public MWApi queryApi(int apiid, String qstr){
        // the cache timeout in minutes is encoded in the upper bits of the api id
        int tout_min = (apiid & CACHE_TIME_MASK) >> CACHE_TIME_SHIFT_BIT;

        if(tout_min < 0){
            tout_min = 0;
        }
        // For example, apiid 0x0003000A gives (0x0003000A & 0x7fff0000) >> 16 = 3, so a row older
        // than 3 minutes is treated as absent. An id with no upper bits gives 0, and a row of any
        // age is accepted.
        MWApi mwapi = findApi(apiid, qstr, tout_min);

        return mwapi;
    }
    
    /**
     * All five columns are always put, so the provider's required api id and query time keys are
     * present. Null strings are stored as null.
     */
    private static ContentValues createContentValues(MWApi mwapi){
        ContentValues values = new ContentValues();
        values.put(MWApisColumns.MWAPIID, mwapi.getMWApiId());
        values.put(MWApisColumns.QDATETIME, mwapi.getQDateTime());
        values.put(MWApisColumns.QSTR, mwapi.getQStr());
        values.put(MWApisColumns.RSTR, mwapi.getRStr());
        values.put(MWApisColumns.USTR, mwapi.getUStr());
        return values;
    }

    private static MWApi createMWApi(Cursor c){
        if(c == null){
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column, so
        // the query must project every column, as the null projection in findMWApiBy does.
        int idIndex = c.getColumnIndexOrThrow(MWApisColumns._ID);
        int apiIdIndex = c.getColumnIndexOrThrow(MWApisColumns.MWAPIID);
        int timeIndex = c.getColumnIndexOrThrow(MWApisColumns.QDATETIME);
        int qstrIndex = c.getColumnIndexOrThrow(MWApisColumns.QSTR);
        int rstrIndex = c.getColumnIndexOrThrow(MWApisColumns.RSTR);
        int ustrIndex = c.getColumnIndexOrThrow(MWApisColumns.USTR);

        MWApi mwapi = new MWApi();
        if(!c.isNull(idIndex)){
            mwapi.setId(c.getLong(idIndex));
        }
        if(!c.isNull(apiIdIndex)){
            mwapi.setMWApiId(c.getInt(apiIdIndex));
        }
        if(!c.isNull(timeIndex)){
            mwapi.setQDateTime(c.getLong(timeIndex));
        }
        if(!c.isNull(qstrIndex)){
            mwapi.setQStr(c.getString(qstrIndex));
        }
        if(!c.isNull(rstrIndex)){
            mwapi.setRStr(c.getString(rstrIndex));
        }
        if(!c.isNull(ustrIndex)){
            mwapi.setUStr(c.getString(ustrIndex));
        }
        return mwapi;
    }

    private long getCurrentTime(){
        Time time = new Time();
        time.setToNow();
        return time.toMillis(true);
    }

    private boolean inCacheTime(long last_time, int timeout_min){

        long time = getCurrentTime();
        // A row is fresh only when now is not before the stored time and the gap is under the
        // timeout. For example, a stored time of 1,000,000 ms with a timeout of 2 is fresh until
        // now reaches 1,120,000. A stored time in the future counts as stale.
        return ((time >= last_time) && ((time - last_time) < ((long)(timeout_min) * IN_CACHE_TIME_THREAD)));
    }

    /**
     * Returns null when no row matches or when a positive timeout has expired; a timeout of 0 or
     * less returns any match.
     */
    public MWApi findApi(int apiid, String qstr, int timeout_min){
        String where = MWApisColumns.MWAPIID + "=" + apiid;

        MWApi mwapi = findMWApiBy(where, qstr);
        if(mwapi != null){
            if((timeout_min > 0)
               && (!inCacheTime(mwapi.getQDateTime(), timeout_min))){
                return null;
            }
        }
        return mwapi;
    }
    
    /**
     * The provider returns every row for the api id in _ID order, and the first whose query string
     * equals qstr wins; TextUtils.equals treats two nulls as equal. A RuntimeException from the
     * query is printed, and the method returns null.
     */
    private MWApi findMWApiBy(String where, String qstr){
        MWApi mwapi = null;
        Cursor c = null;
        try{
            c = _context.getContentResolver().query(MWApisColumns.CONTENT_URI, null, where, null,
                                                    null);
            if((c != null) && (c.moveToFirst())){
                do{
                    MWApi ma = createMWApi(c);
                    if(TextUtils.equals(qstr, ma.getQStr())){
                        mwapi = ma;
                        break;
                    }
                }while(c.moveToNext());
            }
        }catch(RuntimeException e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
        }
        return mwapi;
    }

    @Override
    public void clearApi(int mwapi_id){
        // Deletes every cached query string stored under this api id, not just one query.
        String where = MWApisColumns.MWAPIID + "=" + mwapi_id;
        _context.getContentResolver().delete(MWApisColumns.CONTENT_URI, where, null);
    }


    @Override
    public EventFeedRead queryEventFeed(long eventfeedid){
        EventFeedRead er = null;
        String where = EventFeedReadColumns.EVENT_FEED_ID + "=" + eventfeedid;        
        // If several rows share the feed id, only the first is used.
        Cursor cursor = _context.getContentResolver().query(EventFeedReadColumns.CONTENT_URI, null, where, null, null);
        if((cursor != null) && (cursor.getCount() > 0)
                        && (cursor.moveToFirst())){
            er = createEventFeedRead(cursor);
        }
        if(cursor != null){
            cursor.close();
        }
        return er;
    }

    @Override
    public void updateEventFeedRead(long eventfeedid, long logtime){

        String where = EventFeedReadColumns.EVENT_FEED_ID + "=" + eventfeedid;        
        Cursor cursor = _context.getContentResolver().query(EventFeedReadColumns.CONTENT_URI, null, where, null, null);
        // If a row exists, its log time is replaced in place by _ID; otherwise a new row is
        // inserted. This keeps one row per feed id as long as every write goes through here.
        if((cursor != null) && (cursor.getCount() > 0)
                        && (cursor.moveToFirst())){
            EventFeedRead er = createEventFeedRead(cursor);
            cursor.close();
            er.setLogTime(logtime);
            _context.getContentResolver()
                .update(EventFeedReadColumns.CONTENT_URI,
                        createContentValues(er),
                        EventFeedReadColumns._ID + "=" + er.getId(),
                        null);
        }else{
            if(cursor != null){
                cursor.close();
            }
            EventFeedRead er = new EventFeedRead();
            er.setEventFeedId(eventfeedid);
            er.setLogTime(logtime);
            _context.getContentResolver()
                .insert(EventFeedReadColumns.CONTENT_URI, createContentValues(er));
        }
    }
    private static EventFeedRead createEventFeedRead(Cursor c){
        if(c == null){
            return null;
        }
        int idIndex = c.getColumnIndexOrThrow(EventFeedReadColumns._ID);
        int eventfeedidIndex = c.getColumnIndexOrThrow(EventFeedReadColumns.EVENT_FEED_ID);
        int logtimeIndex = c.getColumnIndexOrThrow(EventFeedReadColumns.LOG_TIME);

        EventFeedRead er = new EventFeedRead();
        if(!c.isNull(idIndex)){
            er.setId(c.getLong(idIndex));
        }
        if(!c.isNull(eventfeedidIndex)){
            er.setEventFeedId(c.getLong(eventfeedidIndex));
        }
        if(!c.isNull(logtimeIndex)){
            er.setLogTime(c.getLong(logtimeIndex));
        }
        return er;
    }    

    /**
     * Only the feed id and log time are written; _ID is left for SQLite to assign on insert and
     * stays unchanged on update.
     */
    private static ContentValues createContentValues(EventFeedRead er){
        ContentValues values = new ContentValues();
        values.put(EventFeedReadColumns.EVENT_FEED_ID, er.getEventFeedId());
        values.put(EventFeedReadColumns.LOG_TIME, er.getLogTime());
        return values;
    }    
}
