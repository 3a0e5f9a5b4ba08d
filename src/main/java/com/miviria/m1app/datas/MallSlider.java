/*
 * Holds one banner of a slider and parses a response's sliders array into banners, each with an
 * image path, a click action string and an optional width and height.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallSlider {
    private String path;
    private int width;
    private int height;
    private String click_action;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setClick_action(String action) {
        this.click_action = action;
    }

    public String getClick_action() {
        return this.click_action;
    }

    /**
     * Empty or null input, malformed JSON or a missing sliders key gives an empty list; a
     * non-object element stops the loop but keeps banners already parsed.
     */
    public static ArrayList<MallSlider> getInstances(String jsonStr) {
        ArrayList<MallSlider> arr = new ArrayList<MallSlider>();
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                if(!json.isNull("sliders")) {
                    JSONArray jsonArr = json.getJSONArray("sliders");
                    for(int i = 0; i < jsonArr.length(); i++) {
                        MallSlider newSlider = newInstance(jsonArr.getJSONObject(i));
                        if(newSlider != null) {
                            arr.add(newSlider);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    private static MallSlider newInstance(JSONObject json) {
        MallSlider newSlider = null;
        try {
            // image and click_action are required, while width and height are optional and stay 0
            // when absent, so a caller dividing by either must guard against zero.
            if(!json.isNull("image") && !json.isNull("click_action")) {
                newSlider = new MallSlider();
                newSlider.setPath(json.getString("image"));
                newSlider.setClick_action(json.getString("click_action"));
                if(!json.isNull("width")) {
                    // A width or height that getInt cannot convert throws after the path and
                    // action are set, so the banner is returned without the remaining size and
                    // still kept in the list.
                    newSlider.setWidth(json.getInt("width"));
                }
                if(!json.isNull("height")) {
                    newSlider.setHeight(json.getInt("height"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newSlider;
    }
}
