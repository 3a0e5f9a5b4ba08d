/*
 * Checks the GPX produced for upload from trainings inserted through MyTracksProviderUtils under
 * Robolectric. recordTrack and storeTraining build the state the writers read: a track row with
 * its points and totals, then a training row linked to it by track id, with an indoor flag kept in
 * MwPref by training id. Each test builds its writers through TrackWriterFactory and calls
 * writeTrack before reading any result. It then checks the text from TrackWriter2 and, where used,
 * the file TrackWriter writes at the MwPref path.
 */
package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.TrainingsColumns;
import com.miviria.m1app.datas.converts.TrackWriter;
import com.miviria.m1app.datas.converts.TrackWriter2;
import com.miviria.m1app.datas.converts.TrackWriterFactory;
import com.miviria.m1app.utils.locations.MyLocation;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The GPX that the upload job sends, written from a training stored as the recorder and SportFragment store it. */
@RunWith(RobolectricTestRunner.class)
public class TrackWriterTest {
    /**
     * Three latitude, longitude pairs. assertPointsInOrder searches for each pair as Java prints
     * the double, so the GPX must print the coordinates in that same form.
     */
    private static final double[][] POINTS = { { 25.0331, 121.5651 }, { 25.0342, 121.5662 }, { 25.0355, 121.5671 } };
    private static final long START = 1700000000000L;

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The helpers and both writers share this provider, so what the helpers insert is what the
     * writers read.
     */
    private final MyTracksProviderUtils provider = MyTracksProviderUtils.Factory.get(ctx);

    /** A track with its points, as TrackRecordingService inserts them; returns its id. */
    private long recordTrack() {
        Track track = new Track();
        track.setName("Run");
        track.setStartTime(START);
        // insertTrack runs first so that track.getId() holds the row id the points are stored
        // under; the totals follow later in updateTrack.
        provider.insertTrack(track);
        for (int i = 0; i < POINTS.length; i++) {
            MyLocation p = new MyLocation("gps");
            p.setLatitude(POINTS[i][0]);
            p.setLongitude(POINTS[i][1]);
            // Points are 5 s apart, at START, START+5000 and START+10000, which matches the stop
            // time set below.
            p.setTime(START + i * 5000L);
            provider.insertTrackPoint(p, track.getId(), 0, 0, false);
        }
        track.setStopTime(START + 10000L);
        track.setTotalDistance(320);
        provider.updateTrack(track);
        return track.getId();
    }

    /** The training row SportFragment.doCreateTraining inserts for a finished workout (trackId -1: none kept). */
    private Training storeTraining(long trackId, boolean indoor) {
        Training t = new Training(TrainingsColumns.TR_TYPE_PHONE);
        t.setWorkoutType(1);
        t.setDateTime(START);
        t.setDistance(0.32);
        t.setInterval(10);
        // A negative id skips setTrackId and leaves the training without a track, the case
        // trainingWithoutStoredTrackGivesNoGpx checks.
        if (trackId >= 0) t.setTrackId(trackId);
        provider.insertTraining(t);
        // The id is read back with getLastTrainingId, so the indoor flag is keyed to the row just
        // inserted and getTraining returns that row as stored.
        long id = provider.getLastTrainingId();
        new MwPref(ctx).setTrainingIndoorStatus(id, indoor);
        return provider.getTraining(id);
    }

    private static void assertPointsInOrder(String gpx) {
        int at = -1;
        for (double[] p : POINTS) {
            // indexOf finds each point's opening tag, and each must sit after the previous one. A
            // missing point gives -1, which fails because next must exceed at, and at starts at
            // -1.
            int next = gpx.indexOf("<trkpt lat=\"" + p[0] + "\" lon=\"" + p[1] + "\">");
            assertTrue("point " + p[0] + "," + p[1] + " after the previous one in\n" + gpx, next > at);
            at = next;
        }
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts the
        // occurrences: three points give four pieces, hence 3.
        assertEquals(POINTS.length, gpx.split("<trkpt ", -1).length - 1);
        assertTrue(gpx.indexOf("<trkseg>") < gpx.indexOf("<trkpt ") && gpx.trim().endsWith("</gpx>"));
    }

    /**
     * The upload's two writers: TrackWriter2 (TrUploadWorker/UploadTr, GPX text) and TrackWriter
     * (TrainingUploadService, a GPX file at MwPref's path) write the stored points in recorded order.
     */
    @Test
    public void storedTrainingIsWrittenAsGpxWithItsPointsInOrder() throws Exception {
        Training training = storeTraining(recordTrack(), false);

        TrackWriter2 w2 = TrackWriterFactory.newWriter2(ctx, provider, training, TrackWriterFactory.TrackFileFormat.GPX);
        w2.writeTrack();
        String gpx = w2.getTrackString();
        assertNotNull(gpx);
        assertPointsInOrder(gpx);
        assertTrue(gpx.contains("<wtype>1</wtype>"));

        // The target path comes from MwPref by the training's time stamp, and the file is read
        // back from there as UTF-8.
        String path = new MwPref(ctx).newTrackGPXPath(training.getTrTimeStamp());
        TrackWriter w = TrackWriterFactory.newWriter(ctx, provider, training, TrackWriterFactory.TrackFileFormat.GPX, path);
        w.writeTrack();
        assertTrue(w.wasSuccess());
        assertPointsInOrder(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    /** A training whose track is gone gives no GPX: no text to upload and no file left behind. */
    @Test
    public void trainingWithoutStoredTrackGivesNoGpx() {
        Training training = storeTraining(-1, false);

        TrackWriter2 w2 = TrackWriterFactory.newWriter2(ctx, provider, training, TrackWriterFactory.TrackFileFormat.GPX);
        w2.writeTrack();
        // With no stored track the text writer leaves its string null rather than producing an
        // empty GPX.
        assertNull(w2.getTrackString());

        String path = new MwPref(ctx).newTrackGPXPath(training.getTrTimeStamp());
        TrackWriter w = TrackWriterFactory.newWriter(ctx, provider, training, TrackWriterFactory.TrackFileFormat.GPX, path);
        w.writeTrack();
        assertFalse(w.wasSuccess());
        // The file writer must report failure and must not create a file at the path.
        assertFalse(new File(path).exists());
    }

    /** A training SportFragment marked indoor is written as indoor GPX: points without coordinates, one lap. */
    @Test
    public void indoorTrainingIsWrittenWithoutCoordinates() {
        Training training = storeTraining(recordTrack(), true);

        TrackWriter2 w2 = TrackWriterFactory.newWriter2(ctx, provider, training, TrackWriterFactory.TrackFileFormat.GPX);
        w2.writeTrack();
        String gpx = w2.getTrackString();
        assertTrue(gpx.contains("<indoor>1</indoor>"));
        // Indoor points carry no lat attribute, so they are counted by the bare <trkpt> tag
        // instead of the "<trkpt " form used for outdoor points.
        assertFalse(gpx.contains("lat="));
        assertEquals(POINTS.length, gpx.split("<trkpt>", -1).length - 1);
        // Exactly one lap element with value 1 is expected in the whole document.
        assertEquals(1, gpx.split("<gpxtpx:lap>1</gpxtpx:lap>", -1).length - 1);
    }
}
