/*
 * Parses the JSON payload of a push message into a holder of nullable string fields plus an
 * optional MyMessageChannel. It also defines the integer codes that MyFcmListenerService compares
 * against notification_type. The event codes run from 0 to 34, with 99 for experiment feedback.
 * The command and message-push codes 101, 102, 200 and 201 share the same numbering, and none of
 * these values repeat, so one switch can separate every case. Parsing goes from the string
 * overload to the JSONObject overload.
 */
package com.miviria.m1app.services.gcm;

import android.util.Log;

import com.miviria.m1app.datas.MyMessage;
import com.miviria.m1app.datas.MyMessageChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotification {
	private static final String TAG = GCMNotification.class.getSimpleName();
	
	public static final int UNKNOWN = 0;
	public static final int CREATE_RECORD = 1;
	public static final int NEW_COMMENT = 2;
	public static final int FRIEND_FOLLOWED = 3;
	public static final int CLUB_INVITED = 4;
	public static final int CLUB_ANNOUNCE = 5;
	public static final int CLICK_LIKE = 6;
	public static final int POST_SHARE = 7;
	public static final int RACE_PLAIN = 8;
	public static final int COMMENT_ALSO = 9;
	public static final int RUNWITH_INVITED = 10;
	public static final int FEEDBACK_NEW = 11;
	public static final int SHOES_REVIEW_STATUS = 12;
	public static final int RACE_REVIEW_STATUS = 13;
	public static final int SHARE_CONVERT_FEEDBACK = 14;
	public static final int LIKE_COMMENT = 15;
	public static final int RACE_SIGNUP = 16;
	public static final int FOUND_FB_FRIEND = 17;
	public static final int FB_FRIEND_SIGNUP = 18;
	public static final int USER_REPORT = 19;
	public static final int RANK_MOVE_UP = 20;
	public static final int RANK_OVERTAKEN = 21;
	public static final int CLUB_POST = 22;
	public static final int GARMIN_SYNC = 23;
	public static final int NEW_FASTEST_5K = 24;
	public static final int NEW_FASTEST_10K = 25;
	public static final int NEW_FASTEST_21K = 26;
	public static final int NEW_FASTEST_42K = 27;
	public static final int LONGEST_DISTANCE = 28;
	public static final int LONGEST_TIME = 29;
	public static final int MONTH_GOAL_COMPLETE = 30;
	public static final int FIRST_RECORD = 31;
	public static final int RUN_ACCUMULATE_50K = 32;
	public static final int RUN_ACCUMULATE_500K = 33;
	public static final int GAME_UNQUALIFIED = 34;
	
	public static final int EXPERIMENT_FEEDBACK = 99;
	
	/**
	 * Each field stays null when its key is absent or JSON null. notification_type keeps the
	 * numeric code as a string, and the listener turns it into an int with Integer.parseInt.
	 */
	public String feedbackComment;
	public String message;
	public String link_id;
	public String notification_type;
	public String recordUid;
	public String recordId;
	public String clubId;
	public String inviteId;
	public String eventNum;
	public String extra;

	/**
	 * Set only when the payload has receiver_type; otherwise it stays null.
	 */
	private MyMessageChannel messageChannel;
	
	public static final int GCM_COMMAND_MODE = 201;
	public static final int GCM_COMMAND_MODE_HIGHLV = 102;
	public static final int GCM_COMMAND_MODE_NORMAL = 101;
	
	public static final int MESSAGE_PUSH = 200;

	public GCMNotification() {
	}

	public void setMessageChannel(MyMessageChannel channel) {
		messageChannel = channel;
	}

	public MyMessageChannel getMessageChannel() { return  messageChannel; }

	/**
	 * Returns null only when the text is not valid JSON. The listener drops the message in that
	 * case.
	 */
	public static GCMNotification newInstance(String json) {
		try {
			JSONObject obj;
			obj = new JSONObject(json);
			return newInstance(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		}
		return null;
	}

	public String cmdInfo;

	/**
	 * Each key is copied only when it is present and non-null. If a JSONException occurs partway,
	 * ret is still returned with the fields read so far, so callers get a partly filled instance
	 * rather than null.
	 */
	public static GCMNotification newInstance(JSONObject jsonObj) {
		GCMNotification ret = null;
		try {
			ret = new GCMNotification();
			if (!jsonObj.isNull("message"))
				ret.message = jsonObj.getString("message");

			if (!jsonObj.isNull("feedbackComment"))
				ret.feedbackComment = jsonObj.getString("feedbackComment");
			
			if (!jsonObj.isNull("link_id"))
				ret.link_id = jsonObj.getString("link_id");
			if (!jsonObj.isNull("notification_type"))
				ret.notification_type = jsonObj.getString("notification_type");
			if (!jsonObj.isNull("recordUid"))
				ret.recordUid = jsonObj.getString("recordUid");
			if (!jsonObj.isNull("recordId"))
				ret.recordId = jsonObj.getString("recordId");
			
			if (!jsonObj.isNull("clubId"))
				ret.clubId = jsonObj.getString("clubId");
			if (!jsonObj.isNull("inviteId"))
				ret.inviteId = jsonObj.getString("inviteId");

			// The JSON key is event_num, but the value goes into eventNum.
			if (!jsonObj.isNull("event_num"))
				ret.eventNum = jsonObj.getString("event_num");

			if (!jsonObj.isNull("extra"))
				ret.extra = jsonObj.getString("extra");

			// receiver_type decides which id names the channel: 1 takes target_id and any other
			// value takes sender_id. Either one overwrites the link_id read above. Example:
			// receiver_type 1 with target_id 42 gives link_id "42" and a channel with id 42 and
			// type 1. If the chosen id key is missing, the channel id stays 0 and link_id keeps
			// its earlier value.
			if (!jsonObj.isNull("receiver_type")) {
				long channelType = jsonObj.getLong("receiver_type");
				long channelId = 0L;
				if (channelType == 1) {
					if (!jsonObj.isNull("target_id")) {
						ret.link_id = jsonObj.getString("target_id");
						// The same key is read twice: as a string for link_id, which the listener
						// uses as the notification id, and as a long for the channel.
						channelId = jsonObj.getLong("target_id");
					}
				} else {
					if (!jsonObj.isNull("sender_id")) {
						ret.link_id = jsonObj.getString("sender_id");
						channelId = jsonObj.getLong("sender_id");
					}
				}

				MyMessageChannel channel = new MyMessageChannel(channelId);
				channel.setChannelType(channelType);
				if (!jsonObj.isNull("name")) {
					channel.setChannelName(jsonObj.getString("name"));
				}
				if (!jsonObj.isNull("count")) {
					channel.setChannelMemberCount(jsonObj.getLong("count"));
				}
				// The nested msg_obj becomes the channel's last message through
				// MyMessage.newInstance.
				if (!jsonObj.isNull("msg_obj")) {
					JSONObject lastJson = jsonObj.getJSONObject("msg_obj");
					MyMessage lastMessage = MyMessage.newInstance(lastJson);
					channel.setLastMessage(lastMessage);
				}

				ret.setMessageChannel(channel);
			}

			// cmd_info is read whether or not receiver_type is present. The listener broadcasts it
			// for GCM_COMMAND_MODE.
			if (!jsonObj.isNull("cmd_info")) {
				ret.cmdInfo = jsonObj.getString("cmd_info");
				Log.d(TAG, "cmd_info>> " + ret.cmdInfo);
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		}
		
		return ret;
	}
}
