/*
 * Holds the data for one in-app popup about an activity or challenge event, and builds it from one
 * of two JSON shapes. newInstance reads a top-level "type" key plus a nested "content" object.
 * newInstanceForNotification reads a flat object keyed by "event_type" or "display_msg". Both
 * factories fill fields only through the setters and leave absent keys at their defaults. The
 * object also travels between Android components as a Parcelable, where writeToParcel and CREATOR
 * must write and read values in the same order.
 */
package com.miviria.m1app.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupEvent implements Parcelable{
	/**
	 * Values for completeType, which is read from "complete_type" only in newInstance.
	 */
	public final static int COMPLETE_GOAL_RUN = 1;
	public final static int COMPLETE_GOAL_BIKE = 2;
	public final static int COMPLETE_GOAL_SWIM = 3;

	/**
	 * Values for ageCategory; when "age_category" is absent the field stays 0, which matches none
	 * of these.
	 */
	public final static int AGE_CATEGORY_MALE_UNDER_20 = 1;
	public final static int AGE_CATEGORY_MALE_20_TO_29 = 2;
	public final static int AGE_CATEGORY_MALE_30_TO_39 = 3;
	public final static int AGE_CATEGORY_MALE_40_TO_49 = 4;
	public final static int AGE_CATEGORY_MALE_50_TO_59 = 5;
	public final static int AGE_CATEGORY_MALE_OVER_60 = 6;
	public final static int AGE_CATEGORY_FEMALE_UNDER_20 = 7;
	public final static int AGE_CATEGORY_FEMALE_20_TO_29 = 8;
	public final static int AGE_CATEGORY_FEMALE_30_TO_39 = 9;
	public final static int AGE_CATEGORY_FEMALE_40_TO_49 = 10;
	public final static int AGE_CATEGORY_FEMALE_50_TO_59 = 11;
	public final static int AGE_CATEGORY_FEMALE_OVER_60 = 12;
	
	private String rid;
	private int distance = 0;
	private int duration = 0;
	private String eventNum;
	private int year = 0;
	private int month = 0;
	private int distanceAchieve = 0;
	/**
	 * Defaults to the run value, so an event without "complete_type" reads as a run goal.
	 */
	private int completeType = COMPLETE_GOAL_RUN;
	private int ageCategory = 0;
	private int categoryRank = 0;
	private int myCategoryRank = 0;
	private int consecutiveDays = 0;
	
	private String displayMessage;
	private String challengeName;
	private int finishedDays;
	private String cmdApp;
	private int challengeId;
	public void setChallengeId(int challengeId)
	{
		this.challengeId = challengeId;
	}
	public int getChallengeId()
	{
		return this.challengeId;
	}
	public void setFinishedDays(int days)
	{
		this.finishedDays = days;
	}
	public int getFinishedDays()
	{
		return this.finishedDays;
	}
	public void setChallengeName(String name)
	{
		this.challengeName = name;
	}
	public String getChallengeName()
	{
		return this.challengeName;
	}
	public void setDisplayMessage(String str)
	{
		this.displayMessage = str;
	}
	public String getDisplayMessage()
	{
		return this.displayMessage;
	}
	
	public void setCmdApp(String str)
	{
		this.cmdApp = str;
	}
	public String getCmdApp()
	{
		return this.cmdApp;
	}
	
	/**
	 * Parses a flat push-notification payload and returns null unless "event_type" or
	 * "display_msg" holds a non-null value. Keys such as complete_type, age_category and
	 * challenge_name are not read here, so those fields keep their defaults.
	 */
	public static PopupEvent newInstanceForNotification(JSONObject jsonObject)
	{
		PopupEvent popupEvent = null;
		try {
			// isNull is true both for a missing key and for an explicit JSON null, so either one
			// counts as absent.
			if(!jsonObject.isNull("event_type") || !jsonObject.isNull("display_msg"))
			{
				popupEvent = new PopupEvent();
				if(!jsonObject.isNull("display_msg")) popupEvent.setDisplayMessage(jsonObject.getString("display_msg"));
				if(!jsonObject.isNull("cmd_app")) popupEvent.setCmdApp(jsonObject.getString("cmd_app"));
					

				// Stored as a string; getString also turns a numeric JSON value into its text.
				if (!jsonObject.isNull("event_type")) popupEvent.setEventNum(jsonObject.getString("event_type"));

				if (!jsonObject.isNull("rid")) popupEvent.setRid(jsonObject.getString("rid"));
				if (!jsonObject.isNull("distance"))
					popupEvent.setDistance(jsonObject.getInt("distance"));
				if (!jsonObject.isNull("duration"))
					popupEvent.setDuration(jsonObject.getInt("duration"));
				if (!jsonObject.isNull("year"))
					popupEvent.setYear(jsonObject.getInt("year"));
				if (!jsonObject.isNull("month"))
					popupEvent.setMonth(jsonObject.getInt("month"));
				if (!jsonObject.isNull("distance_achieve"))
					popupEvent.setDistanceAchieve(jsonObject
							.getInt("distance_achieve"));
			}
		} catch (JSONException e) {
			// If a present key has the wrong type, getInt throws and the stack trace is printed.
			// The already-created event is still returned, holding only the fields set before the
			// failing key.
			e.printStackTrace();
		}			
		return popupEvent;
	}
	/**
	 * Parses the message shape where "type" sits at the top level and all details sit in a nested
	 * "content" object. Returns null when "type" is absent or null. With "type" but no "content",
	 * the event carries only eventNum and default values.
	 */
	public static PopupEvent newInstance(JSONObject jsonObject) {
		PopupEvent popupEvent = null;
		try {
			if (!jsonObject.isNull("type")) {
				popupEvent = new PopupEvent();
				popupEvent.setEventNum(jsonObject.getString("type"));
				if (!jsonObject.isNull("content")) {
					// The parameter is reused to point at the nested object, so every read below
					// is relative to "content", not to the outer message.
					jsonObject = jsonObject.getJSONObject("content");
					if (!jsonObject.isNull("rid"))
						popupEvent.setRid(jsonObject.getString("rid"));
					if (!jsonObject.isNull("distance"))
						popupEvent.setDistance(jsonObject.getInt("distance"));
					if (!jsonObject.isNull("duration"))
						popupEvent.setDuration(jsonObject.getInt("duration"));
					if (!jsonObject.isNull("year"))
						popupEvent.setYear(jsonObject.getInt("year"));
					if (!jsonObject.isNull("month"))
						popupEvent.setMonth(jsonObject.getInt("month"));
					if (!jsonObject.isNull("distance_achieve"))
						popupEvent.setDistanceAchieve(jsonObject
								.getInt("distance_achieve"));
					if (!jsonObject.isNull("complete_type"))
						popupEvent.setCompleteType(jsonObject
								.getInt("complete_type"));
					if (!jsonObject.isNull("age_category"))
						popupEvent.setAgeCategory(jsonObject
								.getInt("age_category"));
					if (!jsonObject.isNull("category_rank"))
						popupEvent.setCategoryRank(jsonObject
								.getInt("category_rank"));
					if (!jsonObject.isNull("my_category_rank"))
						popupEvent.setMyCategoryRank(jsonObject
								.getInt("my_category_rank"));
					if (!jsonObject.isNull("consecutive_days"))
						popupEvent.setConsecutiveDays(jsonObject
								.getInt("consecutive_days"));
					if (!jsonObject.isNull("challenge_name"))
						popupEvent.setChallengeName(jsonObject.getString("challenge_name"));
					if (!jsonObject.isNull("finished_days"))
						popupEvent.setFinishedDays(jsonObject
								.getInt("finished_days"));
					if (!jsonObject.isNull("challenge_id"))
						popupEvent.setChallengeId(jsonObject
								.getInt("challenge_id"));
				}
			}
		} catch (JSONException e) {
			// As in the notification factory, a JSONException leaves a partly filled event, and
			// that event is still returned.
			e.printStackTrace();
		}
		return popupEvent;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getEventNum() {
		return eventNum;
	}

	public void setEventNum(String eventNum) {
		this.eventNum = eventNum;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDistanceAchieve() {
		return distanceAchieve;
	}

	public void setDistanceAchieve(int distanceAchieve) {
		this.distanceAchieve = distanceAchieve;
	}

	public int getCompleteType() {
		return completeType;
	}

	public void setCompleteType(int completeType) {
		this.completeType = completeType;
	}

	public int getAgeCategory() {
		return ageCategory;
	}

	public void setAgeCategory(int ageCategory) {
		this.ageCategory = ageCategory;
	}

	public int getCategoryRank() {
		return categoryRank;
	}

	public void setCategoryRank(int categoryRank) {
		this.categoryRank = categoryRank;
	}

	public int getMyCategoryRank() {
		return myCategoryRank;
	}

	public void setMyCategoryRank(int myCategoryRank) {
		this.myCategoryRank = myCategoryRank;
	}

	public int getConsecutiveDays() {
		return consecutiveDays;
	}

	public void setConsecutiveDays(int consecutiveDays) {
		this.consecutiveDays = consecutiveDays;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order of these writes is the wire format, and createFromParcel reads the same
		// sequence. Adding, removing or reordering one value here must be mirrored there, or every
		// later value shifts.
		dest.writeString(this.rid);
		dest.writeInt(this.distance);
		dest.writeInt(this.duration);
		dest.writeString(this.eventNum);
		dest.writeInt(this.year);
		dest.writeInt(this.month);
		dest.writeInt(this.distanceAchieve);
		dest.writeInt(this.completeType);
		dest.writeInt(this.ageCategory);
		dest.writeInt(this.categoryRank);
		dest.writeInt(this.myCategoryRank);
		dest.writeInt(this.consecutiveDays);
	}

	public static final Parcelable.Creator<PopupEvent> CREATOR = new Parcelable.Creator<PopupEvent>() {
		@Override
		public PopupEvent createFromParcel(Parcel source) {
			// Reads values back in exactly the writeToParcel order: a string, two ints, a string,
			// then eight ints.
			PopupEvent popupEvent = new PopupEvent();
			popupEvent.setRid(source.readString());
			popupEvent.setDistance(source.readInt());
			popupEvent.setDuration(source.readInt());
			popupEvent.setEventNum(source.readString());
			popupEvent.setYear(source.readInt());
			popupEvent.setMonth(source.readInt());
			popupEvent.setDistanceAchieve(source.readInt());
			popupEvent.setCompleteType(source.readInt());
			popupEvent.setAgeCategory(source.readInt());
			popupEvent.setCategoryRank(source.readInt());
			popupEvent.setMyCategoryRank(source.readInt());
			popupEvent.setConsecutiveDays(source.readInt());
			return popupEvent;
		}

		@Override
		public PopupEvent[] newArray(int size) {
			// Clamps a negative size to 0, so it returns an empty array instead of throwing
			// NegativeArraySizeException.
			return new PopupEvent[Math.max(size, 0)];
		}

	};
}
