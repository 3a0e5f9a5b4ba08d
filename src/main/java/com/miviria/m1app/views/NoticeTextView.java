package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of a cart notice, showing the given text.
 */
public class NoticeTextView extends TextView {

    /**
     * The text is set only here; this class offers no way to change the notice later.
     */
    public NoticeTextView(Context context, AttributeSet attrs, String notice) {
        super(context, attrs);
        setText(notice);
    }
}
