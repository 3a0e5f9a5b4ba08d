/*
 * Holds the descriptive details of one race item, such as name, start time, locations, limits,
 * services, route, fare, distance and ascent, and builds them from JSON. getInstances walks the
 * race_item_info array of a response and calls newInstance on each element, keeping the non-null
 * results. Most fields are strings copied as received. Chip and medal are longs and distance and
 * ascent are doubles, and the constructor's values stay in place when their keys are absent.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceItemInfo {
    /**
     * JSON key names read by newInstance; they are private, so only this class's parsing uses
     * them.
     */
    private static final String ITEM_NAME = "item_name";
    private static final String ITEM_START_TIME = "item_start_time";
    private static final String ITEM_START_LOCATION = "item_start_location";
    private static final String ITEM_END_LOCATION = "item_end_location";
    private static final String ITEM_LIMIT_TIME = "item_limit_time";
    private static final String ITEM_CHIP = "item_chip";
    private static final String ITEM_MEDAL = "item_medal";
    private static final String ITEM_CHECKIN_LOCATION = "item_checkin_location";
    private static final String ITEM_LUGGAGE_START = "item_luggage_start";
    private static final String ITEM_LUGGAGE_END = "item_luggage_end";
    private static final String ITEM_GIFT = "item_gift";
    private static final String ITEM_SUPPLY = "item_supply";
    private static final String ITEM_MEAL = "item_meal";
    private static final String ITEM_LIMIT_PERSON = "item_limit_person";
    private static final String ITEM_ROUTE = "item_route";
    private static final String ITEM_DESC = "item_desc";
    private static final String ITEM_FARE = "item_fare";
    private static final String ITEM_DISTANCE = "item_distance";
    private static final String ITEM_ASCENT = "item_ascent";

    String name;
	String timeStart;
	String locationStart;
	String locationEnd;
	String timeLimit;
	String fare;
	/**
	 * Chip and medal start at -1 in the constructor and are overwritten only by a non-empty value
	 * present in the JSON, so -1 means the value was not given.
	 */
	long chip;
	long medal;
	String locationCheckin;
	String luggageStart;
	String luggageEnd;
	String gift;
	String supply;
	String meal;
	String limitPerson;
	String route;
	String desc;
    /**
     * Starts at -1 while ascent starts at 0, so a missing ascent reads the same as a zero ascent.
     */
    double distance;
    double ascent;

	public RaceItemInfo() {
        chip = -1;
        medal = -1;
        distance = -1;
        ascent = 0;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getAscent() {
        return ascent;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}
	
	public String getTimeLimit() {
		return timeLimit;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}
	
	public String getTimeStart() {
		return timeStart;
	}
	
	public void setLocationStart(String locationStart) {
		this.locationStart = locationStart;
	}
	
	public String getLocationStart() {
		return locationStart;
	}
	
	public void setLocationEnd(String locationEnd) {
		this.locationEnd = locationEnd;
	}
	
	public String getLocationEnd() {
		return locationEnd;
	}
	
	public void setFare(String fare) {
		this.fare = fare;
	}
	
	public String getFare() {
		return fare;
	}
	
	public void setChip(long chip) {
		this.chip = chip;
	}
	
	public long getChip() {
		return chip;
	}
	
	public void setMedal(long medal) {
		this.medal = medal;
	}
	
	public long getMedal() {
		return medal;
	}
	
	public void setLocationCheckin(String locationCheckin) {
		this.locationCheckin = locationCheckin;
	}
	
	public String getLocationCheckin() {
		return locationCheckin;
	}
	
	public void setLuggageStart(String luggageStart) {
		this.luggageStart = luggageStart;
	}
	
	public String getLuggageStart() {
		return luggageStart;
	}
	
	public void setLuggageEnd(String luggageEnd) {
		this.luggageEnd = luggageEnd;
	}
	
	public String getLuggageEnd() {
		return luggageEnd;
	}	
	
	public void setGift(String gift) {
		this.gift = gift;
	}
	
	public String getGift() {
		return gift;
	}
	
	public void setSupply(String supply) {
		this.supply = supply;
	}
	
	public String getSupply() {
		return supply;
	}
	
	public void setMeal(String meal) {
		this.meal = meal;
	}
	
	public String getMeal() {
		return meal;
	}
	
	public void setLimitPerson(String limitPerson) {
		this.limitPerson = limitPerson;
	}
	
	public String getLimitPerson() {
		return limitPerson;
	}
	
	public void setRoute(String route) {
		this.route = route;
	}
	
	public String getRoute() {
		return route;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getDesc() {
		return desc;
	}
	
	/**
	 * Expects data to hold a race_item_info array. If the key is missing or not an array,
	 * getJSONArray throws and an empty list is returned. The try wraps the whole loop, so an
	 * element that is not an object stops the loop there and earlier results are kept.
	 */
	public static ArrayList<RaceItemInfo> getInstances(JSONObject data) {
		ArrayList<RaceItemInfo> array = new ArrayList<RaceItemInfo>();
		
		try {
			
			JSONArray json = data.getJSONArray("race_item_info");
			 
			for(int i=0; i<json.length(); ++i) {
				RaceItemInfo rii = newInstance(json.getJSONObject(i));
				if(rii!=null) {
					array.add(rii);
				}
			}			
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return array;
	}
	
	public static RaceItemInfo newInstance(JSONObject data) {
		RaceItemInfo rii = null;
		
		try {
			// Returns null when all sixteen listed keys are absent or null. item_fare,
			// item_distance and item_ascent are not part of this check, so an object carrying only
			// those still gives null.
			if(data.isNull(ITEM_NAME) &&
					data.isNull(ITEM_START_TIME) &&
					data.isNull(ITEM_START_LOCATION) &&
					data.isNull(ITEM_END_LOCATION) &&
					data.isNull(ITEM_LIMIT_TIME) &&
					data.isNull(ITEM_CHIP) &&
					data.isNull(ITEM_MEDAL) &&
					data.isNull(ITEM_CHECKIN_LOCATION) &&
					data.isNull(ITEM_LUGGAGE_START) &&
					data.isNull(ITEM_LUGGAGE_END) &&
					data.isNull(ITEM_GIFT) &&
					data.isNull(ITEM_SUPPLY) &&
					data.isNull(ITEM_MEAL) &&
					data.isNull(ITEM_LIMIT_PERSON) &&
					data.isNull(ITEM_ROUTE) &&
					data.isNull(ITEM_DESC)
					)
				return rii;
			
			rii = new RaceItemInfo();
			
			// Each field is copied only when its key is present and not JSON null; otherwise it
			// keeps its default, which is null for the strings.
			if(!data.isNull(ITEM_NAME))
				rii.setName(data.getString(ITEM_NAME));
			if(!data.isNull(ITEM_START_TIME))
				rii.setTimeStart(data.getString(ITEM_START_TIME));
			if(!data.isNull(ITEM_START_LOCATION))
				rii.setLocationStart(data.getString(ITEM_START_LOCATION));
			if(!data.isNull(ITEM_END_LOCATION))
				rii.setLocationEnd(data.getString(ITEM_END_LOCATION));
			if(!data.isNull(ITEM_LIMIT_TIME))
				rii.setTimeLimit(data.getString(ITEM_LIMIT_TIME));
			// An empty string is skipped, so getLong is never tried on it. A numeric string such
			// as "12" converts. Any other value getLong cannot convert, such as non-numeric text,
			// throws a JSONException, which ends parsing here and returns the object with only the
			// earlier fields set.
			if(!data.isNull(ITEM_CHIP) && !data.get(ITEM_CHIP).equals("") && data.get(ITEM_CHIP)!=null)
				rii.setChip(data.getLong(ITEM_CHIP));
			if(!data.isNull(ITEM_MEDAL) && !data.get(ITEM_MEDAL).equals("") && data.get(ITEM_MEDAL)!=null)
				rii.setMedal(data.getLong(ITEM_MEDAL));			
			if(!data.isNull(ITEM_CHECKIN_LOCATION))
				rii.setLocationCheckin(data.getString(ITEM_CHECKIN_LOCATION));
			if(!data.isNull(ITEM_LUGGAGE_START))
				rii.setLuggageStart(data.getString(ITEM_LUGGAGE_START));
			if(!data.isNull(ITEM_LUGGAGE_END))
				rii.setLuggageEnd(data.getString(ITEM_LUGGAGE_END));
			if(!data.isNull(ITEM_GIFT))
				rii.setGift(data.getString(ITEM_GIFT));
			if(!data.isNull(ITEM_SUPPLY))
				rii.setSupply(data.getString(ITEM_SUPPLY));
			if(!data.isNull(ITEM_MEAL))
				rii.setMeal(data.getString(ITEM_MEAL));
			if(!data.isNull(ITEM_LIMIT_PERSON))
				rii.setLimitPerson(data.getString(ITEM_LIMIT_PERSON));
			if(!data.isNull(ITEM_ROUTE))
				rii.setRoute(data.getString(ITEM_ROUTE));
			if(!data.isNull(ITEM_DESC))
				rii.setDesc(data.getString(ITEM_DESC));
			if(!data.isNull(ITEM_FARE))
				rii.setFare(data.getString(ITEM_FARE));
            // getDouble also accepts numeric strings. A value it cannot convert ends parsing with
            // the fields set so far.
            if(!data.isNull(ITEM_DISTANCE))
                rii.setDistance(data.getDouble(ITEM_DISTANCE));
            if(!data.isNull(ITEM_ASCENT))
                rii.setAscent(data.getDouble(ITEM_ASCENT));
			
		} catch(JSONException e) {
			e.printStackTrace();
		}
		// Non-null whenever at least one of the checked keys was present, even if a later getter
		// threw.
		return rii;
	}
}
