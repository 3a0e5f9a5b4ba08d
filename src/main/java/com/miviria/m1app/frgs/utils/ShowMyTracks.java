/*
 * Hands a prepared list of map records to a GMapFragment for drawing on the UI thread.
 * doInBackground does no work and returns the list given to the constructor, so the task only
 * defers the draw to onPostExecute. The fragment is held weakly, and the draw is skipped if the
 * fragment has been collected or has no view.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.miviria.m1app.datas.TrainingRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// GoogleMap task
public class ShowMyTracks extends AsyncTask<Void, Void, ArrayList<TrainingRecord.Map>> {
    private final static String TAG = ShowMyTracks.class.getSimpleName();
    private Context mContext;
    private ArrayList<TrainingRecord.Map> maps = null;
    /**
     * A weak reference does not stop the fragment from being garbage collected; get() returns null
     * once it has been collected.
     */
    final WeakReference<GMapFragment> mapRef;
    private boolean cleanMap = false;
    private boolean redraw = false;

    public ShowMyTracks(Context context, GMapFragment fragment, ArrayList<TrainingRecord.Map> maps, boolean cleanMap, boolean redraw) {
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
                    // The view is made visible before showMyMap is called, and cleanMap and redraw
                    // are passed through unchanged.
                    view.setVisibility(View.VISIBLE);
                    fragment.showMyMap(result, cleanMap, redraw);
                }
            } catch (NullPointerException e) {
                // Only a NullPointerException thrown while drawing is caught here; other
                // exceptions propagate.
                e.printStackTrace();
            }
        }
    }
}
