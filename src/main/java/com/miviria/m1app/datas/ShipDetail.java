/*
 * Builds a shipping record from JSON, setting each of the three fields only when its key is
 * present and non-null; otherwise the field stays null, and a JSONException is logged and the
 * partly filled object returned.
 */
package com.miviria.m1app.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipDetail
{
	public String trackingCode;
	public String carrierName;
	public String shipText;

	public static ShipDetail getInstances(JSONObject data)
	{
		ShipDetail ship = new ShipDetail();
		try
		{
			if(!data.isNull("tracking_code"))
			{
				ship.trackingCode = data.getString("tracking_code");
			}
			if(!data.isNull("carrier_name"))
			{
				ship.carrierName = data.getString("carrier_name");
			}
			if(!data.isNull("ship_text"))
			{
				ship.shipText = data.getString("ship_text");
			}
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return ship;
	}
}
