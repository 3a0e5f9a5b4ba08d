/*
 * Animates a view's height between zero and the value given to setHeight, over 200 ms with
 * ease-in-out timing. hide() and show() pick the direction before the animation starts, and each
 * frame replaces the view's layout params outright.
 */
package com.miviria.m1app.anims;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class AutoHideAnim extends Animation
{
    View _view;
    int _height;
    /**
     * applyTransformation reads this on every frame, so set it before starting. The default
     * collapses the view.
     */
    boolean _hide = true;

    public AutoHideAnim(View v)
    {
        _view = v;
        setDuration(200);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator( ));
    }

    public void hide()
    {
        _hide = true;
    }

    public void show()
    {
        _hide = false;
    }

    public void setHeight(int new_height)
    {
        _height = new_height;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        RelativeLayout.LayoutParams layoutParams = null;
        if (_hide)
        {
            super.applyTransformation(interpolatedTime, t);
            // Height changes linearly with interpolated time. With _height 300 and
            // interpolatedTime 0.25 the view is 225 px tall, and the show branch gives 75. The new
            // params have MATCH_PARENT width and replace any rules or margins the view had.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(_height * (1.0f - interpolatedTime)));
            _view.setLayoutParams(layoutParams);
        }
        else
        {
            super.applyTransformation(interpolatedTime, t);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(_height * (interpolatedTime)));
            _view.setLayoutParams(layoutParams);
        }
    }

}
