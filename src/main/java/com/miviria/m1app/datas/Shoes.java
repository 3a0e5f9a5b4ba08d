/*
 * Parses shoe records from a "shoes" JSON array into the inherited MdbShoes fields. Each entry
 * needs non-null "id" and "model"; every other field is copied only when present. Three list
 * parsers differ in filtering: getShoesNew can drop shoes not on duty, getShoes keeps all, and
 * getInstances keeps all but clears the default flag on shoes not on duty. Other helpers convert
 * the owning date, stored as an epoch-seconds string, to and from Date and Time. The "IsDuty" and
 * "defaultShoes" string flags are read and written as booleans.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;
import android.text.format.Time;

import com.miviria.m1app.connects.mwapiv1.data.MdbShoes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shoes extends MdbShoes
{
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ACHIEVE = 1;
	public static final int TYPE_RETIRED = 2;
	public static final int TYPE_NO_DEFAULT = 3;

	/**
	 * With includeNoDuty true, every parsed shoe is kept. With false, only shoes whose isDuty() is
	 * true are kept. A malformed string or a non-object entry throws JSONException, which ends
	 * parsing and returns the shoes gathered so far.
	 */
	public static ArrayList<Shoes> getShoesNew(String jsonString, boolean includeNoDuty)
	{
		ArrayList<Shoes> shoesArrayList = new ArrayList<Shoes>();
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			if(!jsonObject.isNull("shoes"))
			{
				JSONArray shoesArray = jsonObject.getJSONArray("shoes");
				for(int i = 0; i < shoesArray.length(); i++)
				{
					JSONObject shoesObject = shoesArray.getJSONObject(i);
					// Entries lacking "id" or "model" are skipped silently rather than ending the
					// loop.
					if(!shoesObject.isNull("id") && !shoesObject.isNull("model"))
					{
						Shoes newShoes = new Shoes();
						newShoes.setId(shoesObject.getString("id"));
						// If "model" is not an object, this throws and the remaining entries are
						// not parsed.
						JSONObject modelObject = shoesObject.getJSONObject("model");

						if(!modelObject.isNull("id"))
						{
							newShoes.getModel().setId(modelObject.getString("id"));
						}
						if(!modelObject.isNull("model"))
						{
							newShoes.getModel().setName(modelObject.getString("model"));
						}
						if(!modelObject.isNull("brand_id"))
						{
							newShoes.getModel().setBrandId(modelObject.getString("brand_id"));
						}
						if(!modelObject.isNull("brand"))
						{
							newShoes.getModel().setBrandName(modelObject.getString("brand"));
						}
						if(!modelObject.isNull("img"))
						{
							newShoes.getModel().setImg(modelObject.getString("img"));
						}
						if(!modelObject.isNull("thumb_img"))
						{
							newShoes.getModel().setThumbImg(modelObject.getString("thumb_img"));
						}

						if(!shoesObject.isNull("Dist"))
						{
							newShoes.setDist(shoesObject.getString("Dist"));
						}

						if(!shoesObject.isNull("InitDist"))
						{
							newShoes.setInitDist(shoesObject.getString("InitDist"));
						}

						if(!shoesObject.isNull("OwnDate"))
						{
							newShoes.setOwnDate(shoesObject.getString("OwnDate"));
						}
						if(!shoesObject.isNull("IsDuty"))
						{
							newShoes.setIsDuty(shoesObject.getString("IsDuty"));
						}
						if(!shoesObject.isNull("description"))
						{
							newShoes.setDescription(shoesObject.getString("description"));
						}
						if(!shoesObject.isNull("img"))
						{
							newShoes.setImg(shoesObject.getString("img"));
						}
						if(!shoesObject.isNull("thumb_img"))
						{
							newShoes.setThumbImg(shoesObject.getString("thumb_img"));
						}
						if(!shoesObject.isNull("TotalDist"))
						{
							newShoes.setTotalDist(shoesObject.getString("TotalDist"));
						}
						if(!shoesObject.isNull("defaultShoes"))
						{
							newShoes.setDefaultShoes(shoesObject.getString("defaultShoes"));
						}
						if(!shoesObject.isNull("Rating"))
						{
							newShoes.setRating(shoesObject.getString("Rating"));
						}

						// 含未在役鞋
						if(includeNoDuty)
						{
							shoesArrayList.add(newShoes);
							continue;
						}
						else
						{
							// 排除未在役鞋
							if(newShoes.isDuty())
							{
								// isDuty() is true only for a positive integer. A missing, empty,
								// "0" or non-numeric IsDuty therefore drops the shoe here.
								shoesArrayList.add(newShoes);
							}
						}
					}
				}
			}
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return shoesArrayList;
	}

	/**
	 * Same parsing as getShoesNew but with no duty filter, so it matches getShoesNew called with
	 * includeNoDuty true.
	 */
	public static ArrayList<Shoes> getShoes(String jsonString)
	{
		ArrayList<Shoes> shoesArrayList = new ArrayList<Shoes>();
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			if(!jsonObject.isNull("shoes"))
			{
				JSONArray shoesArray = jsonObject.getJSONArray("shoes");
				for(int i = 0; i < shoesArray.length(); i++)
				{
					JSONObject shoesObject = shoesArray.getJSONObject(i);
					if(!shoesObject.isNull("id") && !shoesObject.isNull("model"))
					{
						Shoes newShoes = new Shoes();
						newShoes.setId(shoesObject.getString("id"));
						JSONObject modelObject = shoesObject.getJSONObject("model");

						if(!modelObject.isNull("id"))
						{
							newShoes.getModel().setId(modelObject.getString("id"));
						}
						if(!modelObject.isNull("model"))
						{
							newShoes.getModel().setName(modelObject.getString("model"));
						}
						if(!modelObject.isNull("brand_id"))
						{
							newShoes.getModel().setBrandId(modelObject.getString("brand_id"));
						}
						if(!modelObject.isNull("brand"))
						{
							newShoes.getModel().setBrandName(modelObject.getString("brand"));
						}
						if(!modelObject.isNull("img"))
						{
							newShoes.getModel().setImg(modelObject.getString("img"));
						}
						if(!modelObject.isNull("thumb_img"))
						{
							newShoes.getModel().setThumbImg(modelObject.getString("thumb_img"));
						}

						if(!shoesObject.isNull("Dist"))
						{
							newShoes.setDist(shoesObject.getString("Dist"));
						}

						if(!shoesObject.isNull("InitDist"))
						{
							newShoes.setInitDist(shoesObject.getString("InitDist"));
						}

						if(!shoesObject.isNull("OwnDate"))
						{
							newShoes.setOwnDate(shoesObject.getString("OwnDate"));
						}
						if(!shoesObject.isNull("IsDuty"))
						{
							newShoes.setIsDuty(shoesObject.getString("IsDuty"));
						}
						if(!shoesObject.isNull("description"))
						{
							newShoes.setDescription(shoesObject.getString("description"));
						}
						if(!shoesObject.isNull("img"))
						{
							newShoes.setImg(shoesObject.getString("img"));
						}

						if(!shoesObject.isNull("thumb_img"))
						{
							newShoes.setThumbImg(shoesObject.getString("thumb_img"));
						}
						if(!shoesObject.isNull("TotalDist"))
						{
							newShoes.setTotalDist(shoesObject.getString("TotalDist"));
						}
						if(!shoesObject.isNull("defaultShoes"))
						{
							newShoes.setDefaultShoes(shoesObject.getString("defaultShoes"));
						}
						if(!shoesObject.isNull("Rating"))
						{
							newShoes.setRating(shoesObject.getString("Rating"));
						}

						// 不判斷是否為在役鞋
						shoesArrayList.add(newShoes);
					}
				}
			}
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return shoesArrayList;
	}

	/**
	 * A null or empty string returns an empty list without attempting to parse.
	 */
	public static ArrayList<Shoes> getInstances(String data)
	{
		ArrayList<Shoes> shoesList = new ArrayList<>();
		if(!TextUtils.isEmpty(data))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(data);
				if(!jsonObject.isNull("shoes"))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("shoes");
					for(int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonData = jsonArray.getJSONObject(i);
						// Null results, meaning entries without "id" or "model", are left out of
						// the list.
						Shoes shoes = Shoes.newInstance(jsonData);
						if(shoes != null)
						{
							// 非在役鞋設為非預設，以防沒有預設值反而選到非在役鞋
							if(!shoes.isDuty())
							{
								shoes.setDefault(false);
							}
							shoesList.add(shoes);
						}
					}
				}
			} catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return shoesList;
	}

	/**
	 * Returns null when "id" or "model" is missing. If "model" is not an object, the caught
	 * exception leaves a shoe with only its id set, and that shoe is still returned.
	 */
	public static Shoes newInstance(JSONObject jsonData)
	{
		Shoes shoes = null;
		try
		{
			if(!jsonData.isNull("id") && !jsonData.isNull("model"))
			{
				shoes = new Shoes();
				shoes.setId(jsonData.getString("id"));
				JSONObject modelObject = jsonData.getJSONObject("model");

				if(!modelObject.isNull("id"))
				{
					shoes.getModel().setId(modelObject.getString("id"));
				}
				if(!modelObject.isNull("model"))
				{
					shoes.getModel().setName(modelObject.getString("model"));
				}
				if(!modelObject.isNull("brand_id"))
				{
					shoes.getModel().setBrandId(modelObject.getString("brand_id"));
				}
				if(!modelObject.isNull("brand"))
				{
					shoes.getModel().setBrandName(modelObject.getString("brand"));
				}
				if(!modelObject.isNull("img"))
				{
					shoes.getModel().setImg(modelObject.getString("img"));
				}
				if(!modelObject.isNull("thumb_img"))
				{
					shoes.getModel().setThumbImg(modelObject.getString("thumb_img"));
				}

				if(!jsonData.isNull("Dist"))
				{
					shoes.setDist(jsonData.getString("Dist"));
				}

				if(!jsonData.isNull("InitDist"))
				{
					shoes.setInitDist(jsonData.getString("InitDist"));
				}

				if(!jsonData.isNull("OwnDate"))
				{
					shoes.setOwnDate(jsonData.getString("OwnDate"));
				}
				if(!jsonData.isNull("IsDuty"))
				{
					shoes.setIsDuty(jsonData.getString("IsDuty"));
				}
				if(!jsonData.isNull("description"))
				{
					shoes.setDescription(jsonData.getString("description"));
				}
				if(!jsonData.isNull("img"))
				{
					shoes.setImg(jsonData.getString("img"));
				}
				if(!jsonData.isNull("thumb_img"))
				{
					shoes.setThumbImg(jsonData.getString("thumb_img"));
				}
				if(!jsonData.isNull("TotalDist"))
				{
					shoes.setTotalDist(jsonData.getString("TotalDist"));
				}
				if(!jsonData.isNull("defaultShoes"))
				{
					shoes.setDefaultShoes(jsonData.getString("defaultShoes"));
				}
				if(!jsonData.isNull("Rating"))
				{
					shoes.setRating(jsonData.getString("Rating"));
				}
			}
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return shoes;
	}

	public Date getOwnerDate()
	{
		// OwnDate holds epoch seconds, so it is multiplied by 1000 for milliseconds; "86400" gives
		// 86,400,000 ms. A null or non-numeric OwnDate throws NumberFormatException, which is not
		// caught.
		Date ownerDate = new Date(Long.parseLong(getOwnDate()) * 1000);
		return ownerDate;
	}

	public Time getOwnerTime()
	{
		Time ownerTime = new Time();
		// Uses the same seconds-to-milliseconds conversion as getOwnerDate, and fails in the same
		// way on a null or non-numeric OwnDate.
		ownerTime.set(Long.parseLong(getOwnDate()) * 1000);
		return ownerTime;
	}

	public String getFormatOwnerDate()
	{
		// Formats the date as four-digit year, then zero-padded month and day, separated by
		// slashes, in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		return format.format(getOwnerDate());
	}

	public void setOwnerDate(int year, int monthOfYear, int dayOfMonth)
	{
		Time otherTime = new Time();
		// Sets local midnight on the given day. Time counts months from zero, so monthOfYear must
		// be 0 to 11.
		otherTime.set(0, 0, 0, dayOfMonth, monthOfYear, year);
		// Dividing by 1000 truncates to whole seconds, which is the unit getOwnerDate multiplies
		// back.
		String secondsSinceTheEpoch = String.valueOf(otherTime.toMillis(true) / 1000);
		setOwnDate(secondsSinceTheEpoch);
	}

	public boolean isDuty()
	{
		boolean isDuty = false;
		String dutyStr = getIsDuty();
		// A null or empty flag means false. A non-numeric flag is logged and leaves dutyNum at 0,
		// so it also means false. For example "2" is true and "0" is false.
		if(dutyStr != null && !TextUtils.isEmpty(dutyStr))
		{
			int dutyNum = 0;
			try
			{
				dutyNum = Integer.parseInt(dutyStr);
			} catch(NumberFormatException e)
			{
				e.printStackTrace();
			}

			if(dutyNum > 0)
			{
				isDuty = true;
			}
		}
		return isDuty;
	}

	public void setDuty(boolean isDuty)
	{
		if(isDuty)
		{
			// Writes "1" or "0" so that isDuty() reads back the same value.
			setIsDuty("1");
		}
		else
		{
			setIsDuty("0");
		}
	}

	public boolean isDefault()
	{
		boolean isDefault = false;
		String defaultStr = getDefaultShoes();
		// Follows the same rules as isDuty(): only a string that parses to a positive integer
		// counts as default.
		if(defaultStr != null && !TextUtils.isEmpty(defaultStr))
		{
			int defaultNum = 0;
			try
			{
				defaultNum = Integer.parseInt(defaultStr);
			} catch(NumberFormatException e)
			{
				e.printStackTrace();
			}

			if(defaultNum > 0)
			{
				isDefault = true;
			}
		}
		return isDefault;
	}

	public void setDefault(boolean isDefault)
	{
		if(isDefault)
		{
			setDefaultShoes("1");
		}
		else
		{
			setDefaultShoes("0");
		}
	}
}
