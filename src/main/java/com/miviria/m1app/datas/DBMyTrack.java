/*
 * Stores per-user track maps in a local SQLite table and reads them back as TrainingRecord.Map
 * objects. insertMap writes one row per record id and derives the bounding-box columns and a
 * max_len diagonal distance from the map's bounds. The load and count methods filter on uid and on
 * max_len to separate short tracks from long ones. Every read goes through getCursor, whose fixed
 * column list lets the shared ColumnIndexCache reuse column indexes across cursors. getMap turns
 * the current cursor row into a map and parses the coordinate text only for long tracks, or
 * whenever the caller does not ask for marker-only loading.
 */
package com.miviria.m1app.datas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.provider.BaseColumns;
import android.util.ArrayMap;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class DBMyTrack extends SQLiteOpenHelper {
    private static final String TAG = DBMyTrack.class.getSimpleName();

    /**
     * One cache serves every cursor this helper opens. That works because getCursor always
     * requests the same projection in the same order, so a column's index never changes between
     * queries.
     */
    private ColumnIndexCache cache = new ColumnIndexCache();

    private static final int DB_VERSION = 4; // 此數字更新才會觸發調用onUpgrade

    public static final String TABLE_NAME = "DBMyTrack1";
    public static final String DB_NAME = "DBMyTrack.db";

    // insert column
    public static final String _ID = BaseColumns._ID;
    public static final String COLUMN_RID = "rid";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_RACE_TYPE = "race_type";

    public static final String COLUMN_MAP_BOUND = "map_bound";
    public static final String COLUMN_MAP_COOR = "map_coor";

    public static final String COLUMN_LAT_MARKER = "lat_marker";
    public static final String COLUMN_LNG_MARKER = "lng_marker";

    public static final String COLUMN_LAT_MIN = "lat_min";
    public static final String COLUMN_LNG_MIN = "lng_min";
    public static final String COLUMN_LAT_MAX = "lat_max";
    public static final String COLUMN_LNG_MAX = "lng_max";

    public static final String COLUMN_MAX_LEN = "max_len";
    public static final String COLUMN_CREATE_TIME = "create_time";


    /**
     * Threshold in meters, since max_len holds a Location.distanceBetween result: a track whose
     * bounds diagonal is 30 km or less counts as short.
     */
    public static final int MARKER_DIST = 30000;

    public DBMyTrack(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The rid column is NOT NULL and unique across the whole table, not per uid. create_time
        // is NOT NULL, and insertMap always fills it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_UID + " LONG, " +
                COLUMN_RID + " LONG NOT NULL unique, " +
                COLUMN_RACE_TYPE + " INTEGER DEFAULT 0, " +
                COLUMN_MAP_BOUND + " TEXT, " +
                COLUMN_MAP_COOR + " TEXT, " +
                COLUMN_LAT_MARKER + " FLOAT, " +
                COLUMN_LNG_MARKER + " FLOAT, " +
                COLUMN_LAT_MIN + " FLOAT, " +
                COLUMN_LNG_MIN + " FLOAT, " +
                COLUMN_LAT_MAX + " FLOAT, " +
                COLUMN_LNG_MAX + " FLOAT, " +
                COLUMN_MAX_LEN + " FLOAT DEFAULT 0, " +
                COLUMN_CREATE_TIME + " INTEGER NOT NULL" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 修改資料庫檔案的設計結構，使 VERSION 發生變化
        db.beginTransaction();
        try {
            Log.e(TAG, "onUpgrade newVersion: " + newVersion + ", oldVersion: " + oldVersion);
            // Both branches drop the table and recreate it through onCreate, so any version change
            // discards every stored track. The transaction keeps the drop and the create together;
            // if either throws, endTransaction rolls both back.
            if (newVersion > oldVersion) {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", special handle");

                // Rebuild DB table
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            } else {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the current row into a map without moving the cursor. If a read or parse throws, the
     * exception is logged and the partly filled map is still returned.
     */
    private TrainingRecord.Map getMap(Cursor cursor, boolean isParseCoor) {
        TrainingRecord.Map map = new TrainingRecord.Map();

        try {
            String rid = cursor.getString(cache.getColumnIndex(cursor, COLUMN_RID));
            map.setRecord_id(Long.valueOf(rid));
            map.setRaceType(cursor.getInt(cache.getColumnIndex(cursor, COLUMN_RACE_TYPE)));
            float lat = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LAT_MARKER));
            float lng = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LNG_MARKER));
            map.setLatLngMarker(new LatLng(lat, lng));

            // max_len defaults to 0 when insertMap had no bounds, so such rows always count as
            // short.
            float len = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_MAX_LEN));
            map.setType(0);
            // Example: with isParseCoor true, max_len 12000 gives type 1 and no coordinates, while
            // 45000 parses map_coor. With isParseCoor false, coordinates are parsed at any length
            // and type stays 0.
            if (len <= DBMyTrack.MARKER_DIST && isParseCoor) { // 短途不用畫線只需標記 (當if條件判斷true代表只要load標記不需要載線)
                map.setType(1);
            } else {
                String mapCoor = cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_COOR));
                map._coordinates = TrainingRecord.Map.parseCoordinates(mapCoor);
                Log.e(TAG, "getMap rid: " + rid + ", maxLen: " + len + ", coor: " + map._coordinates.size());
            }

            String mapBound = cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_BOUND));
            map._bounds = TrainingRecord.Map.parseBounds(mapBound);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    //region Insert map
    private boolean checkBeforeInsert(long uid, long rid) {
        // uid and rid are numbers, so they are concatenated straight into the WHERE text.
        String where = COLUMN_UID + " = " + uid + " AND " + COLUMN_RID + " = " + rid;
        Cursor cursor = this.getCursor(where, null, null);

        return ((cursor != null) && (cursor.getCount() > 0));
    }

    public long insertMap(Long uid, Long rid, TrainingRecord.Map map) {
        // A row with the same uid and rid makes this return -1 without writing. A matching rid
        // under another uid passes this check but hits the unique constraint, and insertOrThrow
        // then throws.
        if (checkBeforeInsert(uid, rid)) {
            Log.e(TAG, "checkBeforeInsert rid: " + rid + " is exist!");
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_UID, uid);
        values.put(COLUMN_RID, rid);
        values.put(COLUMN_RACE_TYPE, map.getRaceType());

        values.put(COLUMN_MAP_COOR, map.getMapCoorStr());
        values.put(COLUMN_MAP_BOUND, map.getMapBoundStr());

        if (map.getLatLngMarker() != null) { // marker info
            values.put(COLUMN_LAT_MARKER, map.getLatLngMarker().latitude);
            values.put(COLUMN_LNG_MARKER, map.getLatLngMarker().longitude);
        }

        // Requires _bounds to be non-null with at least two entries; index 0 is southwest and
        // index 1 is northeast.
        LatLng sw = map._bounds[0]; // southwest
        LatLng ne = map._bounds[1]; // northeast
        if (sw != null && ne != null) { // bounding info
            values.put(COLUMN_LAT_MIN, sw.latitude);
            values.put(COLUMN_LNG_MIN, sw.longitude);
            values.put(COLUMN_LAT_MAX, ne.latitude);
            values.put(COLUMN_LNG_MAX, ne.longitude);

            float[] results = new float[1];
            // The diagonal from southwest to northeast, in meters, becomes max_len. This value
            // drives every short/long split in the load and count methods.
            Location.distanceBetween(sw.latitude, sw.longitude, ne.latitude, ne.longitude, results);
            values.put(COLUMN_MAX_LEN, results[0]); // max len
        }

        long insertTime = System.currentTimeMillis();
        values.put(COLUMN_CREATE_TIME, insertTime);

        long id = -1;

        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            id = db.insertOrThrow(TABLE_NAME, null, values);
        }

        return id;
    }
    //endregion

    public void closeDB() {
        // getReadableDatabase may open the database just so it can be closed here. A later call on
        // this helper opens it again.
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public void cleanDB() {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // Removes all rows for all users but keeps the table and its schema.
            db.delete(TABLE_NAME, null, null);
            Log.e(TAG, "cleanDB >>> " + TABLE_NAME);
        }
    }

    /**
     * Callers own the returned cursor and must close it. It is null if the database could not be
     * opened or the query threw. Only the WHERE text is passed, with no selection arguments.
     */
    private Cursor getCursor(String where, String order, String limit) {
        Cursor cursor = null;
        SQLiteDatabase db;

        try {
            db = getWritableDatabase();
            if (db != null) {
                cursor = db.query(TABLE_NAME,
                        new String[]{
                                _ID,
                                COLUMN_UID,
                                COLUMN_RID,
                                COLUMN_RACE_TYPE,

                                COLUMN_MAP_BOUND,
                                COLUMN_MAP_COOR,

                                COLUMN_LAT_MARKER,
                                COLUMN_LNG_MARKER,

                                COLUMN_LAT_MIN,
                                COLUMN_LNG_MIN,
                                COLUMN_LAT_MAX,
                                COLUMN_LNG_MAX,

                                COLUMN_MAX_LEN,
                                COLUMN_CREATE_TIME
                        }, where, null, null, null, order, limit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    //region Load my tracks
    public ArrayList<TrainingRecord.Map> getMyTracks(long uid, int min, int max) {
        long startTime = System.currentTimeMillis();

        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

        // max of 0 means no upper bound. Example: min 30000, max 0 selects max_len >= 30000. min
        // 0, max 30000 selects 0 <= max_len < 30000.
        String where = COLUMN_UID + " = " + uid + " AND ";
        if (max == 0) {
            where += COLUMN_MAX_LEN + " >= " + min;
        } else {
            where += COLUMN_MAX_LEN + " >= " + min + " AND " + COLUMN_MAX_LEN + " < " + max;
        }

        Log.e(TAG, "getMyTracks where: " + where);

        Cursor cursor = this.getCursor(where, _ID + " ASC", null);
        int len = 0;

        if (cursor != null) {
            len = cursor.getCount();

            while (cursor.moveToNext()) {
                // Passing true lets short tracks skip coordinate parsing and load as markers only.
                TrainingRecord.Map getMap = this.getMap(cursor, true);
                if (getMap != null) {
                    maps.add(getMap);
                }
            }

            cursor.close();
        }

        long processTime = System.currentTimeMillis() - startTime;

        Log.e(TAG, "getMyTracks: " + len + ", processTime: " + processTime);

        return maps;
    }

    public long getMyTracksLastRid(long uid) {
        long rid = 0;

        String where = COLUMN_UID + " = " + uid;
        // Sorted by rid descending with limit 1, so the loop runs at most once. If the user has no
        // rows, rid stays 0.
        Cursor cursor = this.getCursor(where, COLUMN_RID + " DESC", "1");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                rid = cursor.getLong(cache.getColumnIndex(cursor, COLUMN_RID));
            }

            this.closeDB();

            cursor.close();
        }

        Log.e(TAG, "getMyTracksLastRid: " + rid);

        return rid;
    }
    //endregion

    //region Count tracks
    public int countTotalTracks(long uid, boolean isShortTrack) {
        String where = COLUMN_UID + " = " + uid;
        // Short uses <= MARKER_DIST, the same boundary getMap uses to mark a track as short. Long
        // uses > MARKER_DIST, so every row falls into exactly one count.
        if (isShortTrack) {
            where += " AND " + COLUMN_MAX_LEN + " <= " + DBMyTrack.MARKER_DIST;
        } else {
            where += " AND " + COLUMN_MAX_LEN + " > " + DBMyTrack.MARKER_DIST;
        }

        int res = 0;
        Cursor cursor = this.getCursor(where, null, null);
        if (cursor != null) {
            res = cursor.getCount();
            cursor.close();
        }

        Log.e(TAG, "countTotalTracks where: " + where + ", res: " + res);

        return res;
    }
    //endregion

    //region Get maps by id (new method)
    public ArrayList<TrainingRecord.Map> getMapByNew(ArrayList<Long> rids) {
        long startTime = System.currentTimeMillis();

        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

        // An empty list returns an empty result without touching the database.
        if (rids.size() > 0) {
            String where = "";
            // Builds rid = A OR rid = B … clauses and sends a batch once the text reaches 900
            // characters, so no single WHERE string grows without limit. Example: six-digit rids
            // add 16 characters per entry, so after 57 entries the length is 912 and those 57 are
            // queried together.
            for (int i = 0; i < rids.size(); i++) {
                // condition without the trailing " OR ", used when the batch is queried
                String condition = where + COLUMN_RID + " = " + String.valueOf(rids.get(i));
                if (i < rids.size() - 1) {
                    where = condition + " OR ";
                } else {
                    where = condition;
                }

                if (where.length() >= 900) {
                    // condition is the accumulated clause without the trailing OR, so the batch is
                    // valid SQL even when the list continues after it.
                    Cursor cursor = this.getCursor(condition, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // false forces coordinate parsing for every row, whatever its max_len.
                            maps.add(getMap(cursor, false));
                        }
                        cursor.close();
                    }

                    where = "";
                }
            }

            // Sends whatever remains after the last full batch. If the final entry itself
            // triggered a batch, where was reset and nothing is left to send.
            if (where != "") {
                Cursor cursor = this.getCursor(where, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        maps.add(getMap(cursor, false));
                    }
                    cursor.close();
                }
            }
        }

        long processTime = System.currentTimeMillis() - startTime;

        Log.e(TAG, "getMapByNew maps: " + maps.size() + ", processTime: " + processTime);

        return maps;
    }
    //endregion

    //region Class ColumnIndexCache
    public class ColumnIndexCache {
        private ArrayMap<String, Integer> mMap = new ArrayMap<>();

        /**
         * The first lookup for a name stores the cursor's index, including -1 for a missing
         * column, and every later call returns the stored value without asking the cursor.
         */
        public int getColumnIndex(Cursor cursor, String columnName) {
            if (!mMap.containsKey(columnName))
                mMap.put(columnName, cursor.getColumnIndex(columnName));

            return mMap.get(columnName);
        }

        /**
         * Only needed if a cursor with a different column layout is read through this cache.
         */
        public void clear() {
            mMap.clear();
        }
    }
    //endregion
}
