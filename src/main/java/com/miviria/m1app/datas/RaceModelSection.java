/*
 * Turns one JSON response string into an ordered, flat list of rows for a sectioned race list.
 * Each row is tagged with one of the VIEW_TYPE constants. getInstance walks fixed keys in a fixed
 * order and adds a header row before most blocks. It fills race rows through newInstance or
 * createNormalSections, which both rely on RaceModel parsing. Header rows carry the JSON key
 * itself as their title and hold no race models.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceModelSection {
	/**
	 * Row kinds assigned by getInstance; the list code reads them back through getType.
	 */
	public static final int VIEW_TYPE_ALL_RACE = 1;
	public static final int VIEW_TYPE_CONDITION = 2;
	public static final int VIEW_TYPE_BANNER = 3;
	public static final int VIEW_TYPE_HORIZON_ITEM = 4;
	public static final int VIEW_TYPE_HORIZON_APP_SIGNUP_ITEM = 5;
	public static final int VIEW_TYPE_VERTICAL_ITEM = 6;
	public static final int VIEW_TYPE_HEADER = 7;

	private int type;
	/**
	 * Null for header, banner and condition rows; set only on rows built from a races entry.
	 */
	private ArrayList<RaceModel> raceModels;
	private String headerTitle;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the same list as getRaceModels.
	 */
	public ArrayList<RaceModel> getAllItemsInSection() {
		return raceModels;
	}

	public void setRaceModels(ArrayList<RaceModel> raceModels) {
		this.raceModels = raceModels;
	}

	public ArrayList<RaceModel> getRaceModels() {
		return raceModels;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	/**
	 * Rows come in this order: an ALL_RACE header always first, then race_hot rows with a banner,
	 * then race_hot_past and race_one_key_signup each behind a HEADER row, and finally a CONDITION
	 * header followed by one VERTICAL_ITEM row per race_interested entry. For example, race_hot
	 * plus a race_interested with two races gives six rows: ALL_RACE, HORIZON_ITEM, BANNER,
	 * CONDITION, VERTICAL_ITEM, VERTICAL_ITEM. Null or empty input gives an empty list, and a
	 * parse failure returns the rows added before it.
	 */
	public static ArrayList<RaceModelSection> getInstance(String raceResult) {
		ArrayList<RaceModelSection> sectionList = new ArrayList<>();
		if (!TextUtils.isEmpty(raceResult)) {
			try {
				JSONObject jsonObj = new JSONObject(raceResult);
				RaceModelSection section = createHeaderSection("race_hot", VIEW_TYPE_ALL_RACE);
				sectionList.add(section);
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// one skips the block.
				if (!jsonObj.isNull("race_hot")) {
					section = newInstance(jsonObj, "race_hot");
					if (section != null) {
						section.setType(VIEW_TYPE_HORIZON_ITEM);
						sectionList.add(section);
					}
					// The banner row is added only when race_hot is present, and directly after
					// its race row.
					sectionList.add(createBannerSection());
				}

				if (!jsonObj.isNull("race_hot_past")) {
					section = createHeaderSection("race_hot_past", VIEW_TYPE_HEADER);
					sectionList.add(section);
					section = newInstance(jsonObj, "race_hot_past");
					if (section != null) {
						section.setType(VIEW_TYPE_HORIZON_ITEM);
						sectionList.add(section);
					}
				}

				if(!jsonObj.isNull("race_one_key_signup")){
					section = createHeaderSection("race_one_key_signup",VIEW_TYPE_HEADER);
					sectionList.add(section);
					section = newInstance(jsonObj, "race_one_key_signup");
					if (section != null) {
						section.setType(VIEW_TYPE_HORIZON_APP_SIGNUP_ITEM);
						sectionList.add(section);
					}
				}

				// This header is added even when race_interested is absent; in that case
				// createNormalSections catches the failed lookup and adds nothing.
				section = createHeaderSection("race_interested", VIEW_TYPE_CONDITION);
				sectionList.add(section);
				// newInstance never returns null, so the vertical rows are always attempted.
				section = newInstance(jsonObj, "race_interested");
				if (section != null) {
					Collection<? extends RaceModelSection> sectionLists = createNormalSections(jsonObj, "race_interested",VIEW_TYPE_VERTICAL_ITEM);
					sectionList.addAll(sectionLists);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sectionList;
	}

	/**
	 * Header rows carry the key string as their title and no race models.
	 */
	private static  RaceModelSection createHeaderSection(String headString,int viewType){
		RaceModelSection section = new RaceModelSection();
		section.setType(viewType);
		section.setHeaderTitle(headString);
		return section;
	}

	/**
	 * Makes one row per element of key.races, each filled by RaceModel.createInstances on that
	 * single element, whereas newInstance puts the whole races list into one row. A missing key or
	 * a bad element ends the loop, and the rows built so far are returned.
	 */
	private static Collection<? extends RaceModelSection> createNormalSections(JSONObject json, String key,int viewType) {
		List<RaceModelSection> sectionArrayList = new ArrayList<>();
		try {
			JSONObject insJson = json.getJSONObject(key);
			if (!insJson.isNull("races")) {
				JSONArray racesJson = insJson.getJSONArray("races");
				JSONObject obj;
				for(int i = 0 ; i < racesJson.length(); i++) {
					obj = racesJson.getJSONObject(i);
					RaceModelSection section = new RaceModelSection();
					section.setType(viewType);
					ArrayList<RaceModel> normalItems = RaceModel.createInstances(obj);
					section.setRaceModels(normalItems);
					sectionArrayList.add(section);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sectionArrayList;
	}

	private static RaceModelSection createBannerSection() {
		RaceModelSection section = new RaceModelSection();
		section.setType(VIEW_TYPE_BANNER);
		return section;
	}

	/**
	 * Returns a row titled with the key. Its models stay null if the key or its races entry is
	 * missing or the lookup fails. The caller sets the view type.
	 */
	private static RaceModelSection newInstance(JSONObject json, String key) {
		RaceModelSection section = new RaceModelSection();
		section.setHeaderTitle(key);
		try {
			JSONObject insJson = json.getJSONObject(key);
			if (!insJson.isNull("races")) {
				ArrayList<RaceModel> items = RaceModel.getInstances(insJson);
				section.setRaceModels(items);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return section;
	}

}
