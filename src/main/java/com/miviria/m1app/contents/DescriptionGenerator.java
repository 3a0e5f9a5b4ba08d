package com.miviria.m1app.contents;

import java.util.Vector;

/**
 * Builds human-readable descriptions for waypoints and tracks; the distance and time vectors are
 * passed alongside the track rather than read from it.
 */
public interface DescriptionGenerator {
    /**
     * Generate a description for a waypoint.
     * 
     * @param waypoint the waypoint to use.
     * @return description for the waypoint
     */
    String generateWaypointDescription(Waypoint waypoint);

    /**
     * Generate a description for a track.
     * 
     * @param track the track to use.
     * @param distance the distance values for the track
     * @param length the time values for the track
     * @return description for the track
     */
    String generateTrackDescription(Track track, Vector<Double> distance,
                                    Vector<Double> length);
}
