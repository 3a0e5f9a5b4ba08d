package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view and lets the user zoom it with two fingers (up to
 * MAX_SCALE times the fitted size) and pan the zoomed image with one finger. The image never
 * moves further than its own edges.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * The zoom relative to the fitted size, from 1 to MAX_SCALE. The matrix holds fit times scale.
     */
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is recomputed from the clamped result. For example, at 3.5 a gesture
                // factor of 1.5 applies only 4 / 3.5 ≈ 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                // Scaling about the focus point keeps the spot between the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        // The view has no size yet, so this only resets; onSizeChanged does the real fit.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor can set a drawable before the matrix exists.
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change resets zoom and pan.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only with one finger and no pinch in progress, so finger motion during a
                // pinch does not also move the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixTranslation();
                }
                // Updated even when not panning, so a pan after a pinch starts without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the pan from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    /**
     * Scales the image to fit the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        scale = 1f;
        matrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // The smaller ratio makes the whole image fit. For example, 1000x500 in a 500x500 view
            // gives fit 0.5, a 500x250 image and a 125 px top offset.
            float fit = Math.min(viewWidth / dw, viewHeight / dh);
            matrix.setScale(fit, fit);
            matrix.postTranslate((viewWidth - dw * fit) / 2f, (viewHeight - dh * fit) / 2f);
        }
        setImageMatrix(matrix);
    }

    /**
     * Keeps the image edges from moving inside the view: an image narrower (or lower) than the
     * view stays centred on that axis.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Mapping the drawable's bounds through the matrix gives where the image sits on
            // screen now.
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                    correction(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /**
     * With a 500 px view: an image at 0..400 moves by 50 to centre; at 50..1050 it moves by -50;
     * at -100..900 it stays put.
     */
    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
