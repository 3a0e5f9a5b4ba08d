/*
 * Handles the broadcasts fired when a push notification is swiped away or its Dismiss action is
 * tapped. For the dismiss action, it reads the notification id, clears that id's stored state
 * through MwPref and, on Android O and later, deletes the notification channel with the same id.
 * The cancel action is matched but does nothing.
 */
package com.miviria.m1app.services.gcm;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.miviria.m1app.utils.prefs.MwPref;

public class GCMDismissedReceiver extends BroadcastReceiver {
	private static final String TAG = GCMDismissedReceiver.class.getSimpleName();

	public static final String INTENT_NOTIFICATION_CANCEL = "INTENT_NOTIFICATION_CANCEL";
	public static final String INTENT_NOTIFICATION_DISMISS = "INTENT_NOTIFICATION_DISMISS";
	private MwPref _pref;
	
	public GCMDismissedReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		_pref = new MwPref(context);
		String action = intent.getAction();
		Log.d(TAG, "onReceive: " + action);
		// The action strings are the ones MyFcmListenerService sets on the intent it builds in
		// createGCMIntent.
		switch (action) {
		case INTENT_NOTIFICATION_CANCEL:
			break;
		case INTENT_NOTIFICATION_DISMISS:
			// The id is stored under an extra whose key is the action name itself, mirroring how
			// createGCMIntent writes it.
			String notificationId = intent.getExtras().getString(INTENT_NOTIFICATION_DISMISS);
			_pref.resetNotificationId(notificationId);
			deleteNotification(context, notificationId);
			break;
		}
	}

	private void cancelNotification(Context context, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
		notificationManager.cancel(notifyId);
	}
	
	@SuppressLint("NewApi")
	private void deleteNotification(Context context, String notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
		// Each notification id has its own channel created by MyFcmListenerService, so deleting it
		// removes that id's channel. Below O there are no channels and this method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.deleteNotificationChannel(notifyId);
		}
	}
}
