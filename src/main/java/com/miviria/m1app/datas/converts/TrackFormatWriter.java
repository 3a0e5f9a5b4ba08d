/*
 * Contract for writing one track to a file format, called as a sequence: prepare, header, track
 * and segment boundaries with locations and waypoints, footer, close. It also reports the format's
 * file extension and default directory.
 */
package com.miviria.m1app.datas.converts;

import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.Waypoint;
import com.miviria.m1app.utils.locations.MyLocation;

import java.io.OutputStream;

public interface TrackFormatWriter {
	void prepareNew(Training training, Track track, OutputStream out, boolean indoor);
    void writeHeader();
    void writeFooter();
    void writeBeginTrack(MyLocation firstLocation);
    void writeEndTrack(MyLocation lastLocation);
    void writeOpenSegment();
    void writeCloseSegment();
    void writeLocation(MyLocation location);
    void writeWaypoint(Waypoint waypoint);
    void close();
    String getExtension();
    String getDefaultDirectory();
}
