/*
 * Wraps android Log calls behind the ENABLED flag and checks whether the installed app is
 * debuggable. With ENABLED true, d and w only log; with it false they throw
 * IllegalArgumentException instead of logging. Both e overloads log and then throw
 * IllegalArgumentException whatever ENABLED holds.
 */
package com.miviria.m1app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Only print logs when enabled, otherwise will throw an exception.
 */
public class GdDebug {
    public static final boolean ENABLED = true;

    /**
     * check debug mode
     */
    public static boolean isDebugMode(Context context) {
        // Reads FLAG_DEBUGGABLE from this app's own package info; if the package lookup fails, the
        // trace is printed and the method returns false.
        try {
            ApplicationInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).applicationInfo;
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void d(String tag, String msg) {
        if (GdDebug.ENABLED) {
            Log.d(tag, msg);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (GdDebug.ENABLED) {
            Log.d(tag, msg, tr);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static void w(String tag, String msg) {
        if (GdDebug.ENABLED) {
            Log.w(tag, msg);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (GdDebug.ENABLED) {
            Log.w(tag, msg, tr);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Every call throws after logging, so a caller's flow stops here unless it catches
     * IllegalArgumentException.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        throw new IllegalArgumentException();
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        throw new IllegalArgumentException();
    }
}
