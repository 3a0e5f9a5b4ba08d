/*
 * Turns a training session's track into GPX 1.1 XML, writing it to an output stream and also
 * recording every emitted line in an in-memory list. prepareNew must run first because it supplies
 * the training, track, stream and indoor flag that the other methods read. The XML nests properly
 * only when the methods are called in this order: header, begin track, then segments holding
 * locations, end track, footer, close. Outdoor points carry coordinates, elevation and a running
 * distance in km. Indoor points carry only time, plus a single lap summary on the first point.
 */
package com.miviria.m1app.datas.converts;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.Waypoint;
import com.miviria.m1app.contents.utils.StringUtils;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.locations.MyLocation;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GpxTrackWriter implements TrackFormatWriter {
	/**
	 * Guards the timestamp correction in writeLocation; while it is false, location times are
	 * written unchanged.
	 */
	private static final Boolean CHECK_LOCATION_TIME_J7 = false;

    private MwPref mwPref = null;
    private Context mContext = null;
    private Training training = null;
    private Track track = null;
    static final String TAG = "GpxTrackWriter";

    /**
     * Static, so every instance shares one formatter; each constructor call sets it to UTC again.
     */
    static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private PrintWriter pw = null;
    private boolean isIndoor = false;
    private MyLocation tempLocation = null;
    /**
     * Running total in kilometres across all outdoor points written by this instance.
     */
    private double accuDist = 0.0;
    /**
     * Computed once from the first early fix; while it is 0 or less, the next early fix sets it.
     */
    private long timeOffset = 0;
    /**
     * Created on the first println call; it keeps every line, including lines written when no
     * stream is set.
     */
    private ArrayList<String> tempOutput = null;
    /**
     * True until the first indoor point writes the lap summary, so that summary appears once per
     * instance.
     */
    private boolean isLapStart = true;

    public ArrayList<String> getTempOutput() {return tempOutput;}
    public GpxTrackWriter(Context context) {
        // GPX timestamps are written in UTC
        TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        mContext = context;
        mwPref = new MwPref(context);
    }

    @Override
    public void prepareNew(Training aTraining, Track aTrack, OutputStream out, boolean indoor) {
        training = aTraining;
        track = aTrack;
        pw = new PrintWriter(out);
        isIndoor = indoor;
    }
    public String getDefaultDirectory() {
        return (mwPref.getM1Folder() + System.getProperty("file.separator") + getExtension());
    }
    public String getExtension() {
        return TrackWriterFactory.TrackFileFormat.GPX.getExtension();
    }

    public void writeHeader() {
        if (pw != null) {
            println(pw, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            println(pw, "<gpx");
            println(pw, " version=\"1.1\"");
            println(pw, " creator=\"gpxwriter.example utc\"");
            println(pw, " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\"");
            println(pw, " xmlns=\"http://www.topografix.com/GPX/1/1\"");
            println(pw, " xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\"");
            println(pw, " xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\"");
            println(pw, " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            println(pw, "<metadata>");

            String readerVer = "Android";
            
            try 
            {
            		// Any failure in the version lookup is swallowed, leaving the reader text as
            		// just "Android".
            		readerVer += " App " + mContext.getPackageManager().getPackageInfo(
            										mContext.getPackageName(), 0).versionName;
            } 
							catch (Exception ex) 
							{
							}

            // Written straight to the stream rather than through println, so it uses the platform
            // line separator and is absent from tempOutput.
            this.pw.println("<reader>" + readerVer + "</reader>");

            Date d = new Date(track.getStartTime());
            println(pw, "<time>" + TIMESTAMP_FORMAT.format(d) + "</time>");

            // map the workout type to the wtype code of the file
            int type = training.getWorkoutType();
				// Running uses the training's cond type, bicycle maps to 6, and every other
				// workout type keeps 1.
				int wtype = 1;
            switch ( type ) {
				case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                	wtype = training.getCondType();
                	break;
                case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                	wtype = 6;
                	break;
            }
						
            // Indoor files describe the sport by name instead of a wtype code; sportmode is
            // running even for hiking.
            if (isIndoor) {
            		if(type == WorkoutTypeMgr.TRAINING_HIKING_ID) {
            			println(pw, "<mainsport>hiking</mainsport>");
            		}
            		else {
            			println(pw, "<mainsport>running</mainsport>");
                }
                println(pw, "<sportmode>running</sportmode>");
            }
            else {
            		println(pw, "<wtype>" + wtype + "</wtype>");
            }
        		
            // The training distance is written as the raw double, unlike the track distance below,
            // which is converted from metres.
            double distance = training.getDistance();
            if ( distance > 0 )
            		println(pw, "<total_dist>" + distance + "</total_dist>");
            
            double dist = track.getTotalDistance();
            if (!isIndoor && dist > 0) {
                // The metres are written as km with two decimals, e.g. 12340 m gives "12.34";
                // Locale.US keeps the decimal point a dot.
                println(pw, "<total_dist_track>" +
                        String.format(Locale.US, "%.02f", dist/1000.0) + "</total_dist_track>");
            }
            
            if (isIndoor)
            		println(pw, "<indoor>1</indoor>");
            println(pw, "</metadata>");
        }
    }

    public void writeFooter() {
        if (pw != null)
            println(pw, "</gpx>");
    }

    public void writeBeginTrack(MyLocation firstLocation) {
        if (pw != null) {
            println(pw, "<trk>");
            println(pw, "<name>" + StringUtils.stringAsCData(track.getName()) + "</name>");
            println(pw, "<desc>" + StringUtils.stringAsCData(track.getDescription()) + "</desc>");
            println(pw, "<number>" + track.getId() + "</number>");
        }
    }

    public void writeEndTrack(MyLocation lastLocation) {
        if (pw != null) {
            println(pw, "</trk>");
        }
    }

    public void writeOpenSegment() {
        println(pw, "<trkseg>");    //written even without a writer so it still reaches tempOutput
    }

    public void writeCloseSegment() {
        println(pw, "</trkseg>");    //written even without a writer so it still reaches tempOutput
    }

    /**
     * Does nothing once close has nulled the stream; the order of the calls below fixes the
     * child-element order inside each trkpt.
     */
    public void writeLocation(MyLocation location) {

        if (pw != null) {
        		if (!isIndoor) {
                println(pw, "<trkpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">");
            }
            else {
            		println(pw, "<trkpt>");
                if ( isLapStart ) { //indoor training lap
            			isLapStart = false;
            			double lap_dist = training.getDistance();
            			long lap_time = training.getInterval();
		            println(pw, "<extensions><gpxtpx:TrackPointExtension>");
		            println(pw, "<gpxtpx:lap>1</gpxtpx:lap>");
            			println(pw, "<gpxtpx:lap_dist>"+lap_dist+"</gpxtpx:lap_dist>");
            			println(pw, "<gpxtpx:lap_elapsed>"+lap_time+"</gpxtpx:lap_elapsed>");
		            println(pw, "</gpxtpx:TrackPointExtension></extensions>");
            		}
        		
            }
            long locationTime = location.getTime();

            // A fix timed before the cutoff is shifted by the gap between now and that first early
            // fix, and later early fixes reuse the same offset.
            if (CHECK_LOCATION_TIME_J7 && locationTime < checkDefaultTime()) {
                if (timeOffset <= 0) {
                    timeOffset = new Date(System.currentTimeMillis()).getTime() - locationTime;
                    Log.d(TAG, "locationTime < defaultTime timeOffset: " + timeOffset);
                }
                locationTime = locationTime + timeOffset;
            }
            Date d = new Date(locationTime);

            if (!isIndoor) {
                println(pw, "<ele>" + location.getAltitude() + "</ele>");
                println(pw, "<source>" + location.getProvider() + "</source>");
            }
            println(pw, "<time>" + TIMESTAMP_FORMAT.format(d) + "</time>");
            if (!isIndoor) {
	            // The first outdoor point reports 0. Later points add the straight-line step only
	            // when Consts.isNormalSpeed accepts it; e.g. a 500 m step adds 0.5, written as
	            // "0.50".
	            if (tempLocation == null) {
	            	println(pw, "<dist>0</dist>");
	            } else {
	            		int wtype = training.getWorkoutType();
	        			if (Consts.isNormalSpeed(location, tempLocation, wtype)){
	        				accuDist += (double) (tempLocation.distanceTo(location)/1000.0f);
	        			}
	            	println(pw, "<dist>"+String.format(Locale.US, "%.02f", accuDist)+"</dist>");
	            }
            }
            // Updated for indoor points as well, so the previous point always refers to the last
            // location written.
            tempLocation = location;

            if (!isIndoor) {
		            float speed = location.getSpeed();
		            // The extension block opens for a negative speed or a pause, or for a lap in
		            // run-track modes above 0. Inside, the lap tag depends only on isLap, so a
		            // paused lap point gets it even in mode 0.
		            if (speed < 0 || location.isPause() || 
		            		(track.getRunTrackMode() > 0 && location.isLap()))
		            {
		            		
		    				println(pw, "<extensions><gpxtpx:TrackPointExtension>");
		    				if (speed < 0 || location.isPause())
		    						println(pw, "<gpxtpx:pause>1</gpxtpx:pause>");
		    				if (location.isLap())
		    						println(pw, "<gpxtpx:lap>1</gpxtpx:lap>");
		    				println(pw, "</gpxtpx:TrackPointExtension></extensions>");
		            }
            }

            println(pw, "</trkpt>");
            
            
        }
    }

    /**
     * Parsed in the device's default time zone; if parsing fails, the result is 0.
     */
    private long checkDefaultTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        long time = 0;
        try {
            date = dateFormat.parse("2016/01/01 00:00:01");
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public void close() {
        if (pw != null) {
            pw.close();
            // Nulling the stream makes later write calls do nothing, except the segment tags,
            // which still reach tempOutput.
            pw = null;
        }
    }

    public void writeWaypoint(Waypoint waypoint) {
        if (pw != null) {
            Location location = waypoint.getLocation();
            // A waypoint without a location is skipped entirely.
            if (location != null) {
                println(pw, "<wpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">");
                println(pw, "<name>" + StringUtils.stringAsCData(waypoint.getName()) + "</name>");
                println(pw, "<desc>" + StringUtils.stringAsCData(waypoint.getDescription()) + "</desc>");
                // The epoch-millisecond long is passed straight to the formatter, which accepts a
                // Number as a date.
                println(pw, "<time>" + TIMESTAMP_FORMAT.format(location.getTime()) + "</time>");
                println(pw, "<ele>" + location.getAltitude() + "</ele>");
                println(pw, "</wpt>");
            }
        }
    }
    
    /**
     * Every line ends in CRLF. It goes to the stream only when one is given, but it is always
     * appended to tempOutput.
     */
    public void println(PrintWriter pw, String str)
		{
		    if ( pw != null )
		    		pw.print(str+"\r\n");
	    
		    if ( tempOutput == null )
		    	tempOutput = new ArrayList<String>();
		    tempOutput.add(str+"\r\n");
		}

}
