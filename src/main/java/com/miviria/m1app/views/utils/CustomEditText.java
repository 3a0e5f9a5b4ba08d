package com.miviria.m1app.views.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports taps on its compound drawables (e.g. a search or clear icon).
 */
public class CustomEditText extends AppCompatEditText {

    public interface DrawableClickListener {
        enum DrawablePosition { RIGHT }

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener clickListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked; down and move events always reach super.
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // getCompoundDrawables returns left, top, right, bottom; the right one is the icon callers act on.
            Drawable right = getCompoundDrawables()[2];
            // A tap counts when x lies within the icon's width plus the right padding. For
            // example, width 300, padding 16 and icon 48 give x >= 236.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                // Consuming the event keeps super from also handling this release.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
