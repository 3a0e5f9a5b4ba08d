package com.miviria.m1app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.GPSWatchFragment;
import com.miviria.m1app.frgs.WatchSettingFragment;
import com.miviria.m1app.frgs.WatchUpgradeFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.services.MyWatchService;
import com.miviria.m1app.frgs.StepsHistoryFragment;
import com.miviria.m1app.services.SyncEpoService;
import com.miviria.m1app.services.SyncStepService;
import com.miviria.m1app.services.utils.MyWatchGattAttributes;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.backend.Records;

/**
 * The jobs of the GPS watch over BLE (GPSWatchFragment, MyWatchService, MyWatchGattAttributes), its partners,
 * the daily steps and the debug info, against the backend stand-in's Watch area. The watch is a device: it is
 * Robolectric's Bluetooth shadows, and its answers are fed to the app's own GATT callback as its protocol reads
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BackendServer server;
    private Application app;
    private ServiceController<MyWatchService> running;

    /** The watch's side of the link: its GATT service and its answers. */
    static class Watch {
        final BluetoothDevice device;
        final BluetoothGattCharacteristic command, data, end;
        /** Every command the app wrote to the watch, in order. */
        final List<byte[]> written = new CopyOnWriteArrayList<>();
        private boolean sending;
        private final java.util.Queue<Runnable> confirmations = new java.util.concurrent.ConcurrentLinkedQueue<>();
        BluetoothGatt gatt;

        Watch(String name, String address) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            device = adapter.getRemoteDevice(address);
            shadowOf(device).setName(name);
            command = characteristic(MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0002, BluetoothGattCharacteristic.PROPERTY_WRITE);
            data = characteristic(MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0003, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            // the app asks for the next block on the characteristic that closed the last one
            end = characteristic(MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0004,
                    BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE);
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    if (!sending) written.add(value.clone());
                    return super.setValue(value);
                }
            };
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            return c;
        }

        /** Waits for the app to open its first link, then accepts it and offers the watch service. */
        void accept() {
            accept(0);
        }

        /** Waits for the app to open a link beyond the given count (taken before the tap), then accepts it as above. */
        void accept(int before) {
            assertTrue("no GATT link opened", AppHarness.await(() -> shadowOf(device).getBluetoothGatts().size() > before, 5000));
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            gatt = gatts.get(gatts.size() - 1);
            BluetoothGattService service = new BluetoothGattService(MyWatchGattAttributes.UUID_BLE_SERVICE_MYWATCH,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(command);
            service.addCharacteristic(data);
            service.addCharacteristic(end);
            shadowOf(gatt).addDiscoverableService(service);
            BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            // a device confirms a write after the call returns: the confirmations wait for the watch's next answer
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                    app.onCharacteristicChanged(g, c);
                    for (Runnable r; (r = confirmations.poll()) != null; ) r.run();
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    BluetoothGattCharacteristic sent = new BluetoothGattCharacteristic(c.getUuid(), c.getProperties(), c.getPermissions());
                    sent.setValue(c.getValue());
                    confirmations.add(() -> app.onCharacteristicWrite(g, sent, status));
                }
            });
            shadowOf(gatt).notifyConnection(device.getAddress());
        }

        byte[] lastCommand() {
            return shadowOf(gatt).getLatestWrittenBytes();
        }

        /** The watch sends a value on its notify (data) or indicate (end) characteristic. */
        void send(BluetoothGattCharacteristic c, byte... value) {
            sending = true;
            c.setValue(value);
            sending = false;
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        }

        /** Whether the app wrote a command that starts with these bytes. */
        boolean got(int... start) {
            outer:
            for (byte[] w : written) {
                if (w.length < start.length) continue;
                for (int i = 0; i < start.length; i++) if (w[i] != (byte) start[i]) continue outer;
                return true;
            }
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppHarness.pointAt(server);
        app = RuntimeEnvironment.getApplication();
        // a phone with BLE, on which the user allowed the app to find and link the watch
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Consts.nextAction = 0;
        Consts.autoLapNewFormat = false;
    }

    @After
    public void tearDown() {
        if (running != null) running.destroy();
        server.close();
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** Runs the watch service as the system does once the app asked to start it; null while it has not. */
    private MyWatchService startedWatchService() {
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && MyWatchService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        if (started == null) return null;
        running = Robolectric.buildService(MyWatchService.class, started).create().startCommand(0, 1);
        return running.get();
    }

    private MyWatchService awaitWatchService() {
        MyWatchService[] s = new MyWatchService[1];
        assertTrue("the watch service was not started", AppHarness.await(() -> (s[0] = startedWatchService()) != null, 5000));
        return s[0];
    }

    /** Waits until the service stopped itself (delayed work of the link runs as time passes), then the system ends it. */
    private void awaitServiceStopped(MyWatchService service) {
        assertTrue("the watch service did not stop", AppHarness.await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return shadowOf(service).isStoppedBySelf();
        }, 8000));
        running.destroy();
        running = null;
        assertNull(MyWatchService.getServiceObject());
    }

    /** Finds and keeps the watch as the user does on the watch screen: scan, then tap its row. */
    private static void chooseWatch(MWMainActivity a, Watch watch) {
        a.findViewById(R.id.gpsWatchFrag_scan).performClick();
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset");
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        scan.onLeScan(headset, -30, new byte[0]);
        scan.onLeScan(watch.device, -45, new byte[0]);
        RecyclerView list = a.findViewById(R.id.gpsWatchFrag_devices);
        AppHarness.await(() -> false, 100);
        layout(list);
        assertEquals("only watches are listed", 1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull("the watch is not listed", row);
        row.itemView.findViewById(R.id.itemBleDevice).performClick();
        assertEquals(watch.device.getAddress(), new MwPref(a).getConnectAddress());
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static String status(MWMainActivity a) {
        return ((TextView) a.findViewById(R.id.gpsWatchFrag_status)).getText().toString();
    }

    /**
     * Change a watch setting. The watch screen links the chosen watch through MyWatchService, reads its
     * firmware version (3.0.25 turns on the new auto-lap format) and its settings dump (only setting ids
     * 0x02..0x12 are kept, a 2-byte answer ends it), opens the settings screen with them; an edited weight
     * and a birthday confirmed in its date dialog go back to the watch as 0x21 frames, and leaving drops the
     * link and stops the service.
     */
    @Test
    public void watchSettingsAreReadEditedAndWrittenBack() throws Exception {
        AppHarness.loggedIn("Wanda", "wanda@example.com", "pw12345");
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:01");
        MWMainActivity a = AppHarness.launch().get();
        assertTrue(AppHarness.open(a, FragID.GPSWATCH, null) instanceof GPSWatchFragment);
        assertTrue(AppHarness.screen(a).isResumed());
        for (int id : new int[]{R.id.gpsWatchFrag_watch, R.id.gpsWatchFrag_scan, R.id.gpsWatchFrag_sync,
                R.id.gpsWatchFrag_setting, R.id.gpsWatchFrag_upgrade, R.id.gpsWatchFrag_devices}) {
            assertTrue(a.findViewById(id).isShown());
        }
        assertEquals(View.GONE, a.findViewById(R.id.gpsWatchFrag_route).getVisibility());
        chooseWatch(a, watch);

        a.findViewById(R.id.gpsWatchFrag_setting).performClick();
        MyWatchService service = awaitWatchService();
        watch.accept();
        assertArrayEquals(bytes(0x23), watch.lastCommand());
        watch.send(watch.data, bytes(0x23, '3', '.', '0', '.', '2', '5', 1));
        assertTrue(Consts.autoLapNewFormat);
        assertArrayEquals(bytes(0x20), watch.lastCommand());
        watch.send(watch.data, bytes(0x20, 0, 2, 1));
        watch.send(watch.data, bytes(0x20, 0, 3, 0x52, 0x1C));
        watch.send(watch.data, bytes(0x20, 0, 8, 76, 11, 4));
        watch.send(watch.data, bytes(0x20, 0, 0x13, 1));
        watch.send(watch.data, bytes(0x20, 0));
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof WatchSettingFragment, 3000));
        WatchSettingFragment settings = (WatchSettingFragment) AppHarness.screen(a);
        assertTrue(settings.isResumed());

        RecyclerView rows = a.findViewById(R.id.fragWatchSetting_recycle);
        layout(rows);
        assertEquals(3, rows.getAdapter().getItemCount());
        EditText weight = rows.getChildAt(1).findViewById(R.id.itemTextWithEditText_editText);
        assertEquals("72", weight.getText().toString());
        weight.setText("70");
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        a.findViewById(R.id.fragWatchSetting_update).performClick();
        assertArrayEquals(bytes(0x21, 0, 3, 0x58, 0x1B), watch.lastCommand());

        // the birthday goes as years since 1914, then month and day counted from 0
        TextView birthday = rows.getChildAt(2).findViewById(R.id.itemTextWithText_value);
        assertEquals("1990/12/5", birthday.getText().toString());
        birthday.performClick();
        AppHarness.await(() -> false, 100);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        dialog.getView().findViewById(R.id.action_btn).performClick();
        AppHarness.await(() -> false, 100);
        a.findViewById(R.id.fragWatchSetting_update).performClick();
        // the pending weight goes first, the birthday 200 ms after it
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertArrayEquals(bytes(0x21, 0, 8, 76, 11, 4), watch.lastCommand());

        a.onBackPressed();
        awaitServiceStopped(service);
        assertTrue(shadowOf(watch.gatt).isClosed());
        assertTrue(AppHarness.screen(a) instanceof GPSWatchFragment);
        assertEquals(0, Consts.nextAction);
    }

    /**
     * The firmware screen's other paths. Without a kept watch the screen asks for one and scans instead of
     * linking; with one, the version answer opens the upgrade screen with the version the watch reports, which
     * is the server's newest.
     * A link that fails (GATT error) ends the session: the service stops and the screen says so.
     */
    @Test
    public void firmwareVersionOpensUpgradeScreenAndFailedLinkEndsSession() throws Exception {
        AppHarness.loggedIn("Finn", "finn@example.com", "pw12345");
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:03");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GPSWATCH, null);

        a.findViewById(R.id.gpsWatchFrag_upgrade).performClick();
        assertEquals("Choose your watch from the list", status(a));
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertNull(startedWatchService());

        chooseWatch(a, watch);
        a.findViewById(R.id.gpsWatchFrag_upgrade).performClick();
        MyWatchService service = awaitWatchService();
        watch.accept();
        assertArrayEquals(bytes(0x23), watch.lastCommand());
        watch.send(watch.data, bytes(0x23, '3', '.', '0', '.', '2', '6', 2));
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof WatchUpgradeFragment, 3000));
        assertTrue(AppHarness.screen(a).isResumed());
        assertEquals("3.0.26", ((TextView) a.findViewById(R.id.fragWatchUpgrade_currentFwVersion)).getText().toString());
        // the server's newest firmware is the watch's own: nothing to install
        assertTrue(AppHarness.await(() -> a.getString(R.string.firmware_is_already_latest_version)
                .equals(AppHarness.text(a, R.id.fragWatchUpgrade_confirm)), 3000));
        assertFalse(a.findViewById(R.id.fragWatchUpgrade_confirm).isEnabled());
        a.onBackPressed();
        awaitServiceStopped(service);

        a.findViewById(R.id.gpsWatchFrag_setting).performClick();
        service = awaitWatchService();
        assertTrue(AppHarness.await(() -> shadowOf(watch.device).getBluetoothGatts().size() == 2, 5000));
        BluetoothGatt failing = shadowOf(watch.device).getBluetoothGatts().get(1);
        shadowOf(failing).getGattCallback().onConnectionStateChange(failing, 133, BluetoothProfile.STATE_DISCONNECTED);
        awaitServiceStopped(service);
        assertEquals(a.getString(R.string.mwwatch_not_connect), status(a));
        assertEquals(0, Consts.nextAction);
    }

    /**
     * Upgrade the watch's firmware. The watch reports 3.0.25; the server's newest MW3 firmware (catalogue)
     * is 3.0.26, so the upgrade screen offers it. Confirming downloads its file from the server and, once the
     * first link is gone, a new link opens the file on the watch (MWOS folder) and writes it in 16-byte
     * packets, then closes it; the watch's close answer ends the session.
     */
    @Test
    public void newerFirmwareIsDownloadedAndWrittenToTheWatch() throws Exception {
        AppHarness.loggedIn("Una", "una@example.com", "pw12345");
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:04");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GPSWATCH, null);
        chooseWatch(a, watch);
        a.findViewById(R.id.gpsWatchFrag_upgrade).performClick();
        MyWatchService service = awaitWatchService();
        watch.accept();
        watch.send(watch.data, bytes(0x23, '3', '.', '0', '.', '2', '5', 1));
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof WatchUpgradeFragment
                && a.findViewById(R.id.fragWatchUpgrade_confirm).isEnabled(), 3000));
        standin.backend.Watch.Firmware newest = server.watch.firmware("getDownloadFwVersionMW3.php").get(1);
        assertEquals("3.0.26", newest.fileName);
        assertEquals("3.0.26", AppHarness.text(a, R.id.fragWatchUpgrade_latestFwVersion));
        assertEquals(newest.description, AppHarness.text(a, R.id.fragWatchUpgrade_description));

        int links = shadowOf(watch.device).getBluetoothGatts().size();
        a.findViewById(R.id.fragWatchUpgrade_confirm).performClick();
        awaitServiceStopped(service);
        service = awaitWatchService();
        watch.accept(links);
        assertTrue(watch.got(0x30, Consts.UPLOAD_FILE_TYPE_FW));
        assertEquals(14, Consts.nextAction);
        watch.send(watch.data, bytes(0x30, 0, 0, 0, 0, 0, 0, 0, 0, 1));
        assertTrue(watch.got(0x32, Consts.UPLOAD_FILE_TYPE_FW));
        java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
        for (byte[] w : watch.written) if (w[0] == 0x31) image.write(w, 4, w.length - 4);
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(image.toByteArray()));
        assertEquals("MWOS.bin", zip.getNextEntry().getName());
        assertEquals("MW3 Watch firmware 3.0.26: GPS fix in half the time, steps counted all day.",
                new String(zip.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        watch.send(watch.data, bytes(0x32, 1));
        awaitServiceStopped(service);
        assertEquals(0, Consts.nextAction);
    }

    /** A watch record as the watch stores it: a 32-byte header, then the first summary slot (MwBinReader's layout). */
    private static byte[] watchRecord(int size, long startTime, int distanceTenths, int seconds, int mainSport) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(32, (int) startTime).putShort(36, (short) 1).putInt(38, distanceTenths).putInt(42, seconds);
        b.put(32 + 35, (byte) mainSport);
        b.position(512);
        for (int i = 0; i < 4; i++) {
            // a ride's log: type 2, latitude and longitude (1e-6 degrees), time, distance, elevation, heart rate, cadence
            b.put((byte) 2).putInt(25033000 + i * 15700).putInt(121565000).putInt((int) startTime + i * 600)
                    .putInt(i * 17000).putShort((short) 12).putShort((short) 130).putShort((short) 85);
        }
        return b.array();
    }

    /** One file-info record: 2-byte index, 4-byte size, 8 hex characters of the start time. */
    private static byte[] fileInfo(int idx, int size, long startTime) {
        ByteBuffer b = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) idx).putInt(size).put(String.format("%08X", startTime).getBytes());
        return b.array();
    }

    private static byte[] packet(int index, byte[] file, int from, int len) {
        byte[] p = new byte[len + 1];
        p[0] = (byte) index;
        System.arraycopy(file, from, p, 1, len);
        return p;
    }

    /**
     * Pair and sync the watch. Sync asks the server for the time of the newest record uploaded from the
     * watch (device 18: the ride of an earlier sync), reads the firmware version first (MW2/MW3 watches), then
     * the file list: a file from before that time and an empty one are skipped, the new one is read block by
     * block (256 packets of 19 bytes, then a short last block whose packet count goes in the request) and saved
     * byte for byte. Once the link is dropped it becomes a training with the watch's start time, distance, time
     * and sport, which the app's upload (TrUploadWorker) sends as GPX with the watch's file; the server keeps
     * the ride and the record screen shows it.
     */
    @Test
    public void watchRecordsAreReadUploadedAndShown() throws Exception {
        MwPref pref = AppHarness.loggedIn("Rita", "rita@example.com", "pw12345");
        long start = 1700000000L;
        File earlier = new File(app.getFilesDir(), "earlier.gpx");
        Files.writeString(earlier.toPath(), "<gpx><trk><trkseg><trkpt lat=\"25.0\" lon=\"121.5\"><time>"
                + java.time.Instant.ofEpochSecond(start - 1000) + "</time></trkpt><trkpt lat=\"25.01\" lon=\"121.5\"><time>"
                + java.time.Instant.ofEpochSecond(start - 400) + "</time></trkpt></trkseg></trk></gpx>");
        TrainingRecord ride = new TrainingRecord();
        ride._workout_type = WorkoutTypeMgr.TRAINING_BICYCLE_ID;
        ride._upload_type = "18";
        assertTrue(new com.miviria.m1app.connects.mwapiv1.MwRecord(pref).createTrainingRecordByGPX(ride, earlier.getPath(), 0, 0, "").isOK());
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:02");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GPSWATCH, null);
        chooseWatch(a, watch);
        MyTracksProviderUtils tracks = MyTracksProviderUtils.Factory.get(app);
        long before = tracks.getLastTrainingId();

        a.findViewById(R.id.gpsWatchFrag_sync).performClick();
        MyWatchService service = awaitWatchService();
        watch.accept();
        assertArrayEquals(bytes(0x23), watch.lastCommand());
        watch.send(watch.data, bytes(0x23, '3', '.', '0', '.', '2', '5', 1));
        assertArrayEquals(bytes(0x01), watch.lastCommand());

        byte[] record = watchRecord(5000, start, 52345, 1800, 1);
        watch.send(watch.data, fileInfo(1, 3000, start - 1000));
        watch.send(watch.data, fileInfo(2, 0, start + 100));
        watch.send(watch.end, fileInfo(3, record.length, start));
        assertArrayEquals(bytes(0x03, 3, 0, 0, 0, 0), watch.lastCommand());
        for (int i = 0; i < 256; i++) watch.send(watch.data, packet(i, record, i * 19, 19));
        watch.send(watch.end, bytes(0xFF));
        assertArrayEquals(bytes(0x03, 3, 0, 1, 0, 8), watch.lastCommand());
        for (int i = 0; i < 8; i++) watch.send(watch.data, packet(i, record, 4864 + i * 19, Math.min(19, 136 - i * 19)));
        watch.send(watch.end, bytes(0xFF));

        File saved = new File(pref.getBinSubFolder(), String.format("%08X", start) + ".mwb");
        assertArrayEquals(record, Files.readAllBytes(saved.toPath()));
        awaitServiceStopped(service);
        long id = tracks.getLastTrainingId();
        assertTrue(id > before);
        Training tr = tracks.getTraining(id);
        assertEquals(start * 1000, tr.getDateTime());
        assertEquals(5234.5, tr.getDistance(), 0.001);
        assertEquals(1800, tr.getInterval());
        assertEquals(WorkoutTypeMgr.TRAINING_BICYCLE_ID, tr.getWorkoutType());
        assertEquals(saved.getPath(), tr.getTrExtraPath());
        assertTrue(AppHarness.await(() -> a.getString(R.string.complete).equals(status(a)), 3000));

        assertTrue(AppHarness.await(() -> server.records.of(pref.getUid()).size() == 2, 10000));
        Records.Record synced = server.records.of(pref.getUid()).get(0);
        assertEquals(start, synced.datetimeUtc);
        assertEquals("18", synced.deviceId);
        assertEquals(Records.BIKE, synced.typeId);
        assertEquals(1800, synced.timeInterval);
        assertEquals(5.24, synced.distanceKm, 0.01);
        assertTrue(AppHarness.await(() -> synced.id.equals(tracks.getTraining(id).getRid()), 3000));
        AppHarness.open(a, FragID.RECORD, Integer.valueOf(synced.id));
        assertTrue(AppHarness.await(() -> "5.24km".equals(AppHarness.text(a, R.id.dailyRecordItem_distance)), 3000));
        assertEquals(Consts.strTime(1800), AppHarness.text(a, R.id.dailyRecordItem_time));
    }

    /** A record of exactly two blocks is saved whole: its last block is a full one of 256 packets. */
    @Test
    public void watchRecordOfWholeBlocksIsSavedWhole() throws Exception {
        MwPref pref = AppHarness.loggedIn("Remy", "remy@example.com", "pw12345");
        long start = 1700000000L;
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:08");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GPSWATCH, null);
        chooseWatch(a, watch);
        a.findViewById(R.id.gpsWatchFrag_sync).performClick();
        awaitWatchService();
        watch.accept();
        watch.send(watch.data, bytes(0x23, '3', '.', '0', '.', '2', '5', 1));
        byte[] record = watchRecord(2 * 4864, start, 52345, 1800, 1);
        watch.send(watch.end, fileInfo(1, record.length, start));
        for (int blk = 0; blk < 2; blk++) {
            assertArrayEquals(bytes(0x03, 1, 0, blk, 0, 0), watch.lastCommand());
            for (int i = 0; i < 256; i++) watch.send(watch.data, packet(i, record, blk * 4864 + i * 19, 19));
            watch.send(watch.end, bytes(0xFF));
        }
        File saved = new File(pref.getBinSubFolder(), String.format("%08X", start) + ".mwb");
        assertArrayEquals(record, Files.readAllBytes(saved.toPath()));
    }

    /**
     * GoMore. When a sync finds nothing new, a watch on firmware 3.0.07 or later is asked for its GoMore
     * device id and secret key (sent in pieces, a 2-byte answer ends them); the app keeps the id for the watch
     * and logs both to the server for a licence. The server refuses: no licence reaches the watch, no link is
     * opened for one, and the GoMore screens (home status, summary) show no data.
     */
    @Test
    public void gomoreIdIsLoggedAndNoLicenceIsWritten() throws Exception {
        MwPref pref = AppHarness.loggedIn("Gina", "gina@example.com", "pw12345");
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:05");
        MWMainActivity a = AppHarness.launch().get();
        assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.homeFrag_gomoreStatus)).getChildCount());
        AppHarness.open(a, FragID.GPSWATCH, null);
        chooseWatch(a, watch);
        a.findViewById(R.id.gpsWatchFrag_sync).performClick();
        MyWatchService service = awaitWatchService();
        watch.accept();
        watch.send(watch.data, bytes(0x23, '3', '.', '0', '.', '2', '5', 1));
        watch.send(watch.end, fileInfo(1, 0, 1700000000L));
        assertArrayEquals(bytes(0x26), watch.lastCommand());
        watch.send(watch.data, bytes(0x26, 1, 'G', 'M', '0', '0', '4', '2'));
        watch.send(watch.data, bytes(0x26, 2, 'k', 'e', 'y', '-'));
        watch.send(watch.data, bytes(0x26, 2, '7', '7'));
        watch.send(watch.data, bytes(0x26, 0));
        assertEquals("GM0042", pref.getGomoreDeviceId(watch.device.getAddress()));
        awaitServiceStopped(service);
        AppHarness.await(() -> false, 1000);
        assertNull(startedWatchService());
        assertNull(Consts.gomoreLicense);
        assertFalse(watch.got(0x1C));

        AppHarness.open(a, FragID.GOMORE_SUMMARY, null);
        assertEquals("", AppHarness.text(a, R.id.fragGomoreSummary_staminaLevelValue));
        assertEquals(View.GONE, a.findViewById(R.id.fragGomoreSummary_trainingLoad).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fragGomoreSummary_vo2maxTip).getVisibility());
    }

    /**
     * Debug info. The watch screen's debug lines are the BLE log of the session; a tap shows them in the
     * debug dialog, which then follows the session (here the file list the watch reports, with nothing new, and
     * the end of the read). The debug info screen shows the app's last training and whether it needs upload:
     * the session wrote none, and the server holds no record from the watch.
     */
    @Test
    public void debugViewsShowTheWatchSession() throws Exception {
        MwPref pref = AppHarness.loggedIn("Dora", "dora@example.com", "pw12345");
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:07");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GPSWATCH, null);
        chooseWatch(a, watch);
        a.findViewById(R.id.gpsWatchFrag_sync).performClick();
        MyWatchService service = awaitWatchService();
        watch.accept();
        watch.send(watch.data, bytes(0x23, '3', '.', '0', '.', '0', '5', 1));
        AppHarness.await(() -> false, 100);
        TextView log = a.findViewById(R.id.gpsWatchFrag_debug);
        assertTrue(log.getText().toString().contains("FW version: 23332e302e303501"));
        log.performClick();
        AppHarness.await(() -> false, 100);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogFragmentDebugView");
        TextView shown = dialog.requireView().findViewById(R.id.dialogFragDebug_content);
        assertEquals(log.getText().toString(), shown.getText().toString());
        watch.send(watch.end, fileInfo(1, 0, 1700000000L));
        awaitServiceStopped(service);
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("fileInfos: 1\nUpload record finish\n"));
        dialog.requireView().findViewById(R.id.dialogFragDebug_ok).performClick();

        AppHarness.open(a, FragID.DEBUG_INFO, 1);
        android.view.ViewGroup lines = (android.view.ViewGroup) AppHarness.view(a, R.id.fragDebugInfo_content);
        assertEquals("lastTrainingId: " + MyTracksProviderUtils.Factory.get(app).getLastTrainingId(),
                ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("lastTrack null", ((TextView) lines.getChildAt(1)).getText().toString());
        assertTrue(server.records.of(pref.getUid()).isEmpty());
    }

    /**
     * A session left before its link opens: the user drops it while the service's connect still waits on
     * its thread, so the service ends first. No link to the watch is left open once that connect comes round.
     */
    @Test
    public void sessionLeftBeforeItsConnectRunsLeavesNoLink() throws Exception {
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:08");
        running = Robolectric.buildService(MyWatchService.class,
                new Intent(app, MyWatchService.class).putExtra(MyWatchService.EXTRA_ADDRESS, watch.device.getAddress())).create();
        Looper link = null;
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if ("watch_service".equals(l.getThread().getName()) && l.getThread().isAlive()) link = l;
        }
        // the service's thread is still busy when the connect is queued
        CountDownLatch busy = new CountDownLatch(1);
        new Handler(link).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        running.startCommand(0, 1);
        running.get().disconnect();
        awaitServiceStopped(running.get());
        busy.countDown();
        link.getThread().join(5000);
        for (BluetoothGatt g : shadowOf(watch.device).getBluetoothGatts()) assertTrue("link left open", shadowOf(g).isClosed());
    }

    /**
     * A session left while the watch has not answered the link yet: dropping it closes the pending link.
     */
    @Test
    public void sessionLeftWhileLinkingClosesTheLink() throws Exception {
        Watch watch = new Watch("MW3 Watch", "C0:FF:EE:00:00:09");
        running = Robolectric.buildService(MyWatchService.class,
                new Intent(app, MyWatchService.class).putExtra(MyWatchService.EXTRA_ADDRESS, watch.device.getAddress())).create().startCommand(0, 1);
        assertTrue(AppHarness.await(() -> shadowOf(watch.device).getBluetoothGatts().size() == 1, 5000));
        running.get().disconnect();
        awaitServiceStopped(running.get());
        assertTrue("link left open", shadowOf(shadowOf(watch.device).getBluetoothGatts().get(0)).isClosed());
    }

    private static void clickPartner(RecyclerView partners, String name) {
        layout(partners);
        for (int i = 0; i < partners.getChildCount(); i++) {
            View row = partners.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.itemRecyclePartner_name)).getText().toString())) {
                row.findViewById(R.id.itemRecyclePartner_frame).performClick();
                return;
            }
        }
        throw new AssertionError("no partner " + name);
    }

    /**
     * Partners. The More tab's Garmin Connect partner opens its sync page (a host) in the browser, signed
     * with the user's auth, token and uid; the MW Watch partner opens the watch screen. The Garmin Connect and
     * Runsense screens load their partner's pages, signed the same way. The diary's title shows the Epson sync
     * state the server holds: the user's record came from the phone, none from Epson, so it stays plain.
     */
    @Test
    public void partnersOpenTheirPagesAndTheDiaryShowsTheEpsonState() throws Exception {
        MwPref pref = AppHarness.loggedIn("Pia", "pia@example.com", "pw12345");
        TrainingRecord run = new TrainingRecord();
        run._workout_type = WorkoutTypeMgr.TRAINING_RUNNING_ID;
        run._date_time_utc = 1700000000000L;
        run._time_interval = 1800;
        run._distance_km = 5;
        assertTrue(new com.miviria.m1app.connects.mwapiv1.MwRecord(pref).createTrainingRecord(run, 8, 0).isOK());
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.tap(a, R.id.mainLayout_moreButton);
        String signed = "auth=" + MwBase.getAuth() + "&token=" + MwBase.getToken(pref.getSignature(), pref.getPassword())
                + "&uid=" + pref.getUid();
        clickPartner(a.findViewById(R.id.viewRecycleGroups_list), "Garmin Connect");
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.racehub.example/api/v1/GarminConnectSynchronize.php?" + signed + "&version=2", browser.getDataString());
        clickPartner(a.findViewById(R.id.viewRecycleGroups_list), "MW Watch");
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof GPSWatchFragment, 1000));

        AppHarness.open(a, FragID.GARMIN_CONNECT, null);
        assertEquals("https://www.sync-service.example/api/v1/GarminConnectSynchronize.php?" + signed + "&version=2",
                shadowOf((android.webkit.WebView) AppHarness.view(a, R.id.fragGarminConnect_webView)).getLastLoadedUrl());
        AppHarness.open(a, FragID.RUNSENSE, null);
        assertTrue(shadowOf((android.webkit.WebView) AppHarness.view(a, R.id.fragGarminConnect_webView)).getLastLoadedUrl()
                .startsWith("https://www.runclub.example/api/epson_v1/SynchronizeEpson.php?" + signed));

        AppHarness.open(a, FragID.RECORD_SUMMARY, null);
        assertEquals(1, server.records.of(pref.getUid()).size());
        assertEquals(a.getString(R.string.tab_mydaily), AppHarness.text(a, R.id.fragRecordSummaryNew_title));
    }

    /** Runs the work that a receiver enqueued for the service, as the job scheduler hands it over. */
    private void runEnqueuedWork(Class<? extends JobIntentService> service) throws Exception {
        JobInfo job = null;
        for (JobInfo j : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (service.getName().equals(j.getService().getClassName())) job = j;
        }
        assertNotNull("no work enqueued for " + service.getSimpleName(), job);
        app.getSystemService(JobScheduler.class).cancel(job.getId());
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(service).create().get(), new Intent(app, service));
    }

    /**
     * Daily steps and GPS assist data. Google Fit (a host; its history here is the steps the test
     * records, as the phone's sensor would) is allowed from the home screen's tip through Google's sign-in
     * page, whose answer the test gives. Stopped with a watch kept, the app sends today's steps
     * (WakefulBroadcastReceiverSteps, SyncStepService) and asks the EPO site (a host) for the assist data
     * (WakefulBroadcastReceiverEpo, SyncEpoService): the test reads the URL it asks for. The home screen
     * sends the days of the last 30 that have steps (SyncDailyStepsTask), and the steps screen shows them.
     */
    @Test
    public void dailyStepsReachTheServerAndTheStepsScreen() throws Exception {
        MwPref pref = AppHarness.loggedIn("Stef", "stef@example.com", "pw12345");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.android.controller.ActivityController<MWMainActivity> first = AppHarness.launch();
        MWMainActivity a = first.get();
        DataSource sensor = new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_RAW).build();
        DataSet.Builder recorded = DataSet.builder(sensor);
        int[][] days = {{0, 4321}, {1, 8000}, {3, 2500}};
        for (int[] d : days) {
            long at = LocalDate.now().minusDays(d[0]).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(); // the day's start: today's read ends now
            recorded.add(DataPoint.builder(sensor).setTimeInterval(at, at + 60000, TimeUnit.MILLISECONDS).setField(Field.FIELD_STEPS, d[1]).build());
        }
        Fitness.getHistoryClient(a, null).insertData(recorded.build());

        DialogFragment tip = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        tip.requireView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(signIn.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignIn.getAccountForScopes(a, new Scope("https://www.googleapis.com/auth/fitness.activity.read")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertTrue(AppHarness.await(() -> pref.hasFitnessPermission() && pref.getDailyStep() == 4321, 3000));
        AppHarness.open(a, FragID.GPSWATCH, null);
        chooseWatch(a, new Watch("MW3 Watch", "C0:FF:EE:00:00:06"));

        List<java.net.URI> asked = new CopyOnWriteArrayList<>();
        java.net.ProxySelector network = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                if ("127.0.0.1".equals(uri.getHost())) return List.of(java.net.Proxy.NO_PROXY);
                asked.add(uri);
                return network.select(uri);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
            }
        });
        try {
            first.pause().stop();
            ShadowLooper.idleMainLooper();
            runEnqueuedWork(SyncStepService.class);
            runEnqueuedWork(SyncEpoService.class);
        } finally {
            java.net.ProxySelector.setDefault(network);
        }
        assertEquals(4321L, (long) server.watch.steps(pref.getUid()).get(LocalDate.now().toString()));
        assertEquals(List.of(java.net.URI.create("https://www.marathonsworld.com/download/SonyEpo/EPO.zip")), asked);

        MWMainActivity b = AppHarness.launch().get();
        // this start's own read of the history, before the steps screen reads it again (the stopped start's may land first)
        assertTrue(AppHarness.await(() -> b.getJsonObjectFitness() != null && b.getJsonObjectFitness().length() > 3, 5000));
        assertTrue(AppHarness.await(() -> server.watch.steps(pref.getUid()).size() > 3, 5000));
        for (int[] d : days) {
            assertEquals(d[1], (long) server.watch.steps(pref.getUid()).get(LocalDate.now().minusDays(d[0]).toString()));
        }
        b.findViewById(R.id.homeFrag_dailyStep).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(b) instanceof StepsHistoryFragment, 2000));
        assertEquals("4321", AppHarness.text(b, R.id.fragStepsHistory_steps));
        LineChart chart = b.findViewById(R.id.fragStepsHistory_steps30);
        // the history read lands after the screen opens
        AppHarness.await(() -> chart.getData() != null && chart.getData().getDataSets().get(0).getEntryForIndex(
                chart.getData().getXVals().indexOf(LocalDate.now().minusDays(1).toString())).getVal() > 0, 3000);
        LineData shown = chart.getData();
        assertEquals(31, shown.getXValCount());
        for (int[] d : days) {
            int at = shown.getXVals().indexOf(LocalDate.now().minusDays(d[0]).toString());
            assertEquals(d[1], shown.getDataSets().get(0).getEntryForIndex(at).getVal(), 0);
        }
    }
}
