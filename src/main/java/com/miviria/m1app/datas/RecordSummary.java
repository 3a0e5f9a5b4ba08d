/*
 * Maps one JSON object holding a month label, run and bike distances and a sport count into a
 * RecordSummary. newInstance returns null only for a null argument. Otherwise it returns an object
 * with whichever keys were present, and numeric fields stay 0 when their keys are absent.
 */
package com.miviria.m1app.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSummary {
    private String monthOfYear;

    public String getMonthOfYear() {
        return monthOfYear;
    }

    public void setMonthOfYear(String monthOfYear) {
        this.monthOfYear = monthOfYear;
    }

    private double runDist;

    public double getRunDist() {
        return runDist;
    }

    public void setRunDist(double runDist) {
        this.runDist = runDist;
    }

    private double bikeDist;

    public double getBikeDist() {
        return bikeDist;
    }

    public void setBikeDist(double bikeDist) {
        this.bikeDist = bikeDist;
    }

    private int sportCount;

    public int getSportCount() {
        return sportCount;
    }

    public void setSportCount(int sportCount) {
        this.sportCount = sportCount;
    }

    /**
     * Because the object is created before any key is read, a JSONException such as a non-numeric
     * "runDist" still returns a partly filled summary rather than null.
     */
    public static RecordSummary newInstance(JSONObject jsonObject) {
        RecordSummary recordSummary=null;
        if (jsonObject!=null){
            try {
                recordSummary=new RecordSummary();
                if (!jsonObject.isNull("yearMonth")){
                    recordSummary.setMonthOfYear(jsonObject.getString("yearMonth"));
                }
                if (!jsonObject.isNull("runDist")){
                    recordSummary.setRunDist(jsonObject.getDouble("runDist"));
                }
                if (!jsonObject.isNull("bikeDist")){
                    recordSummary.setBikeDist(jsonObject.getDouble("bikeDist"));
                }
                if (!jsonObject.isNull("sportCount")){
                    recordSummary.setSportCount(jsonObject.getInt("sportCount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recordSummary;
    }
}
