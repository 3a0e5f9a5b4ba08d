/*
 * Workout interval read from and written to JSON, with all five values kept as raw strings.
 * newInstance(String) parses text and delegates to newInstance(JSONObject), and genJson and
 * genJsonString write the same keys back. getIntervalString and getUnitType parse the numeric
 * strings each time they are called.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Interval {
    public static final String TAG_NAME = "name";
    public static final String TAG_WORKOUT_TYPE = "workout_type";
    public static final String TAG_WORKOUT_TARGET = "workout_target";
    public static final String TAG_TYPE = "type";
    public static final String TAG_UNIT_TYPE = "unit_type";

    String _name;
    String _workout_type;
    String _workout_target;
    String _type;
    String _unit_type;

    public Interval() {

    }

    public String get_workout_target() {
        return _workout_target;
    }

    public void setDistanceInterval(double distance, Condition.UnitType unitType) {
    }

    public static Interval newInstance(String intervalJson) {
        Interval interval = null;
        try {
            JSONObject in = new JSONObject(intervalJson);

            interval = newInstance(in);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return interval;
    }

    /**
     * Returns a non-null Interval even when every key is missing; an absent key leaves its field
     * null, and a failed read keeps the fields filled before it.
     */
    public static Interval newInstance(JSONObject intervalJsonObj) {
        Interval interval = new Interval();

        try {
            if(!intervalJsonObj.isNull("name")) {
                interval._name = intervalJsonObj.getString("name");
            }

            if(!intervalJsonObj.isNull("workout_type")) {
                interval._workout_type = intervalJsonObj.getString("workout_type");
            }

            if(!intervalJsonObj.isNull("workout_target")) {
                interval._workout_target = intervalJsonObj.getString("workout_target");
            }

            if(!intervalJsonObj.isNull("type")) {
                interval._type = intervalJsonObj.getString("type");
            }

            if(!intervalJsonObj.isNull("unit_type")) {
                interval._unit_type = intervalJsonObj.getString("unit_type");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return interval;
    }

    /**
     * Writes only non-empty fields, so a field that is null or "" is left out and reads back as
     * null through newInstance.
     */
    public JSONObject genJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            if(!TextUtils.isEmpty(_name)) {
                jsonObject.put(TAG_NAME, _name);
            }

            if(!TextUtils.isEmpty(_workout_type)) {
                jsonObject.put(TAG_WORKOUT_TYPE, _workout_type);
            }

            if(!TextUtils.isEmpty(_workout_target)) {
                jsonObject.put(TAG_WORKOUT_TARGET, _workout_target);
            }

            if(!TextUtils.isEmpty(_type)) {
                jsonObject.put(TAG_TYPE, _type);
            }

            if(!TextUtils.isEmpty(_unit_type)) {
                jsonObject.put(TAG_UNIT_TYPE, _unit_type);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String genJsonString() {
        String jsonStr = null;

        JSONObject jsonObject = this.genJson();
        if(jsonObject != null)
            jsonStr = jsonObject.toString();

        return jsonStr;
    }

    /**
     * Formats the target with one decimal place plus a unit. For DISTANCE the target is the
     * distance, with "mi" when unit_type maps to MI and "km" otherwise, e.g. target "5" in miles
     * gives "5.0mi". For TIME the target is taken as seconds, so "5400" gives "1.5hr". Any other
     * type returns null. workout_target and type, and unit_type for distance, must be numeric
     * strings or the parse calls throw.
     */
    public String getIntervalString(){
        double value=Double.parseDouble(_workout_target);
        String str =null;
        String unit =null;
        int type=Integer.parseInt(_type);
        int unit_type;
        Condition.Type t = Condition.Type.get(type);
        switch (t) {
            case DISTANCE:
                DecimalFormat df = new DecimalFormat("0.0");
                str=df.format(value);
                unit_type=Integer.parseInt(_unit_type);
                unit= (Condition.UnitType.MI == Condition.UnitType.get(unit_type))?"mi":"km";
                break;
            case TIME:
                DecimalFormat df2 = new DecimalFormat("0.0");
                str=df2.format(value/3600);
                unit="hr";
                break;
            default:
                return null;
        }
        str+=unit;
        return str;
    }
    /**
     * Throws NumberFormatException when unit_type is null or is not an integer string.
     */
    public int getUnitType(){
        return Integer.parseInt(_unit_type);
    }
}
