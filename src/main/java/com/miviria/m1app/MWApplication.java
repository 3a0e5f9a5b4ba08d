package com.miviria.m1app;

import android.app.Application;
import android.view.WindowManager;

import com.miviria.m1app.utils.GdCONSTS;
import com.miviria.m1app.utils.M1Logger;

/**
 * The application: it tracks whether the main activity is in front, holds the window params shared
 * by the floating icons (views/MyFloatView) and the app's loggers.
 */
public class MWApplication extends Application {

    /**
     * Static, so it is read without an Application instance. Only activityResumed and
     * activityPaused change it.
     */
    private static boolean activityVisible = false;

    private final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private final M1Logger logger = new M1Logger("M1App", true);
    /**
     * The main logger is created with true. The debug logger follows GdCONSTS.ENABLE_DEBUG_LOG.
     */
    private final M1Logger debugLogger = new M1Logger("M1Debug", GdCONSTS.ENABLE_DEBUG_LOG);

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * One object for the whole app, so every floating icon and its creator change the same params.
     */
    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    public M1Logger getLogger() {
        return logger;
    }

    public M1Logger getDebugLogger() {
        return debugLogger;
    }
}
