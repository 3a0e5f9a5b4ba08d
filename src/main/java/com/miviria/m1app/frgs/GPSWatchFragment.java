/*
 * Scans for nearby watches over BLE, keeps the chosen one as the connect address, and runs one
 * watch action at a time through MyWatchService: reading records newer than the last upload,
 * reading settings, reading the firmware version, upgrading firmware, writing a licence or sending
 * a route file. Each action is passed through static Consts fields (nextAction, targetDevice,
 * targetFileName, gomoreLicense) before the service starts, and runningAction keeps it here until
 * the link closes. Watch callbacks are reposted to mainHandler, which updates the status text or
 * replaces this screen with the setting or upgrade screen. A broadcast carries debug lines and the
 * firmware start signal, and a local broadcast of the service's end resets the action. When the
 * watch reports its device id and secret key, they are logged to the server, and the licence the
 * server then gives is Base64-decoded and written once the previous link is gone.
 */
package com.miviria.m1app.frgs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.AdapterBleDevice;
import com.miviria.m1app.datas.GomoreInfo;
import com.miviria.m1app.datas.MWBleDevice;
import com.miviria.m1app.datas.RecordTrack;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.FileDownloader;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetDownloadFwVersionTask;
import com.miviria.m1app.frgs.utils.LogGomoreLicenseTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.getLastUploadTime;
import com.miviria.m1app.services.MyWatchService;
import com.miviria.m1app.services.utils.MyBLEMgr;
import com.miviria.m1app.services.utils.MyWatchGattAttributes;
import com.miviria.m1app.utils.GPSWatchMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The GPS watch screen: finds watches nearby (sorted by signal) and keeps the chosen one, then
 * through MyWatchService reads the watch's records (and uploads them), opens the watch settings
 * or the firmware screen, and sends a downloaded route to the watch. The connection state goes
 * to textViewProcessStatus and the watch's debug lines to debugText (a tap shows them in a
 * DialogFragmentDebugView, which then follows the session). The GoMore device id and secret key
 * that the watch reports are logged to the server, which then gives the watch's GoMore licence.
 */
public class GPSWatchFragment extends MWFragment {
    private static final String TAG = GPSWatchFragment.class.getSimpleName();

    /** Consts.nextAction values that MyWatchGattAttributes.prepareNextAction understands. */
    private static final int ACTION_READ_RECORDS = 1;
    private static final int ACTION_READ_SETTING = 2;
    private static final int ACTION_UPGRADE_FW = 3;
    private static final int ACTION_WRITE_GOMORE_LICENSE = 5;
    private static final int ACTION_READ_FW_VERSION = 6;
    private static final int ACTION_UPGRADE_FW_DOUBLE_BANK = 14;
    private static final int ACTION_UPLOAD_ROUTE = 15;
    /** Device id of the watch's uploads (MwRecord.createTrainingRecordByGPX, upload type 18). */
    private static final String WATCH_DEVICE_ID = "18";
    /**
     * Time in ms (5 s) from the end of a link until a ClearStatusRunnable runs.
     */
    private static final long CLEAR_STATUS_DELAY = 5000;
    /** How often a queued watch action checks that the previous link is gone. */
    private static final long LINK_FREE_CHECK = 500;

    TextView textViewProcessStatus;
    TextView debugText;
    private TextView textViewWatch;
    private Button buttonRoute;

    private Context mContext;
    private MwPref pref;
    private GPSWatchMgr gpsWatchMgr;
    private MyBLEMgr bleMgr;
    private AdapterBleDevice adapterBleDevice;
    /**
     * The same list is handed to AdapterBleDevice; the scan callback and scanWatches lock on it
     * when they read or clear it.
     */
    private final ArrayList<MWBleDevice> devices = new ArrayList<MWBleDevice>();
    /**
     * Scan timeouts, link polling and every watch event run through this handler on the main
     * thread; onDestroyView drops everything still pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True only between a successful startLeScan and the next stopScan.
     */
    private boolean scanning = false;
    /**
     * Action this screen started, or 0 when none; linkClosed reads it to decide what follows the
     * session.
     */
    private int runningAction = 0;
    /**
     * Set only by newInstance; when null, the route button is hidden.
     */
    private RecordTrack recordTrack = null;
    private DialogFragmentDebugView debugView = null;

    private BroadcastReceiver receiver = null;
    private BroadcastReceiver localReceiver = null;

    /**
     * Android recreates fragments through this no-argument constructor, and such an instance has
     * no recordTrack.
     */
    public GPSWatchFragment() {
    }

    /**
     * Opened from a route page: the route's file is already in the M1 folder, ready to be sent.
     */
    public static GPSWatchFragment newInstance(RecordTrack recordTrack) {
        GPSWatchFragment frag = new GPSWatchFragment();
        // Kept in a field rather than in the arguments bundle, so only this instance has it.
        frag.recordTrack = recordTrack;
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gps_watch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an MWMainActivity; the same cast is used for navigation and for
        // checkUploadTr.
        pref = ((MWMainActivity) mContext).getPref();
        gpsWatchMgr = new GPSWatchMgr(pref);
        // Used here only for getAdapter and isBleSupport.
        bleMgr = new MyBLEMgr(mContext, pref, gpsWatchMgr, mainHandler, null, false, null, null);

        textViewWatch = view.findViewById(R.id.gpsWatchFrag_watch);
        textViewProcessStatus = view.findViewById(R.id.gpsWatchFrag_status);
        debugText = view.findViewById(R.id.gpsWatchFrag_debug);
        buttonRoute = view.findViewById(R.id.gpsWatchFrag_route);
        RecyclerView recyclerView = view.findViewById(R.id.gpsWatchFrag_devices);

        adapterBleDevice = new AdapterBleDevice(mContext, devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterBleDevice);
        adapterBleDevice.setupAdapterListener(new AdapterBleDevice.AdapterListener() {
            @Override
            public void onSelect(MWBleDevice device) {
                selectWatch(device.getDevice());
            }
        });

        view.findViewById(R.id.gpsWatchFrag_scan).setOnClickListener(v -> scanWatches());
        view.findViewById(R.id.gpsWatchFrag_sync).setOnClickListener(v -> syncRecords());
        view.findViewById(R.id.gpsWatchFrag_setting).setOnClickListener(v -> startWatchAction(ACTION_READ_SETTING, 0));
        // The upgrade button first reads the firmware version; newState then opens the upgrade
        // screen with it.
        view.findViewById(R.id.gpsWatchFrag_upgrade).setOnClickListener(v -> startWatchAction(ACTION_READ_FW_VERSION, 0));
        buttonRoute.setVisibility(recordTrack != null ? View.VISIBLE : View.GONE);
        buttonRoute.setOnClickListener(v -> uploadRoute());
        debugText.setOnClickListener(v -> showDebugLog());

        showWatch();
        registerReceivers();
        // Set here so that events from a service session that is still running reach this screen
        // too.
        MyWatchService.setListener(watchEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopScan();
        MyWatchService.setListener(null);
        // Drops the pending scan stop, link-free polling and watch events, so none of them touches
        // views that no longer exist.
        mainHandler.removeCallbacksAndMessages(null);
        if (receiver != null)
            mContext.unregisterReceiver(receiver);
        if (localReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
        receiver = null;
        localReceiver = null;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 0;
    }

    private void showWatch() {
        // An empty address shows "not connected"; otherwise the watch type name and the address
        // are shown.
        String address = pref.getConnectAddress();
        if (TextUtils.isEmpty(address)) {
            textViewWatch.setText(R.string.mwwatch_not_connect);
        } else {
            textViewWatch.setText(gpsWatchMgr.getGPSTypeString(gpsWatchMgr.getGPSWatchType()) + " " + address);
        }
    }

    /**
     * Ignores devices whose names GPSWatchMgr cannot type, and addresses already listed, so each
     * watch appears once with the rssi of its first hit.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            if (gpsWatchMgr.getGPSType(name) == GPSWatchMgr.UNKNOWN_TYPE)
                return;
            synchronized (devices) {
                for (MWBleDevice d : devices) {
                    if (TextUtils.equals(d.getDevice().getAddress(), device.getAddress()))
                        return;
                }
                adapterBleDevice.append(new MWBleDevice(device, rssi, gpsWatchMgr.getWatchResId(name)));
            }
        }
    };

    /**
     * Posted SCAN_PERIOD after a scan starts, so a scan never runs longer than that.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (textViewProcessStatus != null)
                textViewProcessStatus.setText("");
        }
    };

    /**
     * Lists the watches heard within MyBLEMgr.SCAN_PERIOD; tapping one keeps it.
     */
    private void scanWatches() {
        BluetoothAdapter adapter = bleMgr.getAdapter();
        if (!bleMgr.isBleSupport() || adapter == null) {
            textViewProcessStatus.setText("Bluetooth LE is not available");
            return;
        }
        // Stops an earlier scan and its timer, so the callback is never registered twice and an
        // old timeout cannot stop this scan early.
        stopScan();
        synchronized (devices) {
            devices.clear();
        }
        adapterBleDevice.notifyDataSetChanged();
        try {
            // startLeScan returns false when it cannot start; after a SecurityException scanning
            // stays false, as stopScan left it.
            scanning = adapter.startLeScan(scanCallback);
        } catch (SecurityException e) {
            Log.e(TAG, "no bluetooth permission: " + e);
        }
        textViewProcessStatus.setText(scanning ? mContext.getString(R.string.scan_ble) + "..." : "Bluetooth LE is not available");
        if (scanning)
            mainHandler.postDelayed(stopScanRunnable, MyBLEMgr.SCAN_PERIOD);
    }

    private void stopScan() {
        mainHandler.removeCallbacks(stopScanRunnable);
        // stopLeScan is called only when a scan was started.
        if (scanning && bleMgr.getAdapter() != null) {
            try {
                bleMgr.getAdapter().stopLeScan(scanCallback);
            } catch (SecurityException e) {
                Log.e(TAG, "no bluetooth permission: " + e);
            }
        }
        scanning = false;
    }

    private void selectWatch(BluetoothDevice device) {
        stopScan();
        textViewProcessStatus.setText("");
        gpsWatchMgr.setGPSWatch(gpsWatchMgr.getGPSType(device.getName()), device.getAddress());
        pref.tempConnectAddress(device.getAddress());
        // The static device is what MyWatchService links to.
        Consts.targetDevice = device;
        showWatch();
    }

    /**
     * Reads the records newer than the last one uploaded from the watch.
     */
    private void syncRecords() {
        if (!checkWatch())
            return;
        // Asks the server for the time of the last upload from device "18".
        getLastUploadTime task = new getLastUploadTime(pref, WATCH_DEVICE_ID);
        task.setTaskCallback(new getLastUploadTime.TaskCallback() {
            @Override
            public void onFinish(boolean result, String datetime) {
                // With no upload time, last stays 0. A numeric string such as "1234" is used as it
                // is; any other text goes through Consts.getDateToLong and is divided by 1000, so
                // 5000 ms gives 5.
                long last = 0;
                if (!TextUtils.isEmpty(datetime)) {
                    try {
                        last = Long.parseLong(datetime);
                    } catch (NumberFormatException e) {
                        last = Consts.getDateToLong(datetime) / 1000;
                    }
                }
                startWatchAction(ACTION_READ_RECORDS, last);
            }
        });
        task.execute();
    }

    private void uploadRoute() {
        if (recordTrack == null || !checkWatch())
            return;
        // Only the name after the last '/' is kept: "/a/b/route.zip" gives "route.zip", and a path
        // without '/' gives lastIndexOf -1, start 0, the whole path.
        String path = recordTrack.getBinZipPath();
        Consts.targetFileName = path.substring(path.lastIndexOf('/') + 1);
        startWatchAction(ACTION_UPLOAD_ROUTE, 0);
    }

    /**
     * With no kept watch, this starts a scan and returns false, so the caller's action only runs
     * after the user picks a watch and taps again.
     */
    private boolean checkWatch() {
        if (TextUtils.isEmpty(pref.getConnectAddress())) {
            scanWatches();
            if (scanning) textViewProcessStatus.setText("Choose your watch from the list");
            return false;
        }
        return true;
    }

    /**
     * Starts MyWatchService on the kept watch with the given Consts.nextAction.
     */
    private void startWatchAction(int action, long lastUploadTime) {
        if (!checkWatch() || getActivity() == null)
            return;
        // Only one session at a time; a live service object means a link is still up.
        if (MyWatchService.getServiceObject() != null) {
            Toast.makeText(mContext, R.string.mwwatch_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        stopScan();
        String address = pref.getConnectAddress();
        BluetoothAdapter adapter = bleMgr.getAdapter();
        // checkBluetoothAddress comes first because getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address))
            Consts.targetDevice = adapter.getRemoteDevice(address);
        runningAction = action;
        // The service reads the action from this static field, so it must be set before
        // startService.
        Consts.nextAction = action;
        debugText.setText("");
        MyWatchService.setListener(watchEvent);
        Intent intent = new Intent(mContext, MyWatchService.class);
        intent.putExtra(MyWatchService.EXTRA_ADDRESS, address);
        intent.putExtra(MyWatchService.EXTRA_LAST_UPLOAD_TIME, lastUploadTime);
        mContext.startService(intent);
    }

    /**
     * Once WatchUpgradeFragment found a newer firmware (MwPref.getDownloadFwFileName), downloads the
     * file of the server's newest version into tempfile.zip and sends it to the watch.
     */
    private void upgradeFirmware() {
        // An empty file name means no newer firmware was found, and nothing is downloaded.
        if (TextUtils.isEmpty(pref.getDownloadFwFileName()))
            return;
        // Read now because Consts.targetDevice is static and may change before the download ends.
        final String watchName = Consts.targetDevice != null ? Consts.targetDevice.getName() : null;
        textViewProcessStatus.setText(R.string.device_upgrading);
        GetDownloadFwVersionTask task = new GetDownloadFwVersionTask(mContext);
        task.setTaskCallback(new GetDownloadFwVersionTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject json) {
                String url = json.optString("url");
                if (TextUtils.isEmpty(url)) {
                    textViewProcessStatus.setText("Firmware download failed");
                    return;
                }
                new FileDownloader().downloadFile(url, pref.getM1Folder() + File.separator + "tempfile.zip",
                        new FileDownloader.DownloadCallback() {
                            @Override
                            public void onDownloadComplete() {
                                // A MYWATCH_NEW3 watch gets action 14 (double bank), any other
                                // watch action 3; the post runs startWhenLinkFree on the main
                                // thread.
                                mainHandler.post(() -> startWhenLinkFree(TextUtils.equals(watchName, GPSWatchMgr.MYWATCH_NEW3)
                                        ? ACTION_UPGRADE_FW_DOUBLE_BANK : ACTION_UPGRADE_FW));
                            }

                            @Override
                            public void onDownloadFailed() {
                                mainHandler.post(() -> textViewProcessStatus.setText("Firmware download failed"));
                            }
                        });
            }
        });
        task.execute();
    }

    /**
     * Starts the watch action once the link of the previous one is gone.
     */
    private void startWhenLinkFree(final int action) {
        // Checks again every 500 ms while the previous session's service object exists, for
        // example the firmware read session that is still closing; onDestroyView ends the polling.
        if (MyWatchService.getServiceObject() != null) {
            mainHandler.postDelayed(() -> startWhenLinkFree(action), LINK_FREE_CHECK);
            return;
        }
        startWatchAction(action, 0);
    }

    /**
     * Logs the watch's GoMore device id and secret key; once the server took them, asks it for the
     * watch's GoMore licence.
     */
    private void logGomoreLicense(GomoreInfo info) {
        LogGomoreLicenseTask task = new LogGomoreLicenseTask(mContext, info);
        task.setupTaskCallback(new LogGomoreLicenseTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                Log.e(TAG, "logGomoreLicense: " + isSuccess);
                if (isSuccess)
                    initGomoreLicense(pref.getConnectAddress());
            }
        });
        task.execute();
    }

    /**
     * A licence the server gives (its "data") is written to the watch (Consts.gomoreLicense,
     * Consts.nextAction 5).
     */
    private void initGomoreLicense(final String mac) {
        // The server call runs on its own thread, and only the result is posted back to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MwBase.RetVal ret = new MwUser(pref).initGomoreLicense(mac);
                if (!ret.isOK())
                    return;
                try {
                    // A reply without "data", or one that is not JSON, throws and is logged; then
                    // nothing is written to the watch.
                    final byte[] license = Base64.decode(new JSONObject(ret.ret_str).getString("data"), Base64.DEFAULT);
                    mainHandler.post(() -> {
                        // Stored before the action starts, so the service can read the licence
                        // when it writes it.
                        Consts.gomoreLicense = license;
                        startWhenLinkFree(ACTION_WRITE_GOMORE_LICENSE);
                    });
                } catch (Exception e) {
                    Log.e(TAG, "no GoMore licence in the answer: " + e);
                }
            }
        }).start();
    }

    /**
     * Shows the watch's debug lines so far in a dialog that follows the session.
     */
    private void showDebugLog() {
        // A new dialog is made on each tap, and the field then points at the newest one only.
        debugView = new DialogFragmentDebugView();
        debugView.show(getParentFragmentManager(), DialogFragmentDebugView.class.getSimpleName());
        // The text received so far is copied in once; lines that arrive later are appended by the
        // receiver.
        debugView.appendContent(debugText.getText().toString());
    }

    /**
     * Callbacks may come from BLE threads, so each one is reposted to mainHandler before it
     * touches views or fragments.
     */
    private final MyWatchGattAttributes.Event watchEvent = new MyWatchGattAttributes.Event() {
        @Override
        public void stateChange(final MyWatchGattAttributes.State_E old_state, final MyWatchGattAttributes.State_E new_state) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onWatchState(new_state);
                }
            });
        }

        @Override
        public void newState(final MyWatchGattAttributes.State_E state, final Object object) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // SETTING_CONFIG_READ opens the setting screen and FIRMWARE_VERSION_READ the
                    // upgrade screen, each with the object the watch sent.
                    if (state == MyWatchGattAttributes.State_E.SETTING_CONFIG_READ) {
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WATCH_SETTING_CONFIG, false, true, object);
                    } else if (state == MyWatchGattAttributes.State_E.FIRMWARE_VERSION_READ) {
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WATCH_UPGRADE, false, true, object);
                    } else if (state == MyWatchGattAttributes.State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY) {
                        logGomoreLicense((GomoreInfo) object);
                    }
                }
            });
        }

        @Override
        public void readFile(final String fmt, int progress, String file_utc) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (textViewProcessStatus != null)
                        textViewProcessStatus.setText(fmt);
                }
            });
        }

        @Override
        public void showMsg(final String msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private void onWatchState(MyWatchGattAttributes.State_E state) {
        // Events may arrive after the view is gone; then only the view guard stops them.
        if (textViewProcessStatus == null)
            return;
        switch (state) {
            case CONNECTING:
                textViewProcessStatus.setText(R.string.mwwatch_not_connect);
                break;
            case CONNECTED:
                textViewProcessStatus.setText(R.string.mwwatch_connected);
                break;
            case ENABLE_SERVICE:
                textViewProcessStatus.setText(R.string.mwwatch_enable_service);
                break;
            case READ_FILE_INFO:
                textViewProcessStatus.setText(R.string.mwwatch_read_file_info);
                break;
            case READ_FILE:
                textViewProcessStatus.setText(R.string.mwwatch_read_file);
                break;
            case NOT_CONNECTED:
            case RE_CONNECTED:
            case UNKNOWN_ERROR:
                // All three end states count as a closed link.
                linkClosed(state);
                break;
            default:
                break;
        }
    }

    private void linkClosed(MyWatchGattAttributes.State_E state) {
        // UNKNOWN_ERROR shows "not connected"; a normal close or reconnect shows "complete".
        textViewProcessStatus.setText(state == MyWatchGattAttributes.State_E.UNKNOWN_ERROR
                ? mContext.getString(R.string.mwwatch_not_connect) : mContext.getString(R.string.complete));
        // After a record read, the activity checks for trainings that still need uploading.
        if (runningAction == ACTION_READ_RECORDS)
            ((MWMainActivity) mContext).checkUploadTr();
        // Cleared so that a later session does not send the route file again.
        if (runningAction == ACTION_UPLOAD_ROUTE)
            Consts.targetFileName = "";
        // Resetting both values lets the next startWatchAction start from a clean state.
        runningAction = 0;
        Consts.nextAction = 0;
        mainHandler.postDelayed(new ClearStatusRunnable(this), CLEAR_STATUS_DELAY);
    }

    private void registerReceivers() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each debug line goes to debugText and, while it is shown, to the dialog.
                if ("DEBUG_BLE_STATUS".equals(action)) {
                    String s = intent.getStringExtra("DEBUG_BLE_STATUS");
                    if (s != null && debugText != null)
                        debugText.append(s);
                    if (s != null && debugView != null && debugView.isAdded())
                        debugView.appendContent(s);
                } else if ("watch_fw_update_start".equals(action)) {
                    upgradeFirmware();
                }
            }
        };
        IntentFilter filter = new IntentFilter("DEBUG_BLE_STATUS");
        filter.addAction("watch_fw_update_start");
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The watch setting and upgrade screens drop the link when they are left.
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Resets the action without updating the status text; the status is left to
                // ClearStatusRunnable.
                Consts.nextAction = 0;
                runningAction = 0;
                mainHandler.postDelayed(new ClearStatusRunnable(GPSWatchFragment.this), CLEAR_STATUS_DELAY);
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, new IntentFilter(MwPref.PREF_WATCH_SERVICE_DESTROY));
    }

    /**
     * Back on this screen: while the watch is linked, asks before dropping the link and leaving.
     */
    public void confirmLeaveNew() {
        final MyWatchService service = MyWatchService.getServiceObject();
        // With no live session, the screen is left at once, with no dialog.
        if (service == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        AlertCaller.showOkCancelDialog(mContext, mContext.getString(R.string.mwwatch_connected),
                "Disconnect the watch and leave?", (dialog, which) -> {
                    // Disconnects before leaving, so the session does not stay linked to a screen
                    // that has gone.
                    service.disconnect();
                    getActivity().getSupportFragmentManager().popBackStack();
                }, (dialog, which) -> {
                });
    }
}
