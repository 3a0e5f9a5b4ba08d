package com.miviria.m1app.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.miviria.m1app.frgs.utils.DownloadFIleTask;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.concurrent.TimeUnit;

/**
 * Background work of WakefulBroadcastReceiverEpo: downloads the GPS assist data (EPO.zip) into the
 * M1 folder, as MWMainActivity.syncEpo does, at most once a day, and records the time of the last
 * download (MwPref.tempEpoDownloadTime).
 */
public class SyncEpoService extends JobIntentService {
    private static final String TAG = SyncEpoService.class.getSimpleName();

    static final int JOB_ID = 3003;
    private static final String EPO_URL = "https://www.marathonsworld.com/download/SonyEpo/EPO.zip";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SyncEpoService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        MwPref pref = new MwPref(this);
        long now = System.currentTimeMillis();
        // Skips when the last download is under 24 h old, e.g. 86,400,000 ms. A clock set back
        // gives a negative difference and also skips.
        if (now - pref.getEpoDownloadTime() < TimeUnit.DAYS.toMillis(1))
            return;
        try {
            // Blocks this worker thread for at most 30 s. A timeout or failure lands in the catch
            // and leaves the stored time alone, so the next run tries again.
            Boolean done = new DownloadFIleTask(pref, EPO_URL).execute().get(30000, TimeUnit.MILLISECONDS);
            Log.e(TAG, "EPO download: " + done);
            if (Boolean.TRUE.equals(done))
                pref.tempEpoDownloadTime(now);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
