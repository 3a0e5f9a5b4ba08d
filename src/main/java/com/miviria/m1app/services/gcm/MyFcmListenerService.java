/*
 * Receives Firebase Cloud Messaging events. New tokens are stored in default shared preferences
 * under registrationId. Data messages carrying a GCM_json entry are parsed into a GCMNotification
 * and routed by their numeric type. Depending on the type, the service either broadcasts an in-app
 * command or message intent, or builds a system notification that opens MWMainActivity and whose
 * dismissal reaches GCMDismissedReceiver. System notifications are skipped whenever the app checks
 * as foreground, and the per-id message history and counts kept in MwPref feed the expanded inbox
 * view.
 */
package com.miviria.m1app.services.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.ForegroundCheckTask;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
	private static final String TAG = MyFcmListenerService.class.getSimpleName();

	/**
	 * Both fields are set in onCreate, and every message handler relies on them having been set
	 * there.
	 */
	private MwPref _pref;
	private Context mContext;

	public MyFcmListenerService() {
	}

	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate");
		mContext = this;
		_pref = new MwPref(this);
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Log.e(TAG, "onNewToken: " + token);
		sendRegistrationToServer(token);
	}

	private void sendRegistrationToServer(String token) {
		Log.e(TAG, "sendRegistrationToServer>> " + token);
		// save it
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// apply() writes in the background, so a read right after this call in another process may
		// not see the token yet.
		prefs.edit().putString("registrationId", token).apply();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "onMessageReceived>> " + remoteMessage.getFrom());
		/* 先檢查確認是否為我們想要的GCM訊息，其他訊息則忽略 */
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
			Map<String,String> map= remoteMessage.getData();

			// Only the GCM_json entry is read, and other data keys are ignored. A payload that
			// fails to parse or has no message is dropped before any counter changes.
			if (map != null && map.get("GCM_json") != null) {
				String json = map.get("GCM_json").toString();
				GCMNotification gcmmsg = GCMNotification.newInstance(json);
				if (gcmmsg == null || gcmmsg.message == null) {
					return;
				}
				if (gcmmsg.feedbackComment != null) {
					// numFeedbackComment is a static counter on MwPref. It is incremented before
					// the broadcast, so receivers get the new total.
					MwPref.numFeedbackComment++;
					prepareFeedbackIntent(MwPref.numFeedbackComment);
				}
				sendNotification(gcmmsg);
			}

			// Check if message contains a notification payload.
			if (remoteMessage.getNotification() != null) {
				Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
			}
		} else {
			Log.d(TAG, "GCM receive data null!");
		}
	}

	/**
	 * Runs ForegroundCheckTask and blocks on get() for its answer. An interrupt or a failed task
	 * leaves the result false, so callers then treat the app as background. Each call runs the
	 * task again.
	 */
	private boolean checkAppForeground() {
		boolean isFront = false;
		try {
			isFront = new ForegroundCheckTask().execute(mContext).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "checkAppForeground: " + isFront);
		return isFront;
	}

	private void sendNotification(GCMNotification gcm) {
		// Example: "25" (NEW_FASTEST_10K) falls through the record cases into
		// prepareEventNotification, and an unlisted code such as "1" goes to
		// prepareOtherNotification.
		int type = Integer.parseInt(gcm.notification_type);
		switch (type) {
		case GCMNotification.NEW_FASTEST_5K:
			//NO_BREAK!!
		case GCMNotification.NEW_FASTEST_10K:
			//NO_BREAK!!
		case GCMNotification.NEW_FASTEST_21K:
			//NO_BREAK!!
		case GCMNotification.NEW_FASTEST_42K:
			//NO_BREAK!!
		case GCMNotification.LONGEST_DISTANCE:
			//NO_BREAK!!
		case GCMNotification.LONGEST_TIME:
			prepareEventNotification(gcm);
			break;
		case GCMNotification.NEW_COMMENT:
			prepareCommentNotification(gcm);
			break;
		// A high-level command runs directly only while the app is in front; otherwise it is shown
		// as an ordinary notification.
		case GCMNotification.GCM_COMMAND_MODE_HIGHLV:
			if (checkAppForeground()) {
				prepareCommandApp(gcm);
			} else {
				prepareOtherNotification(gcm);
			}
			break;
		case GCMNotification.GCM_COMMAND_MODE:
			prepareCommandInfo(gcm);
			break;
		case GCMNotification.MESSAGE_PUSH:
			prepareMessageChannel(gcm);
			break;
		default:
			prepareOtherNotification(gcm);
			break;
		}
	}

	/**
	 * The command comes from cmd_app inside the extra JSON. If parsing fails it stays empty, and
	 * the broadcast is still sent with an empty string.
	 */
	private void prepareCommandApp(GCMNotification gcm) {
		String cmdApp = "";
		try {
			JSONObject obj = new JSONObject(gcm.extra);
			cmdApp = obj.getString("cmd_app");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setAction("do_cmd");
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("cmd_info", cmdApp);
		sendBroadcast(intent);
	}

	private void prepareCommandInfo(GCMNotification gcm) {
		Intent intent = new Intent();
		intent.setAction("do_cmd");
		intent.setPackage(getPackageName());
		intent.putExtra("cmd_info", gcm.cmdInfo);
		sendBroadcast(intent);
	}

	public static final String ACTION_PUSH_MESSAGE = "ACTION_PUSH_MESSAGE";
	public static final String FCM_MESSAGE_CHANNEL = "FCM_MESSAGE_CHANNEL";
	public static final String FCM_MESSAGE_CHANNEL_ID = "FCM_MESSAGE_CHANNEL_ID";
	/**
	 * Tells an open screen that a message arrived on the channel named by link_id, and passes the
	 * parsed channel object along.
	 */
	private void prepareNewMessageIntent(GCMNotification gcm) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PUSH_MESSAGE);
		intent.putExtra(FCM_MESSAGE_CHANNEL_ID, gcm.link_id);
		intent.putExtra(FCM_MESSAGE_CHANNEL, gcm.getMessageChannel());
		sendBroadcast(intent);
	}

	public static final String FCM_TYPE = "FCM_TYPE";
	public static final String FCM_UID = "FCM_UID";
	private void prepareMessageChannel(GCMNotification gcm) {
		Intent intent = new Intent(this, MWMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// number stays 1 unless the app is in background, in which case MwPref records this
		// message under the channel id and returns how many are stored for it.
		int number = 1;
		MwPref.notificationUid += 1;
		
		String act = "0";
		int type = Integer.parseInt(gcm.notification_type);
		intent.putExtra(FCM_TYPE, gcm.notification_type);
		switch (type) {
		case GCMNotification.MESSAGE_PUSH:
			act = gcm.link_id;
			intent.putExtra(FCM_UID, gcm.link_id);
			if (!checkAppForeground()) {
				number = _pref.updateNotificationIdWithMessage(act, gcm.message);
				intent.putExtra(FCM_MESSAGE_CHANNEL, gcm.getMessageChannel());
			}
			break;
		default:
			intent.putExtra(FCM_UID, "0");
			break;
		}

		// In foreground the new message is broadcast in-app, and prepareNotificationCompat returns
		// early, so no system notification appears.
		if (checkAppForeground()) {
			prepareNewMessageIntent(gcm);
		}

		prepareNotificationCompat(intent, gcm.message, act, number);
	}

	public static final String FCM_EXTRA_DISTANCE = "FCM_EXTRA_DISTANCE";
	public static final String FCM_EXTRA_DURATION = "FCM_EXTRA_DURATION";

	public static final String FCM_EXTRA_YEAR = "FCM_EXTRA_YEAR";
	public static final String FCM_EXTRA_MONTH = "FCM_EXTRA_MONTH";
	/**
	 * Each call takes a fresh id from the static notificationUid counter, so these notifications
	 * do not replace one another and always carry a count of 1. CREATE_RECORD opens with recordId
	 * and CLUB_INVITED with inviteId.
	 */
	private void prepareOtherNotification(GCMNotification gcm) {
		Intent intent = new Intent(this, MWMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		MwPref.notificationUid += 1;
		int type = Integer.parseInt(gcm.notification_type);
		intent.putExtra(FCM_TYPE, gcm.notification_type);
		switch (type) {
		case GCMNotification.CREATE_RECORD:
			intent.putExtra(FCM_UID, gcm.recordId);
			break;
		case GCMNotification.CLUB_INVITED:
			intent.putExtra(FCM_UID, gcm.inviteId);
			break;
		default:
			intent.putExtra(FCM_UID, "0");
			break;
		}

		prepareNotificationCompat(intent, gcm.message, String.valueOf(MwPref.notificationUid), 1);
	}

	/**
	 * Keyed by link_id, so repeated events for one id stack into one notification. Without
	 * link_id, all of them share id "0" and get no detail extras.
	 */
	private void prepareEventNotification(GCMNotification gcm) {
		Intent intent = new Intent(this, MWMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		int number = 1;
		String act = "0";
		intent.putExtra(FCM_TYPE, gcm.notification_type);
		if (gcm.link_id != null) {
			act = gcm.link_id;
			if (!checkAppForeground()) {
				number = _pref.updateNotificationIdWithMessage(act, gcm.message);
			}
			intent.putExtra(FCM_UID, gcm.link_id);

			try {
				// The distance, duration, year and month values in extra are optional, and each is
				// copied only when present. A parse failure keeps the extras already copied.
				JSONObject obj = new JSONObject(gcm.extra);
				if (!obj.isNull("distance"))
					intent.putExtra(FCM_EXTRA_DISTANCE, obj.getInt("distance"));
				if (!obj.isNull("duration"))
					intent.putExtra(FCM_EXTRA_DURATION, obj.getInt("duration"));
				if (!obj.isNull("year"))
					intent.putExtra(FCM_EXTRA_YEAR, obj.getInt("year"));
				if (!obj.isNull("month"))
					intent.putExtra(FCM_EXTRA_MONTH, obj.getInt("month"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		prepareNotificationCompat(intent, gcm.message, act, number);
	}

	private void prepareCommentNotification(GCMNotification gcm) {
		Intent intent = new Intent(this, MWMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		int number = 1;
		String act = "0";
		intent.putExtra(FCM_TYPE, gcm.notification_type);
		// Same keying as event notifications: link_id names the notification, and its stored count
		// drives the inbox view.
		if (gcm.link_id != null) {
			act = gcm.link_id;
			if (!checkAppForeground()) {
				number = _pref.updateNotificationIdWithMessage(act, gcm.message);
			}
			intent.putExtra(FCM_UID, gcm.link_id);
		}

		prepareNotificationCompat(intent, gcm.message, act, number);
	}

	@SuppressLint("NewApi")
	private void prepareNotificationCompat(Intent intent, String message, String notificationId, int number) {
		if (checkAppForeground()) {
			return;
		}
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
		Log.d(TAG, "prepareNotificationCompat, " + message + ", " + notificationId + ", " + number);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On O and later, one high-importance channel per id is created on first use and named
			// with the id itself.
			NotificationChannel channel = notificationManager.getNotificationChannel(notificationId);
			if (channel == null) {
				channel = new NotificationChannel(notificationId, notificationId, NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(channel);
			}

		}

		int notificationIdInt = Integer.valueOf(notificationId);
		Log.e(TAG, "prepareNotificationCompat>> " + notificationIdInt);
		PendingIntent contentIntent = Consts.genPendingIntent(mContext, notificationIdInt, intent);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, notificationId);

		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		
		mBuilder.setContentTitle(getString(R.string.app_name));
		mBuilder.setContentText(message);
		mBuilder.setSound(soundUri);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		mBuilder.setAutoCancel(true);


		// Pending Intent for the notification dismissal
		PendingIntent dismissIntent = createGCMIntent(this,
				notificationId, GCMDismissedReceiver.INTENT_NOTIFICATION_DISMISS);
		// Swiping the notification away and tapping Dismiss fire the same intent. Either way,
		// GCMDismissedReceiver clears MwPref's stored state and deletes the channel for this id.
		mBuilder.setDeleteIntent(dismissIntent);
		mBuilder.addAction(R.drawable.ic_home_more, "Dismiss", dismissIntent);
			// With more than one stored message, the text becomes an expand hint and the inbox
			// lines come from MwPref for this id. Example: three stored messages under id 42 give
			// number 3 and three lines.
			if (number > 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mBuilder.setContentText(getString(R.string.swipe_down_to_expand));
					mBuilder.setNumber(number);
					mBuilder.setStyle(prepareInboxStyleNew(notificationId));
				} else {
					mBuilder.setContentText(String.format("%d new messages.", number));
				}
			}

		Notification mNotification = mBuilder.build();

		// Assigning flags replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		Log.e(TAG, "notify: " + notificationId);
		notificationManager.notify(Integer.valueOf(notificationId), mNotification);
		// Starting in foreground and then stopping with DETACH leaves the notification posted but
		// no longer tied to this service's lifetime.
		startForeground(Integer.valueOf(notificationId), mNotification);
		ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
		wakeUpScreen();
	}

	public static final String ACTION_FEEDBACK = "ACTION_FEEDBACK";
	private void prepareFeedbackIntent(int counter) {
		Intent intent = new Intent();
		intent.setAction(ACTION_FEEDBACK);
		intent.putExtra(ACTION_FEEDBACK, counter);
		sendBroadcast(intent);
	}
	
	/**
	 * The action and the extra key are both intentName, which is what GCMDismissedReceiver
	 * switches on and reads back.
	 */
	private PendingIntent createGCMIntent(Context context, String notificationId, String intentName) {
		Log.d(TAG, "createGCMIntent: " + notificationId + ", intentKey: " + intentName);

		Intent intent = new Intent(context, GCMDismissedReceiver.class);
		intent.putExtra(intentName, notificationId);
		intent.setAction(intentName);
		int uid = Integer.valueOf(notificationId);
		Log.e(TAG, "createGCMIntent>> " + uid);
		PendingIntent contentIntent = Consts.genPendingIntent(mContext, uid, intent);

		return contentIntent;
	}

	/**
	 * Each message MwPref stored for this id becomes one line, in the order returned.
	 */
	private NotificationCompat.InboxStyle prepareInboxStyleNew(String actMsg) {
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		// check notification messages
		ArrayList<String> msgArray = new ArrayList<String>(_pref.getNotificationMessages(actMsg));
		// Moves events into the expanded layout
		for (String temp : msgArray) {
			inboxStyle.addLine(temp);
		}
		return inboxStyle;
	}

	private void wakeUpScreen() {
		// for wake up cpu when device sleep mode at view message from GCM service
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is released right after it is acquired. ACQUIRE_CAUSES_WAKEUP turns the screen
		// on at acquisition, and nothing keeps the device awake afterwards.
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

		wl.acquire();
		wl.release();
	}
}
