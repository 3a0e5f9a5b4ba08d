/*
 * Writes a training's stored track to a file through a TrackFormatWriter, and deletes the file
 * when the write fails. The public writeTrack() makes the parent folder, opens the file and hands
 * the stream to the protected writeTrack(OutputStream). That method loads the track and its points
 * from the provider and drives the format writer in a fixed order: header, begin track, one
 * segment of locations, end track, footer, close. The success field is reset before each write,
 * set from the stream write and read back through wasSuccess.
 */
package com.miviria.m1app.datas.converts;

import android.content.Context;
import android.util.Log;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.utils.locations.MyLocation;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes the track of a training, read from the tracks provider, to the file at filePath through a
 * TrackFormatWriter. The training is written as indoor when SportFragment
 * stored it so (MwPref.getTrainingIndoorStatus).
 */
public class TrackWriter {
    private static final String TAG = "TrackWriter";

    protected final Context context;
    protected final MyTracksProviderUtils providerUtils;
    protected final Training training;
    protected final TrackFormatWriter formatWriter;
    /**
     * May be null for a subclass that overrides writeTrack() and never opens a file.
     */
    private final String filePath;
    /**
     * Result of the last write; subclasses set it too, so wasSuccess reports whichever write ran
     * last.
     */
    protected boolean success = false;

    public TrackWriter(Context context, MyTracksProviderUtils providerUtils, Training training,
                       TrackFormatWriter formatWriter, String filePath) {
        this.context = context;
        this.providerUtils = providerUtils;
        this.training = training;
        this.formatWriter = formatWriter;
        this.filePath = filePath;
    }

    public void writeTrack() {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // Missing folders are made so the file can be opened; if mkdirs fails, opening the file
        // throws and the write counts as failed.
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }

        // Reset first, so a failed write never reports the success of an earlier one.
        success = false;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // The finally block closes the stream even when the write throws, before any
                // failed file is deleted below.
                success = writeTrack(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "writeTrack " + file + ": " + e);
            success = false;
        }
        // A failed or partial write leaves no file behind.
        if (!success) {
            file.delete();
        }
    }

    public boolean wasSuccess() {
        return success;
    }

    /**
     * Writes the whole track in one segment; pauses and laps travel on the points' own flags.
     * Returns false when the training has no stored track.
     */
    protected boolean writeTrack(OutputStream out) {
        if (training == null || providerUtils == null) {
            return false;
        }
        Track track = providerUtils.getTrack(training.getTrackId());
        if (track == null) {
            Log.e(TAG, "no track " + training.getTrackId() + " for training " + training.getId());
            return false;
        }
        // The returned value is not kept; the locations are then read from the track object.
        providerUtils.getTrackPoints(track, -1);
        ArrayList<MyLocation> locations = track.getLocations();
        // For a track with no points, first and last are null, and the format writer receives null
        // in writeBeginTrack and writeEndTrack.
        MyLocation first = locations.isEmpty() ? null : locations.get(0);
        MyLocation last = locations.isEmpty() ? null : locations.get(locations.size() - 1);

        boolean indoor = new MwPref(context).getTrainingIndoorStatus(training.getId());
        formatWriter.prepareNew(training, track, out, indoor);
        formatWriter.writeHeader();
        formatWriter.writeBeginTrack(first);
        formatWriter.writeOpenSegment();
        for (MyLocation location : locations) {
            formatWriter.writeLocation(location);
        }
        formatWriter.writeCloseSegment();
        formatWriter.writeEndTrack(last);
        formatWriter.writeFooter();
        // This closes the format writer only; the caller's finally block closes the stream.
        formatWriter.close();
        return true;
    }
}
