/*
 * Parses a JSON settings payload into a list of notification toggles, each pairing an integer
 * notification type with an on/off flag. getInstances reads the "setting" array and hands each
 * element to newInstance, which builds an entry only when both keys are present.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubNotification {
	public static final int NOTIFICATION_USER_COMMENT = 1; // you recieve comment notification
	public static final int NOTIFICATION_USER_LIKE = 2; // you recieve like notification
	public static final int NOTIFICATION_CLUB_UPLOAD_RECORD = 30; // user uploaded a record
	public static final int NOTIFICATION_CLUB_NEW_CHAT = 31;
	public static final int NOTIFICATION_CLUB_MISC = 32;
	
	public static final int NOTIFICATION_OFF = 0;
	public static final int NOTIFICATION_ON = 1;
	
	int notify_type;
	int on_off;
	
	public void setNotify_type(int o) {
		notify_type = o;
	}
	
	public int getNotify_type() { return notify_type; }
	
	public void setOn_off(int o) {
		on_off = o;
	}
	
	/**
	 * True only when the stored value equals NOTIFICATION_ON (1), so 0 or any other number, such
	 * as 2, reads as off.
	 */
	public boolean getOn_off() { 
		return (on_off == NOTIFICATION_ON);
	}
	
	public static ArrayList<ClubNotification> getInstances(String data) {
		ArrayList<ClubNotification> rtInf = new ArrayList<ClubNotification>();
		// Null or empty input, or a missing "setting" key, yields an empty list rather than null;
		// a JSONException stops the loop but keeps entries already added.
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject obj = new JSONObject(data);
				if (!obj.isNull("setting")) {
					JSONArray array = obj.getJSONArray("setting");
					for (int i = 0; i < array.length(); i++) {
						ClubNotification notes = newInstance(array.getJSONObject(i));
						if (notes != null) {
							rtInf.add(notes);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return rtInf;
	}

	private static ClubNotification newInstance(JSONObject obj) {
		ClubNotification rt = null;
		try {
			// An element lacking either key returns null, and the caller skips it.
			if (!obj.isNull("notify_type") && !obj.isNull("on_off")) {
				rt = new ClubNotification();
				rt.setNotify_type(obj.getInt("notify_type"));
				rt.setOn_off(obj.getInt("on_off"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rt;
	}
}
