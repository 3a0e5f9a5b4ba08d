/*
 * Runs as a JobIntentService job that blocks its worker thread until one map upload ends.
 * onHandleWork checks the stored watch address, the zip file and that the device is a
 * route-capable watch, then sets the global Consts.targetFileName and Consts.nextAction, runs
 * upload and clears both globals again. upload builds MyWatchGattAttributes on a HandlerThread of
 * its own, and the two threads share the volatile finished and done flags and a latch that the
 * watch's state events release. While waiting, the worker polls the watch's percent once a second
 * and gives up after a minute without change.
 */
package com.miviria.m1app.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.miviria.m1app.services.utils.MyWatchGattAttributes;
import com.miviria.m1app.utils.GPSWatchMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends the zipped map in Consts.osmZipName (made by OsmMapFragment or GPXTracksFragment) to the
 * watch at MwPref.getConnectAddress(), as a route file (Consts.nextAction 15 of
 * MyWatchGattAttributes). Progress and result go out as the broadcasts those screens listen to:
 * PREF_OSM_CONNECT_ADDRESS, PREF_UPLOAD_GPX_PERCENT, PREF_UPLOAD_GPX_DONE, PREF_UPLOAD_GPX_FAILED
 * and PREF_NONE_SUPPORT (no watch, or a watch without route files).
 */
public class UploadOsmMapService extends JobIntentService {
    private static final String TAG = UploadOsmMapService.class.getSimpleName();

    static final int JOB_ID = 3001;
    private static final int NEXT_ACTION_ROUTE = 15;
    /** The upload is given up when the watch makes no progress for this long. */
    private static final long NO_PROGRESS_TIMEOUT = 60 * 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UploadOsmMapService.class, JOB_ID, work);
    }

    /**
     * Written on the watch thread and read by the waiting loop; finished ends the wait, and done
     * is true only when the link closed straight after the file finished.
     */
    private volatile boolean finished = false;
    private volatile boolean done = false;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        MwPref pref = new MwPref(this);
        String address = pref.getConnectAddress();
        Log.e(TAG, "onHandleWork address: " + address + ", zip: " + Consts.osmZipName);

        if (TextUtils.isEmpty(address)) {
            // Without a stored address the job stops before any connect broadcast is sent.
            sendIntent(MwPref.PREF_NONE_SUPPORT);
            return;
        }
        // Sent before the file check, so the screens learn the address even when the upload then
        // fails.
        sendIntent(MwPref.PREF_OSM_CONNECT_ADDRESS, address);

        if (!Consts.isFileExists(pref, Consts.osmZipName)) {
            sendIntent(MwPref.PREF_UPLOAD_GPX_FAILED);
            return;
        }

        BluetoothDevice device = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                device = adapter.getRemoteDevice(address);
            }
            // Only a watch that GPSWatchMgr names as model 2 or 3 takes route files; reading the
            // name can also throw SecurityException, handled below.
            if (device == null || !new GPSWatchMgr(pref).isMwWatch2Or3(device.getName())) {
                sendIntent(MwPref.PREF_NONE_SUPPORT);
                return;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no bluetooth permission: " + e);
            sendIntent(MwPref.PREF_NONE_SUPPORT);
            return;
        }

        // MyWatchGattAttributes reads the file from the M1 folder by this relative name
        String m1Folder = pref.getM1Folder();
        String zipPath = new File(pref.getDownloadFolder(), Consts.osmZipName).getPath();
        // Example: M1 folder "/sd/M1", download folder "/sd/M1/dl" and name "map.zip" give
        // "dl/map.zip"; a download folder outside the M1 folder leaves the bare name. The
        // separator in the test stops a sibling such as "/sd/M1x" from matching.
        Consts.targetFileName = zipPath.startsWith(m1Folder + File.separator)
                ? zipPath.substring(m1Folder.length() + 1) : Consts.osmZipName;
        Consts.nextAction = NEXT_ACTION_ROUTE;

        upload(pref, device);

        // Both globals are cleared after each upload, so a later watch connection starts with no
        // route action.
        Consts.nextAction = 0;
        Consts.targetFileName = "";
        sendIntent(done ? MwPref.PREF_UPLOAD_GPX_DONE : MwPref.PREF_UPLOAD_GPX_FAILED);
    }

    /**
     * Connects and waits until the watch closes the file or the link fails, sending the percent as
     * it grows.
     */
    private void upload(final MwPref pref, final BluetoothDevice device) {
        // Both flags live on the service object, so they are reset for each job.
        finished = false;
        done = false;
        final CountDownLatch latch = new CountDownLatch(1);
        final MyWatchGattAttributes.Event event = new MyWatchGattAttributes.Event() {
            @Override
            public void stateChange(MyWatchGattAttributes.State_E oldState, MyWatchGattAttributes.State_E newState) {
                Log.e(TAG, "stateChange " + oldState + " -> " + newState);
                if (newState == MyWatchGattAttributes.State_E.NOT_CONNECTED
                        || newState == MyWatchGattAttributes.State_E.RE_CONNECTED
                        || newState == MyWatchGattAttributes.State_E.UNKNOWN_ERROR) {
                    // Example: DOWNLOAD_FILE_FINISH followed by NOT_CONNECTED makes done true; the
                    // same end state from any other state counts as a failure.
                    done = oldState == MyWatchGattAttributes.State_E.DOWNLOAD_FILE_FINISH;
                    finished = true;
                    latch.countDown();
                }
            }

            @Override
            public void newState(MyWatchGattAttributes.State_E state, Object object) {
            }

            @Override
            public void readFile(String fmt, int progress, String file_utc) {
            }

            @Override
            public void showMsg(String msg) {
            }
        };

        // the watch class posts to a Handler of the thread that creates it
        HandlerThread thread = new HandlerThread("osm_upload");
        thread.start();
        // One-element array so the runnable on the upload thread can hand the instance back; it
        // stays null until that runnable has run.
        final MyWatchGattAttributes[] watch = new MyWatchGattAttributes[1];
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                watch[0] = new MyWatchGattAttributes(UploadOsmMapService.this, pref, event, device, 0);
                // A connect that cannot start ends the wait with done still false, which reports
                // PREF_UPLOAD_GPX_FAILED.
                if (!watch[0].readTrack()) {
                    finished = true;
                    latch.countDown();
                }
            }
        });

        // Starting at -1 makes the first reading, 0 before the watch object exists, go out as a
        // broadcast at once.
        int lastPercent = -1;
        long lastProgress = System.currentTimeMillis();
        try {
            // The minute counts from the last change of percent, not from the start: a percent
            // stuck at 40 for 60 s ends the loop, while a slow upload that keeps moving can run
            // longer.
            while (!finished && System.currentTimeMillis() - lastProgress < NO_PROGRESS_TIMEOUT) {
                // Wakes every second, or at once when the latch is released.
                latch.await(1, TimeUnit.SECONDS);
                int percent = watch[0] != null ? watch[0].getUpgradePercent() : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    lastProgress = System.currentTimeMillis();
                    sendIntent(MwPref.PREF_UPLOAD_GPX_PERCENT, percent);
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "upload interrupted");
        }

        // The watch is torn down here only after a timeout or an interrupt; a link that closed on
        // its own is left as it is.
        if (!finished && watch[0] != null) {
            watch[0].destory();
        }
        // Lets messages already posted to the upload thread run, then ends its looper.
        thread.quitSafely();
    }

    private void sendIntent(String action) {
        Intent intent = new Intent(action);
        // Limited to this app's package; the extra is stored under the action name itself, so a
        // receiver reads the value with the action string.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendIntent(String action, String value) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra(action, value);
        sendBroadcast(intent);
    }

    private void sendIntent(String action, int value) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra(action, value);
        sendBroadcast(intent);
    }
}
