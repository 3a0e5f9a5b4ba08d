/*
 * Parses a JSON string into a RaceCondition that holds an area index, four per-category race
 * counts and a sign-up value. getInstances is the only shown code that fills it; the setters and
 * getters just store and return fields. Parsing never returns null: empty input, a missing area
 * index or a parse error all give an object whose unread fields stay at their default of zero.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceCondition {

	/**
	 * Set only from area_index, and stays 0 when that key is absent or JSON null.
	 */
	private int areaIndex;
    private int raceOther=0;
    private int raceHalf=0;
    private int raceMarathon=0;
    private int raceTriathlon=0;
    private int raceSignUp = 0;

    public void setRaceSignUp(int raceSignUp) {
        this.raceSignUp = raceSignUp;
    }

    public int getRaceSignUp() {
        return raceSignUp;
    }

    public RaceCondition()
    {

    }

	public void setAreaIndex(int areaIndex) {
		this.areaIndex = areaIndex;
	}
	public int getAreaIndex() {
		return areaIndex;
	}
	public void setRaceOther(int raceOther) {
		this.raceOther = raceOther;
	}
	public int getRaceOther() {
		return raceOther;
	}
	public void setRaceMarathon(int raceMarathon) {
		this.raceMarathon = raceMarathon;
	}
	public int getRaceMarathon() {
		return raceMarathon;
	}
	public void setRaceHalf(int raceHalf) {
		this.raceHalf = raceHalf;
	}
	public int getRaceHalf() {
		return raceHalf;
	}
	public void setRaceTriathlon(int raceTriathlon) {
		this.raceTriathlon = raceTriathlon;
	}
	public int getRaceTriathlon() {
		return raceTriathlon;
	}
	
	/**
	 * Reads top-level area_index and race_sign_up, and the nested race_item_info object. If
	 * area_index is absent or null the method returns at once, so race_item_info and race_sign_up
	 * are ignored even when present. A JSONException, such as a count that is not a number, stops
	 * parsing at that point and keeps the fields already set.
	 */
	public static RaceCondition getInstances(String jsonString) {
		RaceCondition raceCondition = new RaceCondition();
		
		// Null and "" both return the all-zero default.
		if(TextUtils.isEmpty(jsonString))
			return raceCondition;
		
		try {
			JSONObject data = new JSONObject(jsonString);
			if(!data.isNull("area_index"))
				raceCondition.setAreaIndex(data.getInt("area_index"));
			else
				return raceCondition;
			
			
			// Each of the four category keys is optional, and a missing one keeps 0.
			if(!data.isNull("race_item_info")) {
				JSONObject raceInfo = data.getJSONObject("race_item_info");
				if(!raceInfo.isNull("TYPE_RACE_OTHER"))
					raceCondition.setRaceOther(raceInfo.getInt("TYPE_RACE_OTHER"));
				if(!raceInfo.isNull("TYPE_RACE_MARATHON"))
					raceCondition.setRaceMarathon(raceInfo.getInt("TYPE_RACE_MARATHON"));
				if(!raceInfo.isNull("TYPE_RACE_HALF"))
					raceCondition.setRaceHalf(raceInfo.getInt("TYPE_RACE_HALF"));
				if(!raceInfo.isNull("TYPE_RACE_TRIATHLON"))
					raceCondition.setRaceTriathlon(raceInfo.getInt("TYPE_RACE_TRIATHLON"));
			}

            if(!data.isNull("race_sign_up")) {
                raceCondition.setRaceSignUp(data.getInt("race_sign_up"));
            }
			
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return raceCondition;
	}
	
}
