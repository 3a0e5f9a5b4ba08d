package com.miviria.m1app;

import static com.miviria.m1app.AppHarness.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.DBMyTrack;
import com.miviria.m1app.datas.RecordSummaryData;
import com.miviria.m1app.datas.RecordTrack;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.GPSWatchFragment;
import com.miviria.m1app.frgs.LikeListFragment;
import com.miviria.m1app.frgs.MapFragment;
import com.miviria.m1app.frgs.RecordFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.DatePickerView;
import com.miviria.m1app.views.TimePickerView;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.TrainingsColumns;
import com.miviria.m1app.frgs.DialogFragmentRequestLocation;
import com.miviria.m1app.frgs.WorkoutSetupFragmentNew;
import com.miviria.m1app.services.TrackRecordingService;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.backend.RecordTracks;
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
     * workout sent again is refused as already uploaded, and the app gives it up; so is the copy of its track
     * that the next start makes (checkTracks) after the record's type was edited to hiking.
     */
    @Test
    public void recordAWorkoutAndUploadIt() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            MWMainActivity a = AppHarness.launch().get();
            tap(a.findViewById(R.id.mainLayout_startButton));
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
            assertTrue(((TextView) edit.findViewById(R.id.recordEditFrag_title)).getText().toString().startsWith("0.5"));
            edit.findViewById(R.id.recordEditFrag_ok).performClick();

            MyTracksProviderUtils tracks = MyTracksProviderUtils.Factory.get(app);
            Training training = tracks.getTraining(tracks.getLastTrainingId());
            assertTrue(AppHarness.await(() -> tracks.getTraining(training.getId()).getTrGiveup() == 1, 10000));
            Training uploaded = tracks.getTraining(training.getId());
            assertEquals(TrainingsColumns.TR_STATUS_TIME_STAMP_CONFIRM, uploaded.getTrStatus());
            List<Records.Record> mine = server.records.of(pref.getUid());
            assertEquals(1, mine.size());
            Records.Record r = mine.get(0);
            assertEquals(r.id, uploaded.getRid());
            assertEquals(0.475, r.distanceKm, 0.005); // 19 steps of 25 m
            assertEquals(95, r.timeInterval); // 19 fixes 5 s apart
            assertEquals(training.getDateTime() / 1000, r.datetimeUtc);
            assertTrue(r.gpx.contains("<trkpt"));

            // the answer was lost: the app sends the same workout again on its next start
            uploaded.setTrStatus(TrainingsColumns.TR_STATUS_TIMESTAMP_CREATED);
            uploaded.setTrGiveup(0);
            tracks.updateTraining(uploaded);
            MWMainActivity b = AppHarness.launch().get();
            assertTrue(AppHarness.await(() -> tracks.getTraining(training.getId()).getTrGiveup() == 2, 10000));
            assertEquals(1, server.records.of(pref.getUid()).size());
            assertFalse(tracks.needToUpload());

            RecordEditActivity hike = openEditor(b, r.id);
            AppHarness.await(() -> false, 300);
            tap(hike.findViewById(R.id.sport_type_layout));
            tapText(dialog(hike, "simple_dlg_tag"), "Hiking");
            tap(hike.findViewById(R.id.recordEditFrag_ok));
            assertTrue(AppHarness.await(() -> r.typeId == WorkoutTypeMgr.TRAINING_HIKING_ID && !tracks.needToUpload(), 10000));
            long edited = tracks.getLastTrainingId();
            AppHarness.launch();
            assertTrue(AppHarness.await(() -> tracks.getLastTrainingId() > edited && tracks.getTraining(tracks.getLastTrainingId()).getTrGiveup() == 2, 10000));
            assertEquals(1, server.records.of(pref.getUid()).size());
        }
    }

    /**
     * Start tab, manual add, then in the record editor: cycling, a zero distance refused with the app's own
     * message and nothing sent, then 21.5 km in 1:05:30 on 15 March 2024 saved; the app's upload sends the
     * form (createTrainingRecord.php), the server keeps the record and the month lists it.
     */
    @Test
    public void addARecordByHand() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            MWMainActivity a = AppHarness.launch().get();
            RecordEditActivity edit = addByHand(a, "Cycling", "", 1, 5, 30, 2024, 3, 15);
            tap(edit.findViewById(R.id.recordEditFrag_ok));
            assertEquals(edit.getString(R.string.distance_time_can_not_be_zero),
                    ((TextView) dialog(edit, "RecordEditFragment").findViewById(R.id.DF_messageContent)).getText().toString());
            tap(dialog(edit, "RecordEditFragment").findViewById(R.id.DF_messageConfirm));
            assertTrue(server.records.of(pref.getUid()).isEmpty());

            ((EditText) edit.findViewById(R.id.sport_distance_val_edit)).setText("21.5");
            tap(edit.findViewById(R.id.recordEditFrag_ok));
            assertTrue(AppHarness.await(() -> server.records.of(pref.getUid()).size() == 1, 10000));
            Records.Record r = server.records.of(pref.getUid()).get(0);
            assertEquals(Records.BIKE, r.typeId);
            assertEquals(21.5, r.distanceKm, 0.001);
            assertEquals(3930, r.timeInterval);
            assertEquals(LocalDate.of(2024, 3, 15), Instant.ofEpochSecond(r.datetimeUtc).atZone(ZoneId.systemDefault()).toLocalDate());
            assertTrue(edit.isFinishing());

            ListView month = monthList(a, pref, 2024, 3, 1);
            assertEquals(r.id, ((TrainingRecord) row(month, 1).getTag())._id);
        }
    }

    /** The record editor recreated (as on rotation) while adding by hand keeps the typed distance. */
    @Test
    public void recordEditorKeepsEditsWhenRecreated() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            signIn(server);
            MWMainActivity a = AppHarness.launch().get();
            tap(a.findViewById(R.id.mainLayout_startButton));
            AppHarness.click(a, R.id.fragWorkoutSetupNew_typeMore);
            ActivityController<RecordEditActivity> edit = Robolectric.buildActivity(RecordEditActivity.class, shadowApp.getNextStartedActivity()).setup();
            AppHarness.await(() -> false, 300);
            tapText(dialog(edit.get(), "simple_dlg_tag"), "Running");
            ((EditText) edit.get().findViewById(R.id.sport_distance_val_edit)).setText("12.5");
            edit.recreate();
            AppHarness.await(() -> false, 300);
            assertEquals("12.5", ((EditText) edit.get().findViewById(R.id.sport_distance_val_edit)).getText().toString());
        }
    }

    /**
     * A record opened by its id (RecordFragment, preloadTrainingRecords.php) shows the uploaded run's
     * description, distance and time, the month's running total with another run of March, its splits per km
     * from the stored GPX, and its heights every 100 m (getRecordWPT.php).
     */
    @Test
    public void viewOneRecord() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            String id = uploadRun(pref, LocalDate.of(2024, 3, 15), 26, "Morning run", Records.RUN, 0);
            MWMainActivity a = AppHarness.launch().get();
            uploadRun(pref, LocalDate.of(2024, 3, 20), 11, "Easy run", Records.RUN, 0);
            RecordFragment f = openRecord(a, id);
            assertEquals("Morning run", AppHarness.text(a, R.id.dailyRecordItem_descText));
            assertEquals("2.51km", AppHarness.text(a, R.id.dailyRecordItem_distance));
            assertEquals("3.51", AppHarness.text(a, R.id.dailyRecordItem_monthValue));
            assertEquals(Consts.strTime(750), AppHarness.text(a, R.id.dailyRecordItem_time));
            // a header and the splits of km 1, km 2 and the last 0.51 km
            ViewGroup splits = (ViewGroup) AppHarness.view(a, R.id.dailyRecordItem_paceTableRowLayout);
            assertEquals(4, splits.getChildCount());
            assertEquals("1", ((TextView) splits.getChildAt(1).findViewById(R.id.pacetable_col0)).getText().toString());
            assertEquals("04'59\"", ((TextView) splits.getChildAt(1).findViewById(R.id.pacetable_col1)).getText().toString());
            TrainingRecord tr = ReflectionHelpers.getField(f, "_tr");
            assertEquals(26, tr._wpt._coordinates.size());
            assertEquals(60, tr._wpt._altitudes[25]);
        }
    }

    /**
     * Edit a record: the record's edit (getTrainingRecord.php) opens the editor on it; a new type, description
     * and privacy and a photo picked from the gallery are saved: the app's upload sends updateTrainingRecord.php
     * and createRecordPhoto.php, and the record opened again shows the new description and the photo.
     */
    @Test
    public void editARecord() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            String id = uploadRun(pref, LocalDate.of(2024, 3, 15), 26, "Morning run", Records.RUN, 0);
            MWMainActivity a = AppHarness.launch().get();
            RecordEditActivity edit = openEditor(a, id);
            AppHarness.await(() -> false, 300);
            assertEquals("Morning run", ((EditText) edit.findViewById(R.id.sport_desc_edit)).getText().toString());
            tap(edit.findViewById(R.id.sport_type_layout));
            tapText(dialog(edit, "simple_dlg_tag"), "Hiking");
            ((EditText) edit.findViewById(R.id.sport_desc_edit)).setText("Hill repeats");
            ((Spinner) edit.findViewById(R.id.sport_privacy_spinner)).setSelection(2);
            tap(edit.findViewById(R.id.recordEditFrag_addPhotoLayout));
            tap(edit.findViewById(R.id.viewPhotoFunctions_choosePhoto));
            Uri picked = Uri.parse("content://media/external/images/media/7");
            shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(40, 30)));
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(picked));
            tap(edit.findViewById(R.id.recordEditFrag_ok));

            Records.Record r = server.records.get(id);
            assertTrue(AppHarness.await(() -> r.photos.size() == 1, 10000));
            assertEquals(WorkoutTypeMgr.TRAINING_HIKING_ID, r.typeId);
            assertEquals("Hill repeats", r.description);
            assertEquals(Records.FRIENDS, r.viewLevel);
            assertEquals(40, r.photos.get(0).width);
            openRecord(a, id);
            assertEquals("Hill repeats", AppHarness.text(a, R.id.dailyRecordItem_descText));
            assertTrue(AppHarness.view(a, R.id.dailyRecordItem_picLayout).isShown());
        }
    }

    /**
     * A run on a race's day (the catalogue's Riverside 10K, 2024-04-14) edited: the editor stays on a training
     * record, as the record is, and its new description is saved.
     */
    @Test
    public void editARunOnARaceDay() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            String id = uploadRun(pref, LocalDate.of(2024, 4, 14), 26, "Morning run", Records.RUN, 0);
            MWMainActivity a = AppHarness.launch().get();
            RecordEditActivity edit = openEditor(a, id);
            AppHarness.await(() -> false, 1000);
            assertEquals(View.GONE, edit.findViewById(R.id.raceOptionLayout).getVisibility());
            ((EditText) edit.findViewById(R.id.sport_desc_edit)).setText("Shakeout");
            tap(edit.findViewById(R.id.recordEditFrag_ok));
            Records.Record r = server.records.get(id);
            assertTrue(AppHarness.await(() -> "Shakeout".equals(r.description), 5000));
        }
    }

    /**
     * Comments and likes: Bea comments on and likes the runner's record through the app's own MwRecord; the
     * record shows her like and her comment; the runner likes it (two likes) and takes the like back, then
     * comments, and "see more" reads both comments back from the server, each with its writer's name; the
     * likes open the list of who likes it.
     */
    @Test
    public void commentAndLikeARecord() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            String id = uploadRun(pref, LocalDate.of(2024, 3, 15), 26, "Morning run", Records.RUN, 0);
            MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
            assertTrue(new MwRecord(bea).addCommentToRecord(id, "Nice pace!", null).isOK());
            assertTrue(new MwRecord(bea).setRecordLike(id).isOK());
            MWMainActivity a = AppHarness.launch().get();
            openRecord(a, id);
            assertEquals("Bea", AppHarness.text(a, R.id.viewLikeAndComment_likeFirstName));
            assertEquals(1, ((ViewGroup) AppHarness.view(a, R.id.viewLikeAndComment_commentList)).getChildCount());

            AppHarness.click(a, R.id.viewLikeAndComment_likeFrame);
            assertTrue(AppHarness.await(() -> server.records.get(id).likes.size() == 2, 5000));
            AppHarness.click(a, R.id.viewLikeAndComment_likeFrame);
            assertTrue(AppHarness.await(() -> server.records.get(id).likes.size() == 1, 5000));
            assertEquals(Collections.singleton(bea.getUid()), server.records.get(id).likes);

            AppHarness.click(a, R.id.viewLikeAndComment_comment);
            AppHarness.type(a, R.id.viewLikeAndComment_message, "Thanks!");
            AppHarness.click(a, R.id.viewLikeAndComment_confirm);
            assertTrue(AppHarness.await(() -> server.records.get(id).comments.size() == 2, 5000));
            AppHarness.click(a, R.id.viewLikeAndComment_seeMoreLayout);
            ViewGroup comments = (ViewGroup) AppHarness.view(a, R.id.viewLikeAndComment_commentList);
            assertTrue(AppHarness.await(() -> comments.getChildCount() == 2, 5000));
            assertEquals(Arrays.asList("Runner: Thanks!", "Bea: Nice pace!"), Arrays.asList(commentText(comments.getChildAt(0)), commentText(comments.getChildAt(1))));
            assertEquals(pref.getUid(), server.records.get(id).comments.get(1).uid);
            AppHarness.click(a, R.id.viewLikeAndComment_likeInfoLayout);
            AppHarness.on(a, LikeListFragment.class);
            ListView likers = (ListView) AppHarness.view(a, R.id.likeListFrag_list);
            assertTrue(AppHarness.await(() -> likers.getCount() == 1, 5000));
            assertNotNull(findText(likers.getAdapter().getView(0, null, likers), "Bea"));
        }
    }

    /** Delete on the record (TrDelRecordTask, deleteTrainingRecord.php): it is gone from the server and from its month. */
    @Test
    public void deleteARecord() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            String id = uploadRun(pref, LocalDate.of(2024, 3, 15), 26, "Morning run", Records.RUN, 0);
            uploadRun(pref, LocalDate.of(2024, 3, 20), 11, "Easy run", Records.RUN, 0);
            MWMainActivity a = AppHarness.launch().get();
            openRecord(a, id);
            AppHarness.click(a, R.id.recordFrag_delete);
            tap(dialog(a, "RecordFragment").findViewById(R.id.DF_SimpleConfirm_frameLeft));
            assertTrue(AppHarness.await(() -> server.records.get(id) == null, 5000));
            assertEquals(1, server.records.of(pref.getUid()).size());
            ListView month = monthList(a, pref, 2024, 3, 1);
            assertFalse(id.equals(((TrainingRecord) row(month, 1).getTag())._id));
        }
    }

    /**
     * The month calendar (SummarySelectFragment's PersonalSummaryFragment and SummaryChartFragment) with
     * records in March and April: each month lists its own records (searchTrainingRecordWithDate.php,
     * locate_type 7, then preloadTrainingRecords.php) and shows its own totals.
     */
    @Test
    public void monthCalendarAndSearchByDate() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            uploadRun(pref, LocalDate.of(2024, 3, 5), 26, "Tempo", Records.RUN, 0);
            uploadRun(pref, LocalDate.of(2024, 3, 20), 101, "Ride", Records.BIKE, 0);
            String april = uploadRun(pref, LocalDate.of(2024, 4, 2), 11, "Easy", Records.RUN, 0);
            MWMainActivity a = AppHarness.launch().get();

            ListView march = monthList(a, pref, 2024, 3, 2);
            Set<String> shown = new HashSet<>();
            for (int i = 1; i <= 2; i++) shown.add(((TrainingRecord) row(march, i).getTag())._description);
            assertEquals(new HashSet<>(Arrays.asList("Tempo", "Ride")), shown);
            View calendar = row(march, 0);
            assertNotNull(findText(calendar, "2.5"));
            assertNotNull(findText(calendar, "10.0"));

            ListView aprilList = monthList(a, pref, 2024, 4, 1);
            assertEquals(april, ((TrainingRecord) row(aprilList, 1).getTag())._id);
            assertNull(findText(row(aprilList, 0), "10.0"));
        }
    }

    /**
     * Pending uploads: two records added by hand while the backend cannot be reached stay pending; back
     * online, the upload check (CheckUploadTrackFragment, as More opens it) lists the two pending trainings and
     * retries them through the upload worker: both reach the server and nothing is left to upload.
     */
    @Test
    public void pendingUploads() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            MWMainActivity a = AppHarness.launch().get();
            AppHarness.await(() -> false, 1000); // the Me tab's own calls are done
            AppHarness.pointAtNothing();
            tap(addByHand(a, "Running", "5", 0, 30, 0, 2024, 3, 15).findViewById(R.id.recordEditFrag_ok));
            tap(addByHand(a, "Swimming", "1.5", 0, 40, 0, 2024, 3, 16).findViewById(R.id.recordEditFrag_ok));
            MyTracksProviderUtils tracks = MyTracksProviderUtils.Factory.get(app);
            AppHarness.await(() -> false, 1000);
            assertTrue(tracks.needToUpload());
            assertTrue(server.records.of(pref.getUid()).isEmpty());

            AppHarness.pointAt(server);
            // two minutes later: past the minute the worker waits between tries of a training
            try (Cursor pending = tracks.getUploadTrainingCursor()) {
                while (pending.moveToNext()) {
                    Training t = tracks.getTrainingByCursor(pending);
                    t.setUpTime(t.getUpTime() - TimeUnit.MINUTES.toMillis(2));
                    tracks.updateTraining(t);
                }
            }
            AppHarness.open(a, FragID.CHECK_UPLOAD_TRACK, null);
            assertTrue(AppHarness.await(() -> server.records.of(pref.getUid()).size() == 2 && !tracks.needToUpload(), 10000));
            assertTrue(AppHarness.text(a, R.id.fragCheckUploadTrack_debugText).contains("getUploadTrainingCursor: 2"));
            assertEquals(Arrays.asList(Records.SWIM, Records.RUN), Arrays.asList(server.records.of(pref.getUid()).get(0).typeId,
                    server.records.of(pref.getUid()).get(1).typeId));
        }
    }

    /**
     * Download a record's track: the hiking tracks (RecordTrackFragment, getRecordTracks.php) list the user's
     * hiking records with a track; a track's download (WebFragment, DownloadFIleTask) saves the record's GPX
     * in the app's folder and hands the track to the watch screen.
     */
    @Test
    public void downloadARecordsTrack() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            String id = uploadRun(pref, LocalDate.of(2024, 3, 15), 26, "Hill loop", WorkoutTypeMgr.TRAINING_HIKING_ID, 0);
            uploadRun(pref, LocalDate.of(2024, 3, 16), 11, "Forest walk", WorkoutTypeMgr.TRAINING_HIKING_ID, 0);
            uploadRun(pref, LocalDate.of(2024, 3, 17), 11, "Easy run", Records.RUN, 0);
            MWMainActivity a = AppHarness.launch().get();
            AppHarness.open(a, FragID.DOWNLOAD_RECORD_TRACK, RecordTrack.TRACK_TYPE_HIKING);
            RecyclerView list = (RecyclerView) AppHarness.view(a, R.id.fragRecordTracks_list);
            assertTrue(AppHarness.await(() -> list.getAdapter().getItemCount() == 2, 5000));
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertEquals("Hill loop", ((TextView) list.getChildAt(0).findViewById(R.id.viewRecordTrack_name)).getText().toString());
            tap(list.getChildAt(0).findViewById(R.id.viewRecordTrack_frame));
            AppHarness.click(a, R.id.webFrag_webText);
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof GPSWatchFragment, 5000));
            assertTrue(AppHarness.view(a, R.id.gpsWatchFrag_route).isShown());
            File[] saved = new File(pref.getM1Folder()).listFiles((dir, name) -> name.endsWith("record" + id + ".gpx"));
            assertEquals(1, saved.length);
            assertEquals(server.records.get(id).gpx, new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        }
    }

    /** A track slow to come (its server takes the call and answers nothing yet) leaves the route page free meanwhile. */
    @Test
    public void aSlowTrackDownloadLeavesThePageFree() throws Exception {
        try (BackendServer server = BackendServer.start(0); ServerSocket slow = new ServerSocket(0)) {
            signIn(server);
            MWMainActivity a = AppHarness.launch().get();
            RecordTrack track = new RecordTrack();
            track.setBinZipPath("http://127.0.0.1:" + slow.getLocalPort() + "/record1.gpx");
            AppHarness.open(a, FragID.WEB, track);
            AppHarness.view(a, R.id.webFrag_webText).performClick();
            assertFalse(ShadowToast.showedToast("Download failed! routeId: 0")); // the tap came back before the download ended
        }
    }

    /**
     * Import GPX tracks (GPXTracksFragment): a GPX picked with New is named and put (putHikingTrack.php), twice;
     * the list then holds both (getUploadTracks.php); deleting one (deleteHikingTrack.php) leaves the other on
     * the server and in the list. That track, its name longer than 12 chars, ticked and downloaded to the watch
     * is packed (OsmBinData) into a zip with its name cut to 12 chars.
     */
    @Test
    public void importGpxAndHikingTracks() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            MWMainActivity a = AppHarness.launch().get();
            AppHarness.open(a, FragID.UPLOAD_GPX_TRACKS, null);
            for (String name : new String[] { "Yangmingshan East Ridge", "Lake loop" }) {
                AppHarness.click(a, R.id.fragGpxTracks_new);
                Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/" + name.replace(' ', '_'));
                shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(
                        gpx(LocalDate.of(2024, 3, 15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), 21).getBytes(StandardCharsets.UTF_8)));
                shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
                View named = dialog(a, "MWMainActivity");
                ((EditText) named.findViewById(R.id.dialogFragSimpleEditText_content)).setText(name);
                tap(named.findViewById(R.id.dialogFragSimpleEditText_confirm));
                tap(dialog(a, "MWMainActivity").findViewById(R.id.DF_messageConfirm));
            }
            RecyclerView list = (RecyclerView) AppHarness.view(a, R.id.fragGpxTracks_tracks);
            assertTrue(AppHarness.await(() -> list.getAdapter().getItemCount() == 2, 5000));
            assertEquals(2, server.records.tracks.hikingTracks.size());
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertEquals("Lake loop", ((TextView) list.getChildAt(0).findViewById(R.id.itemViewGpxTrack_name)).getText().toString());
            tap(list.getChildAt(0).findViewById(R.id.itemViewGpxTrack_delete));
            tap(dialog(a, "GPXTracksFragment").findViewById(R.id.DF_SimpleConfirm_frameLeft));
            assertTrue(AppHarness.await(() -> list.getAdapter().getItemCount() == 1, 5000));
            assertEquals(Collections.singletonList("Yangmingshan East Ridge"), names(server.records.tracks.hikingTracks.values()));
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            tap(list.getChildAt(0).findViewById(R.id.itemViewGpxTrack_check));
            AppHarness.click(a, R.id.fragGpxTracks_download);
            File[] zips = new File(pref.getDownloadFolder()).listFiles((dir, name) -> name.endsWith(".zip"));
            assertEquals(1, zips.length);
            try (ZipFile zip = new ZipFile(zips[0])) {
                byte[] bin = zip.getInputStream(zip.entries().nextElement()).readAllBytes();
                assertEquals("Yangmingshan", new String(bin, 36, 24, StandardCharsets.UTF_16LE)); // the name slot holds 12 chars
            }
        }
    }

    /**
     * The offline OSM map (OsmMapFragment): the first open fetches the map file (getOsmFile.php), downloads it
     * from /files/, unpacks and stores its trails and peaks (ParseOsmTask); the trail search then finds the
     * catalogue's trail and peak by name.
     */
    @Test
    public void offlineOsmMapAndTrailSearch() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            MWMainActivity a = AppHarness.launch().get();
            AppHarness.open(a, FragID.MAP_OSM, null);
            assertTrue(AppHarness.await(() -> AppHarness.view(a, R.id.mapFrag_search).getVisibility() == View.VISIBLE, 10000));
            int version = server.catalogue.getJSONObject("records").getJSONObject("osm").getInt("version");
            assertEquals(version, pref.getOsmVer());
            AppHarness.type(a, R.id.mapFrag_search, "North");
            RecyclerView found = (RecyclerView) AppHarness.view(a, R.id.mapFrag_searchResult);
            AppHarness.await(() -> false, 300);
            assertEquals(2, found.getAdapter().getItemCount());
            found.measure(0, 0);
            found.layout(0, 0, 1000, 2000);
            Set<String> names = new HashSet<>();
            for (int i = 0; i < 2; i++) names.add(((TextView) found.getChildAt(i).findViewById(R.id.textBlackLeft_content)).getText().toString());
            assertEquals(new HashSet<>(Arrays.asList("North Peak, Taipei", "North Peak Ridge Trail, Taipei")), names);
        }
    }

    /**
     * Records on a map: "My map" on the Me tab (GetMyTracksStatusTask, then GetMyTracksTask through
     * getMyTracks.php) stores the maps of all the user's records with a track; a record's map (MapFragment from
     * RecordFragment, TrMapTask, getRecordMAP.php) gets the points of the stored GPX with their times, as it
     * hands them to Google's map.
     */
    @Test
    public void showARecordOnAMap() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MwPref pref = signIn(server);
            shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String id = uploadRun(pref, LocalDate.of(2024, 3, 15), 26, "Morning run", Records.RUN, 0);
            String other = uploadRun(pref, LocalDate.of(2024, 3, 16), 11, "Easy run", Records.RUN, 0);
            MWMainActivity a = AppHarness.launch().get();
            assertTrue(AppHarness.await(() -> AppHarness.view(a, R.id.homeFrag_myMap).getVisibility() == View.VISIBLE, 5000));
            AppHarness.click(a, R.id.homeFrag_myMap);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // MapFragment looks at its stored tracks a second later
            DBMyTrack stored = new DBMyTrack(a);
            long uid = Long.parseLong(pref.getUid());
            assertTrue(AppHarness.await(() -> stored.getMyTracksLastRid(uid) == Long.parseLong(other), 10000));
            assertEquals(2, stored.countTotalTracks(uid, false) + stored.countTotalTracks(uid, true));

            openRecord(a, id);
            AppHarness.click(a, R.id.dailyRecordItem_fakeMap);
            MapFragment map = (MapFragment) AppHarness.screen(a);
            assertTrue(AppHarness.await(() -> ReflectionHelpers.getField(map, "_map") != null, 5000));
            TrainingRecord.Map points = ReflectionHelpers.getField(map, "_map");
            assertEquals(26, points._coordinates.size());
            assertEquals(25 + 25 * 100 / 110772.0, points._coordinates.get(25).latitude, 1e-9);
            assertEquals(750, points._ets[25]);
        }
    }

    private MwPref signIn(BackendServer server) {
        AppHarness.pointAt(server);
        return AppHarness.loggedIn("Runner", "runner@example.com", "secret1");
    }

    private static void tap(View v) {
        v.performClick();
        AppHarness.await(() -> false, 300);
    }

    /** A record opened by its id as the app opens one (RecordFragment), once its calls are answered. */
    private static RecordFragment openRecord(MWMainActivity a, String id) {
        RecordFragment f = (RecordFragment) AppHarness.open(a, FragID.RECORD, Integer.valueOf(id));
        AppHarness.await(() -> false, 1000);
        return f;
    }

    /** The record opened by its id, and the editor that its edit starts. */
    private RecordEditActivity openEditor(MWMainActivity a, String id) {
        openRecord(a, id);
        AppHarness.click(a, R.id.recordFrag_editLayout);
        assertTrue(AppHarness.await(() -> shadowApp.peekNextStartedActivity() != null, 5000));
        return Robolectric.buildActivity(RecordEditActivity.class, shadowApp.getNextStartedActivity()).setup().get();
    }

    /** The view of the dialog shown under the tag. */
    /** Taps the item of a tree that shows the text (the view taking the click around it). */
    private static void tapText(View root, String text) {
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        tap(v);
    }

    /** The first TextView of a tree showing the text, or null. */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The picker object a picker's view carries (the app's TimePickerView and DatePickerView tag their views). */
    private static <T> T picker(View wheel, Class<T> type) {
        View v = wheel;
        while (!type.isInstance(v.getTag())) v = (View) v.getParent();
        return type.cast(v.getTag());
    }

    /** A PNG of that size, as a gallery holds a photo. */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** "writer: comment" as a CommentView shows it. */
    private static String commentText(View commentView) {
        return ((TextView) commentView.findViewById(R.id.commentItem_profileText)).getText().toString().trim() + ": "
                + ((TextView) commentView.findViewById(R.id.commentItem_commentText)).getText();
    }

    /**
     * Start tab, manual add: the record editor, where the type picker opens first (the type of that name),
     * then the distance, the time (h, m, s) and the date are set through the editor's pickers.
     */
    private RecordEditActivity addByHand(MWMainActivity a, String type, String km, int h, int m, int sec, int year, int month, int day) {
        tap(a.findViewById(R.id.mainLayout_startButton));
        AppHarness.click(a, R.id.fragWorkoutSetupNew_typeMore);
        RecordEditActivity edit = Robolectric.buildActivity(RecordEditActivity.class, shadowApp.getNextStartedActivity()).setup().get();
        AppHarness.await(() -> false, 300);
        tapText(dialog(edit, "simple_dlg_tag"), type);
        ((EditText) edit.findViewById(R.id.sport_distance_val_edit)).setText(km);
        tap(edit.findViewById(R.id.sport_time_txt));
        picker(dialog(edit, "simple_dlg_tag").findViewById(R.id.hour_picker), TimePickerView.class).setTime(h, m, sec);
        tap(dialog(edit, "simple_dlg_tag").findViewById(R.id.action_btn));
        tap(edit.findViewById(R.id.sport_date_txt));
        picker(dialog(edit, "simple_dlg_tag").findViewById(R.id.year_picker), DatePickerView.class).setDate(year, month, day);
        tap(dialog(edit, "simple_dlg_tag").findViewById(R.id.action_btn));
        return edit;
    }

    /** The user's month as the app opens it (SUMMARY_SELECT with the month), once it lists the records. */
    private static ListView monthList(MWMainActivity a, MwPref pref, int year, int month, int records) {
        RecordSummaryData data = new RecordSummaryData();
        data._personal_id = Long.parseLong(pref.getUid());
        data._is_personal = false;
        data._user_profile = pref.getUserProfile();
        data.year = year;
        data.month = month;
        data.type = 2;
        AppHarness.open(a, FragID.SUMMARY_SELECT, data);
        ListView list = (ListView) AppHarness.view(a, R.id.personalSummaryFrag_list);
        assertTrue(AppHarness.await(() -> rows(list).getCount() == records + 1 && row(list, records).getTag() != null, 5000));
        return list;
    }

    /** The month list's own rows (the list also has a date header): the calendar, then a row a record. */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int i) {
        return rows(list).getView(i, null, list);
    }

    private static List<String> names(java.util.Collection<RecordTracks.HikingTrack> tracks) {
        List<String> out = new ArrayList<>();
        for (RecordTracks.HikingTrack t : tracks) out.add(t.name);
        return out;
    }

    /** A GPX of points 100 m apart northwards, 30 s apart from start, each 2 m higher. */
    private static String gpx(long start, int points) {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx><trk><trkseg>");
        for (int i = 0; i < points; i++) {
            gpx.append("<trkpt lat=\"").append(25 + i * 100 / 110772.0).append("\" lon=\"121.5\"><ele>").append(10 + 2 * i)
                    .append("</ele><time>").append(Instant.ofEpochSecond(start + 30L * i)).append("</time></trkpt>");
        }
        return gpx.append("</trkseg></trk></gpx>").toString();
    }

    /**
     * A workout with a track, uploaded through the app's own MwRecord as the upload worker sends one: points
     * 100 m apart northwards, 30 s apart from 7:00 that day, each 2 m higher.
     */
    private static String uploadRun(MwPref pref, LocalDate day, int points, String description, int type, int viewLevel) throws Exception {
        long start = day.atTime(7, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        TrainingRecord tr = new TrainingRecord();
        tr._workout_type = type;
        tr._date_time_utc = start * 1000;
        tr._time_interval = 30L * (points - 1);
        tr._distance_km = (points - 1) / 10.0;
        tr._status = 1;
        tr._view_level = viewLevel;
        tr._description = description;
        MwBase.RetVal rv = new MwRecord(pref).createTrainingRecordByGPXNew(tr, "", 0, 0, "", gpx(start, points));
        assertTrue(rv.ret_str, rv.isOK());
        return new JSONObject(rv.ret_str).getString("record_id");
    }
}
