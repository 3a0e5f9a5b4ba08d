/*
 * Holds one cart fee as a label and an amount, both kept as strings, and builds lists of them from
 * a JSON array. getInstances walks the array and hands each element to newInstance, keeping only
 * the entries it accepts.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartFee {
    private String label;
    private String amount;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }


	/**
	 * Parse JSONArray into a list
	 *
	 * @param jsonArray
	 * @return list
	 */
	public static ArrayList<MallCartFee> getInstances(JSONArray jsonArray) {
		// The list is created up front, so callers get an empty list rather than null when the
		// array is null or empty, or when the first element fails to parse.
		ArrayList<MallCartFee> mallCartFees = new ArrayList<>();
		try {
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					MallCartFee mallCartFee = newInstance(jsonArray.getJSONObject(i));
					if (mallCartFee != null) {
						mallCartFees.add(mallCartFee);
					}
				}
			}
		} catch (JSONException e1) {
			// A JSONException here, for example from an element that is not an object, ends the
			// loop. Entries parsed before it stay in the returned list.
			e1.printStackTrace();
		}

		return mallCartFees;
	}


	/**
	 * Parse JSONObject for a single instance
	 *
	 * @param jsonObject
	 * @return instance or null if invalid
	 */
	private static MallCartFee newInstance(JSONObject jsonObject) {
		MallCartFee mallCartFee = null;

		try {
			// Both keys must be present and not JSON null. Otherwise this returns null and
			// getInstances drops the entry.
			if (!jsonObject.isNull("fee_label") && !jsonObject.isNull("fee_amount")) {

				mallCartFee = new MallCartFee();
				mallCartFee.setLabel(jsonObject.getString("fee_label"));
				mallCartFee.setAmount(jsonObject.getString("fee_amount"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mallCartFee;
	}
}
