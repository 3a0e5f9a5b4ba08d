package com.miviria.m1app.anims;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates about the vertical axis through the animated view's center, swapping which of the two
 * views is visible at the halfway point.
 */
public class FlipAnim extends Animation {
    private Camera camera;

    private View fromView;
    private View toView;

    private float centerX;
    private float centerY;

    private boolean forward = true;
    /**
     * Default length in milliseconds when no duration is given.
     */
    private long dur = 1500;

    /**
     * Creates a 3D flip animation between two views.
     *
     * @param fromView First view in the transition.
     * @param toView   Second view in the transition.
     */
    public FlipAnim(View fromView, View toView)
    {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(dur);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator( ));
    }

    public FlipAnim(View fromView, View toView, int duration)
    {
        this.fromView = fromView;
        this.toView = toView;


        dur = duration;
        setDuration(dur);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator( ));
    }

    /**
     * Swaps the views and turns off the mirror of the angle, so the flip goes back the other way;
     * calling it twice swaps the views back but leaves the direction reversed.
     */
    public void reverse()
    {
        forward = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division, so an odd size drops half a pixel: a 101 wide view pivots at 50.
        centerX = width/2;
        centerY = height/2;
        // Created here rather than in the constructor, so applyTransformation must not run before
        // initialize.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle around the y-axis of the rotation at the given time. It is
        // calculated both in radians and in the equivalent degrees.
        final double radians = Math.PI * interpolatedTime;
        // Runs from 0 to 180 degrees across the animation; at time 0.75 it is 135, becoming -45
        // after the midpoint shift.
        float degrees = (float) (180.0 * radians / Math.PI);

        // Once we reach the midpoint in the animation, we need to hide the
        // source view and show the destination view. We also need to change
        // the angle by 180 degrees so that the destination does not come in
        // flipped around.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            // Visibility is set again on every frame after the midpoint, not just once.
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        if (forward) {
            // Forward flips turn the other way round, so reverse() mirrors the direction of a
            // forward flip.
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Pre-translate to move the rotation center.
        matrix.preTranslate(-centerX, -centerY);

        // Post-translate to restore the earlier move of the rotation center.
        matrix.postTranslate(centerX, centerY);
    }
}
