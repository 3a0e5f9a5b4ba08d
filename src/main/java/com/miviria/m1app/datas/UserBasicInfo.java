package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user in a list of likes or of accounts to log in to: uid, name, icon URL and last login time.
 */
public class UserBasicInfo {
	private long uid;
	private String name;
	private String icon;
	private String loginTime;

	/**
	 * Reads the users of an array of {uid, name, icon, login_time}; entries without uid or name
	 * are skipped. Never null.
	 */
	public static ArrayList<UserBasicInfo> getInstance(JSONArray array) {
		ArrayList<UserBasicInfo> users = new ArrayList<UserBasicInfo>();
		if (array == null) return users;
		for (int i = 0; i < array.length(); i++) {
			// The try is per entry, so a malformed entry is skipped and the rest are still read.
			try {
				JSONObject obj = array.getJSONObject(i);
				if (obj.isNull("uid") || obj.isNull("name"))
					continue;
				UserBasicInfo user = new UserBasicInfo();
				user.setUid(obj.getLong("uid"));
				user.setName(obj.getString("name"));
				// icon stays null when the entry has none, so callers of getIcon must allow null.
				if (!obj.isNull("icon"))
					user.setIcon(obj.getString("icon"));
				// loginTime is never null for a user read here; a missing or null login_time
				// becomes an empty string.
				user.loginTime = obj.isNull("login_time") ? "" : obj.getString("login_time");
				users.add(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return users;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLoginTime() {
		return loginTime;
	}
}
