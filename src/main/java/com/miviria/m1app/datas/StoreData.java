/*
 * Pairs a store name with its numeric id and parses both from JSON, either from a single
 * user_store object or from a stores_list array. Both parsers require store_name and store_id to
 * be present and not null before they build an entry. They report JSON errors through
 * printStackTrace instead of throwing.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreData {
    String name;
    int id;

    public StoreData() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null when the input is empty, when user_store is missing, null or not an object, or
     * when either field is absent. If store_id is not numeric, getInt throws after the name is
     * already set, and that store is returned with id 0.
     */
    public static StoreData getUserStore(String jsonString) {
        StoreData store = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                if (!object.isNull("user_store") && object.get("user_store") instanceof JSONObject) {
                    JSONObject jobject = object.getJSONObject("user_store");
                    if (!jobject.isNull("store_id") && !jobject.isNull("store_name")) {
                        store = new StoreData();
                        store.setName(jobject.getString("store_name"));
                        store.setId(jobject.getInt("store_id"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return store;
    }

    /**
     * Never returns null, and entries lacking a field are skipped. A non-object element throws out
     * of the loop, which keeps only the stores parsed before it.
     */
    public static ArrayList<StoreData> getStoreList(String jsonString) {
        ArrayList<StoreData> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                if (!object.isNull("stores_list")) {
                    JSONArray array = object.getJSONArray("stores_list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jobject = array.getJSONObject(i);
                        StoreData store = newInstance(jobject);
                        if (store != null)
                            list.add(store);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Catches its own JSONException, so a bad id yields a store with id 0 rather than ending the
     * list parse.
     */
    private static StoreData newInstance(JSONObject object) {
        StoreData store = null;
        try {
            if (!object.isNull("store_name") && !object.isNull("store_id")) {
                store = new StoreData();
                store.setName(object.getString("store_name"));
                store.setId(object.getInt("store_id"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return store;
    }
}
