/*
 * Reads and writes trainings, tracks and track points by sending requests to MyTracksProvider
 * through the context's content resolver, and converts between rows and Training, Track and
 * MyLocation objects. Objects become ContentValues in the two createContentValues methods and are
 * rebuilt from cursors column by column, so both directions use the column names of the provider's
 * schema. Single-row reads open a cursor, take its first row and close it before returning, while
 * methods that return a Cursor leave closing it to the caller. Row limits travel as the provider's
 * LIMIT query parameter, and a missing row is reported as null or -1.
 */
package com.miviria.m1app.contents;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;

import com.miviria.m1app.contents.utils.MyTracksUtils;
import com.miviria.m1app.utils.locations.MyLocation;

/**
 * MyTracksProviderUtils over the content resolver. Every selection takes its values as arguments.
 */
public class MyTracksProviderUtilsImpl implements MyTracksProviderUtils {

    /**
     * The two placeholders are filled by uploadArgs: tr_giveup must equal 0 and tr_status must
     * differ from TR_STATUS_FINISHED. needToUpload and getUploadTrainingCursor share this
     * selection, so both see the same rows.
     */
    private static final String UPLOAD_SELECTION =
            TrainingsColumns.TRGIVEUP + "=? AND " + TrainingsColumns.TRSTATUS + "<>?";

    private final Context _context;

    public MyTracksProviderUtilsImpl(Context context) {
        _context = context;
    }

    private ContentResolver resolver() {
        return _context.getContentResolver();
    }

    /**
     * Each value becomes its String.valueOf text; for example, args(12L, 0L) gives {"12", "0"}.
     * SQLite applies the compared column's INTEGER affinity to the bound text, so comparisons stay
     * numeric.
     */
    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    /**
     * The uri with the row limit that MyTracksProvider hands to SQLite.
     */
    private static Uri limit(Uri uri, int rows) {
        // Example: limit(TracksColumns.CONTENT_URI, 1) appends "?limit=1", which
        // MyTracksProvider.query hands to SQLite as LIMIT 1.
        return uri.buildUpon().appendQueryParameter(MyTracksProvider.LIMIT, String.valueOf(rows)).build();
    }

    private static String[] uploadArgs() {
        return args(0, TrainingsColumns.TR_STATUS_FINISHED);
    }

    // ---- trainings ----

    @Override
    public Uri insertTraining(Training training) {
        // A training whose id is 0 or more has that id written into _ID, so the row is stored
        // under the caller's id instead of a new one.
        return resolver().insert(TrainingsColumns.CONTENT_URI, createContentValues(training));
    }

    @Override
    public void updateTraining(Training training) {
        // Every column is rewritten, including _id with its own value, so any field the object
        // leaves at its default overwrites the stored value.
        resolver().update(TrainingsColumns.CONTENT_URI, createContentValues(training),
                TrainingsColumns._ID + "=?", args(training.getId()));
    }

    @Override
    public void deleteTraining(long trainingId) {
        // The training is read first to learn its track id; an unknown trainingId deletes nothing.
        Training training = getTraining(trainingId);
        if (training == null) {
            return;
        }
        long trackId = training.getTrackId();
        // A negative track id means the training has no track. Points are removed by their TRACKID
        // because the schema does not cascade deletes from tracks to points.
        if (trackId >= 0) {
            resolver().delete(TrackPointsColumns.CONTENT_URI, TrackPointsColumns.TRACKID + "=?", args(trackId));
            resolver().delete(TracksColumns.CONTENT_URI, TracksColumns._ID + "=?", args(trackId));
        }
        resolver().delete(TrainingsColumns.CONTENT_URI, TrainingsColumns._ID + "=?", args(trainingId));
    }

    @Override
    public Training getTraining(long trainingId) {
        // A null projection returns every column, which getTrainingByCursor needs because it looks
        // each one up with getColumnIndexOrThrow.
        Cursor c = resolver().query(TrainingsColumns.CONTENT_URI, null, TrainingsColumns._ID + "=?",
                args(trainingId), null);
        try {
            if (c != null && c.moveToFirst()) {
                return getTrainingByCursor(c);
            }
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public long getLastTrainingId() {
        return lastId(TrainingsColumns.CONTENT_URI);
    }

    @Override
    public boolean needToUpload() {
        // Only _id is fetched because just the row count matters; a null cursor counts as nothing
        // to upload.
        Cursor c = resolver().query(TrainingsColumns.CONTENT_URI, new String[] { TrainingsColumns._ID },
                UPLOAD_SELECTION, uploadArgs(), null);
        try {
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public Cursor getUploadTrainingCursor() {
        // All columns are selected, so each row can go through getTrainingByCursor while the
        // caller walks the cursor.
        return resolver().query(TrainingsColumns.CONTENT_URI, null, UPLOAD_SELECTION, uploadArgs(),
                TrainingsColumns.DEFAULT_SORT_ORDER);
    }

    @Override
    public Cursor countTrainingCursor() {
        // The only column is the aggregate, so this cursor cannot go through getTrainingByCursor;
        // its value is read with getLong(0) after moveToFirst.
        return resolver().query(TrainingsColumns.CONTENT_URI, new String[] { "count(*)" }, null, null, null);
    }

    private static ContentValues createContentValues(Training t) {
        ContentValues values = new ContentValues();
        // A new training (id -1) gets its id from the table.
        if (t.getId() >= 0) {
            values.put(TrainingsColumns._ID, t.getId());
        }
        // Every trainings column besides _ID is written on each insert and update, the same set
        // that getTrainingByCursor reads back.
        values.put(TrainingsColumns.UID, t.getUid());
        values.put(TrainingsColumns.TRTYPE, t.getTrType());
        values.put(TrainingsColumns.TRSTATUS, t.getTrStatus());
        values.put(TrainingsColumns.TRTIMESTAMP, t.getTrTimeStamp());
        values.put(TrainingsColumns.RID, t.getRid());
        values.put(TrainingsColumns.TRACKID, t.getTrackId());
        values.put(TrainingsColumns.WORKOUTTYPE, t.getWorkoutType());
        values.put(TrainingsColumns.CONDTYPE, t.getCondType());
        values.put(TrainingsColumns.TIMEDIFF, t.getTimeDiff());
        values.put(TrainingsColumns.DATETIME, t.getDateTime());
        values.put(TrainingsColumns.DISTANCE, t.getDistance());
        values.put(TrainingsColumns.INTERVAL, t.getInterval());
        values.put(TrainingsColumns.STATUS, t.getStatus());
        values.put(TrainingsColumns.WEATHER, t.getWeather());
        values.put(TrainingsColumns.PLACE, t.getPlace());
        values.put(TrainingsColumns.DESCRIPTION, t.getDescription());
        values.put(TrainingsColumns.PHOTOS, t.getPhotosStr());
        values.put(TrainingsColumns.CADENCE, t.getCadence());
        values.put(TrainingsColumns.FAILED_UP_NUM, t.getFailedUpNum());
        values.put(TrainingsColumns.UPTIME, t.getUpTime());
        values.put(TrainingsColumns.FB_UP, t.getFBUp());
        values.put(TrainingsColumns.SHOES_ID, t.getShoesId());
        values.put(TrainingsColumns.BIKE_ID, t.getBikeId());
        values.put(TrainingsColumns.VIEW_LEVEL, t.getViewLevel());
        values.put(TrainingsColumns.TREXTRAID, t.getTrExtraId());
        values.put(TrainingsColumns.TREXTRAPATH, t.getTrExtraPath());
        values.put(TrainingsColumns.TRGIVEUP, t.getTrGiveup());
        values.put(TrainingsColumns.RACE_ITEM_ID, t.getRaceItemId());
        values.put(TrainingsColumns.RACE_OFFICIAL_TIME_INTERVAL, t.getRaceOfficialTime());
        return values;
    }

    /**
     * Text columns come back as "" instead of null. getColumnIndexOrThrow in these helpers throws
     * IllegalArgumentException when the cursor's projection lacks the column.
     */
    private static String string(Cursor c, String column) {
        String s = c.getString(c.getColumnIndexOrThrow(column));
        return s == null ? "" : s;
    }

    private static long getLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    private static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    @Override
    public Training getTrainingByCursor(Cursor c) {
        // A cursor that is null or not on a row (before moveToFirst, or past the last row) gives
        // null instead of an exception.
        if (c == null || c.isBeforeFirst() || c.isAfterLast()) {
            return null;
        }
        // TRTYPE goes to the constructor, and the remaining fields are set one by one, column for
        // column as createContentValues writes them.
        Training t = new Training(getInt(c, TrainingsColumns.TRTYPE));
        t.setId(getLong(c, TrainingsColumns._ID));
        t.setUid(string(c, TrainingsColumns.UID));
        t.setTrStatus(getInt(c, TrainingsColumns.TRSTATUS));
        t.setTrTimeStamp(getLong(c, TrainingsColumns.TRTIMESTAMP));
        t.setRid(string(c, TrainingsColumns.RID));
        t.setTrackId(getLong(c, TrainingsColumns.TRACKID));
        t.setWorkoutType(getInt(c, TrainingsColumns.WORKOUTTYPE));
        t.setCondType(getInt(c, TrainingsColumns.CONDTYPE));
        t.setTimeDiff(getInt(c, TrainingsColumns.TIMEDIFF));
        t.setDateTime(getLong(c, TrainingsColumns.DATETIME));
        t.setDistance(c.getDouble(c.getColumnIndexOrThrow(TrainingsColumns.DISTANCE)));
        t.setInterval(getLong(c, TrainingsColumns.INTERVAL));
        t.setStatus(getInt(c, TrainingsColumns.STATUS));
        t.setWeather(string(c, TrainingsColumns.WEATHER));
        t.setPlace(string(c, TrainingsColumns.PLACE));
        t.setDescription(string(c, TrainingsColumns.DESCRIPTION));
        t.setPhotosStr(string(c, TrainingsColumns.PHOTOS));
        t.setCadence(getInt(c, TrainingsColumns.CADENCE));
        t.setFailedUpNum(getInt(c, TrainingsColumns.FAILED_UP_NUM));
        t.setUpTime(getLong(c, TrainingsColumns.UPTIME));
        t.setFBUp(getLong(c, TrainingsColumns.FB_UP));
        t.setShoesId(string(c, TrainingsColumns.SHOES_ID));
        t.setBikeId(string(c, TrainingsColumns.BIKE_ID));
        t.setViewLevel(getInt(c, TrainingsColumns.VIEW_LEVEL));
        t.setTrExtraId(getLong(c, TrainingsColumns.TREXTRAID));
        t.setTrExtraPath(string(c, TrainingsColumns.TREXTRAPATH));
        t.setTrGiveup(getInt(c, TrainingsColumns.TRGIVEUP));
        t.setRaceItemId(string(c, TrainingsColumns.RACE_ITEM_ID));
        t.setRaceOfficialTime(getLong(c, TrainingsColumns.RACE_OFFICIAL_TIME_INTERVAL));
        return t;
    }

    // ---- tracks ----

    private static ContentValues createContentValues(Track track) {
        // Only these columns are written. MOVINGTIME, STOPID, AVGMOVINGSPEED, MAXSPEED and the
        // elevation and grade columns are left out, so an insert takes their schema defaults and
        // updateTrack leaves their stored values alone.
        ContentValues values = new ContentValues();
        if (track.getId() >= 0) {
            values.put(TracksColumns._ID, track.getId());
        }
        values.put(TracksColumns.NAME, track.getName());
        values.put(TracksColumns.DESCRIPTION, track.getDescription());
        values.put(TracksColumns.CATEGORY, track.getCategory());
        values.put(TracksColumns.STARTTIME, track.getStartTime());
        values.put(TracksColumns.STOPTIME, track.getStopTime());
        values.put(TracksColumns.TOTALTIME, track.getTotalTime());
        values.put(TracksColumns.TOTALDISTANCE, track.getTotalDistance());
        values.put(TracksColumns.AVGSPEED, track.getAvgSpeed());
        values.put(TracksColumns.LAPCOUNT, track.getLapCount());
        values.put(TracksColumns.RUNTRACKMODE, track.getRunTrackMode());
        values.put(TracksColumns.BEACON1LAT, track.getBeacon1Lat());
        values.put(TracksColumns.BEACON1LON, track.getBeacon1Lon());
        values.put(TracksColumns.BEACON2LAT, track.getBeacon2Lat());
        values.put(TracksColumns.BEACON2LON, track.getBeacon2Lon());
        values.put(TracksColumns.CKTIMESTAMP, track.getCkTimeStamp());
        return values;
    }

    @Override
    public Uri insertTrack(Track track) {
        // The new row id is copied back from the returned uri, so a later updateTrack on the same
        // object hits this row.
        Uri uri = resolver().insert(TracksColumns.CONTENT_URI, createContentValues(track));
        if (uri != null) {
            track.setId(ContentUris.parseId(uri));
        }
        return uri;
    }

    @Override
    public void updateTrack(Track track) {
        resolver().update(TracksColumns.CONTENT_URI, createContentValues(track),
                TracksColumns._ID + "=?", args(track.getId()));
    }

    /**
     * Reads the columns that createContentValues(Track) writes; points are not loaded here,
     * getTrackPoints does that.
     */
    private static Track createTrack(Cursor c) {
        Track track = new Track();
        track.setId(getLong(c, TracksColumns._ID));
        track.setName(string(c, TracksColumns.NAME));
        track.setDescription(string(c, TracksColumns.DESCRIPTION));
        track.setCategory(string(c, TracksColumns.CATEGORY));
        track.setStartTime(getLong(c, TracksColumns.STARTTIME));
        track.setStopTime(getLong(c, TracksColumns.STOPTIME));
        track.setTotalTime(getLong(c, TracksColumns.TOTALTIME));
        track.setTotalDistance(c.getDouble(c.getColumnIndexOrThrow(TracksColumns.TOTALDISTANCE)));
        track.setAvgSpeed(c.getDouble(c.getColumnIndexOrThrow(TracksColumns.AVGSPEED)));
        track.setLapCount(getInt(c, TracksColumns.LAPCOUNT));
        track.setRunTrackMode(getInt(c, TracksColumns.RUNTRACKMODE));
        track.setBeacon1(getInt(c, TracksColumns.BEACON1LAT), getInt(c, TracksColumns.BEACON1LON));
        track.setBeacon2(getInt(c, TracksColumns.BEACON2LAT), getInt(c, TracksColumns.BEACON2LON));
        track.setCkTimeStamp(getLong(c, TracksColumns.CKTIMESTAMP));
        return track;
    }

    /**
     * Only the cursor's first row is used; with getLastTrack's descending order, that is the
     * highest id.
     */
    private Track findTrack(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = resolver().query(uri, null, selection, selectionArgs, sortOrder);
        try {
            if (c != null && c.moveToFirst()) {
                return createTrack(c);
            }
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public Track getTrack(long trackId) {
        return findTrack(TracksColumns.CONTENT_URI, TracksColumns._ID + "=?", args(trackId), null);
    }

    @Override
    public Track getLastTrack() {
        // LIMIT 1 with _id DESC fetches only the newest row instead of the whole table.
        return findTrack(limit(TracksColumns.CONTENT_URI, 1), null, null, TracksColumns._ID + " DESC");
    }

    // ---- track points ----

    @Override
    public void getTrackPoints(Track track, int maxPoints) {
        // minTrackPointId 0 covers every point because AUTOINCREMENT ids start at 1, and ascending
        // order keeps points in stored order. Example: maxPoints 500 reads at most the first 500
        // rows, and fewer locations are added when some fail validation; maxPoints 0 gives LIMIT 0
        // and no points.
        Cursor c = getLocationsCursor(track.getId(), 0, maxPoints, false);
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    MyLocation l = createLocation(c);
                    // createLocation returns null for rows with an invalid position, and those
                    // rows are skipped.
                    if (l != null) {
                        track.addLocationWithBound(l);
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public MyLocation getLastLocation() {
        // Returns the latest point across all tracks, not of one track; the highest _id is the one
        // stored last.
        Cursor c = resolver().query(limit(TrackPointsColumns.CONTENT_URI, 1), null, null, null,
                TrackPointsColumns._ID + " DESC");
        try {
            if (c != null && c.moveToFirst()) {
                return createLocation(c);
            }
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public MyLocation createLocation(Cursor c) {
        MyLocation l = new MyLocation(string(c, TrackPointsColumns.PROVIDER));
        l.setLatitude(c.getDouble(c.getColumnIndexOrThrow(TrackPointsColumns.LATITUDE)));
        l.setLongitude(c.getDouble(c.getColumnIndexOrThrow(TrackPointsColumns.LONGITUDE)));
        // Latitude and longitude are checked with MyTracksUtils.isValidLocation before anything
        // else is read, so a rejected row costs no further column lookups.
        if (!MyTracksUtils.isValidLocation(l)) {
            return null;
        }
        l.setTime(getLong(c, TrackPointsColumns.TIME));
        l.setAltitude(c.getDouble(c.getColumnIndexOrThrow(TrackPointsColumns.ALTITUDE)));
        l.setAccuracy(c.getFloat(c.getColumnIndexOrThrow(TrackPointsColumns.ACCURACY)));
        l.setSpeed(c.getFloat(c.getColumnIndexOrThrow(TrackPointsColumns.SPEED)));
        l.setBearing(c.getFloat(c.getColumnIndexOrThrow(TrackPointsColumns.BEARING)));
        // insertTrackPoint stores pause and lap as 1 or 0, and any nonzero value reads as true.
        // Heart rate and cadence are not read back into the location.
        l.setPause(getInt(c, TrackPointsColumns.PAUSE) != 0);
        l.setLap(getInt(c, TrackPointsColumns.LAP) != 0);
        return l;
    }

    @Override
    public Cursor getLocationsCursor(long trackId, long minTrackPointId, int maxLocations, boolean descending) {
        Uri uri = TrackPointsColumns.CONTENT_URI;
        // A negative maxLocations adds no LIMIT, so every matching point is returned.
        if (maxLocations >= 0) {
            uri = limit(uri, maxLocations);
        }
        String order = TrackPointsColumns._ID + (descending ? " DESC" : " ASC");
        // Example: trackId 3, minTrackPointId 120, maxLocations 50 and ascending order give the
        // first 50 points of track 3 whose _id is at least 120.
        return resolver().query(uri, null,
                TrackPointsColumns.TRACKID + "=? AND " + TrackPointsColumns._ID + ">=?",
                args(trackId, minTrackPointId), order);
    }

    @Override
    public Uri insertTrackPoint(Location location, long trackId, int heartRate, int cadence, boolean newSegment) {
        // Lap is set only from a MyLocation, while pause comes from newSegment or from the
        // MyLocation's own pause flag. Example: a plain Location with newSegment true is stored
        // with pause 1 and lap 0.
        boolean lap = false;
        boolean pause = newSegment;
        if (location instanceof MyLocation) {
            lap = ((MyLocation) location).isLap();
            pause = pause || ((MyLocation) location).isPause();
        }
        ContentValues values = new ContentValues();
        values.put(TrackPointsColumns.TRACKID, trackId);
        values.put(TrackPointsColumns.TIME, location.getTime());
        values.put(TrackPointsColumns.LATITUDE, location.getLatitude());
        values.put(TrackPointsColumns.LONGITUDE, location.getLongitude());
        values.put(TrackPointsColumns.ALTITUDE, location.getAltitude());
        values.put(TrackPointsColumns.ACCURACY, location.getAccuracy());
        values.put(TrackPointsColumns.PROVIDER, location.getProvider());
        values.put(TrackPointsColumns.SPEED, location.getSpeed());
        values.put(TrackPointsColumns.BEARING, location.getBearing());
        values.put(TrackPointsColumns.PAUSE, pause ? 1 : 0);
        values.put(TrackPointsColumns.LAP, lap ? 1 : 0);
        values.put(TrackPointsColumns.HEARTRATE, heartRate);
        values.put(TrackPointsColumns.CADANCE, cadence);
        // Only the point row is inserted; the owning track's row is not updated here.
        return resolver().insert(TrackPointsColumns.CONTENT_URI, values);
    }

    /**
     * Uses BaseColumns._ID, which all three tables have, so it works on any of the content URIs;
     * in this class only trainings use it.
     */
    private long lastId(Uri uri) {
        Cursor c = resolver().query(limit(uri, 1), new String[] { BaseColumns._ID }, null, null,
                BaseColumns._ID + " DESC");
        try {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
            // Also -1 when the resolver returns no cursor.
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
