package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field option key/value pair.
 * </p>
 */
public class FieldOption {
    private String key;
    private String value;

    /**
     * Set field option key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Get field option key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Set field option value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Get field option value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Create instance by field option list data
     */
    public static ArrayList<FieldOption> getInstances(JSONObject jsonObject) {
        ArrayList<FieldOption> list = new ArrayList<>();
        if (!jsonObject.isNull("MO")) {
            list.add(newInstance(jsonObject, "MO"));
        }
        if (!jsonObject.isNull("TW")) {
            list.add(newInstance(jsonObject, "TW"));
        }
        if (!jsonObject.isNull("HK")) {
            list.add(newInstance(jsonObject, "HK"));
        }
        return list;
    }

    /**
     * Create single field option instance
     */
    private static FieldOption newInstance(JSONObject jsonObject, String key) {
        FieldOption item = null;
        try {
            item = new FieldOption();
            item.setKey(key);
            item.setValue(jsonObject.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
