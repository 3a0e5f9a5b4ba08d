/*
 * Holds one user's streak of consecutive sport activity: a user id, start and end values, and a
 * length in days. getInstances parses a JSON object and builds an instance only when all four keys
 * are present and non-null.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsecutiveSport {
	long uid;
	long consecutive_start;
	long consecutive_end;
	long duration_days;
	
	public void setUid(long u) {
		uid = u;
	}
	
	public long getUid() { return uid; }
	
	public void setConsecutive_start(long u) {
		consecutive_start = u;
	}
	
	public long getConsecutive_start() { return consecutive_start; }
	
	public void setConsecutive_end(long u) {
		consecutive_end = u;
	}
	
	public long getConsecutive_end() { return consecutive_end; }
	
	public void setDuration_days(long u) {
		duration_days = u;
	}
	
	public long getDuration_days() { return duration_days; }
	
	public static ConsecutiveSport getInstances(String data) {
		// Stays null for empty input, unparsable JSON or any missing key.
		ConsecutiveSport rtInf = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject obj = new JSONObject(data);
				if (!obj.isNull("user_id") &&
						!obj.isNull("duration_days") &&
						!obj.isNull("consecutive_start") &&
						!obj.isNull("consecutive_end")) {
					// The object exists before the getLong calls, so a non-numeric value that
					// makes one of them throw leaves a partly filled instance to be returned.
					rtInf = new ConsecutiveSport();
					rtInf.setUid(obj.getLong("user_id"));
					rtInf.setDuration_days(obj.getLong("duration_days"));
					rtInf.setConsecutive_start(obj.getLong("consecutive_start"));
					rtInf.setConsecutive_end(obj.getLong("consecutive_end"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return rtInf;
	}
}
