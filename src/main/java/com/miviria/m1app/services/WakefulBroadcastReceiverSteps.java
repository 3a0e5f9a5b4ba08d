/*
 * Forwards each received broadcast to SyncStepService by addressing the incoming intent to that
 * service in this app's package and enqueuing it as work.
 */
package com.miviria.m1app.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class WakefulBroadcastReceiverSteps extends WakefulBroadcastReceiver {
    private static final String TAG = "WakefulBroadcastReceiverSteps";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), SyncStepService.class.getName());
        // The original intent object is reused, so its extras pass through to the service.
        SyncStepService.enqueueWork(context, (intent.setComponent(comp)));
    }
}
