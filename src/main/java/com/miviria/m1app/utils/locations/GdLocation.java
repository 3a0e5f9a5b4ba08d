/*
 * Registers one ProviderListener per available provider, each tagging the framework callbacks with
 * its fixed int so a single Event can tell GPS fixes from network fixes. On API 24 and later,
 * onResume also registers one GnssStatus callback and keeps it in mGnssCallback so onPause can
 * unregister it. onResume and onPause are meant to be called in pairs. A missing permission is
 * only logged. The remaining methods check whether location is on and offer the system settings
 * through a dialog.
 */
package com.miviria.m1app.utils.locations;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.miviria.m1app.frgs.DialogFragmentRequestLocation;
import com.miviria.m1app.services.utils.MyBLEMgr;

/**
 * Location updates from the GPS and network providers for a screen, between its onResume and
 * onPause, handed to an Event listener with the provider as PROVIDER_GPS or PROVIDER_NETWORK.
 */
public class GdLocation {
    private static final String TAG = "GdLocation";

    public static final int PROVIDER_GPS = 0;
    public static final int PROVIDER_NETWORK = 1;

    /**
     * Asks for updates at a 1000 ms interval with a zero-metre minimum distance, so position
     * changes of any size are reported.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    public interface Event {
        void onLocationChanged(int provider, Location location);
        void onStatusChanged(int provider, int status, Bundle extras);
        void onProviderEnabled(int provider);
        void onProviderDisabled(int provider);
        /**
         * One of the GpsStatus.GPS_EVENT_* values.
         */
        void onGPSStatusEvent(int event);
    }

    private final Context mContext;
    private final Event mEvent;
    private final LocationManager mLocationManager;
    private final ProviderListener mGpsListener = new ProviderListener(PROVIDER_GPS);
    private final ProviderListener mNetworkListener = new ProviderListener(PROVIDER_NETWORK);
    /**
     * Typed as Object and cast back in onPause; it is non-null only while a callback is
     * registered, so a repeated onResume does not register a second one.
     */
    private Object mGnssCallback = null;

    public GdLocation(Context context, Event event) {
        mContext = context;
        mEvent = event;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Drops the provider name string the framework passes and substitutes the int tag this
     * listener was built with.
     */
    private class ProviderListener implements LocationListener {
        private final int mProvider;

        ProviderListener(int provider) {
            mProvider = provider;
        }

        @Override
        public void onLocationChanged(Location location) {
            mEvent.onLocationChanged(mProvider, location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            mEvent.onStatusChanged(mProvider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            mEvent.onProviderEnabled(mProvider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            mEvent.onProviderDisabled(mProvider);
        }
    }

    /**
     * Starts the updates; without the location permission nothing is started.
     */
    public void onResume() {
        if (mLocationManager == null) {
            return;
        }
        try {
            // A provider is requested only if the device lists it at all; getAllProviders also
            // lists providers that are switched off.
            if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // The four-argument requestLocationUpdates delivers callbacks on the calling
                // thread's Looper, so onResume must run on a thread that has one, such as the main
                // thread.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, mGpsListener);
            }
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, mNetworkListener);
            }
            // Before API 24 no status callback is registered, so onGPSStatusEvent is never called
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGnssCallback == null) {
                GnssStatus.Callback callback = new GnssStatus.Callback() {
                    @Override
                    public void onStarted() {
                        // Each GnssStatus callback is mapped onto the matching GpsStatus event
                        // constant; ttffMillis and the satellite status object are not passed on.
                        mEvent.onGPSStatusEvent(GpsStatus.GPS_EVENT_STARTED);
                    }

                    @Override
                    public void onStopped() {
                        mEvent.onGPSStatusEvent(GpsStatus.GPS_EVENT_STOPPED);
                    }

                    @Override
                    public void onFirstFix(int ttffMillis) {
                        mEvent.onGPSStatusEvent(GpsStatus.GPS_EVENT_FIRST_FIX);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        mEvent.onGPSStatusEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                    }
                };
                mLocationManager.registerGnssStatusCallback(callback);
                // Set only after registration returned, so a SecurityException leaves it null and
                // a later onResume tries again.
                mGnssCallback = callback;
            }
        } catch (SecurityException e) {
            // A SecurityException stops at the call that threw it, and any provider requested
            // before it stays registered until onPause.
            Log.w(TAG, "no location permission", e);
        }
    }

    public void onPause() {
        if (mLocationManager == null) {
            return;
        }
        // Removing a listener that was never registered has no effect, so onPause may follow an
        // onResume that registered nothing.
        mLocationManager.removeUpdates(mGpsListener);
        mLocationManager.removeUpdates(mNetworkListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGnssCallback != null) {
            mLocationManager.unregisterGnssStatusCallback((GnssStatus.Callback) mGnssCallback);
            // Cleared so the next onResume registers a fresh callback.
            mGnssCallback = null;
        }
    }

    /**
     * True when the GPS or the network provider is on.
     */
    public boolean isGPSEnable() {
        return MyBLEMgr.isGpsEnable(mContext);
    }

    /**
     * Offers to turn location on; turning it on opens the system location settings.
     */
    public void createGpsDisabledAlert() {
        // The dialog needs the support FragmentManager, so with any other context, such as an
        // application context, nothing is shown.
        if (!(mContext instanceof FragmentActivity)) {
            return;
        }
        DialogFragmentRequestLocation df = new DialogFragmentRequestLocation();
        df.setupLocationListener(new DialogFragmentRequestLocation.LocationListener() {
            @Override
            public void turnOn() {
                // mContext is a FragmentActivity here, so the settings screen starts without a
                // new-task flag.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

            // Cancelling takes no action here.
            @Override
            public void cancel() {
            }
        });
        // show with a transaction commits it, which throws IllegalStateException if the activity
        // has already saved its state.
        df.show(((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction(), TAG);
    }
}
