/*
 * Adds a club level and a selection flag to MwUserInfo, and parses club member lists from JSON.
 * getInstances accepts "members" either as an array or as an object holding normal_members and
 * invite_members. parseClubMembers builds each entry through newInstance. Unlike the invite
 * parsers, no level filter is applied.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubMember extends MwUserInfo{
	int levelInClub;
	/**
	 * Selection state kept on the member itself; it is false until setSelectStatus is called.
	 */
	boolean isSelect = false;
	
	public void setSelectStatus(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	public boolean getSelectStatus() {
		return isSelect;
	}
	
	public void setLevelInClub(int levelInClub) {
		this.levelInClub = levelInClub;
	}
	
	public int getLevelInClub() {
		return levelInClub;
	}
	
	public static ArrayList<MwUserInfo> getInstances(String jsonStr) {
		ArrayList<MwUserInfo> membersList = new ArrayList<MwUserInfo>();
		if(!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				if(!object.isNull("members")) {
					Object o = object.get("members");
					if(o instanceof JSONArray) {
						membersList.addAll(parseClubMembers(object, "members"));
					} else {
						JSONObject membersResult = (JSONObject) o;
						// Normal members come first and invited ones after them, so 3 normal and 2
						// invited give 3 rows followed by 2.
						if(!membersResult.isNull("normal_members")) {
							membersList.addAll(parseClubMembers(membersResult, "normal_members"));
						}
						if(!membersResult.isNull("invite_members")) {
							membersList.addAll(parseClubMembers(membersResult, "invite_members"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return membersList;
	}
	private static Collection<? extends MwUserInfo> parseClubMembers(JSONObject object, String jsonArrayKey) {
		ArrayList<MwUserInfo> membersList = new ArrayList<MwUserInfo>();
		try {
			JSONArray membersArray = object.getJSONArray(jsonArrayKey);
			for(int i=0; i<membersArray.length(); i++) {
				JSONObject memberObj = membersArray.getJSONObject(i);
				ClubMember info = newInstance(memberObj);
				if(info != null) {
					membersList.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return membersList;
	}
	
	private static ClubMember newInstance(JSONObject obj) {
		ClubMember info = null;
		try {
			// Member entries use the user_id, name, icon and level_in_club keys; without
			// level_in_club the level stays 0.
			if(!obj.isNull("user_id") && !obj.isNull("name")) {
				info = new ClubMember();
				info.setUserId(obj.getString("user_id"));
				info.setUserName(obj.getString("name"));
				
				if(!obj.isNull("icon")) {
					info.setUserIconPath(obj.getString("icon"));
				}
				
				if(!obj.isNull("level_in_club")) {
					info.setLevelInClub(obj.getInt("level_in_club"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
}
