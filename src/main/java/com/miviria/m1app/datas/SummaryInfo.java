/*
 * Carries per-user sport statistics: the totals also held by SportSummary, plus longest-activity
 * distances and times and fastest results at 5k, 10k, 21k and 42k. Fields default to zero.
 * getInstances fills each field only when its JSON key is present and not null, and the rest of
 * the class is plain setters and getters.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryInfo {
    /**
     * Zero means both a real zero and an absent key, so readers cannot tell them apart.
     */
    int sportCount = 0;
    long sportTime = 0;
    double distanceRun = 0;
    double distanceBike = 0;
    double distanceSwim = 0;
    int totalLike = 0;
    int totalComment = 0;
    /**
     * Longest-activity times are stored exactly as received, with no division, unlike sportTime.
     */
    double longestRunDistance = 0;
    long longestRunTime = 0;
    double longestRideDistance = 0;
    long longestRideTime = 0;
    double longestSwimDistance = 0;
    long longestSwimTime = 0;
    /**
     * Fastest values are taken as given from JSON; this class applies no unit conversion to them.
     */
    double speedFastest5k = 0.0;
    double speedFastest10k = 0.0;
    double speedFastest21k = 0.0;
    double speedFastest42k = 0.0;

    public SummaryInfo() {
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

    public void setSpeedFastest21k(double speedFastest21k) {
        this.speedFastest21k = speedFastest21k;
    }

    public double getSpeedFastest21k() {
        return speedFastest21k;
    }

    public void setSpeedFastest42k(double speedFastest42k) {
        this.speedFastest42k = speedFastest42k;
    }

    public double getSpeedFastest42k() {
        return speedFastest42k;
    }

    public void setLongestRunDistance(double longestRunDistance) {
        this.longestRunDistance = longestRunDistance;
    }

    public double getLongestRunDistance() {
        return longestRunDistance;
    }

    public void setLongestRunTime(long longestRunTime) {
        this.longestRunTime = longestRunTime;
    }

    public long getLongestRunTime() {
        return longestRunTime;
    }

    /**
     * The int overload widens the distance to double. getInstances uses the double overload
     * because getDouble returns a double.
     */
    public void setLongestRideDistance(int distance) {
        this.longestRideDistance = distance;
    }

    public void setLongestRideDistance(double longestRideDistance) {
        this.longestRideDistance = longestRideDistance;
    }

    public double getLongestRideDistance() {
        return longestRideDistance;
    }

    public long getLongestRideTime() {
        return longestRideTime;
    }

    public void setLongestRideTime(long longestRideTime) {
        this.longestRideTime = longestRideTime;
    }

    public void setLongestSwimDistance(double longestSwimDistance) {
        this.longestSwimDistance = longestSwimDistance;
    }

    public double getLongestSwimDistance() {
        return longestSwimDistance;
    }

    public void setLongestSwimTime(long longestSwimTime) {
        this.longestSwimTime = longestSwimTime;
    }

    public long getLongestSwimTime() {
        return longestSwimTime;
    }

    public void setSpeedFastest5k(double speedFastest5k) {
        this.speedFastest5k = speedFastest5k;
    }

    public double getSpeedFastest5k() {
        return speedFastest5k;
    }

    public void setSpeedFastest10k(double speedFastest10k) {
        this.speedFastest10k = speedFastest10k;
    }

    public double getSpeedFastest10k() {
        return speedFastest10k;
    }

    /**
     * Always returns an instance. Empty or null input gives all zeros, and a parse failure is
     * logged through printStackTrace.
     */
    public static SummaryInfo getInstances(String jsonString) {
        SummaryInfo summary = new SummaryInfo();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Keys are read top to bottom inside one try. A wrong-typed value stops parsing at
                // that key, and every later field, such as the fastest results, stays zero.
                JSONObject object = new JSONObject(jsonString);
                if (!object.isNull("total_sport_count"))
                    summary.setSportCount(object.getInt("total_sport_count"));
                // Integer division by 3600 truncates: 5400 becomes 1, and anything under 3600
                // becomes 0.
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
                // Each longest pair is read as distance then time and checked key by key, so a
                // pair can be half filled when only one key is present.
                if (!object.isNull("longest_run_dist"))
                    summary.setLongestRunDistance(object.getDouble("longest_run_dist"));
                if (!object.isNull("longest_run_time"))
                    summary.setLongestRunTime(object.getLong("longest_run_time"));
                // The key longest_bike_dist feeds the ride fields; the class says ride where the
                // JSON says bike.
                if (!object.isNull("longest_bike_dist"))
                    summary.setLongestRideDistance(object.getDouble("longest_bike_dist"));
                if (!object.isNull("longest_bike_time"))
                    summary.setLongestRideTime(object.getLong("longest_bike_time"));
                if (!object.isNull("longest_swim_dist"))
                    summary.setLongestSwimDistance(object.getDouble("longest_swim_dist"));
                if (!object.isNull("longest_swim_time"))
                    summary.setLongestSwimTime(object.getLong("longest_swim_time"));
                // Each fastest key feeds the field for the same distance, and an absent key leaves
                // that field at 0.0.
                if (!object.isNull("fastest_5k"))
                    summary.setSpeedFastest5k(object.getDouble("fastest_5k"));
                if (!object.isNull("fastest_10k"))
                    summary.setSpeedFastest10k(object.getDouble("fastest_10k"));
                if (!object.isNull("fastest_21k"))
                    summary.setSpeedFastest21k(object.getDouble("fastest_21k"));
                if (!object.isNull("fastest_42k"))
                    summary.setSpeedFastest42k(object.getDouble("fastest_42k"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return summary;
    }
}
