/*
 * Parses a JSON response into wish-list items. getInstances reads the "wishlist_items" array and
 * passes each object entry to newInstance, which builds an item only when "id" is present and not
 * null. Parse errors are printed and swallowed, so the caller gets a list holding whatever was
 * built, possibly empty, and never null.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishItem {

	int id;
	String type;
	String name;
	String image;
	String url;
	String price;
	int onSale;
	int regularPrice;
	
	public static ArrayList<WishItem> getInstances(String jsonStr) {
		ArrayList<WishItem> instances = new ArrayList<WishItem>();

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			if (!jsonObject.isNull("wishlist_items")) {
				JSONArray items = jsonObject.getJSONArray("wishlist_items");		
				for (int i = 0; i < items.length(); ++i) {
					// Only JSONObject entries are parsed; strings, numbers and nested arrays are
					// skipped.
					if (items.get(i) != "" && items.get(i) instanceof JSONObject) {
						WishItem instance = newInstance(items.getJSONObject(i));	
						if (instance != null) {
							instances.add(instance);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return instances;
	}

	/**
	 * Absent or null keys leave fields at null or 0. If a getter throws after the object exists,
	 * the item is still returned with only the fields read so far.
	 */
	private static WishItem newInstance(JSONObject jsonObject) {
		WishItem instance = null;

		try {
			if (!jsonObject.isNull("id"))
			{
				instance = new WishItem();
				instance.id = jsonObject.getInt("id");

				if (!jsonObject.isNull("type")) {
					instance.type = jsonObject.getString("type");				
				} 

				if (!jsonObject.isNull("name")) {
					instance.name = jsonObject.getString("name");
				}

				if (!jsonObject.isNull("image")) {
					instance.image = jsonObject.getString("image");
				}

				if (!jsonObject.isNull("url")) {
					instance.url = jsonObject.getString("url");
				}

				if (!jsonObject.isNull("price")) {
					instance.price = jsonObject.getString("price");
				}
				
				if (!jsonObject.isNull("on_sale")) {
					instance.onSale = jsonObject.getInt("on_sale");
				}
				
				if (!jsonObject.isNull("regular_price")) {
					instance.regularPrice = jsonObject.getInt("regular_price");
				}		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return instance;
	}
}
