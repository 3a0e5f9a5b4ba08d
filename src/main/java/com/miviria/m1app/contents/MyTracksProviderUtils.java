package com.miviria.m1app.contents;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.miviria.m1app.utils.locations.MyLocation;

/**
 * Access layer for the trainings, tracks and track points of MyTracksProvider, through the
 * content resolver. A training waits for upload while its tr_giveup is 0 and its tr_status is not
 * TR_STATUS_FINISHED.
 */
public interface MyTracksProviderUtils {
    /**
     * MyTracksProvider registers its URI patterns under this authority; URIs under any other
     * authority do not match.
     */
    static final String AUTHORITY = "com.miviria.m1app";

    /**
     * Inserts the training as a new row; its id is not changed, callers read it back with
     * getLastTrainingId.
     */
    Uri insertTraining(Training training);

    /**
     * Writes every field of the training to the row with its id.
     */
    void updateTraining(Training training);

    /**
     * Deletes the training together with its track and the track's points, so a discarded workout
     * is not turned into a training again from its track.
     */
    void deleteTraining(long trainingId);

    /**
     * Returns null when no row has this id.
     */
    Training getTraining(long trainingId);

    /**
     * Returns -1 when the table is empty.
     */
    long getLastTrainingId();

    /**
     * True when at least one training waits for upload, in the sense of the interface comment.
     */
    boolean needToUpload();

    /**
     * The trainings waiting for upload, oldest first; callers close it.
     */
    Cursor getUploadTrainingCursor();

    /**
     * Reads the training at the cursor's current row.
     */
    Training getTrainingByCursor(Cursor cursor);

    /**
     * One row whose first column is the number of trainings.
     */
    Cursor countTrainingCursor();

    /**
     * Inserts the track as a new row and returns its uri; the track gets the new id.
     */
    Uri insertTrack(Track track);

    /**
     * Writes the fields of the track to the row with its id; the points are not touched.
     */
    void updateTrack(Track track);

    /**
     * Returns the track without its points, or null.
     */
    Track getTrack(long trackId);

    /**
     * Returns the track with the highest id without its points, or null.
     */
    Track getLastTrack();

    /**
     * Appends the track's stored points, oldest first, to its locations and bounding box. A
     * negative maxPoints loads them all.
     */
    void getTrackPoints(Track track, int maxPoints);

    /**
     * The most recently stored track point, or null.
     */
    MyLocation getLastLocation();

    /**
     * Reads the point at the cursor's current row; null for a point with no valid position.
     */
    MyLocation createLocation(Cursor cursor);

    /**
     * The points of a track from minTrackPointId on, ordered by id, at most maxLocations of them
     * (a negative number means no limit); callers close it.
     */
    Cursor getLocationsCursor(long trackId, long minTrackPointId, int maxLocations, boolean descending);

    /**
     * Stores a point of the track and returns its uri. heartRate and cadence are 0 when unknown;
     * newSegment marks the point that starts a new segment after a pause (its pause flag). The lap
     * and pause flags of a MyLocation are kept.
     */
    Uri insertTrackPoint(Location location, long trackId, int heartRate, int cadence, boolean newSegment);

    class Factory {
        /**
         * Returns a new instance on every call; the instance holds only the context.
         */
        public static MyTracksProviderUtils get(Context context) {
            return new MyTracksProviderUtilsImpl(context);
        }
    }
}
