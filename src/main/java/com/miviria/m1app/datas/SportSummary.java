/*
 * Holds account-wide sport totals and builds them from a JSON string in getInstances. Each field
 * starts at zero, and the setters and getters only store and read it. getInstances fills a field
 * only when its key is present and not JSON null.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SportSummary {
    /**
     * Zero doubles as the value for absent keys, so readers cannot tell a missing total from a
     * real zero.
     */
    int sportCount = 0;
    long sportTime = 0;
    double distanceRun = 0;
    double distanceBike = 0;
    double distanceSwim = 0;
    int totalLike = 0;
    int totalComment = 0;

    public SportSummary() {
    }

    public void setSportCount(int sportCount) {
        this.sportCount = sportCount;
    }

    public int getSportCount() {
        return sportCount;
    }

    public void setSportTime(long sportTime) {
        this.sportTime = sportTime;
    }

    public long getSportTime() {
        return sportTime;
    }

    public void setDistanceRun(double distanceRun) {
        this.distanceRun = distanceRun;
    }

    public double getDistanceRun() {
        return distanceRun;
    }

    public void setDistanceBike(double distanceBike) {
        this.distanceBike = distanceBike;
    }

    public double getDistanceBike() {
        return distanceBike;
    }

    public void setDistanceSwim(double distanceSwim) {
        this.distanceSwim = distanceSwim;
    }

    public double getDistanceSwim() {
        return distanceSwim;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public void setTotalComment(int totalComment) {
        this.totalComment = totalComment;
    }

    public int getTotalComment() {
        return totalComment;
    }

    /**
     * Always returns an object. Empty or null input gives all zeros, and unparseable input is
     * logged through printStackTrace and also yields zeros.
     */
    public static SportSummary getInstances(String jsonString) {
        SportSummary summary = new SportSummary();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Keys are read in order, so a value of the wrong type throws and leaves every
                // later field at zero while earlier fields keep their values.
                JSONObject object = new JSONObject(jsonString);
                if (!object.isNull("total_sport_count"))
                    summary.setSportCount(object.getInt("total_sport_count"));
                // Integer division by 3600 truncates the stored total, e.g. 7199 becomes 1 and
                // 3599 becomes 0.
                if (!object.isNull("total_sport_time"))
                    summary.setSportTime(object.getLong("total_sport_time")/3600);
                if (!object.isNull("total_dist_run"))
                    summary.setDistanceRun(object.getDouble("total_dist_run"));
                if (!object.isNull("total_dist_bike"))
                    summary.setDistanceBike(object.getDouble("total_dist_bike"));
                if (!object.isNull("total_dist_swim"))
                    summary.setDistanceSwim(object.getDouble("total_dist_swim"));
                if (!object.isNull("total_like"))
                    summary.setTotalLike(object.getInt("total_like"));
                if (!object.isNull("total_comment"))
                    summary.setTotalComment(object.getInt("total_comment"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return summary;
    }
}
