/*
 * Holds one weight reading (timestamp, weight, BMI) and parses a list of readings from a JSON
 * response. getInstances walks the "weight_array" array and passes each element to newInstance.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWeight {
	long timeStamp;
	double weight;
	double bmi;
	
	public void setTimeStamp(long timeStamp){
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Stores the raw value but returns Consts.getWeight's float result for that value.
	 */
	public float getWeight() {
		
		return Consts.getWeight(weight);
	}

	public void setBmi(double bmi) {
		this.bmi = bmi;
	}

	public double getBmi() {
		return bmi;
	}
	
	
	/**
	 * Never returns null. On empty input, a missing array or invalid JSON, it returns an empty or
	 * partly filled list.
	 */
	public static ArrayList<UserWeight> getInstances(String jsonString){
		ArrayList<UserWeight> weightList = new ArrayList<UserWeight>();
		
		if(!TextUtils.isEmpty(jsonString)){
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if(!jsonObject.isNull("weight_array")){
					JSONArray jsonArray = jsonObject.getJSONArray("weight_array");
					for(int i = 0; i < jsonArray.length(); i++){
						UserWeight weight = UserWeight.newInstance(jsonArray.getJSONObject(i));
						if(weight != null) weightList.add(weight);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return weightList;
	}
	
	/**
	 * Returns null unless "date", "weight" and "bmi" are all present and non-null.
	 */
	public static UserWeight newInstance(JSONObject jsonObject){
		UserWeight weight = null;
		
		try {
			if(!jsonObject.isNull("date") && !jsonObject.isNull("weight") && !jsonObject.isNull("bmi")){
				weight = new UserWeight();
				weight.setTimeStamp(jsonObject.getLong("date"));
				weight.setWeight(jsonObject.getDouble("weight"));
				weight.setBmi(jsonObject.getDouble("bmi"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return weight;
	}


}
