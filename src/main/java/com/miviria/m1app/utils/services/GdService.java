/*
 * Reports whether a started service with exactly the given class name is running, by scanning the
 * services ActivityManager lists.
 */
package com.miviria.m1app.utils.services;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class GdService {

    private static String LOG_TAG = GdService.class.getCanonicalName();

    public static boolean isServiceRunning(String serviceName , Context context) {

        ActivityManager aManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rs = aManager
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo r : rs) {
            // A name match alone is not enough: the service must also have been started, so a
            // service that is only bound yields false.
            if (r.service.getClassName().equals(serviceName) && r.started) {
                return true;
            }
        }
        return false;
    }
}
