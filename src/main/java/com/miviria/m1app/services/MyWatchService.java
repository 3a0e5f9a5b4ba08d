package com.miviria.m1app.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.m1app.services.utils.MyWatchGattAttributes;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Holds the link to the GPS watch. Started with the watch address (EXTRA_ADDRESS, else the
 * connected address in MwPref) and the upload time of the newest record already on the server
 * (EXTRA_LAST_UPLOAD_TIME, seconds), it connects through MyWatchGattAttributes, which then does
 * what Consts.nextAction asks (read records, read settings or firmware version, upload a file).
 * The watch screens reach the running service through getServiceObject() to send setting
 * commands and to drop the link; the service stops itself once the link is gone.
 */
public class MyWatchService extends Service {
    private static final String TAG = MyWatchService.class.getSimpleName();

    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LAST_UPLOAD_TIME = "last_upload_time";

    private static MyWatchService serviceObject = null;
    private static MyWatchGattAttributes.Event listener = null;

    private HandlerThread thread;
    private Handler handler;
    private MyWatchGattAttributes watch = null;
    private volatile boolean destroyed = false;

    /**
     * The running service, or null when no watch link is up.
     */
    public static MyWatchService getServiceObject() {
        return serviceObject;
    }

    /**
     * Receives the watch events (on the service's own thread); null stops forwarding.
     */
    public static void setListener(MyWatchGattAttributes.Event l) {
        listener = l;
    }

    private final MyWatchGattAttributes.Event relay = new MyWatchGattAttributes.Event() {
        @Override
        public void stateChange(MyWatchGattAttributes.State_E old_state, MyWatchGattAttributes.State_E new_state) {
            MyWatchGattAttributes.Event l = listener;
            if (l != null)
                l.stateChange(old_state, new_state);
            if (new_state == MyWatchGattAttributes.State_E.NOT_CONNECTED
                    || new_state == MyWatchGattAttributes.State_E.RE_CONNECTED
                    || new_state == MyWatchGattAttributes.State_E.UNKNOWN_ERROR) {
                stopSelf();
            }
        }

        @Override
        public void newState(MyWatchGattAttributes.State_E state, Object object) {
            MyWatchGattAttributes.Event l = listener;
            if (l != null)
                l.newState(state, object);
        }

        @Override
        public void readFile(String fmt, int progress, String file_utc) {
            MyWatchGattAttributes.Event l = listener;
            if (l != null)
                l.readFile(fmt, progress, file_utc);
        }

        @Override
        public void showMsg(String msg) {
            MyWatchGattAttributes.Event l = listener;
            if (l != null)
                l.showMsg(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        serviceObject = this;
        // MyWatchGattAttributes posts to a Handler of the thread that creates it, and it sleeps
        // between commands, so it gets a thread of its own.
        thread = new HandlerThread("watch_service");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final MwPref pref = new MwPref(this);
        String address = intent != null ? intent.getStringExtra(EXTRA_ADDRESS) : null;
        if (TextUtils.isEmpty(address))
            address = pref.getConnectAddress();
        final long lastUploadTime = intent != null ? intent.getLongExtra(EXTRA_LAST_UPLOAD_TIME, 0) : 0;
        final String target = address;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connect(pref, target, lastUploadTime);
            }
        });
        return START_NOT_STICKY;
    }

    private void connect(MwPref pref, String address, long lastUploadTime) {
        if (destroyed)
            return;
        if (watch != null) {
            watch.destory();
            watch = null;
        }
        BluetoothDevice device = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address))
                device = adapter.getRemoteDevice(address);
        } catch (SecurityException e) {
            Log.e(TAG, "no bluetooth permission: " + e);
        }
        Log.e(TAG, "connect " + address + ", device: " + device);
        if (device == null) {
            relay.stateChange(MyWatchGattAttributes.State_E.NOT_CONNECTED, MyWatchGattAttributes.State_E.UNKNOWN_ERROR);
            return;
        }
        watch = new MyWatchGattAttributes(this, pref, relay, device, lastUploadTime);
        if (!watch.readTrack())
            stopSelf();
    }

    /**
     * Sends one command (a setting change) over the open link; false when there is none.
     */
    public boolean writeCommand(byte[] command) {
        MyWatchGattAttributes w = watch;
        return w != null && w.sendCommand(command);
    }

    /**
     * Drops the link; the NOT_CONNECTED that follows stops the service.
     */
    public void disconnect() {
        final MyWatchGattAttributes w = watch;
        if (w == null) {
            stopSelf();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                w.disconnect(false);
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceObject == this)
            serviceObject = null;
        destroyed = true;
        // read on the link's thread, after a connect that was already under way
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (watch != null)
                    watch.destory();
                watch = null;
            }
        });
        thread.quitSafely();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
