/*
 * Models one product line in the cart and builds a list of them from a JSON array of cart entries.
 * getInstances iterates the array and passes each element to newInstance. newInstance requires six
 * keys and reads two more only when they are present. Entries it rejects with null are left out of
 * the list.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartItem {
    private long id;
    /**
     * Stays 0 when the entry has no usable variation_id.
     */
    private long variationId;
    private String name;
    private long price;
    /**
     * Stays null when thumbnail_url is absent or JSON null.
     */
    private String thumbnailUrl;
    private int quantityInCart;
    private int quantityMax;
    private String key;


    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setVariationId(long variationId) {
        this.variationId = variationId;
    }

    public long getVariationId() {
        return variationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getPrice() {
        return price;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setQuantityInCart(int quantityInCart) {
        this.quantityInCart = quantityInCart;
    }

    public int getQuantityInCart() {
        return quantityInCart;
    }

    public void setQuantityMax(int quantityMax) {
        this.quantityMax = quantityMax;
    }

    public int getQuantityMax() {
        return quantityMax;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

	/**
	 * Parse JSONArray into a list
	 *
	 * @param jsonArray
	 * @return list
	 */
	public static ArrayList<MallCartItem> getInstances(JSONArray jsonArray) {
		ArrayList<MallCartItem> mallCartItems = new ArrayList<>();
		try {
			// A null or empty array yields the empty list. A JSONException, for example from an
			// element that is not an object, stops the loop and keeps the entries parsed so far.
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					MallCartItem mallCartItem = newInstance(jsonArray.getJSONObject(i));
					if (mallCartItem != null) {
						mallCartItems.add(mallCartItem);
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return mallCartItems;
	}

	/**
	 * Parse JSONObject for a single instance
	 *
	 * @param jsonObject
	 * @return instance or null if invalid
	 */
	private static MallCartItem newInstance(JSONObject jsonObject) {
		MallCartItem mallCartItem = null;

		try {
			// All six keys must be present and not JSON null. If any is missing the method returns
			// null, so an entry without, say, cart_item_key never reaches the list.
			if (!jsonObject.isNull("product_id") && !jsonObject.isNull("product_name")
					&& !jsonObject.isNull("product_price") && !jsonObject.isNull("quantity_cart")
					&& !jsonObject.isNull("quantity_max") && !jsonObject.isNull("cart_item_key")) {

				mallCartItem = new MallCartItem();
				// getLong and getInt throw JSONException when a value cannot be read as a number,
				// and that exception goes to the catch below. A fractional price such as 12.5 is
				// truncated to 12.
				mallCartItem.setId(jsonObject.getLong("product_id"));
				mallCartItem.setName(jsonObject.getString("product_name"));
				mallCartItem.setPrice(jsonObject.getLong("product_price"));
				mallCartItem.setQuantityInCart(jsonObject.getInt("quantity_cart"));
				mallCartItem.setQuantityMax(jsonObject.getInt("quantity_max"));
				mallCartItem.setKey(jsonObject.getString("cart_item_key"));

				// These two keys are optional. Without them variationId keeps its default 0 and
				// thumbnailUrl stays null.
				if (!jsonObject.isNull("variation_id")) {
					mallCartItem.setVariationId(jsonObject.getLong("variation_id"));
				}

				if (!jsonObject.isNull("thumbnail_url")) {
					mallCartItem.setThumbnailUrl(jsonObject.getString("thumbnail_url"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mallCartItem;
	}
}
