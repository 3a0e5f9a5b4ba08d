/*
 * Parses the "applicants" array of a club response into objects holding user id, name, icon and
 * level. getInstances walks the array, and newInstance builds each entry, dropping any that lacks
 * user_id or name. JSON errors are printed, and the entries parsed so far are returned.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubApplicants {

    String uid;
    String user_name;
    String user_icon;
    /**
     * Stays 0 when level_in_club is absent or cannot be parsed as an integer.
     */
    int level;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUser_name(String name) {
        this.user_name = name;
    }

    public String getUser_name() {
        return this.user_name;
    }

    public void setUser_icon(String icon) {
        this.user_icon = icon;
    }

    public String getUser_icon() {
        return this.user_icon;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * A null or empty response, or a missing or null applicants key, gives an empty list. An
     * element that is not an object throws and stops the loop, keeping the earlier entries.
     */
    public static ArrayList<ClubApplicants> getInstances(String response_src) {
        ArrayList<ClubApplicants> list = new ArrayList<ClubApplicants>();
        if (!TextUtils.isEmpty(response_src)) {
            try {
                JSONObject json_object = new JSONObject(response_src);
                if (!json_object.isNull("applicants")) {
                    JSONArray json_array = json_object.getJSONArray("applicants");
                    for (int i = 0; i < json_array.length(); i++) {
                        ClubApplicants applicants = ClubApplicants.newInstance(json_array.getJSONObject(i));
                        if (applicants != null) {
                            list.add(applicants);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns null when user_id or name is missing or null; icon and level are optional. Example:
     * {"user_id":"9","name":"x","level_in_club":"2"} gives uid "9", name "x" and level 2.
     */
    private static ClubApplicants newInstance(JSONObject json) {
        ClubApplicants instance = null;
        try {
            if (!json.isNull("user_id") && !json.isNull("name")) {
                instance = new ClubApplicants();
                instance.setUid(json.getString("user_id"));
                instance.setUser_name(json.getString("name"));
                if (!json.isNull("icon")) {
                    instance.setUser_icon(json.getString("icon"));
                }
                if (!json.isNull("level_in_club")) {
                    // level_in_club is read as a string and parsed; a non-numeric value throws
                    // NumberFormatException, and the level is then left at its default.
                    instance.setLevel(Integer.parseInt(json.getString("level_in_club")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return instance;
    }
}
