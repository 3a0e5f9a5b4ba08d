/*
 * Turns a weekly ranking response into a list of entries, each pairing an Owner (id, name, icon)
 * with a distance for the week. getInstances walks the "friend" array and hands each element to
 * newInstance, which parses the owner and distance and returns null for entries to drop. Results
 * keep the array's order.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRanking {

    /**
     * Keys of one ranking entry, used by newInstance for both of its reads.
     */
    public static final String ITEM_OWNER = "owner";
    public static final String ITEM_WEEK_DISTANCE = "week_distance";

    public static class Owner {
        public long id;
        public String photo_img;
        public String name;

        /**
         * Returns null only for a null object; missing keys leave id 0 and name or photo null, and
         * a JSONException keeps whatever was read before it.
         */
        public static Owner getInstance(JSONObject obj) {
            if(obj == null)
                return null;

            Owner owner = new Owner();
            try {
                if(!obj.isNull("uid"))
                    owner.id = obj.getLong("uid");

                if(!obj.isNull("name"))
                    owner.name = obj.getString("name");

                if(!obj.isNull("icon"))
                    owner.photo_img = obj.getString("icon");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return owner;
        }
    }

    private Owner owner;
    private double weekDistance;

    public static FriendRanking newInstance(JSONObject json) {
        FriendRanking fr = null;
        Owner o = null;
        double w = 0;

        try {
            if(!json.isNull(FriendRanking.ITEM_OWNER))
                o = Owner.getInstance(json.getJSONObject(FriendRanking.ITEM_OWNER));
            // getDouble accepts a number or a numeric string; a present value of exactly 0 is
            // treated the same as a missing one.
            if(!json.isNull(FriendRanking.ITEM_WEEK_DISTANCE))
                w = json.getDouble(FriendRanking.ITEM_WEEK_DISTANCE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // entries without a weekly distance are skipped
        if(w != 0) {
            fr = new FriendRanking();
            // The owner can still be null here when the entry has no owner object.
            fr.owner = o;
            fr.weekDistance = w;
        }

        return fr;
    }

    /**
     * Returns an empty list, never null, when content is empty, not JSON or has no "friend" array.
     */
    public static ArrayList<FriendRanking> getInstances(String content) {
        ArrayList<FriendRanking> list = new ArrayList<FriendRanking>();

        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);

                if(!json.isNull("friend")) {
                    JSONArray jarray = json.getJSONArray("friend");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject news_data = jarray.getJSONObject(i);

                        FriendRanking fr = newInstance(news_data);
                        if(fr != null)
                            list.add(fr);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public Owner getOwner() {
        return owner;
    }

    public double getWeekDistance() {
        return weekDistance;
    }

}
