/*
 * Turns a JSON payload of best results into BestRaceItem objects, each holding a record id, a
 * numeric type code and a value string. getInstances walks the "bestRaces" array, hands each
 * element to newInstance and keeps the non-null results. The TYPE_ constants are the codes that
 * newInstance assigns for the 5K, 10K, longest time and longest distance keys.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestRaceItem {
    private static final String TAG = "BestRaceItem";

    public static final int TYPE_PB_MARATHON = 1;
    public static final int TYPE_PB_HALF_MARATHON = 2;
    public static final int TYPE_LONGEST_TIME = 31;
    public static final int TYPE_MAX_DISTANCE = 30;
    public static final int TYPE_FASTEST_5K = 32;
    public static final int TYPE_FASTEST_10K = 33;

    String raceId = "", raceValue = "";
    int raceType = 0;

    public BestRaceItem() {

    }

    public void setRaceId(String id) {
        this.raceId = id;
    }

    public String getRaceId() {
        return this.raceId;
    }

    public void setRaceType(int type) {
        this.raceType = type;
    }

    public int getRaceType() {
        return this.raceType;
    }

    public void setRaceValue(String value) {
        this.raceValue = value;
    }

    public String getRaceValue() {
        return this.raceValue;
    }

    /**
     * Never returns null: an empty string, malformed JSON or a missing "bestRaces" key gives an
     * empty list, and a JSONException partway through keeps the items already added.
     */
    public static ArrayList<BestRaceItem> getInstances(String json) {
        ArrayList<BestRaceItem> list = new ArrayList<>();
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if(!jsonObj.isNull("bestRaces")) {
                    JSONArray jArr = jsonObj.getJSONArray("bestRaces");
                    for(int i=0; i<jArr.length(); i++) {
                        BestRaceItem item = newInstance(jArr.getJSONObject(i));
                        if(item != null) {
                            list.add(item);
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
     * Formats to one decimal place in the default locale, so "12.345" becomes "12.3"; non-numeric
     * text makes Double.parseDouble throw NumberFormatException.
     */
    private static String formatDouble(String value) {
        return String.format("%.1f", Double.parseDouble(value));
    }

    /**
     * Each matching block below builds a fresh item and replaces the previous one. If an element
     * carries several of these ids, the last one checked wins, in the order raceRecordId, 5k, 10k,
     * longest time, longest distance. An id of "0" counts as absent, and the result is null when
     * nothing matches.
     */
    public static BestRaceItem newInstance(JSONObject json) {
        BestRaceItem item = null;
        try {
            if(!json.isNull("raceRecordId")) {
                item = new BestRaceItem();
                item.setRaceId(json.getString("raceRecordId"));
                if (!json.isNull("raceType")) {
                    // raceType arrives as a string and is parsed here; non-numeric text throws
                    // NumberFormatException, which the JSONException catch below does not handle.
                    item.setRaceType(Integer.parseInt(json.getString("raceType")));
                }
                if (!json.isNull("raceValue")) {
                    item.setRaceValue(json.getString("raceValue"));
                }
            }

            if((!json.isNull("5k_id") && !json.getString("5k_id").equals("0"))) {
                item = new BestRaceItem();
                item.setRaceId(json.getString("5k_id"));
                item.setRaceType(TYPE_FASTEST_5K);
                // If "5k_time" is missing, getString throws after the item is built, so the
                // returned item has the id and type but an empty value, and the later blocks are
                // skipped.
                item.setRaceValue(json.getString("5k_time"));
            }

            if((!json.isNull("10k_id") && !json.getString("10k_id").equals("0"))) {
                item = new BestRaceItem();
                item.setRaceId(json.getString("10k_id"));
                item.setRaceType(TYPE_FASTEST_10K);
                item.setRaceValue(json.getString("10k_time"));
            }

            if((!json.isNull("longest_time_id") && !json.getString("longest_time_id").equals("0"))) {
                item = new BestRaceItem();
                item.setRaceId(json.getString("longest_time_id"));
                item.setRaceType(TYPE_LONGEST_TIME);
                item.setRaceValue(json.getString("longest_time_value"));
            }

            if((!json.isNull("longest_distance_id") && !json.getString("longest_distance_id").equals("0"))) {
                item = new BestRaceItem();
                item.setRaceId(json.getString("longest_distance_id"));
                item.setRaceType(TYPE_MAX_DISTANCE);
                item.setRaceValue(formatDouble(json.getString("longest_distance_value")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }
}
