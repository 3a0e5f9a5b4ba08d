/*
 * Requests upload tracks for a list of track ids and splits the JSON reply into two parts: map
 * records from "tracks" and ids to delete from "delete_track_ids". It returns both with a success
 * flag to an optional callback on the UI thread. The two lists are carried in fields between
 * doInBackground and onPostExecute, so the callback reads whatever parsing had built by the time
 * it stopped.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUploadTrackTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetUploadTrackTask.class.getSimpleName();
    private Context mContext;
    private ArrayList<String> track_ids;

    public interface TaskCallback {
        public void onFinish(boolean result, ArrayList<TrainingRecord.Map> maps, ArrayList<String> deleteTrackIds);
    }
    /**
     * Starts empty, so the callback receives an empty list rather than null when the reply has no
     * tracks or the request fails.
     */
    private ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
    /**
     * Unlike maps, this stays null unless the reply contains a non-null "delete_track_ids".
     */
    private ArrayList<String> deleteTrackIds;
    private TaskCallback callback = null;

    public GetUploadTrackTask(Context context, ArrayList<String> ids) {
        mContext = context;
        track_ids = ids;
    }

    public void setupTaskCallback(TaskCallback cb)
    {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser user = new MwUser(pref);
                MwBase.RetVal ret = user.getUploadTracks(track_ids);
                if (ret.isOK()) {
                    // Recorded before parsing, so malformed JSON still reports true, with maps
                    // possibly empty and deleteTrackIds possibly partial or null.
                    result = true;
                    try {
                        JSONObject jsonObject = new JSONObject(ret.ret_str);
                        if (!jsonObject.isNull("tracks")) {
                            String tracks = jsonObject.getString("tracks");
                            maps = TrainingRecord.Map.getInstanceUploadTracks(tracks);
                        }
                        if (!jsonObject.isNull("delete_track_ids")) {
                            // Created only when the key is present and non-null, so an empty array
                            // gives an empty list while a missing key leaves null.
                            deleteTrackIds = new ArrayList<>();
                            JSONArray deleteTrackArray = jsonObject.getJSONArray("delete_track_ids");
                            for (int i = 0; i < deleteTrackArray.length(); i++) {
                                String track_id = deleteTrackArray.getString(i);
                                Log.e(TAG, "delete track id: " + track_id);
                                deleteTrackIds.add(track_id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // The outer catch also covers a failed cast when the context is not an MWMainActivity,
            // which leaves result false.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected  void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null)
        {
            callback.onFinish(result, maps, deleteTrackIds);
        }
    }
}
