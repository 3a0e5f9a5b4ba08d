package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One size (variation) of a mall product: its own id, which goes into the cart, its name and the
 * quantity in stock.
 */
public class MallProductSize {
    private int id;
    private String name;
    private int quantity;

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

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Parses the "variations" objects of a product detail. Entries lacking id or name are skipped;
     * a missing "stock_quantity" leaves the quantity 0.
     */
    public static ArrayList<MallProductSize> getInstances(JSONArray jsonArr) {
        ArrayList<MallProductSize> arr = new ArrayList<MallProductSize>();
        if(jsonArr != null) {
            // A JSONException ends the loop; the sizes read before it are still returned.
            try {
                for(int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.getJSONObject(i);
                    if(!json.isNull("id") && !json.isNull("name")) {
                        MallProductSize size = new MallProductSize();
                        // This id identifies the size itself, not the parent product.
                        size.setId(json.getInt("id"));
                        size.setName(json.getString("name"));
                        // A missing or null stock looks the same as a stock of 0.
                        if(!json.isNull("stock_quantity")) {
                            size.setQuantity(json.getInt("stock_quantity"));
                        }
                        arr.add(size);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }
}
