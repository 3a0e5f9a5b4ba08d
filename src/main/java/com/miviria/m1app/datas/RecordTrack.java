/*
 * Holds track entries (name, GPX path, zip path, type, target id and optional JSON) parsed from a
 * "tracks" array. getInstances walks the array and calls newInstance for each element, keeping
 * only the non-null results. An entry is created only when all six of id, track_name, track_type,
 * target_id, track_path and bin_zip_path are present; track_json is the only optional key.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTrack {
    public static final int TRACK_TYPE_RACE = 0;
    public static final int TRACK_TYPE_HIKING = 1;

    private int id;
    private String tName;
    private String gpxPath;
    private String binZipPath;
    private int sType;
    private int targetId;
    private String tJson;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String gettName() {
        return tName;
    }

    public void setGpxPath(String gpxPath) {
        this.gpxPath = gpxPath;
    }

    public String getGpxPath() {
        return gpxPath;
    }

    public void setBinZipPath(String binZipPath) {
        this.binZipPath = binZipPath;
    }

    public String getBinZipPath() {
        return binZipPath;
    }

    public void setsType(int sType) {
        this.sType = sType;
    }

    public int getsType() {
        return sType;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getTargetId() {
        return targetId;
    }

    public void settJson(String tJson) {
        this.tJson = tJson;
    }

    public String gettJson() {
        return tJson;
    }

    /**
     * Returns an empty list for a null or empty string, malformed JSON, or a missing "tracks" key.
     * A non-object element ends the loop and keeps the tracks already added.
     */
    public static ArrayList<RecordTrack> getInstances(String jsonString)
    {
        ArrayList<RecordTrack> recordTracks = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (!jsonObject.isNull("tracks")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("tracks");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RecordTrack track = RecordTrack.newInstance(jsonArray.getJSONObject(i));
                        if (track != null) {
                            recordTracks.add(track);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return recordTracks;
    }

    /**
     * Returns null when any required key is missing or null. A JSONException on a later getter,
     * such as a non-numeric "target_id", still returns the partly filled track.
     */
    private static RecordTrack newInstance(JSONObject jsonObject)
    {
        RecordTrack track = null;
        try {
            if ( !jsonObject.isNull("id")           && !jsonObject.isNull("track_name") &&
                 !jsonObject.isNull("track_type")   && !jsonObject.isNull("target_id")  &&
                 !jsonObject.isNull("track_path")   && !jsonObject.isNull("bin_zip_path")
                    ) {
                track = new RecordTrack();
                track.setId(jsonObject.getInt("id"));
                track.settName(jsonObject.getString("track_name"));
                track.setsType(jsonObject.getInt("track_type"));
                track.setTargetId(jsonObject.getInt("target_id"));
                track.setGpxPath(jsonObject.getString("track_path"));
                track.setBinZipPath(jsonObject.getString("bin_zip_path"));

                // When the key is absent, tJson stays null.
                if (!jsonObject.isNull("track_json")) {
                    track.settJson(jsonObject.getString("track_json"));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return track;
    }
}
