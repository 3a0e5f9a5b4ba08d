package com.miviria.m1app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.CheckUploadTrackFragment;
import com.miviria.m1app.frgs.GPXTracksFragment;
import com.miviria.m1app.frgs.MapFragment;
import com.miviria.m1app.frgs.OsmMapFragment;
import com.miviria.m1app.frgs.RacePlanFragment;
import com.miviria.m1app.frgs.RecordEditFragment;
import com.miviria.m1app.frgs.RecordFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

/** The record, track-upload, map and race screens open from the main activity with their views. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    /** A record as preloadTrainingRecords.php answers it (TrainingRecord.getInstances reads "records"). */
    private static TrainingRecord record(String ownerUid) {
        String json = "{\"records\":[{\"record_id\":\"41\",\"owner\":{\"id\":\"" + ownerUid + "\",\"name\":\"Runner\"},"
                + "\"type_id\":\"1\",\"datetime_utc\":\"1700000000\",\"time_interval\":1800,\"distance\":\"5.20\","
                + "\"view_level\":\"0\",\"analysis\":{\"lat\":\"25.03\",\"lon\":\"121.56\",\"totalDistance\":\"5.2\","
                + "\"totalTime\":\"1800\"}}]}";
        return TrainingRecord.getInstances(json).get(0);
    }

    /** A race as getRaceById.php answers it (GetRaceByIdTask reads it with Race.getInstancesNew). */
    private static Race race() {
        return Race.getInstancesNew("{\"races\":[{\"race_id\":\"7\",\"name\":\"City Marathon\",\"date\":\"2031-05-04\","
                + "\"place\":\"Harbour\",\"items\":[{\"item_id\":\"71\",\"item_type\":\"1\"}]}]}");
    }

    private static Fragment assertScreen(Fragment f, Class<?> type, int... viewIds) {
        assertTrue(type.getSimpleName() + " on top, was " + f, type.isInstance(f));
        assertTrue(type.getSimpleName() + " resumed", f.isResumed());
        for (int id : viewIds) {
            View v = f.requireView().findViewById(id);
            assertNotNull(type.getSimpleName() + " view " + id, v);
            assertTrue(type.getSimpleName() + " view " + v + " shown", v.isShown());
        }
        return f;
    }

    private static MWMainActivity start(BackendServer server, String email) {
        AppHarness.pointAt(server);
        AppHarness.loggedIn("Runner", email, "secret1");
        return AppHarness.launch().get();
    }

    /** A record, its map, the upload check, the GPX tracks and the offline map open from the app's navigation. */
    @Test
    public void recordTrackAndMapScreensOpen() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server, "records@example.com");
            // the user allowed location and photos, as the map screens ask
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
            TrainingRecord tr = record(a.getPref().getUid());

            assertScreen(AppHarness.open(a, FragID.RECORD, tr), RecordFragment.class,
                    R.id.record_layout, R.id.record_detail_layout, R.id.record_action_layout);
            Fragment map = assertScreen(AppHarness.open(a, FragID.MAP, tr), MapFragment.class, R.id.mapFrag_map);
            assertNotNull(map.getChildFragmentManager().findFragmentById(R.id.mapFrag_map));
            assertScreen(AppHarness.open(a, FragID.CHECK_UPLOAD_TRACK, null), CheckUploadTrackFragment.class,
                    R.id.fragCheckUploadTrack_debugText);
            assertScreen(AppHarness.open(a, FragID.UPLOAD_GPX_TRACKS, null), GPXTracksFragment.class,
                    R.id.fragGpxTracks_tracks, R.id.fragGpxTracks_new, R.id.fragGpxTracks_download);
            Fragment osm = assertScreen(AppHarness.open(a, FragID.MAP_OSM, null), OsmMapFragment.class,
                    R.id.mapFrag_changeMapType, R.id.mapFrag_map);
            assertNotNull(osm.getChildFragmentManager().findFragmentById(R.id.mapFrag_map));
        }
    }

    /** A race's plans open (the race list and detail are RaceJobsTest's). */
    @Test
    public void raceScreensOpen() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server, "races@example.com");
            Race race = race();

            // nothing in the app opens RacePlanFragment: it is put where replaceFragment puts screens
            a.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainLayout_content, RacePlanFragment.newInstance(race)).addToBackStack(null).commit();
            AppHarness.await(() -> false, 300);
            assertScreen(AppHarness.screen(a), RacePlanFragment.class, R.id.racePlanFrag_list);
        }
    }

    /**
     * The record editor opens as its callers start it: with no extras (a record added by hand) and with
     * the extras SportFragment puts for a finished workout stored in the tracks provider.
     */
    @Test
    public void recordEditActivityOpens() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server, "edit@example.com");

            RecordEditActivity manual = Robolectric.buildActivity(RecordEditActivity.class,
                    new Intent(a, RecordEditActivity.class)).setup().get();
            AppHarness.await(() -> false, 200);
            Fragment f = manual.getSupportFragmentManager().findFragmentById(R.id.content_view);
            assertScreen(f, RecordEditFragment.class, R.id.record_layout, R.id.recordEditFrag_ok, R.id.sport_distance_val_edit);

            MyTracksProviderUtils provider = MyTracksProviderUtils.Factory.get(a);
            Training t = new Training(0);
            t.setWorkoutType(1);
            t.setDistance(5.2);
            t.setInterval(1800);
            provider.insertTraining(t);
            Bundle b = new Bundle();
            b.putLong("view_trining_record_trainingid", provider.getLastTrainingId());
            b.putInt("view_training_record_workout_type", 1);
            RecordEditActivity workout = Robolectric.buildActivity(RecordEditActivity.class,
                    new Intent(a, RecordEditActivity.class).putExtras(b)).setup().get();
            AppHarness.await(() -> false, 200);
            f = workout.getSupportFragmentManager().findFragmentById(R.id.content_view);
            assertScreen(f, RecordEditFragment.class, R.id.record_layout, R.id.recordEditFrag_title);
            assertTrue(((TextView) f.requireView().findViewById(R.id.recordEditFrag_title))
                    .getText().toString().startsWith("5.2"));
        }
    }
}
