/*
 * Forwards each broadcast it receives to SyncEpoService: the same intent is pointed at that
 * service's class in this package and passed to SyncEpoService.enqueueWork.
 */
package com.miviria.m1app.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class WakefulBroadcastReceiverEpo extends WakefulBroadcastReceiver {
    private static final String TAG = WakefulBroadcastReceiverEpo.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, TAG+ " onReceive");

        SyncEpoService.enqueueWork(context,
                intent.setComponent(new ComponentName(context.getPackageName(), SyncEpoService.class.getName())));
    }
}
