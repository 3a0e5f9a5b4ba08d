/*
 * Parses the `unused_coupon` array of a JSON response into coupon objects. An entry is kept only
 * when `id`, `number`, `start_time`, `expiry_time`, `promo_img_path` and `coupon_url` are all
 * present and non-null. `promo_name` is optional. Parse errors are printed and yield an empty or
 * partial list.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCoupon {

    /**
     * Stays null when `promo_name` is absent, since that key is the only optional one.
     */
    private String name;
    private String number;
    private String url;
    /**
     * The start and expiry times are kept as the raw JSON strings, without parsing.
     */
    private String startTime;
    private String expiryTime;
    private String imagePath;
    private int id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Returns an empty list for null or empty `rawData`, for invalid JSON, or when `unused_coupon`
     * is missing or null. A bad element stops the loop, and the coupons before it are still kept.
     */
    public static ArrayList<MyCoupon> getInstances(String rawData) {
        ArrayList<MyCoupon> list = new ArrayList<MyCoupon>();

        if (!TextUtils.isEmpty(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if (!jsonObject.isNull("unused_coupon")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("unused_coupon");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        MyCoupon myCoupon = newInstance(jsonArray.getJSONObject(index));
                        if (myCoupon != null) {
                            list.add(myCoupon);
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
     * Returns null when any required key is missing or null. Once the object exists, a failing
     * getter returns it half filled. For example, `"id":"abc"` makes `getInt` throw first, so the
     * coupon comes back with id 0 and every string field null.
     */
    private static MyCoupon newInstance(JSONObject jsonObject) {
        MyCoupon myCoupon = null;

        try {
            if (!jsonObject.isNull("id") &&
                    !jsonObject.isNull("number") &&
                    !jsonObject.isNull("start_time") &&
                    !jsonObject.isNull("expiry_time") &&
                    !jsonObject.isNull("promo_img_path") &&
                    !jsonObject.isNull("coupon_url")) {

                myCoupon = new MyCoupon();
                myCoupon.setId(jsonObject.getInt("id"));
                myCoupon.setNumber(jsonObject.getString("number"));
                myCoupon.setStartTime(jsonObject.getString("start_time"));
                myCoupon.setExpiryTime(jsonObject.getString("expiry_time"));
                myCoupon.setImagePath(jsonObject.getString("promo_img_path"));
                myCoupon.setUrl(jsonObject.getString("coupon_url"));
                if (!jsonObject.isNull("promo_name")) {
                    myCoupon.setName(jsonObject.getString("promo_name"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myCoupon;
    }

}
