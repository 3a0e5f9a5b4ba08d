/*
 * Parses planned race entries from JSON, given as one object or as a "plans" array, into public
 * fields with a nested Owner. It can serialize an item back to JSON that holds only its race item
 * id and comment.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanedRaceItem {
	public long _create_time;
	public long race_date;
	String race_id;
	public String _race_item_id;
	public String _comment;
	public Owner _owner;
	public String _race_name, _remain_day;
	/**
	 * Key names that genJson uses in outgoing JSON.
	 */
	public static final String ITEM_RACE_ITEM_ID = "race_item_id";
	public static final String ITEM_COMMENT = "comment";

	public void setRace_id(String race_id) {
		this.race_id = race_id;
	}

	public String getRace_id() {
		return race_id;
	}

	public static class Owner{
		public long id;
		public String name, photo_img;
		/**
		 * Returns null for a null object. Otherwise it returns an Owner holding whatever fields
		 * were read before any JSONException. uid arrives as a string and is parsed to long; a
		 * non-numeric value throws NumberFormatException, which this catch does not handle.
		 */
		public static Owner getInstance(JSONObject jObj) {
			if(jObj == null) return null;
			Owner owner = new Owner();
			try {
				if (!jObj.isNull("uid")) owner.id = Long.parseLong(jObj.getString("uid"));
				if (!jObj.isNull("name")) owner.name = jObj.getString("name");
				if (!jObj.isNull("icon")) owner.photo_img = jObj.getString("icon");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return owner;
		}
	}

	/**
	 * Returns null when the string is not valid JSON or when the overload below rejects the
	 * object.
	 */
	public static PlanedRaceItem newInstance(String jsonStr) {
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			return newInstance(jsonObject);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static PlanedRaceItem newInstance(JSONObject jObj) {
		// race_id falls back to "0" when absent; the other strings stay null and the times stay 0.
		String race_id="0";//	N/A
		String race_name = null;
		String race_item_id = null;
		long race_date = 0;
		long create_time = 0;
		String comment = null;
		String remain_day = null;
		Owner owner = null;
		try {
			if (!jObj.isNull("race_id")) race_id = jObj.getString("race_id");
			if (!jObj.isNull("race_item_id")) race_item_id = jObj.getString("race_item_id");
			if (!jObj.isNull("comment")) comment = jObj.getString("comment");
			if (!jObj.isNull("race_date")) race_date = jObj.getLong("race_date");
			if (!jObj.isNull("race_name")) race_name = jObj.getString("race_name");
			if (!jObj.isNull("remain_day")) remain_day = jObj.getString("remain_day");
			// create_time is read as a string and parsed; a non-numeric value throws
			// NumberFormatException, which the JSONException catch does not handle.
			if (!jObj.isNull("create_time")) create_time = Long.parseLong(jObj.getString("create_time"));
			if (!jObj.isNull("owner")) owner = Owner.getInstance(jObj.getJSONObject("owner"));
		} catch (JSONException e) {
			// keep the fields parsed so far
			e.printStackTrace();
		}
		// An item needs at least a race item id or a race name; any other field may be missing.
		if(race_item_id==null && race_name ==null) return null; //invalid item and name
		PlanedRaceItem instance = new PlanedRaceItem();
		instance.setRace_id(race_id);
		instance._race_item_id = race_item_id;
		instance._comment = comment;
		instance._create_time = create_time;
		instance._owner = owner;
		instance.race_date = race_date;
		instance._race_name = race_name;
		instance._remain_day = remain_day;
		return instance;
	}

	/**
	 * Never returns null. An empty string, invalid JSON or a missing "plans" key gives an empty
	 * list, and an error part-way keeps the items already parsed.
	 */
	public static ArrayList<PlanedRaceItem> getInstances(String jsonStr) {
		ArrayList<PlanedRaceItem> path_items = new ArrayList<PlanedRaceItem>();
		if(TextUtils.isEmpty(jsonStr)) return path_items; //empty

		try {
			JSONObject jObj = new JSONObject(jsonStr);
			if(!jObj.isNull("plans")) {
				JSONArray jArry = jObj.getJSONArray("plans");
				for(int i=0; i<jArry.length(); i++){
					PlanedRaceItem item = newInstance(jArry.getJSONObject(i));
					if(item!=null) path_items.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return path_items;
	}
	
	public PlanedRaceItem() {}
	
	public PlanedRaceItem(String id, String comment) {
		this._race_item_id = id;
		this._comment = comment;
	}
	
	/**
	 * Writes only the race item id and, when it is set, the comment; no other field is serialized.
	 */
	public JSONObject genJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(PlanedRaceItem.ITEM_RACE_ITEM_ID, this._race_item_id);
			if(this._comment!=null) jsonObject.put(PlanedRaceItem.ITEM_COMMENT, this._comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public String genJsonString(){
		JSONObject jsonObject = genJson();
		if(jsonObject==null) return null;
		else return jsonObject.toString();
	}
	
	public String getRaceItemId() {
		return _race_item_id;
	}
	
	public String getComment() {
		return _comment;
	}
}
