/*
 * Holds one race record built from server JSON, carries part of it between Android components
 * through a Parcel, and writes part of it back out as JSON. The static factories accept a response
 * string or a JSONObject. Where a "races" array is present, they pass each element to
 * newInstance(JSONObject), which builds a Race only when both race_id and items are present. The
 * nested PastScore and PastScoreHistory types parse the score entries that this factory reads. The
 * plan state lives in two fields that setPlaned and removePlaned change together, and the item
 * lookups search the parsed race item list.
 */
package com.miviria.m1app.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Race implements Parcelable {
	/**
	 * JSON keys read by newInstance and written by genJson; a Race is built only when the ITEM_ID
	 * and ITEM_RACE_ITEMS values are both non-null.
	 */
	public static final String ITEM_ID = "race_id";
	public static final String ITEM_DATE = "date";
	public static final String ITEM_NAME = "name";
	public static final String ITEM_CITY_ID = "city_id";
	public static final String ITEM_COUNTRY_ID = "country_id";
	public static final String ITEM_PLACE = "place";
	public static final String ITEM_WEBSITE = "url";
	public static final String ITEM_LOGO = "logo_link";
	/**
	 * The value stored under this key counts as planned only when it is exactly "1" (see
	 * isPlaned).
	 */
	public static final String ITEM_ISPLANED = "isPlan";
	public static final String ITEM_DESC = "desc";
	public static final String ITEM_AVGSCORE = "avgScore";

	public static final String ITEM_PLANCOUNT = "planCount";
	public static final String ITEM_RECORDCOUNT = "recordCount";

	public static final String ITEM_RACE_ITEMS = "items";
	public static final String ITEM_PLANED_ITEMS = "PlanItems";

	public static final String ITEM_SIGNUP_DATE = "signup_date";
	public static final String ITEM_SIGNUP_END = "signup_end";
	/**
	 * newInstance also reads "ratingCount" into the long rating_count field, so _rating_count and
	 * rating_count are both filled from this one key.
	 */
	public static final String ITEM_RATING_COUNT = "ratingCount";
	/**
	 * The star counts are read as strings and then passed to Integer.parseInt, so both 12 and "12"
	 * give 12.
	 */
	public static final String ITEM_RATING_1_COUNT = "rating_1_star_count";
	public static final String ITEM_RATING_2_COUNT = "rating_2_star_count";
	public static final String ITEM_RATING_3_COUNT = "rating_3_star_count";
	public static final String ITEM_RATING_4_COUNT = "rating_4_star_count";
	public static final String ITEM_RATING_5_COUNT = "rating_5_star_count";

	public String getUrl_analysis() {
		return url_analysis;
	}

	public void setUrl_analysis(String url_analysis) {
		this.url_analysis = url_analysis;
	}

	/**
	 * Android finds a Parcelable's creator through the static field named CREATOR, so this
	 * instance is the one used when unparcelling.
	 */
	public static final Creator<Race> CREATOR = new Creator<Race>() {

		@Override
		public Race createFromParcel(Parcel source) {
			return new Race(source);
		}

		@Override
		public Race[] newArray(int size) {
			return new Race[size];
		}
	};
	/**
	 * Builds Race objects from a Parcel in the same way as CREATOR.
	 */
	public static final Parcelable.Creator<Race> CREATE = new Parcelable.Creator<Race>() { 
		public Race createFromParcel(Parcel in) { 
			return new Race(in); 
		} 
		public Race[] newArray(int size) { 
			return new Race[size]; 
		} 
	}; 

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them: fifteen strings, then six ints.
	 * A new field must be added at the same position in both methods, or every later value shifts.
	 * Fields not listed here (race items, planned item, URLs, past scores, status flags) come back
	 * at their defaults.
	 */
	private Race(Parcel in) {
		_race_id = in.readString();
		_date = in.readString();
		_name = in.readString();
		_city_id = in.readString();
		_country_id = in.readString();
		_place = in.readString();
		_web_site = in.readString();
		_logo = in.readString();
		_is_planed = in.readString();
		_desc = in.readString();
		_avg_score = in.readString();
		_plan_count = in.readString();
		_record_count = in.readString();
		_signup_date = in.readString();
		_signup_end = in.readString();
		
		// The ints come after all the strings because writeToParcel writes them in that order.
		_rating_count = in.readInt();
		_rating_1_count = in.readInt();
		_rating_2_count = in.readInt();
		_rating_3_count = in.readInt();
		_rating_4_count = in.readInt();
		_rating_5_count = in.readInt();
	}

	/**
	 * Writes only the fifteen string fields and the six star-count ints, matching the read order
	 * of the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_race_id);
		dest.writeString(_date);
		dest.writeString(_name);
		dest.writeString(_city_id);
		dest.writeString(_country_id);
		dest.writeString(_place);
		dest.writeString(_web_site);
		dest.writeString(_logo);
		dest.writeString(_is_planed);
		dest.writeString(_desc);
		dest.writeString(_avg_score);
		dest.writeString(_plan_count);
		dest.writeString(_record_count);
		dest.writeString(_signup_date);
		dest.writeString(_signup_end);
		
		dest.writeInt(_rating_count);
		dest.writeInt(_rating_1_count);
		dest.writeInt(_rating_2_count);
		dest.writeInt(_rating_3_count);
		dest.writeInt(_rating_4_count);
		dest.writeInt(_rating_5_count);
	}

	/**
	 * Starts with every field at its default; newInstance fills the fields from JSON after calling
	 * this.
	 */
	public Race() {

	}

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }
    public int getCurrentStatus() {
        return currentStatus;
    }
	
	/**
	 * Pairs a race id with one PastScore taken from the same JSON object.
	 */
	public static class PastScoreHistory{
		PastScore pastScore;
		long raceId;
		
		public void setRaceId(long raceId) {
			this.raceId = raceId;
		}
		
		public long getRaceId() {
			return this.raceId;
		}
		
		public void setPastScore(PastScore pastScore){
			this.pastScore = pastScore;
		}
		
		public PastScore getPastScore(){
			return this.pastScore;
		}
		
		/**
		 * Keeps only elements whose year, score and race_id are all non-null. A JSONException, for
		 * example from a non-object element or a non-numeric race_id, ends the loop early and
		 * returns the entries parsed so far. Example: for [{year,score,race_id}, {year}], the
		 * result holds one entry.
		 */
		public static ArrayList<PastScoreHistory> getInstances(JSONArray jsonArray){
			ArrayList<PastScoreHistory> array = new ArrayList<PastScoreHistory>();
			
			try{
				for(int i = 0;i < jsonArray.length();i++){
					PastScoreHistory pastScoreHistory = null;
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(!jsonObject.isNull("year") && !jsonObject.isNull("score") && !jsonObject.isNull("race_id")){
						pastScoreHistory = new PastScoreHistory();
						pastScoreHistory.setRaceId(jsonObject.getLong("race_id"));
						// PastScore.newInstance reads year and score from this same element, so
						// history entries have the same shape as the "past_score" object.
						pastScoreHistory.setPastScore(PastScore.newInstance(jsonObject));
					}
					
					if(pastScoreHistory != null){
						array.add(pastScoreHistory);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			return array;
		}
	}

	/**
	 * The score is kept as text and only turned into a number when it is read.
	 */
	public static class PastScore{
		String year;
		String score;
		long count;
		
		public void setYear(String year){
			this.year = year;
		}
		
		public String getYear(){
			return this.year;
		}
		
		public void setScore(String score){
			this.score = score;
		}
		
		/**
		 * A null or "" score returns 0, and "4.5" returns 4.5f. Any other non-numeric text makes
		 * Float.parseFloat throw NumberFormatException.
		 */
		public float getScore(){
			if(this.score == null || TextUtils.isEmpty(this.score))return 0;
			return Float.parseFloat(this.score);
		}
		
		public void setCount(long count){
			this.count = count;
		}
		
		public long getCount(){
			return this.count;
		}
		
		/**
		 * Returns null when year or score is missing or null. A JSONException after construction
		 * is caught, and the partly filled object is still returned.
		 */
		public static PastScore newInstance(JSONObject jsonObject){
			PastScore pastScore = null;
			
			try{
				if(!jsonObject.isNull("year") && !jsonObject.isNull("score")){
					pastScore = new PastScore();
					pastScore.setYear(jsonObject.getString("year"));
					pastScore.setScore(jsonObject.getString("score"));
					// "ratingCnt" is optional; when it is absent, count keeps its default of 0.
					if(!jsonObject.isNull("ratingCnt")){
						pastScore.setCount(jsonObject.getLong("ratingCnt"));
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			return pastScore;
		}
	}
    
    public void setHasRecord(long hasRecord) {
        this.hasRecord = hasRecord;
    }
    public long getHasRecord() {
        return hasRecord;
    }
    
    public void setHasRating(long hasRating) {
        this.hasRating = hasRating;
    }
    public long getHasRating() {
        return hasRating;
    }
    
    /**
     * Filled from the long read of "ratingCount"; getTotalRatingCount returns the int parsed from
     * the same key.
     */
    public void setRating_count(long rating_count) {
        this.rating_count = rating_count;
    }
    public long getRating_count() {
        return rating_count;
    }
    
    public void setRace_analysis(long race_analysis) {
        this.race_analysis = race_analysis;
    }
    public long getRace_analysis() {
        return race_analysis;
    }
    
    public void setPastScore(PastScore pastScore){
        this.pastScore = pastScore;
    }
    public PastScore getPastScore(){
        return pastScore;
    }
    
    public void setAverage_score(String average_score){
        this.average_score = average_score;
    }
    
    /**
     * Reads from the "average_score" key, which is separate from the "avgScore" value behind
     * getAvgScore. A null or empty value gives 0, and "3.8" gives 3.8f.
     */
    public float getAverage_score(){
        if(this.average_score == null || TextUtils.isEmpty(this.average_score))return 0;
        return Float.parseFloat(this.average_score);
    }

	public int getOneKeySignUpId() {
		return oneKeySignUpId;
	}

	public void setOneKeySignUpId(int oneKeySignUpId) {
		this.oneKeySignUpId = oneKeySignUpId;
	}

	/**
	 * True only when the JSON value "online_marathon_open" is the integer 1.
	 */
	public boolean isOnlineMarathonOpen() {
		return onlineMarathonOpen;
	}

	public void setOnlineMarathonOpen(boolean onlineMarathonOpen) {
		this.onlineMarathonOpen = onlineMarathonOpen;
	}

	public int getOnlineMarathonId() {
		return onlineMarathonId;
	}

	public void setOnlineMarathonId(int onlineMarathonId) {
		this.onlineMarathonId = onlineMarathonId;
	}
    
    /**
     * These fields are set only by setters or newInstance, and they keep the defaults shown when
     * their JSON key is absent. None of them is written to a Parcel or by genJson.
     */
    int oneKeySignUpId = 0;
	int onlineMarathonId = 0;
	boolean onlineMarathonOpen = false;
    int currentStatus = 0;
    long hasRecord;
    long hasRating;
    long rating_count;
    long race_analysis = 0;
    /**
     * Stays null when "past_score" is absent or lacks year or score, because PastScore.newInstance
     * returns null in that case.
     */
    PastScore pastScore = null;
    String url_analysis;
    String average_score;
    String race_url_regulation;
    public void setRace_url_regulation(String race_url_regulation){
        this.race_url_regulation = race_url_regulation;
    }
    public String getRace_url_regulation(){
        return this.race_url_regulation;
    }
    
    String race_url;
    public void setRace_url(String race_url){
        this.race_url = race_url;
    }
    public String getRace_url(){
        return this.race_url;
    }
    
    String race_url_signup;
    public void setRace_url_signup(String race_url_signup){
        this.race_url_signup = race_url_signup;
    }
    public String getRace_url_signup(){
        return this.race_url_signup;
    }
    
    /**
     * Filled by passing the whole race JSON object to RaceItemInfo.getInstances, and only when
     * "race_item_info" is non-null.
     */
    ArrayList<RaceItemInfo> raceItemInfos;
    public void setRaceItemInfos(ArrayList<RaceItemInfo> raceItemInfos){
        this.raceItemInfos = raceItemInfos;
    }
    public ArrayList<RaceItemInfo> getRaceItemInfos(){
        return this.raceItemInfos;
    }

    ArrayList<PastScoreHistory> pastScoreHistories;
    public void setPastScoreHistories(ArrayList<PastScoreHistory> pastScoreHistories){
        this.pastScoreHistories = pastScoreHistories;
    }
    public ArrayList<PastScoreHistory> getPastScoreHistories(){
        return this.pastScoreHistories;
    }

    String description;
    public void setDescription(String description){
        this.description = description;
    }
    public String getDescription(){
        return this.description;
    }
    
    String race_start_location;
    public void setRace_start_location(String race_start_location){
        this.race_start_location = race_start_location;
    }
    public String getRace_start_location(){
        return this.race_start_location;
    }
    
    String race_host;
    public void setRace_host(String race_host){
        this.race_host = race_host;
    }
    public String getRace_host(){
        return this.race_host;
    }
    
    /**
     * Parse failures are swallowed. Input that is not JSON, or has no "races" key, gives an empty
     * list. Elements for which newInstance returns null are skipped: of three races where one
     * lacks race_id, two are returned. A JSONException inside the loop stops it and returns the
     * races added so far.
     */
    public static ArrayList<Race> getInstances(String info) {
        ArrayList<Race> races = new ArrayList<Race>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(info);
            if(!jsonObject.isNull("races")){
                JSONArray jsonArray = jsonObject.getJSONArray("races");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Race race = newInstance(jsonArray.getJSONObject(i));
                    if(race != null){
                        races.add(race);
                    }
                }
            }
        } catch (JSONException e) {
        }

        return races;
    }

	/**
	 * Uses only the first element of "races". An empty array makes getJSONObject(0) throw; the
	 * exception is caught, and the method returns null.
	 */
	public static Race getInstancesNew(String info){
		Race race = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(info);
			if(!jsonObject.isNull("races")){
				JSONArray jsonArray = jsonObject.getJSONArray("races");
				race = newInstance(jsonArray.getJSONObject(0));
			}
		} catch (JSONException e) {
		}

		return race;
	}
	
	/**
	 * Returns null when info is not valid JSON or when the required keys are missing. Otherwise
	 * the work is done by the JSONObject overload.
	 */
	public static Race newInstance(String info) {
        Race race = null;
		try {
			JSONObject jsonObject = new JSONObject(info);
            race = newInstance(jsonObject);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		
		return race;
	}
	
	/**
	 * Builds a Race only when race_id and items are both non-null; otherwise it returns null. Each
	 * optional key is copied only when it is present and non-null, so absent keys leave fields
	 * null or 0. The race is assigned before the optional reads, so a JSONException raised partway
	 * is caught and the partly filled Race is still returned.
	 */
	public static Race newInstance(JSONObject jsonObject){
		Race race = null;
		try {
			if (!jsonObject.isNull(ITEM_ID) && !jsonObject.isNull(ITEM_RACE_ITEMS)) {
				race = new Race();
				race._race_id = jsonObject.getString(ITEM_ID);

				if (!jsonObject.isNull(ITEM_DATE)) {
					race._date = jsonObject.getString(ITEM_DATE);
				}
				
				if (!jsonObject.isNull(ITEM_NAME)) {
					// The name is trimmed, so " City Run " is stored as "City Run".
					race._name = jsonObject.getString(ITEM_NAME).trim();
				}
				
				if (!jsonObject.isNull(ITEM_CITY_ID)) {
					race._city_id = jsonObject.getString(ITEM_CITY_ID);
				}
				
				if (!jsonObject.isNull(ITEM_COUNTRY_ID)) {
					race._country_id = jsonObject.getString(ITEM_COUNTRY_ID);
				}
				
				if (!jsonObject.isNull(ITEM_PLACE)) {
					race._place = jsonObject.getString(ITEM_PLACE);
				}
				
				if (!jsonObject.isNull(ITEM_WEBSITE)) {
					race._web_site = jsonObject.getString(ITEM_WEBSITE);
				}
				
				if (!jsonObject.isNull(ITEM_LOGO)) {
					race._logo = jsonObject.getString(ITEM_LOGO);
				}
				
				if (!jsonObject.isNull(ITEM_ISPLANED)) {
					race._is_planed = jsonObject.getString(ITEM_ISPLANED);
				}
				
				if(!jsonObject.isNull(ITEM_DESC)){
					race._desc = jsonObject.getString(ITEM_DESC);
				}
				
				if(!jsonObject.isNull(ITEM_AVGSCORE)){
					race._avg_score = jsonObject.getString(ITEM_AVGSCORE);
				}
				
				if(!jsonObject.isNull(ITEM_PLANCOUNT)){
					race._plan_count = jsonObject.getString(ITEM_PLANCOUNT);
				}
				
				if(!jsonObject.isNull(ITEM_RECORDCOUNT)){
					race._record_count = jsonObject.getString(ITEM_RECORDCOUNT);
				}
				
				if(!jsonObject.isNull(ITEM_SIGNUP_DATE)){
					race._signup_date = jsonObject.getString(ITEM_SIGNUP_DATE);
				}
				
				if(!jsonObject.isNull(ITEM_SIGNUP_END)){
					race._signup_end = jsonObject.getString(ITEM_SIGNUP_END);
				}
				
				if(!jsonObject.isNull(ITEM_RATING_COUNT)){
					// The value must be integer text. A value such as "3.0" makes Integer.parseInt
					// throw NumberFormatException, and this method catches only JSONException.
					race._rating_count = Integer.parseInt(jsonObject.getString(ITEM_RATING_COUNT));
				}
				if(!jsonObject.isNull(ITEM_RATING_1_COUNT)){
					race._rating_1_count = Integer.parseInt(jsonObject.getString(ITEM_RATING_1_COUNT));
				}
				if(!jsonObject.isNull(ITEM_RATING_2_COUNT)){
					race._rating_2_count = Integer.parseInt(jsonObject.getString(ITEM_RATING_2_COUNT));
				}
				if(!jsonObject.isNull(ITEM_RATING_3_COUNT)){
					race._rating_3_count = Integer.parseInt(jsonObject.getString(ITEM_RATING_3_COUNT));
				}
				if(!jsonObject.isNull(ITEM_RATING_4_COUNT)){
					race._rating_4_count = Integer.parseInt(jsonObject.getString(ITEM_RATING_4_COUNT));
				}
				if(!jsonObject.isNull(ITEM_RATING_5_COUNT)){
					race._rating_5_count = Integer.parseInt(jsonObject.getString(ITEM_RATING_5_COUNT));
				}
                
                // Entries without year, score or race_id are dropped by
                // PastScoreHistory.getInstances.
                if(!jsonObject.isNull("history_score")){
                    race.setPastScoreHistories(PastScoreHistory.getInstances(jsonObject.getJSONArray("history_score")));
                }
                
                if(!jsonObject.isNull("race_host")){
                    race.setRace_host(jsonObject.getString("race_host"));
                }
                
                if(!jsonObject.isNull("race_start_location")){
                    race.setRace_start_location(jsonObject.getString("race_start_location"));
                }
                
                if(!jsonObject.isNull("description")){
                    race.setDescription(jsonObject.getString("description"));
                }
                
                // The full race object is passed to RaceItemInfo.getInstances, not the
                // "race_item_info" value alone.
                if(!jsonObject.isNull("race_item_info")){
                    race.setRaceItemInfos(RaceItemInfo.getInstances(jsonObject));
                }
                
                if(!jsonObject.isNull("url_regulation")){
					race.setRace_url_regulation(jsonObject.getString("url_regulation"));
				}
                
                if(!jsonObject.isNull("url")){
					race.setRace_url(jsonObject.getString("url"));
				}
                
                if(!jsonObject.isNull("url_signup")){
					race.setRace_url_signup(jsonObject.getString("url_signup"));
				}

                if(!jsonObject.isNull("url_analysis")){
                    race.setUrl_analysis(jsonObject.getString("url_analysis"));
                }
                
                if(!jsonObject.isNull("average_score")){
					race.setAverage_score(jsonObject.getString("average_score"));
				}
                if(!jsonObject.isNull("ratingCount")){
                    race.setRating_count(jsonObject.getLong("ratingCount"));
                }
                if(!jsonObject.isNull("bHasRecord")){
                    race.setHasRecord(jsonObject.getLong("bHasRecord"));
                }
                if(!jsonObject.isNull("bHasRating")){
                    race.setHasRating(jsonObject.getLong("bHasRating"));
                }
                if(!jsonObject.isNull("race_analysis")){
                    // The value is read as an int and widened to the long field.
                    race.setRace_analysis(jsonObject.getInt("race_analysis"));
                }
                if(!jsonObject.isNull("past_score")){
                    race.setPastScore(PastScore.newInstance(jsonObject.getJSONObject("past_score")));
                }
				if(!jsonObject.isNull("one_key_sign_up_id")){
					race.setOneKeySignUpId(jsonObject.getInt("one_key_sign_up_id"));
				}
				if(!jsonObject.isNull("online_marathon_id")){
					race.setOnlineMarathonId(jsonObject.getInt("online_marathon_id"));
				}
				if(!jsonObject.isNull("online_marathon_open")){
					// Only the value 1 counts as open; 0, 2 or any other number gives false.
					race.setOnlineMarathonOpen(jsonObject.getInt("online_marathon_open") == 1);
				}
                if(!jsonObject.isNull("current_status")){
                    race.setCurrentStatus(jsonObject.getInt("current_status"));
                }
				// Each element is passed to RaceItem.newInstance as its JSON text. The list is
				// created only when the first item parses, so an empty "items" array, or one whose
				// items all fail to parse, leaves getRaceItems returning null.
				if(!jsonObject.isNull(ITEM_RACE_ITEMS)) {
					JSONArray jsonArray = jsonObject.getJSONArray(ITEM_RACE_ITEMS);
					for (int i = 0; i < jsonArray.length(); i++) {
						RaceItem raceItem = null;
						raceItem = RaceItem.newInstance(jsonArray.getString(i));
						if(raceItem != null){
							if(race._race_items == null){
								race._race_items = new ArrayList<RaceItem>();
							}
							race._race_items.add(raceItem);
						}
					}
				}
				// Only the first element of "PlanItems" is used, and an empty array leaves the
				// planned item null. The planned flag comes separately from the "isPlan" key.
				if(!jsonObject.isNull(ITEM_PLANED_ITEMS)) {
					JSONArray jsonArray = jsonObject.getJSONArray(ITEM_PLANED_ITEMS);
					if(jsonArray.length() > 0){
						race._planed_race_item = PlanedRaceItem.newInstance(jsonArray.getString(0));
					}
				}
			}
			
		} catch (JSONException e) {
            e.printStackTrace();
		}
		
		return race;
	}
	
	/**
	 * Writes race_id, date and name unconditionally; with Android's org.json, putting a null value
	 * removes the key, so null ones are left out. The other string fields are written only when
	 * they are non-empty. Star counts, URLs, history and status fields are not written.
	 * newInstance requires "items", and items are written only when the list is non-empty, so JSON
	 * from a Race without items parses back to null.
	 */
	public JSONObject genJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ITEM_ID, _race_id);
            jsonObject.put(ITEM_DATE, _date);
            jsonObject.put(ITEM_NAME, _name);
            
            if(_city_id != null && !TextUtils.isEmpty(_city_id)){
                jsonObject.put(ITEM_CITY_ID, _city_id);
            }
            
            if(_country_id != null && !TextUtils.isEmpty(_country_id)){
                jsonObject.put(ITEM_COUNTRY_ID, _country_id);
            }

            if(_place != null && !TextUtils.isEmpty(_place)){
                jsonObject.put(ITEM_PLACE, _place);
            }

            if(_web_site != null && !TextUtils.isEmpty(_web_site)){
                jsonObject.put(ITEM_WEBSITE, _web_site);
            }

            if(_logo != null && !TextUtils.isEmpty(_logo)){
                jsonObject.put(ITEM_LOGO, _logo);
            }

            if(_is_planed != null && !TextUtils.isEmpty(_is_planed)){
                jsonObject.put(ITEM_ISPLANED, _is_planed);
            }

            if(_desc != null && !TextUtils.isEmpty(_desc)){
                jsonObject.put(ITEM_DESC, _desc);
            }

            if(_avg_score != null && !TextUtils.isEmpty(_avg_score)){
                jsonObject.put(ITEM_AVGSCORE, _avg_score);
            }

            if(_plan_count != null && !TextUtils.isEmpty(_plan_count)){
                jsonObject.put(ITEM_PLANCOUNT, _plan_count);
            }

            if(_record_count != null && !TextUtils.isEmpty(_record_count)){
                jsonObject.put(ITEM_RECORDCOUNT, _record_count);
            }

            if(_signup_date != null && !TextUtils.isEmpty(_signup_date)){
                jsonObject.put(ITEM_SIGNUP_DATE, _signup_date);
            }
            
            if(_signup_end != null && !TextUtils.isEmpty(_signup_end)){
                jsonObject.put(ITEM_SIGNUP_END, _signup_end);
            }
            
            if(_race_items != null && _race_items.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for(int i = 0;i < _race_items.size();i++){
                    // Each item is written in its own genJson form, so the element type here
                    // differs from the text form that newInstance reads.
                    jsonArray.put(i, _race_items.get(i).genJson());
                }
                jsonObject.put(ITEM_RACE_ITEMS, jsonArray);
            }
	
			// The planned item is written as a one-element array, matching the read of element 0
			// in newInstance.
			if(_planed_race_item != null){
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(0, _planed_race_item.genJson());
				jsonObject.put(ITEM_PLANED_ITEMS, jsonArray);
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObject;
	}

	/**
	 * Returns the text form of genJson's object.
	 */
	public String genJsonString() {
		String jsonString = null;
        JSONObject jsonObject = genJson();
        if(jsonObject != null)jsonString = jsonObject.toString();
        
        return jsonString;
	}

	public void setId(String id) {
		this._race_id = id;
	}

	public String getId() {
		return _race_id;
	}

	public String getDate() {
		return _date;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * "12" gives 12, and null or "" gives 0. Non-numeric text makes Integer.parseInt throw.
	 */
	public int getCityId() {
		if(_city_id != null && !TextUtils.isEmpty(_city_id))return Integer.parseInt(_city_id);
		return 0;
	}

	/**
	 * Parsed the same way as getCityId: null or "" gives 0.
	 */
	public int getCountryId() {
		if(_country_id != null && !TextUtils.isEmpty(_country_id))return Integer.parseInt(_country_id);
		return 0;
	}
	
	public String getSignupDate(){
		return _signup_date;
	}
	
	public String getSignupEnd(){
		return _signup_end;
	}

	public String getPlace() {
		return _place;
	}

	public String getWebsite() {
		return _web_site;
	}

	public String getLogo() {
		return _logo;
	}

	String _race_id;
	String _date;
	String _name;
	String _city_id;
	String _country_id;
	String _place;
	String _web_site;
	String _logo;
	String _is_planed;

	String _desc;
	String _avg_score;
	String _plan_count;
	String _record_count;
	
	String _signup_date;
	String _signup_end;
	
	int _rating_count;
	int _rating_1_count;
	int _rating_2_count;
	int _rating_3_count;
	int _rating_4_count;
	int _rating_5_count;
	
	public void setDesc(String desc){
		this._desc = desc;
	}
	
	public String getDesc(){
		return this._desc;
	}
	
	public float getAvgScore(){
		if(_avg_score == null || TextUtils.isEmpty(_avg_score))return 0;
		return Float.parseFloat(_avg_score);
	}
	
	/**
	 * The count is stored as text from "planCount"; null or "" gives 0, and "7" gives 7.
	 */
	public int getPlanCount(){
		if(_plan_count == null || TextUtils.isEmpty(_plan_count))return 0;
		return Integer.parseInt(_plan_count);
	}
	
	public int getRecordCount(){
		if(_record_count == null || TextUtils.isEmpty(_record_count))return 0;
		return Integer.parseInt(_record_count);
	}

	/**
	 * Only the exact string "1" counts as planned; "0", "true" and null all give false.
	 */
	public boolean isPlaned() {
		if(_is_planed != null && TextUtils.equals(_is_planed, "1"))return true;
		return false;
	}
	
	/**
	 * Keeps the flag and the planned item in step. Passing null clears both through removePlaned.
	 */
	public void setPlaned(PlanedRaceItem planedRaceItem){
		if(planedRaceItem == null){
			removePlaned();
		}else{
			_is_planed = "1";
			_planed_race_item = planedRaceItem;
		}
	}
	
	/**
	 * Sets the flag to "0" rather than null, so genJson still writes "isPlan":"0" afterwards.
	 */
	public void removePlaned(){
		_is_planed = "0";
		_planed_race_item = null;
	}

	public PlanedRaceItem getPlanedRaceItem(){
		return _planed_race_item;
	}
	
	/**
	 * Returns null when there is no plan, or when the plan's race item id matches none of the
	 * parsed race items.
	 */
	public String getPlanedRaceItemString(){
		if(_planed_race_item != null){
			RaceItem item = findRaceItemById(_planed_race_item.getRaceItemId());
			if(item != null){
				return item.getItemString();
			}	
		}
		
		return null;
	}
	
	public String getRaceItemString(String raceItemId){
		RaceItem item = findRaceItemById(raceItemId);
		if(item != null){
			return item.getItemString();
		}
		
		return null;
	}
	
	public List<RaceItem> getRaceItems(){
		return this._race_items;
	}
	
	/**
	 * Does a linear search and returns the first match. TextUtils.equals treats two nulls as
	 * equal, so a null id matches an item whose id is null. A null item list returns null.
	 */
	public RaceItem findRaceItemById(String id){
		if(_race_items != null){
			for(int i = 0;i < _race_items.size();i++){
				String itemId = _race_items.get(i).getId();
				if(TextUtils.equals(id, itemId)){
					return _race_items.get(i);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Holds the int parsed from "ratingCount"; it is kept apart from the long returned by
	 * getRating_count.
	 */
	public int getTotalRatingCount(){
		return this._rating_count;
	}
	
	public int getRating1Count(){
		return this._rating_1_count;
	}
	
	public int getRating2Count(){
		return this._rating_2_count;
	}
	
	public int getRating3Count(){
		return this._rating_3_count;
	}
	
	public int getRating4Count(){
		return this._rating_4_count;
	}
	
	public int getRating5Count(){
		return this._rating_5_count;
	}
	
	/**
	 * Changed only together with _is_planed through setPlaned and removePlaned, or filled by
	 * newInstance from "PlanItems".
	 */
	private PlanedRaceItem _planed_race_item;
	private List<RaceItem> _race_items;
}
