/*
 * Models one user rating of a race, with its score, text, author, likes and comments, parsed from
 * server JSON. getInstances reads the ratings array and hands each element to newInstance.
 * newInstance requires rating_id and fills the rest field by field, using the nested Owner parser
 * for people and ObjectComment for comments. JSON errors are printed and make the result list
 * shorter instead of propagating.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceRating {
	/**
	 * Keys that newInstance uses for the author, score and text fields.
	 */
	public final static String KEY_OWNER = "owner";
	public final static String KEY_SCORE="score";
	public final static String KEY_COMMENT="comment";
	
	public static class Owner {
		public long id;
		public String name;
		public String photo_img;
		
		/**
		 * Unlike RacePlan.Owner, any non-null object yields an owner here; a missing uid leaves id
		 * at 0. uid is read as a string and then parsed with Long.parseLong.
		 */
		public static Owner getInstance(JSONObject jsonOwner) {
			if (jsonOwner == null)
				return null;
			
			Owner owner = new Owner();
			
			try {
				if (!jsonOwner.isNull("uid"))
					owner.id = Long.parseLong(jsonOwner.getString("uid"));
				
				if (!jsonOwner.isNull("name")) 
					owner.name = jsonOwner.getString("name");
				
				if (!jsonOwner.isNull("icon")) 
					owner.photo_img = jsonOwner.getString("icon");
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return owner;
		}
		
		/**
		 * A non-object element throws and ends the loop, and the owners read so far are returned.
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
	
	private String ratingId;
	private Owner owner;
	private int score;
	private String comment;
	/**
	 * Stays null until comments are parsed, set, or appended through appendComment.
	 */
	private ArrayList<ObjectComment> objectComments = null;
	private ArrayList<Owner> likeUsers = null;
	private long likeCount;
	private long commentCount;
	private long isLiked;
	
	/**
	 * likeUsers starts empty, so getLikeUsers returns a list even when the JSON has no like_user.
	 */
	public RaceRating() {
		likeUsers = new ArrayList<Owner>();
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
	 * Only the value 1 reads as liked.
	 */
	public boolean getIsLiked() {
		return (this.isLiked == 1) ? true:false;
	}
	
	public void setRatingId(String id) {
		this.ratingId = id;
	}
	
	public String getRatingId() {
		return this.ratingId;
	}

	
	/**
	 * Returns null without rating_id, which is kept as a string. score is read as a string and
	 * parsed, so 4 and "4" both give 4; a non-integer score throws NumberFormatException past this
	 * catch. A JSONException partway through returns the rating with its later fields left at
	 * their defaults.
	 */
	public static RaceRating newInstance(JSONObject jsonRating) {
		RaceRating rating = null;
		try {
			if (!jsonRating.isNull("rating_id")) {
				rating = new RaceRating();
				
				rating.setRatingId(jsonRating.getString("rating_id"));
					
				if (!jsonRating.isNull(KEY_COMMENT)) 
					rating.comment = jsonRating.getString(KEY_COMMENT);
				
				if (!jsonRating.isNull(KEY_SCORE)) 
					rating.score = Integer.parseInt(jsonRating.getString(KEY_SCORE));
				
				if (!jsonRating.isNull(KEY_OWNER)) 
					rating.owner = Owner.getInstance(jsonRating.getJSONObject(KEY_OWNER));
					
				if (!jsonRating.isNull("like_cnt"))
					rating.setLikeCount(jsonRating.getLong("like_cnt"));

				if (!jsonRating.isNull("is_liked"))
					rating.setIsLiked(jsonRating.getLong("is_liked"));
				
				if (!jsonRating.isNull("like_user")) 
					rating.setLikeUsers(Owner.getLikeUsers(jsonRating.getJSONArray("like_user")));
				
				if (!jsonRating.isNull("comment_cnt"))
					rating.setCommentCount(jsonRating.getLong("comment_cnt"));
				
				if (!jsonRating.isNull("comments"))
					rating.setObjectComments(ObjectComment.getInstances(jsonRating.getJSONArray("comments")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rating;
	}
	
	/**
	 * Null or empty input, or a missing ratings key, returns an empty list; entries without
	 * rating_id are skipped.
	 */
	public static ArrayList<RaceRating> getInstances(String ratingsStr) {
		ArrayList<RaceRating> ratings = new ArrayList<RaceRating>();
		
		if (!TextUtils.isEmpty(ratingsStr)) {
			try {
				JSONObject jsonObj = new JSONObject(ratingsStr);
				
				if (!jsonObj.isNull("ratings")) {
					JSONArray jsonArray = jsonObj.getJSONArray("ratings");
					for (int i = 0 ; i < jsonArray.length() ; i++) {
						JSONObject jsonRating = jsonArray.getJSONObject(i);
						RaceRating rating = newInstance(jsonRating);
						if (rating != null)
							ratings.add(rating);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ratings;
	}
	
	/**
	 * Creates the list on first use, because objectComments may still be null.
	 */
	public void appendComment(ObjectComment oc) {
		if (objectComments == null) 
			objectComments = new ArrayList<ObjectComment>();
		objectComments.add(oc);
	}
	
	public String getComment() {
		return this.comment;
	}
	
	public Owner getOwner() {
		return this.owner;
	}
	
	public int getScore() {
		return this.score;
	}
}
