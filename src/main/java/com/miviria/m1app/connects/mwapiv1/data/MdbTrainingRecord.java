/*
 * Reads the record_id string from a training record JSON object.
 */
package com.miviria.m1app.connects.mwapiv1.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MdbTrainingRecord extends MdbObj {

    public static String getID(JSONObject jsonObj) {
        // Returns null for a null object, for a missing or JSON null record_id, or when the read
        // fails.
        if (jsonObj == null) return null;
        String rec_id = null;
        if (!jsonObj.isNull("record_id")) 
            try {
                rec_id = jsonObj.getString("record_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return rec_id;
    }
    
}
