/*
 * Describes a coloured label shown on a product, holding background colour, text colour and title
 * as strings. It also turns a JSON array of label objects into a list of them. getInstances walks
 * the array and keeps only the entries that the private factory accepts.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTag {
	private String colorBackground;
	public void setColorBackground(String color)
	{
		this.colorBackground = color;
	}
	public String getColorBackground()
	{
		return this.colorBackground;
	}
	
	private String colorFront;
	public void setColorFront(String color)
	{
		this.colorFront = color;
	}
	public String getColorFront()
	{
		return this.colorFront;
	}
	
	private String title;
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getTitle()
	{
		return this.title;
	}
	
	/**
	 * Never returns null: a null or empty array gives an empty list. Entries missing any of the
	 * three keys are skipped. A JSONException, for example from a non-object element, stops the
	 * loop and returns the tags collected so far.
	 */
	public static ArrayList<ProductTag> getInstances(JSONArray tagArray)
	{
		
		ArrayList<ProductTag> pTags = new ArrayList<ProductTag>();
		try{
			if(tagArray != null)
			{	
				if (tagArray.length() > 0) 
				{
					for (int i = 0; i < tagArray.length(); i++) {
						JSONObject jsonProduct = tagArray.getJSONObject(i);
						ProductTag tag = ProductTag.newInstance(jsonProduct);
						if(tag != null) pTags.add(tag);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pTags;
	}
	private static ProductTag newInstance(JSONObject jsonObject)
	{
		ProductTag productTag = null;
		
		try {
			// All three keys must be present and non-null. Otherwise null is returned and the
			// caller drops the entry.
			if(!jsonObject.isNull("background_color") && !jsonObject.isNull("font_color") && !jsonObject.isNull("title"))
			{
				productTag = new ProductTag();
				productTag.setColorBackground(jsonObject.getString("background_color"));
				productTag.setColorFront(jsonObject.getString("font_color"));
				productTag.setTitle(jsonObject.getString("title"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return productTag;
		
	}
}
