/*
 * Loads track points from a local file into DBOsmTrack on a background thread. doInBackground
 * checks that fileName exists, optionally unpacks it as a zip, and then reads the file named
 * osm.json through parseOsmFile. parseOsmFile turns each line into a TrainingRecord.Map, reports
 * progress against totalOsm, and passes the collected list to updateMyTracks for one bulk insert
 * under userId. The boolean outcome reaches TaskCallback.onFinish on the UI thread, while
 * updateProcess is called from the worker thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.datas.DBOsmTrack;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ParseOsmTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ParseOsmTask";

    /**
     * Last percent stored by parseOsmFile; over one run it only grows, starting from 0.
     */
    private int processPercent = 0;
    private TaskCallback callback = null;

    private Context mContext;
    private MwPref mwPref;
    private String fileName;
    private DBOsmTrack dbMyTrack;
    private boolean unzipFlag;
    /**
     * Expected line count, used as the denominator for progress; zero or less turns progress
     * reporting off.
     */
    private long totalOsm;
    private long userId;

    public interface TaskCallback {
        public void onFinish(boolean result);

        public void updateProcess(int percent);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public ParseOsmTask(Context context, String fileName, DBOsmTrack dbMyTrack,
                        boolean unzipFlag, long totalOsm, long userId) {
        this.mContext = context;
        // The cast runs in the constructor, so a Context that is not MWMainActivity throws
        // ClassCastException here instead of making the task return false.
        this.mwPref = ((MWMainActivity) context).getPref();

        this.fileName = fileName;
        this.dbMyTrack = dbMyTrack;
        this.unzipFlag = unzipFlag;
        this.totalOsm = totalOsm;
        this.userId = userId;
        Log.e(TAG, "totalOsm: " + this.totalOsm);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        if (Consts.isFileExists(mwPref, fileName)) {
            if (unzipFlag == true) {
                Log.e(TAG, "unpackOsmFile unpackZip");
                // Both branches read the fixed name osm.json, not fileName; in the zip branch a
                // failed unpack skips parsing and leaves result false.
                if (Consts.unpackZip(Consts.getFile(mContext, fileName)) == true) {
                    if (parseOsmFile(Consts.getFile(mContext, "osm.json")) == true) {
                        result = true;
                    }
                }
            } else {
                Log.e(TAG, "parseOsmFile");
                if (parseOsmFile(Consts.getFile(mContext, "osm.json")) == true) {
                    result = true;
                }
            }
        } else {
            Log.e(TAG, "unpackOsmFile file not exist.");
        }

        return result;
    }

    private boolean parseOsmFile(File file) {

        if (file.exists() == false) {
            Log.e(TAG, "error! parseOsmFile not found.");
            return false;
        }

        // Existing rows are cleared only in the unzip path, and before the file is read, so the
        // clear stays in effect even if reading then fails.
        if (dbMyTrack != null && unzipFlag == true) {
            dbMyTrack.cleanDB();
        }
        Log.e(TAG, "prepare parseOsmFile");

        ArrayList<TrainingRecord.Map> maps = new ArrayList<TrainingRecord.Map>();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            long count = 0;
            // count advances for every line, including lines getInstanceFromFile rejects, so
            // progress tracks lines read rather than maps kept.
            while ((line = br.readLine()) != null) {
                TrainingRecord.Map map = TrainingRecord.Map.getInstanceFromFile(line);
                if (map != null) {
                    if (totalOsm > 0) {
                        // Example: totalOsm 200 and count 50 give 25; if processPercent was 24,
                        // updateProcess receives 24 and processPercent then becomes 25, so each
                        // report carries the value stored before the newest one.
                        int inc = (int) ((count * 100) / totalOsm);

                        if (inc > processPercent) {
                            if (callback != null) {
                                // Called directly on the worker thread, not through
                                // publishProgress, so the callback must not touch views directly.
                                callback.updateProcess(processPercent);
                            }
                            processPercent = inc;
                        }
                    }
                    maps.add(map);
                }
                count++;
            }
            br.close();

            // The insert happens once, after the whole file is read, so all maps are held in
            // memory; an IOException before this point inserts nothing and returns false.
            updateMyTracks(maps);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            this.callback.onFinish(result);
        }
    }

    private void updateMyTracks(ArrayList<TrainingRecord.Map> maps) {
        Log.e(TAG,"updateMyTracks: " + maps.size() + ", totalOsm: " + totalOsm);
        // An empty list or a missing database skips the insert, yet parseOsmFile still reports
        // success.
        if (maps.size() > 0 && dbMyTrack != null) {
            dbMyTrack.bulkMaps(userId, maps);
        }
    }
}
