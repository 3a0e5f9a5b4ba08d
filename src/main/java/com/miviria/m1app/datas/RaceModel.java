/*
 * Builds race summaries from a server JSON object. Each entry of a races array, or a single race
 * object, becomes a RaceModel with its id, name, dates, logo, score, join count, place, item list,
 * sign-up and online-marathon settings, status and past score. getInstances and createInstances
 * both hand off to the private newInstance, which treats every key except race_id as optional.
 * RaceItem.newInstance parses the nested item array and Race.PastScore.newInstance parses the past
 * score.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceModel {
	
	public static final int RACE_STATUS_NEW = 1;
	public static final int RACE_STATUS_UPDATE = 2;
	
	private String raceId;
	private String raceLogo;
	private float raceScore;
	private	String raceName;
	private String raceDate;
	private	String raceSignDate;
	private String raceSignEnd;
	private	long raceJoinNumber;
	private String racePlace;
	/**
	 * Stays null when race_items is absent, so getRaceItems can return null. When the key is
	 * present, this is the list built by RaceItem, with bad entries already dropped.
	 */
	private ArrayList<RaceItem> raceItems;
    private int oneKeySignUpId;
	private int onlineMarathonId;
	private boolean onlineMarathonOpen;
	private int currentStatus;
	Race.PastScore pastScore;
	
	/**
	 * These defaults hold for any key absent from the JSON; pastScore stays null unless past_score
	 * is given.
	 */
	public RaceModel() {
		raceScore = 0.0f;
        oneKeySignUpId = 0;
        onlineMarathonId = 0;
		onlineMarathonOpen = false;
        currentStatus = 0;
        pastScore = null;
	}

	public void setPastScore(Race.PastScore past) {
		this.pastScore = past;
	}

	public Race.PastScore getPastScore() {
		return this.pastScore;
	}
	
	public void setCurrentStatus(int status) {
		this.currentStatus = status;
	}

	public int getCurrentStatus() {
		return this.currentStatus;
	}
	
	public void setRaceSignDate(String date) {
		this.raceSignDate = date;
	}
	
	public String getRaceSignDate() {
		return this.raceSignDate;
	}
	
	public void setRaceSignEnd(String date) {
		this.raceSignEnd = date;
	}
	
	public String getRaceSignEnd() {
		return this.raceSignEnd;
	}	
	
	public void setRaceScore(float score) {
		this.raceScore = score;
	}
	
	public float getRaceScore() {
		return this.raceScore;
	}
	
	public void setRaceLogo(String raceLogo) {
		this.raceLogo = raceLogo;
	}	
	
	public String getRaceLogo() {
		return this.raceLogo;
	}
	
	public void setRaceId(String raceId) {
		this.raceId = raceId;
	}
	
	public String getRaceId() {
		return this.raceId;
	}
	
	public void setRaceName(String raceName) {
		this.raceName = raceName;
	}
	
	public String getRaceName() {
		return this.raceName;
	}
	
	public void setRaceDate(String raceDate) {
		this.raceDate = raceDate;
	}	
	
	public String getRaceDate() {
		return this.raceDate;
	}
	
	public void setRaceJoinNumber(long joinNumber) {
		this.raceJoinNumber = joinNumber;
	}
	
	public long getRaceJoinNumber() {
		return raceJoinNumber;
	}
	
	public void setRacePlace(String place) {
		this.racePlace = place;
	}
	
	public String getRacePlace() {
		return this.racePlace;
	}
	
	public void setRaceItems(ArrayList<RaceItem> raceItems) {
		this.raceItems = raceItems;
	}
	
	public ArrayList<RaceItem> getRaceItems() {
		return this.raceItems;
	}

    public int getOneKeySignUpId() {
        return oneKeySignUpId;
    }

    public void setOneKeySignUpId(int oneKeySignUpId) {
        this.oneKeySignUpId = oneKeySignUpId;
    }

	public int getOnlineMarathonId() {
		return onlineMarathonId;
	}

	public void setOnlineMarathonId(int onlineMarathonId) {
		this.onlineMarathonId = onlineMarathonId;
	}

	public boolean isOnlineMarathonOpen() {
		return onlineMarathonOpen;
	}

	public void setOnlineMarathonOpen(boolean onlineMarathonOpen) {
		this.onlineMarathonOpen = onlineMarathonOpen;
	}

	/**
	 * Returns null when race_id is absent or null. A JSONException from a later getter, such as a
	 * non-numeric race_join_number, is caught below, so the model comes back with only the fields
	 * read before that point.
	 */
	private static RaceModel newInstance(JSONObject data) {
		
		RaceModel model = null;
		
		try {
			if(data.isNull("race_id")) {
				return model;
			}
			
			model = new RaceModel();
			
			model.setRaceId(data.getString("race_id"));
			
			if(!data.isNull("race_name"))
				model.setRaceName(data.getString("race_name"));
			if(!data.isNull("race_date"))
				model.setRaceDate(data.getString("race_date"));
			if(!data.isNull("race_signup_date"))
				model.setRaceSignDate(data.getString("race_signup_date"));
			if(!data.isNull("race_signup_end"))
				model.setRaceSignEnd(data.getString("race_signup_end"));
			if(!data.isNull("race_logo"))
				model.setRaceLogo(data.getString("race_logo"));
			if(!data.isNull("race_join_number"))
				model.setRaceJoinNumber(data.getLong("race_join_number"));
			if(!data.isNull("race_place"))
				model.setRacePlace(data.getString("race_place"));
			// The score is read as a string and parsed, so a numeric JSON value also works. Text
			// that is not a number leaves the score at its default.
			if(!data.isNull("race_score")) {
				try {
					model.setRaceScore(Float.parseFloat(data.getString("race_score")));
				} catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if(!data.isNull("race_items"))
				model.setRaceItems(RaceItem.newInstance(data.getJSONArray("race_items")));
            if(!data.isNull("one_key_sign_up_id"))
                model.setOneKeySignUpId(data.getInt("one_key_sign_up_id"));
			if(!data.isNull("online_marathon_id"))
				model.setOnlineMarathonId(data.getInt("online_marathon_id"));
			// Any integer other than 1, such as 0 or 2, leaves the flag false.
			if(!data.isNull("online_marathon_open"))
				model.setOnlineMarathonOpen(data.getInt("online_marathon_open")==1); // 1 -> open
			if(!data.isNull("current_status"))
				model.setCurrentStatus(data.getInt("current_status"));
			if(!data.isNull("past_score"))
				model.setPastScore(Race.PastScore.newInstance(data.getJSONObject("past_score")));
			
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return model;
	}
	
	/**
	 * Reads the races array; a missing key gives an empty list. An element that is not an object
	 * stops the loop but keeps earlier models, and entries without race_id are skipped.
	 */
	public static ArrayList<RaceModel> getInstances(JSONObject data) {
		
		ArrayList<RaceModel> array = new ArrayList<RaceModel>();
		
		try {
			JSONArray json = data.getJSONArray("races");
			for(int i=0; i<json.length(); ++i) {
				RaceModel model = newInstance(json.getJSONObject(i));
				if(model!=null) {
					array.add(model);
				}
			}			
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return array;
	}
	
	/**
	 * Wraps a single race object in a list so callers can treat it like the output of
	 * getInstances. The list is empty when data has no race_id.
	 */
	public static ArrayList<RaceModel> createInstances(JSONObject data) {
		
		ArrayList<RaceModel> array = new ArrayList<RaceModel>();
		
		RaceModel model = newInstance(data);
		if(model!=null) {
			array.add(model);
		}
		
		return array;
	}
}
