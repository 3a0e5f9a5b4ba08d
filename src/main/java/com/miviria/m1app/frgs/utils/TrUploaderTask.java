/*
 * Starts the training upload unless the upload service is already running, choosing the mechanism
 * by Android version. doInBackground only checks, by class name, whether TrainingUploadService is
 * running, and onPostExecute acts on that answer on the UI thread. On Android 12 and later it
 * enqueues a TrUploadWorker through WorkManager. On Android 8 to 11 it starts the service in the
 * foreground, and on older versions as a plain service.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.miviria.m1app.services.TrUploadWorker;
import com.miviria.m1app.services.TrainingUploadService;
import com.miviria.m1app.utils.services.GdService;

public class TrUploaderTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG             = TrUploaderTask.class.getSimpleName();

    private final Context mContext;

    public TrUploaderTask(final Context context, String from) {
        // Store a reference to the context.
        mContext = context;

        // The from label records which caller created the task.
        Log.e(TAG, "TrUploaderTask from: " + from);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if(mContext != null) {
            // The class name is passed as a string, so it must match TrainingUploadService's
            // actual name if that class is renamed or moved.
            boolean bTrainingUploadServiceRunning = GdService.isServiceRunning("com.miviria.m1app.services.TrainingUploadService", mContext);

            if(!bTrainingUploadServiceRunning) return true;
        }

        // False both when the service is already running and when the context is null, so nothing
        // is started in either case.
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean start) {
        super.onPostExecute(start);

        if(start) {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Requests expedited work; when the app is out of expedited quota, the request
                    // runs as ordinary work instead of failing.
                    OneTimeWorkRequest filebackWork = new OneTimeWorkRequest.Builder(TrUploadWorker.class)
                            .addTag("TrUploadWorker")
                            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                            .build();

                    WorkManager.getInstance(mContext).enqueue(filebackWork);

                    Log.e(TAG, ">> OneTimeWorkRequest");
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intentFileBack = new Intent(mContext, TrainingUploadService.class);

                    // From Android 8 a background app generally cannot start a plain service, so
                    // the service is started in the foreground here.
                    mContext.startForegroundService(intentFileBack);

                    Log.e(TAG, ">> startForegroundService");
                } else {
                    Intent intentFileBack = new Intent(mContext, TrainingUploadService.class);

                    mContext.startService(intentFileBack);

                    Log.e(TAG, ">> startService");
                }
            } catch (SecurityException e) {
                // A SecurityException from any of the three start paths is printed, and the upload
                // is then not started.
                e.printStackTrace();
            }
        }
    }
}
