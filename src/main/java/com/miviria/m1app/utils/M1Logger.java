package com.miviria.m1app.utils;

import android.util.Log;

/**
 * A logger with its own tag; a disabled one drops what it is given.
 */
public class M1Logger {

    private final String tag;
    private final boolean enabled;

    public M1Logger(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void error(String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public void warn(String msg) {
        if (enabled) Log.w(tag, msg);
    }
}
