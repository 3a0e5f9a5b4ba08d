/*
 * Turns the Workout_Status_List array of a JSON response into a list of workout statuses, each
 * with an id and a name.
 */
package com.miviria.m1app.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdbWorkoutStatus extends MdbObj {
    
    public static ArrayList<MdbWorkoutStatus> getInstances(String json) {
        ArrayList <MdbWorkoutStatus> typeList = new ArrayList<MdbWorkoutStatus>();
        
        // Only null is screened here; an empty string fails in the JSONObject constructor and ends
        // in the catch, also giving an empty list.
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("Workout_Status_List")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Workout_Status_List");
                    for (int i = 0;i < jsonArray.length(); i++){
                        JSONObject wStatus = jsonArray.getJSONObject(i);
                        
                        // Entries lacking an id or a name are skipped.
                        if (wStatus.isNull("id") || wStatus.isNull("name"))
                            continue;
                        
                        MdbWorkoutStatus mWorkoutStatus = new MdbWorkoutStatus();
                        mWorkoutStatus.setId(wStatus.getString("id"));
                        mWorkoutStatus.setName(wStatus.getString("name"));
                        typeList.add(mWorkoutStatus);       
                    }
                }
            } catch (JSONException e) {
                // A failure partway through keeps the statuses already added.
                e.printStackTrace();
            }
        }
        return typeList;
    }
}
