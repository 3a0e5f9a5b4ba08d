/*
 * Parses invitation friend lists from JSON into ClubMember entries typed as MwUserInfo.
 * getInstances expects entries keyed user_id, user_name and user_icon, and getInstancesFromMWUser
 * expects uid, name and icon. Both keep only entries with level 0. Both return an empty list
 * rather than null on empty input or JSON errors.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubInviteInfo extends ClubMember{
	String clubName;
	String clubAttribute;
	String clubDescription;
	String clubLogo;
	String clubPermission;
	/**
	 * Starts empty, so getInviteList is non-null unless setInviteList is given null.
	 */
	ArrayList<MwUserInfo> inviteList = new ArrayList<MwUserInfo>();
	
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	
	public String getClubName() {
		return clubName;
	}
	public void setClubAttribute(String clubAttribute) {
		this.clubAttribute = clubAttribute;
	}
	
	public String getClubAttribute() {
		return clubAttribute;
	}
	public void setClubDescription(String clubDescription) {
		this.clubDescription = clubDescription;
	}
	
	public String getClubDescription() {
		return clubDescription;
	}
	public void setClubLogo(String clubLogo) {
		this.clubLogo = clubLogo;
	}
	
	public String getClubLogo() {
		return clubLogo;
	}
	public void setClubPermission(String clubPermission) {
		this.clubPermission = clubPermission;
	}
	
	public String getClubPermission() {
		return clubPermission;
	}
	public void setInviteList(ArrayList<MwUserInfo> inviteList) {
		this.inviteList = inviteList;
	}
	
	public ArrayList<MwUserInfo> getInviteList() {
		return inviteList;
	}
	
	/**
	 * Returns only the parsed members. A payload without "friends" gives an empty list whatever
	 * club keys it holds.
	 */
	public static ArrayList<MwUserInfo> getInstances(String jsonStr) {
		ArrayList<MwUserInfo> membersList = new ArrayList<MwUserInfo>();
		if(!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				
				if(!object.isNull("friends")) {
					ClubInviteInfo info = new ClubInviteInfo();
					
					if(!object.isNull("club_name")) {
						info.setClubName(object.getString("club_name"));
					}
					
					if(!object.isNull("club_attribute")) {
						info.setClubAttribute(object.getString("club_attribute"));
					}
					
					if(!object.isNull("club_description")) {
						info.setClubDescription(object.getString("club_description"));
					}
					
					if(!object.isNull("club_logo")) {
						info.setClubLogo(object.getString("club_logo"));
					}
					
					if(!object.isNull("club_permission")) {
						info.setClubPermission(object.getString("club_permission"));
					}
					membersList.addAll(parseInviteMembers(object, "friends"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return membersList;
	}
	
	/**
	 * Levels [0, 2, missing] yield two members, because a missing level counts as 0. A
	 * JSONException on one element ends the loop, and the members already gathered are returned.
	 */
	private static Collection<? extends MwUserInfo> parseInviteMembers(JSONObject object, String jsonArrayKey) {
		ArrayList<MwUserInfo> membersList = new ArrayList<MwUserInfo>();
		try {
			JSONArray membersArray = object.getJSONArray(jsonArrayKey);
			for(int i=0; i<membersArray.length(); i++) {
				JSONObject memberObj = membersArray.getJSONObject(i);
				ClubMember info = newInstance(memberObj);
				if(info != null) {
					if(info.getLevelInClub() == 0) {
						membersList.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return membersList;
	}
	
	/**
	 * Returns null unless user_id and user_name are present and not JSON null, and the caller then
	 * skips the entry.
	 */
	private static ClubMember newInstance(JSONObject obj) {
		ClubMember info = null;
		try {
			if(!obj.isNull("user_id") && !obj.isNull("user_name")) {
				info = new ClubMember();
				info.setUserId(obj.getString("user_id"));
				info.setUserName(obj.getString("user_name"));
				
				if(!obj.isNull("user_icon")) {
					info.setUserIconPath(obj.getString("user_icon"));
				}
				
				if(!obj.isNull("level")) {
					info.setLevelInClub(obj.getInt("level"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Walks the array inline, so a bad element leaves the try block and only the members gathered
	 * before it are returned.
	 */
	public static ArrayList<MwUserInfo> getInstancesFromMWUser(String jsonStr) {
		ArrayList<MwUserInfo> membersList = new ArrayList<MwUserInfo>();
		if(!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				
				if(!object.isNull("friends")) {
					JSONArray membersArray = object.getJSONArray("friends");
					for(int i=0; i<membersArray.length(); i++) {
						JSONObject memberObj = membersArray.getJSONObject(i);
						ClubMember info = newInstanceMwUser(memberObj);
						if(info != null) {
							if(info.getLevelInClub() == 0) {
								membersList.add(info);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return membersList;
	}
	
	/**
	 * Reads the uid, name and icon keys. An entry carrying user_id and user_name instead returns
	 * null and is skipped.
	 */
	private static ClubMember newInstanceMwUser(JSONObject obj) {
		ClubMember info = null;
		try {
			if(!obj.isNull("uid") && !obj.isNull("name")) {
				info = new ClubMember();
				info.setUserId(obj.getString("uid"));
				info.setUserName(obj.getString("name"));
				
				if(!obj.isNull("icon")) {
					info.setUserIconPath(obj.getString("icon"));
				}
				
				if(!obj.isNull("level")) {
					info.setLevelInClub(obj.getInt("level"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
