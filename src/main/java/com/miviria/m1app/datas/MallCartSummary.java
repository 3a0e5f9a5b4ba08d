/*
 * Wraps the cart's total price, kept as a string, and builds it from a JSON object through
 * newInstance.
 */
package com.miviria.m1app.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartSummary {
    private String totalPrice;

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }


	/**
	 * Parse JSONObject for a single instance
	 *
	 * @param jsonObject
	 * @return instance or null if invalid
	 */
	public static MallCartSummary newInstance(JSONObject jsonObject) {
		MallCartSummary mallCartSummary = null;

		try {
			// Without a usable total_price key the result is null, not an object holding a null
			// price.
			if (!jsonObject.isNull("total_price")) {

				mallCartSummary = new MallCartSummary();
				mallCartSummary.setTotalPrice(jsonObject.getString("total_price"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mallCartSummary;
	}
}
