package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shipping way offered at checkout, from the "shipways" array of the checkout fields. Same
 * shape as Payment, without the sub method.
 */
public class ShipWay {
	private String method;
	private String title;

	public void setMethod(String s) {
		method = s;
	}
	public String getMethod() {
		return method;
	}
	public void setTitle(String s) {
		title = s;
	}
	public String getTitle() {
		return title;
	}

	/**
	 * Returns an empty list for null input. Entries without method or title are skipped.
	 */
	public static ArrayList<ShipWay> getInstances(JSONArray jArray) {
		ArrayList<ShipWay> arrayList = new ArrayList<ShipWay>();
		if (jArray != null) {
			// One try wraps the whole array, so the first malformed entry ends the loop and later
			// entries are lost.
			try {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					// isNull is true both for a missing key and for JSON null, so either skips the
					// entry.
					if(!jObject.isNull("method") && !jObject.isNull("title")) {
						ShipWay shipWay = new ShipWay();
						shipWay.setMethod(jObject.getString("method"));
						shipWay.setTitle(jObject.getString("title"));
						arrayList.add(shipWay);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
}
