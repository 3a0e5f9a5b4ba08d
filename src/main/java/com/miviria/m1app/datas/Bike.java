/*
 * Holds one bike from a JSON list: id, brand name, type, distance, duty and default flags,
 * purchase date and photo links. getInstances parses the "bikes" array of a JSON string and passes
 * each object entry to newInstance, which builds a Bike only when "id" is present. The setters and
 * getters simply store and return values; headerType is never set by the parsing code.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bike {
    /**
     * id starts at -1, so a Bike built directly can be told apart from a parsed one, where id is
     * always set; the other numbers default to 0 and the strings to null.
     */
    long id = -1, defaultTag, dutyTag, type, buyDate;
    double distance;
    String name, photoLink, thumbLink;

    /**
     * headerType also starts at -1 until a caller sets it.
     */
    int headerType = -1, defaultBike;

    public void setDefaultBike(int defaultBike) {
        this.defaultBike = defaultBike;
    }
    public int getDefaultBike() {
        return this.defaultBike;
    }
    public void setHeaderType(int type) {
        this.headerType = type;
    }
    public int getHeaderType() {
        return this.headerType;
    }
    public Bike() {

    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setDefaultTag(long defaultTag) {
        this.defaultTag = defaultTag;
    }

    public long getDefaultTag() {
        return this.defaultTag;
    }

    public void setDutyTag(long dutyTag) {
        this.dutyTag = dutyTag;
    }

    public long getDutyTag() {
        return this.dutyTag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getType() {
        return this.type;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return this.distance;
    }

    public void setBuyDate(long date) {
        this.buyDate = date;
    }

    public long getBuyDate() {
        return this.buyDate;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public String getPhotoLink() {
        return this.photoLink;
    }

    public void setThumbLink(String thumbLink) {
        this.thumbLink = thumbLink;
    }

    public String getThumbLink() {
        return this.thumbLink;
    }

    /**
     * Returns an empty list when "bikes" is absent or null. Entries that are not JSON objects,
     * such as strings or numbers, are skipped, and a JSONException stops the loop but keeps the
     * bikes already added.
     */
    public static ArrayList<Bike> getInstances(String json) {
        ArrayList<Bike> list = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (!jsonObj.isNull("bikes")) {
                JSONArray jArr = jsonObj.getJSONArray("bikes");
                for (int i = 0; i < jArr.length(); i++) {
                    if(jArr.get(i) != "" && jArr.get(i) instanceof JSONObject) {
                        Bike b = newInstance(jArr.getJSONObject(i));
                        if (b != null) {
                            list.add(b);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns null when "id" is missing or null. Each other key is copied only when present and
     * non-null, so absent keys keep the defaults. A value of the wrong type, such as a distance of
     * "abc", throws JSONException, which is printed, and the partly filled bike is still returned.
     */
    private static Bike newInstance(JSONObject json) {
        Bike bike = null;
        try {
            if (!json.isNull("id")) {
                bike = new Bike();
                bike.setId(json.getLong("id"));

                if (!json.isNull("brand_name")) {
                    bike.setName(json.getString("brand_name"));
                }

                if (!json.isNull("type")) {
                    bike.setType(json.getLong("type"));
                }

                if (!json.isNull("distance")) {
                    bike.setDistance(json.getDouble("distance"));
                }

                if (!json.isNull("isDuty")) {
                    // isDuty is stored in dutyTag and defaultBike in the int defaultBike field;
                    // defaultTag is not filled from JSON.
                    bike.setDutyTag(json.getLong("isDuty"));
                }

                if (!json.isNull("buy_date")) {
                    bike.setBuyDate(json.getLong("buy_date"));
                }

                if (!json.isNull("photo_link")) {
                    bike.setPhotoLink(json.getString("photo_link"));
                }

                if (!json.isNull("thumb_link")) {
                    bike.setThumbLink(json.getString("thumb_link"));
                }

                if (!json.isNull("defaultBike")) {
                    bike.setDefaultBike(json.getInt("defaultBike"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bike;
    }
}
