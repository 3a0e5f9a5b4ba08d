package com.miviria.m1app.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture helpers.
 */
public class GdPicture {

    /**
     * Decodes the image file at path, subsampled by a power of two so that it stays no smaller
     * than width x height; null when the file is no image.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        // First pass reads only the image size into options (no pixels are allocated); an
        // unreadable or non-image file leaves outWidth and outHeight at zero or below, so null is
        // returned.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        int sample = 1;
        // Doubles the sample while both sides still reach the target after halving. Example:
        // 4000x3000 for 1000x750 gives 4 (1000x750); 8 would give 500x375.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
