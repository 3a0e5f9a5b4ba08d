/*
 * Parses a club JSON object into a ClubInfo, which adds club fields and a list of invitable
 * friends to ClubMember. getInstancesNew reads the club keys and then passes the "friends" array
 * to parseInviteMembers. That method builds each entry through newInstance and keeps only entries
 * whose level is 0. JSON errors are printed and swallowed, so callers get null or a partly filled
 * object instead of an exception.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfo extends ClubMember{
	int club_id;
	String clubName;
	String clubAttribute;
	String clubDescription;
	String clubLogo;
	String clubPermission;
	int clubChildNumber;
	/**
	 * Starts empty, so getInviteList returns an empty list rather than null when the JSON has no
	 * "friends" key.
	 */
	ArrayList<ClubMember> inviteList = new ArrayList<ClubMember>();
	
	public void setClub_id(int club_id) {
		this.club_id = club_id;
	}

	public int getClub_id() {
		return club_id;
	}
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
	public void setClubChildNumber(int clubChildNumber) {
		this.clubChildNumber = clubChildNumber;
	}
	
	public int getClubChildNumber() {
		return clubChildNumber;
	}
	public void setInviteList(ArrayList<ClubMember> inviteList) {
		this.inviteList = inviteList;
	}
	
	public ArrayList<ClubMember> getInviteList() {
		return inviteList;
	}
	
	/**
	 * Returns null for an empty or null string, for unparsable JSON, or when club_id or club_name
	 * is missing or JSON null. The other keys are optional and leave their fields at null or 0. If
	 * a JSONException is thrown after the object is created, such as for a non-numeric club_id,
	 * the object is still returned with the fields set before the failure.
	 */
	public static ClubInfo getInstancesNew(String jsonStr) {
		ClubInfo info = null;
		if(!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				if(!object.isNull("club_id") && !object.isNull("club_name")) {
					info = new ClubInfo();
					info.setClub_id(object.getInt("club_id"));
					info.setClubName(object.getString("club_name"));
					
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
					
					if(!object.isNull("child_number")) {
						info.setClubChildNumber(object.getInt("child_number"));
					}
					
					if(!object.isNull("friends")) {
						info.setInviteList(parseInviteMembers(object, "friends"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * Keeps only members whose level is 0. A member with no level key also stays at 0 and is kept,
	 * so levels [0, 1, missing] return two members. If one array element is bad, the exception
	 * leaves the loop and the members gathered before it are returned.
	 */
	private static ArrayList<ClubMember> parseInviteMembers(JSONObject object, String jsonArrayKey) {
		ArrayList<ClubMember> membersList = new ArrayList<ClubMember>();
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
	 * Returns null unless both user_id and user_name are present and not JSON null, and the caller
	 * then skips the entry. user_icon and level are optional, and level defaults to 0.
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
	
}
