/*
 * Parses the records summary JSON into a tree of RecordSummaryNew objects. getInstances builds the
 * all-time node from "summary_all" and attaches RecordSummaryYear children from "summary_year",
 * and each year node holds its months parsed from "monthlyArray" through parseSummaryDetail.
 * newInstance2 builds a single month node from "summary_month" and attaches the RecordInfo entries
 * from "records_list", which getRids then reduces to their ids. Every node requires all six of
 * year, month, runDist, bikeDist, swimDist and sportCount, or it is dropped.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecordSummaryNew : 數據總結資訊
 */
public class RecordSummaryNew {
    private static final String TAG = RecordSummaryNew.class.getSimpleName();

    /**
     * Values meant for summaryType; none of the parsing methods here sets that field, so it
     * remains 0 (TYPE_ALL) unless setSummaryType is called.
     */
    public static final int TYPE_ALL   = 0;
    public static final int TYPE_YEAR  = 1;
    public static final int TYPE_MONTH = 2;

    int summaryType;
    int year;
    int month;
    double runDistance;
    double bikeDistance;
    double swimDistance;
    int sportCount;

    ArrayList<RecordSummaryYear> summaryYears; // 只有summary all才會有
    /**
     * Starts as an empty list, so getRids works on nodes built by getInstances; newInstance2
     * replaces it when "records_list" is present.
     */
    ArrayList<RecordInfo> recordInfoArrayList = new ArrayList<>(); // 該月數據所對應的數據

    public void setSummaryYears(ArrayList<RecordSummaryYear> rsYears) { this.summaryYears = rsYears; }
    public ArrayList<RecordSummaryYear> getSummaryYears() { return summaryYears;    }

    public void setSummaryType(int summaryType) {   this.summaryType = summaryType;   }
    public int getSummaryType()                 {   return this.summaryType;          }

    public void setYear(int year)   {   this.year = year;    }
    public int getYear()            {   return year;         }

    public void setMonth(int month) {   this.month = month;     }
    public int getMonth()           {   return month;           }

    public void setRunDistance(double distance) {   this.runDistance = distance;    }
    public double getRunDistance()              {   return runDistance;             }

    public void setBikeDistance(double distance)    {   this.bikeDistance = distance;   }
    public double getBikeDistance()                 {   return bikeDistance;            }

    public void setSwimDistance(double distance)    {   this.swimDistance = distance;   }
    public double getSwimDistance()                 {   return swimDistance;            }

    public void setSportCount(int count)    {   this.sportCount = count;    }
    public int getSportCount()              {   return sportCount;          }

    /**
     * Returns null for a null or empty string, malformed JSON, a missing "summary_all", or a
     * "summary_all" lacking any of the six required keys. For example, {"summary_all":{all six
     * keys},"summary_year":[one complete year]} gives an all-time node whose summaryYears holds
     * one entry.
     */
    public static RecordSummaryNew getInstances( String jsonString ) {

        RecordSummaryNew recordSummary = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (!jsonObject.isNull("summary_all")) {
                    recordSummary = RecordSummaryNew.newInstance(jsonObject.getJSONObject("summary_all"));

                    if (recordSummary != null && !jsonObject.isNull("summary_year")) {
                        // The whole parent object is passed in, because
                        // RecordSummaryYear.getInstances looks up "summary_year" itself.
                        recordSummary.setSummaryYears(RecordSummaryYear.getInstances(jsonObject));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return recordSummary;
    }

    /**
     * Throws internally, and so returns an empty list, when jsonName is missing or not an array.
     * Months lacking any required key are skipped.
     */
    private static ArrayList<RecordSummaryNew> parseSummaryDetail(JSONObject parentObject, String jsonName)
    {
        ArrayList<RecordSummaryNew> rsArray = new ArrayList<>();
        try {
            JSONArray jsonArray = parentObject.getJSONArray(jsonName);
            for (int i = 0; i < jsonArray.length(); i++) {
                RecordSummaryNew summaryNew = newInstance(jsonArray.getJSONObject(i));

                if (summaryNew != null) {
                    rsArray.add(summaryNew);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return rsArray;
    }

    /**
     * Requires a non-null object. Any missing required key gives null. A non-numeric value among
     * them makes the getter throw after the object exists, so a partly filled node can still be
     * returned.
     */
    public static RecordSummaryNew newInstance(JSONObject jsonObject)
    {
        RecordSummaryNew summaryNew = null;
        try {
            if (
                    !jsonObject.isNull("year")      && !jsonObject.isNull("month")      && !jsonObject.isNull("runDist") &&
                    !jsonObject.isNull("bikeDist")  && !jsonObject.isNull("swimDist")   && !jsonObject.isNull("sportCount")
                    ) {

                summaryNew = new RecordSummaryNew();
                summaryNew.setYear(jsonObject.getInt("year"));
                summaryNew.setMonth(jsonObject.getInt("month"));
                summaryNew.setRunDistance(jsonObject.getDouble("runDist"));
                summaryNew.setBikeDistance(jsonObject.getDouble("bikeDist"));
                summaryNew.setSwimDistance(jsonObject.getDouble("swimDist"));
                summaryNew.setSportCount(jsonObject.getInt("sportCount"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return summaryNew;
    }

    public ArrayList<RecordInfo> getRecordInfoArrayList() {
        return this.recordInfoArrayList;
    }

    /**
     * Builds the detail for a single month. It returns null when "summary_month" is missing or
     * incomplete. A node without "records_list" keeps its empty record list.
     */
    public static RecordSummaryNew newInstance2( String jsonString )
    {
        RecordSummaryNew recordSummary = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.isNull("summary_month")) {
                recordSummary = RecordSummaryNew.newInstance(jsonObject.getJSONObject("summary_month"));

                if (recordSummary != null && !jsonObject.isNull("records_list")) {
                    recordSummary.recordInfoArrayList = RecordInfo.getInstancesNew(jsonObject.getJSONArray("records_list"));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return recordSummary;
    }

    /**
     * Returns the record ids in list order, and an empty list when there are no records.
     */
    public ArrayList<Long> getRids()
    {
        ArrayList<Long> rids = new ArrayList<>();
        if (recordInfoArrayList != null) {
            for (RecordInfo info : recordInfoArrayList)
            {
                rids.add(info.rid);
            }
        }
        return rids;
    }

    /**
     * Year node that adds a list of month nodes. It also inherits an empty record list, which no
     * parser here fills.
     */
    public static class RecordSummaryYear extends RecordSummaryNew
    {
        ArrayList<RecordSummaryNew> summaryMonth;
        public void setSummaryMonth(ArrayList<RecordSummaryNew> summaryMonth) { this.summaryMonth = summaryMonth; }
        public ArrayList<RecordSummaryNew> getSummaryMonth()                  { return summaryMonth;               }

        public static ArrayList<RecordSummaryYear> getInstances(JSONObject jsonObject)
        {
            ArrayList<RecordSummaryYear> recordSummaryArray = new ArrayList<>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("summary_year");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RecordSummaryYear recordSummary = null;
                    JSONObject object = jsonArray.getJSONObject(i);
                    // "monthlyArray" is required in addition to the six summary keys, so a year
                    // without it is omitted entirely.
                    if (!object.isNull("year")          && !object.isNull("month")      && !object.isNull("runDist") &&
                        !object.isNull("bikeDist")      && !object.isNull("swimDist")   && !object.isNull("sportCount") &&
                        !object.isNull("monthlyArray")
                        ) {
                        recordSummary = new RecordSummaryYear();
                        // Values go through getString and then the Integer or Double parse
                        // methods, so numeric strings are accepted. A NumberFormatException is not
                        // caught by the JSONException handler.
                        recordSummary.setYear(Integer.parseInt(object.getString("year")));
                        recordSummary.setMonth(Integer.parseInt(object.getString("month")));
                        recordSummary.setRunDistance(Double.parseDouble(object.getString("runDist")));
                        recordSummary.setBikeDistance(Double.parseDouble(object.getString("bikeDist")));
                        recordSummary.setSwimDistance(Double.parseDouble(object.getString("swimDist")));
                        recordSummary.setSportCount(Integer.parseInt(object.getString("sportCount")));
                        recordSummary.setSummaryMonth(RecordSummaryNew.parseSummaryDetail(object, "monthlyArray"));
                    }
                    if (recordSummary != null) {
                        recordSummaryArray.add(recordSummary);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return recordSummaryArray;
        }
    }
}
