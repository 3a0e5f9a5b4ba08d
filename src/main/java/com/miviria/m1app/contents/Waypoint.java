package com.miviria.m1app.contents;

import android.location.Location;

/**
 * A named point of a track, as the track file writers put it out.
 */
public class Waypoint {

    /**
     * There are no setters, so name and description stay "" and location stays null.
     */
    private String name = "";
    private String description = "";
    private Location location;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Location getLocation() {
        return location;
    }
}
