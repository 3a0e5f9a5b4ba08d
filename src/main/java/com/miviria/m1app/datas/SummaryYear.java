/*
 * Parses the yearly sport summary JSON into a SummaryYear holding a user id, a year, a
 * SummaryYearDetail of totals and personal bests, and an optional SummaryMonthly of per-month
 * chart lists. SummaryYear.getInstances(String) reads the top-level object and hands "summary" to
 * SummaryYearDetail.getInstances and "monthly" to SummaryMonthly.getInstances, which build best
 * records with YearBestItem.newInstances and chart lists with SummaryChart.getInstances. Keys are
 * tested with isNull, which in org.json is true for a missing key and for a JSON null alike.
 * JSONException is caught inside the parsers, so callers get null or partly filled objects, never
 * that exception.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryYear {
    private static final String TAG = SummaryYear.class.getSimpleName();
    
    long uid;
    long year;
    
    SummaryYearDetail detail;
    /**
     * Null when "monthly" is absent or holds none of the six chart keys.
     */
    SummaryMonthly summaryMonthly;
    
    /**
     * Six optional chart series; a list is null when its key was absent and non-null, possibly
     * empty, when present.
     */
    public static class SummaryMonthly {
        ArrayList<SummaryChart> chartTotalRun;
        ArrayList<SummaryChart> chartTotalDays;
        ArrayList<SummaryChart> chartLongestRunDistance;
        ArrayList<SummaryChart> chartLongestRunTime;
        ArrayList<SummaryChart> chartFastest5K;
        ArrayList<SummaryChart> chartFastest10K;
        
        public void setChartTotalRun(ArrayList<SummaryChart> chart) {
            this.chartTotalRun = chart;
        }
        public ArrayList<SummaryChart> getChartTotalRun() {
            return chartTotalRun;
        }
        
        public void setChartTotalDays(ArrayList<SummaryChart> chart) {
            this.chartTotalDays = chart;
        }
        public ArrayList<SummaryChart> getChartTotalDays() {
            return chartTotalDays;
        }
        
        public void setChartLongestRunDistance(ArrayList<SummaryChart> longest) {
            this.chartLongestRunDistance = longest;
        }
        public ArrayList<SummaryChart> getChartLongestRunDistance() {
            return chartLongestRunDistance;
        }
        
        public void setChartLongestRunTime(ArrayList<SummaryChart> longest) {
            this.chartLongestRunTime = longest;
        }
        public ArrayList<SummaryChart> getChartLongestRunTime() {
            return chartLongestRunTime;
        }
        
        public void setChartFastest5K(ArrayList<SummaryChart> chart) {
            this.chartFastest5K = chart;
        }
        public ArrayList<SummaryChart> getChartFastest5K() {
            return chartFastest5K;
        }
        
        public void setChartFastest10K(ArrayList<SummaryChart> chart) {
            this.chartFastest10K = chart;
        }
        public ArrayList<SummaryChart> getChartFastest10K() {
            return chartFastest10K;
        }
        
        /**
         * Returns null unless at least one of the six keys is present and non-null, so a monthly
         * object without any of them yields no SummaryMonthly at all.
         */
        public static SummaryMonthly getInstances(JSONObject jobject) {
            SummaryMonthly summary = null;
            
            if (!jobject.isNull("total_run") || 
                !jobject.isNull("total_days") || 
                !jobject.isNull("longest_run_dist") || 
                !jobject.isNull("longest_run_time") || 
                !jobject.isNull("fastest_5k") || 
                !jobject.isNull("fastest_10k")) {
                summary = new SummaryMonthly();
                
                // A present but empty array still gives an empty list, which callers can tell
                // apart from the null of an absent key.
                if (!jobject.isNull("total_run")) {
                    summary.setChartTotalRun(SummaryChart.getInstances(jobject, "total_run"));
                }
                
                if (!jobject.isNull("total_days")) {
                    summary.setChartTotalDays(SummaryChart.getInstances(jobject, "total_days"));
                }
                
                if (!jobject.isNull("longest_run_dist")) {
                    summary.setChartLongestRunDistance(SummaryChart.getInstances(jobject, "longest_run_dist"));
                }
                
                if (!jobject.isNull("longest_run_time")) {
                    summary.setChartLongestRunTime(SummaryChart.getInstances(jobject, "longest_run_time"));
                }
                
                if (!jobject.isNull("fastest_5k")) {
                    summary.setChartFastest5K(SummaryChart.getInstances(jobject, "fastest_5k"));
                }
                
                if (!jobject.isNull("fastest_10k")) {
                    summary.setChartFastest10K(SummaryChart.getInstances(jobject, "fastest_10k"));
                }
            }
            return summary;
        }
    }
    
    // CHART TYPE
    public static class SummaryChart {
        /**
         * Both default to 0, but every instance returned by newInstance has both read from JSON.
         */
        double month = 0;
        double value = 0;
        
        public void setMonth(double utc) {
            this.month = utc;
        }
        public double getMonth() {
            return month;
        }
        public void setValue(double value) {
            this.value = value;
        }
        public double getValue() {
            return value;
        }
        
        /**
         * Never returns null. Entries lacking "month" or "value" are skipped; if the key is not an
         * array the list stays empty, and if an element is not an object the loop stops there,
         * keeping the entries already parsed.
         */
        public static ArrayList<SummaryChart> getInstances(JSONObject jobject, String chartType) {
            ArrayList<SummaryChart> jchart = new ArrayList<SummaryChart>();
            try {
                JSONArray jcharts = jobject.getJSONArray(chartType);
                for (int i=0; i<jcharts.length(); i++) {
                    JSONObject child = jcharts.getJSONObject(i);
                    SummaryChart item = SummaryChart.newInstance(child);
                    if (item != null) {
                        jchart.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return jchart;
        }
        
        /**
         * Returns null when either key is missing or null. If "month" parses but "value" is not a
         * number, the caught exception leaves the object with only month set, and it is still
         * returned.
         */
        private static SummaryChart newInstance(JSONObject jobject) {
            SummaryChart jchart = null;
            
            try {
                if ( !jobject.isNull("month") && 
                     !jobject.isNull("value")) {
                    jchart = new SummaryChart();
                    jchart.setMonth(jobject.getDouble("month"));
                    jchart.setValue(jobject.getDouble("value"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return jchart;
        }
    }
    
    // DETAIL
    public static class SummaryYearDetail {
        /**
         * Totals stay 0 when their key is absent.
         */
        double totalRun = 0;
        double totalRide = 0;
        double totalSwim = 0;
        long totalDays = 0;
        long totalCount = 0;
        long totalTime = 0;
        long totalCalories = 0;
        long totalLike = 0;
        long totalComment = 0;
        
        /**
         * Each record stays null when its key is absent or the nested object lacks "value", "rid"
         * or "utc".
         */
        YearBestItem longestRunDistance;
        YearBestItem longestRunTime;
        YearBestItem longestRideDistance;
        YearBestItem longestRideTime;
        YearBestItem longestSwimDistance;
        YearBestItem longestSwimTime;
        
        /**
         * The fastest records are parsed as TYPE_TIME, so their result sits in valueTime while
         * valueSpeed stays 0.
         */
        YearBestItem fastest5K;
        YearBestItem fastest21K;
        YearBestItem fastest42K;
        

        public void setLongestRunDistance(YearBestItem item) {
            this.longestRunDistance = item;
        }
        public YearBestItem getLongestRunDistance() {
            return longestRunDistance;
        }
        
        public void setLongestRunTime(YearBestItem item) {
            this.longestRunTime = item;
        }
        public YearBestItem getLongestRunTime() {
            return longestRunTime;
        }
        
        public void setLongestRideDistance(YearBestItem item) {
            this.longestRideDistance = item;
        }
        public YearBestItem getLongestRideDistance() {
            return longestRideDistance;
        }
        
        public void setLongestRideTime(YearBestItem item) {
            this.longestRideTime = item;
        }
        public YearBestItem getLongestRideTime() {
            return longestRideTime;
        }
        
        public void setLongestSwimTime(YearBestItem item) {
            this.longestSwimTime = item;
        }
        public YearBestItem getLongestSwimTime() {
            return longestSwimTime;
        }
        
        public void setLongestSwimDistance(YearBestItem item) {
            this.longestSwimDistance = item;
        }
        public YearBestItem getLongestSwimDistance() {
            return longestSwimDistance;
        }
        
        public void setFastest5K(YearBestItem item) {
            this.fastest5K = item;
        }
        public YearBestItem getFastest5K() {
            return fastest5K;
        }
        
        public void setFastest21K(YearBestItem item) {
            this.fastest21K = item;
        }
        public YearBestItem getFastest21K() {
            return fastest21K;
        }
        
        public void setFastest42K(YearBestItem item) {
            this.fastest42K = item;
        }
        public YearBestItem getFastest42K() {
            return fastest42K;
        }
        
        public void setTotalRun(double run) {
            this.totalRun = run;
        }
        
        public double getTotalRun() {
            return totalRun;
        }
        
        public void setTotalRide(double ride) {
            this.totalRide = ride;
        }
        
        public double getTotalRide() {
            return totalRide;
        }
        
        public void setTotalSwim(double swim) {
            this.totalSwim = swim;
        }
        
        public double getTotalSwim() {
            return totalSwim;
        }
        
        public void setTotalDays(long totalDays) {
            this.totalDays = totalDays;
        }
        
        public long getTotalDays() {
            return totalDays;
        }
        
        public void setTotalCount(long count) {
            this.totalCount = count;
        }
        
        public long getTotalCount() {
            return totalCount;
        }
        
        public void setTotalCalories(long calories) {
            this.totalCalories = calories;
        }
        
        public long getTotalCalories() {
            return totalCalories;
        }
        
        public void setTotalTime(long time) {
            this.totalTime = time;
        }
        
        public long getTotalTime() {
            return totalTime;
        }
        
        public void setTotalComment(long comment) {
            this.totalComment = comment;
        }
        
        public long getTotalComment() {
            return totalComment;
        }
        
        public void setTotalLike(long like) {
            this.totalLike = like;
        }
        
        public long getTotalLike() {
            return totalLike;
        }
        
        /**
         * Always returns an object. Keys are read in a fixed order inside one try block, so a
         * value of the wrong type stops parsing there: fields read earlier keep their values and
         * all later ones stay 0 or null. Distances are read as doubles, counts and times as longs,
         * and getLong keeps only the integer part of a fractional number, e.g. 12.7 becomes 12.
         */
        public static SummaryYearDetail getInstances(JSONObject jobject) {
            SummaryYearDetail detail = new SummaryYearDetail();
            try {
                if (!jobject.isNull("total_run")) {
                    detail.setTotalRun(jobject.getDouble("total_run"));
                }
                // The JSON key is "total_bike" for the totalRide field; the ride records below
                // likewise come from the "longest_bike_" keys.
                if (!jobject.isNull("total_bike")) {
                    detail.setTotalRide(jobject.getDouble("total_bike"));
                }
                if (!jobject.isNull("total_swim")) {
                    detail.setTotalSwim(jobject.getDouble("total_swim"));
                }
                if (!jobject.isNull("total_days")) {
                    detail.setTotalDays(jobject.getLong("total_days"));
                }
                if (!jobject.isNull("total_count")) {
                    detail.setTotalCount(jobject.getLong("total_count"));
                }
                if (!jobject.isNull("total_time")) {
                    detail.setTotalTime(jobject.getLong("total_time"));
                }
                if (!jobject.isNull("total_cal")) {
                    detail.setTotalCalories(jobject.getLong("total_cal"));
                }
                if (!jobject.isNull("total_like")) {
                    detail.setTotalLike(jobject.getLong("total_like"));
                }
                if (!jobject.isNull("total_comment")) {
                    detail.setTotalComment(jobject.getLong("total_comment"));
                }
                
                // getJSONObject throws when the value is not an object, which skips every key
                // after this one.
                if (!jobject.isNull("longest_run_dist")) {
                    detail.setLongestRunDistance(YearBestItem.newInstances(
                            jobject.getJSONObject("longest_run_dist"), YearBestItem.TYPE_DIST));
                }
                
                if (!jobject.isNull("longest_run_time")) {
                    detail.setLongestRunTime(YearBestItem.newInstances(
                            jobject.getJSONObject("longest_run_time"), YearBestItem.TYPE_TIME));
                }
                
                if (!jobject.isNull("longest_bike_dist")) {
                    detail.setLongestRideDistance(YearBestItem.newInstances(
                            jobject.getJSONObject("longest_bike_dist"), YearBestItem.TYPE_DIST));
                }
                
                if (!jobject.isNull("longest_bike_time")) {
                    detail.setLongestRideTime(YearBestItem.newInstances(
                            jobject.getJSONObject("longest_bike_time"), YearBestItem.TYPE_TIME));
                }
                
                if (!jobject.isNull("longest_swim_dist")) {
                    detail.setLongestSwimDistance(YearBestItem.newInstances(
                            jobject.getJSONObject("longest_swim_dist"), YearBestItem.TYPE_DIST));
                }
                
                if (!jobject.isNull("longest_swim_time")) {
                    detail.setLongestSwimTime(YearBestItem.newInstances(
                            jobject.getJSONObject("longest_swim_time"), YearBestItem.TYPE_TIME));
                }
                
                // Fastest 5K.
                if (!jobject.isNull("fastest_5k")) {
                    detail.setFastest5K(YearBestItem.newInstances(
                            jobject.getJSONObject("fastest_5k"), YearBestItem.TYPE_TIME));
                }
                
                // Fastest 21K.
                if (!jobject.isNull("fastest_21k")) {
                    detail.setFastest21K(YearBestItem.newInstances(
                            jobject.getJSONObject("fastest_21k"), YearBestItem.TYPE_TIME));
                }
                
                // Fastest 42K.
                if (!jobject.isNull("fastest_42k")) {
                    detail.setFastest42K(YearBestItem.newInstances(
                            jobject.getJSONObject("fastest_42k"), YearBestItem.TYPE_TIME));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return detail;
        }
    }
    
    // Best record of the year.
    public static class YearBestItem {
        /**
         * Selects which field newInstances fills from "value"; any other number falls into the
         * TYPE_DIST branch.
         */
        public static final int TYPE_DIST = 0;
        public static final int TYPE_TIME = 1;
        public static final int TYPE_SPEED = 2;
        
        /**
         * Each item fills only the value field chosen by its type; the other two stay 0.
         */
        double valueSpeed;
        double valueDistance;
        long valueTime;
        long utc;
        long rid;
        
        public void setValueTime(long time) {
            this.valueTime = time;
        }
        
        public long getValueTime() {
            return valueTime;
        }
        
        public void setValueDistance(double distance) {
            this.valueDistance = distance;
        }
        
        public double getValueDistance() {
            return valueDistance;
        }
        
        public void setValueSpeed(double speed) {
            this.valueSpeed = speed;
        }
        
        public double getValueSpeed() {
            return valueSpeed;
        }
        
        public void setUtc(long utc) {
            this.utc = utc;
        }
        
        public long getUtc() {
            return utc;
        }
        
        public void setRid(long rid) {
            this.rid = rid;
        }
        
        public long getRid() {
            return rid;
        }
        
        /**
         * Returns null unless "value", "rid" and "utc" are all present. utc and rid are set before
         * the value, so a "value" of the wrong type still returns the item with utc and rid filled
         * and the value at 0.
         */
        public static YearBestItem newInstances(JSONObject jobject, int type) {
            YearBestItem item = null;
            
            try {
                if ( !jobject.isNull("value") && 
                     !jobject.isNull("rid") && 
                     !jobject.isNull("utc")) {
                    item = new YearBestItem();
                    item.setUtc(jobject.getLong("utc"));
                    item.setRid(jobject.getLong("rid"));

                    switch (type) {
                        // default shares the distance branch, so an unknown type reads "value" as
                        // a double into valueDistance.
                        case TYPE_DIST:
                        default:
                            item.setValueDistance(jobject.getDouble("value"));
                            break;
                        // Times are kept whole through getLong, while the distance and speed
                        // branches keep fractions.
                        case TYPE_TIME:
                            item.setValueTime(jobject.getLong("value"));
                            break;
                        case TYPE_SPEED:
                            item.setValueSpeed(jobject.getDouble("value"));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return item;
        }
    }
    
    
    public void setSummaryMonthly(SummaryMonthly summaryMonthly) {
        this.summaryMonthly = summaryMonthly;
    }
    
    public SummaryMonthly getSummaryMonthly() {
        return summaryMonthly;
    }
    
    public void setUid(long uid) {
        this.uid = uid;
    }
    
    public long getUid() {
        return uid;
    }
    
    public void setYear(long year) {
        this.year = year;
    }
    
    public long getYear() {
        return year;
    }
    
    public void setDetail(SummaryYearDetail detail) {
        this.detail = detail;
    }
    
    public SummaryYearDetail getDetail() {
        return detail;
    }
    
    /**
     * Returns null for a null or empty string, for text that is not a JSON object, or when "uid",
     * "year" or "summary" is missing or null. Once those checks pass the object exists before any
     * field is read, so a later type error still returns it with whatever was read so far.
     */
    public static SummaryYear getInstances(String json) {
        SummaryYear year = null;
        
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jobject = new JSONObject(json);
                if (!jobject.isNull("uid") && 
                    !jobject.isNull("year") &&
                    !jobject.isNull("summary")) {
                    year = new SummaryYear();
                    
                    year.setUid(jobject.getLong("uid"));
                    year.setYear(jobject.getLong("year"));
                    
                    // Once reached, detail is never null, because SummaryYearDetail.getInstances
                    // always returns an object.
                    year.setDetail(SummaryYearDetail.getInstances(
                            jobject.getJSONObject("summary")));
                    
                    // "monthly" is optional; without it getSummaryMonthly() returns null.
                    if (!jobject.isNull("monthly")) {
                        year.setSummaryMonthly(SummaryMonthly.getInstances(
                                jobject.getJSONObject("monthly")));
                    }
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return year;
    }

}
