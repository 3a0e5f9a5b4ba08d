/*
 * Collects the discount notice texts from a cart JSON object into a list of strings. newInstance
 * always returns an object. Its list stays null unless mw-discount holds a non-empty array.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartNotice {
    private ArrayList<String> notices;

    public void setNotices(ArrayList<String> notices) {
        this.notices = notices;
    }

    public ArrayList<String> getNotices() {
        return notices;
    }


	/**
	 * Parse JSONObject for a single instance
	 *
	 * @param jsonObject
	 * @return instance, never null
	 */
	public static MallCartNotice newInstance(JSONObject jsonObject) {
		MallCartNotice mallCartNotice = new MallCartNotice();

		try {
			// A missing, JSON null or empty-string mw-discount value leaves notices null.
			if (!jsonObject.isNull("mw-discount") && !jsonObject.get("mw-discount").equals("")
					&& jsonObject.get("mw-discount") != null) {
				// If the value is not an array, getJSONArray throws and the catch leaves notices
				// null.
				JSONArray jsonArray = jsonObject.getJSONArray("mw-discount");
				if (jsonArray != null && jsonArray.length() > 0) {
					ArrayList<String> notices = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is stored through toString, so a numeric entry 5 becomes
						// "5".
						notices.add(jsonArray.get(i).toString());
					}
					mallCartNotice.setNotices(notices);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mallCartNotice;
	}
}
