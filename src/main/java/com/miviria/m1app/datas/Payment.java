/*
 * Builds Payment entries of method, sub-method and title from a JSON array, keeping only the
 * objects that have all three keys.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	private String method;
	private String methodSub;
	private String title;
	
	public void setMethod(String s) {
		method = s;
	}
	public String getMethod() {
		return method;
	}
	public void setMethodSub(String s) {
		methodSub = s;
	}
	public String getMethodSub() {
		return methodSub;
	}
	public void setTitle(String s) {
		title = s;
	}
	public String getTitle() {
		return title;
	}
	
	/**
	 * Never returns null. A null or empty array gives an empty list, and a JSONException ends the
	 * loop but keeps the payments already added.
	 */
	public static ArrayList<Payment> getInstances(JSONArray jArray) {
		ArrayList<Payment> arrayList = new ArrayList<Payment>();
		if (jArray != null) {
			try {
				if (jArray.length() > 0) {
					Payment payment;
					for (int i = 0; i < jArray.length(); i++) {				
						payment = newInstance(jArray.getJSONObject(i));
						if(payment != null) {
							arrayList.add(payment);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
	
	/**
	 * Returns null unless method, sub_method and title are all present and non-null, so
	 * getInstances skips such objects.
	 */
	private static Payment newInstance(JSONObject jObject) {
		Payment payment = null;
		try {
			if(!jObject.isNull("method") && !jObject.isNull("sub_method") && !jObject.isNull("title")) {
				payment = new Payment();
				payment.setMethod(jObject.getString("method"));
				payment.setMethodSub(jObject.getString("sub_method"));
				payment.setTitle(jObject.getString("title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return payment;
	}
}
