/*
 * Holds one entry of the online marathon status list: a title, an image path, a description, a
 * click action, a type and a view URL. getInstances reads the "om_status" array and builds each
 * instance inline, so it has no separate single-object factory. An entry needs both "title" and
 * "image"; every other field is optional and keeps its default when absent.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMarathonStatus {
    /**
     * Read from "type" as a long; it stays 0 when the key is absent or null.
     */
    private long type;
    private String viewUrl;
    private String raceName;
    private String raceDesc;
    private String awardPath;
    private String clickAction;

    public void setType(long type){
        this.type = type;
    }

    public long getType(){
        return type;
    }

    public void setViewUrl(String url){
        this.viewUrl = url;
    }

    public String getViewUrl(){
        return viewUrl;
    }

    public void setRaceName(String name){
        this.raceName = name;
    }

    public String getRaceName(){
        return raceName;
    }

    public void setRaceDesc(String desc){
        this.raceDesc = desc;
    }

    public String getRaceDesc(){
        return this.raceDesc;
    }

    public void setAwardPath(String path){
        this.awardPath = path;
    }

    public String getAwardPath(){
        return awardPath;
    }

    public void setClickAction(String act){
        this.clickAction = act;
    }

    public String getClickAction(){
        return clickAction;
    }

    /**
     * Returns an empty list for empty or invalid text or when "om_status" is missing. Entries
     * lacking title or image are skipped, and a JSONException, such as an element that is not an
     * object, ends the loop with the entries already added.
     */
    public static ArrayList<OnlineMarathonStatus> getInstances(String result){
        ArrayList<OnlineMarathonStatus> list = new ArrayList<OnlineMarathonStatus>();
        if(!TextUtils.isEmpty(result)){
            JSONObject obj = null;
            try {
                obj = new JSONObject(result);

                if(!obj.isNull("om_status")) {
                    JSONArray array = obj.getJSONArray("om_status");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject status = array.getJSONObject(i);
                        if (!status.isNull("title") && !status.isNull("image")) {
                            OnlineMarathonStatus ins = new OnlineMarathonStatus();
                            // The "title" key is stored as raceName and "image" as awardPath, so
                            // the JSON names differ from the field names.
                            ins.setRaceName(status.getString("title"));
                            ins.setAwardPath(status.getString("image"));

                            if(!status.isNull("desc")){
                                ins.setRaceDesc(status.getString("desc"));
                            }

                            if(!status.isNull("click_action")){
                                ins.setClickAction(status.getString("click_action"));
                            }

                            if(!status.isNull("type")){
                                ins.setType(status.getLong("type"));
                            }

                            if(!status.isNull("view_url")){
                                ins.setViewUrl(status.getString("view_url"));
                            }

                            list.add(ins);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
