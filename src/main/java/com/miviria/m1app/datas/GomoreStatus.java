/*
 * Parses a stamina status response into three numbers: training load, stamina level and VO2max.
 * Each number comes with a text form taken as given from the same response. The text fields are
 * never derived from the numbers, so the two can disagree if the response does.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GomoreStatus {
    /**
     * Stays 0 only after a failed parse, because getInstance builds an object only when this
     * value's key is present.
     */
    private float trainingLoadStamina;
    private float staminaLevel;
    private float vo2max;

    /**
     * Display text for the matching number; null when its key is missing.
     */
    private String trainingLoadStaminaStr;
    private String staminaLevelStr;
    private String vo2maxStr;

    public void setVo2max(float max) {
        vo2max = max;
    }

    public float getVo2max() {
        return vo2max;
    }

    public void setVo2maxStr(String str) {
        vo2maxStr = str;
    }

    public String getVo2maxStr() {
        return vo2maxStr;
    }

    public void setStaminaLevel(float level) {
        staminaLevel = level;
    }

    public float getStaminaLevel() {
        return staminaLevel;
    }

    public void setTrainingLoadStamina(float load) {
        trainingLoadStamina = load;
    }

    public float getTrainingLoadStamina() {
        return trainingLoadStamina;
    }

    public void setTrainingLoadStaminaStr(String load) {
        trainingLoadStaminaStr = load;
    }
    public String getTrainingLoadStaminaStr() {
        return trainingLoadStaminaStr;
    }
    public void setStaminaLevelStr(String level) {
        staminaLevelStr = level;
    }
    public String getStaminaLevelStr() {
        return staminaLevelStr;
    }

    /**
     * Returns null unless "legacy_load_stamina" is present, since that field is required. The
     * other fields stay 0 or null when absent. Numbers are parsed from strings; a non-numeric
     * value ends the parse like a JSON error, keeping the fields read before it.
     */
    public static GomoreStatus getInstance(String content) {
        GomoreStatus n = null;

        // Empty or null content returns null without any parsing.
        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);

                if(!json.isNull("legacy_load_stamina")) {
                    n = new GomoreStatus();

                    // Order matters on failure. Given
                    // {"legacy_load_stamina":"1.5","stamina_level":"2","vo2max":"x","vo2max_str":"low"},
                    // the result has load 1.5 and level 2 but vo2max 0, and every text field is
                    // null. This is because parsing stops at "x" before reaching the later keys.
                    n.setTrainingLoadStamina( Float.parseFloat(json.getString("legacy_load_stamina")) );

                    if(!json.isNull("stamina_level"))
                        n.setStaminaLevel( Float.parseFloat(json.getString("stamina_level")) );

                    if(!json.isNull("stamina_level_str"))
                        n.setStaminaLevelStr( json.getString("stamina_level_str") );

                    if(!json.isNull("vo2max"))
                        n.setVo2max( Float.parseFloat(json.getString("vo2max")) );

                    if(!json.isNull("vo2max_str"))
                        n.setVo2maxStr( json.getString("vo2max_str") );

                    if(!json.isNull("legacy_load_stamina_str"))
                        n.setTrainingLoadStaminaStr( json.getString("legacy_load_stamina_str") );
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return n;
    }
}
