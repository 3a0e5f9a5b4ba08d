/*
 * Holds the shared string keys for the row maps that SportBestAdapter builds, int codes for chart
 * kinds, and string codes for record types.
 */
package com.miviria.m1app.datas;

public class Sport {
    /**
     * These are map keys. A header row holds only HEADER; a content row holds TITLE and VALUE,
     * plus UNIT and TYPE when given.
     */
    public static final String HEADER = "HEADER";
    public static final String TITLE = "TITLE";
    public static final String VALUE = "VALUE";
    public static final String UNIT = "UNIT";
    public static final String TYPE = "TYPE";
    public static final String CHART = "CHART";
    public static final String RECORD_ID = "RECORD_ID";

    public static final int CHART_DIST = 0;
    public static final int CHART_TIME = 1;
    public static final int CHART_DAY = 2;
    public static final int CHART_ALTITUDE = 3;
    public static final int CHART_WEIGHT = 4;

    /**
     * Kept as strings because createContent stores them in a String map under the TYPE key.
     */
    public static final String TYPE_LONGEST_RUN = "1";
    public static final String TYPE_LONGEST_BIKE = "2";
    public static final String TYPE_LONGEST_SWIM = "3";
    public static final String TYPE_LONGEST_RUN_TIME = "4";
    public static final String TYPE_LONGEST_BIKE_TIME = "5";
    public static final String TYPE_LONGEST_SWIM_TIME = "6";
    public static final String TYPE_RUN_FASTEST_5K = "7";
    public static final String TYPE_RUN_FASTEST_10K = "8";
    public static final String TYPE_RUN_FASTEST_HALF_MARATHON = "9";
    public static final String TYPE_RUN_FASTEST_MARATHON = "10";

}
