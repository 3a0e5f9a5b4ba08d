/*
 * Stores map records of the kinds named by the OSM_* constants in a local SQLite table and reads
 * them back as TrainingRecord.Map objects. insertMap and bulkMaps flatten a Map into columns and
 * derive the bounding-box corners and max_len, the corner-to-corner distance. Every reader builds
 * a WHERE string, runs it through getCursor (or an equal column list in searchMapByName), and
 * turns rows into Maps with getMap or getMapOsm. The cache field is shared by all these readers
 * and remembers column positions by name across cursors.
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
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

/**
 * The file name and schema version come from DB_NAME and DB_VERSION, so SQLiteOpenHelper runs
 * onCreate on the first open and onUpgrade when DB_VERSION is raised.
 */
public class DBGpxTrack extends SQLiteOpenHelper {

	private static final String TAG = DBGpxTrack.class.getSimpleName();

	private static final int DB_VERSION = 1;

	public static final String DB_NAME = "DBGpxTrack.db";

	public static final String TABLE_NAME = "DBGpxTrack";

	/**
	 * Readers and writers build their SQL only from these constants, so renaming one here changes
	 * every query, but an existing table keeps its old column name.
	 */
	public static final String _ID = "_id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_RID = "rid";
	public static final String COLUMN_OSM_NAME = "osm_name";
	public static final String COLUMN_OSM_TYPE = "osm_type";
	public static final String COLUMN_OSM_CITY = "osm_city";
	public static final String COLUMN_OSM_LV = "osm_lv";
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
	//1: Way, 2: Peak, 3: POI, 4: Track
	public static final String COLUMN_RACE_TYPE = "race_type";

	/**
	 * These values are compared against the osm_type, osm_lv and race_type columns in queries;
	 * OSM_TRACK in race_type is how deleteTrack, getTrackIds and getUploadTracks pick their rows.
	 */
	public static final int OSM_WAY = 1;
	public static final int OSM_PEAK = 2;
	public static final int OSM_POI = 3;
	public static final int OSM_TRACK = 4;

	/**
	 * Column positions are cached by name on first use and reused for later cursors, which works
	 * because getCursor and searchMapByName project the same columns in the same order.
	 */
	private ColumnIndexCache cache = new ColumnIndexCache();
	public DBGpxTrack(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Compared with max_len, which holds metres from Location.distanceBetween, so 30000 means a
	 * bounding-box diagonal of 30 km.
	 */
	public static final int MARKER_DIST = 30000;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create_time is NOT NULL, and both writers supply it. The bounding-box columns have no
		// default, so a row written without bounds holds NULL there; a comparison with NULL is
		// never true, so the box searches skip such rows. max_len defaults to 0, which puts such
		// rows in the lowest length band.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
				" (" +
				_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COLUMN_UID + " LONG, " +
				COLUMN_RID + " LONG, " +
				COLUMN_OSM_NAME + " TEXT, " +
				COLUMN_OSM_TYPE + " INTEGER DEFAULT " + 0 + ", " +
				COLUMN_OSM_CITY + " TEXT, " +
				COLUMN_OSM_LV + " INTEGER DEFAULT " + 0 + ", " +
				COLUMN_RACE_TYPE + " INTEGER DEFAULT " + 0 + ", " +
				COLUMN_MAP_BOUND + " TEXT, " +
				COLUMN_MAP_COOR + " TEXT, " +
				COLUMN_LAT_MARKER + " FLOAT, " +
				COLUMN_LNG_MARKER + " FLOAT, " +
				COLUMN_LAT_MIN + " FLOAT, " +
				COLUMN_LNG_MIN + " FLOAT, " +
				COLUMN_LAT_MAX + " FLOAT, " +
				COLUMN_LNG_MAX + " FLOAT, " +
				COLUMN_MAX_LEN + " FLOAT DEFAULT " + 0 + ", " +
				COLUMN_CREATE_TIME + " INTEGER NOT NULL" +
				")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any exception is caught and printed, setTransactionSuccessful is then skipped, and
		// endTransaction rolls the schema change back instead of committing part of it.
		db.beginTransaction();
		try {
			Log.e(TAG, "onUpgrade newVersion: " + newVersion + ", oldVersion: " + oldVersion);
			if (newVersion > oldVersion) {
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", special handle");
				// If the table already has osm_city, this ALTER throws, and the catch below rolls
				// the upgrade back with the schema unchanged.
				String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_OSM_CITY + " TEXT";
				db.execSQL(sql);
			} else {
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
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
	 * Any exception, such as Long.valueOf failing on a NULL rid, is printed and the partly filled
	 * Map is still returned, so callers never receive null from here.
	 */
	private TrainingRecord.Map getMap(Cursor c, boolean getCoordinates) {
		TrainingRecord.Map m = new TrainingRecord.Map();
		try {
			String rid = c.getString(cache.getColumnIndex(c, COLUMN_RID));
			m.setRecord_id(Long.valueOf(rid));
			String osmName = c.getString(cache.getColumnIndex(c, COLUMN_OSM_NAME));
			String osmCity = c.getString(cache.getColumnIndex(c, COLUMN_OSM_CITY));
			int osmType = c.getInt(cache.getColumnIndex(c, COLUMN_OSM_TYPE));
			int osmLv = c.getInt(cache.getColumnIndex(c, COLUMN_OSM_LV));
			Log.e(TAG, "getMap rid: " + rid + ", osmName: " + osmName + ", osmType: " + osmType + ", osmLv: " + osmLv
					+ ", osmCity: " + osmCity);
			m.setOsmName(osmName);
			m.setOsmType(osmType);
			m.setOsmLv(osmLv);
			m.setOsmCity(osmCity);
			m.setRaceType(c.getInt(cache.getColumnIndex(c, COLUMN_RACE_TYPE)));
			float latMarker = c.getFloat(cache.getColumnIndex(c, COLUMN_LAT_MARKER));
			float lngMarker = c.getFloat(cache.getColumnIndex(c, COLUMN_LNG_MARKER));
			m.setLatLngMarker(new LatLng(latMarker, lngMarker));
			float maxLen = c.getFloat(cache.getColumnIndex(c, COLUMN_MAX_LEN));
			// With getCoordinates true and max_len 12000, the type becomes 1 and map_coor is never
			// parsed. With max_len 45000, or with getCoordinates false at any length, the type
			// stays 0 and coordinates are parsed.
			m.setType(0);
			// Short tracks are shown as a marker only, without loading coordinates
			if (maxLen <= MARKER_DIST && getCoordinates) {
				m.setType(1);
			} else {
				// Coordinates
				String tmp = c.getString(cache.getColumnIndex(c, COLUMN_MAP_COOR));
				m._coordinates = TrainingRecord.Map.parseCoordinates(tmp);
			}
			// Bounds
			String tmp = c.getString(cache.getColumnIndex(c, COLUMN_MAP_BOUND));
			m._bounds = TrainingRecord.Map.parseBounds(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * Unlike getMap, this always parses coordinates, also reads elevations from the same map_coor
	 * text, and never sets the type. It is used wherever full geometry is needed regardless of
	 * track length.
	 */
	private TrainingRecord.Map getMapOsm(Cursor c) {
		TrainingRecord.Map m = new TrainingRecord.Map();
		try {
			String rid = c.getString(cache.getColumnIndex(c, COLUMN_RID));
			m.setRecord_id(Long.valueOf(rid));
			String osmName = c.getString(cache.getColumnIndex(c, COLUMN_OSM_NAME));
			String osmCity = c.getString(cache.getColumnIndex(c, COLUMN_OSM_CITY));
			int osmType = c.getInt(cache.getColumnIndex(c, COLUMN_OSM_TYPE));
			int osmLv = c.getInt(cache.getColumnIndex(c, COLUMN_OSM_LV));
			m.setOsmName(osmName);
			m.setOsmType(osmType);
			m.setOsmLv(osmLv);
			m.setOsmCity(osmCity);
			m.setRaceType(c.getInt(cache.getColumnIndex(c, COLUMN_RACE_TYPE)));
			float latMarker = c.getFloat(cache.getColumnIndex(c, COLUMN_LAT_MARKER));
			float lngMarker = c.getFloat(cache.getColumnIndex(c, COLUMN_LNG_MARKER));
			m.setLatLngMarker(new LatLng(latMarker, lngMarker));
			String tmp = c.getString(cache.getColumnIndex(c, COLUMN_MAP_COOR));
			m._coordinates = TrainingRecord.Map.parseCoordinates(tmp);
			m._ets = TrainingRecord.Map.parseEle(tmp);
			tmp = c.getString(cache.getColumnIndex(c, COLUMN_MAP_BOUND));
			m._bounds = TrainingRecord.Map.parseBounds(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * Reports whether a row with the same uid, rid and osm_type already exists, by fetching all
	 * matching rows and testing the cursor count.
	 */
	private boolean checkBeforeInsert(long uid, long rid, int type) {
		String where = COLUMN_UID + " = " + uid + " AND " + COLUMN_RID + " = " + rid
				+ " AND " + COLUMN_OSM_TYPE + " = " + type;
		Cursor c = getCursor(where, null, null);
		return c != null && c.getCount() > 0;
	}

	/**
	 * All inserts share one transaction, so they commit together. db.insert returns -1 on a failed
	 * row instead of throwing, so the other rows still go in. A thrown exception, for example from
	 * null bounds, skips setTransactionSuccessful, rolls back every row and propagates. A normal
	 * return is always true, and rid comes from each Map, not from a parameter.
	 */
	public boolean bulkMaps(Long uid, ArrayList<TrainingRecord.Map> maps) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (TrainingRecord.Map m : maps) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(COLUMN_UID, uid);
				contentValues.put(COLUMN_RID, m.getRecord_id());
				contentValues.put(COLUMN_OSM_NAME, m.getOsmName());
				contentValues.put(COLUMN_OSM_TYPE, m.getOsmType());
				contentValues.put(COLUMN_OSM_CITY, m.getOsmCity());
				contentValues.put(COLUMN_OSM_LV, m.getOsmLv());
				contentValues.put(COLUMN_RACE_TYPE, m.getRaceType());
				contentValues.put(COLUMN_MAP_COOR, m.getMapCoorStr());
				contentValues.put(COLUMN_MAP_BOUND, m.getMapBoundStr());
				if (m.getLatLngMarker() != null) {
					contentValues.put(COLUMN_LAT_MARKER, m.getLatLngMarker().latitude);
					contentValues.put(COLUMN_LNG_MARKER, m.getLatLngMarker().longitude);
				}
				// _bounds must be non-null with at least two entries, index 0 south-west and 1
				// north-east, or this line throws.
				LatLng min = m._bounds[0];
				LatLng max = m._bounds[1];
				if (min != null && max != null) {
					contentValues.put(COLUMN_LAT_MIN, min.latitude);
					contentValues.put(COLUMN_LNG_MIN, min.longitude);
					contentValues.put(COLUMN_LAT_MAX, max.latitude);
					contentValues.put(COLUMN_LNG_MAX, max.longitude);
					float[] results = new float[1];
					// max_len is the straight-line distance in metres between the two corners;
					// corners 0.01 degrees of latitude apart on one meridian give roughly 1110.
					Location.distanceBetween(min.latitude, min.longitude, max.latitude, max.longitude, results);
					float distance = results[0];
					contentValues.put(COLUMN_MAX_LEN, distance);
				}
				contentValues.put(COLUMN_CREATE_TIME, System.currentTimeMillis());
				db.insert(TABLE_NAME, null, contentValues);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Same column mapping as bulkMaps, but rid comes from the argument and the row is written
	 * without an explicit transaction. insertOrThrow turns an SQL failure into an SQLException.
	 * The result is the new _id, or -1 if no database was returned.
	 */
	public long insertMap(Long uid, Long rid, TrainingRecord.Map m) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_UID, uid);
		contentValues.put(COLUMN_RID, rid);
		contentValues.put(COLUMN_OSM_NAME, m.getOsmName());
		contentValues.put(COLUMN_OSM_TYPE, m.getOsmType());
		contentValues.put(COLUMN_OSM_CITY, m.getOsmCity());
		contentValues.put(COLUMN_OSM_LV, m.getOsmLv());
		contentValues.put(COLUMN_RACE_TYPE, m.getRaceType());
		contentValues.put(COLUMN_MAP_COOR, m.getMapCoorStr());
		contentValues.put(COLUMN_MAP_BOUND, m.getMapBoundStr());
		if (m.getLatLngMarker() != null) {
			contentValues.put(COLUMN_LAT_MARKER, m.getLatLngMarker().latitude);
			contentValues.put(COLUMN_LNG_MARKER, m.getLatLngMarker().longitude);
		}

		LatLng min = m._bounds[0];
		LatLng max = m._bounds[1];
		if (min != null && max != null) {
			contentValues.put(COLUMN_LAT_MIN, min.latitude);
			contentValues.put(COLUMN_LNG_MIN, min.longitude);
			contentValues.put(COLUMN_LAT_MAX, max.latitude);
			contentValues.put(COLUMN_LNG_MAX, max.longitude);
			float[] results = new float[1];
			Location.distanceBetween(min.latitude, min.longitude, max.latitude, max.longitude, results);
			float distance = results[0];
			contentValues.put(COLUMN_MAX_LEN, distance);
		}

		contentValues.put(COLUMN_CREATE_TIME, System.currentTimeMillis());
		SQLiteDatabase db = getWritableDatabase();
		long lastInsertRowId = -1;
		if (db != null) {
			lastInsertRowId = db.insertOrThrow(TABLE_NAME, null, contentValues);
		}
		return lastInsertRowId;
	}

	public void closeDB() {
		// getReadableDatabase may open the database only for it to be closed here; the next
		// getWritableDatabase call reopens it.
		SQLiteDatabase db = getReadableDatabase();
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public void cleanDB() {
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// Removes every row but keeps the table; with AUTOINCREMENT, new rows still get _id
			// values above any used before.
			db.delete(TABLE_NAME, null, null);
			Log.e(TAG, "cleanDB >>> " + TABLE_NAME);
		}
	}

	public void deleteTrack(String ids) {
		// ids is placed verbatim into the clause, so it must be one value rid can be compared
		// with, such as "123". Only rows whose race_type is OSM_TRACK are removed.
		String where = COLUMN_RID + " = " + ids + " AND " + COLUMN_RACE_TYPE + " = " + OSM_TRACK;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.delete(TABLE_NAME, where, null);
			Log.e(TAG, "deleteTrack>> " + where );
		}
	}

	/**
	 * Selection arguments are always null, so callers inline their values in whereClause. A query
	 * error is printed and null returned, and callers own and must close the returned cursor.
	 * limit is SQL text such as "500" or "1".
	 */
	private Cursor getCursor(String whereClause, String orderBy, String limit) {
		String[] projections = {_ID, COLUMN_UID, COLUMN_RID, COLUMN_OSM_NAME,
				COLUMN_OSM_TYPE, COLUMN_OSM_CITY, COLUMN_OSM_LV, COLUMN_RACE_TYPE, COLUMN_MAP_BOUND, COLUMN_MAP_COOR,
				COLUMN_LAT_MARKER, COLUMN_LNG_MARKER, COLUMN_LAT_MIN, COLUMN_LNG_MIN, COLUMN_LAT_MAX, COLUMN_LNG_MAX,
				COLUMN_MAX_LEN, COLUMN_CREATE_TIME};

		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				cursor = db.query(TABLE_NAME, projections, whereClause, null/*selection args*/,
						null, null, orderBy, limit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	public ArrayList<TrainingRecord.Map> searchOsmNew(LatLngBounds bounds, Float zoom) {
		// lat_min and lng_min hold the north-east edge and lat_max and lng_max the south-west
		// edge, each pushed outward by 0.0001 degrees, so the viewport is slightly enlarged.
		double lat_min = bounds.northeast.latitude + 0.0001;
		double lng_min = bounds.northeast.longitude + 0.0001;
		double lat_max = bounds.southwest.latitude - 0.0001;
		double lng_max = bounds.southwest.longitude - 0.0001;

		ArrayList<TrainingRecord.Map> searchMaps = new ArrayList<>();
		// A row is kept unless its box lies wholly beyond the viewport on some side. Example:
		// viewport latitudes 10.0 to 10.5 and a row from 10.4 to 11.0: 10.4 > 10.5001 and 11.0 <
		// 9.9999 are both false, so the row passes this axis.
		String where = "NOT " + COLUMN_LAT_MIN + " > " + lat_min
				+ " AND NOT " + COLUMN_LAT_MAX + " < " + lat_max
				+ " AND NOT " + COLUMN_LNG_MIN + " > " + lng_min
				+ " AND NOT " + COLUMN_LNG_MAX + " < " + lng_max;
		// zoom is unboxed here, so it must not be null. Below Consts.ZOOM_LOCATION, only rows with
		// osm_lv of OSM_PEAK or OSM_WAY, or osm_type of OSM_WAY or OSM_TRACK, remain.
		if (zoom < Consts.ZOOM_LOCATION) {
			where = where + " AND (" + COLUMN_OSM_LV + " = " + DBGpxTrack.OSM_PEAK + " OR "
					+ COLUMN_OSM_LV + " = " + DBGpxTrack.OSM_WAY
					+ " OR " + COLUMN_OSM_TYPE + " = " + DBGpxTrack.OSM_WAY
					+ " OR " + COLUMN_OSM_TYPE + " = " + DBGpxTrack.OSM_TRACK + ")";
		}
		Cursor cursor = getCursor(where, "_id ASC", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TrainingRecord.Map map = getMapOsm(cursor);
				if (map != null) {
					searchMaps.add(map);
				}
			}
			cursor.close();
		}
		return searchMaps;
	}

	/**
	 * Keeps only rows whose box lies entirely inside a square of plus or minus diff degrees around
	 * center. With center (25.0, 121.5) and showLv 1, diff is 0.05, so a row needs lat_min above
	 * 24.95, lat_max below 25.05, lng_min above 121.45 and lng_max below 121.55.
	 */
	public ArrayList<TrainingRecord.Map> searchOsm(LatLng center, int showLv) {
		Log.e(TAG, "searchOsm showLv: " + showLv);
		double diff;
		if (showLv >= 2) {
			diff = 0.02;
		} else {
			diff = 0.05;
		}

		// Here lat_max and lng_max hold the lower edges and lat_min and lng_min the upper ones.
		double lat_max = center.latitude - diff;
		double lng_max = center.longitude - diff;
		double lat_min = center.latitude + diff;
		double lng_min = center.longitude + diff;

		ArrayList<TrainingRecord.Map> searchMaps = new ArrayList<>();
		String where = COLUMN_LAT_MIN + " > " + lat_max + " AND "
				+ COLUMN_LNG_MIN + " > " + lng_max
				+ " AND " + COLUMN_LAT_MAX + " < " + lat_min
				+ " AND " + COLUMN_LNG_MAX + " < " + lng_min;

		Log.e(TAG, "getOsm center: " + center);
		Log.e(TAG, "getOsm where: " + where);

		Cursor cursor = getCursor(where, "_id ASC", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TrainingRecord.Map map = getMapOsm(cursor);
				if (map != null) {
					searchMaps.add(map);
				}
			}
			cursor.close();
		}
		return searchMaps;
	}

	/**
	 * Pages through one user's rows of one osm_type: rows with rid above lastRid, at most 500,
	 * taken in _id order. The count logged is the cursor size, before any conversion.
	 */
	public ArrayList<TrainingRecord.Map> getOsm(long uid, long lastRid, int osmType) {

		long startMili = System.currentTimeMillis();

		ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

		String where = COLUMN_UID + " = " + uid +
				" AND " + COLUMN_RID + " > " + lastRid +
				" AND " + COLUMN_OSM_TYPE + " = " + osmType;

		Log.e(TAG, "getOsm where: " + where );
		Cursor c = getCursor(where, _ID + " ASC", "500");
		int count = 0;
		if (c != null) {
			count = c.getCount();
			while (c.moveToNext()) {
				TrainingRecord.Map m = getMapOsm(c);
				if (m != null) {
					maps.add(m);
				}
			}
			c.close();
		}
		long processTime = System.currentTimeMillis() - startMili;
		Log.e(TAG, "getOsm: " + count + ", processTime: " + processTime);

		return maps;
	}

	/**
	 * Selects rows by max_len in metres, with high 0 meaning no upper limit. For example, low
	 * 30000 and high 0 gives max_len >= 30000, while low 0 and high 30000 gives 0 <= max_len <
	 * 30000. Because getMap is called with true, rows of 30000 m or less come back as type 1
	 * without coordinates.
	 */
	public ArrayList<TrainingRecord.Map> getMyTracks(long uid, int low, int high) {

		long startMili = System.currentTimeMillis();

		ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

		String where = COLUMN_UID + " = " + uid + " AND ";

		if (high == 0) {
			where = where + COLUMN_MAX_LEN + " >= " + low;
		} else {
			where = where +
					COLUMN_MAX_LEN + " >= " + low +
					" AND " + COLUMN_MAX_LEN + " < " + high +
					"";
		}

		Log.e(TAG, "getMyTracks where: " + where );
		Cursor c = getCursor(where, _ID + " ASC", null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			while (c.moveToNext()) {
				TrainingRecord.Map m = getMap(c, true);
				if (m != null) {
					maps.add(m);
				}
			}
			c.close();
		}
		long processTime = System.currentTimeMillis() - startMili;
		Log.e(TAG, "getMyTracks: " + count + ", processTime: " + processTime);

		return maps;
	}

	/**
	 * Returns the largest rid stored for uid across all types, or 0 when the user has none, using
	 * ORDER BY rid DESC LIMIT 1. The database is closed before returning, and later calls reopen
	 * it.
	 */
	public long getMyTracksLastRid(long uid) {
		long lastRid = 0;
		String where = COLUMN_UID + " = " + uid;
		Cursor c = getCursor(where, COLUMN_RID + " DESC", "1");
		if (c != null) {
			while (c.moveToNext()) {
				lastRid = c.getLong(cache.getColumnIndex(c, COLUMN_RID));
			}
			closeDB();
			c.close();
		}
		Log.e(TAG, "getMyTracksLastRid: " + lastRid);
		return lastRid;
	}

	/**
	 * Same as getMyTracksLastRid but restricted to one osm_type, which gives the value getOsm
	 * takes as lastRid for that type.
	 */
	public long getMyTracksLastRidNew(long uid, int type) {
		long lastRid = 0;
		String where = COLUMN_UID + " = " + uid + " AND " + COLUMN_OSM_TYPE + " = " + type;
		Log.e(TAG, "getMyTracksLastRidNew where>> " + where);
		Cursor c = getCursor(where, COLUMN_RID + " DESC", "1");
		if (c != null) {
			while (c.moveToNext()) {
				lastRid = c.getLong(cache.getColumnIndex(c, COLUMN_RID));
			}
			closeDB();
			c.close();
		}
		Log.e(TAG, "getMyTracksLastRid: " + lastRid);
		return lastRid;
	}

	/**
	 * Counts every row for uid, of any type, by running the full-column query and reading the
	 * cursor size.
	 */
	public int countTotalTracks(long uid) {
		String where = COLUMN_UID + " = " + uid;
		Cursor c = getCursor(where, null, null);
		int result = 0;
		if (c != null) {
			result = c.getCount();
			c.close();
		}
		Log.e(TAG, "countTotalTracks where: " + where + ", res: " + result);
		return result;
	}

	/**
	 * Counts one user's rows of a single osm_type the same way. The log tag text is shared with
	 * countTotalTracks.
	 */
	public int countOsm(long uid, int type) {
		String where = COLUMN_UID + " = " + uid + " AND " + COLUMN_OSM_TYPE + " = " + type;
		Cursor c = getCursor(where, null, null);
		int result = 0;
		if (c != null) {
			result = c.getCount();
			c.close();
		}
		Log.e(TAG, "countTotalTracks where: " + where + ", res: " + result);
		return result;
	}

	/**
	 * Builds "rid = a OR rid = b ..." and sends it in chunks so the SQL stays short. Ids that
	 * match nothing add nothing, duplicate ids do not duplicate rows, and the result follows table
	 * order, not the order of ids. An empty list returns an empty result.
	 */
	public ArrayList<TrainingRecord.Map> getMapByNew(ArrayList<Long> ids) {
		long startMili = System.currentTimeMillis();
		ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

		if (ids.size() > 0) {
			String whereRids = "";
			for (int i = 0; i < ids.size(); i++) {
				// where always holds the chain up to and including this id without a trailing " OR
				// ", which is why the chunk query below uses where rather than whereRids.
				String where = whereRids + COLUMN_RID + " = " + String.valueOf(ids.get(i));
				if (i < ids.size() - 1) {
					whereRids = where + " OR ";
				} else {
					whereRids = where;
				}
				//SQLITE_MAX_COMPOUND_SELECT, DEFAULT: 500
				//SQLITE_MAX_EXPR_DEPTH, DEFAULT: 1000, compile time
				//SQLITE_MAX_SQL_LENGTH, DEFAULT: 1000000
				if (whereRids.length() >= 900) {
					Cursor c = getCursor(where, null, null);
					if (c != null) {
						while (c.moveToNext()) {
							TrainingRecord.Map m = getMap(c, false);
							maps.add(m);
						}
						c.close();
					}
					whereRids = "";
				}
			}

			// Runs whatever terms remain after the last chunk. getMap is called with false, so
			// coordinates are parsed whatever the length.
			if (whereRids != "") {
				String where = whereRids;
				Cursor c = getCursor(where, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						TrainingRecord.Map m = getMap(c, false);
						maps.add(m);
					}
					c.close();
				}
			}
		}
		long processTime = System.currentTimeMillis() - startMili;
		Log.e(TAG, "getMapByNew maps: " + maps.size() + ", processTime: " + processTime);
		return maps;
	}

	public ArrayList<TrainingRecord.Map> searchMapByName(String condition) {
		ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
		// The text is bound as a selection argument, so it is matched as a LIKE pattern: a % or _
		// inside condition acts as a wildcard, and SQLite's default LIKE ignores ASCII case.
		String Query = "%" + condition + "%";

		String[] projections = {_ID, COLUMN_UID, COLUMN_RID, COLUMN_OSM_NAME,
				COLUMN_OSM_TYPE, COLUMN_OSM_CITY, COLUMN_OSM_LV, COLUMN_RACE_TYPE, COLUMN_MAP_BOUND, COLUMN_MAP_COOR,
				COLUMN_LAT_MARKER, COLUMN_LNG_MARKER, COLUMN_LAT_MIN, COLUMN_LNG_MIN, COLUMN_LAT_MAX, COLUMN_LNG_MAX,
				COLUMN_MAX_LEN, COLUMN_CREATE_TIME};
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				Cursor c = db.query(TABLE_NAME, projections, COLUMN_OSM_NAME + " Like ? "/*selection*/, new String[] {Query}/*selection args*/,
						null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						TrainingRecord.Map m = getMap(c, true);
						if (m != null) {
							maps.add(m);
						}
					}
					c.close();
				}
				return maps;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when getWritableDatabase returns null or the query throws, in which case
		// the caller gets an empty list.
		return new ArrayList<>();
	}

	/**
	 * Returns the rid of every row whose race_type is OSM_TRACK, as strings, in _id order.
	 */
	public ArrayList<String> getTrackIds() {
		ArrayList<String> ids = new ArrayList<>();

		Cursor c = getCursor(COLUMN_RACE_TYPE + "=" + OSM_TRACK, _ID + " ASC", null);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getString(cache.getColumnIndex(c, COLUMN_RID)));
			}
			c.close();
		}
		return ids;
	}

	/**
	 * Returns the same OSM_TRACK rows newest _id first, each fully parsed with coordinates and
	 * elevations through getMapOsm.
	 */
	public ArrayList<TrainingRecord.Map> getUploadTracks() {
		ArrayList<TrainingRecord.Map> tmps = new ArrayList<>();
		Cursor c = getCursor(COLUMN_RACE_TYPE + "=" + OSM_TRACK, _ID + " DESC", null);
		if (c != null) {
			while (c.moveToNext()) {
				TrainingRecord.Map m = getMapOsm(c);
				if (m != null) {
					tmps.add(m);
				}
			}
			c.close();
		}
		return tmps;
	}

	/**
	 * An inner class, so each instance belongs to one DBGpxTrack.
	 */
	public class ColumnIndexCache {
		private ArrayMap<String, Integer> mMap = new ArrayMap<>();

		/**
		 * The first lookup for a name is stored even when it is -1 for a missing column, and that
		 * index is reused for every later cursor. clear forces a fresh lookup on the next call.
		 */
		public int getColumnIndex(Cursor cursor, String columnName) {
			if (!mMap.containsKey(columnName))
				mMap.put(columnName, cursor.getColumnIndex(columnName));
			return mMap.get(columnName);
		}

		public void clear() {
			mMap.clear();
		}
	}
}
