/*
 * Like ShowMyTracks, defers drawing to onPostExecute, but first filters the OSM records by their
 * getOsmType into ways, peaks and pois. Any group that is too large is dropped whole. The filtered
 * list, ordered peaks then ways then pois, goes to the fragment's showOsmMap with the given flags,
 * and the draw is skipped if the weakly held fragment or its view is gone.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.miviria.m1app.datas.DBOsmTrack;
import com.miviria.m1app.datas.TrainingRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Osm task
public class ShowOsmMapTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord.Map>> {
    private final static String TAG = ShowMyTracks.class.getSimpleName();
    private Context mContext;
    private ArrayList<TrainingRecord.Map> maps = null;
    final WeakReference<GMapFragment> mapRef;
    private boolean cleanMap = false;
    private boolean redraw = false;

    public ShowOsmMapTask(Context context, GMapFragment fragment, ArrayList<TrainingRecord.Map> maps, boolean cleanMap, boolean redraw) {
        mContext = context;
        mapRef = new WeakReference<GMapFragment>(fragment);
        this.maps = maps;
        this.cleanMap = cleanMap;
        this.redraw = redraw;
    }

    @Override
    protected ArrayList<TrainingRecord.Map> doInBackground(Void... params) {
        return maps;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord.Map> result) {
        super.onPostExecute(result);

        GMapFragment fragment = mapRef.get();

        if (fragment != null) {
            try {
                View view = fragment.getView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    // The filtering runs here on the UI thread, not in doInBackground.
                    ArrayList<TrainingRecord.Map> maps = checkOsmData(result);
                    fragment.showOsmMap(maps, cleanMap, redraw);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new list and leaves the input untouched; a null input throws NullPointerException
     * in the loop, which the caller's catch logs.
     */
    private ArrayList<TrainingRecord.Map> checkOsmData(final ArrayList<TrainingRecord.Map> maps) {
        ArrayList<TrainingRecord.Map> result = new ArrayList<TrainingRecord.Map>();

        ArrayList<TrainingRecord.Map> ways = new ArrayList<TrainingRecord.Map>();
        ArrayList<TrainingRecord.Map> pois = new ArrayList<TrainingRecord.Map>();
        ArrayList<TrainingRecord.Map> peaks = new ArrayList<TrainingRecord.Map>();

        // A record whose type matches none of the three constants is left out of the result.
        for (TrainingRecord.Map map : maps) {
            if (map.getOsmType() == DBOsmTrack.OSM_WAY){
                // restrict the number of ways, peaks and pois shown on the map
                ways.add(map);
            }

            if (map.getOsmType() == DBOsmTrack.OSM_PEAK){
                peaks.add(map);
            }

            if (map.getOsmType() == DBOsmTrack.OSM_POI){
                pois.add(map);
            }
        }

        Log.e(TAG, "checkOsmData way: " + ways.size() + ", peak: " + peaks.size() + ", poi: " + pois.size());

        // A group is kept whole or dropped whole: 49 peaks are all shown, while 50 or more show
        // none; ways allow up to 199 and pois up to 49.
        if (peaks.size() < 50)
            result.addAll(peaks);

        if (ways.size() < 200)
            result.addAll(ways);

        if (pois.size() < 50)
            result.addAll(pois);

        return result;
    }
}
