/*
 * Builds Like entries, MdbFriend subclasses that carry a user id, name and image URL, from JSON.
 * getInstances walks the likes array and calls newInstance(JSONObject) for each element.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import com.miviria.m1app.connects.mwapiv1.data.MdbFriend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Like extends MdbFriend {

    public static Like newInstance(String userJson) {
        Like user = null;
        try {
            JSONObject userJsonObj = new JSONObject(userJson);
            user = newInstance(userJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Returns null unless uid and name are both present. The image URL comes from icon when icon
     * is there and falls back to img_url; with neither key the URL stays unset.
     */
    public static Like newInstance(JSONObject userJsonObj) {
        Like user = null;

        try {
            if (!userJsonObj.isNull("uid") && !userJsonObj.isNull("name")) {
                user = new Like();
                user.setId(userJsonObj.getString("uid"));
                user.setName(userJsonObj.getString("name"));
                if (!userJsonObj.isNull("icon")) {
                    user.setImgUrl(userJsonObj.getString("icon"));
                } else if (!userJsonObj.isNull("img_url")) {
                    user.setImgUrl(userJsonObj.getString("img_url"));
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return user;
    }

    /**
     * Returns an empty list for empty text, a missing likes key or a parse error. Entries without
     * uid or name are skipped, and an element that is not an object ends the loop, keeping the
     * likes gathered before it.
     */
    public static ArrayList<Like> getInstances(String jsonStr) {

        ArrayList<Like> likes = new ArrayList<>();
        JSONArray userJsonArr;
        JSONObject jsonObj;

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                jsonObj = new JSONObject(jsonStr);
                if (!jsonObj.isNull("likes")) {
                    userJsonArr = jsonObj.getJSONArray("likes");

                    for (int i = 0; i < userJsonArr.length(); i++) {
                        Like like = Like.newInstance(userJsonArr.getJSONObject(i));
                        if (like != null)
                            likes.add(like);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return likes;
    }
}
