/*
 * Stores trainings, tracks and track points in one SQLite database and serves them by URI. Every
 * operation first maps the URI through the UriMatcher to a code from 1 to 6. The code's parity
 * tells a table URI from a single-row URI, and its half picks both the table name and the content
 * URI to notify. A row URI becomes an "_id=?" selection whose first argument is the URI's last
 * segment, joined to the caller's own selection. The database is opened once in onCreate and kept
 * in _db for every later call, and the nested helper builds or rebuilds the schema.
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
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Content provider over the trainings, tracks and track points tables (authority
 * "com.miviria.m1app"). Whole-table and single-row URIs work for every operation; a query takes an
 * optional row limit as the uri parameter LIMIT. Observers are notified on the whole-table URI.
 */
public class MyTracksProvider extends ContentProvider {

    /**
     * Query parameter holding the maximum number of rows a query returns.
     */
    public static final String LIMIT = "limit";

    /**
     * Raising this number makes DatabaseHelper.onUpgrade drop and recreate all three tables, so
     * every stored row is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "m1tracks.db";
    private static final String TRAININGS_TABLE = "trainings";
    private static final String TRACKS_TABLE = "tracks";
    private static final String TRACKPOINTS_TABLE = "trackpoints";

    /**
     * Odd codes are whole tables and even codes are single rows of the same table. isRow and
     * tableIndex do arithmetic on these values, so each pair must keep this order and stay in step
     * with TABLES and CONTENT_URIS.
     */
    private static final int TRAININGS = 1;
    private static final int TRAININGS_ID = 2;
    private static final int TRACKS = 3;
    private static final int TRACKS_ID = 4;
    private static final int TRACKPOINTS = 5;
    private static final int TRACKPOINTS_ID = 6;

    /**
     * Both arrays are indexed by tableIndex, so their entries follow the order of the code pairs
     * above.
     */
    private static final String[] TABLES = { TRAININGS_TABLE, TRACKS_TABLE, TRACKPOINTS_TABLE };
    private static final Uri[] CONTENT_URIS =
            { TrainingsColumns.CONTENT_URI, TracksColumns.CONTENT_URI, TrackPointsColumns.CONTENT_URI };

    /**
     * Opened in onCreate and shared by every query, insert, update and delete; the helper object
     * itself is not kept.
     */
    private SQLiteDatabase _db;
    private final UriMatcher _uri_matcher;

    /**
     * The "#" patterns only match a numeric last segment, so rowArgs always receives a number as
     * the row id.
     */
    public MyTracksProvider() {
        _uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
        _uri_matcher.addURI(MyTracksProviderUtils.AUTHORITY, TRAININGS_TABLE, TRAININGS);
        _uri_matcher.addURI(MyTracksProviderUtils.AUTHORITY, TRAININGS_TABLE + "/#", TRAININGS_ID);
        _uri_matcher.addURI(MyTracksProviderUtils.AUTHORITY, TRACKS_TABLE, TRACKS);
        _uri_matcher.addURI(MyTracksProviderUtils.AUTHORITY, TRACKS_TABLE + "/#", TRACKS_ID);
        _uri_matcher.addURI(MyTracksProviderUtils.AUTHORITY, TRACKPOINTS_TABLE, TRACKPOINTS);
        _uri_matcher.addURI(MyTracksProviderUtils.AUTHORITY, TRACKPOINTS_TABLE + "/#", TRACKPOINTS_ID);
    }

    @Override
    public boolean onCreate() {
        // The database is opened when the provider is created, not on first use. Returning false
        // reports that no database is available.
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        _db = dbHelper.getWritableDatabase();
        return (_db != null);
    }

    /**
     * The match code of a known URI; codes come in pairs (table, row), so (code - 1) / 2 indexes
     * TABLES.
     */
    private int match(Uri uri) {
        // UriMatcher gives NO_MATCH for any path outside the six patterns. Throwing here keeps
        // callers from indexing TABLES with it, since tableIndex(-1) would be -1.
        int code = _uri_matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return code;
    }

    /**
     * The row URIs are the even codes 2, 4 and 6.
     */
    private static boolean isRow(int code) {
        return code % 2 == 0;
    }

    /**
     * Example: TRACKS_ID 4 gives (4 - 1) / 2 = 1, which is "tracks"; TRACKPOINTS 5 gives 2, which
     * is "trackpoints".
     */
    private static int tableIndex(int code) {
        return (code - 1) / 2;
    }

    /**
     * For a row URI, limits the selection to that row; the row id is bound as the first argument.
     */
    private static String rowSelection(String selection) {
        // Example: the selection "time>?" becomes "_id=? AND (time>?)". The parentheses keep an OR
        // in the caller's selection from escaping the id test.
        return BaseColumns._ID + "=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
    }

    /**
     * Example: uri .../trackpoints/7 with arguments {"100"} gives {"7", "100"}, matching the
     * placeholder that rowSelection puts in front.
     */
    private static String[] rowArgs(Uri uri, String[] selectionArgs) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    /**
     * Uses the whole-table URI for table and row changes alike, the same URI that query sets as
     * the notification URI on its cursors.
     */
    private void notifyChange(int code) {
        getContext().getContentResolver().notifyChange(CONTENT_URIS[tableIndex(code)], null);
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs already throw in match, so the default branch can only be TRACKPOINTS_ID.
        switch (match(uri)) {
            case TRAININGS:
                return TrainingsColumns.CONTENT_TYPE;
            case TRAININGS_ID:
                return TrainingsColumns.CONTENT_ITEMTYPE;
            case TRACKS:
                return TracksColumns.CONTENT_TYPE;
            case TRACKS_ID:
                return TracksColumns.CONTENT_ITEMTYPE;
            case TRACKPOINTS:
                return TrackPointsColumns.CONTENT_TYPE;
            default:
                return TrackPointsColumns.CONTENT_ITEMTYPE;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting through a row URI is refused because the new row's id comes from the table or
        // from an _ID in values, never from the URI.
        int code = match(uri);
        if (isRow(code)) {
            throw new IllegalArgumentException("Insert needs a table URL, not " + uri);
        }
        long id = _db.insert(TABLES[tableIndex(code)], null, values == null ? new ContentValues() : values);
        // SQLiteDatabase.insert reports a failed insert as -1. Throwing makes the caller see the
        // failure instead of getting a uri with a negative id.
        if (id < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        notifyChange(code);
        // The result is the new row's URI, such as .../trainings/12;
        // MyTracksProviderUtilsImpl.insertTrack reads the id back from it with
        // ContentUris.parseId.
        return ContentUris.withAppendedId(CONTENT_URIS[tableIndex(code)], id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLES[tableIndex(code)]);
        if (isRow(code)) {
            selection = rowSelection(selection);
            selectionArgs = rowArgs(uri, selectionArgs);
        }
        // With no order given, rows come back by ascending _id.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = BaseColumns._ID;
        }
        // The LIMIT query parameter becomes SQLite's limit. When the URI has no such parameter it
        // is null and every matching row is returned.
        Cursor c = qb.query(_db, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter(LIMIT));
        // Set to the whole-table URI that notifyChange announces, so a cursor over one row still
        // refreshes on any change to its table.
        c.setNotificationUri(getContext().getContentResolver(), CONTENT_URIS[tableIndex(code)]);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (isRow(code)) {
            selection = rowSelection(selection);
            selectionArgs = rowArgs(uri, selectionArgs);
        }
        // The count is 0 when no row matched, and observers are still notified in that case.
        int count = _db.update(TABLES[tableIndex(code)], values, selection, selectionArgs);
        notifyChange(code);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (isRow(code)) {
            selection = rowSelection(selection);
            selectionArgs = rowArgs(uri, selectionArgs);
        }
        // A null selection on a table URI deletes every row of that table, as
        // SQLiteDatabase.delete does.
        int count = _db.delete(TABLES[tableIndex(code)], selection, selectionArgs);
        notifyChange(code);
        return count;
    }

    /**
     * Creates the schema on first open and rebuilds it on a version change.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // TRSTATUS, TRTYPE, TRGIVEUP and FAILED_UP_NUM default to 0; the other columns stay
            // NULL when an insert leaves them out.
            db.execSQL("CREATE TABLE " + TRAININGS_TABLE + " ("
                       + TrainingsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                       + TrainingsColumns.UID + " TEXT, "
                       + TrainingsColumns.RID + " TEXT, "
                       + TrainingsColumns.TRACKID + " INTEGER, "
                       + TrainingsColumns.WORKOUTTYPE + " INTEGER, "
                       + TrainingsColumns.CONDTYPE + " INTEGER, "
                       + TrainingsColumns.STATUS + " INTEGER, "
                       + TrainingsColumns.PLACE + " TEXT, "
                       + TrainingsColumns.DESCRIPTION + " TEXT, "
                       + TrainingsColumns.WEATHER + " TEXT, "
                       + TrainingsColumns.INTERVAL + " INTEGER, "
                       + TrainingsColumns.DATETIME + " INTEGER, "
                       + TrainingsColumns.TIMEDIFF + " INTEGER, "
                       + TrainingsColumns.DISTANCE + " REAL, "
                       + TrainingsColumns.CADENCE + " INTEGER, "
                       + TrainingsColumns.PHOTOS + " TEXT, "
                       + TrainingsColumns.FB_UP + " INTEGER, "
                       + TrainingsColumns.VIEW_LEVEL + " INTEGER, "
                       + TrainingsColumns.UPTIME + " INTEGER, "
                       + TrainingsColumns.SHOES_ID + " TEXT, "
                       + TrainingsColumns.BIKE_ID + " TEXT, "
                       + TrainingsColumns.RACE_OFFICIAL_TIME_INTERVAL + " INTEGER, "
                       + TrainingsColumns.RACE_ITEM_ID + " TEXT, "
                       + TrainingsColumns.TRTIMESTAMP + " INTEGER, "
                       + TrainingsColumns.TREXTRAPATH + " TEXT, "
                       + TrainingsColumns.TREXTRAID + " INTEGER, "
                       + TrainingsColumns.TRSTATUS + " INTEGER DEFAULT 0, "
                       + TrainingsColumns.TRTYPE + " INTEGER DEFAULT 0, "
                       + TrainingsColumns.TRGIVEUP + " INTEGER DEFAULT 0, "
                       + TrainingsColumns.FAILED_UP_NUM + " INTEGER DEFAULT 0);");
            // Columns the Track bean does not carry default to 0, so a row written only through
            // it still reads as numbers.
            db.execSQL("CREATE TABLE " + TRACKS_TABLE + " ("
                       + TracksColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                       + TracksColumns.NAME + " TEXT, "
                       + TracksColumns.DESCRIPTION + " TEXT, "
                       + TracksColumns.CATEGORY + " TEXT, "
                       + TracksColumns.STARTTIME + " INTEGER DEFAULT 0, "
                       + TracksColumns.STOPTIME + " INTEGER DEFAULT 0, "
                       + TracksColumns.STOPID + " INTEGER DEFAULT -1, "
                       + TracksColumns.TOTALTIME + " INTEGER DEFAULT 0, "
                       + TracksColumns.MOVINGTIME + " INTEGER DEFAULT 0, "
                       + TracksColumns.TOTALDISTANCE + " REAL DEFAULT 0, "
                       + TracksColumns.AVGSPEED + " REAL DEFAULT 0, "
                       + TracksColumns.AVGMOVINGSPEED + " REAL DEFAULT 0, "
                       + TracksColumns.MAXSPEED + " REAL DEFAULT 0, "
                       + TracksColumns.MINELEVATION + " REAL DEFAULT 0, "
                       + TracksColumns.MAXELEVATION + " REAL DEFAULT 0, "
                       + TracksColumns.ELEVATIONGAIN + " REAL DEFAULT 0, "
                       + TracksColumns.MINGRADE + " REAL DEFAULT 0, "
                       + TracksColumns.MAXGRADE + " REAL DEFAULT 0, "
                       + TracksColumns.RUNTRACKMODE + " INTEGER DEFAULT 0, "
                       + TracksColumns.LAPCOUNT + " INTEGER DEFAULT 0, "
                       + TracksColumns.BEACON1LAT + " INTEGER, "
                       + TracksColumns.BEACON1LON + " INTEGER, "
                       + TracksColumns.BEACON2LAT + " INTEGER, "
                       + TracksColumns.BEACON2LON + " INTEGER, "
                       + TracksColumns.CKTIMESTAMP + " INTEGER DEFAULT 0);");
            // Points refer to their track only through TRACKID, with no foreign key. Deleting a
            // track therefore leaves its points behind unless they are deleted too, as
            // MyTracksProviderUtilsImpl.deleteTraining does.
            db.execSQL("CREATE TABLE " + TRACKPOINTS_TABLE + " ("
                       + TrackPointsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                       + TrackPointsColumns.TRACKID + " INTEGER, "
                       + TrackPointsColumns.TIME + " INTEGER, "
                       + TrackPointsColumns.LONGITUDE + " REAL, "
                       + TrackPointsColumns.LATITUDE + " REAL, "
                       + TrackPointsColumns.ALTITUDE + " REAL, "
                       + TrackPointsColumns.ACCURACY + " REAL, "
                       + TrackPointsColumns.PROVIDER + " TEXT, "
                       + TrackPointsColumns.SPEED + " REAL, "
                       + TrackPointsColumns.BEARING + " REAL, "
                       + TrackPointsColumns.PAUSE + " INTEGER DEFAULT 0, "
                       + TrackPointsColumns.LAP + " INTEGER DEFAULT 0, "
                       + TrackPointsColumns.HEARTRATE + " INTEGER DEFAULT 0, "
                       + TrackPointsColumns.CADANCE + " INTEGER DEFAULT 0);");
        }

        /**
         * Drops and recreates every table on any version change.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // TABLES lists all three tables, so this loop drops every one of them before onCreate
            // builds them again.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}
