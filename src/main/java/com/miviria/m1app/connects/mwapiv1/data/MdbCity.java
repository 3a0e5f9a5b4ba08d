/*
 * Turns a JSON response into a list of cities, reading the City_List array and keeping entries
 * that carry both an id and a name.
 */
package com.miviria.m1app.connects.mwapiv1.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdbCity extends MdbObj{

    public static ArrayList<MdbCity> getInstances(String json) {
        ArrayList <MdbCity> cityList = new ArrayList<MdbCity>();
        
        // Null or empty input returns an empty list without parsing.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("City_List")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("City_List");
                    for (int i = 0;i < jsonArray.length(); i++){
                        JSONObject city = jsonArray.getJSONObject(i);
                        
                        // Entries whose id or name is missing or JSON null are skipped rather than
                        // failing the whole list.
                        if (city.isNull("id") || city.isNull("name"))
                            continue;
                        
                        MdbCity mCity = new MdbCity();
                        mCity.setId(city.getString("id"));
                        mCity.setName(city.getString("name"));
                        cityList.add(mCity);       
                    }
                }
            } catch (JSONException e) {
                // A malformed document or a non-object element ends parsing; cities added before
                // the failure are still returned.
                e.printStackTrace();
            }
        }
        return cityList;
    }
}
