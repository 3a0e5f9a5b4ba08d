package com.miviria.m1app.contents.utils;

import android.location.Location;
import android.util.Log;

import com.miviria.m1app.contents.Track;
import com.miviria.m1app.utils.locations.MyLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MyTracksUtils {
    
    /**
     * @param p the point
     * @param a start of the line
     * @param b end of the line
     * @return the shortest distance from the line a-b to the point
     */
    public static double distance(Location p, Location a, Location b) {
        // Returns metres from Location.distanceTo; the projection test uses raw degrees converted
        // to radians as a flat plane, with no cos(latitude) scaling.
        Location r;
        
        //if the line is just a point, e.g. a==b, the distance is straight to the point
        if (a.equals(b)) {
            r = b;
            return r.distanceTo(p);
        }
        
        // otherwise, we need to do some vector math.
        // given a line from a to b
        // a good point to start is a vector normal to your line starting at p
        //convert to radians
        double bx = UnitConversions.TO_RADIANS * b.getLatitude();
        double by = UnitConversions.TO_RADIANS * b.getLongitude();
        double px = UnitConversions.TO_RADIANS * p.getLatitude();
        double py = UnitConversions.TO_RADIANS * p.getLongitude();
        double ax = UnitConversions.TO_RADIANS * a.getLatitude();
        double ay = UnitConversions.TO_RADIANS * a.getLongitude();
        //we'll do this by the dot-product of (p->a)*(a->b)/|(a->b)|
        
        //get the size of (a->b)
        double diffX = bx - ax;
        double diffY = by - ay;
        double abs2 = diffX * diffX + diffY * diffY;

        // get l as the dot product of our two vectors
        double l = (px - ax) * diffX + (py - ay) * diffY;
        // divide l by the magnitude of (a->b)
        l = l / abs2;

        //if l <= 0, then a is the shortest distance
        //if l >= 1, then b is the shortest distance
        //otherwise, a + l(a->b) is the shortest distance through p
        
        // if l is at 0 or less, then the projection is behind point a
        // even the nose of the vector isn't over the line
        // so we'll use a as the projection
        if (l <= 0) {
            return p.distanceTo(a);
            // if l >= 1, then the root of the normal is even further
            // so the nearest is b
        } else if (l >= 1) {
            return p.distanceTo(b);
            // otherwise, the normal hit the line
            // and we measure from (a->p) to l units down (a->b), both relative to a
        } else {
            // Both points are offsets relative to a, so distanceTo measures between two points
            // near (0,0) rather than at the real position.
            Location ap = new Location("");
            ap.setLatitude(p.getLatitude() - a.getLatitude());
            ap.setLongitude(p.getLongitude() - a.getLongitude());
            r = new Location("");
            r.setLatitude((b.getLatitude() - a.getLatitude()) * l);
            r.setLongitude(l * (b.getLongitude() - a.getLongitude()));
            return ap.distanceTo(r);
        }
    }
    
    /**
     * @param input the input vertexs
     * @param output the output vertexs
     * @param tolerance so that no point will be further than this
     *        distance from the simplified line segment
     */
    public static void decimate(double tolerance, ArrayList<MyLocation> input, ArrayList<MyLocation> output) {
        
        // Empty input returns before output is cleared, so output keeps whatever it already held.
        int count = input.size();
        
        if (count < 1) {
          return;
        }
        
        Stack<int[]> stack = new Stack<int[]>();
        
        // this will store the normal
        double[] normals = new double[count];
        
        // always add the first and last items
        int start = 0;
        int end = count - 1;
        // Any nonzero entry marks a kept vertex; the endpoints are marked with 1 so they always
        // survive.
        normals[start] = 1;
        normals[end] = 1;

        //stackstart,stackend arrays are threaded on the stack
        if(count > 2) {
            stack.push(new int[]{start, end});
            
            // maxIndex is only read when max > tolerance, which requires the loop to have set it
            // in this pass.
            int maxIndex = 0;
            while (stack.size() > 0) {
                int[] pair = stack.pop();
                
                start = pair[0];
                end = pair[1];
                       
                double max = 0;
                      
                // we'll note what the maximum distance is
                for (int i = start + 1; i < end; i++) {
                    Location p = input.get(i);
                    double sqrd = distance(p, input.get(start), input.get(end));
                    
                    if (sqrd > max) {
                        max = sqrd;
                        maxIndex = i;
                    }
                }
                
                // A point exactly at the tolerance is dropped; a negative tolerance keeps every
                // inner point of a segment with any interior.
                if (max > tolerance) {
                    // we'll mark the normal
                    normals[maxIndex] = max;

                    // and add the two segments
                    // from start to the max
                    // and from the max to the end
                    stack.push(new int[]{start, maxIndex});
                    // Segments share the split vertex; since that vertex is already marked,
                    // sharing it does no harm.
                    stack.push(new int[]{maxIndex, end});
                }
            }
        }
       
        int i = 0;
        output.clear();
        int decimatedCount = 0;
        
        // normals is indexed in input order, so input must not change between marking and this
        // pass.
        for (MyLocation l : input) { 
            // if the vertex was marked
            if (normals[i] != 0) {            
                // then we keep it
                output.add(l); 
                decimatedCount++;
            }
            i++;
        }
        
        Log.d("MyTracks", "Decimating " + input.size()  + " points to " +  decimatedCount + " w/ tolerance = " + tolerance);
    }
    
    /**
     * Replaces the track's locations with a new list rather than editing the old one in place.
     */
    public static void decimate(Track contents, double tolerance) {
        
        ArrayList<MyLocation> resultLocations = new ArrayList<MyLocation>();
        
        decimate(tolerance, contents.getLocations(), resultLocations);
        
        contents.setLocations(resultLocations);
    }
    
    /**
     * Truncates the track's own list in place, dropping the newest points; a negative maxLength
     * empties it.
     */
    public static void cut(Track t, int maxLength) {
        ArrayList<MyLocation> locations = t.getLocations();
        
        while (locations.size() > maxLength) {
            locations.remove(locations.size() - 1);
        }
    }
    
    public static ArrayList<Track> split(Track t, int maxLength) {
        ArrayList<Track> results = new ArrayList<Track>();
        
        int locationCount = t.getLocations().size();
        int index = 0;
        Track splitTrack;
        // Consecutive pieces share one boundary point, e.g. 5 points with maxLength 3 give pieces
        // 0-2 and 2-4.
        do {
          splitTrack = new Track();
          
          splitTrack.setId(t.getId());
          splitTrack.setName(t.getName());
          splitTrack.setDescription(t.getDescription());
          splitTrack.setCategory(t.getCategory());

          List<MyLocation> locations = splitTrack.getLocations();
          // The loop checks locations.size(), so addLocation must append to the same list that
          // getLocations returns.
          while (index < locationCount && locations.size() < maxLength) {
              splitTrack.addLocation(t.getLocations().get(index));
              index += 1;
          }

          // A piece with fewer than 2 points is discarded, and that also ends the outer loop.
          if (locations.size() >= 2) {
              splitTrack.setStartTime(locations.get(0).getTime());
              splitTrack.setStopTime(locations.get(locations.size() - 1).getTime());
              results.add(splitTrack);
          }

          // back up an index so that the next split contents set will start there
          index -= 1;
      } while (index < locationCount && splitTrack.getLocations().size() > 1);
      
      return results;
    }
    
    public static boolean isValidLocation(Location l) {
        // Range check only; NaN fails both comparisons and is rejected, and (0,0) is accepted.
        return l != null && Math.abs(l.getLatitude()) <= 90 && Math.abs(l.getLongitude()) <= 180;
    }

    protected MyTracksUtils() {
    }
}
