package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Charity that an invoice can be donated to, from the "donate_list" array of the checkout fields.
 */
public class DonateUnit {
	private String code;
	private String name;

	public void setCode(String s) {
		code = s;
	}
	public String getCode() {
		return code;
	}
	public void setName(String s) {
		name = s;
	}
	public String getName() {
		return name;
	}

	/**
	 * Returns an empty list for null input. Entries without code or name are skipped.
	 */
	public static ArrayList<DonateUnit> getInstances(JSONArray jArray) {
		ArrayList<DonateUnit> arrayList = new ArrayList<DonateUnit>();
		if (jArray != null) {
			// A JSONException ends the loop; the charities read before it are still returned.
			try {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					// isNull is true both for an absent key and for a JSON null.
					if(!jObject.isNull("code") && !jObject.isNull("name")) {
						DonateUnit unit = new DonateUnit();
						unit.setCode(jObject.getString("code"));
						unit.setName(jObject.getString("name"));
						arrayList.add(unit);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
}
