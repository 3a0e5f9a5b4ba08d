/*
 * Turns an order's JSON item array into a list of name and subtotal pairs, one for each entry that
 * has both.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a store order: the item name and its subtotal.
 */
public class MallPurchaseItem {
    private String name;
    private long subTotal;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSubTotal(long subTotal) {
        this.subTotal = subTotal;
    }

    public long getSubTotal() {
        return subTotal;
    }

    /**
     * Parses the "items" array of an order. Entries lacking name or subtotal are skipped.
     */
    public static ArrayList<MallPurchaseItem> getInstances(JSONArray jsonArr) {
        ArrayList<MallPurchaseItem> arr = new ArrayList<MallPurchaseItem>();
        if(jsonArr != null) {
            try {
                // If getJSONObject or a getter throws JSONException, the loop stops there and the
                // method returns the items parsed up to that point.
                for(int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.getJSONObject(i);
                    if(!json.isNull("name") && !json.isNull("subtotal")) {
                        MallPurchaseItem item = new MallPurchaseItem();
                        item.setName(json.getString("name"));
                        // getLong takes a number or a numeric string; a value it cannot convert
                        // throws JSONException and ends the parse.
                        item.setSubTotal(json.getLong("subtotal"));
                        arr.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }
}
