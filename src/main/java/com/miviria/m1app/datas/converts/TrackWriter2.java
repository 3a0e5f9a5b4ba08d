package com.miviria.m1app.datas.converts;

import android.content.Context;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Writes the track of a training in memory for upload, as TrackWriter writes it to a file.
 * getTrackString returns the text, or null when nothing was written. For GPX it is the writer's
 * tempOutput, the CRLF lines it collected.
 */
public class TrackWriter2 extends TrackWriter {

    private ByteArrayOutputStream out = null;

    public TrackWriter2(Context context, MyTracksProviderUtils providerUtils, Training training,
                        TrackFormatWriter formatWriter) {
        super(context, providerUtils, training, formatWriter, null);
    }

    @Override
    public void writeTrack() {
        out = new ByteArrayOutputStream();
        success = writeTrack(out);
    }

    public String getTrackString() {
        if (!success) {
            return null;
        }
        if (formatWriter instanceof GpxTrackWriter) {
            ArrayList<String> lines = ((GpxTrackWriter) formatWriter).getTempOutput();
            StringBuilder sb = new StringBuilder();
            if (lines != null) {
                for (String line : lines) {
                    sb.append(line);
                }
            }
            return sb.toString();
        }
        return out.toString();
    }
}
