/*
 * Describes one shipping option of the cart, with an id, label, cost and optional cost condition,
 * all kept as strings, and builds it from a JSON object. newInstance fills only these scalar
 * fields. cartItems is never set here and stays null until setCartItems is called.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartShip {
    private String id;
    private String label;
    private String cost;
    private String costCondition;
    private ArrayList<MallCartItem> cartItems;

    public void setCartItems(ArrayList<MallCartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public ArrayList<MallCartItem> getCartItems() {
        return cartItems;
    }

    public void setCostCondition(String costCondition) {
        this.costCondition = costCondition;
    }

    public String getCostCondition() {
        return costCondition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCost() {
        return cost;
    }


	/**
	 * Parse JSONObject for a single instance
	 *
	 * @param jsonObject
	 * @return instance or null if invalid
	 */
	public static MallCartShip newInstance(JSONObject jsonObject) {
		MallCartShip mallCartShip = null;

		try {
			// ship_id, ship_label and ship_cost must all be present and not JSON null. Otherwise
			// null is returned, and callers have to handle that null.
			if (!jsonObject.isNull("ship_id") && !jsonObject.isNull("ship_label") && !jsonObject.isNull("ship_cost")) {

				mallCartShip = new MallCartShip();
				mallCartShip.setId(jsonObject.getString("ship_id"));
				mallCartShip.setLabel(jsonObject.getString("ship_label"));
				mallCartShip.setCost(jsonObject.getString("ship_cost"));

				// cost_condition is optional. Without it costCondition stays null.
				if (!jsonObject.isNull("cost_condition")) {
					mallCartShip.setCostCondition(jsonObject.getString("cost_condition"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mallCartShip;
	}
}
