package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.TrackPointsColumns;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.services.TrackRecordingService;
import com.miviria.m1app.voices.VoicePrompt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;

/** The recording job: GPS fixes into the tracks provider, and the voice prompts spoken on the way. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {
    // about 25 m of latitude
    private static final double STEP = 25 / 110772.0;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The media-info provider below runs on VoicePrompt's player thread while the test thread
     * reads and clears this list, so access has to be synchronized.
     */
    private final List<String> clips = Collections.synchronizedList(new ArrayList<>());
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        // The recording service listens to GPS fixes, which Android allows only with this
        // permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the clips VoicePrompt plays, told apart by where each lies in the app's assets
        Map<Long, String> byOffset = new HashMap<>();
        // An asset opened with openFd reaches the MediaPlayer as a file descriptor plus offset,
        // not a name, so each clip is keyed by its start offset. Two assets at one offset would
        // keep only the last.
        for (String lang : new String[] { "en", "ch" }) {
            for (String name : app.getAssets().list(lang)) {
                try (AssetFileDescriptor fd = app.getAssets().openFd(lang + "/" + name)) {
                    byOffset.put(fd.getStartOffset(), lang + "/" + name.replace(".wav", ""));
                }
            }
        }
        // An offset that is not in the map becomes the text "null", which matches no clip name, so
        // that sound is not recorded.
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(byOffset.get(offset)));
        // This is asked once per data source prepared, so clips are appended in the order played.
        // MediaInfo gives each clip a duration of 100 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String name : byOffset.values()) {
                if (source.equals(DataSource.toDataSource(name))) clips.add(name);
            }
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /**
     * The recording service started as the Start screen starts it opens WorkoutActivity, whose
     * SportFragment drives it: the GPS fixes become the track's points (the first after a pause opens a
     * segment), the track's distance, time and average speed leave out the pause, start, pause and resume
     * are announced (no lap of 1 km is reached, so nothing else), and stop stores the training of the track.
     */
    @Test
    public void recordingStoresTrackPointsAndTraining() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.loggedIn("Runner", "runner@example.com", "secret1");
            Intent start = new Intent(app, TrackRecordingService.class);
            // started/startedBy, and each pair below, bracket a call, so the timing bounds allow
            // for however long the call itself took.
            long started = System.currentTimeMillis();
            ServiceController<TrackRecordingService> service = Robolectric.buildService(TrackRecordingService.class, start)
                    .create().startCommand(0, 1);
            long startedBy = System.currentTimeMillis();
            // This makes the activity's bindService reach this very service instance.
            shadowOf(app).setComponentNameAndServiceForBindService(start.getComponent(), service.get().onBind(start));
            WorkoutActivity w = Robolectric.buildActivity(WorkoutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            MyTracksProviderUtils tracks = MyTracksProviderUtils.Factory.get(app);
            long trackId = tracks.getLastTrack().getId();
            assertSpoken(in("en", "workout_started", "encouragement"));

            // These are fix indices 0 to 9.
            run(0, 10);
            long pausing = System.currentTimeMillis();
            w.findViewById(R.id.sportFrag_pauseText).performClick();
            long pausedBy = System.currentTimeMillis();
            assertSpoken(in("en", "workout_paused"));
            // These are indices 100 to 102, far from the rest, so a recorded fix would show up in
            // both the point count and the distance.
            run(100, 3); // moving on while paused: not recorded
            long resuming = System.currentTimeMillis();
            w.findViewById(R.id.sportFrag_resumeText).performClick();
            long resumedBy = System.currentTimeMillis();
            assertSpoken(in("en", "workout_resumed"));
            // From index 9 to 200 is 191 steps, about 4.8 km. Counting that jump would swamp the
            // expected 450 m.
            run(200, 10);
            long ending = System.currentTimeMillis();
            w.findViewById(R.id.sportFrag_stopText).performClick();
            long endedBy = System.currentTimeMillis();
            ShadowLooper.idleMainLooper();
            assertTrue(w.isFinishing());

            Track track = tracks.getTrack(trackId);
            assertNotNull(track);
            try (Cursor points = tracks.getLocationsCursor(trackId, 0, -1, false)) {
                // 10 fixes before the pause plus 10 after it; none of the 3 paused fixes is
                // stored.
                assertEquals(20, points.getCount());
                int pause = points.getColumnIndexOrThrow(TrackPointsColumns.PAUSE);
                int opened = 0;
                while (points.moveToNext()) {
                    if (points.getInt(pause) == 1) {
                        // Position 10 is the first fix after resuming (index 200).
                        assertEquals(10, points.getPosition());
                        opened++;
                    }
                }
                assertEquals(1, opened);
            }
            // 9 + 9 steps of 25 m; the way to the first fix after the pause is not counted
            assertEquals(450, track.getTotalDistance(), 2);
            long time = track.getTotalTime();
            // The lower bound takes the latest start and the longest possible pause; the upper
            // bound takes the earliest start and the shortest pause.
            assertTrue(time + " ms", time >= ending - startedBy - (resumedBy - pausing)
                    && time <= endedBy - started - (resuming - pausedBy));
            assertEquals(track.getTotalDistance() / (time / 1000.0), track.getAvgSpeed(), track.getAvgSpeed() * 0.05);

            Training training = tracks.getTraining(tracks.getLastTrainingId());
            assertNotNull(training);
            assertEquals(trackId, training.getTrackId());
            // The training keeps kilometres: 450 m gives 0.45.
            assertEquals(0.45, training.getDistance(), 0.005);
            Intent edit = shadowOf(app).getNextStartedActivity();
            assertEquals(RecordEditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(tracks.getLastTrainingId(), edit.getLongExtra("view_trining_record_trainingid", -1));
        }
    }

    /**
     * The lap feedback as the trainer queues it (seconds, km, km/h) is spoken as VoicePrompt asks the
     * native sequence for it: distance, time and the pace of a run in kilometres; of a ride in miles,
     * its speed; in Chinese from the "ch" clips, with its own number words.
     */
    @Test
    public void feedbackSpeaksDistanceTimeAndPace() throws Exception {
        VoicePrompt.setting(app.getAssets());
        VoicePrompt.getInstance(app).start();
        // A count of MAX_VALUE never ends the wait, so this just runs the player for 1200 ms and
        // drops whatever it plays.
        spoken(Integer.MAX_VALUE, 1200); // what an earlier recording left playing ends

        VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, VoicePrompt.VP_SPORT_RUNNING, VoicePrompt.VP_UNIT_METRIC,
                VoicePrompt.VP_PROMPT_FEEDBACK, 1825, 5.2, 5.2 / 1825 * 3600, false, 0, 0);
        assertSpoken(in("en", "distance", "num_5", "point", "num_2", "kilometers",
                "time", "num_30", "minutes", "num_20", "num_5", "seconds",
                "average_pace", "num_5", "minutes", "num_50", "num_1", "seconds", "per_kilometer"));

        VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, VoicePrompt.VP_SPORT_CYCLING, VoicePrompt.VP_UNIT_IMPERIAL,
                VoicePrompt.VP_PROMPT_FEEDBACK, 3725, 20.0, 20.0 / 3725 * 3600, false, 0, 0);
        assertSpoken(in("en", "distance", "num_12", "point", "num_4", "num_3", "miles",
                "time", "num_1", "hour", "num_2", "minutes", "num_5", "seconds",
                "average_speed", "num_12", "point", "num_0", "num_1", "miles_per_hour"));

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINESE);
            // The clips are chosen again under the Chinese locale, so the "ch" set is used.
            VoicePrompt.setting(app.getAssets());
            VoicePrompt.add(VoicePrompt.VP_PROITY_TOP, VoicePrompt.VP_SPORT_RUNNING, VoicePrompt.VP_UNIT_METRIC,
                    VoicePrompt.VP_PROMPT_FEEDBACK, 3005, 10.5, 10.5 / 3005 * 3600, false, 0, 0);
            assertSpoken(in("ch", "distance", "num_10", "point", "num_5", "kilometers",
                    "time", "num_5", "num_10", "minutes", "num_5", "seconds",
                    "average_pace", "per_kilometer", "num_4", "minutes", "num_4", "num_10", "num_6", "seconds"));
        } finally {
            Locale.setDefault(locale);
            // Restores the default-locale clips for later tests.
            VoicePrompt.setting(app.getAssets());
        }
    }

    /** Feeds count fixes STEP apart northwards from the index from, a second apart on the fake clock. */
    private void run(int from, int count) throws InterruptedException {
        for (int i = from; i < from + count; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(25 + i * STEP);
            fix.setLongitude(121.5);
            fix.setSpeed(5);
            fix.setAccuracy(5);
            // The fix time comes from the wall clock, but its elapsed time comes from the fake
            // clock, which advances 1 s per fix.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50); // the trainer's clock is the wall clock
        }
    }

    /**
     * Lets VoicePrompt's player thread play its clips (100 ms each on the fake clock) until count were
     * played or millis passed; returns the clips played and forgets them.
     */
    private List<String> spoken(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (clips.size() < count && System.currentTimeMillis() < end) {
            // Each step moves the fake clock by one clip's length, so the player can go on to the
            // next clip. The sleep gives its thread time to do so.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> played = new ArrayList<>(clips);
        clips.clear();
        return played;
    }

    private void assertSpoken(List<String> expected) throws InterruptedException {
        // The order counts: the clips must match exactly, within 5 s.
        assertEquals(expected, spoken(expected.size(), 5000));
    }

    private static List<String> in(String lang, String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) list.add(lang + "/" + name);
        return list;
    }
}
