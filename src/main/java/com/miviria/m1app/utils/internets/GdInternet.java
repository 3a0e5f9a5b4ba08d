/*
 * Reports whether the device has a connected network, returning false whenever the context, the
 * connectivity service or the active network info is missing.
 */
package com.miviria.m1app.utils.internets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers.
 */
public class GdInternet {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnect(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, so false.
        return info != null && info.isConnected();
    }
}
