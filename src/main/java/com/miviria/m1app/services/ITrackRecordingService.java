package com.miviria.m1app.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of TrackRecordingService, written in the form an AIDL compiler gives. The
 * service runs in the app's own process, so asInterface hands back the service's own binder.
 */
public interface ITrackRecordingService extends IInterface {

    boolean isRecording() throws RemoteException;

    boolean isPause() throws RemoteException;

    void pauseOn() throws RemoteException;

    void pauseOff() throws RemoteException;

    /**
     * True while the recording stands in an automatic pause.
     */
    boolean autoPause() throws RemoteException;

    /**
     * All paused time of the recording in ms, a pause still open included.
     */
    long getPauseTotalTime() throws RemoteException;

    /**
     * When the open pause began (ms since the epoch), or 0.
     */
    long getPauseStartTime() throws RemoteException;

    long getRecordingTrackId() throws RemoteException;

    void endCurrentTrack() throws RemoteException;

    abstract class Stub extends Binder implements ITrackRecordingService {
        /**
         * attachInterface registers this object under DESCRIPTOR, and asInterface looks it up by
         * the same string, so the two must stay equal.
         */
        private static final String DESCRIPTOR = "com.miviria.m1app.services.ITrackRecordingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a binder of another process, which this service never hands out.
         */
        public static ITrackRecordingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // For a binder of this process this returns the object attached in the constructor, so
            // calls go straight to the service object and no proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITrackRecordingService) {
                return (ITrackRecordingService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
