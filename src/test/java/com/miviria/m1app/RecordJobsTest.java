package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.frgs.DialogFragmentRequestLocation;
import com.miviria.m1app.frgs.WorkoutSetupFragmentNew;
import com.miviria.m1app.services.TrackRecordingService;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.backend.Records;

/** The jobs of the workout, its upload and its record, each from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    // about 25 m of latitude
    private static final double STEP = 25 / 110772.0;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Start tab, start, the recording with GPS fixes 5 s apart, stop, then save on the record editor: the
     * app's upload (TrUploaderTask, TrUploadWorker through WorkManager) sends the GPX, the server keeps the
     * record with the distance and time of that GPX and the training is marked uploaded. The same
     * workout sent again is refused as already uploaded, and the app gives it up.
     */
    @Test
    public void recordAWorkoutAndUploadIt() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Runner", "runner@example.com", "secret1");
            shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            MWMainActivity a = AppHarness.launch().get();
            a.findViewById(R.id.mainLayout_startButton).performClick();
            AppHarness.await(() -> false, 300);
            AppHarness.click(a, R.id.fragWorkoutSetupNew_start);
            DialogFragmentRequestLocation ask = (DialogFragmentRequestLocation)
                    a.getSupportFragmentManager().findFragmentByTag(WorkoutSetupFragmentNew.class.getSimpleName());
            ask.getView().findViewById(R.id.dialogFragLocation_turnOn).performClick();
            AppHarness.await(() -> false, 300);

            Intent service = shadowApp.getNextStartedService();
            ServiceController<TrackRecordingService> recording = Robolectric.buildService(TrackRecordingService.class, service)
                    .create().startCommand(0, 1);
            shadowApp.setComponentNameAndServiceForBindService(service.getComponent(), recording.get().onBind(service));
            WorkoutActivity w = Robolectric.buildActivity(WorkoutActivity.class, shadowApp.getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            long start = System.currentTimeMillis() / 1000 * 1000;
            for (int i = 0; i < 20; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(25 + i * STEP);
                fix.setLongitude(121.5);
                fix.setSpeed(5);
                fix.setAccuracy(5);
                fix.setTime(start + i * 5000L);
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                gps.simulateLocation(fix);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(100); // the trainer's clock is the wall clock
            }
            w.findViewById(R.id.sportFrag_stopText).performClick();
            ShadowLooper.idleMainLooper();
            RecordEditActivity edit = Robolectric.buildActivity(RecordEditActivity.class, shadowApp.getNextStartedActivity())
                    .setup().get();
            AppHarness.await(() -> false, 300);
            edit.findViewById(R.id.recordEditFrag_ok).performClick();

            MyTracksProviderUtils tracks = MyTracksProviderUtils.Factory.get(app);
            Training training = tracks.getTraining(tracks.getLastTrainingId());
            assertTrue(AppHarness.await(() -> tracks.getTraining(training.getId()).getTrGiveup() == 1, 10000));
            Training uploaded = tracks.getTraining(training.getId());
            assertEquals(5, uploaded.getTrStatus());
            List<Records.Record> mine = server.records.of(pref.getUid());
            assertEquals(1, mine.size());
            Records.Record r = mine.get(0);
            assertEquals(r.id, uploaded.getRid());
            assertEquals(0.475, r.distanceKm, 0.005); // 19 steps of 25 m
            assertEquals(95, r.timeInterval); // 19 fixes 5 s apart
            assertEquals(training.getDateTime() / 1000, r.datetimeUtc);
            assertTrue(r.gpx.contains("<trkpt"));

            // the answer was lost: the app sends the same workout again on its next start
            uploaded.setTrStatus(1);
            uploaded.setTrGiveup(0);
            tracks.updateTraining(uploaded);
            AppHarness.launch();
            assertTrue(AppHarness.await(() -> tracks.getTraining(training.getId()).getTrGiveup() == 2, 10000));
            assertEquals(1, server.records.of(pref.getUid()).size());
            assertFalse(tracks.needToUpload());
        }
    }
}
