/*
 * Holds shared unit-conversion factors as static constants; the class is abstract and has only a
 * protected constructor, so it cannot be created directly.
 */
package com.miviria.m1app.contents.utils;

public abstract class UnitConversions {
    /**
     * converts degrees into radians
     */
    public final static double TO_RADIANS = Math.PI/180.0d;

    public final static double LANE_DISTANCE_DIFF = 7.6655;
    
    public final static double KMH_TO_MPH = 0.62137119318181818181818181818182;
    
    public final static double M_TO_FT = 3.2808399;
    
    public final static double KM_TO_MI = 0.62137119200;
    
    public final static double MI_TO_FEET = 5280.0d;

    public final static double MI_TO_M = 1609.344;
    
    protected UnitConversions() {
    }
}
