package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convenience-store type offered for store pickup, from the "cvstype" array of the checkout
 * fields. Same shape as Payment, without the sub method.
 */
public class CvsType {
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
	public static ArrayList<CvsType> getInstances(JSONArray jArray) {
		ArrayList<CvsType> arrayList = new ArrayList<CvsType>();
		if (jArray != null) {
			// A JSONException, such as an element that is not an object, ends the loop; the types
			// read before it are still returned.
			try {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					// isNull is true both for an absent key and for a JSON null.
					if(!jObject.isNull("method") && !jObject.isNull("title")) {
						CvsType cvsType = new CvsType();
						cvsType.setMethod(jObject.getString("method"));
						cvsType.setTitle(jObject.getString("title"));
						arrayList.add(cvsType);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
}
