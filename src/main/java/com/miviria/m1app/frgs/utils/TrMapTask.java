/*
 * Loads the map data of one training record in the background and draws it on a GMapFragment once
 * the load ends. The fragment is held weakly, and both it and its view are checked before drawing.
 * The optional callback receives the map only after showMap has run. Any failure in the fetch
 * yields null, which draws nothing and skips the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class TrMapTask extends AsyncTask<Void, Void, TrainingRecord.Map> {
    private TaskCallback taskCallback 	= null;

    final WeakReference<GMapFragment> _gmapfrg_ref;

    Context _ctx;
    TrainingRecord _tr;

    public interface TaskCallback {
        public void getMapData(TrainingRecord.Map map);
    }

    public TrMapTask(final Context c, TrainingRecord tr, GMapFragment mapfrg) {
        _ctx  = c;
        _tr = tr;
        _gmapfrg_ref = new WeakReference<GMapFragment>(mapfrg);
    }

    public void setupTaskCallback(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }


    @Override
    protected TrainingRecord.Map doInBackground(Void... voids) {
        TrainingRecord.Map tmp_map = null;

        try {
            // The context must be an MWMainActivity; otherwise the cast throws and the catch
            // leaves the map null.
            MwPref prefs = ((MWMainActivity)_ctx).getPref();
            if(prefs != null) {
                MwRecord mwr = new MwRecord(prefs);
                MwBase.RetVal ret = mwr.getRecordMap(_tr._id);

                if(ret.isOK()) {
                    tmp_map = TrainingRecord.Map.getInstance(ret.ret_str);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return tmp_map;
    }

    @Override
    protected void onPostExecute(final TrainingRecord.Map map_data) {
        super.onPostExecute(map_data);

        GMapFragment mapf = _gmapfrg_ref.get();

        if(map_data != null && mapf != null) {
            try {
                // A fragment that still exists may have lost its view, and drawing is skipped in
                // that case too.
                if (mapf.getView() != null) {
                    mapf.showMap(map_data, true, _tr);

                    if(taskCallback != null) taskCallback.getMapData(map_data);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
