/*
 * Describes one online race entry: an ad image and its height, introduction and confirmation URLs,
 * and the user's sign-up status, status text and token. getInstances reads the "race_info" array
 * and passes each element to the private newInstance. newInstance keeps only entries that have
 * ads_icon, url_introduction and url_confirm. The other fields fall back to 0 or null when their
 * keys are missing.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRace {
    private String adsIcon;
    /**
     * Stays 0 when "ads_height" is missing.
     */
    private int adsHeight = 0;
    /**
     * Stays 0 when "sign_up_status" is missing; the matching text is in signUpStatusString.
     */
    private int signUpStatus = 0;
    private String urlIntroduction;
    private String urlConfirm;
    private String token;
    private String signUpStatusString;

    public void setToken(String token){
        this.token = token;
    }

    public String getToken(){
        return token;
    }

    public void setSignUpStatus(int status){
        this.signUpStatus = status;
    }

    public int getSignUpStatus(){
        return this.signUpStatus;
    }

    public void setAdsHeight(int height){
        this.adsHeight = height;
    }

    public int getAdsHeight(){
        return adsHeight;
    }

    public void setAdsIcon(String icon){
        this.adsIcon = icon;
    }

    public String getAdsIcon(){
        return adsIcon;
    }

    public void setUrlIntroduction(String url){
        this.urlIntroduction = url;
    }

    public String getUrlIntroduction(){
        return urlIntroduction;
    }

    public void setUrlConfirm(String url){
        this.urlConfirm = url;
    }

    public String getUrlConfirm(){
        return urlConfirm;
    }

    public String getSignUpStatusString() {
        return signUpStatusString;
    }

    public void setSignUpStatusString(String signUpStatusString) {
        this.signUpStatusString = signUpStatusString;
    }

    /**
     * Returns an empty list for empty or invalid text or a missing "race_info" key. Elements that
     * lack a required URL or icon are skipped, and a JSONException stops the loop but keeps the
     * races already added.
     */
    public static ArrayList<OnlineRace> getInstances(String result){
        ArrayList<OnlineRace> list = new ArrayList<OnlineRace>();
        if(!TextUtils.isEmpty(result)){
            JSONObject obj = null;
            try {
                obj = new JSONObject(result);

                if(!obj.isNull("race_info")) {
                    JSONArray array = obj.getJSONArray("race_info");

                    for (int i = 0; i < array.length(); i++) {
                        OnlineRace ins = newInstance(array.getJSONObject(i));
                        if (ins != null) {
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

    /**
     * Returns null unless all three of ads_icon, url_introduction and url_confirm are present and
     * non-null.
     */
    private static OnlineRace newInstance(JSONObject data){
        OnlineRace ins = null;
        try {
            if(!data.isNull("ads_icon") && !data.isNull("url_introduction") && !data.isNull("url_confirm")){
                ins = new OnlineRace();
                ins.setAdsIcon(data.getString("ads_icon"));
                ins.setUrlIntroduction(data.getString("url_introduction"));
                ins.setUrlConfirm(data.getString("url_confirm"));

                if(!data.isNull("ads_height")){
                    ins.setAdsHeight(data.getInt("ads_height"));
                }

                if(!data.isNull("sign_up_status")){
                    ins.setSignUpStatus(data.getInt("sign_up_status"));
                }
                // The token is stored only when the key is present and its value is not the empty
                // string, so getToken otherwise stays null.
                if (!data.isNull("sign_up_token") && !data.get("sign_up_token").equals("") && data.get("sign_up_token") != null){
                    ins.setToken(data.getString("sign_up_token"));
                }
                if(!data.isNull("sign_up_status_str")) {
                    ins.setSignUpStatusString(data.getString("sign_up_status_str"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ins;
    }
}
