/*
 * Fetches the FCM token as a foreground IntentService, hands it to the server for a logged-in user
 * and always reports back to the activity. onCreate puts up the foreground notification once per
 * service instance, and onHandleIntent does the work on the IntentService worker thread, where
 * blocking on the token task is allowed. Every intent ends the same way, failed or not: the
 * outcome flag is written, "registrationComplete" goes out and the notification is removed.
 */
package com.miviria.m1app.services.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Started in the foreground by MWMainActivity: fetches the FCM token, stores it under
 * "registrationId", sends it to the server for a logged-in user, records the outcome under
 * "sentTokenToServerNew" and broadcasts "registrationComplete" to the activity's receiver.
 */
public class RegistrationIntentService extends IntentService {
	private static final String TAG = RegistrationIntentService.class.getSimpleName();
	private static final String CHANNEL_ID = "mw_registration";
	private static final int NOTIFICATION_ID = 2;

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// startForegroundService() requires startForeground() soon after the start.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
			}
		}
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.build();
		startForeground(NOTIFICATION_ID, notification);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Stays false when the user is not logged in, the token fetch throws or the server does
		// not answer OK.
		boolean sent = false;
		try {
			// Tasks.await blocks this worker thread until the token task completes and throws when
			// it fails, skipping the save and the server call.
			String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
			sharedPreferences.edit().putString("registrationId", token).apply();
			MwPref pref = new MwPref(this);
			if (pref.isLogin()) {
				sent = new MwUser(pref).syncRegistrationId(token).isOK();
			}
		} catch (Exception e) {
			Log.e(TAG, "registration failed", e);
		}
		// Written after every attempt, so a failure replaces an earlier true.
		sharedPreferences.edit().putBoolean("sentTokenToServerNew", sent).apply();
		// Sent on every path, so the activity's receiver always hears back.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
		stopForeground(true);
	}
}
