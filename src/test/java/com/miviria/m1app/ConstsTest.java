package com.miviria.m1app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.miviria.m1app.contents.utils.StringUtils;
import com.miviria.m1app.datas.MwBinInfo;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.converts.MwBinReader;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** The rules of Consts, StringUtils and UtilsMgr that the workout, record, watch, race, weight and steps jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConstsTest {

    /**
     * Parses in the default time zone, so the weight test gets New York times once it has changed
     * the zone. Returns epoch seconds.
     */
    private static long seconds(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime() / 1000L;
    }

    /**
     * Durations as the record screens (strTime, seconds) and the charts and year summary (formatTime,
     * milliseconds) show them, and the live pace or speed of SportFragment in the user's unit.
     */
    @Test
    public void durationsAndPaceAsTheScreensShowThem() {
        assertEquals("00:59", Consts.strTime(59));
        assertEquals("01:02:03", Consts.strTime(3723));
        // formatTime takes milliseconds and does not pad the hours, unlike strTime.
        assertEquals("05:30", StringUtils.formatTime(330000));
        assertEquals("1:02:03", StringUtils.formatTime(3723000));

        // 3.333 m/s covers 1000 m in 300 s, which is 5:00 per km.
        double fiveMinutesPerKm = 1000 / 300.0;
        assertEquals("05:00", Consts.speedStringBySpeedMS(1, 6, fiveMinutesPerKm, null));
        // Unit 0: 1609.344 m at 3.333 m/s takes 482.8 s, which is shown rounded as 08:03.
        assertEquals("08:03", Consts.speedStringBySpeedMS(0, 6, fiveMinutesPerKm, null));
        // Type 7 is speed: 10 m/s × 3.6 = 36.0, followed by the given unit text.
        assertEquals("36.0 km/h", Consts.speedStringBySpeedMS(1, 7, 10.0, "km/h"));
        // Zero speed shows 00:00 instead of dividing by zero.
        assertEquals("00:00", Consts.speedStringBySpeedMS(1, 6, 0, null));
        // 0.2 m/s is 5000 s per km (83:20), which is capped and shown as 60:00+.
        assertEquals("60:00+", Consts.speedStringBySpeedMS(1, 6, 0.2, null));
    }

    /**
     * Values packed little-endian as the app sends them to the watch (Consts) read back through the app's
     * own watch reader (MwBinReader, Consts.byte2Int): a southern, western position keeps its sign, a
     * 2-byte elevation and a 4-byte length stay unsigned, the 3-byte packet index and a float survive.
     */
    @Test
    public void watchBytesRoundTripThroughTheAppsReader() throws Exception {
        // The order and widths must match the MwSavingRun layout: lat 4, lon 4, utc 4, elev 2, hr
        // 2, pace 2.
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        run.write(Consts.latlngToByteArray(-33.856784));
        run.write(Consts.latlngToByteArray(-70.648270));
        run.write(Consts.byteDataInt(1700000000, 4));
        // 65000 does not fit a signed 2-byte value (it would read as -536), so this checks the
        // elevation is read unsigned.
        run.write(Consts.byteDataInt(65000, 2));
        run.write(Consts.byteDataInt(152, 2));
        run.write(Consts.byteDataInt(305, 2));
        MwBinReader.MwSavingRun log = MwBinReader.MwSavingRun.instance(run.toByteArray());
        // Latitude is stored as degrees × 1e6, so -33.856784 becomes -33856784.
        assertEquals(-33856784, log.lat);
        assertEquals(-70648270, log.lon);
        assertEquals(1700000000L, log.utc);
        assertEquals(65000, log.elev);
        assertEquals(152, log.hr);
        assertEquals(305, log.pace);

        // 70000 is above 65535, so it needs all three bytes of the packet index.
        assertEquals(70000, Consts.byte2Int(Consts.byteDataInt(70000, 3), 0, 3));
        assertEquals(72.5f, Float.intBitsToFloat(Consts.byte2Int(Consts.byteDataFloat(72.5f), 0, 4)), 0f);
        // a watch file's size and checksum (MwBinInfo) and the logs' times are unsigned 4-byte values
        assertEquals(4000000000L, Consts.bytesToLongLSB(Consts.byteDataInt((int) 4000000000L, 4)));
    }

    /**
     * MyWatchGattAttributes resumes an upgrade only when the watch's temp file (its 17-byte info: command,
     * name, size, checksum) holds the start of the data: the checksum is the unsigned byte sum.
     */
    @Test
    public void watchTempFileMatchesOnlyTheStartOfTheSameData() throws Exception {
        byte[] data = new byte[300];
        // Starts at 0x80 so that many bytes are negative as Java bytes. A signed sum would not
        // match the unsigned checksum.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7 + 0x80);
        byte[] part = Arrays.copyOf(data, 200);

        // 1 command byte, an 8-byte zero-padded name, 4-byte size, 4-byte checksum: the 17 bytes
        // MwBinInfo reads.
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(0x83);
        info.write(new byte[] { 'F', 'W', '0', '1', 0, 0, 0, 0 });
        info.write(Consts.byteDataInt(part.length, 4));
        info.write(Consts.byteDataInt((int) Consts.calculateCheckSum(part), 4));
        MwBinInfo temp = new MwBinInfo(info.toByteArray());
        assertEquals(0x83, temp.getCmd());
        assertEquals("FW01", temp.getFileName());
        assertEquals(200, temp.getFileSize());
        long sum = 0;
        for (byte b : part) sum += b & 0xff;
        assertEquals(sum, temp.getCheckSum());

        // Only the first getFileSize() bytes (200 of 300) are compared, so longer data with the
        // same start matches.
        assertTrue(Consts.isPartOfDataEqual(data, temp));
        // Byte 10 lies inside the compared 200, so one changed byte breaks the match.
        data[10]++;
        assertFalse(Consts.isPartOfDataEqual(data, temp));
        // Data shorter than the recorded size never matches.
        assertFalse(Consts.isPartOfDataEqual(Arrays.copyOf(part, 150), temp));
    }

    /**
     * Server dates of races read with or without a time (none gives 0, "no date"), the race list paging to
     * the first day of the next or previous month, and the daily step keys that SyncStepService and the
     * Fit history write and StepsHistoryFragment reads and fills.
     */
    @Test
    public void serverDatesRaceMonthsAndStepDayKeys() throws Exception {
        assertEquals(seconds("2024-03-09 07:30:00"), Consts.getDateToLong("2024-03-09 07:30:00") / 1000);
        assertEquals(seconds("2024-03-09 00:00:00"), Consts.getDateToLong("2024-03-09") / 1000);
        // Unlike getDateToLong, this returns seconds, not milliseconds.
        assertEquals(seconds("2024-03-09 07:30:00"), Consts.getDateToLongNew("2024-03-09 07:30:00", 1));
        // Empty or unparseable text gives 0, which means "no date".
        assertEquals(0, Consts.getDateToLong(""));
        assertEquals(0, Consts.getDateToLong("soon"));
        assertEquals("2024/03/09", Consts.getDateFormatWithType(seconds("2024-03-09 07:30:00"), 0));

        long raceMillis = Consts.getDateToLong("2024-12-15 08:00:00");
        // Takes milliseconds and returns seconds. A December date wraps to 1 January of the next
        // year.
        assertEquals(seconds("2025-01-01 00:00:00"), Consts.getNextMonth(raceMillis, 1));
        assertEquals(seconds("2024-11-01 00:00:00"), Consts.getPreviousMonth(raceMillis, -1));

        String key = Consts.getDateFormatWithType(seconds("2024-02-28 21:15:00"), 10);
        assertEquals("2024-02-28", key);
        Date day = Consts.timeToDate(key, 10);
        assertEquals(key, Consts.addDayStr(day, 0));
        // 2024 is a leap year, so the day after 28 February is the 29th.
        assertEquals("2024-02-29", Consts.addDayStr(day, 1));
        assertEquals("2024-03-01", Consts.addDayStr(day, 2));
    }

    /**
     * The weight screen counts calendar days, both ends included: the same day is 1 (today's reading fills
     * the field), the next day 2 (no gap to fill), also across a clock change and at the day's edges.
     */
    @Test
    public void weightDaysCountCalendarDays() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // A zone with a clock change. It is restored in finally so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(1, Consts.dayOfYearDiff(seconds("2024-03-09 23:59:00"), seconds("2024-03-09 00:01:00")));
            // Two minutes apart but on two calendar days, so the count is 2.
            assertEquals(2, Consts.dayOfYearDiff(seconds("2024-03-10 00:01:00"), seconds("2024-03-09 23:59:00")));
            // 2024-03-10 has 23 hours there
            assertEquals(2, Consts.dayOfYearDiff(seconds("2024-03-11 00:30:00"), seconds("2024-03-10 00:30:00")));
            // 84 hours apart, but 8 to 12 March is 5 calendar days.
            assertEquals(5, Consts.dayOfYearDiff(seconds("2024-03-12 08:00:00"), seconds("2024-03-08 20:00:00")));
            // Across the year's end: 30 and 31 December plus 1 January make 3.
            assertEquals(3, Consts.dayOfYearDiff(seconds("2025-01-01 06:00:00"), seconds("2024-12-30 06:00:00")));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /**
     * A track of the user's map (GetMyTracksTask) is thinned with Consts.generateBounds: a point is kept
     * only outside the box of BOUNDS_PADDING around the last kept one (twice that for the coarse list),
     * and a small area shows the fine list.
     */
    @Test
    public void mapTrackKeepsOnlyPointsOutsideTheLastKeptPointsBox() throws Exception {
        JSONArray coords = new JSONArray();
        for (int i = 0; i < 7; i++) {
            coords.put(new JSONArray().put(25.0 + i * 0.0004).put(121.5).put(i * 10));
        }
        JSONObject content = new JSONObject()
                .put("mapBound", new JSONArray().put(new JSONArray().put(25.0).put(121.5)).put(new JSONArray().put(25.0024).put(121.5)))
                .put("mapCoor", coords);
        String answer = new JSONObject().put("maps", new JSONArray().put(
                new JSONObject().put("record_id", 5).put("content", content))).toString();

        TrainingRecord.Map map = TrainingRecord.Map.getInstanceNew(answer).get(0);
        // Points are 0.0004 apart. The next point sits inside the last kept point's box and is
        // dropped, so every second point is kept.
        double[] fine = { 25.0, 25.0008, 25.0016, 25.0024 };
        assertEquals(fine.length, map.coordinates1.size());
        for (int i = 0; i < fine.length; i++) {
            assertEquals(fine[i], map.coordinates1.get(i).latitude, 1e-9);
        }
        // Twice the padding keeps every third point: 25.0, 25.0012, 25.0024.
        assertEquals(3, map.coordinates2.size());
        assertEquals(25.0012, map.coordinates2.get(1).latitude, 1e-9);
        // The bound spans only 0.0024, so the map shows the fine list.
        assertEquals(map.coordinates1, map._coordinates);
    }

    /**
     * Each permission request code asks for what its screens need on this system (the start, the watch,
     * the workout's location then background location, pictures, indoor steps), every permission is
     * declared, and a code passes only once all of its permissions are granted.
     */
    @Test
    public void permissionCodesAskForTheirScreensPermissions() throws Exception {
        Map<Integer, List<String>> codes = new LinkedHashMap<>();
        // assertArrayEquals checks order too, so each code must ask in exactly this order.
        codes.put(1, List.of(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS));
        codes.put(101, List.of(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT));
        codes.put(102, List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
        codes.put(103, List.of(Manifest.permission.READ_MEDIA_IMAGES));
        codes.put(104, List.of(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES));
        codes.put(108, List.of(Manifest.permission.ACTIVITY_RECOGNITION));
        // Background location is asked for under its own code, apart from 102, as the platform
        // requires.
        codes.put(109, List.of(Manifest.permission.ACCESS_BACKGROUND_LOCATION));

        Application app = RuntimeEnvironment.getApplication();
        Set<String> declared = new HashSet<>(Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Map.Entry<Integer, List<String>> code : codes.entrySet()) {
            // Nothing is granted yet, so every code fails its check.
            assertFalse(UtilsMgr.checkPermissions(activity, code.getKey()));
            UtilsMgr.requestPermissions(activity, code.getKey());
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertEquals((int) code.getKey(), asked.requestCode);
            assertArrayEquals("code " + code.getKey(), code.getValue().toArray(), asked.requestedPermissions);
            assertTrue(declared.containsAll(code.getValue()));
        }

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Code 102 needs both location permissions; one alone is not enough.
        assertFalse(UtilsMgr.checkPermissions(activity, 102));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(UtilsMgr.checkPermissions(activity, 102));
        assertFalse(UtilsMgr.checkPermissions(activity, 109));
    }
}
