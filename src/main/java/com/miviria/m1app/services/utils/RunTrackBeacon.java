/*
 * Estimates two beacon points from the first stretch of a run and then tests whether a later move
 * crosses the line between them. addRunPoint collects GPS fixes into _run_point and sums their
 * spacing into _cur_dist, restarting if an early fix leaps too far too fast. Once calcBeacon has
 * enough points and distance, it averages them into beacon 1, mirrors that through the first point
 * into beacon 2, and freezes the state with setFixed. Only after that does isIntersect report
 * crossings; reset reopens collection.
 */
package com.miviria.m1app.services.utils;

import android.location.Location;

import java.util.ArrayList;

public class RunTrackBeacon 
{
    /**
     * Distance needed before beacons are computed, three quarters of the track length, or -1 when
     * no positive length is given.
     */
    double         _track_dist;
    double         _cur_dist;
    boolean        _fixed;
    Location       _beacon_1_p;
    Location       _beacon_2_p;
    /**
     * Fixes collected since the start or the last restart; emptied when the beacons are fixed.
     */
    ArrayList<RLocation> _run_point;
    
    /**
     * A fix that also stores its distance from the previous fix and whether that step counts as a
     * jump.
     */
    class RLocation extends Location
    {
        // 最少距離
        static final double NOTIFY_DIST = 50.0;
        // 耗時
        static final long TIME_DIF_THREAD = 20000;
        
        // 距離
        private double _dist;
        // 提醒旗標
        private boolean _notify_flag;
        
        public RLocation(Location l) {
            super(l);
            
            _dist = 0;
            _notify_flag = false;
        }
    
        /**
         * The flag is recomputed on every call: it is set only for a step of at least NOTIFY_DIST
         * metres taken in more than 0 and under TIME_DIF_THREAD ms, so equal or reversed
         * timestamps never flag.
         */
        public boolean setDist(double dist, long dtime) {
            _dist = dist;
            
            if (_dist >= NOTIFY_DIST              &&
                dtime > 0                         &&
                dtime < TIME_DIF_THREAD  ) {
                _notify_flag = true;
            }
            else {
               _notify_flag = false;
            }
            
            return _notify_flag;
        }
    
        public void clearDist() {
            _dist = 0;
            _notify_flag = false;
        }

        public double getDist() {
            return _dist;
        }

        public boolean isNotify() {
            return _notify_flag;
        }
    }

    
    public RunTrackBeacon(double track_distance)
    {
    	_cur_dist = 0;
    	_fixed = false;
        _run_point = new ArrayList<RLocation>();
        
        // Both beacons read as latitude and longitude 0 until calcBeacon sets them.
        _beacon_1_p = new Location((String)null);
        _beacon_2_p = new Location((String)null);
        
        if (track_distance > 0)
        {
        	// For example, a 400 m track gives a 300 m threshold.
        	_track_dist = track_distance * 3 / 4;
        }
        else {
        	_track_dist = -1;
        }
    }
    
    public void reset(double track_distance)
    {
    	if (track_distance > 0)
        {
        	_track_dist = track_distance * 3 / 4;
        }
    	else {
        	_track_dist = -1;
        }
        
    	_cur_dist = 0;
    	_fixed = false;
    	_run_point.clear();
    }
    
    public int getBeacon1Lat() {
        // Degrees scaled by 1,000,000 and truncated toward zero into an int.
        return (int)(_beacon_1_p.getLatitude() * 1000000);
    }

    public int getBeacon1Lon() {
        return (int)(_beacon_1_p.getLongitude() * 1000000);
    }

    public int getBeacon2Lat() {
        return (int)(_beacon_2_p.getLatitude() * 1000000);
    }

    public int getBeacon2Lon() {
        return (int)(_beacon_2_p.getLongitude() * 1000000);
    }
    
    public boolean isFixed() {
    	return _fixed;
    }
    
    final static long BIGNUM = 10000000000L;
    
    public void addRunPoint(Location loc)
    {
    	if (_fixed) return;
    	if (loc == null) return;
    	// A fix at exactly (0,0) is dropped as having no position.
    	if (loc.getLatitude() == 0 && loc.getLongitude() == 0) return;
    	
    	if (_run_point.size() == 0) {
    		_run_point.add(new RLocation(loc));
    	}
    	else {
    		RLocation pLoc = _run_point.get(_run_point.size() - 1);
    		double dist = loc.distanceTo(pLoc);
    		// A fix at the same spot as the last one is skipped, so duplicates add neither a point
    		// nor distance.
    		if (dist > 0) {
    			RLocation rLoc = new RLocation(loc);
    			// The restart applies only while less than FRONT_DIST_THREAD metres have been
    			// accumulated; later jumps are kept and counted.
    			if (rLoc.setDist(dist, rLoc.getTime() - pLoc.getTime()) && (_cur_dist < FRONT_DIST_THREAD)) {
    				// a sudden jump near the start restarts collection from this point
    				_run_point.clear();
    				_cur_dist = 0;
    				rLoc.clearDist();
    				_run_point.add(rLoc);
    			}
    			else {
    				_run_point.add(rLoc);
    				_cur_dist += dist;
    				
    				// Checked after every accepted point, so the beacons are fixed as soon as both
    				// thresholds are first met.
    				calcBeacon();
    			}
    		}
    	}
    }
    
    /**
     * After this, addRunPoint ignores all input until reset; the beacon coordinates are kept.
     */
    public void setFixed() {
    	_fixed = true;
    	_run_point.clear();
    }
    
    static final double FRONT_DIST_THREAD = 15.0;
    
    private void calcBeacon()
    {
    	int i;
    	int count = _run_point.size();
    	
    	// With _track_dist at -1, distance never blocks, so the beacons are fixed at the tenth
    	// point.
    	if (count < 10 || _cur_dist < _track_dist)
    	{
    		return;
    	}
    	
    	RLocation first_p = _run_point.get(0);
    	double sum_lat = 0;
    	double sum_lon = 0;
    	
    	RLocation last_p = _run_point.get(count - 1);
    	double last_lat = last_p.getLatitude();
    	double last_lon = last_p.getLongitude();
    	
    	for (i = 0; i < count; i++)
    	{
    		RLocation c_point = _run_point.get(i);
    		sum_lat += c_point.getLatitude();
    		sum_lon += c_point.getLongitude();
    	}
    	
    	// first and last points are weighted by an extra count / 8 each
    	int adj_num = count / 8;
    	
    	// For 20 points adj_num is 2, so the first and last points each count three times and the
    	// divisor is 24; for 10 points the divisor is 12.
    	sum_lat += adj_num * first_p.getLatitude();
    	sum_lat += adj_num * last_lat;
    	sum_lat /= (count + 2 * adj_num);
    	
    	sum_lon += adj_num * first_p.getLongitude();
    	sum_lon += adj_num * last_lon;
    	sum_lon /= (count + 2 * adj_num);
    	
    	_beacon_1_p.setLatitude(sum_lat);
    	_beacon_1_p.setLongitude(sum_lon);
    	
    	// second beacon mirrors the first one about the starting point
    	_beacon_2_p.setLatitude(first_p.getLatitude() * 2 - sum_lat);
    	_beacon_2_p.setLongitude(first_p.getLongitude() * 2 - sum_lon);
    	
    	setFixed();
    }
    
    public boolean isIntersect(Location src, Location dst) {
        if (_fixed == false) return false;

        double lat1 = _beacon_1_p.getLatitude();
        double lon1 = _beacon_1_p.getLongitude();
        double lat2 = _beacon_2_p.getLatitude();
        double lon2 = _beacon_2_p.getLongitude();

        double srcLat = src.getLatitude();
        double srcLon = src.getLongitude();
        double dstLat = dst.getLatitude();
        double dstLon = dst.getLongitude();

        // Cheap rejection: if both move endpoints lie past the same end of the beacon latitude
        // range, the segments cannot meet.
        if (lat1 > lat2) {
            if (lat1 < srcLat && lat1 < dstLat) return false;
            if (lat2 > srcLat && lat2 > dstLat) return false;
        }
        else {
            if (lat1 > srcLat && lat1 > dstLat) return false;
            if (lat2 < srcLat && lat2 < dstLat) return false;
        }

        // The same rejection on longitude before the exact test.
        if (lon1 > lon2) {
            if (lon1 < srcLon && lon1 < dstLon) return false;
            if (lon2 > srcLon && lon2 > dstLon) return false;
        }
        else {
            if (lon1 > srcLon && lon1 > dstLon) return false;
            if (lon2 < srcLon && lon2 < dstLon) return false;
        }
        
        // Latitude and longitude are treated as plane x and y.
        return doLineSegmentsIntersect(lat1, lon1, lat2, lon2, srcLat, srcLon, dstLat, dstLon);
    }

    static boolean doLineSegmentsIntersect(double x1, double y1, double x2, double y2,
                                    double x3, double y3, double x4, double y4)
    {
        // segments cross when each one's endpoints lie on opposite sides of the other,
        // or an endpoint lies on the other segment
        int d1 = computeDirection(x3, y3, x4, y4, x1, y1);
        int d2 = computeDirection(x3, y3, x4, y4, x2, y2);
        int d3 = computeDirection(x1, y1, x2, y2, x3, y3);
        int d4 = computeDirection(x1, y1, x2, y2, x4, y4);

        return (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) &&
                ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0)))
                    ||
                (d1 == 0 && isOnSegment(x3, y3, x4, y4, x1, y1)) ||
                (d2 == 0 && isOnSegment(x3, y3, x4, y4, x2, y2)) ||
                (d3 == 0 && isOnSegment(x1, y1, x2, y2, x3, y3)) ||
                (d4 == 0 && isOnSegment(x1, y1, x2, y2, x4, y4));
    }

    /**
     * Returns the sign of the cross product of (x2-x1, y2-y1) and (x3-x1, y3-y1); for the line
     * from (0,0) to (1,0) and the point (0,1) the value is -1, giving -1.
     */
    static int computeDirection(double x1, double y1, double x2, double y2,
                                    double x3, double y3)
    {

        double dx1 = x2 - x1;
        double dy1 = y2 - y1;
        double dx2 = x3 - x1;
        double dy2 = y3 - y1;

        double which = (dx2 * dy1 - dx1 * dy2);

        if (which < 0.0)
        {
            return -1;
        }
        else if (which > 0.0)
        {
            return 1;
        }

        return 0;
    }

    static boolean isOnSegment(double xi, double yi, double xj, double yj,
                                    double xk, double yk)
    {
        // Only a bounding-box check; it is called only when the point is collinear with the
        // segment, where lying in the box means lying on it.
        return (xi <= xk || xj <= xk) && (xk <= xi || xk <= xj)
                && (yi <= yk || yj <= yk) && (yk <= yi || yk <= yj);
    }
}
