/*
 * Turns a challenge JSON response into one flat list for a sectioned list view. getInstances reads
 * up to three arrays in a fixed order: group_rank, challenge_finished, then challenge_not_finish.
 * For each non-empty one it adds a header entry from makeHeader, with only its header set,
 * followed by the users built by parseUsers and newInstance. Each user is tagged with that
 * section's status and its 1-based position. Rows with a non-null header are section titles, the
 * rest are users, and parse errors are printed while the list built so far is returned.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeUser {
    /**
     * Status values that parseUsers stamps on every user of a section: not finished, finished, or
     * group ranking.
     */
    public final static int STATUS_NOT_FINISH = 0;
    public final static int STATUS_FINISH = 1;
    public final static int STATUS_RANK = 2;
    /**
     * 1-based position of the user within its section's JSON array; stays 0 on header rows.
     */
    int index;
    int challengeStatus;
    long userId;
    /**
     * Set only on header rows, where it holds the section's JSON key; null on user rows.
     */
    String header;
    String userName;
    String userIcon;
    double currentValue;
    double remainValue;
    double finishedDays;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public void setFinishedDays(double days) {
        this.finishedDays = days;
    }

    public double getFinishedDays() {
        return finishedDays;
    }

    public void setChallengeStatus(int challengeStatus) {
        this.challengeStatus = challengeStatus;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserIcon(String iconUrl) {
        this.userIcon = iconUrl;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setCurrentValue(double value) {
        this.currentValue = value;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return this.header;
    }

    public void setRemainValue(double remain) {
        this.remainValue = remain;
    }

    public double getRemainValue() {
        return remainValue;
    }

    /**
     * Returns an empty list for a null or empty response. Example:
     * {"group_rank":[{"user_id":5},{"user_id":7}],"challenge_finished":[]} yields a group_rank
     * header, then user 5 (index 1) and user 7 (index 2), both STATUS_RANK; the finished section
     * is skipped because its array is empty, and the absent third key is skipped by isNull.
     */
    public static ArrayList<ChallengeUser> getInstances(String response_src) {
        ArrayList<ChallengeUser> list = new ArrayList<ChallengeUser>();
        if (!TextUtils.isEmpty(response_src)) {
            try {
                JSONObject json_object = new JSONObject(response_src);
                if (!json_object.isNull("group_rank")) {
                    // isNull rules out a missing key, and checkArrayEmpty keeps a header from
                    // being added over an empty array.
                    if (checkArrayEmpty(json_object, "group_rank")) {
                        list.add(makeHeader("group_rank"));
                        list.addAll(parseUsers(json_object, "group_rank", STATUS_RANK));
                    }
                }
                if (!json_object.isNull("challenge_finished")) {
                    if (checkArrayEmpty(json_object, "challenge_finished")) {
                        list.add(makeHeader("challenge_finished"));
                        list.addAll(parseUsers(json_object, "challenge_finished", STATUS_FINISH));
                    }
                }
                if (!json_object.isNull("challenge_not_finish")) {
                    if (checkArrayEmpty(json_object, "challenge_not_finish")) {
                        list.add(makeHeader("challenge_not_finish"));
                        list.addAll(parseUsers(json_object, "challenge_not_finish", STATUS_NOT_FINISH));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns true only when the key holds an array with at least one element; a non-array value
     * makes getJSONArray throw and the result stays false.
     */
    private static boolean checkArrayEmpty(JSONObject json, String name) {
        boolean flag = false;
        try {
            JSONArray array_object = json.getJSONArray(name);
            if (array_object != null) {
                if (array_object.length() > 0) {
                    flag = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    private static Collection<? extends ChallengeUser> parseUsers(JSONObject json_object, String name, int status) {
        ArrayList<ChallengeUser> list = new ArrayList<ChallengeUser>();
        try {
            JSONArray json_array = json_object.getJSONArray(name);
            // The index is i + 1 even when an earlier entry was skipped, so if the first entry has
            // no user_id the next user gets index 2. An element that is not an object throws and
            // ends the loop, keeping the users already added.
            for (int i = 0; i < json_array.length(); i++) {
                ChallengeUser user = ChallengeUser.newInstance(json_array.getJSONObject(i));
                if (user != null) {
                    user.setIndex(i + 1);
                    user.setChallengeStatus(status);
                    list.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when user_id is absent or null; the other keys are optional and keep defaults
     * (null strings, 0 numbers). If a later value fails to convert, the catch still returns the
     * object created so far.
     */
    private static ChallengeUser newInstance(JSONObject json) {
        ChallengeUser user = null;
        try {
            if (!json.isNull("user_id")) {
                user = new ChallengeUser();
                user.setUserId(json.getLong("user_id"));
                if (!json.isNull("user_name")) {
                    user.setUserName(json.getString("user_name"));
                }
                if (!json.isNull("user_icon")) {
                    user.setUserIcon(json.getString("user_icon"));
                }
                if (!json.isNull("remain_value")) {
                    user.setRemainValue(json.getDouble("remain_value"));
                }
                if (!json.isNull("finished_days")) {
                    user.setFinishedDays(json.getDouble("finished_days"));
                }
                if (!json.isNull("current_value")) {
                    user.setCurrentValue(json.getDouble("current_value"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    private static ChallengeUser makeHeader(String header) {
        ChallengeUser user = new ChallengeUser();
        user.setHeader(header);
        return user;
    }
}
