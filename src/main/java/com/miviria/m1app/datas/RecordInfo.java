/*
 * Builds RecordInfo entries, one per workout record, from JSON. getInstances reads the
 * "records_list" array out of a JSON string, while getInstancesNew takes an array that has already
 * been extracted, and both call newInstance for each element. Every value is read as a string and
 * converted with the parse methods of Long, Integer or Double. The TrainingRecord reference is not
 * filled in by parsing and is set only through setTr.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordInfo {
    public long rid;
    public long create_time;
    public long work_time;
    public boolean is_race;
    public long modify_time;
    public double time_interval;
    public double distance;
    public double dist_bike;
    public double dist_swim;
    public int race_type;

    /**
     * Receives the same parsed "RaceType" value as race_type, so the two fields hold equal values
     * after parsing and are 0 when the key is absent.
     */
    public int recordType;
    TrainingRecord tr;

    public void setTr(TrainingRecord trainingRecord)
    {
        tr = trainingRecord;
    }
    public TrainingRecord getTr()
    {
        return tr;
    }

    /**
     * Used by RecordSummaryNew.newInstance2 with the "records_list" array from a monthly summary.
     * A non-object element ends the loop and keeps the records already parsed.
     */
    public static ArrayList<RecordInfo> getInstancesNew(JSONArray jsonArray)
    {
        ArrayList<RecordInfo> recordInfoArrayList = new ArrayList<>();

        try {
            for (int j = 0; j < jsonArray.length(); j++) {
                RecordInfo recordInfo = newInstance(jsonArray.getJSONObject(j));
                if (recordInfo != null) {
                    recordInfoArrayList.add(recordInfo);
                }
            }
        }
        catch ( JSONException e ) {
            e.printStackTrace();
        }

        return recordInfoArrayList;
    }

    /**
     * A malformed string or a missing "records_list" gives an empty list, never null.
     */
    public static ArrayList<RecordInfo> getInstances(String jsonString)
    {
        ArrayList<RecordInfo> recordInfoArrayList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.isNull("records_list")) {
                JSONArray jsonArray = jsonObject.getJSONArray("records_list");

                for (int i = 0; i < jsonArray.length(); i++) {
                    RecordInfo recordInfo = newInstance(jsonArray.getJSONObject(i));
                    if (recordInfo != null) {
                        recordInfoArrayList.add(recordInfo);
                    }
                }
            }
        }
        catch ( JSONException e ) {
            e.printStackTrace();
        }
        return recordInfoArrayList;
    }

    /**
     * Returns null unless "record_id", "CreateTime" and "WorkoutTime" are all present. A
     * NumberFormatException from the parse calls is not a JSONException, so it is not caught here
     * and passes out through getInstances to the caller.
     */
    private static RecordInfo newInstance(JSONObject jsonObject)
    {
        RecordInfo recordInfo = null;
        try {
            if (!jsonObject.isNull("record_id") && !jsonObject.isNull("CreateTime") && !jsonObject.isNull("WorkoutTime")) {
                recordInfo = new RecordInfo();
                recordInfo.rid = Long.parseLong(jsonObject.getString("record_id"));
                recordInfo.create_time = Long.parseLong(jsonObject.getString("CreateTime"));
                recordInfo.work_time = Long.parseLong(jsonObject.getString("WorkoutTime"));

                if (!jsonObject.isNull("isRace")) {
                    // "0" maps to false and any other integer maps to true; for example, "2" gives
                    // true.
                    recordInfo.is_race = (Integer.parseInt(jsonObject.getString("isRace")) == 0) ? false : true;
                }

                if (!jsonObject.isNull("ModifyTime")) {
                    recordInfo.modify_time = Long.parseLong(jsonObject.getString("ModifyTime"));
                }

                if (!jsonObject.isNull("TimeInterval")) {
                    recordInfo.time_interval = Double.parseDouble(jsonObject.getString("TimeInterval"));
                }
                if (!jsonObject.isNull("Distance")) {
                    recordInfo.distance = Double.parseDouble(jsonObject.getString("Distance"));
                }
                if (!jsonObject.isNull("DistBike")) {
                    recordInfo.dist_bike = Double.parseDouble(jsonObject.getString("DistBike"));
                }
                if (!jsonObject.isNull("DistSwim")) {
                    recordInfo.dist_swim = Double.parseDouble(jsonObject.getString("DistSwim"));
                }
                if (!jsonObject.isNull("RaceType")) {
                    recordInfo.race_type = Integer.parseInt(jsonObject.getString("RaceType"));
                    recordInfo.recordType = Integer.parseInt(jsonObject.getString("RaceType"));
                }
            }
        }
        catch ( JSONException e ) {
            e.printStackTrace();
        }
        return recordInfo;
    }
}
