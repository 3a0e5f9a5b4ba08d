/*
 * Reads total_stages and current_stage from a JSON object into an OrderProgress, with missing keys
 * left at 0; a JSON error is printed and the partly filled instance is still returned.
 */
package com.miviria.m1app.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProgress {
    public int total_stages;
    public int current_stage;

    public static OrderProgress getInstances(JSONObject obj){
        OrderProgress progress = new OrderProgress();
        try {
            if(!obj.isNull("total_stages")){
                progress.total_stages = obj.getInt("total_stages");
            }

            if(!obj.isNull("current_stage")){
                progress.current_stage = obj.getInt("current_stage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return progress;
    }
}
