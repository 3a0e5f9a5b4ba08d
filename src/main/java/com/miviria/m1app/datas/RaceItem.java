/*
 * Models one race item as an id, a type string, an ordered list of Interval objects and a total
 * distance. The newInstance overloads build it from JSON, and genJson writes it back out. The
 * string overload parses the text and hands the result to the object overload. The array overload
 * applies the object overload to each element and drops the ones that fail. getItemString joins
 * the intervals' own strings into one value.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceItem {

	public static final String ITEM_ID = "item_id";
	public static final String ITEM_TYPE = "item_type";
	public static final String TAG_INTERVALS = "intervals";
	
	/**
	 * Required key: without item_id no item is built.
	 */
	String _item_id;
	String _item_type;
	/**
	 * Stays null until the first interval is parsed, so callers go through intervalNo and
	 * getInterval, which treat null as empty.
	 */
	List<Interval> _intervals;
    double totalDistance;

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public RaceItem()
	{
		
	}
	
	/**
	 * Returns null when the text is not a JSON object or lacks item_id.
	 */
	public static RaceItem newInstance(String jsonString)
	{
		RaceItem item = null;
		try {
			item = newInstance(new JSONObject(jsonString));
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		
		return item;
	}
	
	/**
	 * Returns null only when item_id is absent or null. Each entry of the intervals array is read
	 * as a string and passed to Interval.newInstance. Entries that give null are skipped, so the
	 * list can be shorter than the array. A JSONException after the id is read returns the partly
	 * filled item rather than null.
	 */
	public static RaceItem newInstance(JSONObject object) {
		RaceItem item = null;
		
		try {
			if(object.isNull(ITEM_ID))
				return item;
			
			item = new RaceItem();
			item._item_id = object.getString(ITEM_ID);
			
			if(!object.isNull(ITEM_TYPE))
				item._item_type = object.getString(ITEM_TYPE);
			
			if(!object.isNull(TAG_INTERVALS)) {
				JSONArray array = object.getJSONArray(TAG_INTERVALS);
				for(int i=0; i<array.length(); ++i) {
					Interval interval = Interval.newInstance(array.getString(i));
					if(interval==null)
						continue;
					if(item._intervals == null)
						item._intervals = new ArrayList<Interval>();
					item._intervals.add(interval);
				}
			}

            if(!object.isNull("total_distance"))
                item.setTotalDistance(object.getDouble("total_distance"));
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Writes item_id, item_type and intervals only; totalDistance is not written. With org.json,
	 * put with a null value removes the key, so a null id or type is left out. Intervals is left
	 * out when the list is empty.
	 */
	public JSONObject genJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(ITEM_ID, _item_id);
			obj.put(ITEM_TYPE, _item_type);
			
			if(_intervals != null && _intervals.size()>0) {
				JSONArray array = new JSONArray();
				
				for(int i=0; i<_intervals.size(); ++i) {
					JSONObject intervalObj = _intervals.get(i).genJson();
					array.put(i, intervalObj);
				}
				
				obj.put(TAG_INTERVALS, array);
			}
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return obj;
	}
	
	public String genJsonString() {
		JSONObject obj = genJson();
		return obj!=null?obj.toString():null;
	}
	
	public void setId(String id) {
		this._item_id = id;
	}
	
	public String getId() {
		return _item_id;
	}
	
	public String getType() {
		return _item_type;
	}
	
	public int intervalNo() {
		if(_intervals == null)
			return 0;
		return _intervals.size();
	}
	
	public Interval getInterval(int index) {
		if(_intervals == null)
			return null;
		
		// An out-of-range index returns null instead of throwing.
		if(index>=0 && index<_intervals.size())
			return _intervals.get(index);
		else
			return null;
	}
	
	/**
	 * Joins each interval's string with "|", so intervals giving "a", "b" and "c" produce "a|b|c".
	 * With no intervals it returns null, not "".
	 */
	public String getItemString() {
		int intervalNo = intervalNo();
		if(intervalNo<=0)
			return null;
		
		String itemString = null;
		
		for(int i=0; i<intervalNo; ++i) {
			if(i==0) {
				itemString = getInterval(i).getIntervalString();
			}
			else {
				itemString += "|";
				itemString += getInterval(i).getIntervalString();
			}
		}
		
		return itemString;
	}
	
	/**
	 * Never returns null. The try sits inside the loop, so an element that is not an object, or
	 * lacks item_id, is skipped and the loop goes on.
	 */
	public static ArrayList<RaceItem> newInstance(JSONArray array)
	{
		ArrayList<RaceItem> items = new ArrayList<RaceItem>();
		
		for(int i=0; i<array.length(); ++i)
		{
			try {
				RaceItem item = newInstance(array.getJSONObject(i));
				if(item!=null)
					items.add(item);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
		}
		
		return items;
	}
}
