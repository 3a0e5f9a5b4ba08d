/*
 * Builds a navigation trail of title and cmd pairs from a JSON array. Whenever the array has
 * elements, the trail starts with a fixed root entry whose cmd is empty. getInstances adds that
 * root and then appends each element that newInstance accepts.
 */
package com.miviria.m1app.datas;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Breadcrumbs {
    private static final String TAG = "Breadcrumbs";

    private String title;
    private String cmd;


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCmd() {
        return cmd;
    }


    /**
     * A null or empty array returns an empty list with no root entry. A JSON error on one element
     * stops the loop and returns the entries made so far.
     */
    public static ArrayList<Breadcrumbs> getInstances(JSONArray jArray) {
        ArrayList<Breadcrumbs> ms = new ArrayList<>();

        try {

            if(jArray != null && jArray.length() > 0) {

                Breadcrumbs root = new Breadcrumbs();
                root.setTitle("商城首頁");
                root.setCmd("");
                ms.add(root);

                for(int i = 0; i < jArray.length(); i++) {
                    Breadcrumbs newItem = newInstance(jArray.getJSONObject(i));
                    if(newItem != null) {
                        ms.add(newItem);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ms;
    }


    /**
     * Logs each incoming object at error level and returns null unless both title and cmd are
     * present and non-null.
     */
    private static Breadcrumbs newInstance(JSONObject json) {
        Breadcrumbs ms = null;
        try {

            Log.e(TAG, "newInstance>> " + json.toString());

            if(!json.isNull("title") && !json.isNull("cmd")) {
                ms = new Breadcrumbs();
                ms.setTitle(json.getString("title"));
                ms.setCmd(json.getString("cmd"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ms;
    }
}
