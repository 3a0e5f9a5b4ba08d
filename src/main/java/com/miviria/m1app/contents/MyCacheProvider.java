/*
 * Serves three SQLite tables of a local cache database through a content provider: API query
 * results, workout records and event feed read times. A URI matcher maps each content URI to a
 * code, and every operation dispatches on that code to choose its table. Delete, insert, query and
 * update accept only the whole-table URIs, while getType also answers for the single-row forms.
 * onCreate opens the database once, and every later call shares that handle. Insert and update run
 * inside a transaction, writes notify observers of the URI, and query registers its cursor for
 * those notifications.
 */
package com.miviria.m1app.contents;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.miviria.m1app.MWApplication;
import com.miviria.m1app.utils.M1Logger;

public class MyCacheProvider extends ContentProvider{

    public static final String TAG = "MyCacheProvider";

    /**
     * Raising this number makes DatabaseHelper.onUpgrade drop and recreate all three tables on the
     * next open, which discards the cached rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "m1cache.db";
    private static final String MWAPIS_TABLE = "mwapis";
    private static final String MWTRECORDS_TABLE = "mwtrecords";
    private static final String EVENT_FEED_READ_TABLE = "eventfeedreads";

    /**
     * Match codes returned by _uri_matcher. Odd codes are whole-table URIs; even codes are the
     * same table with a trailing numeric row id.
     */
    private static final int MWAPIS = 1;
    private static final int MWAPIS_ID = 2;
    private static final int MWTRECORDS = 3;
    private static final int MWTRECORDS_ID = 4;
    private static final int EVENT_FEED_READS = 5;
    private static final int EVENT_FEED_READS_ID = 6;

    /**
     * Set once in onCreate and shared by every operation; it is null only if getWritableDatabase
     * returned null.
     */
    private SQLiteDatabase _db;
    private M1Logger _logger;
    private final UriMatcher _uri_matcher;

    /**
     * The matcher is built in the constructor, before onCreate, so it is ready for any call. A '#'
     * segment matches only a numeric path part: mwapis/12 gives MWAPIS_ID, while mwapis gives
     * MWAPIS.
     */
    public MyCacheProvider(){
        _uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
        _uri_matcher.addURI("com.miviria.m1app.cache", "mwapis", MWAPIS);
        _uri_matcher.addURI("com.miviria.m1app.cache", "mwapis/#", MWAPIS_ID);
        _uri_matcher.addURI("com.miviria.m1app.cache", "mwtrecords", MWTRECORDS);
        _uri_matcher.addURI("com.miviria.m1app.cache", "mwtrecords/#", MWTRECORDS_ID);
        _uri_matcher.addURI("com.miviria.m1app.cache", "eventfeedreads", EVENT_FEED_READS);
        _uri_matcher.addURI("com.miviria.m1app.cache", "eventfeedreads/#", EVENT_FEED_READS_ID);
    }

    @Override
    public boolean onCreate(){
        Context context = getContext();
        // The application context must be an MWApplication, or this cast throws ClassCastException
        // and the provider fails to start.
        _logger = ((MWApplication)context.getApplicationContext()).getLogger();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Opening the database here runs DatabaseHelper.onCreate on first use, or onUpgrade when
        // the stored version is older than DATABASE_VERSION.
        _db = dbHelper.getWritableDatabase();
        if(_db  == null){
            _logger.warn("MyCacheProvider-OnCreate: null db!");
        }
        // Returning false tells the platform that the provider failed to load.
        return (_db != null);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs){
        // Only the three whole-table URIs are handled; a row URI such as mwapis/5 falls through to
        // the exception, so callers pick rows with the where clause. A null where deletes every
        // row of the table.
        if( _uri_matcher.match(uri) == MWAPIS){
            int count = 0;
            _logger.warn("MyCacheProvider-delete!");
            count = _db.delete(MWAPIS_TABLE, where, whereArgs);
            // Observers are told only when at least one row was removed. The third argument asks
            // the resolver to also sync the change to the network.
            if(count>0){
                getContext().getContentResolver().notifyChange(uri, null, true);
            }
            return count;
        }else if( _uri_matcher.match(uri) == MWTRECORDS){
            int count = 0;
            count = _db.delete(MWTRECORDS_TABLE, where, whereArgs);
            if(count>0){
                getContext().getContentResolver().notifyChange(uri, null, true);
            }
            return count;
        }else if( _uri_matcher.match(uri) == EVENT_FEED_READS){
            int count = 0;
            count = _db.delete(EVENT_FEED_READ_TABLE, where, whereArgs);
            if(count>0){
                getContext().getContentResolver().notifyChange(uri, null, true);
            }
            return count;
        }
        else
        {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public String getType(Uri uri){
        // Unlike the other operations, this also recognizes row URIs and answers them with the
        // single-item MIME type.
        switch (_uri_matcher.match(uri)) {
            case MWAPIS:
                return MWApisColumns.CONTENT_TYPE;
            case MWAPIS_ID:
                return MWApisColumns.CONTENT_ITEMTYPE;
            case MWTRECORDS:
                return MWTRecordsColumns.CONTENT_TYPE;
            case MWTRECORDS_ID:
                return MWTRecordsColumns.CONTENT_ITEMTYPE;
            case EVENT_FEED_READS:
                return EventFeedReadColumns.CONTENT_TYPE;
            case EVENT_FEED_READS_ID:
                return EventFeedReadColumns.CONTENT_ITEMTYPE;                
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){
        Uri result = null;
        // A null values map is replaced by an empty one. That empty map then fails the
        // required-key checks in the insert helpers with IllegalArgumentException rather than a
        // NullPointerException.
        if(values == null){
            values = new ContentValues();
        }
        try {
            // If a helper throws, setTransactionSuccessful is skipped, so endTransaction in the
            // finally block rolls the insert back before the exception propagates.
            _db.beginTransaction();
            if(_uri_matcher.match(uri) == MWAPIS){
                result = insertMWApi(uri, values);
            }else if(_uri_matcher.match(uri) == MWTRECORDS){
                result = insertMWTRecord(uri, values);
            }else if(_uri_matcher.match(uri) == EVENT_FEED_READS){
                result = insertEventFeedRead(uri, values);
            }
            else{
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            _db.setTransactionSuccessful();
        }finally{
            _db.endTransaction();
        }
        return result;
    }

    /**
     * Requires both the api id and query time keys. SQLite returns the row's _ID, which is
     * appended to the mwapis content URI: id 7 gives that URI with /7 on the end.
     */
    private Uri insertMWApi(Uri url, ContentValues values){
        long id = -1;
        boolean hasId = values.containsKey(MWApisColumns.MWAPIID);
        boolean hasTime = values.containsKey(MWApisColumns.QDATETIME);
        if(hasId && hasTime){
            // _ID is passed as the null-column hack so that an otherwise empty row could still be
            // inserted. SQLiteDatabase.insert returns -1 on failure, which skips the return and
            // reaches the SQLException.
            id = _db.insert(MWAPIS_TABLE, MWApisColumns._ID, values);
            if(id > 0){
                Uri uri = ContentUris.appendId(MWApisColumns.CONTENT_URI.buildUpon(), id).build();
                getContext().getContentResolver().notifyChange(url, null, true);
                return uri;
            }
        }else{
            throw new IllegalArgumentException("Both api id and query time values are required.");
        }
        throw new SQLException("Failed to insert row into " + url);
    }

    /**
     * Requires the record id, create time, user id and data keys; a missing key throws before the
     * database is touched.
     */
    private Uri insertMWTRecord(Uri url, ContentValues values){
        long id = -1;
        boolean hasId = values.containsKey(MWTRecordsColumns.MWTRECORDID);
        boolean hasCreateTime = values.containsKey(MWTRecordsColumns.CREATETIME);
        boolean hasUserId = values.containsKey(MWTRecordsColumns.USERID);
        boolean hasData = values.containsKey(MWTRecordsColumns.DATA);
        if(hasId && hasCreateTime && hasUserId && hasData ){
            id = _db.insert(MWTRECORDS_TABLE, MWTRecordsColumns._ID, values);
            if(id > 0){
                Uri uri = ContentUris.appendId(MWTRecordsColumns.CONTENT_URI.buildUpon(), id).build();
                getContext().getContentResolver().notifyChange(url, null, true);
                return uri;
            }
        }else{
            throw new IllegalArgumentException("Both api id and query time values are required.");
        }
        throw new SQLException("Failed to insert row into " + url);
        
    }
    /**
     * Requires the event feed id and log time keys; MyCacheProviderUtilsImpl.updateEventFeedRead
     * always supplies both.
     */
    private Uri insertEventFeedRead(Uri url, ContentValues values){
        long id = -1;
        boolean hasId = values.containsKey(EventFeedReadColumns.EVENT_FEED_ID);
        boolean hasTime = values.containsKey(EventFeedReadColumns.LOG_TIME);
        if(hasId && hasTime){
            id = _db.insert(EVENT_FEED_READ_TABLE, EventFeedReadColumns._ID, values);
            if(id > 0){
                Uri uri = ContentUris.appendId(EventFeedReadColumns.CONTENT_URI.buildUpon(), id).build();
                getContext().getContentResolver().notifyChange(url, null, true);
                return uri;
            }
        }else{
            throw new IllegalArgumentException("Both api id and query time values are required.");
        }
        throw new SQLException("Failed to insert row into " + url);        
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder){
        // Each branch only picks the table and the sort order; projection, selection and arguments
        // pass straight through to SQLiteQueryBuilder.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        if( _uri_matcher.match(uri) == MWAPIS){
            qb.setTables(MWAPIS_TABLE);
            // A null sortOrder falls back to _ID ascending, so rows come back in insertion order
            // unless the caller sorts otherwise.
            if(sortOrder == null){
                orderBy = MWApisColumns.DEFAULT_SORT_ORDER;
            }else{
                orderBy = sortOrder;
            }
        } else if( _uri_matcher.match(uri) == MWTRECORDS){
            qb.setTables(MWTRECORDS_TABLE);
            if(sortOrder == null){
                orderBy = MWTRecordsColumns.DEFAULT_SORT_ORDER;
            }else{
                orderBy = sortOrder;
            }
        } else if( _uri_matcher.match(uri) == EVENT_FEED_READS){
            qb.setTables(EVENT_FEED_READ_TABLE);
            if(sortOrder == null){
                orderBy = EventFeedReadColumns.DEFAULT_SORT_ORDER;
            }else{
                orderBy = sortOrder;
            }
        }
        else{
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        Cursor c = qb.query(_db, projection, selection, selectionArgs, null, null, orderBy);
        // Registering the URI lets the cursor's observers hear the notifyChange calls that insert,
        // update and delete make on the same URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs){
        // There is no row URI branch, so the where clause alone selects rows; a null where updates
        // every row of the table.
        int count = 0;
        try {
            _db.beginTransaction();
            if(_uri_matcher.match(uri) == MWAPIS){
                count = _db.update(MWAPIS_TABLE, values, where, whereArgs);
            }else if(_uri_matcher.match(uri) == MWTRECORDS){
                count = _db.update(MWTRECORDS_TABLE, values, where, whereArgs);
            }else if(_uri_matcher.match(uri) == EVENT_FEED_READS){
                count = _db.update(EVENT_FEED_READ_TABLE, values, where, whereArgs);
            }else{
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            _db.setTransactionSuccessful();

        }finally{
            _db.endTransaction();
        }
        // Sent after the transaction ends, whether or not any row changed, so observers are
        // notified even when count is zero. It is not reached if the update threw.
        getContext().getContentResolver().notifyChange(uri, null, true);
        return count;
    }

    /**
     * Creates the three tables when the database file is first made. On an upward version change
     * it drops and rebuilds them, so cached contents do not survive an upgrade.
     */
    private class DatabaseHelper extends SQLiteOpenHelper{
        public DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // Each table's _ID is an autoincrement primary key, so ids are never reused after
            // deletes, and a successful insert returns a positive id.
            db.execSQL("CREATE TABLE " + MWAPIS_TABLE + " (" + MWApisColumns._ID
                       + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MWApisColumns.MWAPIID
                       + " INTEGER, " + MWApisColumns.QDATETIME+ " INTEGER, "
                       + MWApisColumns.QSTR+ " STRING, "
                       + MWApisColumns.RSTR+ " STRING, " + MWApisColumns.USTR+ " String); ");
            db.execSQL("CREATE TABLE " + MWTRECORDS_TABLE + " (" + MWTRecordsColumns._ID
                       + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                       + MWTRecordsColumns.MWTRECORDID + " INTEGER, "
                       + MWTRecordsColumns.CREATETIME + " INTEGER, "
                       + MWTRecordsColumns.MODIFYTIME + " INTEGER, "
                       + MWTRecordsColumns.USERID + " INTEGER, " 
                       + MWTRecordsColumns.GROUPID + " INTEGER, "
                       + MWTRecordsColumns.WORKOUTTYPE + " INTEGER, "
                       + MWTRecordsColumns.COMMENTCNT + " INTEGER, "                       
                       + MWTRecordsColumns.DATA + " STRING, "
                       + MWTRecordsColumns.COMMENTS + " STRING); ");
            db.execSQL("CREATE TABLE " + EVENT_FEED_READ_TABLE + " (" + EventFeedReadColumns._ID
                       + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                       + EventFeedReadColumns.EVENT_FEED_ID + " INTEGER, "
                       + EventFeedReadColumns.LOG_TIME + " INTEGER); ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            // IF EXISTS keeps the upgrade from failing when a table is absent from the older
            // schema.
            db.execSQL("DROP TABLE IF EXISTS " + MWAPIS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MWTRECORDS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_FEED_READ_TABLE);
            // Rebuilding through onCreate keeps one schema definition for both fresh installs and
            // upgrades.
            onCreate(db);
        }
    }

}
