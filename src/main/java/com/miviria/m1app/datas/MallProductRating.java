/*
 * Holds one user review of a product and parses a response's comments array into reviews. Each
 * entry is accepted only if all six of its keys are present, and an entry missing any one of them
 * is skipped entirely.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallProductRating {
    private String comment;
    private String date;
    private float ratingValue;
    private String name;
    private int uid;
    private String userIcon;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return this.comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setRatingValue(float ratingValue) {
        this.ratingValue = ratingValue;
    }

    public float getRatingValue() {
        return this.ratingValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUserIcon(String iconPath) {
        this.userIcon = iconPath;
    }

    public String getUserIcon() {
        return this.userIcon;
    }

    /**
     * Empty or null input, malformed JSON or a missing comments key gives an empty list; an
     * element that is not an object stops the loop, keeping reviews already read.
     */
    public static ArrayList<MallProductRating> getInstances(String jsonStr) {
        ArrayList<MallProductRating> arr = new ArrayList<MallProductRating>();
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                if(!json.isNull("comments")) {
                    JSONArray jsonArr = json.getJSONArray("comments");
                    for(int i = 0; i < jsonArr.length(); i++) {
                        MallProductRating rating = newInstance(jsonArr.getJSONObject(i));
                        if(rating != null) {
                            arr.add(rating);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }


    private static MallProductRating newInstance(JSONObject json) {
        MallProductRating newRating = null;
        try {
            // All six keys must be present and non-null, so a review lacking only its icon is
            // dropped.
            if(!json.isNull("comment_content") && !json.isNull("comment_date") && !json.isNull("rating") && !json.isNull("uid") && !json.isNull("name") && !json.isNull("icon")) {
                newRating = new MallProductRating();
                newRating.setComment(json.getString("comment_content"));
                newRating.setDate(json.getString("comment_date"));
                // rating goes through getString and then Float.parseFloat, so 4 and "4" both
                // become 4.0f; a non-numeric value throws NumberFormatException, which this
                // handler does not catch.
                newRating.setRatingValue(Float.parseFloat(json.getString("rating")));
                // If uid is not an integer, getInt throws after comment, date and rating were set,
                // and the partly filled review is still returned and added.
                newRating.setUid(json.getInt("uid"));
                newRating.setName(json.getString("name"));
                newRating.setUserIcon(json.getString("icon"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newRating;
    }
}
