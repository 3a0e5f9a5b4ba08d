/*
 * Holds one activity entry's display settings (style, priority, background image paths, message,
 * bottom text, date range, version) and builds lists of them from a JSON string. getInstances
 * parses the top-level object, walks its "activities" array and hands each element to newInstance,
 * which returns null when a required key is absent; those entries are dropped. Any parse error is
 * printed and whatever was collected so far is returned, so callers always receive a list,
 * possibly empty.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMaterial {
    /**
     * Known style values; setStyle and the JSON parser accept any int without checking it against
     * these.
     */
    public static final int STYLE_DARK = 1;
    public static final int STYLE_LIGHT = 2;

    private int style;
    private int priority;
    private String backgroundPath;
    private String backgroundPathBottom;
    private String backgroundPrePath;
    private String message;
    private String bottomText;
    private int dateStart, dateEnd;
    private int version;

    public void setBackgroundPathBottom(String backgroundPathBottom) {
        this.backgroundPathBottom = backgroundPathBottom;
    }

    public String getBackgroundPathBottom() {
        return backgroundPathBottom;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPrePath(String backgroundPrePath) {
        this.backgroundPrePath = backgroundPrePath;
    }

    public String getBackgroundPrePath() {
        return backgroundPrePath;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setDateStart(int dateStart) {
        this.dateStart = dateStart;
    }

    public int getDateStart() {
        return dateStart;
    }

    public void setDateEnd(int dateEnd) {
        this.dateEnd = dateEnd;
    }

    public int getDateEnd() {
        return dateEnd;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public static ArrayList<ActivityMaterial> getInstances(String jsonData) {
        ArrayList<ActivityMaterial> arrMats = new ArrayList<ActivityMaterial>();
        // Null or empty input skips parsing and yields an empty list.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonMain = new JSONObject(jsonData);
                // isNull is true both when the key is missing and when it maps to JSON null, so
                // either case returns an empty list.
                if (!jsonMain.isNull("activities")) {
                    JSONArray jsonArr = jsonMain.getJSONArray("activities");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        ActivityMaterial mat = ActivityMaterial.newInstance(jsonArr.getJSONObject(i));
                        // Entries missing a required key come back null and are skipped.
                        if (mat != null) {
                            arrMats.add(mat);
                        }
                    }
                }
            } catch (JSONException e) {
                // Also reached when the text is not a JSON object or an array element is not an
                // object; later elements are then not read.
                e.printStackTrace();
            }
        }
        return arrMats;
    }

    private static ActivityMaterial newInstance(JSONObject json) {
        ActivityMaterial mat = null;
        try {
            // style, priority, path_bg, date_start and date_end are required; if any is missing or
            // null no object is built and null is returned.
            if (!json.isNull("style") && !json.isNull("priority") && !json.isNull("path_bg") &&
                    !json.isNull("date_start") && !json.isNull("date_end")) {
                mat = new ActivityMaterial();
                mat.setStyle(json.getInt("style"));
                mat.setPriority(json.getInt("priority"));
                mat.setBackgroundPath(json.getString("path_bg"));
                mat.setDateStart(json.getInt("date_start"));
                mat.setDateEnd(json.getInt("date_end"));
                // Optional keys: when absent, the field keeps its default, null for strings and 0
                // for version.
                if (!json.isNull("path_pre_bg")) {
                    mat.setBackgroundPrePath(json.getString("path_pre_bg"));
                }
                if (!json.isNull("message")) {
                    mat.setMessage(json.getString("message"));
                }
                if (!json.isNull("version")) {
                    mat.setVersion(json.getInt("version"));
                }
                if (!json.isNull("bottom_text")) {
                    mat.setBottomText(json.getString("bottom_text"));
                }
                if (!json.isNull("path_bg_bottom")) {
                    mat.setBackgroundPathBottom(json.getString("path_bg_bottom"));
                }
            }
        } catch (JSONException e) {
            // Because mat is assigned before the getters run, a failure on a later field still
            // returns the partly filled object rather than null.
            e.printStackTrace();
        }
        return mat;
    }
}
