/*
 * Holds a peak's id, name, `rid` value and reach time, read from JSON. `getInstance` maps each
 * array element through `newInstance` and keeps only non-null results. Parse errors are printed
 * and swallowed rather than thrown.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionSummary {

    private String peakId;
    private String peakName;
    /**
     * `reachTime` and `rid` stay 0 when the JSON lacks `time` or `rid`.
     */
    private long reachTime = 0;
    private int rid = 0;

    public void setPeakId(String peakId) {
        this.peakId = peakId;
    }

    public String getPeakId() {
        return peakId;
    }

    public void setPeakName(String peakName) {
        this.peakName = peakName;
    }

    public String getPeakName() {
        return peakName;
    }

    public void setRid(int rid) {this.rid = rid;}

    public int getRid() {
        return rid;
    }

    public void setReachTime(long reachTime) {this.reachTime = reachTime;}

    public long getReachTime() {
        return reachTime;
    }

    /**
     * `jsonArray` must not be null. A JSONException on one element ends the loop, and the
     * summaries parsed before it are still returned.
     */
    public static ArrayList<MissionSummary> getInstance(JSONArray jsonArray) {
        ArrayList<MissionSummary> list = new ArrayList<MissionSummary>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                MissionSummary missionSummary = newInstance(jsonArray.getJSONObject(i));
                if (missionSummary != null) {
                    list.add(missionSummary);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns null unless both `id` and `name` are present and non-null; `isNull` is true both for
     * a missing key and for JSON null.
     */
    public static MissionSummary newInstance(JSONObject jsonObject) {
        MissionSummary missionSummary = null;

        try {
            // mountain info
            if (!jsonObject.isNull("id") &&
                    !jsonObject.isNull("name")) {
                missionSummary = new MissionSummary();
                missionSummary.setPeakId(jsonObject.getString("id"));
                missionSummary.setPeakName(jsonObject.getString("name"));
                // A non-numeric `rid` or `time` throws after the object is built, so the caller
                // gets a summary with id and name set and that field left at 0, not null.
                if (!jsonObject.isNull("rid")) {
                    missionSummary.setRid(jsonObject.getInt("rid"));
                }
                if (!jsonObject.isNull("time")) {
                    missionSummary.setReachTime(jsonObject.getLong("time"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return missionSummary;
    }
}
