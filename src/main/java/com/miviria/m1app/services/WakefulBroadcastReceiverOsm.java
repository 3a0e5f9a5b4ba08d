/*
 * Forwards every broadcast it receives to UploadOsmMapService by pointing the same intent at that
 * service in this app's package and passing it to the service's enqueueWork.
 */
package com.miviria.m1app.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class WakefulBroadcastReceiverOsm extends WakefulBroadcastReceiver {
    private static final String TAG = WakefulBroadcastReceiverOsm.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, TAG + " onReceive");

        ComponentName comp = new ComponentName(context.getPackageName(),
                UploadOsmMapService.class.getName());
        // setComponent changes and returns the incoming intent, so the broadcast's extras reach
        // the service unchanged.
        UploadOsmMapService.enqueueWork(context, (intent.setComponent(comp)));

    }


}
