/*
 * Turns a race_records response into one flat list in which each record group adds a header entry
 * followed by its race entries. getInstances drives the walk, raceHeader builds the header entry,
 * and parseRaceItem builds the numbered race entries through newInstance. Header entries carry
 * only raceHeaderType. Race entries keep raceHeaderType at -1, which is how the two kinds are told
 * apart in the list.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceItemNew {
	
	private static final String TAG = "RaceItemNew";
	
	public static final int TYPE_RACE_ALL = -1;
	public static final int TYPE_RACE_OTHER = 0;
	public static final int TYPE_RACE_MARATHON = 1;
	public static final int TYPE_RACE_HALF = 2;
	public static final int TYPE_RACE_ULTRA = 3;
	public static final int TYPE_RACE_TRIATHLON = 4;
	public static final int TYPE_RACE_DUATHLON = 5;
	public static final int TYPE_RACE_BIKEING = 11;
	public static final int TYPE_RACE_SWIMMING = 8;
    public static final int TYPE_RACE_CHALLENGE = 30;
	
	String raceId;			// race_record_id
	int raceType;			// race_type
	int raceNumber;
	String raceName;		// race_name
	String raceDate;		// race_date
	String raceResult;		// race_result
	/**
	 * -1 marks a race entry; a header entry takes its group's type value.
	 */
	int raceHeaderType = -1;

    public void setRaceHeaderType(int raceHeaderType) {
        this.raceHeaderType = raceHeaderType;
    }

    public int getRaceHeaderType() {
        return raceHeaderType;
    }

    public void setRaceId(String raceId)
	{
		this.raceId = raceId;
	}
	
	public String getRaceId()
	{
		return raceId;
	}
	
	public void setRaceType(int raceType)
	{
		this.raceType = raceType;
	}
	
	public int getRaceType()
	{
		return raceType;
	}
	
	public void setRaceNumber(int raceNumber)
	{
		this.raceNumber = raceNumber;
	}
	
	public int getRaceNumber()
	{
		return raceNumber;
	}
	
	public void setRaceName(String raceName)
	{
		this.raceName = raceName;
	}
	
	public String getRaceName()
	{
		return raceName;
	}
	
	public void setRaceDate(String raceDate)
	{
		this.raceDate = raceDate;
	}
	
	public String getRaceDate()
	{
		return raceDate;
	}
	
	public void setRaceResult(String raceResult)
	{
		this.raceResult = raceResult;
	}
	
	public String getRaceResult()
	{
		return raceResult;
	}
	
	/**
	 * For input {"race_records":[{"type":1,"races":[r1,r2]}]} the list is header(1), r1, r2. A
	 * record without type is skipped together with its races. Empty or null text, or a missing
	 * race_records, returns an empty list. A JSONException on a record stops the walk and keeps
	 * what was already added.
	 */
	public static ArrayList<RaceItemNew> getInstances(String jsonString)
	{
		ArrayList<RaceItemNew> list = new ArrayList<RaceItemNew>();
		
		if(TextUtils.isEmpty(jsonString))
			return list;
		
		try {
			JSONObject data = new JSONObject(jsonString);
			JSONArray array;
			
			if(data.isNull("race_records"))
			{
				return list;
			}
			
			array = data.getJSONArray("race_records");
			for(int i=0; i<array.length(); ++i)
			{
				JSONObject item = array.getJSONObject(i);
				
				if(!item.isNull("type"))
                {
                    list.add(raceHeader(item, "type"));

                    if(!item.isNull("races"))
                    {
                        list.addAll(parseRaceItem(item, "races"));
                    }
                }
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Builds a header with no race id. If the tag's value is not an int, the type stays -1, so the
	 * entry carries the same marker as a race entry.
	 */
	private static RaceItemNew raceHeader(JSONObject item, String tag)
	{
		RaceItemNew rin = new RaceItemNew();
		
		try {
			rin.setRaceHeaderType(item.getInt(tag));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rin;
	}
	
	private static ArrayList<RaceItemNew> parseRaceItem(JSONObject item, String tag)
	{
		ArrayList<RaceItemNew> list = new ArrayList<RaceItemNew>();
		
		try {
			JSONArray array = item.getJSONArray(tag);
			for(int i=0; i<array.length(); ++i)
			{
				RaceItemNew rin = newInstance(array.getJSONObject(i));
				
				if(rin==null)
					continue;
				// Numbers count down from the array length: with three races the first gets 3 and
				// the last 1. A skipped entry still uses up its number, so the sequence can have
				// gaps.
				rin.setRaceNumber(array.length() - i);
				list.add(rin);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Returns null without race_record_id. The other keys are optional, so raceType stays 0 when
	 * race_type is missing.
	 */
	private static RaceItemNew newInstance(JSONObject item)
	{
		RaceItemNew rin = null;

		try {

            if(item.isNull("race_record_id"))
                return rin;

			rin = new RaceItemNew();
			rin.setRaceId(item.getString("race_record_id"));
			
			if(!item.isNull("race_name"))
				rin.setRaceName(item.getString("race_name"));
			if(!item.isNull("race_type"))
				rin.setRaceType(item.getInt("race_type"));
			if(!item.isNull("race_date"))
				rin.setRaceDate(item.getString("race_date"));
			if(!item.isNull("race_result"))
				rin.setRaceResult(item.getString("race_result"));
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rin;
	}
}
