/*
 * Holds one pickup store's name, address, phone, id, type and option. It also builds a list of
 * stores from a JSON object whose values are per-store objects. getInstances walks every key and
 * hands each value to newInstance. It keeps only the non-null results. newInstance returns null
 * unless all five required fields are present; the phone field is optional.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingStore
{
	private String storeName;
	private String storeAddress;
	private String storePhone;
	private String storeId;
	private String storeType;
	private String storeOption;

	public ShippingStore()
	{

	}

	public void setStoreName(String storeName)
	{
		this.storeName = storeName;
	}

	public String getStoreName()
	{
		return this.storeName;
	}

	public void setStoreAddress(String storeAddress)
	{
		this.storeAddress = storeAddress;
	}

	public String getStoreAddress()
	{
		return this.storeAddress;
	}

	public void setStorePhone(String phone)
	{
		this.storePhone = phone;
	}

	public String getStorePhone()
	{
		return this.storePhone;
	}

	public void setStoreId(String storeId)
	{
		this.storeId = storeId;
	}

	public String getStoreId()
	{
		return this.storeId;
	}

	public void setStoreType(String storeType)
	{
		this.storeType = storeType;
	}

	public String getStoreType()
	{
		return this.storeType;
	}

	public void setStoreOption(String storeOption)
	{
		this.storeOption = storeOption;
	}

	public String getStoreOption()
	{
		return this.storeOption;
	}

	/**
	 * Returns an empty list for an object with no keys. A JSONException part way through stops the
	 * walk and returns the stores collected so far.
	 */
	public static ArrayList<ShippingStore> getInstances(JSONObject jsonObject)
	{
		ArrayList<ShippingStore> storeList = new ArrayList<>();
		try
		{
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext())
			{
				String key = iterator.next();
				// Each value is cast to JSONObject. A value of any other type throws
				// ClassCastException, which the catch below does not handle.
				JSONObject data = (JSONObject) jsonObject.get(key);
				ShippingStore oneStore = ShippingStore.newInstance(data);
				if(oneStore != null)
				{
					storeList.add(oneStore);
				}
			}
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return storeList;
	}

	private static ShippingStore newInstance(JSONObject data)
	{
		ShippingStore store = null;
		try
		{
			// All five keys must be present and non-null. If, for example, "_shipping_option" is
			// missing, the method returns null and getInstances skips that entry.
			if(!data.isNull("_shipping_purchaserStore") && !data.isNull("_shipping_purchaserAddress") &&
					!data.isNull("_shipping_CVSStoreID") && !data.isNull("_temp_sub_type") && !data.isNull("_shipping_option"))
			{
				store = new ShippingStore();
				store.setStoreName(data.getString("_shipping_purchaserStore"));
				store.setStoreAddress(data.getString("_shipping_purchaserAddress"));
				store.setStoreId(data.getString("_shipping_CVSStoreID"));
				store.setStoreType(data.getString("_temp_sub_type"));
				store.setStoreOption(data.getString("_shipping_option"));
				// The phone is the only optional field; without it storePhone stays null.
				if(!data.isNull("_shipping_purchaserPhone"))
				{
					store.setStorePhone(data.getString("_shipping_purchaserPhone"));
				}
			}

		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return store;
	}
}
