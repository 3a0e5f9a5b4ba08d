package com.miviria.m1app.datas.converts;

import android.content.Context;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Writes the track of a training in memory for upload, as TrackWriter writes it to a file.
 * getTrackString returns the text, or null when nothing was written: the GPX writer's tempOutput,
 * the CRLF lines it collected.
 */
public class TrackWriter2 extends TrackWriter {

    public TrackWriter2(Context context, MyTracksProviderUtils providerUtils, Training training,
                        TrackFormatWriter formatWriter) {
        // The path is null, but the overridden writeTrack below never builds a File from it.
        super(context, providerUtils, training, formatWriter, null);
    }

    @Override
    public void writeTrack() {
        // The stream's bytes are never read; the text comes from the format writer's collected
        // lines.
        success = writeTrack(new ByteArrayOutputStream());
    }

    public String getTrackString() {
        if (!success) {
            return null;
        }
        // Needs a GpxTrackWriter; any other writer throws ClassCastException here.
        ArrayList<String> lines = ((GpxTrackWriter) formatWriter).getTempOutput();
        StringBuilder sb = new StringBuilder();
        // Null lines give an empty string, not null.
        if (lines != null) {
            for (String line : lines) {
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
