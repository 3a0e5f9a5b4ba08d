package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store category: a tab of the mall, a row of the category list, or the group or product
 * whose list a content page loads (by id, or by name when the id is 0).
 */
public class MallCategory {
    private int id;
    private String name;
    private String type;
    private String imagePath;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Parses a response whose categories sit under "categories". Empty input, a missing
     * "categories" or malformed JSON give an empty list; entries lacking id, name or type are
     * skipped.
     */
    public static ArrayList<MallCategory> getInstances(String jsonStr) {
        ArrayList<MallCategory> arr = new ArrayList<MallCategory>();
        // TextUtils.isEmpty covers both null and "".
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                // If the top level is not a JSON object, this throws, and an empty list is
                // returned.
                JSONObject json = new JSONObject(jsonStr);
                if(!json.isNull("categories")) {
                    JSONArray jsonArr = json.getJSONArray("categories");
                    for(int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObject = jsonArr.getJSONObject(i);
                        // isNull is true both for an absent key and for a JSON null. Only these
                        // three fields are required.
                        if(!jsonObject.isNull("id") && !jsonObject.isNull("name") && !jsonObject.isNull("type")) {
                            MallCategory category = new MallCategory();
                            // getInt accepts a numeric string such as "12" and truncates 3.7 to 3.
                            // Any other value throws and ends the loop.
                            category.setId(jsonObject.getInt("id"));
                            category.setName(jsonObject.getString("name"));
                            category.setType(jsonObject.getString("type"));
                            // image is optional; imagePath stays null when it is absent.
                            if(!jsonObject.isNull("image")) {
                                category.setImagePath(jsonObject.getString("image"));
                            }
                            arr.add(category);
                        }
                    }
                }
            } catch (JSONException e) {
                // Categories parsed before the failing entry are kept in the returned list.
                e.printStackTrace();
            }
        }
        return arr;
    }
}
