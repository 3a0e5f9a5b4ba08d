/*
 * Maps a chosen track file format to a writer for that format, then bundles it with the context,
 * provider utilities and selected training into a TrackWriter or TrackWriter2. Each enum constant
 * supplies its own writer through the abstract newFormatWriter. Its file extension and MIME type
 * are derived from the constant's name, so a new constant gets both without extra code.
 */
package com.miviria.m1app.datas.converts;

import android.content.Context;

import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;

public class TrackWriterFactory {
    
    /**
     * Enum of supported track formats.
     */
    public enum TrackFileFormat {
        /**
         * The GPX format.
         */
        GPX {
            @Override
            TrackFormatWriter newFormatWriter(Context context) {
                return new GpxTrackWriter(context);
            }
        };
                
        /**
         * Every enum constant must override this. Both factory methods call it, so each new
         * TrackWriter receives a freshly built format writer.
         */
        abstract TrackFormatWriter newFormatWriter(Context context);
        
        /**
         * @return The MIME type for this format, such as {@code
         *         "application/gpx+xml"}.
         */
        public String getMimeType() {
            return "application/" + getExtension() + "+xml";
        }
        
        /**
         * @return The extension for this format, such as: "gpx".
         */
        public String getExtension() {
            return name().toLowerCase();
        }
    }
    
    /**
     * Only the static factory methods are used, so no instances are needed.
     */
    private TrackWriterFactory() {
        
    }

    /**
     * Passes filePath on to TrackWriter as its output destination. newWriter2 builds the same
     * bundle without a path.
     */
    public static TrackWriter newWriter(Context context, MyTracksProviderUtils providerUtils, Training selectedTrack,
                                        TrackFileFormat trackFileFormat, String filePath) {
        return new TrackWriter(
                context,
                providerUtils,
                selectedTrack,
                trackFileFormat.newFormatWriter(context),
                filePath);
    }

    public static TrackWriter2 newWriter2(Context context, MyTracksProviderUtils providerUtils, Training selectedTrack,
                                          TrackFileFormat trackFileFormat) {
        return new TrackWriter2(
                context,
                providerUtils,
                selectedTrack,
                trackFileFormat.newFormatWriter(context));
    }
}
