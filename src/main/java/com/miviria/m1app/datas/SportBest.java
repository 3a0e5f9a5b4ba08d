/*
 * Holds a user's personal bests parsed from one JSON object. getInstances copies each key that is
 * present and not JSON null into the matching field, so absent records stay at 0. SportBestAdapter
 * shows only values above 0, multiplies the times by 1000 before formatting them, and turns the
 * fastest speeds into durations.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SportBest {

    /**
     * A value of 0 means "no record", because the adapter adds rows only for values above 0.
     */
    double longestRunDistance = 0;
    long longestRunTime = 0;
    double longestRideDistance = 0;
    long longestRideTime = 0;
    double longestSwimDistance = 0;
    long longestSwimTime = 0;
    double speedFastest5k = 0;
    double speedFastest10k = 0;
    double speedFastest21k = 0;
    double speedFastest42k = 0;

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
        return this.longestRunDistance;
    }

    public void setLongestRunTime(long longestRunTime) {
        this.longestRunTime = longestRunTime;
    }

    public long getLongestRunTime() {
        return this.longestRunTime;
    }

    /**
     * The int value is widened to double. getInstances calls the double overload.
     */
    public void setLongestRideDistance(int longestRideDistance) {
        this.longestRideDistance = longestRideDistance;
    }

    public void setLongestRideDistance(double longestRideDistance) {
        this.longestRideDistance = longestRideDistance;
    }

    public double getLongestRideDistance() {
        return this.longestRideDistance;
    }

    public long getLongestRideTime() {
        return this.longestRideTime;
    }

    public void setLongestRideTime(long longestRideTime) {
        this.longestRideTime = longestRideTime;
    }

    public void setLongestSwimDistance(double longestSwimDistance) {
        this.longestSwimDistance = longestSwimDistance;
    }

    public double getLongestSwimDistance() {
        return this.longestSwimDistance;
    }

    public void setLongestSwimTime(long longestSwimTime) {
        this.longestSwimTime = longestSwimTime;
    }

    public long getLongestSwimTime() {
        return this.longestSwimTime;
    }

    public void setSpeedFastest5k(double speedFastest5k) {
        this.speedFastest5k = speedFastest5k;
    }

    public double getSpeedFastest5k() {
        return this.speedFastest5k;
    }

    public void setSpeedFastest10k(double speedFastest10k) {
        this.speedFastest10k = speedFastest10k;
    }

    public double getSpeedFastest10k() {
        return this.speedFastest10k;
    }

    /**
     * Never returns null: a null or empty string, or invalid JSON, gives an object with every
     * field 0. Keys are read in this order, so a JSONException keeps the fields set before it. For
     * example, a non-numeric "longest_bike_time" keeps the run values and the bike distance, while
     * the swim and fastest fields stay 0. The "longest_bike_*" keys fill the Ride fields.
     */
    public static SportBest getInstances(String string) {
        SportBest sportBest = new SportBest();
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObj = new JSONObject(string);
                if (!jsonObj.isNull("longest_run_dist")) {
                    sportBest.setLongestRunDistance(jsonObj.getDouble("longest_run_dist"));
                }
                if (!jsonObj.isNull("longest_run_time")) {
                    sportBest.setLongestRunTime(jsonObj.getLong("longest_run_time"));
                }
                if (!jsonObj.isNull("longest_bike_dist")) {
                    sportBest.setLongestRideDistance(jsonObj.getDouble("longest_bike_dist"));
                }
                if (!jsonObj.isNull("longest_bike_time")) {
                    sportBest.setLongestRideTime(jsonObj.getLong("longest_bike_time"));
                }
                if (!jsonObj.isNull("longest_swim_dist")) {
                    sportBest.setLongestSwimDistance(jsonObj.getDouble("longest_swim_dist"));
                }
                if (!jsonObj.isNull("longest_swim_time")) {
                    sportBest.setLongestSwimTime(jsonObj.getLong("longest_swim_time"));
                }
                if (!jsonObj.isNull("fastest_5k")) {
                    sportBest.setSpeedFastest5k(jsonObj.getDouble("fastest_5k"));
                }
                if (!jsonObj.isNull("fastest_10k")) {
                    sportBest.setSpeedFastest10k(jsonObj.getDouble("fastest_10k"));
                }
                if (!jsonObj.isNull("fastest_21k")) {
                    sportBest.setSpeedFastest21k(jsonObj.getDouble("fastest_21k"));
                }
                if (!jsonObj.isNull("fastest_42k")) {
                    sportBest.setSpeedFastest42k(jsonObj.getDouble("fastest_42k"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sportBest;
    }
}
