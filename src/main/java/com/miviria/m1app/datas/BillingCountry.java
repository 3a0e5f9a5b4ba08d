/*
 * Picks the billing_country field out of a JSON array of form-field objects and turns it into one
 * BillingCountry. The result holds key, type, label, a required flag, an optional option list and
 * an optional current value. getInstances scans the array and hands each matching object to
 * newInstance, which builds the object only when all four mandatory keys are present. JSON errors
 * are printed and swallowed, so callers get null rather than an exception.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingCountry {
    private static final String TAG = "BillingCountry";

    private ArrayList<FieldOption> options;
    private String key;
    private String type;
    private String label;
    private String value;
    private int required;

    public void setOptions(ArrayList<FieldOption> options) {
        this.options = options;
    }

    public ArrayList<FieldOption> getOptions() {
        return options;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getRequired() {
        return required;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }



    /**
     * Scans every element and keeps the last object whose key is billing_country, so with two
     * matches the later one wins. Returns null for a null or empty array or when nothing matches.
     * getString throws on an element without "key", so such an element ends the scan and whatever
     * was found before it is returned.
     */
    public static BillingCountry getInstances(JSONArray jArray) {
        BillingCountry ms = null;

        try {

            if(jArray != null && jArray.length() > 0) {

                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.getJSONObject(i);
                    if(json != null && json.getString("key").equals("billing_country")) {
                        ms = newInstance(json);
                    }


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ms;
    }

    /**
     * Returns null unless key, type, label and required are all present and non-null; options and
     * value stay null when absent.
     */
    private static BillingCountry newInstance(JSONObject json) {
        BillingCountry ms = null;

        try {
            if(!json.isNull("key") && !json.isNull("type") && !json.isNull("label") && !json.isNull("required")) {
                ms = new BillingCountry();
                ms.setKey(json.getString("key"));
                ms.setType(json.getString("type"));
                ms.setLabel(json.getString("label"));
                ms.setRequired(json.getInt("required"));

                // An options value that is a JSON array or a scalar is ignored, leaving options
                // null.
                if(!json.isNull("options")) {
                    if(json.get("options") instanceof JSONObject) {  //如果是jsonobject表示是選單
                        ms.setOptions(FieldOption.getInstances(json.getJSONObject("options")));
                    }
                }

                if(!json.isNull("value")) {
                    ms.setValue(json.getString("value"));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return ms;
    }
}
