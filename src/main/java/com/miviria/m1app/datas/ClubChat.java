/*
 * Builds ClubChat messages from JSON, either as a list under "chats" through getInstances or as
 * one message object through getInstance. Both paths go through newInstance, which copies the
 * known keys onto the ChatItem fields plus clubId. An entry is kept only when it has user_id and
 * at least one of content or photo_link, so text-only and photo-only messages both pass. Parse
 * errors are printed, never thrown.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubChat extends ChatItem {
    /**
     * Read from "club_id"; stays 0 when that key is missing.
     */
    long clubId;

    public void setClubId(long id) {
        this.clubId = id;
    }

    public long getClubId() {
        return this.clubId;
    }

    /**
     * Returns an empty list for a null or empty response or a missing "chats" key. Entries
     * rejected by newInstance are skipped, and an element that is not an object ends the loop,
     * keeping the earlier ones.
     */
    public static ArrayList<ClubChat> getInstances(String response_src) {
        ArrayList<ClubChat> list = new ArrayList<ClubChat>();
        if (!TextUtils.isEmpty(response_src)) {
            try {
                JSONObject json_object = new JSONObject(response_src);
                if (!json_object.isNull("chats")) {
                    JSONArray json_array = json_object.getJSONArray("chats");
                    for (int i = 0; i < json_array.length(); i++) {
                        ClubChat items = ClubChat.newInstance(json_array.getJSONObject(i));
                        if (items != null) {
                            list.add(items);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static ClubChat newInstance(JSONObject json) {
        ClubChat items = null;
        try {
            // Example: {"user_id":3,"photo_link":"p"} is kept with a null description, while
            // {"user_id":3,"name":"a"} returns null. Once the object is created, a value of the
            // wrong type throws, and the partly filled object is still returned.
            if (!json.isNull("user_id") && (!json.isNull("content") || !json.isNull("photo_link"))) {
                items = new ClubChat();
                items.setUserId(json.getLong("user_id"));
                if (!json.isNull("name")) {
                    items.setUserName(json.getString("name"));
                }
                if (!json.isNull("img_url")) {
                    items.setImgUrl(json.getString("img_url"));
                }
                if (!json.isNull("club_id")) {
                    items.setClubId(json.getLong("club_id"));
                }
                if (!json.isNull("update_time")) {
                    items.setUpdateTime(json.getLong("update_time"));
                }
                if (!json.isNull("create_time")) {
                    items.setCreateTime(json.getLong("create_time"));
                }
                if (!json.isNull("content")) {
                    items.setDescription(json.getString("content"));
                }
                if (!json.isNull("photo_link")) {
                    items.setPhotoLink(json.getString("photo_link"));
                }
                if (!json.isNull("thumbnail_link")) {
                    items.setThumbnailLink(json.getString("thumbnail_link"));
                }
                if (!json.isNull("youtube_link")) {
                    items.setYoutubeLink(json.getString("youtube_link"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Expects the message object at the top level, not wrapped in "chats". Returns null for an
     * empty response, malformed JSON, or a message lacking user_id or lacking both content and
     * photo_link.
     */
    public static ClubChat getInstance(String response_src) {
        ClubChat items = null;
        if (!TextUtils.isEmpty(response_src)) {
            try {
                JSONObject json_object = new JSONObject(response_src);
                if (!json_object.isNull("user_id") && (!json_object.isNull("content") || !json_object.isNull("photo_link"))) {
                    items = ClubChat.newInstance(json_object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }
}
