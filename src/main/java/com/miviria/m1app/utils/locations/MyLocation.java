package com.miviria.m1app.utils.locations;

import android.location.Location;

/**
 * A stored track point: a Location that also carries the lap and pause marks of the track points
 * table.
 */
public class MyLocation extends Location {

    private boolean lap = false;
    private boolean pause = false;

    public MyLocation(String provider) {
        super(provider);
    }

    /**
     * The Location copy constructor copies only Location fields; lap and pause are taken only from
     * another MyLocation and otherwise stay false.
     */
    public MyLocation(Location l) {
        super(l);
        if (l instanceof MyLocation) {
            lap = ((MyLocation) l).lap;
            pause = ((MyLocation) l).pause;
        }
    }

    public boolean isLap() {
        return lap;
    }

    public void setLap(boolean lap) {
        this.lap = lap;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
