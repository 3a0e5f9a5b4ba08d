/*
 * Builds friend entries from server JSON and holds the profile, follow state, distance totals and
 * list-selection flag that sit beside the inherited id, name and image fields. There are two
 * parsing paths. newInstance reads records keyed by "fid" and accepts numbers given as strings,
 * while newInstance2 reads records keyed by "uid" and needs the follow flag and icon. getInstances
 * and getInstancesNew each walk the "friends" array of a response through one of these paths and
 * keep only entries that parse to a non-null Friend. Fields that a record lacks keep their
 * defaults.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import com.miviria.m1app.connects.mwapiv1.data.MdbFriend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friend extends MdbFriend {
    String _country_name;
    String _city_name;
    String _app_cover;

    String _motto;

    /**
     * Starts true, so a record parsed by newInstance with no "isFollowed" key counts as followed;
     * newInstance2 always overwrites it.
     */
    boolean _is_friend = true;

    /**
     * Distance values default to 0.0 and are set only when the matching run_ or bike_ key is
     * present.
     */
    double _total_run = 0.0;
    double _total_bike = 0.0;
    double _month_run = 0.0;
    double _month_bike = 0.0;
    int _follower_num = 0;

    /**
     * Selection state for list use; no parser touches it, so every new Friend starts unselected.
     */
    boolean isSelect = false;

    /**
     * Returns null when content is not valid JSON or lacks "fid" or "name"; otherwise it delegates
     * to newInstance(JSONObject).
     */
    public static Friend newInstance(String content) {
        Friend tmp_f = null;
        try {
            JSONObject obj = new JSONObject(content);
            tmp_f = newInstance(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tmp_f;
    }

    public static Friend newInstance2(JSONObject obj) {
        Friend tmp_f = null;
        try {
            // All four keys must be present and non-null, or no Friend is built and null is
            // returned; the keys after this only fill fields when present.
            if(!obj.isNull("uid") && !obj.isNull("name") &&
                    !obj.isNull("isFollowed") && !obj.isNull("icon")) {
                tmp_f = new Friend();
                tmp_f.setId( obj.getString("uid") );
                tmp_f.setName( obj.getString("name") );
                // Any positive "isFollowed" count marks a friend, e.g. 2 gives true and 0 gives
                // false.
                tmp_f.setIsFriend( obj.getInt("isFollowed") > 0);

                tmp_f.setImgUrl( obj.getString("icon") );

                if(!obj.isNull("motto"))
                    tmp_f.setMotto( obj.getString("motto") );

                if(!obj.isNull("country_name"))
                    tmp_f.setCountryName( obj.getString("country_name") );

                if(!obj.isNull("follower_cnt"))
                    tmp_f.setFollowerNum( obj.getInt("follower_cnt") );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns null only when a required key is missing; a JSONException after construction,
        // such as a non-numeric "isFollowed", yields the Friend with only the fields set before
        // it.
        return tmp_f;
    }

    public static Friend newInstance(JSONObject obj) {
        Friend tmp_f = null;
        try {
            // Only "fid" and "name" are required here; every other key is optional.
            if(!obj.isNull("fid") && !obj.isNull("name")) {
                tmp_f = new Friend();
                tmp_f.setId( obj.getString("fid") );
                tmp_f.setName( obj.getString("name") );
                if(!obj.isNull("isFollowed")) {
                    // The flag is read as text and then parsed, so "1" gives true, "0" or "" gives
                    // false, and a non-numeric value throws NumberFormatException out of this
                    // method.
                    String tmp_friends = obj.getString("isFollowed");
                    if(tmp_friends != null) {
                        if(!TextUtils.isEmpty(tmp_friends))
                            tmp_f.setIsFriend(Integer.parseInt(tmp_friends) > 0);
                        else
                            tmp_f.setIsFriend(false);
                    } else {
                        tmp_f.setIsFriend(false);
                    }
                }

                // "icon" wins over "img_url" when both are present; with neither, the image URL is
                // left unset.
                if(!obj.isNull("icon"))
                    tmp_f.setImgUrl( obj.getString("icon") );
                else if(!obj.isNull("img_url"))
                    tmp_f.setImgUrl( obj.getString("img_url") );

                if(!obj.isNull("AppCover"))
                    tmp_f.setAppCover( obj.getString("AppCover") );

                if(!obj.isNull("country_name"))
                    tmp_f.setCountryName( obj.getString("country_name") );

                if(!obj.isNull("city_name"))
                    tmp_f.setCityName( obj.getString("city_name") );

                if(!obj.isNull("motto"))
                    tmp_f.setMotto( obj.getString("motto") );

                // Totals go through getString and then Double.parseDouble, so both 12.5 and "12.5"
                // give 12.5.
                if(!obj.isNull("run_total"))
                    tmp_f.setTotalRun( Double.parseDouble(obj.getString("run_total")) );

                if(!obj.isNull("bike_total"))
                    tmp_f.setTotalBike( Double.parseDouble(obj.getString("bike_total")) );

                if(!obj.isNull("run_month"))
                    tmp_f.setMonthRun( Double.parseDouble(obj.getString("run_month")) );

                if(!obj.isNull("bike_month"))
                    tmp_f.setMonthBike( Double.parseDouble(obj.getString("bike_month")) );

                // Writes the field directly, using the same string parse as the distances.
                if(!obj.isNull("follower_cnt"))
                    tmp_f._follower_num = Integer.parseInt( obj.getString("follower_cnt") );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tmp_f;
    }

    /**
     * Returns an empty list, never null, for empty content, bad JSON or no "friends" key; a
     * JSONException partway through keeps the entries already added.
     */
    public static ArrayList<Friend> getInstances(String content, String type) {
        ArrayList<Friend> list = new ArrayList<Friend>();

        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if(!json.isNull("friends")) {
                    JSONArray friends = json.getJSONArray("friends");
                    for(int i = 0; i < friends.length(); i++) {
                        // getJSONObject throws if an element is not an object, which ends the
                        // whole loop with the entries collected so far.
                        JSONObject obj = friends.getJSONObject(i);
                        Friend tmp_f = null;
                        try {
                            // A NumberFormatException from one entry's numeric fields drops only
                            // that entry, and the loop goes on with the next.
                            tmp_f = newInstance(obj);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if(tmp_f != null)
                            list.add( tmp_f );
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Same contract as getInstances, but entries go through newInstance2, so each needs uid, name,
     * isFollowed and icon.
     */
    public static ArrayList<Friend> getInstancesNew(String content, String type) {
        ArrayList<Friend> list = new ArrayList<Friend>();

        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if(!json.isNull("friends")) {
                    JSONArray friends = json.getJSONArray("friends");
                    for(int i = 0; i < friends.length(); i++) {
                        JSONObject obj = friends.getJSONObject(i);
                        Friend tmp_f = newInstance2(obj);
                        if(tmp_f != null)
                            list.add( tmp_f );
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public void setIsFriend(boolean is_friend) {
        _is_friend =is_friend;
    }

    public boolean isFriend() {
        return _is_friend;
    }

    public String getCountryName() {
        return _country_name;
    }

    public void setCountryName(String name) {
        _country_name = name;
    }

    public String getCityName() {
        return _city_name;
    }

    public void setCityName(String name) {
        _city_name = name;
    }

    public String getAppCover() {
        return _app_cover;
    }

    public void setAppCover(String cover) {
        _app_cover = cover;
    }

    public String getMotto() {
        return _motto;
    }

    public void setMotto(String motto) {
        _motto = motto;
    }

    public double getTotalRun() {
        return _total_run;
    }

    public void setTotalRun(double t) {
        _total_run = t;
    }

    public double getTotalBike() {
        return _total_bike;
    }

    public void setTotalBike(double t) {
        _total_bike = t;
    }

    public double getMonthRun() {
        return _month_run;
    }

    public void setMonthRun(double month_run) {
        _month_run = month_run;
    }

    public double getMonthBike() {
        return _month_bike;
    }

    public void setMonthBike(double month_bike) {
        _month_bike = month_bike;
    }

    public int getFollowerNum() {
        return _follower_num;
    }

    public void setFollowerNum(int follower_num) {
        _follower_num = follower_num;
    }

    public void setSelectStatus(boolean status) {
        isSelect = status;
    }

    public boolean getSelectStatus() {
        return isSelect;
    }
}
