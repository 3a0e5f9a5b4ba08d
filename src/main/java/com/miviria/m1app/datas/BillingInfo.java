/*
 * Turns a JSON array of checkout form fields into an ordered list of BillingInfo entries for a
 * fixed set of billing keys. getInstances passes each element to newInstance, which drops objects
 * missing key, type, label or required and any key outside its switch, and tags
 * billing_address_v2_3 with infoType 7. getInstances then puts infoType 7 entries at the head of
 * the list and appends the rest in array order. Parse errors are printed and stop the scan,
 * returning the entries built so far.
 */
package com.miviria.m1app.datas;

import android.util.Log;

import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingInfo {
    /**
     * Layout tag read by getInstances: 7 sends the entry to the front, while 2 and 8 exclude it;
     * keys with no matching branch in newInstance keep this default of 0.
     */
    private int infoType = 0;

    private ArrayList<FieldOption> options;
    private String key;
    private String type;
    private String label;
    private String value;
    private int required;

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getInfoType() {
        return infoType;
    }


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
     * Never returns null; a null or empty array gives an empty list. Example: keys billing_name,
     * billing_address_v2_3 and order_comments, in that order, give [billing_address_v2_3,
     * billing_name, order_comments]. With several type-7 entries each is inserted at index 0, so
     * the last one read ends up first. An element that is not a JSON object throws in
     * getJSONObject and ends the loop early.
     */
    public static ArrayList<BillingInfo> getInstances(JSONArray jArray) {
        ArrayList<BillingInfo> ms = new ArrayList<>();

        try {

            if(jArray != null && jArray.length() > 0) {

                for (int i = 0; i < jArray.length(); i++) {
                    BillingInfo newItem = newInstance(jArray.getJSONObject(i));

                    if(newItem != null) {
                        // type 7 goes to the front, types 8 and 2 are left out
                        if (newItem.getInfoType() == 7) {
                            ms.add(0, newItem);
                        }
                        else if(newItem.getInfoType() != 8 && newItem.getInfoType() != 2) {
                            ms.add(newItem);
                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ms;
    }

    /**
     * Returns null for a missing mandatory field or an unlisted key; the debug log prints the
     * whole incoming object only when Consts.showDebug(3) is true.
     */
    private static BillingInfo newInstance(JSONObject json) {
        BillingInfo ms = null;

        try {
            if(!json.isNull("key") && !json.isNull("type") && !json.isNull("label") && !json.isNull("required")) {
            	
            	if(Consts.showDebug(3)) Log.e("BillingInfo", "json>> " + json.toString());

                String key = json.getString("key");

                // only these keys produce an entry
                switch (key) {
                    case "order_comments":
                    case "billing_address_v2_1":
                    case "billing_address_v2_2":
                    case "billing_address_v2_3":
                    case "billing_name":
                    case "billing_email":
                    case "billing_phone":
                        // Every listed key falls through to this shared block, so all seven are
                        // built the same way and differ only in the infoType chosen below.
                        ms = new BillingInfo();

                        if (key.equals("billing_country")) {
                            ms.setInfoType(2);
                        } else if (key.equals("billing_address_1")) {
                            ms.setInfoType(8);
                        } else if (key.equals("billing_address_v2_3")) {
                            ms.setInfoType(7);
                        }

                        ms.setKey(json.getString("key"));
                        ms.setType(json.getString("type"));
                        ms.setLabel(json.getString("label"));
                        ms.setRequired(json.getInt("required"));

                        // Only an options JSON object is converted; an array or scalar leaves
                        // options null.
                        if (!json.isNull("options")) {
                            if (json.get("options") instanceof JSONObject) {  //如果是jsonobject表示是選單
                                ms.setOptions(FieldOption.getInstances(json.getJSONObject("options")));
                            }
                        }

                        if (!json.isNull("value")) {
                            ms.setValue(json.getString("value"));
                        }
                        break;
                    default:
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return ms;
    }
}
