/*
 * Holds workout analysis results: recovery time, VO2max, training effects, levels, heart rate,
 * stamina use and lactate threshold zones. getInstance fills only the recovery time, VO2max and
 * the three training effects, taking them from the "data" object of a JSON response. The level,
 * heart rate, stamina and zone fields stay 0 unless a caller sets them through the setters. Each
 * field is a plain value with a getter and setter and no checks, so any range is up to the caller.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GomoreData {
    /**
     * Recovery time in whole seconds, read with getInt rather than parsed from a string like the
     * float fields.
     */
    private int time_seconds_recovery;
    private float vo2max;
    private float training_effect_stamina;
    private float training_effect_aerobic;
    private float training_effect_anaerobic;

    /**
     * 體能等級
     * */
    private float stamina_level;
    private float aerobic_level;
    private float anaerobic_level;

    /**
     * 心跳數
     * */
    private int heartrate_max;
    private int heartrate_min;
    private int heartrate_avg;

    /**
     * 體能消耗
     * */
    private float stamina_aerobic_max_use;
    private float stamina_anaerobic_max_use;
    private float stamina_start;
    private float stamina_end;
    /**
     * Unlike the float start and end values above, these two end values are whole numbers.
     */
    private int stamina_aerobic_end;
    private int stamina_anaerobic_end;

    /**
     * 心率區間
     * */
    private int lactate_threshold_heartrate_zone_1;
    private int lactate_threshold_heartrate_zone_2;

    public void setTime_seconds_recovery(int time) {
        time_seconds_recovery = time;
    }

    public int getTime_seconds_recovery() {
        return time_seconds_recovery;
    }

    public void setVo2max(float vo2max) {
        this.vo2max = vo2max;
    }

    public float getVo2max() {
        return vo2max;
    }

    public void setTraining_effect_stamina(float effect) {
        training_effect_stamina = effect;
    }

    public float getTraining_effect_stamina() {
        return training_effect_stamina;
    }

    public void setTraining_effect_aerobic(float effect) {
        training_effect_aerobic = effect;
    }

    public float getTraining_effect_aerobic() {
        return training_effect_aerobic;
    }

    public void setTraining_effect_anaerobic(float effect) {
        training_effect_anaerobic = effect;
    }

    public float getTraining_effect_anaerobic() {
        return training_effect_anaerobic;
    }

    public void setStamina_level(float level) {
        stamina_level = level;
    }

    public float getStamina_level() {
        return stamina_level;
    }

    public void setAerobic_level(float level) {
        aerobic_level = level;
    }

    public float getAerobic_level() {
        return aerobic_level;
    }

    public void setAnaerobic_level(float level) {
        anaerobic_level = level;
    }

    public float getAnaerobic_level() {
        return anaerobic_level;
    }

    public void setHeartrate_max(int max) {
        heartrate_max = max;
    }

    public int getHeartrate_max() {
        return heartrate_max;
    }

    public void setHeartrate_min(int min) {
        heartrate_min = min;
    }

    public int getHeartrate_min() {
        return heartrate_min;
    }

    public void setHeartrate_avg(int avg) {
        heartrate_avg = avg;
    }

    public int getHeartrate_avg() {
        return heartrate_avg;
    }

    public void setStamina_aerobic_max_use(float use) {
        stamina_aerobic_max_use = use;
    }

    public float getStamina_aerobic_max_use() {
        return stamina_aerobic_max_use;
    }

    public void setStamina_anaerobic_max_use(float use) {
        stamina_anaerobic_max_use = use;
    }

    public float getStamina_anaerobic_max_use() {
        return stamina_anaerobic_max_use;
    }

    public void setStamina_start(float use) {
        stamina_start = use;
    }

    public float getStamina_start() {
        return stamina_start;
    }

    public void setStamina_end(float use) {
        stamina_end = use;
    }

    public float getStamina_end() {
        return stamina_end;
    }

    public void setStamina_aerobic_end(int use) {
        stamina_aerobic_end = use;
    }

    public int getStamina_aerobic_end() {
        return stamina_aerobic_end;
    }

    public void setStamina_anaerobic_end(int use) {
        stamina_anaerobic_end = use;
    }

    public int getStamina_anaerobic_end() {
        return stamina_anaerobic_end;
    }

    public void setLactate_threshold_heartrate_zone_1(int zone) {
        lactate_threshold_heartrate_zone_1 = zone;
    }

    public int getLactate_threshold_heartrate_zone_1() {
        return lactate_threshold_heartrate_zone_1;
    }

    public void setLactate_threshold_heartrate_zone_2(int zone) {
        lactate_threshold_heartrate_zone_2 = zone;
    }

    public int getLactate_threshold_heartrate_zone_2() {
        return lactate_threshold_heartrate_zone_2;
    }

    /**
     * Returns null when content is empty, not JSON, or has no "data" object; otherwise it returns
     * an object even if "data" holds none of the expected keys, in which case every field is 0.
     */
    public static GomoreData getInstance(String content) {
        GomoreData data = null;

        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);

                if(!json.isNull("data")) {
                    // The object is created before any field is read, so a failure below still
                    // returns it with the fields set so far.
                    data = new GomoreData();
                    JSONObject o = json.getJSONObject("data");

                    // getInt also accepts a numeric string and truncates a fractional number, e.g.
                    // 3600.7 gives 3600.
                    if(!o.isNull("time_seconds_recovery"))
                        data.setTime_seconds_recovery( o.getInt("time_seconds_recovery") );

                    // Reading through getString lets both 45.2 and "45.2" parse; a non-numeric
                    // string throws NumberFormatException, which the catch below handles, skipping
                    // the keys after it.
                    if(!o.isNull("vo2max"))
                        data.setVo2max( Float.parseFloat(o.getString("vo2max")) );

                    if(!o.isNull("training_effect_stamina"))
                        data.setTraining_effect_stamina( Float.parseFloat(o.getString("training_effect_stamina")) );

                    if(!o.isNull("training_effect_aerobic"))
                        data.setTraining_effect_aerobic( Float.parseFloat(o.getString("training_effect_aerobic")) );

                    if(!o.isNull("training_effect_anaerobic"))
                        data.setTraining_effect_anaerobic( Float.parseFloat(o.getString("training_effect_anaerobic")) );
                }
            } catch (JSONException | NumberFormatException e) {
                // JSON and number errors are both logged and swallowed, so callers see null or a
                // partly filled object, never an exception.
                e.printStackTrace();
            }
        }

        return data;
    }

}
