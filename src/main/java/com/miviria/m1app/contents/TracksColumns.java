package com.miviria.m1app.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and URIs for the tracks table; _ID comes from BaseColumns. One row is one recorded
 * track, its points are in the track points table under the same track id.
 */
public interface TracksColumns extends BaseColumns {
    // column names of the tracks table
    String NAME             = "name";
    String DESCRIPTION      = "description";
    String CATEGORY         = "category";
    String STARTTIME        = "starttime";
    String STOPTIME         = "stoptime";
    /**
     * No unit is given for this column.
     */
    String STOPID           = "stopid";
    // total time in ms
    String TOTALTIME        = "totaltime";
    String MOVINGTIME       = "movingtime";
    // total distance in m
    String TOTALDISTANCE    = "totaldistance";
    // speeds in m/s
    String AVGSPEED         = "avgspeed";
    String AVGMOVINGSPEED   = "avgmovingspeed";
    String MAXSPEED         = "maxspeed";
    String MINELEVATION     = "minelevation";
    String MAXELEVATION     = "maxelevation";
    String ELEVATIONGAIN    = "elevationgain";
    String MINGRADE         = "mingrade";
    String MAXGRADE         = "maxgrade";
    String RUNTRACKMODE     = "runtrackmode";
    String LAPCOUNT         = "lapcount";
    // the run track beacons in microdegrees
    String BEACON1LAT       = "beacon1Lat";
    String BEACON1LON       = "beacon1Lon";
    String BEACON2LAT       = "beacon2Lat";
    String BEACON2LON       = "beacon2Lon";
    // the time stamp of the record log created on the server for this track
    String CKTIMESTAMP      = "cktimestamp";

    // content uri
    Uri     CONTENT_URI     = Uri.parse("content://com.miviria.m1app/tracks");

    // MIME types for directory and item cursors
    String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.track";
    String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.track";
}
