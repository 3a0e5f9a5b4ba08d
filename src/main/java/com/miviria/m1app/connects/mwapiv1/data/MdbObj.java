package com.miviria.m1app.connects.mwapiv1.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsed answer items: the id and name that every item has.
 */
public class MdbObj {
    /**
     * Package-private, so subclasses in this package read and write them directly.
     */
    String _id;
    String _name;

    public void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * The JSON object in json, or null when it is empty or no object.
     */
    public static JSONObject getJSONObj(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed text is logged and gives null, the same as empty input, so callers must
            // check for null.
            e.printStackTrace();
            return null;
        }
    }
}
