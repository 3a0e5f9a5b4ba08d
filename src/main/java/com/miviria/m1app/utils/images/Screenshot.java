package com.miviria.m1app.utils.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes a picture of what an activity shows.
 */
public class Screenshot {

    private final Activity activity;

    public Screenshot(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity's window content drawn into a bitmap, or null before it has been laid out.
     */
    public Bitmap snap() {
        View view = activity.getWindow().getDecorView().getRootView();
        // Bitmap.createBitmap throws on a zero width or height, so a view not yet laid out gives
        // null instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        // Four bytes per pixel: a 1080x1920 window takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
