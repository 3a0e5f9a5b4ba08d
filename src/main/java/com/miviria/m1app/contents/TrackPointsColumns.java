/*
 * Holds shared constants for track point rows: column names, the content URI, the MIME types and
 * the default sort order. Extending BaseColumns adds _ID and _COUNT, and every field in the
 * interface is implicitly public static final.
 */
package com.miviria.m1app.contents;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TrackPointsColumns extends BaseColumns{
	// column names of the track points table
	String TRACKID		= "trackid";
	String TIME			= "time";
	String LONGITUDE	= "longitude";
	String LATITUDE		= "latitude";
	/**
	 * The constant ALTITUDE maps to a column named elevation, so queries must use the constant
	 * value rather than the constant's name.
	 */
	String ALTITUDE		= "elevation";
	String ACCURACY		= "accuracy";
	String PROVIDER		= "provider";
	String SPEED		= "speed";
	String BEARING		= "bearing";
	String PAUSE		= "pause";
	String LAP			= "lap";
	String HEARTRATE	= "heartrate";
	String CADANCE		= "cadance";

	// content uri
	Uri		CONTENT_URI	= Uri.parse("content://com.miviria.m1app/trackpoints");

	// MIME types for directory and item cursors
	String CONTENT_TYPE		= "vnd.android.cursor.dir/vnd.miviria.trackpoint";
	String CONTENT_ITEMTYPE	= "vnd.android.cursor.item/vnd.miviria.trackpoint";
	/**
	 * Sorts by row id.
	 */
	String DEFAULT_SORT_ORDER	= _ID;
}
