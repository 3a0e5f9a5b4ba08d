package com.miviria.m1app.views.ImageViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image inside a circular bezel when the view is square (user icons,
 * club logos, badges); a view of any other shape (banners, photos) shows the whole image.
 */
public class BezelImageView extends ImageView {

    /**
     * Reused across draws so onDraw allocates no Path.
     */
    private final Path clipPath = new Path();

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Zero width means not laid out yet; non-square views draw unclipped.
        if (width <= 0 || width != height) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // Radius is half the side: a 96x96 view clips to a circle centered at 48,48 with radius
        // 48.
        clipPath.addCircle(width / 2f, height / 2f, width / 2f, Path.Direction.CW);
        // The canvas is shared with later drawing, so the clip is undone with restoreToCount.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
