/*
 * Parses the support_language_list array of a JSON response into language entries, each carrying
 * an id, a name and an extra code string.
 */
package com.miviria.m1app.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdbLanguage extends MdbObj {
    /**
     * Filled only from an entry's code field; stays null on instances built with the plain
     * constructor.
     */
    String _code;
    
    public MdbLanguage() {
        
    }

    public static ArrayList<MdbLanguage> getInstances(String json) {
        ArrayList<MdbLanguage> langList = new ArrayList<MdbLanguage>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull("support_language_list")) {
                JSONArray langArray = jsonObject.getJSONArray("support_language_list");
                for(int i = 0;i < langArray.length(); i++) {
                    JSONObject userLang = langArray.getJSONObject(i);
                    // All three fields are required; an entry missing any of them, or holding JSON
                    // null, is dropped silently.
                    if (userLang.isNull("id") 
                            || userLang.isNull("code") 
                            || userLang.isNull("name"))
                        continue;
                    
                    MdbLanguage mLanguage = new MdbLanguage();
                    mLanguage.setId(userLang.getString("id"));
                    mLanguage.setCode(userLang.getString("code"));
                    mLanguage.setName(userLang.getString("name"));
                    langList.add(mLanguage);
                }
             }
        } catch (JSONException e) {
            // Malformed input returns an empty list, or the languages parsed before the failing
            // element.
            e.printStackTrace();
        }
        return langList;
    }
   
    public void setCode(String code) {
        _code = code;
    }
    
    public String getCode() {
        return _code;
    }
    
}
