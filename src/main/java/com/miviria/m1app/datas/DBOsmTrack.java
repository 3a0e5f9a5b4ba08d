/*
 * Stores map and track records in one SQLite table and rebuilds them as TrainingRecord.Map
 * objects. Both insert paths copy a Map's fields into a row and add the bounding-box columns plus
 * a corner-to-corner distance in max_len. That distance later decides which tracks carry
 * coordinates and which length ranges match. Every read goes through the same column projection
 * and one shared ColumnIndexCache. The rows then pass to getMap (optionally compact) or getMapOsm
 * (coordinates plus elevation). getMyTracksLastRid and getMyTracksLastRidNew close the database
 * connection, so the next call reopens it.
 */
package com.miviria.m1app.datas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.ArrayMap;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.m1app.datas.TrainingRecord.Map;
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

/**
 * Each row is keyed in practice by uid, rid and osm_type, but no uniqueness constraint exists, so
 * repeated inserts of the same record create duplicate rows.
 */
public class DBOsmTrack extends SQLiteOpenHelper {
    private static final String TAG = DBOsmTrack.class.getSimpleName();

    /**
     * SQLiteOpenHelper compares this against the stored version and runs onUpgrade when it is
     * higher.
     */
    private static final int DB_VERSION = 3;
    public static final String DB_NAME = "DBOsmTrack.db";
    public static final String TABLE_NAME = "DBOsmTrack";

    public static final String _ID = "_id";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_RID = "rid";
    public static final String COLUMN_OSM_NAME = "osm_name";
    public static final String COLUMN_OSM_TYPE = "osm_type";
    public static final String COLUMN_OSM_CITY = "osm_city";
    public static final String COLUMN_OSM_LV = "osm_lv";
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
     * Values stored in osm_type and osm_lv; searchOsmNew compares both columns against OSM_WAY and
     * osm_lv against OSM_PEAK.
     */
    public static final int OSM_WAY = 1;
    public static final int OSM_PEAK = 2;
    public static final int OSM_POI = 3;
    public static final int OSM_TRACK = 4;

    /**
     * Compared with max_len, which holds meters from Location.distanceBetween, so the threshold is
     * 30 km.
     */
    public static final int MARKER_DIST = 30000;

    /**
     * Shared by every row reader in this helper; it is only correct because getCursor and
     * searchMapByName project the same columns in the same order, so a new query with another
     * projection must use clear() first or its own cache.
     */
    private ColumnIndexCache cache = new ColumnIndexCache();
    public DBOsmTrack(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // lat_min, lng_min, lat_max and lng_max exist so searchOsmNew can filter by viewport in
        // SQL; create_time is NOT NULL, so every insert must set it, as both insert paths do.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_UID + " LONG, " +
                COLUMN_RID + " LONG, " +
                COLUMN_OSM_NAME + " TEXT, " +
                COLUMN_OSM_TYPE + " INTEGER DEFAULT 0, " +
                COLUMN_OSM_CITY + " TEXT, " +
                COLUMN_OSM_LV + " INTEGER DEFAULT 0, " +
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
                ")";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All steps run in one transaction: if ALTER TABLE fails, for example because osm_city
        // already exists, the exception is only printed and endTransaction rolls back without
        // marking success.
        db.beginTransaction();
        try {
            Log.e(TAG, "onUpgrade newVersion: " + newVersion + ", oldVersion: " + oldVersion);
            // Any version increase adds only the osm_city column, whatever the starting version.
            if(newVersion > oldVersion) {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", special handle");
                String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_OSM_CITY + " TEXT";
                db.execSQL(sql);
            }
            else {
                // Drops and recreates the table, losing every stored row.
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
     * Never returns null: if any read or parse throws, the exception is printed and the partly
     * filled Map is returned with the fields set before the failure. Non-compact reads always
     * parse coordinates. Compact reads parse them only when max_len exceeds MARKER_DIST. For
     * example, a row with max_len 12000 becomes type 1 without coordinates, while one with 45000
     * keeps type 0 and gets its coordinates.
     */
    private Map getMap(Cursor cursor, boolean isCompact) {
        Map map = new Map();
        try {
            // rid is read as text and parsed, so a NULL or non-numeric rid throws here and leaves
            // every other field unset.
            map.setRecord_id(Long.valueOf(cursor.getString(cache.getColumnIndex(cursor, COLUMN_RID))));
            String osmName = cursor.getString(cache.getColumnIndex(cursor, COLUMN_OSM_NAME));
            String mapCity = cursor.getString(cache.getColumnIndex(cursor, COLUMN_OSM_CITY));
            int osmType = cursor.getInt(cache.getColumnIndex(cursor, COLUMN_OSM_TYPE));
            int osmLv = cursor.getInt(cache.getColumnIndex(cursor, COLUMN_OSM_LV));
            map.setOsmName(osmName);
            map.setOsmType(osmType);
            map.setOsmLv(osmLv);
            map.setOsmCity(mapCity);
            map.setRaceType(cursor.getInt(cache.getColumnIndex(cursor, COLUMN_RACE_TYPE)));
            // The marker columns are FLOAT and read with getFloat, so coordinates come back with
            // float precision before widening to double.
            double latMarker = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LAT_MARKER));
            double lngMarker = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LNG_MARKER));
            map.setLatLngMarker(new LatLng(latMarker, lngMarker));
            float maxLen = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_MAX_LEN));
            // Type 0 is the default, and only the compact short-track branch below changes it to
            // 1.
            map.setType(0);
            // In compact mode short tracks become mini maps without coordinates
            if(maxLen > MARKER_DIST || !isCompact) {
                map._coordinates = Map.parseCoordinates(cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_COOR)));
            }
            else {
                map.setType(1);
            }
            // Bounds are parsed in both branches, so even type-1 maps keep their extent.
            map._bounds = Map.parseBounds(cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_BOUND)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Unlike getMap, it ignores max_len and always parses coordinates. It also parses elevation
     * from the same map_coor string. A failure is printed and the partly filled Map is still
     * returned.
     */
    private Map getMapOsm(Cursor cursor) {
        Map map = new Map();
        try {
            map.setRecord_id(Long.valueOf(cursor.getString(cache.getColumnIndex(cursor, COLUMN_RID))));
            String osmName = cursor.getString(cache.getColumnIndex(cursor, COLUMN_OSM_NAME));
            String mapCity = cursor.getString(cache.getColumnIndex(cursor, COLUMN_OSM_CITY));
            int osmType = cursor.getInt(cache.getColumnIndex(cursor, COLUMN_OSM_TYPE));
            int osmLv = cursor.getInt(cache.getColumnIndex(cursor, COLUMN_OSM_LV));
            map.setOsmName(osmName);
            map.setOsmType(osmType);
            map.setOsmLv(osmLv);
            map.setOsmCity(mapCity);
            map.setRaceType(cursor.getInt(cache.getColumnIndex(cursor, COLUMN_RACE_TYPE)));
            double latMarker = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LAT_MARKER));
            double lngMarker = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LNG_MARKER));
            map.setLatLngMarker(new LatLng(latMarker, lngMarker));
            String mapCoor = cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_COOR));
            map._coordinates = Map.parseCoordinates(mapCoor);
            map._ets = Map.parseEle(mapCoor);
            map._bounds = Map.parseBounds(cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_BOUND)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Returns true when at least one row has this uid, rid and osm_type, and false when none match
     * or getCursor returned null.
     */
    private boolean checkBeforeInsert(long uid, long rid, int osmType) {
		Cursor cursor = getCursor(COLUMN_UID + " = " + uid + " AND " + COLUMN_RID + " = " + rid + " AND " + COLUMN_OSM_TYPE + " = " + osmType, null, null);
		boolean exists = cursor != null && cursor.getCount() > 0;

        return exists;
    }

    /**
     * Inserts all maps in one transaction: uid comes from the parameter and rid from each map. An
     * exception, such as a null _bounds, skips setTransactionSuccessful, so endTransaction rolls
     * back the whole batch. A row whose db.insert fails returns -1 and is silently skipped. The
     * method returns true whenever no exception escapes.
     */
    public boolean bulkMaps(Long uid, ArrayList<Map> maps) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            for(Map map : maps) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_UID, uid);
                values.put(COLUMN_RID, map.getRecord_id());
                values.put(COLUMN_OSM_NAME, map.getOsmName());
                values.put(COLUMN_OSM_TYPE, map.getOsmType());
                values.put(COLUMN_OSM_CITY, map.getOsmCity());
                values.put(COLUMN_OSM_LV, map.getOsmLv());
                values.put(COLUMN_RACE_TYPE, map.getRaceType());
                values.put(COLUMN_MAP_COOR, map.getMapCoorStr());
                values.put(COLUMN_MAP_BOUND, map.getMapBoundStr());
                // Without a marker, the marker columns stay NULL.
                if (map.getLatLngMarker() != null) {
                    values.put(COLUMN_LAT_MARKER, map.getLatLngMarker().latitude);
                    values.put(COLUMN_LNG_MARKER, map.getLatLngMarker().longitude);
                }

                // _bounds must be non-null and hold at least two entries, the first read as the
                // minimum corner and the second as the maximum.
                LatLng min = map._bounds[0];
                LatLng max = map._bounds[1];
                // When either corner is missing, the box columns stay NULL and max_len falls back
                // to its column default of 0. Such rows never match searchOsmNew but do match
                // getMyTracks with from 0.
                if(min != null && max != null) {
                    values.put(COLUMN_LAT_MIN, min.latitude);
                    values.put(COLUMN_LNG_MIN, min.longitude);
                    values.put(COLUMN_LAT_MAX, max.latitude);
                    values.put(COLUMN_LNG_MAX, max.longitude);

                    float[] results = new float[1];
                    // Stores the geodesic distance in meters between the two corners. For example,
                    // corners one degree of latitude apart on the same meridian give about 111000,
                    // well above MARKER_DIST.
                    Location.distanceBetween(min.latitude, min.longitude,
                            max.latitude, max.longitude,
                            results);
                    float dis = results[0];
                    values.put(COLUMN_MAX_LEN, dis);
                }

                // Each row gets its own timestamp, satisfying the NOT NULL create_time column.
                values.put(COLUMN_CREATE_TIME, System.currentTimeMillis());
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Same row layout as bulkMaps, but rid comes from the parameter instead of the map. The insert
     * runs outside any transaction, and insertOrThrow throws on failure instead of returning -1.
     * The result is the new _id.
     */
    public long insertMap(Long uid, Long rid, Map map) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_UID, uid);
        values.put(COLUMN_RID, rid);
        values.put(COLUMN_OSM_NAME, map.getOsmName());
        values.put(COLUMN_OSM_TYPE, map.getOsmType());
        values.put(COLUMN_OSM_CITY, map.getOsmCity());
        values.put(COLUMN_OSM_LV, map.getOsmLv());
        values.put(COLUMN_RACE_TYPE, map.getRaceType());
        values.put(COLUMN_MAP_COOR, map.getMapCoorStr());
        values.put(COLUMN_MAP_BOUND, map.getMapBoundStr());
        if (map.getLatLngMarker() != null) {
            values.put(COLUMN_LAT_MARKER, map.getLatLngMarker().latitude);
            values.put(COLUMN_LNG_MARKER, map.getLatLngMarker().longitude);
        }

        LatLng min = map._bounds[0];
        LatLng max = map._bounds[1];
        if(min != null && max != null) {
            values.put(COLUMN_LAT_MIN, min.latitude);
            values.put(COLUMN_LNG_MIN, min.longitude);
            values.put(COLUMN_LAT_MAX, max.latitude);
            values.put(COLUMN_LNG_MAX, max.longitude);

            float[] results = new float[1];
            Location.distanceBetween(min.latitude, min.longitude,
                    max.latitude, max.longitude,
                    results);
            float dis = results[0];
            values.put(COLUMN_MAX_LEN, dis);
        }

        values.put(COLUMN_CREATE_TIME, System.currentTimeMillis());

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            long id = db.insertOrThrow(TABLE_NAME, null, values);
            return id;
        }
        return -1L;
    }

    public void closeDB() {
        // getReadableDatabase opens the connection if it is closed, then it is closed. Any cursor
        // still reading from it afterwards is invalid, and later calls reopen the database.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public void cleanDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            // Removes every row for all uids but keeps the table. AUTOINCREMENT keeps counting, so
            // new _id values do not restart.
            db.delete(TABLE_NAME, null, null);
            Log.e(TAG, "cleanDB >>> " + TABLE_NAME);
        }
    }

    /**
     * Callers pass the selection as literal SQL with values concatenated in, since no selection
     * args are used. The result is null when the query throws or no database is returned, and the
     * caller must close a non-null cursor.
     */
    private Cursor getCursor(String selection, String orderBy, String limit) {
        Cursor cursor = null;
        // This order must match searchMapByName's projection, because ColumnIndexCache keeps the
        // first index it sees per name.
        String COLS[] = new String[]{_ID, COLUMN_UID, COLUMN_RID, COLUMN_OSM_NAME, COLUMN_OSM_TYPE, COLUMN_OSM_CITY, COLUMN_OSM_LV, COLUMN_RACE_TYPE, COLUMN_MAP_BOUND,
                COLUMN_MAP_COOR, COLUMN_LAT_MARKER, COLUMN_LNG_MARKER, COLUMN_LAT_MIN, COLUMN_LNG_MIN, COLUMN_LAT_MAX, COLUMN_LNG_MAX, COLUMN_MAX_LEN, COLUMN_CREATE_TIME};
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                cursor = db.query(TABLE_NAME, COLS, selection, null, null, null, orderBy, limit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public ArrayList<Map> searchOsmNew(LatLngBounds bounds, Float zoom) {
        // Widens the viewport by 0.0001 degrees on each side so tracks touching the edge are kept.
        double ne_lat = bounds.northeast.latitude + 0.0001;
        double ne_lng = bounds.northeast.longitude + 0.0001;
        double sw_lat = bounds.southwest.latitude - 0.0001;
        double sw_lng = bounds.southwest.longitude - 0.0001;
        ArrayList<Map> maps = new ArrayList<>();

        Cursor cursor = null;
        // Rectangle overlap test: a row is dropped only when its box lies wholly north, south,
        // east or west of the viewport. For a viewport spanning latitudes 10 to 11, rows need
        // lat_min <= 11.0001 and lat_max >= 9.9999. Rows with NULL box columns make each NOT
        // comparison NULL and are never returned.
        String where = "NOT " + COLUMN_LAT_MIN + " > " + ne_lat + " AND NOT " + COLUMN_LAT_MAX + " < " + sw_lat +
                " AND NOT " + COLUMN_LNG_MIN + " > " + ne_lng + " AND NOT " + COLUMN_LNG_MAX + " < " + sw_lng;
        // Below Consts.ZOOM_LOCATION only rows with osm_lv of peak or way, or osm_type of way, are
        // loaded.
        if(zoom < Consts.ZOOM_LOCATION) {
            where += " AND (" + COLUMN_OSM_LV + " = " + DBOsmTrack.OSM_PEAK + " OR " +
                    COLUMN_OSM_LV + " = " + DBOsmTrack.OSM_WAY + " OR " +
                    COLUMN_OSM_TYPE + " = " + DBOsmTrack.OSM_WAY +
                    ")";
        }
        cursor = getCursor(where, _ID + " ASC", null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                Map map = getMapOsm(cursor);
                if(map != null) {
                    maps.add(map);
                }
            }
            cursor.close();
        }

        return maps;
    }

    /**
     * Returns at most 500 rows of this uid and osm_type with rid greater than last_rid, in
     * insertion order, each with coordinates and elevation.
     */
    public ArrayList<Map> getOsm(long uid, long last_rid, int osm_type) {
        long start = System.currentTimeMillis();

        String where;
        ArrayList<Map> maps = new ArrayList<>();
        Cursor cursor = null;
        int size = 0;
        where = COLUMN_UID + " = " + uid + " AND " + COLUMN_RID + " > " + last_rid + " AND " + COLUMN_OSM_TYPE + " = " + osm_type;
        Log.e(TAG, "getOsm where: " + where);
        cursor = getCursor(where, _ID + " ASC", "500");
        if(cursor != null) {
            size = cursor.getCount();
            while (cursor.moveToNext()) {
                Map map = getMapOsm(cursor);
                if(map != null) {
                    maps.add(map);
                }
            }
            cursor.close();
        }

        long end = System.currentTimeMillis();
        Log.e(TAG, "getOsm: " + size + ", processTime: " + (end-start));
        return maps;
    }

    /**
     * Selects this uid's rows by max_len in meters: to == 0 means no upper bound, otherwise the
     * range is half-open. For example, from 5000 and to 30000 matches 5000 <= max_len < 30000.
     * These rows are read compact, so all of them come back as type 1 without coordinates.
     */
    public ArrayList<Map> getMyTracks(long uid, int from, int to) {
        long start = System.currentTimeMillis();

        ArrayList<Map> maps = new ArrayList<>();
        Cursor cursor = null;

        String where = COLUMN_UID + " = " + uid + " AND ";
        if(to == 0) {
            where += COLUMN_MAX_LEN + " >= " + from;
        }
        else {
            where += COLUMN_MAX_LEN + " >= " + from + " AND " + COLUMN_MAX_LEN + " < " + to;
        }
        int size = 0;
        Log.e(TAG, "getMyTracks where: " + where);
        cursor = getCursor(where, _ID + " ASC", null);
        if(cursor != null) {
            size = cursor.getCount();
            while (cursor.moveToNext()) {
                Map map = getMap(cursor, true);
                if(map != null) {
                    maps.add(map);
                }
            }
            cursor.close();
        }

        long end = System.currentTimeMillis();
        Log.e(TAG, "getMyTracks: " + size + ", processTime: " + (end-start));
        return maps;
    }

    /**
     * Orders by rid descending with limit 1 to read the largest rid for this uid across all types.
     * The result is 0 when none exist or the query failed.
     */
    public long getMyTracksLastRid(long uid) {
        long last_rid = 0;
        String where;
        Cursor cursor = null;
        where = COLUMN_UID + " = " + uid;
        cursor = getCursor(where, COLUMN_RID + " DESC", "1");
        if(cursor != null) {
            while (cursor.moveToNext()) {
                last_rid = cursor.getLong(cache.getColumnIndex(cursor, COLUMN_RID));
            }
            // Closes the helper's shared connection, so any other open cursor from this helper is
            // also invalidated.
            closeDB();
            cursor.close();
        }
        Log.e(TAG, "getMyTracksLastRid: " + last_rid);
        return last_rid;
    }

    /**
     * Same as getMyTracksLastRid but limited to one osm_type. It also closes the shared
     * connection.
     */
    public long getMyTracksLastRidNew(long uid, int osmType) {
        long last_rid = 0;
        String where;
        Cursor cursor = null;
        where = COLUMN_UID + " = " + uid + " AND " + COLUMN_OSM_TYPE + " = " + osmType;
        Log.e(TAG, "getMyTracksLastRidNew where>> " + where);
        cursor = getCursor(where, COLUMN_RID + " DESC", "1");
        if(cursor != null) {
            while (cursor.moveToNext()) {
                last_rid = cursor.getLong(cache.getColumnIndex(cursor, COLUMN_RID));
            }
            closeDB();
            cursor.close();
        }
        Log.e(TAG, "getMyTracksLastRid: " + last_rid);
        return last_rid;
    }

    /**
     * Counts every row of this uid regardless of osm_type by loading a full cursor.
     */
    public int countTotalTracks(long uid) {
        String where = COLUMN_UID + " = " + uid;
        Cursor cursor = getCursor(where, null, null);
        int total = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) cursor.close();
        Log.e(TAG, "countTotalTracks where: " + where + ", res: " + total);
        return total;
    }

    /**
     * Counts this uid's rows of one osm_type. The log label is shared with countTotalTracks.
     */
    public int countOsm(long uid, int osm_type) {
        String where = COLUMN_UID + " = " + uid + " AND " + COLUMN_OSM_TYPE + " = " + osm_type;
        Cursor cursor = getCursor(where, null, null);
        int total = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) cursor.close();
        Log.e(TAG, "countTotalTracks where: " + where + ", res: " + total);
        return total;
    }

    /**
     * Matches rows by rid through OR chains, split so each selection stays near 900 characters.
     * With six-digit rids, each term "rid = 123456 OR " is 16 characters. The 57th key brings the
     * chain to 912 characters, so those 57 keys are queried together and the chain restarts. Rows
     * are read non-compact, so coordinates are always parsed. A rid repeated across chunks, or
     * stored under several osm types, yields one Map per matching row. An empty list returns
     * empty.
     */
    public ArrayList<Map> getMapByNew(ArrayList<Long> keys) {
        ArrayList<Map> maps = new ArrayList<>();
        long start = System.currentTimeMillis();

        if(keys.size() > 0) {
            String where = "";
            for (int i = 0; i < keys.size(); i++) {
                String clause = where + COLUMN_RID + " = " + String.valueOf(keys.get(i));
                if(i < (keys.size() - 1)) {
                    where = clause + " OR ";
                }
                else {
                    where = clause;
                }
                // Query in chunks to keep the selection short
                if(where.length() >= 900) {
                    // Queries clause rather than where, which is the same chain without the
                    // trailing " OR ", so the current key is included.
                    Cursor cursor = getCursor(clause, null, null);
                    if(cursor != null) {
                        while (cursor.moveToNext()) {
                            Map map = getMap(cursor, false);
                            maps.add(map);
                        }
                        cursor.close();
                    }
                    where = "";
                }
            }
            // Runs the last partial chunk. where is reset only to the empty literal, so this check
            // treats a reset chain as empty.
            if(where != "") {
                Cursor cursor = getCursor(where, null, null);
                if(cursor != null) {
                    while (cursor.moveToNext()) {
                        Map map = getMap(cursor, false);
                        maps.add(map);
                    }
                    cursor.close();
                }
            }
        }

        long end = System.currentTimeMillis();
        Log.e(TAG, "getMapByNew maps: " + maps.size() + ", processTime: " + (end-start));

        return maps;
    }

    public ArrayList<Map> searchMapByName(String name) {
        ArrayList<Map> maps = new ArrayList<>();
        // The name is a bound argument, but any % or _ inside it still act as LIKE wildcards.
        // SQLite's LIKE ignores case only for ASCII letters.
        String selection = COLUMN_OSM_NAME + " Like ? ";
        String[] selectionArgs = {"%" + name + "%"};
        String COLS[] = new String[]{_ID, COLUMN_UID, COLUMN_RID, COLUMN_OSM_NAME, COLUMN_OSM_TYPE, COLUMN_OSM_CITY, COLUMN_OSM_LV, COLUMN_RACE_TYPE, COLUMN_MAP_BOUND,
                COLUMN_MAP_COOR, COLUMN_LAT_MARKER, COLUMN_LNG_MARKER, COLUMN_LAT_MIN, COLUMN_LNG_MIN, COLUMN_LAT_MAX, COLUMN_LNG_MAX, COLUMN_MAX_LEN, COLUMN_CREATE_TIME};

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query(TABLE_NAME, COLS, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Compact reads, so matches up to MARKER_DIST come back as type 1 without
                        // coordinates.
                        Map map = getMap(cursor, true);
                        if(map != null) {
                            maps.add(map);
                        }
                    }
                    cursor.close();
                }
                return maps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the query threw or no database was returned, giving an empty list.
        return new ArrayList<>();
    }

    public ArrayList<String> getTrackIds() {
        ArrayList<String> rids = new ArrayList<>();
        Cursor cursor;
        // Race type 4 is the only value this class filters on, here and in deleteTrack and
        // getUploadTracks.
        String selection = COLUMN_RACE_TYPE + "=4";
        cursor = getCursor(selection, _ID + " ASC", null); //order asc: newest is last
        if(cursor != null) {
            while (cursor.moveToNext()) {
                rids.add(cursor.getString(cache.getColumnIndex(cursor, COLUMN_RID)));
            }
            cursor.close();
        }
        return rids;
    }

    public void deleteTrack(String track_id) {
        String where = COLUMN_RID + " = ? AND " + COLUMN_RACE_TYPE + " = 4";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            // Deletes matching rows for every uid and osm_type, but only those with race type 4.
            db.delete(TABLE_NAME, where, new String[]{String.valueOf(track_id)});
            Log.e(TAG, "deleteTrack>> " + where + " [" + track_id + "]");
        }
    }

    /**
     * Returns race-type-4 rows newest _id first, each with coordinates and elevation.
     */
    public ArrayList<Map> getUploadTracks() {
        String selection = COLUMN_RACE_TYPE + "=4";
        ArrayList<Map> maps = new ArrayList<>();

        Cursor cursor = null;
        cursor = getCursor(selection, _ID + " DESC", null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                Map map = getMapOsm(cursor);
                if(map != null) {
                    maps.add(map);
                }
            }
            cursor.close();
        }

        return maps;
    }

    /**
     * Lookups are keyed only by name, so the first cursor seen fixes each index for all later
     * cursors.
     */
    public class ColumnIndexCache { //caches column indexes by column name
        private ArrayMap<String, Integer> mMap = new ArrayMap<>();

        public int getColumnIndex(Cursor cursor, String columnName) {
            // A column absent from that first cursor is cached as -1 and never rechecked.
            if (!mMap.containsKey(columnName))
                mMap.put(columnName, cursor.getColumnIndex(columnName));
            return mMap.get(columnName);
        }

        /**
         * Empties the cache so the next lookup re-reads each index from the cursor passed in.
         */
        public void clear() {
            mMap.clear();
        }
    }
}
