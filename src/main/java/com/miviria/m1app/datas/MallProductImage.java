/*
 * Wraps one product image source and converts a JSON images array into image objects, which
 * getPathArr flattens back into plain source strings in the same order.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallProductImage {
    private String src;

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrc() {
        return this.src;
    }

    /**
     * A null or empty array gives an empty list, and a non-object element ends the loop while
     * keeping earlier images.
     */
    public static ArrayList<MallProductImage> getInstances(JSONArray jsonArr) {
        ArrayList<MallProductImage> arr = new ArrayList<MallProductImage>();
        if(jsonArr != null) {
            try {
                if(jsonArr.length() > 0) {
                    for(int i = 0; i < jsonArr.length(); i++) {
                        JSONObject json = jsonArr.getJSONObject(i);
                        MallProductImage newImage = newInstance(json);
                        if(newImage != null) {
                            arr.add(newImage);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * Returns null for an entry without a non-null src, so the list builder drops it.
     */
    private static MallProductImage newInstance(JSONObject json) {
        MallProductImage newImage = null;
        try {
            if(!json.isNull("src")) {
                newImage = new MallProductImage();
                newImage.setSrc(json.getString("src"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newImage;
    }

    /**
     * Returns one entry per image in list order, so index i of the result matches image i; a null
     * list throws NullPointerException.
     */
    public static ArrayList<String> getPathArr(ArrayList<MallProductImage> arr) {
        ArrayList<String> pathArr = new ArrayList<String>();
        for(MallProductImage image: arr) {
            pathArr.add(image.getSrc());
        }
        return pathArr;
    }
}
