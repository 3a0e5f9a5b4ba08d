/*
 * Parses challenge JSON into ChallengeInfo objects and lays them out as a flat list for
 * ChallengeAdapter. getInstances reads the challenge_now, challenge_future and challenge_past
 * arrays in that order. parseChallenges turns each array into entries through newInstance and
 * stamps them with the section's status, while infoHeader adds a header entry before the future
 * and past sections. A header entry has only challengeHeader and challengeStatus set. Parse errors
 * are printed and swallowed, so callers get partial or empty results instead of exceptions.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeInfo {
    /**
     * ChallengeAdapter picks a view class from these status values.
     */
    public static final int STATUS_PAST = 0;
    public static final int STATUS_NOW = 1;
    public static final int STATUS_FUTURE = 2;

    /**
     * Values for challengeType; newInstance copies challenge_type without checking it against this
     * set.
     */
    public static final int TYPE_SPORT_COUNT = 1;
    public static final int TYPE_SPORT_DAYS = 2;
    public static final int TYPE_RUN_DIST = 3;
    public static final int TYPE_BIKE_DIST = 4;
    public static final int TYPE_SWIM_DIST = 5;
    public static final int TYPE_WEIGHT_LOSS = 6;

    /**
     * Stays -1 until parseChallenges or infoHeader sets it, so an object from the public
     * newInstance(String) keeps -1.
     */
    int challengeStatus = -1;
    String challengeHeader;
    long challengeId;
    String challengeName;
    long startTime;
    long endTime;
    int challengeType;
    double challengeGoal;
    double currentValue;
    double currentValuePercent;
    String groupId;
    String medalUrl;
    long achieveTime;
    double remainValue;
    int totalPeople;
    String description;
    String descriptionNew;
    int hasGoal;
    String clickAction;
    int isAchieve;

    public void setDescriptionNew(String descriptionNew) {
        this.descriptionNew = descriptionNew;
    }

    public String getDescriptionNew() {
        return descriptionNew;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setCurrentValuePercent(double currentValuePercent) {
        this.currentValuePercent = currentValuePercent;
    }

    public double getCurrentValuePercent() {
        return currentValuePercent;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setHasGoal(int hasGoal) {
        this.hasGoal = hasGoal;
    }

    public int getHasGoal() {
        return hasGoal;
    }

    public void setChallengeStatus(int challengeStatus) {
        this.challengeStatus = challengeStatus;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTotalPeople(int totalPeople) {
        this.totalPeople = totalPeople;
    }

    public int getTotalPeople() {
        return totalPeople;
    }

    public void setIsAchieve(int isAchieve) {
        this.isAchieve = isAchieve;
    }

    public int getIsAchieve() {
        return isAchieve;
    }

    public void setRemainValue(double remainValue) {
        this.remainValue = remainValue;
    }

    public double getRemainValue() {
        return remainValue;
    }

    public void setAchieveTime(long achieveTime) {
        this.achieveTime = achieveTime;
    }

    public long getAchieveTime() {
        return achieveTime;
    }

    public void setMedalUrl(String medalUrl) {
        this.medalUrl = medalUrl;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public void setChallengeHeader(String challengeHeader) {
        this.challengeHeader = challengeHeader;
    }

    public String getChallengeHeader() {
        return challengeHeader;
    }

    public void setChallengeId(long challengeId) {
        this.challengeId = challengeId;
    }

    public long getChallengeId() {
        return challengeId;
    }

    public void setChallengeName(String challengeName) {
        this.challengeName = challengeName;
    }

    public String getChallengeName() {
        return challengeName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setChallengeType(int challengeType) {
        this.challengeType = challengeType;
    }

    public int getChallengeType() {
        return challengeType;
    }

    public void setChallengeGoal(double challengeGoal) {
        this.challengeGoal = challengeGoal;
    }

    public double getChallengeGoal() {
        return challengeGoal;
    }

    /**
     * Never returns null; null or empty text gives an empty list. Example: now with 2 items,
     * future empty and past with 1 item gives [now1, now2, past header, past1]. The now section
     * gets no header, and an empty section adds no header. Malformed JSON text throws in the
     * JSONObject constructor and yields an empty list.
     */
    public static ArrayList<ChallengeInfo> getInstances(String json) {
        ArrayList<ChallengeInfo> ms = new ArrayList<>();

        if(!TextUtils.isEmpty(json)) {
            JSONObject array;

            try {
                array = new JSONObject(json);

                // isNull skips a missing or JSON-null section, and checkArrayEmpty then skips one
                // that is an empty array or not an array at all.
                if(!array.isNull("challenge_now")) {
                    if (checkArrayEmpty(array, "challenge_now")) {
                        ms.addAll(parseChallenges(array, "challenge_now", STATUS_NOW));
                    }
                }

                if(!array.isNull("challenge_future")) {
                    if (checkArrayEmpty(array, "challenge_future")) {
                        ms.add(infoHeader("challenge_future", STATUS_FUTURE));
                        ms.addAll(parseChallenges(array, "challenge_future", STATUS_FUTURE));
                    }
                }

                if(!array.isNull("challenge_past")) {
                    if (checkArrayEmpty(array, "challenge_past")) {
                        ms.add(infoHeader("challenge_past", STATUS_PAST));
                        ms.addAll(parseChallenges(array, "challenge_past", STATUS_PAST));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ms;
    }

    /**
     * Returns true only when key holds a JSON array with at least one element. A missing key or a
     * non-array value throws inside and yields false.
     */
    private static boolean checkArrayEmpty(JSONObject json, String key) {
        try {
            if (json.getJSONArray(key).length() > 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * If one element fails to parse as an object, the loop stops there and the entries already
     * built are returned, so a section can come back shorter than its array. Elements without
     * challenge_id are left out.
     */
    private static Collection<? extends ChallengeInfo> parseChallenges(JSONObject json, String key, int status) {
        ArrayList<ChallengeInfo> ms = new ArrayList<>();

        try {

            JSONArray itemArray = json.getJSONArray(key);

            for (int n = 0; n < itemArray.length(); n++) {
                JSONObject jsonItem = itemArray.getJSONObject(n);
                ChallengeInfo challengeInfo = newInstance(jsonItem);
                if (challengeInfo != null) {
                    challengeInfo.setChallengeStatus(status);
                    ms.add(challengeInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ms;
    }

    /**
     * Parses a single challenge from text and returns null for empty text, malformed JSON or a
     * missing challenge_id. The result keeps challengeStatus -1.
     */
    public static ChallengeInfo newInstance(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {

                return newInstance(new JSONObject(json));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Only challenge_id is mandatory; each other field is copied when present and non-null and
     * otherwise keeps its default of 0, 0.0 or null. A value of the wrong type throws, and the
     * object is still returned with only the fields set before that point.
     */
    private static ChallengeInfo newInstance(JSONObject json) {
        ChallengeInfo ms = null;
        try {

            if(!json.isNull("challenge_id")) {
                ms = new ChallengeInfo();
                ms.setChallengeId(json.getLong("challenge_id"));

                if(!json.isNull("challenge_name")) {
                    ms.setChallengeName(json.getString("challenge_name"));
                }

                if(!json.isNull("group_id")) {
                    ms.setGroupId(json.getString("group_id"));
                }

                if (!json.isNull("start_time")) {
                    ms.setStartTime(json.getLong("start_time"));
                }

                if (!json.isNull("end_time")) {
                    ms.setEndTime(json.getLong("end_time"));
                }

                if (!json.isNull("challenge_type")) {
                    ms.setChallengeType(json.getInt("challenge_type"));
                }

                if (!json.isNull("challenge_goal")) {
                    ms.setChallengeGoal(json.getDouble("challenge_goal"));
                }

                if(!json.isNull("medal_url")) {
                    ms.setMedalUrl(json.getString("medal_url"));
                }

                if(!json.isNull("current_value")) {
                    ms.setCurrentValue(json.getDouble("current_value"));
                }

                if(!json.isNull("current_value_percent")) {
                    ms.setCurrentValuePercent(json.getDouble("current_value_percent"));
                }

                if(!json.isNull("achieve_time")) {
                    ms.setAchieveTime(json.getLong("achieve_time"));
                }

                if(!json.isNull("remain_value")) {
                    ms.setRemainValue(json.getDouble("remain_value"));
                }

                if(!json.isNull("total_people")) {
                    ms.setTotalPeople(json.getInt("total_people"));
                }

                // The JSON key is read as "descrtption", spelled as it stands; description_new
                // below fills a separate field.
                if(!json.isNull("descrtption")) {
                    ms.setDescription(json.getString("descrtption"));
                }

                if(!json.isNull("bHasGoal")) {
                    ms.setHasGoal(json.getInt("bHasGoal"));
                }

                if(!json.isNull("click_action")) {
                    ms.setClickAction(json.getString("click_action"));
                }

                if(!json.isNull("description_new")) {
                    ms.setDescriptionNew(json.getString("description_new"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ms;
    }

    /**
     * Builds a section header row: challengeHeader holds the section key, such as
     * challenge_future, the status matches the section, and every challenge field stays at its
     * default.
     */
    private static ChallengeInfo infoHeader(String header, int status) {
        ChallengeInfo info = new ChallengeInfo();
        info.setChallengeHeader(header);
        info.setChallengeStatus(status);

        return info;
    }

}
