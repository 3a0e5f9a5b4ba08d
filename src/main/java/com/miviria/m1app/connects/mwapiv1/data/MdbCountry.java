package com.miviria.m1app.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdbCountry extends MdbObj {

    /**
     * Builds countries from the "Country_List" array; the result is never null and is empty for
     * a missing list. Entries lacking id or name are skipped.
     */
    public static ArrayList<MdbCountry> getInstances(JSONObject jsonObject) {
        ArrayList<MdbCountry> countryList = new ArrayList<MdbCountry>();
        // A null object gives the same empty list as a missing "Country_List".
        if (jsonObject == null) return countryList;
        try {
            if (!jsonObject.isNull("Country_List")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Country_List");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject country = jsonArray.getJSONObject(i);
                    // isNull is true both for an absent key and for a JSON null, so both are
                    // skipped.
                    if (country.isNull("id") || country.isNull("name"))
                        continue;

                    MdbCountry mCountry = new MdbCountry();
                    // getString also accepts a numeric id and returns its text form.
                    mCountry.setId(country.getString("id"));
                    mCountry.setName(country.getString("name"));
                    countryList.add(mCountry);
                }
            }
        } catch (JSONException e) {
            // A JSONException, such as an entry that is not an object, ends parsing; the countries
            // read so far are returned.
            e.printStackTrace();
        }
        return countryList;
    }
}
