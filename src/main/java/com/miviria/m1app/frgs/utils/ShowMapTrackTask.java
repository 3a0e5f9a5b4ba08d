/*
 * Loads the locations recorded after the last one seen for the selected track, adds them to the
 * in-memory track and, in lap mode, keeps a running distance and per-lap time and distance lists.
 * All progress lives in the SportFragment.TrackData passed in, so each run resumes from the
 * _last_seen_location_id and _last_loc left by the previous run. The track goes to the callback on
 * the UI thread, or null when there is no track data or no selected track.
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

public class ShowMapTrackTask extends AsyncTask<Void, Void, Track> {
    public interface ShowMapTrackCallback {
        void onFinish(Track track_data);
    }

    Context _ctx;
    /**
     * Changed on the background thread; the caller owns it and reads the updated counters after
     * onFinish.
     */
    SportFragment.TrackData _track_data;
    MyTracksProviderUtils _provider_util;
    private ShowMapTrackCallback callback = null;

    public ShowMapTrackTask(Context ctx, MyTracksProviderUtils provider_util, SportFragment.TrackData track) {
        _ctx = ctx;
        _track_data = track;
        _provider_util = provider_util;
    }

    public void setupShowMapTrackCallback(ShowMapTrackCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Track doInBackground(Void... params) {
        if (_track_data != null && _track_data._selected_track != null) {
            Cursor dataUpdateCursor = null;

            try {
                // Requests rows after the last seen id, with a limit of 10000 minus the locations
                // already held; for example, 9400 held gives a limit of 600.
                dataUpdateCursor = _provider_util.getLocationsCursor(_track_data._selected_track.getId(), _track_data._last_seen_location_id + 1, 10000 - _track_data._selected_track.getLocations().size(), true);

                // moveToLast is false for an empty cursor, so with no new rows nothing changes and
                // the track is returned as it is.
                if (dataUpdateCursor != null && dataUpdateCursor.moveToLast()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if _id is missing,
                    // which the RuntimeException catch below logs.
                    int idIdx = dataUpdateCursor.getColumnIndexOrThrow("_id");

                    // Walk the new locations from the last row back to the first
                    do {
                        // Set for every row, including rows that createLocation turns into null;
                        // after the loop it holds the id of the first cursor row, the one visited
                        // last.
                        _track_data._last_seen_location_id = dataUpdateCursor.getLong(idIdx);
                        MyLocation loc = _provider_util.createLocation(dataUpdateCursor);

                        if (loc != null) {
                            _track_data._selected_track.addLocationWithBound(loc);

                            // Lap time calculate
                            if (_track_data._is_lap_mode) {
                                // The first location in lap mode only starts the first lap's
                                // clock; it adds no distance and cannot close a lap.
                                boolean is_first_location = false;

                                if (_track_data._last_loc != null) {
                                    // Add distance between last location to this location
                                    _track_data._total_distance += _track_data._last_loc.distanceTo(loc);
                                } else {
                                    _track_data._last_lap_time = loc.getTime();
                                    is_first_location = true;
                                }

                                // A lap marker closes a lap, recording the time and distance since
                                // the previous marker; for example, a last lap at 60000 with a
                                // total of 1200 and a marker at 150000 with a total of 1650 add
                                // 90000 and 450.
                                if (!is_first_location && loc.isLap()) {
                                    _track_data._laps_time.add(loc.getTime() - _track_data._last_lap_time);
                                    _track_data._laps_dist.add(_track_data._total_distance - _track_data._last_lap_dist);

                                    _track_data._last_lap_time = loc.getTime();
                                    _track_data._last_lap_dist = _track_data._total_distance;
                                }
                            }
                            // Kept across runs in TrackData, so the next batch measures distance
                            // from this point.
                            _track_data._last_loc = loc;
                        }
                    } while (dataUpdateCursor.moveToPrevious());
                }
            } catch (RuntimeException e) {
                // A RuntimeException stops reading mid-batch; locations already added stay, and
                // the track is still returned.
                Log.w("MyTracks", "Caught an unexpected exception: ", e);
            } finally {
                if (dataUpdateCursor != null) {
                    dataUpdateCursor.close();
                }
            }

            return _track_data._selected_track;
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Track result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
