package com.miviria.m1app.utils.consts;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.CacheApi;
import com.miviria.m1app.datas.MwBinInfo;
import com.miviria.m1app.datas.OsmBinData;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.converts.MwBinReader;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.SportFragment;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.GdCONSTS;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.locations.MyLocation;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * App-wide constants, the state shared between screens and services, and small helpers for
 * dates, the watch byte protocol (little-endian), files, bitmaps and text.
 */
public class Consts {

    public enum WorkoutState {
        IN_WORKOUT_STATE,
        IN_PAUSE_STATE
    }

    /** Bit flags of the debug log groups that showDebug lets through. */
    private static final int DEBUG_FLAGS = 0x01;

    public static final boolean NEW_SPORT = true;
    public static final boolean NEW_SUMMARY_INFO = true;
    public static final boolean NEW_SHARE_FB = true;

    // map zoom levels: the location zoom, and the levels from which OSM overlays show
    public static final float ZOOM_LOCATION = 15f;
    public static final float ZOOMF_SHOW = 10f;
    public static final float ZOOMF_PEAK = 11f;
    public static final float ZOOMF_WAY = 12f;
    public static final float ZOOMF_POI = 14f;
    /** Half the side, in degrees, of the box that thins out track points. */
    public static final double BOUNDS_PADDING = 0.0005;

    // file types of the watch's file-open command
    public static final int UPLOAD_FILE_TYPE_FW = 0x01;
    public static final int UPLOAD_FILE_TYPE_ROUTE = 0x02;

    /** Host put before server paths that come without one. */
    public static final String SERVER_HEADER = "https://www.fitnessapp.example";

    // state shared between screens, tasks and the watch service
    public static int nextAction = 0;
    public static boolean isUploading = false;
    public static ArrayList<CacheApi> apiList = null;
    public static boolean delayApi = false;
    public static boolean showDrag = false;
    public static boolean isAttached = false;
    public static boolean choosePhoto = false;
    public static String tempPwd = "";
    public static boolean autoLapNewFormat = false;
    public static boolean autoConnect = false;
    public static BluetoothDevice targetDevice = null;
    public static String watchFwVersion = "";
    public static String targetFileName = "";
    public static int watchType = 0;
    public static byte[] initWorkoutData = null;
    public static byte[] gomoreLicense = null;
    public static boolean initGomoreRunProfile = false;
    public static boolean initGomoreCycleProfile = false;
    public static OsmBinData osmBinData = null;
    public static String osmZipName = "";
    public static LatLng tempLatlng = null;

    private static SportFragment.TrackData trackData = null;
    private static final ArrayList<OsmBinData> osmBinDataList = new ArrayList<>();

    /**
     * Date patterns by type: 0 date, 1 date and time, 2 month/day, 3 time, 4 day header,
     * 5 date with weekday, 6 month, 7 date and minutes, 8 and 10 ISO date, 9 ISO date and time.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy/MM/dd",
            "yyyy-MM-dd HH:mm:ss",
            "MM/dd",
            "HH:mm",
            "yyyy/MM/dd EEEE",
            "yyyy/MM/dd (EEE)",
            "yyyy/MM",
            "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };

    /** Server date strings come in one of these forms. */
    private static final String[] PARSE_FORMATS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd",
            "yyyy/MM/dd"
    };

    public static boolean showDebug(int flags) {
        return GdCONSTS.ENABLE_DEBUG_LOG && (DEBUG_FLAGS & flags) != 0;
    }

    //region dates and times

    private static String datePattern(int type) {
        return (type >= 0 && type < DATE_FORMATS.length) ? DATE_FORMATS[type] : DATE_FORMATS[0];
    }

    /**
     * Formats epoch seconds in the local time zone with the pattern of the given type.
     */
    public static String getDateFormatWithType(long seconds, int type) {
        return new SimpleDateFormat(datePattern(type), Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    private static Date parseWith(String s, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses with the pattern of the type first, then with the server forms; null if none fits.
     */
    public static Date timeToDate(String s, int type) {
        if (TextUtils.isEmpty(s)) return null;
        Date d = parseWith(s, datePattern(type));
        for (int i = 0; d == null && i < PARSE_FORMATS.length; i++) {
            d = parseWith(s, PARSE_FORMATS[i]);
        }
        return d;
    }

    /** Milliseconds of a server date string, or 0 when it is missing or cannot be read. */
    public static long getDateToLong(String s) {
        Date d = timeToDate(s, 1);
        return d != null ? d.getTime() : 0;
    }

    /** Seconds of a date string read with the pattern of the type, or 0. */
    public static long getDateToLongNew(String s, int type) {
        Date d = timeToDate(s, type);
        return d != null ? d.getTime() / 1000L : 0;
    }

    /** A server date shown as year/month/day, or the string itself if it cannot be read. */
    public static String parseDate(String s) {
        Date d = timeToDate(s, 1);
        return d != null ? new SimpleDateFormat(DATE_FORMATS[0], Locale.getDefault()).format(d) : (s == null ? "" : s);
    }

    /** An ISO date-time with its 'T' replaced by a space. */
    public static String parseDateWithoutT(String s) {
        return s == null ? "" : s.replace('T', ' ');
    }

    /** The day the given number of days after the date, as yyyy-MM-dd. */
    public static String addDayStr(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATE_FORMATS[10], Locale.US).format(cal.getTime());
    }

    public static long getDateDiff(Date from, Date to, TimeUnit unit) {
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }

    /** Day of week of epoch seconds, 1 for Sunday to 7 for Saturday. */
    public static int getDayOfWeek(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000L);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /** Short weekday name of the date, e.g. "Mon". */
    public static String getDayOfWeek(Date date) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
    }

    public static int getDayOfYear(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000L);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    /** Milliseconds at the start of the local day holding the epoch seconds. */
    public static long getDayStartTimeInMillis(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000L);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** Whole days from the epoch seconds until now. */
    public static int dayDiff(long seconds) {
        return (int) ((System.currentTimeMillis() / 1000L - seconds) / 86400L);
    }

    /**
     * Calendar days from the day of b to the day of a, counting both, so the same day gives 1
     * and the next day 2 (both in epoch seconds).
     */
    public static int dayOfYearDiff(long a, long b) {
        // rounded, as a day with a clock change is an hour shorter or longer
        long days = Math.round((getDayStartTimeInMillis(a) - getDayStartTimeInMillis(b)) / 86400000.0);
        return (int) days + 1;
    }

    /** Epoch seconds of the given number of days before now. */
    public static long getLongDateBefore(int days) {
        return System.currentTimeMillis() / 1000L - days * 86400L;
    }

    /** Epoch seconds moved forward by the given number of days. */
    public static long getNextDay(long seconds, int days) {
        return seconds + days * 86400L;
    }

    /** Epoch seconds of the first day of the month that is the given months after millis. */
    public static long getNextMonth(long millis, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.add(Calendar.MONTH, months);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return getDayStartTimeInMillis(cal.getTimeInMillis() / 1000L) / 1000L;
    }

    /** Same as getNextMonth; a negative count goes back. */
    public static long getPreviousMonth(long millis, int months) {
        return getNextMonth(millis, months);
    }

    /** True when more than a year has passed from begin to now (both in milliseconds). */
    public static boolean isOverYear(long nowMillis, long beginMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(beginMillis);
        cal.add(Calendar.YEAR, 1);
        return nowMillis > cal.getTimeInMillis();
    }

    /** Offset of the local time zone from UTC in minutes, e.g. 480 for UTC+8. */
    public static int getCurrentTimeDiff() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /** Seconds as mm:ss, or hh:mm:ss from one hour on. */
    public static String strTime(long seconds) {
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Bytes as B, KB or MB. */
    public static String getFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /** Time passed since the start, given in milliseconds, as seconds. */
    public static String processTime(long startMillis) {
        return String.format(Locale.US, "%.1f s", (System.currentTimeMillis() - startMillis) / 1000.0);
    }

    //endregion

    //region numbers and units

    public static String formatDouble(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** A distance with the given number of decimals, followed by the unit when there is one. */
    public static String strDistance(double distance, int decimals, String unit) {
        String s = String.format(Locale.US, "%." + decimals + "f", distance);
        return unit != null ? s + " " + unit : s;
    }

    /**
     * Speed in m/s shown as km/h (mph) for workout type 7, else as the pace mm:ss per km (mile).
     * Distance unit 1 is kilometres. The unit label is appended when given.
     */
    public static String speedStringBySpeedMS(int distanceUnit, int workoutType, double speedMS, String unit) {
        double unitMeters = distanceUnit == UserProfile.UNIT_METRIC ? 1000.0 : UnitConversions.MI_TO_M;
        String s;
        if (workoutType == WorkoutTypeMgr.TRAINING_BICYCLE_ID) {
            s = String.format(Locale.US, "%.1f", speedMS * 3600.0 / unitMeters);
        } else if (speedMS <= 0) {
            s = "00:00";
        } else {
            long pace = Math.round(unitMeters / speedMS);
            s = pace >= 3600 ? "60:00+" : strTime(pace);
        }
        return unit != null ? s + " " + unit : s;
    }

    /** Weight rounded to one decimal. */
    public static float getWeight(double weight) {
        return Math.round(weight * 10.0) / 10f;
    }

    /**
     * False when the step from the previous to this location is faster than a person can go:
     * 30 m/s on a bike (type 7), 12 m/s otherwise.
     */
    public static boolean isNormalSpeed(MyLocation location, MyLocation previous, int workoutType) {
        long dt = location.getTime() - previous.getTime();
        if (dt <= 0) return false;
        double maxSpeed = workoutType == WorkoutTypeMgr.TRAINING_BICYCLE_ID ? 30.0 : 12.0;
        return previous.distanceTo(location) / (dt / 1000.0) <= maxSpeed;
    }

    //endregion

    //region bytes of the watch protocol (little-endian)

    /** The low len bytes of value, least significant first. */
    public static byte[] byteDataInt(int value, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /** The IEEE 754 bits of the float, least significant byte first. */
    public static byte[] byteDataFloat(float value) {
        return byteDataInt(Float.floatToIntBits(value), 4);
    }

    /** A latitude or longitude as 4 bytes of millionths of a degree. */
    public static byte[] latlngToByteArray(double degrees) {
        return byteDataInt((int) Math.round(degrees * 1000000.0), 4);
    }

    public static int byte2Int(byte[] data, int start, int len) {
        return MwBinReader.byte2Int(data, start, len);
    }

    /** Unsigned little-endian value of up to 4 bytes. */
    public static long bytesToLongLSB(byte[] data) {
        return MwBinReader.byte2Long(data, 0, data.length);
    }

    public static String byteArrayToHexString(byte[] b) {
        if (b == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** ASCII text up to the first zero byte. */
    public static String asciiBytesToString(byte[] b) {
        int len = 0;
        while (len < b.length && b[len] != 0) len++;
        return new String(b, 0, len, StandardCharsets.US_ASCII);
    }

    /** A file name from the watch: the bytes up to the first zero, trimmed. */
    public static String realFileName(byte[] b) {
        return asciiBytesToString(b).trim();
    }

    /** Sum of the unsigned bytes, kept to 32 bits. */
    public static long calculateCheckSum(byte[] data) {
        long sum = 0;
        for (byte x : data) {
            sum += x & 0xff;
        }
        return sum & 0xffffffffL;
    }

    /** True when the file on the watch holds the start of data: its size fits and checksums match. */
    public static boolean isPartOfDataEqual(byte[] data, MwBinInfo bin) {
        long size = bin.getFileSize();
        if (size <= 0 || size > data.length) return false;
        return calculateCheckSum(Arrays.copyOf(data, (int) size)) == bin.getCheckSum();
    }

    //endregion

    //region shared data between screens

    public static void tempTrackData(SportFragment.TrackData data) {
        trackData = data;
    }

    public static SportFragment.TrackData getTrackData() {
        return trackData;
    }

    public static void addOsmBinData(OsmBinData data) {
        synchronized (osmBinDataList) {
            osmBinDataList.add(data);
        }
    }

    /** Takes the first queued bin, or null when the queue is empty. */
    public static OsmBinData get1OsmBinData() {
        synchronized (osmBinDataList) {
            return osmBinDataList.isEmpty() ? null : osmBinDataList.remove(0);
        }
    }

    //endregion

    //region files

    public static String getPath(Context context, Uri uri) {
        return MyFileUtils.getPath(context, uri);
    }

    /**
     * A file Uri for a picked image, so that it has a path (content without a file of its own is
     * copied into the cache folder). The given Uri comes back when no path can be had.
     */
    public static Uri getImageUri(Context context, Uri uri) {
        String path = MyFileUtils.getPath(context, uri);
        return path != null ? Uri.fromFile(new File(path)) : uri;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /** A file in the download folder. */
    public static File getFile(Context context, String name) {
        return new File(new MwPref(context).getDownloadFolder(), name);
    }

    public static boolean isFileExists(MwPref pref, String name) {
        return !TextUtils.isEmpty(name) && new File(pref.getDownloadFolder(), name).isFile();
    }

    public static boolean isDownloadFileExists(Context context, String name) {
        return !TextUtils.isEmpty(name) && getFile(context, name).isFile();
    }

    public static boolean deleteFile(MwPref pref, String name) {
        return new File(pref.getDownloadFolder(), name).delete();
    }

    /** Extracts the zip into its own folder. */
    public static boolean unpackZip(File zip) {
        File dir = zip.getParentFile();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!(out.getCanonicalPath() + File.separator).startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                        copy(zis, os);
                    }
                }
                zis.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Zips the raw data of the bin into the download folder and returns the zip's name, or null
     * when there is nothing to write. The name has 8 characters before ".zip", as many as a file
     * name on the watch.
     */
    public static String saveToFileAndZip(MwPref pref, OsmBinData data) {
        if (data == null || data.getRawData() == null) return null;
        String base = String.format(Locale.US, "%08x", System.currentTimeMillis() / 1000L);
        String zipName = base + ".zip";
        File zip = new File(pref.getDownloadFolder(), zipName);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry(base + ".bin"));
            zos.write(data.getRawData());
            zos.closeEntry();
            return zipName;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //endregion

    //region bitmaps

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The bitmap scaled so that its longer side is at most maxSize. */
    public static Bitmap scaleDown(Bitmap src, float maxSize, boolean filter) {
        float ratio = Math.min(1f, Math.min(maxSize / src.getWidth(), maxSize / src.getHeight()));
        int w = Math.max(1, Math.round(ratio * src.getWidth()));
        int h = Math.max(1, Math.round(ratio * src.getHeight()));
        return Bitmap.createScaledBitmap(src, w, h, filter);
    }

    /** Decodes the image file with a sample size that keeps its longer side near 1024 pixels. */
    public static Bitmap getSampleSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1024) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Rotation of an EXIF orientation: 6 is 90, 3 is 180, 8 is 270 degrees. */
    private static Matrix orientationMatrix(int exifOrientation, int rotate) {
        Matrix m = new Matrix();
        if (exifOrientation == 6) m.postRotate(90);
        else if (exifOrientation == 3) m.postRotate(180);
        else if (exifOrientation == 8) m.postRotate(270);
        // -1 is a front camera picture, which is mirrored
        if (rotate == -1) m.postScale(-1, 1);
        return m;
    }

    /** A picked picture turned upright after its EXIF orientation and scaled down to 1024. */
    public static Bitmap scaleBitmap(Bitmap src, int exifOrientation, int rotate) {
        if (src == null) return null;
        Bitmap small = scaleDown(src, 1024, true);
        Bitmap res = Bitmap.createBitmap(small, 0, 0, small.getWidth(), small.getHeight(),
                orientationMatrix(exifOrientation, rotate), true);
        if (small != src && small != res) small.recycle();
        return res;
    }

    /**
     * A camera frame turned upright, cropped to the preview's aspect and scaled to the preview
     * size.
     */
    public static Bitmap scaleBitmapNew(Bitmap src, int exifOrientation, int rotate, int width, int height) {
        if (src == null) return null;
        Bitmap upright = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                orientationMatrix(exifOrientation, rotate), true);
        if (width <= 0 || height <= 0) return upright;
        int w = upright.getWidth();
        int h = upright.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * height / width);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * width / height);
        }
        Bitmap cropped = Bitmap.createBitmap(upright, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        Bitmap res = Bitmap.createScaledBitmap(cropped, width, height, true);
        if (upright != src && upright != res) upright.recycle();
        return res;
    }

    public static BitmapDrawable getBitmapDrawable(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null ? new BitmapDrawable(null, bitmap) : null;
    }

    public static Drawable fileNewDrawable(String path) {
        return Drawable.createFromPath(path);
    }

    //endregion

    //region text and resources

    /** Appends the text in the colour. */
    public static void appendColoredText(TextView tv, String text, int color) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(s);
    }

    /** Puts the text in the colour before the text already shown. */
    public static void insertColoredText(TextView tv, String text, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(new ForegroundColorSpan(color), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(tv.getText());
        tv.setText(sb);
    }

    public static boolean isLanguageChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** Icon of the feeling status 1 to 6 of a record, or 0. */
    public static int getTrainingStatus(int status) {
        switch (status) {
            case 1: return R.drawable.daily_status_1;
            case 2: return R.drawable.daily_status_2;
            case 3: return R.drawable.daily_status_3;
            case 4: return R.drawable.daily_status_4;
            case 5: return R.drawable.daily_status_5;
            case 6: return R.drawable.daily_status_6;
            default: return 0;
        }
    }

    /** Name of the feeling status 1 to 6 of a record, or 0. */
    public static int getTrainingStatusString(int status) {
        switch (status) {
            case 1: return R.string.sport_state_1;
            case 2: return R.string.sport_state_2;
            case 3: return R.string.sport_state_3;
            case 4: return R.string.sport_state_4;
            case 5: return R.string.sport_state_5;
            case 6: return R.string.sport_state_6;
            default: return 0;
        }
    }

    /** 0 sunny, 1 cloudy, 2 rainy, 3 snowy, -1 unknown, from the words of the weather type. */
    private static int weatherKind(String weather) {
        if (TextUtils.isEmpty(weather)) return -1;
        String w = weather.toLowerCase(Locale.US);
        if (w.contains("snow") || w.contains("sleet")) return 3;
        if (w.contains("rain") || w.contains("shower") || w.contains("drizzle") || w.contains("thunder") || w.contains("storm")) return 2;
        if (w.contains("cloud") || w.contains("overcast") || w.contains("fog") || w.contains("mist") || w.contains("haze")) return 1;
        if (w.contains("sun") || w.contains("clear") || w.contains("fair")) return 0;
        return -1;
    }

    /**
     * Icon of the weather type, or 0. There is one icon for each kind, so the label flag does not
     * change it.
     */
    public static int getWeatherResource(String weather, boolean withLabel) {
        switch (weatherKind(weather)) {
            case 0: return R.drawable.ic_weather_sunny;
            case 1: return R.drawable.ic_weather_cloudy;
            case 2: return R.drawable.ic_weather_rainy;
            case 3: return R.drawable.ic_weather_snowy;
            default: return 0;
        }
    }

    /** Name of the weather type, or 0. */
    public static int getWeatherString(String weather) {
        switch (weatherKind(weather)) {
            case 0: return R.string.weather_sunny;
            case 1: return R.string.weather_cloudy;
            case 2: return R.string.weather_rainy;
            case 3: return R.string.weather_snowy;
            default: return 0;
        }
    }

    /** Label of a store order status. */
    public static String processOrderStatus(Context context, String status) {
        if (status == null) return "";
        switch (status) {
            case "pending": return "Pending payment";
            case "processing": return "Processing";
            case "on-hold": return "On hold";
            case "completed": return "Completed";
            case "cancelled": return "Cancelled";
            case "refunded": return "Refunded";
            case "failed": return "Failed";
            default: return status;
        }
    }

    /** The server host before a path that has none. */
    public static String addServerHeader(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) return path;
        return SERVER_HEADER + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * The order id of a store URL: the segment after order-received, or the order_id or
     * view-order parameter.
     */
    public static String getOrderId(String url) {
        if (url == null) return "";
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        int i = segments.indexOf("order-received");
        if (i >= 0 && i + 1 < segments.size()) return segments.get(i + 1);
        String id = uri.getQueryParameter("order_id");
        if (id == null) id = uri.getQueryParameter("view-order");
        return id != null ? id : "";
    }

    //endregion

    //region system

    /** A PendingIntent that starts the intent's activity, or sends it to the app's receiver that it names. */
    public static PendingIntent genPendingIntent(Context context, int requestCode, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (!context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static boolean isExistApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSupportStepCountSensor(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
    }

    /** Shows the page of the URL in the app's web screen. */
    public static void displayEntryContent(Context context, String url) {
        if (context instanceof MWMainActivity) {
            ((MWMainActivity) context).replaceFragment(FragUtils.FragID.WEB, true, true, url);
        }
    }

    /** Box of the given half side in degrees around the point. */
    public static LatLngBounds generateBounds(LatLng center, double padding) {
        return new LatLngBounds(new LatLng(center.latitude - padding, center.longitude - padding),
                new LatLng(center.latitude + padding, center.longitude + padding));
    }

    //endregion
}
