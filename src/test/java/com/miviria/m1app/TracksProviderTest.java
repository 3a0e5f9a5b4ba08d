/*
 * Exercises MyTracksProviderUtils against the app's provider under Robolectric, in the ways the
 * recorder, the upload jobs, the delete tasks and the map tasks use it. record and store insert a
 * track with its points and totals, then a training pointing at that track. fix builds each point
 * with a fixed altitude and speed. The tests read rows back through getTraining, getTrack and
 * getTrackPoints, walk the upload cursor, delete records, and query point cursors by start id and
 * limit, checking fields, ordering and which rows remain.
 */
package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.TrainingsColumns;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.utils.locations.MyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The trainings, tracks and track points that the recorder, the upload jobs and the record screens keep in MyTracksProvider. */
@RunWith(RobolectricTestRunner.class)
public class TracksProviderTest {
    private static final long START = 1700000000000L;

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MyTracksProviderUtils provider = MyTracksProviderUtils.Factory.get(ctx);

    /**
     * Every fix gets altitude 12.5 and speed 3.2, so read-back can check values besides the
     * coordinates; only position and time vary.
     */
    private static MyLocation fix(double lat, double lon, long time) {
        MyLocation l = new MyLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(12.5);
        l.setSpeed(3.2f);
        l.setTime(time);
        return l;
    }

    /** A track as TrackRecordingService keeps one: the row first, then each kept fix, then the totals. */
    private Track record(double... latLons) {
        Track track = new Track();
        track.setName("Run");
        track.setStartTime(START);
        provider.insertTrack(track);
        // latLons is read as flat pairs, so integer division drops an odd trailing value. Points
        // are 1 s apart from START.
        for (int i = 0; i < latLons.length / 2; i++) {
            MyLocation p = fix(latLons[2 * i], latLons[2 * i + 1], START + i * 1000L);
            // Only the second point is marked as a lap, and only the third gets true in the last
            // argument, which read-back checks as isPause. The other points stay false, so each
            // flag is shown to be stored per point.
            p.setLap(i == 1);
            provider.insertTrackPoint(p, track.getId(), 0, 0, i == 2);
        }
        track.setStopTime(START + 600000L);
        track.setTotalTime(590000L);
        track.setTotalDistance(1523.4);
        track.setAvgSpeed(2.58);
        track.setLapCount(1);
        provider.updateTrack(track);
        return track;
    }

    /** A training as MWMainActivity.trackToTraining and SportFragment store one: insert, then the id read back. */
    private Training store(long trackId, long dateTime) {
        Training t = new Training(TrainingsColumns.TR_TYPE_PHONE);
        t.setWorkoutType(WorkoutTypeMgr.TRAINING_RUNNING_ID);
        t.setDateTime(dateTime);
        t.setDistance(1.52);
        t.setInterval(590);
        t.setTrackId(trackId);
        provider.insertTraining(t);
        // The id is set from getLastTrainingId after the insert, so the returned training can be
        // used to look up or update its row.
        t.setId(provider.getLastTrainingId());
        return t;
    }

    private List<Long> uploadQueue() {
        List<Long> ids = new ArrayList<>();
        // try-with-resources closes the cursor even when an assertion fails. getTrainingByCursor
        // reads the row at the cursor's current position.
        try (Cursor c = provider.getUploadTrainingCursor()) {
            while (c.moveToNext()) {
                ids.add(provider.getTrainingByCursor(c).getId());
            }
        }
        return ids;
    }

    /**
     * A recorded workout comes back as the upload's writers read it: the training with its fields,
     * its track with the totals, and the points in recorded order with their lap and new-segment marks.
     */
    @Test
    public void recordedWorkoutIsReadBackWithItsPointsInOrder() {
        // The third longitude, 121.5640, is below the first two, so the eastern edge comes from
        // the second point and the western edge from the third.
        Track recorded = record(25.0331, 121.5651, 25.0342, 121.5662, 25.0355, 121.5640);
        Training stored = store(recorded.getId(), START);

        Training training = provider.getTraining(provider.getLastTrainingId());
        assertEquals(stored.getId(), training.getId());
        assertEquals(recorded.getId(), training.getTrackId());
        assertEquals(START, training.getDateTime());
        assertEquals(590, training.getInterval());
        assertEquals(1.52, training.getDistance(), 1e-9);
        assertEquals(WorkoutTypeMgr.TRAINING_RUNNING_ID, training.getWorkoutType());

        Track track = provider.getTrack(training.getTrackId());
        assertEquals(590000L, track.getTotalTime());
        assertEquals(1523.4, track.getTotalDistance(), 1e-9);
        assertEquals(1, track.getLapCount());
        assertEquals(track.getId(), provider.getLastTrack().getId());

        // getTrackPoints fills the Track object passed in, and all three points are expected back
        // in insertion order.
        provider.getTrackPoints(track, -1);
        List<MyLocation> points = track.getLocations();
        assertEquals(3, points.size());
        double[] lats = { 25.0331, 25.0342, 25.0355 };
        for (int i = 0; i < 3; i++) {
            assertEquals(lats[i], points.get(i).getLatitude(), 1e-9);
            assertEquals(START + i * 1000L, points.get(i).getTime());
            assertEquals(12.5, points.get(i).getAltitude(), 1e-9);
            assertEquals(i == 1, points.get(i).isLap());
            assertEquals(i == 2, points.get(i).isPause());
        }
        // the map frames the track by its bounding box in microdegrees
        assertEquals(25035500, track.getTop());
        assertEquals(25033100, track.getBottom());
        assertEquals(121564000, track.getLeft());
        assertEquals(121566200, track.getRight());
        // the live workout screen takes the current speed from the newest point
        assertEquals(25.0355, provider.getLastLocation().getLatitude(), 1e-9);
    }

    /**
     * The upload jobs take the trainings waiting for upload, oldest first; a training stays in the queue
     * while its record is being sent, and leaves it once it is confirmed (tr_status 5, tr_giveup 1) or
     * abandoned (tr_giveup 2), as UploadTr, TrUploadWorker and TrainingUploadService mark it.
     */
    @Test
    public void uploadQueueHoldsTrainingsUntilTheUploadMarksThemDone() {
        // With nothing stored the queue starts empty.
        assertFalse(provider.needToUpload());
        Training first = store(record(25.0, 121.0).getId(), START);
        // The second training is dated one day later, and the queue must list it after the first.
        Training second = store(record(25.1, 121.1).getId(), START + 86400000L);
        assertTrue(provider.needToUpload());
        assertEquals(List.of(first.getId(), second.getId()), uploadQueue());

        Training t = provider.getTraining(first.getId());
        t.setTrTimeStamp(START + 1);
        // Marking the record uploaded with a rid keeps the training in the queue; only the later
        // status and giveup change removes it.
        t.setTrStatus(TrainingsColumns.TR_STATUS_RECORD_UPLOADED);
        t.setRid("r-17");
        provider.updateTraining(t);
        assertEquals(List.of(first.getId(), second.getId()), uploadQueue());
        assertEquals("r-17", provider.getTraining(first.getId()).getRid());

        t.setTrStatus(TrainingsColumns.TR_STATUS_TIME_STAMP_CONFIRM);
        t.setTrGiveup(1);
        provider.updateTraining(t);
        assertEquals(List.of(second.getId()), uploadQueue());
        assertTrue(provider.needToUpload());

        Training abandoned = provider.getTraining(second.getId());
        abandoned.setTrGiveup(2);
        provider.updateTraining(abandoned);
        // needToUpload turns false once no training is waiting, even though both rows remain.
        assertFalse(provider.needToUpload());
        assertTrue(uploadQueue().isEmpty());
        try (Cursor count = provider.countTrainingCursor()) {
            assertTrue(count.moveToFirst());
            // Leaving the queue does not delete the rows: the count cursor still sees both
            // trainings.
            assertEquals(2, count.getInt(0));
        }
    }

    /** Deleting a record (TrDelRecordTask, RecordEditFragment) removes its training, track and points, and no other's. */
    @Test
    public void deletingTrainingRemovesItsTrackAndPointsOnly() {
        Track kept = record(25.0, 121.0, 25.001, 121.001);
        Training keptTraining = store(kept.getId(), START);
        Track gone = record(24.0, 120.0, 24.001, 120.001);
        // Both trainings share the same date, so only their ids tell them apart.
        Training goneTraining = store(gone.getId(), START);

        provider.deleteTraining(goneTraining.getId());

        assertNull(provider.getTraining(goneTraining.getId()));
        assertNull(provider.getTrack(gone.getId()));
        // Start id 0 and limit -1 ask for every point of the deleted track, and none may remain.
        try (Cursor c = provider.getLocationsCursor(gone.getId(), 0, -1, false)) {
            assertEquals(0, c.getCount());
        }
        assertNotNull(provider.getTraining(keptTraining.getId()));
        Track left = provider.getTrack(kept.getId());
        provider.getTrackPoints(left, -1);
        // The other track still has both of its points.
        assertEquals(2, left.getLocations().size());
        // the last track now has a training, so the next start makes no training from it again
        assertEquals(keptTraining.getId(), provider.getLastTrainingId());
    }

    /**
     * The map tasks (TrMapTrackTask, ShowMapTrackTask) read the points after the last one they saw,
     * newest first and at most as many as they still take, and walk them from the cursor's end.
     */
    @Test
    public void mapTasksReadOnlyPointsAfterTheLastSeen() {
        Track track = record(25.0, 121.0, 25.001, 121.001, 25.002, 121.002);
        long firstId;
        // With no limit and ascending order, the first row is the oldest point, and its _id
        // becomes the lower bound for the next query.
        try (Cursor all = provider.getLocationsCursor(track.getId(), 0, -1, false)) {
            assertTrue(all.moveToFirst());
            firstId = all.getLong(all.getColumnIndexOrThrow("_id"));
        }
        // Starting at firstId + 1 skips the first point. In descending order the newest point,
        // 25.002, comes first, so moveToLast lands on 25.001 and moveToPrevious steps forward in
        // time to 25.002.
        try (Cursor c = provider.getLocationsCursor(track.getId(), firstId + 1, 10, true)) {
            assertEquals(2, c.getCount());
            assertTrue(c.moveToLast());
            assertEquals(25.001, provider.createLocation(c).getLatitude(), 1e-9);
            assertTrue(c.moveToPrevious());
            assertEquals(25.002, provider.createLocation(c).getLatitude(), 1e-9);
        }
        // A limit of 1 caps the cursor at one row, though three points are stored.
        try (Cursor c = provider.getLocationsCursor(track.getId(), 0, 1, false)) {
            assertEquals(1, c.getCount());
        }
        // a point outside the earth's range is skipped when a track is loaded
        provider.insertTrackPoint(fix(91.0, 121.0, START + 9000L), track.getId(), 0, 0, false);
        Track loaded = provider.getTrack(track.getId());
        provider.getTrackPoints(loaded, -1);
        // Latitude 91 is beyond the valid range, so the track loads three of its four stored
        // points.
        assertEquals(3, loaded.getLocations().size());
    }
}
