/*
 * Holds one race plan post with its author, like data and comment data, parsed from server JSON.
 * getInstances reads the plans array and hands each element to newInstance. newInstance fills
 * fields one optional key at a time and delegates the author and the liking users to the nested
 * Owner parser and comments to ObjectComment. Elements without plan_id are dropped rather than
 * failing the batch. JSON errors are printed, so they shorten the result instead of propagating.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RacePlan {
	/**
	 * Minimal user record, used for a plan's author and for each liking user.
	 */
	public static class Owner {
		public long uid;
		public String name;
		public String photo_img;

		/**
		 * Returns null when uid is missing or JSON null. uid is read as a string and then parsed,
		 * so both 123 and "123" give 123. A non-numeric value throws NumberFormatException, which
		 * this catch does not handle.
		 */
		public static Owner getInstance(JSONObject jsonOwner) {
			Owner owner = null;
			try {
				if (!jsonOwner.isNull("uid")) {
					owner = new Owner();

					owner.uid = Long.parseLong(jsonOwner.getString("uid"));

					if (!jsonOwner.isNull("name")) 
						owner.name = jsonOwner.getString("name");
					if (!jsonOwner.isNull("icon")) 
						owner.photo_img = jsonOwner.getString("icon");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return owner;
		}
		
		/**
		 * Skips entries that yield no owner. A non-object element ends the loop, and the owners
		 * parsed before it are returned.
		 */
		public static ArrayList<Owner> getLikeUsers(JSONArray jsonLikeUsers) {
			ArrayList<Owner> likeUsers = new ArrayList<Owner>();
			
			try {
				for (int i = 0 ; i < jsonLikeUsers.length() ;i++) {
					Owner owner = getInstance(jsonLikeUsers.getJSONObject(i));
					if (owner != null)
						likeUsers.add(owner);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return likeUsers;
		}
	}
	
	private long planId;
	private long raceItemId;
	private String comment;
	private long createTime;
	/**
	 * Raw server flag; getIsLiked treats only the value 1 as liked.
	 */
	private long isLiked;
	private Owner owner;
	private long commentCount;
	private long likeCount;
	private ArrayList<Owner> likeUsers;
	private ArrayList<ObjectComment> objectComments;
	
	/**
	 * likeUsers starts empty, so getLikeUsers gives a list even when the JSON has no like_user;
	 * objectComments stays null until it is set or appended to.
	 */
	public RacePlan() {
		likeUsers = new ArrayList<Owner>();
	}
	
	public void setPlanId(long id) {
		this.planId =id;
	}
	
	public long getPlanId() {
		return this.planId;
	}
	
	public void setRaceItemId(long raceItemId) {
		this.raceItemId = raceItemId;
	}
	
	public long getRaceItemId() {
		return this.raceItemId;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return this.comment;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public long getCreateTime() {
		return this.createTime;
	}
	
	public void setOwner(Owner owner) {
		this.owner = owner;
	}
	
	public Owner getOwner() {
		return this.owner;
	}
	
	public void setCommentCount(long count) {
		this.commentCount = count;
	}
	
	public long getCommentCount() {
		return this.commentCount;
	}
	
	public void setObjectComments(ArrayList<ObjectComment> objectComments) {
		this.objectComments = objectComments;
	}
	
	public ArrayList<ObjectComment> getObjectComments() {
		return this.objectComments;
	}
	
	public void setLikeUsers(ArrayList<Owner> likeUsers) {
		this.likeUsers = likeUsers;
	}
	
	public ArrayList<Owner> getLikeUsers() {
		return this.likeUsers;
	}
	
	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}
	
	public long getLikeCount() {
		return this.likeCount;
	}
	
	public void setIsLiked(long isLiked) {
		this.isLiked = isLiked;
	}
	
	/**
	 * Any other value, such as 0 or 2, reads as not liked.
	 */
	public boolean getIsLiked() {
		return (this.isLiked == 1) ? true:false;
	}
	
	/**
	 * Returns null without plan_id. Every other field keeps its default of zero or null when its
	 * key is absent or JSON null. If a later lookup throws, the plan built so far is still
	 * returned, with the remaining fields unset.
	 */
	public static RacePlan newInstance(JSONObject jsonRacePlan) {
		RacePlan racePlan = null;
		
		try {
			if (!jsonRacePlan.isNull("plan_id")) {
				racePlan = new RacePlan();
				racePlan.setPlanId(jsonRacePlan.getLong("plan_id"));
				
				if (!jsonRacePlan.isNull("race_item_id"))
					racePlan.setRaceItemId(jsonRacePlan.getLong("race_item_id"));
				
				if (!jsonRacePlan.isNull("comment"))
					racePlan.setComment(jsonRacePlan.getString("comment"));
				
				if (!jsonRacePlan.isNull("create_time"))
					racePlan.setCreateTime(jsonRacePlan.getLong("create_time"));
				
				if (!jsonRacePlan.isNull("owner"))
					racePlan.setOwner(Owner.getInstance(jsonRacePlan.getJSONObject("owner")));
				
				if (!jsonRacePlan.isNull("like_cnt"))
					racePlan.setLikeCount(jsonRacePlan.getLong("like_cnt"));
				
				if (!jsonRacePlan.isNull("is_liked"))
					racePlan.setIsLiked(jsonRacePlan.getLong("is_liked"));
				
				if (!jsonRacePlan.isNull("like_user")) 
					racePlan.setLikeUsers(Owner.getLikeUsers(jsonRacePlan.getJSONArray("like_user")));
				
				if (!jsonRacePlan.isNull("comment_cnt"))
					racePlan.setCommentCount(jsonRacePlan.getLong("comment_cnt"));
				
				if (!jsonRacePlan.isNull("comments"))
					racePlan.setObjectComments(ObjectComment.getInstances(jsonRacePlan.getJSONArray("comments")));
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return racePlan;
	}
	
	/**
	 * Null or empty input returns an empty list, and plans lacking plan_id are skipped.
	 */
	public static ArrayList<RacePlan> getInstances(String racePlanStr) {
		ArrayList<RacePlan> racePlans = new ArrayList<RacePlan>();
		
		if (!TextUtils.isEmpty(racePlanStr)) {
			try {
				JSONObject jsonRacePlan = new JSONObject(racePlanStr);
				
				if (!jsonRacePlan.isNull("plans")) {
					JSONArray jsonArray = jsonRacePlan.getJSONArray("plans");
					
					for (int i = 0 ; i < jsonArray.length() ;i++) {
						RacePlan racePlan = newInstance(jsonArray.getJSONObject(i));
						if (racePlan != null)
							racePlans.add(racePlan);
					}
				}
					
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		return racePlans;
	}
	
	/**
	 * Creates the comment list on first use, since it is null until comments are parsed or set.
	 */
	public void appendComment(ObjectComment oc) {
		if (objectComments == null)
			objectComments = new ArrayList<ObjectComment>();
		objectComments.add(oc);
	}
}
