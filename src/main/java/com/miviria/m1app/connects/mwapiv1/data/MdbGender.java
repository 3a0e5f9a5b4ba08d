/*
 * Builds a list of genders from the gender_list array of a JSON response, skipping entries without
 * an id or a name.
 */
package com.miviria.m1app.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdbGender extends MdbObj {
	
	public MdbGender() {
		
	}

	public static ArrayList<MdbGender> getInstances(String json) {
		ArrayList<MdbGender> mGenderList = new ArrayList<MdbGender>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing or JSON null gender_list gives an empty list rather than an error.
			if (!jsonObject.isNull("gender_list")) {
			JSONArray genderArray = jsonObject.getJSONArray("gender_list");
			for(int i = 0;i < genderArray.length(); i++){
				JSONObject gender = genderArray.getJSONObject(i);
				if (gender.isNull("id") || gender.isNull("name"))
				    continue;
				MdbGender mGender = new MdbGender();
				mGender.setId(gender.getString("id"));
				mGender.setName(gender.getString("name"));
				mGenderList.add(mGender);
			}
		 }
		} catch (JSONException e) {
			// Invalid JSON yields an empty list; a failure partway through the array keeps the
			// genders already added.
			e.printStackTrace();
		}
		return mGenderList;		
	}
	
}
