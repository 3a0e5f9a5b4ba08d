/*
 * Loads newly stored track points from the location provider into the selected track, batch by
 * batch, and redraws the track on the map. The state lives in the shared SportFragment.TrackData,
 * so each run resumes after the last location id it saw. In lap mode it also carries the running
 * distance and lap markers into the next run. onPostExecute draws the track, centres on the newest
 * point and passes the lap lists to the StatView; both views are held weakly.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.frgs.SportFragment;
import com.miviria.m1app.utils.locations.MyLocation;
import com.miviria.m1app.views.StatView;

import java.lang.ref.WeakReference;

public class TrMapTrackTask extends AsyncTask<Void, Void, Track> {
    /**
     * Caps the number of points the track holds: each batch asks for at most this many minus those
     * already loaded, for example 9,200 when 800 are in memory.
     */
    private static final int MAX_LOADED_LOCATIONS_PER_BATCH = 10000;

    final WeakReference<GMapFragment> _gmapfrg_ref;
    final WeakReference<StatView> _statv_ref;

    Context _ctx;
    SportFragment.TrackData _track_data;
    MyTracksProviderUtils _provider_util;

    public TrMapTrackTask(final Context c, MyTracksProviderUtils util, SportFragment.TrackData track_data, GMapFragment mapfrg, StatView statv) {
        _ctx = c;
        _track_data = track_data;
        _provider_util = util;
        _gmapfrg_ref = new WeakReference<GMapFragment>(mapfrg);
        _statv_ref = new WeakReference<StatView>(statv);
    }

    @Override
    protected Track doInBackground(Void... voids) {

        // With no selected track nothing is queried, and onPostExecute then draws nothing.
        if(_track_data._selected_track == null) return null;

        Cursor locationsCursor = null;
        try {
            locationsCursor = _provider_util.getLocationsCursor(_track_data._selected_track.getId(),
                    _track_data._last_seen_location_id + 1,
                    MAX_LOADED_LOCATIONS_PER_BATCH - _track_data._selected_track.getLocations().size(), true);


            // Rows are visited from the cursor's last row back to its first, so
            // _last_seen_location_id ends holding the first row's id, and the next run passes that
            // id plus one.
            if (locationsCursor != null && locationsCursor.moveToLast()) {
                int idx = locationsCursor.getColumnIndexOrThrow("_id");
                long lastFind = 0L;
                do {
                    lastFind = locationsCursor.getLong(idx);

                    _track_data._last_seen_location_id = lastFind;
                    MyLocation location = _provider_util.createLocation(locationsCursor);
                    // Rows that createLocation cannot turn into a location still advance the
                    // last-seen id, so they are not read again.
                    if (location != null) {
                        _track_data._selected_track.addLocationWithBound(location);

                        if (_track_data._is_lap_mode) {
                            boolean first_time = false;

                            // The first location ever seen has no predecessor; it only sets the
                            // lap start time and cannot close a lap.
                            if (_track_data._last_loc != null) {
                                _track_data._total_distance += _track_data._last_loc.distanceTo(location);
                            } else {
                                first_time = true;
                                _track_data._last_lap_time = location.getTime();
                            }

                            // A lap-flagged point closes a lap with the time and distance since
                            // the previous boundary. With the last lap at time 1000 and distance
                            // 500, a lap point at 1600 with total 1700 adds 600 and 1200 and
                            // becomes the new boundary.
                            if (!first_time && location.isLap()) {
                                _track_data._laps_time.add(location.getTime() - _track_data._last_lap_time);
                                _track_data._laps_dist.add(_track_data._total_distance - _track_data._last_lap_dist);

                                _track_data._last_lap_time = location.getTime();
                                _track_data._last_lap_dist = _track_data._total_distance;
                            }
                        }

                        // Updated in every mode, so both the lap distance and the map's
                        // my-location marker use the newest point.
                        _track_data._last_loc = location;
                    }
                } while (locationsCursor.moveToPrevious());
            }
        } catch (RuntimeException e) {
            // Runtime errors are logged, and the partly filled track is still returned with the
            // points added before the failure.
            Log.w("MyTracks", "Caught an unexpected exception: ", e);
        } finally {
            if (locationsCursor != null) {
                locationsCursor.close();
            }
        }

        return _track_data._selected_track;
    }

    @Override
    protected void onPostExecute(final Track tr) {
        super.onPostExecute(tr);

        GMapFragment mapf = _gmapfrg_ref.get();

        // The track is drawn only once it has more than two points.
        if(tr != null && tr.getLocations().size() > 2 && mapf != null) {
            mapf.showTrack(tr, false);

            if(_track_data._last_loc != null)
                mapf.setMyLocation(_track_data._last_loc, true);
        }

        // Laps reach the StatView whenever any exist, even when the map was not redrawn.
        if(_track_data._is_lap_mode && _track_data._laps_time.size() > 0) {
            StatView st = _statv_ref.get();
            if(st != null) st.setLaps(_track_data._laps_time, _track_data._laps_dist);
        }
    }
}
