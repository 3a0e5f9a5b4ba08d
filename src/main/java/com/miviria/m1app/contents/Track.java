/*
 * Holds one track's summary values, set and read through plain accessors, together with the list
 * of points loaded for it. Points enter through addLocation, which only appends, or
 * addLocationWithBound, which also widens the box kept in top, bottom, left and right. No other
 * method changes those four edges, so they describe only the points that went through
 * addLocationWithBound.
 */
package com.miviria.m1app.contents;

import com.miviria.m1app.utils.locations.MyLocation;

import java.util.ArrayList;

/**
 * One row of the tracks table with the points loaded for it. Times are in ms, distance in m, the
 * beacons and the bounding box of the loaded points in microdegrees.
 */
public class Track {

    /**
     * Stays -1 until setId is called, so a new Track can be told apart from one that was given an
     * id.
     */
    private long id = -1;
    private String name = "";
    private String description = "";
    private String category = "";
    private long startTime;
    private long stopTime;
    private long totalTime;
    private double totalDistance;
    private double avgSpeed;
    private int lapCount;
    private int runTrackMode;
    private int beacon1Lat;
    private int beacon1Lon;
    private int beacon2Lat;
    private int beacon2Lon;
    private long ckTimeStamp;

    // bounding box, widened by addLocationWithBound
    private int top = Integer.MIN_VALUE;
    /**
     * The edges start inverted, so the first addLocationWithBound sets all four to that point.
     * Until then top is below bottom, which is how a caller can tell that no point has been
     * bounded.
     */
    private int bottom = Integer.MAX_VALUE;
    private int left = Integer.MAX_VALUE;
    private int right = Integer.MIN_VALUE;

    /**
     * The same list object is handed out by getLocations. setLocations swaps it in without
     * resetting or recomputing the box, so replaced or added points leave the edges as they were.
     */
    private ArrayList<MyLocation> locations = new ArrayList<MyLocation>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getLapCount() {
        return lapCount;
    }

    public void setLapCount(int lapCount) {
        this.lapCount = lapCount;
    }

    public int getRunTrackMode() {
        return runTrackMode;
    }

    public void setRunTrackMode(int runTrackMode) {
        this.runTrackMode = runTrackMode;
    }

    public int getBeacon1Lat() {
        return beacon1Lat;
    }

    public int getBeacon1Lon() {
        return beacon1Lon;
    }

    public void setBeacon1(int lat, int lon) {
        beacon1Lat = lat;
        beacon1Lon = lon;
    }

    public int getBeacon2Lat() {
        return beacon2Lat;
    }

    public int getBeacon2Lon() {
        return beacon2Lon;
    }

    public void setBeacon2(int lat, int lon) {
        beacon2Lat = lat;
        beacon2Lon = lon;
    }

    public long getCkTimeStamp() {
        return ckTimeStamp;
    }

    public void setCkTimeStamp(long ckTimeStamp) {
        this.ckTimeStamp = ckTimeStamp;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    /**
     * Returns the live list; addLocation appends to this same list.
     */
    public ArrayList<MyLocation> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<MyLocation> locations) {
        this.locations = locations;
    }

    public void addLocation(MyLocation l) {
        // Leaves the box untouched, so a point added here is not counted in top, bottom, left or
        // right.
        locations.add(l);
    }

    /**
     * Appends the point and widens the bounding box to hold it.
     */
    public void addLocationWithBound(MyLocation l) {
        locations.add(l);

        // The int cast truncates toward zero: 25.0339639 becomes 25033963 and -121.5 becomes
        // -121500000. Any latitude or longitude within ±180 fits easily in an int.
        int lat = (int) (l.getLatitude() * 1E6);
        int lon = (int) (l.getLongitude() * 1E6);
        // top keeps the largest latitude and bottom the smallest; left keeps the smallest
        // longitude and right the largest. For the points (25.0, 121.5) and (24.0, 121.6) this
        // gives top 25000000, bottom 24000000, left 121500000 and right 121600000.
        top = Math.max(top, lat);
        bottom = Math.min(bottom, lat);
        left = Math.min(left, lon);
        right = Math.max(right, lon);
    }
}
