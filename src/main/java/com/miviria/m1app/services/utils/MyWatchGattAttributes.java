/*
 * Runs one Bluetooth LE session with the watch through a single GATT callback. It connects, then
 * enables notification or indication on each characteristic of the watch service one descriptor at
 * a time, then starts the job chosen by the shared Consts.nextAction. Jobs include downloading
 * workout records, sending firmware or other files, and reading the firmware version, settings,
 * resting heart rate or device id. Each sender sets _c_state and writes a command to
 * characteristic 0002. Replies arriving through onCharacteristicChanged are routed by
 * SaveReceiveData using their first byte together with _c_state. GATT callbacks, two one-second
 * daemon timers and a Handler all read and change the same fields.
 */
package com.miviria.m1app.services.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.Gson;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.GomoreInfo;
import com.miviria.m1app.datas.MwBinInfo;
import com.miviria.m1app.datas.WatchSettingConfig;
import com.miviria.m1app.datas.converts.MwBinReader;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MyWatchGattAttributes {
    private static final String TAG = MyWatchGattAttributes.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.FALSE;

    Context _cxt;

    MwPref _pref;

    Event _evt;

    MyTracksProviderUtils _provider_utils;

    /**
     * Current connection. Set by connect and again in the connected callback; set to null on a
     * connection error, in disconnect and in destory. Senders that go through writeCommand check
     * it for null first.
     */
    BluetoothGatt         _c_gatt;

    BluetoothGattCharacteristic _c_read_gc;

    /**
     * _bcs and _bds, with _bc_idx and _bd_idx, let SetNextDescriptor resume the walk over the
     * service's characteristics and descriptors on each onDescriptorWrite, so only one descriptor
     * write is pending at a time.
     */
    List<BluetoothGattCharacteristic> _bcs;
    List<BluetoothGattDescriptor> _bds;

    /**
     * Picked out by UUID during service discovery; every command this class sends through
     * writeCommand goes to _bc02.
     */
    BluetoothGattCharacteristic _bc02;
    BluetoothGattCharacteristic _bc03;
    BluetoothGattCharacteristic _bc04;

    BluetoothDevice connectDevice;

    int _bc_idx = 0;
    int _bd_idx = 0;
    /**
     * Enable value for the characteristic currently being walked, chosen from its properties and
     * written into each of its descriptors.
     */
    byte _d_s_val[];

    // MY_WATCH
    public final static int ACTION_GATT_RECONNECTING           = 1001;
    /**
     * Action tags passed into SaveReceiveData. Only the read, notify and indicate tags are
     * produced here, by the two update overloads.
     */
    public final static int ACTION_GATT_CONNECTED              = 1002;
    public final static int ACTION_GATT_DISCONNECTED           = 1003;
    public final static int ACTION_GATT_SERVICES_DISCOVERED    = 1004;
    public final static int ACTION_READ_CHARACTERISTIC_DATA    = 1005;
    public final static int ACTION_NOTIFY_DATA_AVAILABLE       = 1006;
    public final static int ACTION_INDICATE_DATA_AVAILABLE     = 1007;
    /**
     * Command codes sent as the first byte of a request. SaveReceiveData matches replies on the
     * same first byte.
     */
    public static final byte BLE_CMD_READ_FW_VERSION            = 0x23; // 35
    public static final byte BLE_CMD_READ_LAST_SYNC_EPO_TIME    = 0x28; // 40
    private static final byte BLE_CMD_SETTING_CONFIG_READ       = 0x20; // 32
    private static final byte BLE_CMD_SETTING_CONFIG_WRITE      = 0x21; // 33
    private static final byte BLE_CMD_SETTING_CONFIG_UPDATE     = 0x22; // 34
    public static final byte BLE_CMD_FILE_OPEN                  = 0x30; // 48
    public static final byte BLE_CMD_FILE_WRITE_DATA            = 0x31; // 49
    public static final byte BLE_CMD_FILE_CLOSE                 = 0x32; // 50

    public static final byte BLE_CMD_READ_GOMORE_ID             = 0x26; // 38
    public static final byte BLE_CMD_READ_REST_HR               = 0x27; // 39
    public static final int ACTION_SAVE_FILE_FAIL               = 1008;
    public static final byte BLE_CMD_SYNC_STEP                  = 0x29; // 41

    /**
     * Names of files on the watch. Commands that pass a name through genFileName pad it with zero
     * bytes to exactly 8 bytes, so these must be at most 8 UTF-8 bytes.
     */
    private static final String UPGRADE_FW = "mw2_temp";
    private static final String UPGRADE_FW_DIFF = "diff";
    private static final String GOMORE_WORKOUT = "bm1";
    private static final String GOMORE_LICENSE = "bm2";

    // bin commands
    private static final byte READ_FILE = 0x00;
    /**
     * Codes of the older file-transfer flow. DATA_WRITE and DATA_APPEND_WRITE are written without
     * response, and each completed write starts the next packet from onCharacteristicWrite.
     */
    private static final byte DATA_WRITE = 0x13; // 19
    public static final byte CLOSE_FILE = 0x14; // 20
    private static final byte READ_ALL_FILE_INFO = 0x11; // 17
    private static final byte WRITE_TO_A_NEW_FILE = 0x12; // 18
    private static final byte DATA_APPEND_WRITE = 0x15; // 21
    private static final byte CHANGE_FILE_NAME = 0x16; // 22
    private static final byte REBOOT = 0x17;
    private static final byte DELETE_FILE = 0x18;  // 24
    private static final byte UNZIP_FILE = 0x19; // 25

    private static final byte INIT_GOMORE_WORKOUT = 0x1B; // 27
    private static final byte INIT_GOMORE_LICENSE = 0x1C; // 28

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final long CHECK_TIME = 8000;

    /**
     * DELAY_WRITE is the sleep before every command except file open. DELAY_TIME is the pause
     * before service setup and before each block request during a download.
     */
    private static final int DELAY_WRITE = 50;
    private static final int DELAY_DATA_WRITE = 200;
    private static final long DELAY_TIME = 500;
    public static UUID UUID_BLE_SERVICE_MYWATCH 	  = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID UUID_BLE_CHAR_MYWATCH_0002     = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID UUID_BLE_CHAR_MYWATCH_0003     = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID UUID_BLE_CHAR_MYWATCH_0004     = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * A download block is 4864 bytes, which is exactly 256 notification packets of 19 data bytes
     * each. An upload packet carries PAYLOAD_SIZE (16) bytes of file data.
     */
    public static int MW_WATCH_BLOCK_MAX = 304*16;
    public static int MW_WATCH_PACKET_MAX = 19;
    public static final int PAYLOAD_SIZE = 16;

    /**
     * _c_state holds one of these. isNewState lets SaveReceiveData match replies by command byte
     * only in the states from PRE_CHECK_BIN onward. READ_FILE_INFO and READ_FILE are instead
     * handled by the switch at the end of SaveReceiveData.
     */
    public enum State_E {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        RE_CONNECTED,
        ENABLE_SERVICE,
        READ_FILE_INFO,
        READ_FILE,
        UNKNOWN_ERROR,
        PRE_CHECK_BIN,
        WRITE_A_NEW_FILE,
        UPGRADING,
        WRITE_BIN_FINISH,
        TRANSFER_DATA,
        READ_BIN_FILE,
        SETTING_CONFIG_READ,
        SETTING_CONFIG_WRITE,
        FIRMWARE_VERSION_READ,
        READ_GOMORE_DEVICE_ID_AND_SECRET_KEY,
        FIRMWARE_VERSION_READ_BEFORE_GOMORE,
        READ_REST_HR, DOWNLOAD_FILE_FINISH,
    }
    /**
     * One entry of the watch's record table, parsed by parseFileInfo. It also carries the download
     * progress and the local output stream for that record.
     */
    public static class FileInfo {
        /**
         * Same sizes as MW_WATCH_BLOCK_MAX and MW_WATCH_PACKET_MAX, used only by calc.
         */
        static final int BLOCK_LENGTH = 304 * 16;
        static final int PACKET_LENGTH = 19;
        public String file_utc = "";
        public int file_size;

        /**
         * Record index on the watch; sent little-endian in bytes 1 and 2 of each block request.
         */
        public int idx;

        /**
         * The 8-character file_utc parsed as a hexadecimal number, e.g. "0000ABCD" gives 43981. It
         * is stored as the training's extra id.
         */
        public long file_id = 0;

        public int blk_num;
        public int last_blk_size;

        public int last_packet_num = 0;

        public boolean _read_finished = false;

        /**
         * Next block to request. Incremented only after a complete block has been written to the
         * output stream.
         */
        public int _c_blk_read;

        public FileOutputStream _output_file_stream = null;
        public File _output_file;

        /**
         * Splits file_size into blocks. For 10000 bytes: 10000 % 4864 = 272, so the last block
         * needs 14 full packets plus one of 6 bytes (15 packets), and blk_num = 2 + 1 = 3. For
         * exactly 9728 bytes the last block is a full one of 256 packets and blk_num = 2. A size
         * of 0 gives blk_num 0, which parseFileInfo skips.
         */
        public void calc() {
            last_blk_size = file_size % BLOCK_LENGTH;

            if ( last_blk_size > 0) {
                last_packet_num = ((last_blk_size % PACKET_LENGTH) > 0 ? 1 : 0) + (last_blk_size / PACKET_LENGTH);
                blk_num = (file_size / BLOCK_LENGTH) + 1;
            } else {
                last_blk_size = BLOCK_LENGTH;
                last_packet_num = BLOCK_LENGTH / PACKET_LENGTH;
                blk_num = (file_size / BLOCK_LENGTH);
            }
        }
    }

    /**
     * Every entry from the latest table parse, including records already uploaded. It is replaced
     * on each parse, whereas _fis holds only the records to download.
     */
    ArrayList<FileInfo> fileInfos = null;

    public ArrayList<FileInfo> getFileInfos() {return fileInfos;}
    /**
     * Listener callbacks. They are called from GATT callback threads, from the timer threads
     * through overTimeNoResponse, and from the Handler, so implementations must not assume the UI
     * thread.
     */
    public interface Event {
        void stateChange(State_E old_state, State_E new_state );
        void newState(State_E state, Object object);
        void readFile(String fmt, int progress, String file_utc);
        void showMsg(String msg);
    }

    /**
     * Entry point for a session. Clears the retry count and connects without retry mode, so
     * listeners see CONNECTING. Returns false only when no device was given.
     */
    public boolean readTrack() {
        Log.d(TAG, "readTrack()");
        _retry_connect_num = 0;
        return this.connect(false);
    }

    /**
     * Stores any finished downloads before listeners see the new state. The retry counters are
     * cleared and the event sent only when the state actually changes; a repeat of the same state
     * does nothing beyond the training check.
     */
    void changeState(State_E new_state) {
        createTrainingRecord();

        State_E old_state = _c_state;

        if (old_state != new_state) {
            _retry_file_read_num = 0;
            _retry_file_info_read_num = 0;

            _c_state = new_state;
            if ( _evt != null ) {
                _evt.stateChange(old_state, new_state);
            }

            debugBleStatus(getStatusString(new_state));
        }
    }


    private BluetoothGattCallback _gatt_callback = new BluetoothGattCallback() {
        private int mState = 0;
        private void reset() { mState = 0; }
        private void advance() { mState++; }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (DEBUG) Log.d(TAG, "Connection State Change: "+status+" -> "+newState+"("+connectionState(newState)+")");
            // A second connected event while already CONNECTED is ignored, so service discovery is
            // not started twice.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                /*
                 * Once successfully connected, we must next discover all the services on the
                 * device before we can read and write their characteristics.
                 */
                if (_c_state == State_E.CONNECTED){
                    return;
                }

                changeState(State_E.CONNECTED);
                Log.i("BLE_debug", "Connected to GATT server.");
                Log.d("BLE_debug", "call _c_gatt.discoverServices()");
                _c_gatt = gatt;
                _c_gatt.discoverServices();
            } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                Log.i("BLE_debug", "Disconnected from GATT server.");
                changeState(State_E.RE_CONNECTED);
            } else {
                _pref.setOnClientConnectionState(status);
                changeState(State_E.UNKNOWN_ERROR);
                gatt.close();
                if (_c_gatt != null) {
                    _c_gatt.close();
                }
                _c_gatt = null;
            }
        }

        // Continues only in CONNECTED, after a 500 ms pause. It then starts the descriptor chain
        // on the first characteristic of the watch service; if that service is missing, nothing
        // further happens and the session stays in ENABLE_SERVICE.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (DEBUG) Log.d(TAG, "onServicesDiscovered status: "+status);

            if ( _c_state != State_E.CONNECTED )
                return;

            SystemClock.sleep(DELAY_TIME);
            changeState(State_E.ENABLE_SERVICE);

            BluetoothGattService gatt_service = gatt.getService(UUID_BLE_SERVICE_MYWATCH);
            if ( gatt_service != null  ) {
                _bcs = gatt_service.getCharacteristics();

                if (_bcs!=null && _bcs.size()>0)
                {
                    for(int i=0; i < _bcs.size(); i++) {
                        BluetoothGattCharacteristic bc = _bcs.get(i);

                        if ( UUID_BLE_CHAR_MYWATCH_0002.equals(bc.getUuid()) ) {
                            _bc02 = bc;
                        } else if ( UUID_BLE_CHAR_MYWATCH_0003.equals(bc.getUuid()) ) {
                            _bc03 = bc;
                        } else if ( UUID_BLE_CHAR_MYWATCH_0004.equals(bc.getUuid()) ) {
                            _bc04 = bc;
                        }
                    }

                    _bc_idx = 0;

                    BluetoothGattCharacteristic bc = _bcs.get(_bc_idx);
                    _bds = bc.getDescriptors();
                    _bd_idx = 0;

                    // determine Characteristic indicate or noticed
                    int prop = bc.getProperties();
                    // Bit 0x10 is the notify property. A characteristic without it gets the
                    // indication value.
                    _d_s_val = ((prop & 0x10) > 0 ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                    // The post-increment leaves _bd_idx at 1, so SetNextDescriptor continues with
                    // the second descriptor of this characteristic.
                    BluetoothGattDescriptor bd = _bds.get(_bd_idx++);

                    bd.setValue(_d_s_val);
                    // 設置啟用 通知或指示
                    _c_gatt.setCharacteristicNotification(bc, true);

                    _c_gatt.writeDescriptor(bd);
                    Log.d(TAG, "writeDescriptor()");
                }
            }
        }

        // Writes the next descriptor of the current characteristic, or moves on to the next
        // characteristic and enables it. When no further descriptor is found it calls
        // prepareNextAction, so a job starts only after this whole chain has run. Each write
        // continues the chain through onDescriptorWrite.
        void SetNextDescriptor() {
            BluetoothGattDescriptor bd = null;
            BluetoothGattCharacteristic bc = null;
            boolean set_notify_flag = false;

            if ( _bd_idx < _bds.size() ) {
                bd = _bds.get(_bd_idx++);
            } else {
                _bc_idx += 1;
                _bd_idx = 0;

                if ( _bc_idx < _bcs.size() ) {

                    bc = _bcs.get(_bc_idx);
                    int prop = bc.getProperties();
                    _d_s_val = ((prop & 0x10) > 0 ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                    _bds = bc.getDescriptors();
                    if ( _bds != null ) {
                        bd = _bds.get(_bd_idx++);
                    }
                    set_notify_flag = true;
                }
            }

            if ( bd != null ) {
                bd.setValue(_d_s_val);
                if ( set_notify_flag == true ) {
                    // 設置啟用 通知或指示
                    _c_gatt.setCharacteristicNotification(bc, true);
                }
                _c_gatt.writeDescriptor(bd);
            } else {
                prepareNextAction();
            }
        }

        // Successful direct reads are passed on tagged as ACTION_READ_CHARACTERISTIC_DATA. Failed
        // reads are dropped.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (DEBUG) Log.d(TAG, "Characterisic read: "+ characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                update(ACTION_READ_CHARACTERISTIC_DATA, characteristic);
            }
        }

        // Completion of a write. It first clears the block set by writeCommand. With a job active,
        // the completion of one upload packet sends the next. In the FILE_WRITE_DATA flow the
        // chain pauses after every 32nd packet: once packet 31 has gone out, packetIndex is 32,
        // and the watch's reply restarts the chain. The final packet always continues, so the
        // close command follows.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            writeStatus = true;
            final byte[] data = characteristic.getValue();
            if (DEBUG) Log.i(TAG, "onCharacteristicWrite uuid: " + characteristic.getUuid() + ", status: " + status  + ", value: " + byteArrayToHexString(data));
            if (Consts.nextAction > 0) {
                int cmdId = unsignedByteToInt(data[0]);
                if (cmdId == WRITE_TO_A_NEW_FILE) {

                    dataWriteTest("L: 620", false);

                } else if (cmdId == DATA_WRITE) {
                    _c_state = State_E.UPGRADING;

                    dataWriteTest("L: 624", false);

                } else if (cmdId == DATA_APPEND_WRITE) {
                    _c_state = State_E.UPGRADING;

                    dataWriteTest("L: 628", false);

                } else if (cmdId == BLE_CMD_FILE_OPEN) {
                    // After a file open, data starts only when the watch replies, so the retry
                    // timer covers a lost reply.
                    startRetryTimer();

                } else if (cmdId == BLE_CMD_FILE_WRITE_DATA) {
                    if ((packetIndex == maxPart) ||
                            (packetIndex % 32 != 0)) {
                        dataWriteTest("L: 637", true);
                    }

                } else if (cmdId == UNZIP_FILE) {
                    // Clearing retryCommand stops the retry timer from resending the unzip
                    // request.
                    retryCommand = null;
                }
            }
        }

        // Any incoming packet resets the watchdog count, so timeouts measure silence since the
        // latest packet, not since the request.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            _nTimerCnt = 0;

            Log.d("BLE_debug", "response: "+byteArrayToHexString(characteristic.getValue()));
            update(characteristic);
        }

        // The write status is not checked: the chain moves on to the next descriptor even if this
        // write failed.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (DEBUG) Log.d(TAG, "onDescriptorWrite: " + descriptor.toString() + "\nstatus: " + status);
            super.onDescriptorWrite(gatt, descriptor, status);

            SetNextDescriptor();
        }

        private String connectionState(int status) {
            switch (status) {
                case BluetoothProfile.STATE_CONNECTED:
                    return "Connected";
                case BluetoothProfile.STATE_DISCONNECTED:
                    return "Disconnected";
                case BluetoothProfile.STATE_CONNECTING:
                    return "Connecting";
                case BluetoothProfile.STATE_DISCONNECTING:
                    return "Disconnecting";
                default:
                    return String.valueOf(status);
            }
        }
    };

    /**
     * Posted with a delay to end the session once the last replies have been handled.
     */
    Runnable _run_finish_connect = new Runnable() {
        @Override
        public void run() {
            disconnect(false);
        }
    };

    /**
     * lastUploadTime is in seconds, as the * 1000 for Date shows. Only records whose hex timestamp
     * is greater than it are downloaded. _read_format is filled with file number, timestamp and
     * percent for progress text.
     */
    public MyWatchGattAttributes(Context context, MwPref pref, Event evt, BluetoothDevice connectDevice, long lastUploadTime) {
        _cxt = context;
        _pref = pref;
        this.connectDevice = connectDevice;
        _last_upload_time = lastUploadTime;

        lastUploadTimeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(_last_upload_time * 1000)).toString();
        debugBleStatus("lastUploadTime: " + lastUploadTimeStr + "\n");

        _evt = evt;

        _provider_utils = MyTracksProviderUtils.Factory.get(_cxt);
        _read_format = _cxt.getResources().getString(R.string.mwwatch_readtrack_format);
    }

    ArrayList<FileInfo> _fis = null;
    /**
     * Ids of the Training rows created by createTrainingRecord during this session.
     */
    ArrayList<Long> _ridary = new ArrayList<Long>();

    /**
     * Index into _fis of the file being downloaded; -1 until a table has been parsed.
     */
    int _c_read_f_idx = (-1);
    /**
     * Bytes to download across all selected files, and bytes completed so far; these give the
     * overall percent.
     */
    int _total_size_to_read = 0;
    int _cur_read_size      = 0;

    /**
     * Per-state retry counters used by overTimeNoResponse. changeState clears both read counters.
     */
    int _retry_file_read_num = 0;
    int _retry_file_info_read_num = 0;
    int _retry_connect_num = 0;
    long _last_read_time = 0;
    long _last_upload_time = 0;
    String lastUploadTimeStr = "";

    State_E _c_state = State_E.NOT_CONNECTED;

    /**
     * Name compared, in lower case, against names in the watch's file list to detect a partly sent
     * file. fileClose clears it.
     */
    private String targetFileName = UPGRADE_FW;
    private String targetFolder = "";
    private int targetFileType = 0;

    String _read_format;

    private GomoreInfo gomoreInfo = null;

    /**
     * Sets the state directly, without an event. Setting writeStatus to true ensures that a write
     * still unconfirmed from an earlier session does not block the new one. Upload fields such as
     * packetIndex and upgradeRawData are kept.
     */
    void reset() {
        _fis = null;
        _ridary.clear();
        _c_read_f_idx = (-1);
        _retry_file_read_num = 0;
        _retry_file_info_read_num = 0;
        _last_read_time = 0;
        _c_state = State_E.NOT_CONNECTED;
        writeStatus = true;
    }

    int _connect_state = 0;  // 0 - disconnected;  1 - connecting; 2 - connected

    /**
     * is_retry only controls whether listeners get the CONNECTING event. Any bond is removed
     * before each connection. Returns true once connectGatt has been called, whatever that call
     * returned.
     */
    boolean connect(boolean is_retry) {
        Log.d(TAG, "connect is_retry: "+is_retry);

        reset();

        if (connectDevice == null) {
            return false;
        }

        if ( !is_retry )
            changeState(State_E.CONNECTING);
        else
            _c_state = State_E.CONNECTING;

        checkBondState(connectDevice);
        SystemClock.sleep(500);
        // TRANSPORT_LE forces an LE link on API 23 and later; older versions use the overload
        // without a transport.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            _c_gatt = connectDevice.connectGatt(_cxt, Consts.autoConnect, _gatt_callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            _c_gatt = connectDevice.connectGatt(_cxt, Consts.autoConnect, _gatt_callback);
        }

        _retry_connect_num++;

        return true;
    }

    /**
     * Any bond state other than NONE, that is bonding or bonded, leads to removal.
     */
    private void checkBondState(BluetoothDevice mDevice){
        if (mDevice.getBondState() != BluetoothDevice.BOND_NONE) {
            unpairDevice(mDevice);
        }
    }

    /**
     * removeBond is not in the public API, so it is called by reflection. Any failure is printed
     * and otherwise ignored.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finished downloads are stored before the connection is closed. With ismodify true the state
     * changes without an event. The retry timer is not stopped here.
     */
    public void disconnect(boolean ismodify) {
        stopTimer("disconnect");

        createTrainingRecord();

        if ( _c_state != State_E.NOT_CONNECTED ) {
            if ( _c_gatt != null ) {
                try {
                    _c_gatt.close();
                } catch (Exception e) {
                    Log.d(TAG, "close ignoring: " + e);
                }
                _c_gatt = null;
            }
            if (!ismodify) {
                changeState(State_E.NOT_CONNECTED);
            } else {
                _c_state = State_E.NOT_CONNECTED;
            }
        }
    }

    /**
     * Closes the connection without storing trainings or changing _c_state.
     */
    public void destory() {
        Log.e(TAG, "destory _c_gatt: " + _c_gatt);

        stopTimer("destory");

        if (_c_gatt != null) {
            _c_gatt.close();
            _c_gatt = null;
        }
    }

    public ArrayList<FileInfo> getUploadFileList() {
        return _fis;
    }

    public ArrayList<Long> getFileIdAry() {
        return _ridary;
    }

    /**
     * Called on every state change and on disconnect. It turns each finished download into a
     * Training row when readSummay on its .mwb file returns false. Because _fis is then set to
     * null, each file list is processed once, and a state change during READ_FILE also drops the
     * list being downloaded.
     */
    void createTrainingRecord() {
        if (_fis == null || _fis.size() <= 0) {
            _fis = null;
            return;
        }

        for (int i=0; i < _fis.size(); i++) {
            FileInfo fi = _fis.get(i);

            if (fi._read_finished == false) continue;

            // 檢查檔案是否已經轉換過了
            String path = _pref.getBinSubFolder() + File.separator + fi.file_utc + ".mwb";
            MwBinReader bin_reader = new MwBinReader();
            bin_reader.setContext(_cxt);

            if (!bin_reader.readSummay(path)) {
                Training tr = new Training(1);

                tr.setTrType(1);
                tr.setTrStatus(0);
                tr.setTrExtraId(fi.file_id);
                tr.setTrExtraPath(path);

                MwBinReader.MwSavingSummary summary = bin_reader.getSummary();

                int setWorkoutType = WorkoutTypeMgr.TRAINING_RUNNING_ID;
                int setCondType = 1;

                // main_sport 1, 2 and 4 select bicycle, swim and hiking. 0 and any other value
                // keep running.
                switch (summary.main_sport) {
                    case 0:
                        break;
                    case 1:
                        setWorkoutType = WorkoutTypeMgr.TRAINING_BICYCLE_ID;
                        break;
                    case 2:
                        setWorkoutType = WorkoutTypeMgr.TRAINING_SWIM_ID;
                        break;
                    case 4:
                        setWorkoutType = WorkoutTypeMgr.TRAINING_HIKING_ID;
                        break;
                }

                // sport_mode 1 and 2 map to condition types 6 and 7; every other value keeps 1.
                switch (summary.sport_mode) {
                    case 0:
                        break;
                    case 1:
                        setCondType = 6;
                        break;
                    case 2:
                        setCondType = 7;
                        break;
                }

                // The summary's start time is in seconds; Training takes milliseconds.
                tr.setDateTime(summary.start_time * 1000);
                Log.e(TAG, "mainSport: " + summary.main_sport + ", sport_mode: " + summary.sport_mode + ", setWorkoutType: " + setWorkoutType + ", setCondType: " + setCondType);

                if (summary.main_sport == 0) {
                    Consts.initGomoreRunProfile = true;
                }

                if (summary.main_sport == 1) {
                    Consts.initGomoreCycleProfile = true;
                }

                tr.setWorkoutType(setWorkoutType);
                tr.setCondType(setCondType);
                // total_dist is in tenths, e.g. 12345 becomes 1234.5.
                tr.setDistance((double)summary.total_dist / 10.0);
                tr.setTimeDiff(Consts.getCurrentTimeDiff());
                tr.setInterval(summary.total_time);
                tr.setViewLevel(_pref.getUserPrivacy());

                _provider_utils.insertTraining(tr);

                // The new row's id is read back right after the insert and recorded for
                // getFileIdAry.
                long training_Id = _provider_utils.getLastTrainingId();
                _ridary.add(training_Id);
            }
        }

        _fis = null;
    }

    /**
     * Command 0x01 asks for the record table. It is written directly to the gatt and bypasses
     * writeCommand, so writeStatus, retryCommand and the write type are left as they were. Replies
     * collect in _info_buf while the state is READ_FILE_INFO.
     */
    void writeCharacteristic2ReadFileNumSize(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        Log.d(TAG, "writeCharacteristic2ReadFileNumSize"+"\nCommand: 01");

        byte[] val = new byte[1];
        val[0] = 0x01;
        gc.setValue(val);

        gatt.writeCharacteristic(gc);
    }

    /**
     * Collects table bytes in READ_FILE_INFO and packet payloads in READ_FILE. 6144 bytes hold 438
     * full 14-byte table entries. A download block (4864 bytes) fits, and the buffer is cleared
     * after each block and on each retry.
     */
    ByteBuffer _info_buf = ByteBuffer.allocate(6144); // 6*1024

    ArrayList<ByteBuffer> buffers = new ArrayList<>();

    private ByteBuffer getBuffers() {
        ByteBuffer ret = null;

        if (buffers.size() > 0) {
            ret = buffers.get(0);
            buffers.remove(0);
        }
        return ret;
    }

    private void tempBuffer(ByteBuffer bb) {
    }

    /**
     * Sends the request for the next block of the current file, or, once _c_read_f_idx has passed
     * the last file, ends the session 2 s later. The request is written directly to the gatt and
     * arms the watchdog.
     */
    void writeCharacteristic2ReadFile(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        Log.d("BLE_debug", "call writeCharacteristic2ReadFile()");

        // Layout: 0x03, record index low and high, block number low and high, packet count of the
        // last block. For idx 300, block 2 of a 3-block file with 15 last packets this gives 03 2c
        // 01 02 00 0f.
        byte[] val = {0x03, 0, 0, 0, 0, 0};
        int nlast_packet_num = 0;
        if (DEBUG) Log.d(TAG, "DebugUpload: _fis: "+_fis.size()+", _c_read_f_idx: "+_c_read_f_idx);
        if (_fis != null && _c_read_f_idx < _fis.size()) {
            FileInfo fi = _fis.get(_c_read_f_idx);

            // The output file is opened only when reading block 0, so a retry of block 0 reuses
            // the open stream instead of truncating it again. If opening fails, the download
            // stops and the connection is dropped.
            if (fi._c_blk_read == 0) {
                // create file
                try {
                    if (fi._output_file_stream == null) {
                        String fileName = fi.file_utc + ".mwb";
                        fi._output_file = new File(_pref.getBinSubFolder(), fileName);
                        Log.i(TAG, "file path : " + fi._output_file.getPath());
                        fi._output_file_stream = new FileOutputStream(fi._output_file);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    disconnect(false);
                    return;
                }
            } else if (fi._c_blk_read == fi.blk_num -1) {
                nlast_packet_num = fi.last_packet_num;
            }

            if (fi.idx > 0) {
                val[1] = (byte)(fi.idx % 256);
                val[2] = (byte)(fi.idx / 256);
            }

            if (fi._c_blk_read > 0) {
                val[3] = (byte)(fi._c_blk_read % 256);
                val[4] = (byte)(fi._c_blk_read / 256);
            }

            if (nlast_packet_num > 0) {
                val[5] = (byte) nlast_packet_num;
            }

            try {
                Thread.sleep(DELAY_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Time now = new Time();
            now.setToNow();

            _last_read_time = now.toMillis(true);

            String command = byteArrayToHexString(val);
            debugBleStatus("ReadFile: " + command + "\n");
            Log.d("BLE_debug", "command: " + command);

            // During a download this is the characteristic that delivered the previous block, so
            // later requests go back to it rather than to _bc02.
            gc.setValue(val);
            gatt.writeCharacteristic(gc);

            startTimer("writeCharacteristic2ReadFile");

        } else {
            // all files read
            if (DEBUG) Log.d(TAG, "read bin file finished");
            debugBleStatus("Read bin file finished.\n");

            _handler.postDelayed(_run_finish_connect, 2000);
        }
    }

    /**
     * Tags the packet as indicate when bit 0x20 is set, else notify when bit 0x10 is set, else 0.
     * Empty packets are dropped.
     */
    private void update(BluetoothGattCharacteristic characteristic) {
        final byte[] values = characteristic.getValue();
        if (values == null || values.length == 0) return;

        int action = 0;
        if ((characteristic.getProperties() & 0x20) > 0) {
            action = ACTION_INDICATE_DATA_AVAILABLE;
        } else if ((characteristic.getProperties() & 0x10) > 0) {
            action = ACTION_NOTIFY_DATA_AVAILABLE;
        }
        SaveReceiveData(action, characteristic, values);
    }

    /**
     * Only direct-read results with data get through; other action codes are ignored.
     */
    private void update(int action, BluetoothGattCharacteristic characteristic) {
        final byte[] values = characteristic.getValue();
        if (values != null && values.length != 0 && action == ACTION_READ_CHARACTERISTIC_DATA) {
            SaveReceiveData(action, characteristic, values);
        }
    }

    /**
     * Removes sign extension, e.g. (byte)0xF0 gives 240.
     */
    static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }

    /**
     * Two stages. An if-chain handles command replies, matched on the first byte, but only while
     * isNewState holds. A switch then treats packets in READ_FILE and READ_FILE_INFO as file or
     * table data. Any reply clears retryCommand, which stops the retry timer from resending.
     */
    private void SaveReceiveData(int action, BluetoothGattCharacteristic characteristic, byte[] values) {
        int cmdId = unsignedByteToInt(values[0]);
        int len = values.length;
        if (DEBUG) Log.d(TAG, "SaveReceiveData cmd: " + cmdId + ", length: " + len + ", _c_state: " + _c_state);
        if (DEBUG) Log.e(TAG, "SaveReceiveData data: " + Consts.byteArrayToHexString(values));

        retryCommand = null;

        // Setting packets with a UI id from 0x02 to 0x12 are added to one config object. A 2-byte
        // packet whose second byte is 0 ends the read and hands the object to listeners.
        if (isNewState() && cmdId == BLE_CMD_SETTING_CONFIG_READ) {
            if (settingConfig == null) {
                settingConfig = new WatchSettingConfig();
            }

            byte headerPacketByte = values[1];

            if (len == 2 && headerPacketByte == 0x00) {
                // update settings list
                Log.e(TAG, "ST_WATCH_READ_CONFIG finished.");
                if (settingConfig != null) {
                    Log.e(TAG, "setting configs>> " + new Gson().toJson(settingConfig));
                }

                newState(State_E.SETTING_CONFIG_READ, settingConfig);

            } else if (len > 2) {
                byte headerUiId = values[2];
                if (headerUiId > 0x01 && headerUiId <= 0x12) {
                    settingConfig.append(values);
                }
            }

        } else if (isNewState() && cmdId == READ_ALL_FILE_INFO) {
            // Each 17-byte reply describes one file on the watch. A name equal to targetFileName
            // marks it as a partly sent file to resume or check. The 3-byte reply that ends the
            // list then decides what to send.
            if (len == 17) {
                MwBinInfo binInfo = new MwBinInfo(values);
                String fileName = binInfo.getFileName();
                Log.e(TAG, "getFileName: " + fileName + ", targetFileName: " + targetFileName);

                if (TextUtils.equals(fileName.toLowerCase(), targetFileName)) {
                    resumeUpgrade = true;
                    tempBin = binInfo;
                }
            }

            if (len == 3) {
                int numberOfBin = unsignedByteToInt(values[1]);

                if (DEBUG) Log.d(TAG, "SaveReceiveData numberOfBin: " + numberOfBin + ", resumeUpgrade: " + resumeUpgrade);

                if (_c_gatt != null && _bc02 != null) {
                    if (resumeUpgrade) {
                        // The watch's copy already has the full checksum, so the transfer is
                        // skipped and the follow-up command for the job is sent at once.
                        if (checkTempBinFinish()) {
                            // temp file on the watch already matches the data
                            _c_state = State_E.WRITE_BIN_FINISH;

                            if (Consts.nextAction == 3) {
                                unzipTempBin(targetFileName, _c_gatt, _bc02);

                            } else if (Consts.nextAction == 4) {
                                gomoreInitWorkout(_c_gatt, _bc02);

                            } else if (Consts.nextAction == 5) {
                                gomoreInitLicense(_c_gatt, _bc02);
                            }

                        } else {
                            if (tempBin != null && upgradeRawData != null) {

                                // When the data matches, sending resumes from the watch's file
                                // size. A size of 4800 gives packet 300 and an append. A size of
                                // 4805 is not a whole number of 16-byte packets, so sending
                                // restarts at 0 with a new file.
                                if (Consts.isPartOfDataEqual(upgradeRawData, tempBin)) {
                                    // determine from the file size
                                    packetIndex = (int) (tempBin.getFileSize() / PAYLOAD_SIZE);
                                    if (packetIndex < maxPart && (tempBin.getFileSize() % PAYLOAD_SIZE > 0)) {
                                        packetIndex = 0;
                                    }

                                    if (DEBUG) Log.d(TAG, "getFileSize: " + tempBin.getFileSize() + ", packetIndex: " + packetIndex);
                                    checkTargetFile(packetIndex == 0);
                                    
                                } else {
                                    // data differs: recreate the workout file or delete the temp file
                                    if (Consts.nextAction == 4) {
                                        createGomoreWorkout();

                                    } else {
                                        // delete temp file
                                        deleteBinFile(UPGRADE_FW, _c_gatt, _bc02);
                                    }
                                    tempBin = null;
                                }

                            } else {
                                checkTargetFile(true);
                            }
                        }

                    } else {
                        // No file of that name exists on the watch, so a new one is created from
                        // packet 0.
                        _c_state = State_E.WRITE_A_NEW_FILE;
                        checkTargetFile(true);
                    }
                }
            }

        } else if (isNewState() && cmdId == CLOSE_FILE) {

            // After a close the file list is read again. This gives the 300-packet cycle:
            // dataWriteTest closes the file, the list shows 4800 bytes, packetIndex is recomputed
            // as 300, and sending continues with an append.
            SystemClock.sleep(100);

            // check if write bin finish
            if (packetIndex >= maxPart) {
                // Marks the transfer complete, so the next list reply goes to the checksum check
                // and then to unzip or init.
                _c_state = State_E.WRITE_BIN_FINISH;
            }

            readAllFileInfo(_c_gatt, _bc02);

        } else if (isNewState() && cmdId == BLE_CMD_FILE_CLOSE) {

            // The new-flow transfer ends the session when every packet is sent or the watch
            // answers with 2 bytes. Otherwise the file list is read again.
            if ((packetIndex >= maxPart) || (len == 2)) {
                _c_state = State_E.DOWNLOAD_FILE_FINISH;

                disconnect(false);
                return;

            } else {
                readAllFileInfo(_c_gatt, _bc02);
            }

        } else if (isNewState() && cmdId == DATA_WRITE) {

            if (DEBUG) Log.e(TAG, "DATA_WRITE package index error!!");

            // write a empty file, then read file info and keep writing bin file
            closeFile(_c_gatt, _bc02);

        } else if (isNewState() && cmdId == BLE_CMD_FILE_WRITE_DATA) {

            // A 7-byte reply reports a packet index error with two 3-byte fields. Sending rewinds
            // to the watch's index. Resends stop once indexErrorCount reaches 10, and nothing here
            // resets it. Any other reply is the acknowledgement after a 32-packet group and sends
            // the next packet.
            if (len == 7) {
                int errorIndex = Consts.byte2Int(values, 1, 3);
                int idxPkt = Consts.byte2Int(values, 4, 3);
                Log.e(TAG, "DATA_WRITE package index error! errorIndex: " + errorIndex + ", idxPkt: " + idxPkt);

                packetIndex = idxPkt;
                indexErrorCount++;

                if (indexErrorCount < 10) {
                    dataWriteTest("L: 969", true);
                }

            } else {
                dataWriteTest("L: 973", true);
            }

        } else if (isNewState() && cmdId == BLE_CMD_FILE_OPEN) {
            // A 10-byte reply carries the open result in byte 9; only 1 starts the data. A reply
            // of any other length also starts the data.
            if (len == 10) {
                SystemClock.sleep(100);

                int result = values[9];
                Log.e(TAG, "FILE_OPEN res: " + result);

                if (result == 1) {
                    dataWriteTest("L: 1095", true);

                } else {
                    Log.e(TAG, "FILE_OPEN failed!");
                }

            } else {
                SystemClock.sleep(100);

                dataWriteTest("L: 1102", true);
            }


        } else if (isNewState() && cmdId == UNZIP_FILE) {
            // After an unzip, job 3 becomes 7 and the temporary file is deleted. Job 14 only
            // becomes 7, with no delete.
            if (Consts.nextAction == 3) {
                Consts.nextAction = 7;

                debugBleStatus(getBleStatus());

                deleteTempBin(_c_gatt, _bc02);

            } else if (Consts.nextAction == 14) {
                Consts.nextAction = 7;

                debugBleStatus(getBleStatus());
            }

        } else if (isNewState() && cmdId == DELETE_FILE) {
            // With job 7 a delete leads to a reboot and the end of the session 1 s later. With job
            // 4 the session just ends. Otherwise the list is read again; this follows the delete
            // of a mismatched temporary file, so sending restarts with a new file.
            Log.e(TAG, "delete file>> " + Consts.nextAction);

            if (Consts.nextAction == 7) {
                reboot(_c_gatt, _bc02);
                _handler.postDelayed(_run_finish_connect, 1000);
                if ( _evt != null ) {
                    _evt.showMsg(_cxt.getString(R.string.device_upgrading));
                }

            } else if (Consts.nextAction == 4) {
                _handler.postDelayed(_run_finish_connect, 1000);

            } else {
                readAllFileInfo(_c_gatt, _bc02);
            }

        } else if  (isNewState() && cmdId == BLE_CMD_READ_FW_VERSION) {
            Log.e(TAG, "NEXT_CHECK_FIRMWARE_VERSION>> " + values.length);
            if (values.length >= 8) {
                // Bytes 1 to 6 are kept as the version string, decoded with the platform default
                // charset.
                byte[] dataArrays = Arrays.copyOfRange(values, 1, 7);
                String fileName = new String(dataArrays);

                Consts.watchFwVersion = fileName;

                debugBleStatus("FW version: " + Consts.byteArrayToHexString(values) + "\n");
                debugBleStatus("fileName: " + fileName + "\n");
                debugBleStatus("nextAction: " + Consts.nextAction + "\n");

                // Job 10 becomes 9, and prepareNextAction then starts the record download.
                if (Consts.nextAction == 10) {
                    Consts.nextAction = 9;

                    prepareNextAction();

                } else if (Consts.nextAction == 2) {
                    // Plain string ordering, e.g. "3.0.22" and "3.1.00" both sort after "3.0.21".
                    if (fileName.compareTo("3.0.21") > 0) {
                        Consts.autoLapNewFormat = true;
                    }
                    Log.e(TAG, "autoLapNewFormat>> " + Consts.autoLapNewFormat);
                    settingConfigRead(_c_gatt, _bc02);

                } else {
                    byte[] firstInfoArrays = Arrays.copyOfRange(values, 1, 8);
                    newState(State_E.FIRMWARE_VERSION_READ, firstInfoArrays);
                }

            } else {
                Log.e(TAG, "NEXT_CHECK_FIRMWARE_VERSION error!");
            }
            return;

        } else if  (isNewState() && cmdId == BLE_CMD_READ_GOMORE_ID) { // new cmd to read gomore info
            // Id packets are added to one object. A 2-byte packet ends the read, and the id is
            // then saved under the device address. Each packet of this reply posts another delayed
            // end of session.
            if (gomoreInfo == null) {
                debugBleStatus("new GomoreInfo" + "\n");
                gomoreInfo = new GomoreInfo();
            }

            if (values.length == 2) {
                gomoreInfo.parseSecretKey();
                newState(State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY, gomoreInfo);

                final String deviceId = gomoreInfo.getDeviceId();

                debugBleStatus("deviceId: " + deviceId + "\n");

                Log.e(TAG, "temp mac: " + connectDevice.getAddress() + ", deviceId: " + deviceId);

                _pref.setGomoreDeviceId(connectDevice.getAddress(), deviceId);

            } else {
                gomoreInfo.appendInfo(values);
            }

            Consts.nextAction = 9;
            _handler.postDelayed(_run_finish_connect, 5000);

        } else if  (isNewState() && cmdId == INIT_GOMORE_WORKOUT) {
            // A reply to the workout init ends the session 1 s later.
            _handler.postDelayed(_run_finish_connect, 1000);

        } else if  (isNewState() && cmdId == BLE_CMD_READ_REST_HR) {
            // Byte 1 carries the resting heart rate, passed to listeners as an Integer.
            byte rhr = values[1];
            newState(State_E.READ_REST_HR, (int)rhr);

        } else if  (isNewState() && cmdId == BLE_CMD_SETTING_CONFIG_WRITE) {
            // The raw reply to a settings write is broadcast for receivers elsewhere.
            refreshWatchSetting(values);
        }

        // Data stage. Command replies above do not return early (only the version reply does), so
        // a reply received in READ_FILE or READ_FILE_INFO also reaches this switch.
        switch (_c_state) {
            case READ_FILE:
                if (_fis == null) {
                    debugBleStatus("error! _fis null\n");
                    Log.e(TAG, "error! _fis null");
                    break;
                }

                FileInfo fi = _fis.get(_c_read_f_idx);

                if (fi == null) {
                    debugBleStatus("error! fi null>> " + _c_read_f_idx + "\n");
                    Log.e(TAG, "error! fi null >> " + _c_read_f_idx);
                    break;
                }

                try {
                    // Packets are kept in _hash by their first byte. A block ends on a packet from
                    // an indicating characteristic, or on a packet with index last-1 once _hash
                    // already holds last packets; last is 256 for full blocks and last_packet_num
                    // for the final one. That triggering packet is not stored.
                    int _last_read_packet_index = _hash.size();
                    int last_data_index = unsignedByteToInt(values[0]);
                    debugBleStatus(".");

                    int last_packet = (fi._c_blk_read >= fi.blk_num - 1) ? fi.last_packet_num : 256;

                    if ( ((characteristic.getProperties() & 0x20) > 0) ||
                        ((_last_read_packet_index >= last_packet) && (last_data_index == (last_packet - 1)))
                       ) {
                        Log.d("BLE_debug", "1");

                        int cur_pos = _info_buf.position();

                        // The final block may be shorter; lastPatch also makes sure the file is
                        // closed after it is written.
                        int nedsize = MW_WATCH_BLOCK_MAX;
                        boolean lastPatch = false;
                        if (fi._c_blk_read >= fi.blk_num - 1) {
                            nedsize = fi.last_blk_size;
                            lastPatch = true;
                        }

                        int bufsize = _hash.size();
                        int needq = (fi._c_blk_read >= fi.blk_num - 1) ? fi.last_packet_num : 256;
                        // With fewer packets than needed, the block is only logged and stays in
                        // _hash, and the watchdog will ask for it again.
                        if ( bufsize >= needq ) {

                            stopTimer("read done. L:1168");

                            _cur_read_size = _cur_read_size + nedsize;

                            if ( _evt != null ) {
                                // The per-file percent counts the blocks done before this one,
                                // e.g. finishing block 1 of a 10000-byte file gives
                                // 1*4864*100/10000 = 48. It goes into the text, and the variable
                                // is then reused for the overall percent.
                                int percent = fi._c_blk_read * MW_WATCH_BLOCK_MAX * 100 / fi.file_size;
                                String s = String.format(_read_format, _c_read_f_idx+1, fi.file_utc, percent);
                                percent = _total_size_to_read > 0 ? ((_cur_read_size * 100) / _total_size_to_read) : 0;
                                _evt.readFile(s, percent, fi.file_utc);
                            }

                            ByteBuffer buf = ByteBuffer.allocate(MW_WATCH_BLOCK_MAX);
                            int dataLen = 0;

                            int tot_size = _hash.size();
                            // Packets are copied in index order 0..needq-1. Each packet buffer is
                            // 19 bytes, so 256 of them fill the 4864-byte block exactly, while
                            // dataLen counts only the bytes received.
                            for (int i = 0; i < tot_size; i++) {
                                if (i < needq) {
                                    ByteBuffer bb = _hash.get(i);
                                    dataLen += bb.position();

                                    buf.put(bb.array());
                                    bb.clear();
                                }
                            }

                            fi._output_file_stream.write(buf.array(), 0, dataLen);
                            buf.clear();
                            _hash.clear();

                            _retry_file_read_num = 0;
                            fi._c_blk_read++;

                            fi._output_file_stream.flush();

                            // After the final block the stream is closed and the file marked
                            // finished, so createTrainingRecord will take it. The index moves on
                            // to the next file.
                            if (lastPatch == true) {
                                String path = fi._output_file.getAbsolutePath();
                                fi._output_file_stream.close();
                                fi._read_finished = true;
                                _c_read_f_idx++;

                                Log.d("BLE_debug", "file path : " + fi._output_file.getPath());
                            }

                            _info_buf.clear();

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            debugBleStatus("\n");
                            // Asks for the next block, the first block of the next file, or ends
                            // the session when no file is left.
                            writeCharacteristic2ReadFile(_c_gatt, characteristic);
                        } else {
                            debugBleStatus("bufsize < nedsize, " + bufsize + " < " + needq + "\n");
                        }
                    }  else {
                        Log.d("BLE_debug", "2");

                        // The index byte is stripped. A resent packet with the same index replaces
                        // its map entry, so it is not counted twice.
                        _info_buf.put(values, 1, values.length-1);
                        ByteBuffer bb = ByteBuffer.allocate(MW_WATCH_PACKET_MAX);
                        bb.put(values, 1, values.length-1);

                        int index = unsignedByteToInt(values[0]);
                        _hash.put(index, bb);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                break;
            case READ_FILE_INFO:
                // Table bytes collect here as 14-byte entries (2 index, 4 size, 8 timestamp
                // characters). Parsing runs as soon as a packet arrives on a characteristic with
                // the indicate property; packets from notify-only characteristics only collect.
                _info_buf.put(values);

                Log.e(TAG, "FileInfo: " + Consts.byteArrayToHexString(values));
                Log.e(TAG, "file_num: " + _info_buf.position()/(2+4+8));

                if ( ((characteristic.getProperties() & 0x20) > 0) ) {
                    parseFileInfo(characteristic);
                }
                break;
        }
    }

    /**
     * States in which replies are matched by command byte. The connection states and the two
     * download states are left out, so packets arriving in them are not taken for command replies.
     */
    private boolean isNewState() {
        return _c_state == State_E.PRE_CHECK_BIN
                || _c_state == State_E.WRITE_A_NEW_FILE
                || _c_state == State_E.UPGRADING
                || _c_state == State_E.WRITE_BIN_FINISH
                || _c_state == State_E.TRANSFER_DATA
                || _c_state == State_E.READ_BIN_FILE

                || _c_state == State_E.SETTING_CONFIG_READ
                || _c_state == State_E.SETTING_CONFIG_WRITE
                || _c_state == State_E.FIRMWARE_VERSION_READ
                || _c_state == State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY
                || _c_state == State_E.FIRMWARE_VERSION_READ_BEFORE_GOMORE
                || _c_state == State_E.READ_REST_HR
                || _c_state == State_E.DOWNLOAD_FILE_FINISH;
    }

    /**
     * Passes a finished result to the listener without changing _c_state.
     */
    void newState(State_E state, Object obj) {
        Log.e(TAG, "newState " + state + ", " + _evt);
        if ( _evt != null ) {
            _evt.newState(state, obj);
        }
    }

    /**
     * Packets of the block being downloaded, keyed by packet index 0..255; cleared after each
     * complete block.
     */
    Map<Integer, ByteBuffer> _hash = new HashMap<Integer, ByteBuffer>();

    /**
     * Decodes the collected table and selects records newer than the last upload time. If any
     * remain, it switches to READ_FILE and requests block 0 of the first one. Otherwise it moves
     * on to the device id check. The count uses whole entries only, e.g. 42 bytes give 3 and a
     * trailing partial entry is ignored.
     */
    void parseFileInfo(BluetoothGattCharacteristic gc) {
        int cnt = _info_buf.position()/(2+4+8);

        int CurrentIdx = 0;

        _total_size_to_read = 0;
        _cur_read_size = 0;
        ArrayList<FileInfo> fi_ary = new ArrayList<FileInfo>();
        if (DEBUG) Log.i(TAG, "Total record number: " + cnt);

        fileInfos = new ArrayList<FileInfo>();
        // get attribute of each record
        for(int i=0; i < cnt; i++ ) {
            FileInfo fi = new FileInfo();
            byte []b = new byte[2];
            int hex = 1;
            for (int idx = 0; idx < 2; idx++) {
                int idx_val = unsignedByteToInt(_info_buf.get(CurrentIdx));
                fi.idx += idx_val * hex;
                b[idx] = _info_buf.get(CurrentIdx++);
            }

            // The two index bytes copied into b are decoded by Consts.byte2Int, and this value
            // replaces the sum built in the loop above.
            fi.idx = Consts.byte2Int(b, 0,2);
            if (DEBUG) Log.d(TAG, "new fi.idx: "+fi.idx);

            if (DEBUG) Log.d(TAG, "fi.idx: "+fi.idx);
            // skip entries with an out-of-range index
            if ( fi.idx > cnt ) { CurrentIdx += 4 + 8; continue; }

            // Little-endian size: bytes 10 27 00 00 give 0x2710 = 10000.
            hex = 1;
            for (int idx = 0; idx < 4; idx++) {
                int idx_val = unsignedByteToInt(_info_buf.get(CurrentIdx));
                fi.file_size += idx_val * hex;

                hex <<= 8;
                CurrentIdx++;
            }
            if (DEBUG) Log.d(TAG, "fi.file_size: "+fi.file_size);

            // Eight single-byte characters that form a hexadecimal timestamp in seconds.
            for (int idx = 0; idx < 8; idx++) {
                fi.file_utc += (char)(_info_buf.get(CurrentIdx++) & 0xFF);
            }

            fileInfos.add(fi);

            long utc = Long.parseLong(fi.file_utc, 16);
            // Only entries newer than the last upload and with at least one block are downloaded;
            // a 0-byte record has blk_num 0 and is skipped.
            if ( utc > _last_upload_time ) {
                fi.file_id = new BigInteger(fi.file_utc, 16).longValue();
                fi.calc();

                String needUploadTimeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(utc * 1000)).toString();
                debugBleStatus("needUpload>> " + needUploadTimeStr + "\n");

                String msg = "idx: " + fi.idx + ", size: " + fi.file_size + ", name: " + fi.file_utc;
                debugBleStatus(msg + "\n");

                Log.e(TAG, "DebugUpload fi.blk_num>> " + fi.blk_num);
                if (fi.blk_num > 0) {
                    fi_ary.add(fi);
                    _total_size_to_read += fi.file_size;
                }
            }
        }

        // Cleared before the download starts, because the same buffer then collects block
        // payloads.
        _info_buf.clear();

        if (fi_ary.size() > 0) {
            changeState(State_E.READ_FILE);

            _fis = fi_ary;
            _c_read_f_idx = 0;

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writeCharacteristic2ReadFile(_c_gatt, _bc02);
            _c_read_gc = gc;

        } else {
            if (fileInfos != null) {
                debugBleStatus("fileInfos: " + fileInfos.size() + "\n");
            }

            debugBleStatus("Upload record finish" + "\n");
            // record Gomore device id
            prepareRecordGomoreDeviceId();
        }
    }

    /**
     * Reads the device id only when the stored version sorts at or after "3.0.07" and no id is
     * stored yet for this device's address. Otherwise the session ends.
     */
    private void prepareRecordGomoreDeviceId() {
        boolean readGomore = false;

        if (Consts.watchFwVersion != "" && Consts.watchFwVersion.compareTo("3.0.07") >= 0) {
            readGomore = true;
            Log.e(TAG, "readGomore1");
        }

        if (connectDevice != null) {
            // check current device Id exist
            String deviceId = _pref.getGomoreDeviceId(connectDevice.getAddress());
            Log.e(TAG, "getGomoreDeviceId: " + deviceId);

            if (!TextUtils.isEmpty(deviceId)) {
                readGomore = false;
            }
        }

        Log.e(TAG, "prepareRecordGomoreDeviceId: " + readGomore);

        if (readGomore) {
            Consts.nextAction = 8;
            prepareNextAction();

        } else {
            disconnect(false);
        }
    }

    /**
     * Two lower-case hex digits per byte, e.g. {0x03, 0x0A} gives "030a".
     */
    String byteArrayToHexString( byte []b) {
        StringBuffer sb = new StringBuffer();
        int i;
        for(int n=0; n < b.length; n++) {
            i = b[n] & 0xff;
            if ( i < 16 ) sb.append("0");
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    /**
     * Download watchdog. Each tick counts one second without incoming data, and incoming packets
     * and new commands reset the count.
     */
    Timer _timer = null;
    int _nTimerCnt = 0;

    /**
     * Only one timer runs at a time; a second call just resets the count. The first tick comes
     * after 1 s.
     */
    private void startTimer(String fromWhere) {
        Log.e(TAG, "DebugTime startTimer from: " + fromWhere);

        _nTimerCnt = 0;
        if ( _timer == null ) {
            _timer = new Timer(true);
            _timer.schedule( new updateTimeTask() , 1000, 1000);           // 1s
        }
    }

    private void stopTimer(String fromWhere) {
        Log.e(TAG, "DebugTime stopTimer from: " + fromWhere);

        if ( _timer != null ) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Called from the timer thread after more than 5 quiet ticks, about 6 s. The first timeout
     * while reading the table is not broadcast. A device id read ends the session. States other
     * than the two download states only get the log.
     */
    private void overTimeNoResponse() {
        Boolean record_log = true;
        Log.e(TAG, "overTimeNoResponse _c_state: " + _c_state + ", _retry_file_info_read_num: " + _retry_file_info_read_num);

        if (_c_state == State_E.READ_FILE_INFO && _retry_file_info_read_num == 0) {
            record_log = false;
        }

        if (_c_state == State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY) {
            disconnect(false);
            return;
        }

        if ( record_log ) {
            debugBleStatus("timeout: " + _c_state + "\n");
        }

        switch (_c_state) {
            case READ_FILE_INFO:
                // The table request is repeated up to 6 times: counts 0 to 5 each resend, and the
                // next timeout disconnects.
                if (_retry_file_info_read_num  > 5) {
                    disconnect(false);
                } else {
                    _retry_file_info_read_num++;
                    _info_buf.clear();
                    writeCharacteristic2ReadFileNumSize(_c_gatt, _bc02);
                }
                break;
            case READ_FILE:
                Log.e(TAG, "_retry_file_read_num>> " + _retry_file_read_num);

                // The same block is requested again up to 9 times: counts 0 to 8.
                if (_fis != null && _fis.size() > 0  && _c_read_f_idx < _fis.size() && _retry_file_read_num <= 8) {
                    _retry_file_read_num++;
                    _info_buf.clear();
                    writeCharacteristic2ReadFile(_c_gatt, _bc02);
                }
                else {
                    Log.e(TAG, "_c_read_f_idx: " + _c_read_f_idx + ", _fis.size(): " + _fis.size());

                    // The next file is then tried. The file left behind is never marked finished,
                    // so no Training is created for it.
                    if (_c_read_f_idx < _fis.size()) {
                        _c_read_f_idx++;
                        _retry_file_read_num = 0;
                        _info_buf.clear();
                        writeCharacteristic2ReadFile(_c_gatt, _bc02);
                    } else {
                        disconnect(false);
                    }
                }
                break;
        }
    }

    /**
     * Lets callers send raw commands. A settings write first switches to SETTING_CONFIG_WRITE, so
     * the reply is broadcast by refreshWatchSetting. Returns false when the connection or _bc02 is
     * not set, or when the write could not be queued.
     */
    public boolean sendCommand(byte[] writeValue) {
        if (_c_gatt != null && _bc02 != null) {
            if (unsignedByteToInt(writeValue[0]) == BLE_CMD_SETTING_CONFIG_WRITE) {
                _c_state = State_E.SETTING_CONFIG_WRITE;
            }

            return writeCommand(writeValue, _c_gatt, _bc02);
        }
        return false;
    }

    /**
     * Complete content being sent to the watch. maxPart, getPartOfFirmwareByte and the checksum
     * check all work from it.
     */
    byte[] upgradeRawData = null;

    /**
     * Loads the file from the M1 folder. The double-bank flow opens the target on the watch by
     * name without extension, e.g. "tempfile.zip" becomes "tempfile", in MWOS or, for job 15,
     * TRACKS. The older flow first reads the file list to find a partial copy. If reading fails,
     * nothing is sent.
     */
    private void prepareFWRawData(String fileName, boolean doubleBank) {
        Log.e(TAG, "prepareFWRawData: " + fileName + ", newFlow: " + doubleBank);

        try {
            String target = _pref.getM1Folder() + File.separator + fileName;
            Log.e(TAG, "    >> " + target);
            File file = new File(target);
            upgradeRawData = UtilsMgr.getFile(new FileInputStream(file));

            calculateMaxPart();

            if (doubleBank) {
                String targetFileName = file.getName();
                int pos = targetFileName.lastIndexOf(".");
                if (pos > 0) {
                    targetFileName = targetFileName.substring(0, pos);
                }

                int targetFileType = Consts.UPLOAD_FILE_TYPE_FW;
                String targetFolder = "MWOS";
                if (Consts.nextAction == 15) {
                    targetFileType = Consts.UPLOAD_FILE_TYPE_ROUTE;
                    targetFolder = "TRACKS";
                }

                fileOpen(targetFileType, targetFileName, targetFolder, _c_gatt, _bc02);

            } else {
                readAllFileInfo(_c_gatt, _bc02);
                startRetryTimer();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the previous upgradeRawData when Consts.initWorkoutData is null. The older flow then
     * decides from the watch's file list between create, append or init.
     */
    private void setupGomoreWorkout() {
        targetFileName = GOMORE_WORKOUT;

        if (Consts.initWorkoutData != null) {
            upgradeRawData = Consts.initWorkoutData;
        }

        Log.e(TAG, "setupGomoreWorkout: " + Consts.byteArrayToHexString(upgradeRawData));

        calculateMaxPart();

        readAllFileInfo(_c_gatt, _bc02);
    }

    /**
     * Same as the workout setup but for the bm2 file and Consts.gomoreLicense.
     */
    private void setupGomoreLicense() {
        targetFileName = GOMORE_LICENSE;

        if (Consts.gomoreLicense != null) {
            upgradeRawData = Consts.gomoreLicense;
        }

        Log.e(TAG, "setupGomoreLicense: " + Consts.byteArrayToHexString(upgradeRawData));

        calculateMaxPart();

        readAllFileInfo(_c_gatt, _bc02);
    }

    /**
     * Starts the record download. The table request is written directly, and the watchdog retries
     * it on silence.
     */
    public void readFileInfo() {
        changeState(State_E.READ_FILE_INFO);

        writeCharacteristic2ReadFileNumSize(_c_gatt, _bc02);

        Time now = new Time();
        now.setToNow();

        _last_read_time = now.toMillis(true);

        _c_read_gc = _bc02;

        startTimer("readFileInfo");
    }

    private boolean isMwWatch2() {
        return TextUtils.equals(connectDevice.getName(), "MW2 Watch") || TextUtils.equals(connectDevice.getName(), "MW3 Watch");
    }

    /**
     * Starts the job in Consts.nextAction. Job 1 on the two named models first becomes 10
     * (firmware version), and the version reply sets 9 to start the download. Values not listed do
     * nothing. Nothing happens when the connection or _bc02 is missing.
     */
    public void prepareNextAction() {
        Log.e(TAG, "prepareNextAction: " + Consts.nextAction + ", _c_gatt: " + _c_gatt + ", _bc02: " + _bc02);
        debugBleStatus(getBleStatus());

        if (_c_gatt == null || _bc02 == null) {
            Log.e(TAG, "Error!!! _c_gatt: " + _c_gatt + ", _bc02: " + _bc02);
            return;
        }

        if (isMwWatch2() && Consts.nextAction == 1) {
            Consts.nextAction = 10;
            debugBleStatus(getBleStatus());
            Log.e(TAG, "NEXT_CHECK_FIRMWARE_VERSION");
        }

        if (Consts.nextAction == 3) {
            prepareFWRawData("tempfile.zip", false);

        } else if (Consts.nextAction == 14) {
            prepareFWRawData("tempfile.zip", true);

        } else if (Consts.nextAction == 4) {
            setupGomoreWorkout();

        } else if (Consts.nextAction == 5) {
            setupGomoreLicense();

        } else if (Consts.nextAction == 1 || Consts.nextAction == 9) {
            readFileInfo();

        } else if (Consts.nextAction == 6 || Consts.nextAction == 10 || Consts.nextAction == 2) {
            firmwareVersionRead(_c_gatt, _bc02);

        } else if (Consts.nextAction == 8) {
            readGomoreDeviceId(_c_gatt, _bc02);

        } else if (Consts.nextAction == 11) {
            readRestHr(_c_gatt, _bc02);

        } else if (Consts.nextAction == 13) {
            testXml(_c_gatt, _bc02);

        } else if (Consts.nextAction == 15 && Consts.targetFileName != "") {
            prepareFWRawData(Consts.targetFileName, true);
        }
    }

    /**
     * Bound to the Looper of the thread that builds this object, which must have one; the delayed
     * session ends run there.
     */
    private Handler _handler = new Handler();

    /**
     * Every command except the direct download requests passes through here. It resets both timer
     * counts, records the command for resending, and picks the write type.
     */
    private boolean writeCommand(byte[] writeValue, BluetoothGatt gatt, BluetoothGattCharacteristic bc) {
        Log.e(TAG, "writeCommand " + byteArrayToHexString(writeValue));

        if (gatt == null) {
            Log.e(TAG, "Gatt error! check gatt");
            return false;
        }

        if (bc == null) {
            Log.e(TAG, "Gatt error! check characteristic");
            return false;
        }

        // Once a write fails to queue, writeStatus stays false, and every later call returns false
        // without writing until the pending write completes or a new connection starts.
        if (!writeStatus) {
            Log.e(TAG, "Characteristic writeStatus: " + writeStatus);
            return false;
        }

        int cmdId = unsignedByteToInt(writeValue[0]);

        _nTimerCnt = 0;
        retryTimer = 0;
        hasBleResponse = false;

        // Close commands are not recorded, so the retry timer never resends them.
        if (cmdId != CLOSE_FILE && cmdId != BLE_CMD_FILE_CLOSE) {
            retryCommand = writeValue;
        }

        // File open keeps whatever write type was last set and gets no pre-write delay. Data
        // packets go without response; other commands use the default type.
        if (cmdId != BLE_CMD_FILE_OPEN) {
            SystemClock.sleep(DELAY_WRITE);

            if (cmdId ==  DATA_WRITE || cmdId == DATA_APPEND_WRITE) {
                bc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            } else {
                bc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
        }

        boolean result1 = bc.setValue(writeValue);
        boolean result2 = gatt.writeCharacteristic(bc);

        if (!result1 || !result2) {
            if (_c_state == State_E.UPGRADING && (cmdId != CLOSE_FILE || cmdId != UNZIP_FILE)) {
                _c_state = State_E.UNKNOWN_ERROR;
                closeFile(_c_gatt, _bc02);
            }
        }

        // Only the queueing result matters here; the outcome of the write itself arrives in
        // onCharacteristicWrite.
        writeStatus = result2;

        return writeStatus;
    }

    /**
     * True only when the watch reports a non-zero checksum equal to the one computed over
     * upgradeRawData; a checksum of 0 never counts as complete.
     */
    private boolean checkTempBinFinish() {
        boolean result = false;

        long checksumTemp = 0;
        long checksumRaw = 0;
        if (tempBin != null && upgradeRawData != null) {
            checksumTemp = tempBin.getCheckSum();

            checksumRaw = Consts.calculateCheckSum(upgradeRawData);


            if (checksumTemp > 0 && checksumTemp == checksumRaw) {
                result = true;
            }
        }

        Log.d(TAG, "checkTempBinFinish result: " + result + ", checksumTemp: " + checksumTemp + ", checksumRaw: " + checksumRaw);

        return result;
    }

    /**
     * Creates or appends the target file for jobs 3, 4, 5 and 13, with job 13 using the firmware
     * name. Other jobs do nothing here. Nothing is sent without data.
     */
    private void checkTargetFile(boolean create) {
        if (upgradeRawData == null) {
            Log.e(TAG, "upgradeRawData null");
            return;
        }

        if (create) {
            if (Consts.nextAction == 3) {
                createFWBin();

            } else if (Consts.nextAction == 4) {
                createGomoreWorkout();

            } else if (Consts.nextAction == 5) {
                createGomoreLicense();

            } else if (Consts.nextAction == 13) {
                createFWBin();
            }

        } else {
            if (Consts.nextAction == 3) {
                appendFWBin();

            } else if (Consts.nextAction == 4) {
                appendGomoreChechsum();

            } else if (Consts.nextAction == 5) {
                appendGomoreLicense();

            } else if (Consts.nextAction == 13) {
                appendFWBin();
            }
        }
    }

    private void createFWBin() {
        Log.d(TAG, "createFWBin");
        createNewFile(UPGRADE_FW, _c_gatt, _bc02);
    }

    private void createGomoreWorkout() {
        Log.e(TAG, "createGomoreWorkout");
        createNewFile(GOMORE_WORKOUT, _c_gatt, _bc02);
    }

    private void createGomoreLicense() {
        Log.e(TAG, "createGomoreLicense");
        createNewFile(GOMORE_LICENSE, _c_gatt, _bc02);
    }

    private void appendFWBin() {
        Log.d(TAG, "appendFWBin");
        appendData(UPGRADE_FW, _c_gatt, _bc02);
    }

    private void appendGomoreChechsum() {
        Log.d(TAG, "appendGomoreChechsum");
        appendData(GOMORE_WORKOUT, _c_gatt, _bc02);
    }

    private void appendGomoreLicense() {
        Log.d(TAG, "appendGomoreLicense");
        appendData(GOMORE_LICENSE, _c_gatt, _bc02);
    }

    /**
     * Number of 16-byte packets, rounded up: 100 bytes give 6 full packets plus one of 4, so 7.
     */
    int maxPart = 0;

    private void calculateMaxPart() {

        if (upgradeRawData != null) {
            maxPart = upgradeRawData.length / PAYLOAD_SIZE;

            if (upgradeRawData.length % PAYLOAD_SIZE > 0) {
                maxPart += 1;
            }
        }
    }

    int packetIndex = 0;

    /**
     * Returns 16 bytes for each packet except a short last one: index 6 of 100 bytes gives bytes
     * 96..99. Without data it returns 16 zero bytes.
     */
    private byte[] getPartOfFirmwareByte(int index) {
        byte[] result = new byte[16];

        if (upgradeRawData != null) {
            int startPos = index * PAYLOAD_SIZE;
            int len = PAYLOAD_SIZE;

            if (index == maxPart - 1) {
                int lastLen = upgradeRawData.length % PAYLOAD_SIZE;
                if (lastLen > 0) {
                    len = lastLen;
                }
            }

            result = Arrays.copyOfRange(upgradeRawData, startPos, startPos + len);
        }

        return result;
    }

    /**
     * Resend watchdog for the upload flows. retryCommand is the last recorded command, and
     * retryTimer counts ticks since the last write.
     */
    Timer timerRetry = null;
    int retryCount = 0;
    int retryTimer = 0;
    byte[] retryCommand = null;

    /**
     * Only one timer runs at a time; a repeat call just resets the tick count.
     */
    private void startRetryTimer() {
        retryTimer = 0;
        if ( timerRetry == null ) {
            timerRetry = new Timer(true);
            timerRetry.schedule( new retryTimerTask() , 1000, 1000);           // 1s
        }
    }

    private void stopRetryTimer() {
        if ( timerRetry != null ) {
            timerRetry.cancel();
            timerRetry = null;
        }
    }

    /**
     * Once more than 3 ticks (about 4 s) pass with a command recorded and no response flag set,
     * the command is resent. After 3 resends the timer cancels itself. Nothing here resets
     * retryCount.
     */
    public class retryTimerTask extends TimerTask {
        @Override
        public void run() {
            retryTimer ++;

            if (retryCommand != null) {
                if (retryTimer > 3) {
                    Log.e(TAG, "retryTimerTask retryTimer: " + retryTimer + ", hasBleResponse: " + hasBleResponse + ", retryCount: " + retryCount + ", retryCommand: " + byteArrayToHexString(retryCommand));

                    retryTimer = 0;
                    if (!hasBleResponse) {
                        if (retryCount < 3 && retryCommand != null) {
                            Log.e(TAG, "retryCommand command!");
                            writeCommand(retryCommand, _c_gatt, _bc02);

                        } else {
                            timerRetry.cancel();
                            timerRetry = null;
                        }
                        retryCount++;
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer thread, so overTimeNoResponse and everything it calls run there too.
     */
    public class updateTimeTask extends TimerTask {
        @Override
        public void run() {
            _nTimerCnt++;
            Log.e(TAG, "updateTimeTask _nTimerCnt: " + _nTimerCnt);
            if ( _nTimerCnt > 5 ) {
                _nTimerCnt = 0;
                overTimeNoResponse();
            }
        }
    }

    /**
     * Little-endian, truncated to byteNum bytes: 300 with 3 bytes gives 2c 01 00.
     */
    private byte[] getPacketIndex(int index, int byteNum) {
        byte[] packetNo = new byte[byteNum];

        for (int i=0; i<byteNum; ++i) {
            packetNo[i] = (byte)index;
            index = index >> 8;
        }

        return packetNo;
    }

    int indexErrorCount = 0;
    /**
     * Share of packets already sent, e.g. packetIndex 150 of maxPart 300 gives 50.
     */
    public int getUpgradePercent() {

        if (packetIndex > 0 && maxPart > 0) {
            return (packetIndex * 100) / maxPart;

        } else {
            return 0;
        }
    }

    boolean hasBleResponse = false;
    /**
     * Set when the file list shows a partial copy. It stops the 300-packet close from firing on
     * the first packet after a resume.
     */
    boolean resumeUpgrade = false;

    /**
     * Sends the packet at packetIndex and advances it; append selects the FILE_WRITE_DATA flow. In
     * the older flow the file is closed after every 300 packets (4800 bytes) so the watch can
     * confirm the size before sending continues. Once all packets are sent, the matching close
     * command goes out instead. fromWhere is only logged.
     */
    private void dataWriteTest(String fromWhere, boolean append) {
        if (upgradeRawData == null) {
            return;
        }

        Log.i(TAG, "dataWriteTest " + packetIndex + "/" + maxPart + ", from: " + fromWhere + ", newFlow: " + append);
        if (packetIndex < maxPart) {
            if ((packetIndex) == 0) {
                writeTime = System.currentTimeMillis();
            }

            byte[] payload = getPartOfFirmwareByte(packetIndex);

            if (packetIndex % 32 == 31) {
                retryCommand = payload;
            }

            writeDataSize += payload.length;

            if (append) {
                dataWrite(payload, _c_gatt, _bc02, append);

            } else if (!resumeUpgrade && packetIndex > 0 && packetIndex % 300 == 0) {
                closeFile(_c_gatt, _bc02);

            } else {

                resumeUpgrade = false;
                dataWrite(payload, _c_gatt, _bc02, append);
            }

            packetIndex ++;

        } else {
            if (writeTime > 0) {
                Log.e(TAG, "dataWriteTest done. Size: " + Consts.getFileSize(writeDataSize) + ", processTime: " + Consts.processTime(writeTime));
            }

            if (append) {
                fileClose(targetFileType, targetFileName, targetFolder, _c_gatt, _bc02);

            } else {
                closeFile(_c_gatt, _bc02);
            }
        }
    }

    /**
     * False while a write has been queued and not yet confirmed; writeCommand refuses new commands
     * until then.
     */
    boolean writeStatus = true;

    /**
     * Start time and byte count of an upload, used only for the log.
     */
    long writeTime = 0;
    long writeDataSize = 0;

    /**
     * Switches to PRE_CHECK_BIN first so that the list replies are handled by the command branch.
     */
    private void readAllFileInfo(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        // set flag
        _c_state = State_E.PRE_CHECK_BIN;
        writeCommand(new byte[] { READ_ALL_FILE_INFO }, gatt, gc);
    }

    /**
     * Command 0x12 followed by the name padded to 8 bytes.
     */
    private void createNewFile(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { WRITE_TO_A_NEW_FILE });
            bout.write(genFileName(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    /**
     * Request layout: 0x30, file type, 8-byte folder, 8-byte name, 18 bytes in all. The target is
     * remembered because fileClose must repeat the same fields.
     */
    private void fileOpen(int fileType, String fileName, String folder, BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        targetFileName = fileName;
        targetFileType = fileType;
        targetFolder = folder;

        _c_state = State_E.WRITE_A_NEW_FILE;

        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { BLE_CMD_FILE_OPEN });
            bout.write(new byte[] { (byte) fileType });

            Log.e(TAG, "fileOpen fileType: " + fileType + ", fileName: " + fileName + ", folder: " + folder);

            bout.write(genFileName(folder));
            bout.write(genFileName(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    /**
     * Command byte, 3-byte little-endian packet index and up to 16 data bytes: at most 20 bytes,
     * which fits one write with the default 23-byte ATT MTU.
     */
    private void dataWrite(byte[] payload, BluetoothGatt gatt, BluetoothGattCharacteristic gc, boolean append) {
        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            if (append) {
                bout.write(new byte[] { BLE_CMD_FILE_WRITE_DATA });
            } else {
                bout.write(new byte[] { DATA_WRITE });
            }

            bout.write(getPacketIndex(packetIndex, 3));
            bout.write(payload);
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    private void closeFile(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        writeCommand(new byte[]{CLOSE_FILE}, gatt, gc);
    }

    /**
     * Same layout as fileOpen with 0x32. The target fields are cleared afterwards, so a second
     * close would send empty names.
     */
    private void fileClose(int fileType, String fileName, String folder, BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { BLE_CMD_FILE_CLOSE });
            bout.write(new byte[] { (byte) fileType });

            Log.e(TAG, "fileClose fileType: " + fileType + ", fileName: " + fileName + ", folder: " + folder);

            bout.write(genFileName(folder));
            bout.write(genFileName(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);

        resetFileInfo();
    }

    private void resetFileInfo() {
        targetFileName = "";
        targetFolder = "";
        targetFileType = 0;
    }

    /**
     * Unlike createNewFile, the name is sent as raw UTF-8 without padding to 8 bytes.
     */
    private void appendData(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        _c_state = State_E.UPGRADING;

        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { DATA_APPEND_WRITE });
            bout.write(fileName.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    private void changeFileName(String oldName, String newName, BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { CHANGE_FILE_NAME });
            bout.write(oldName.getBytes("UTF-8"));
            bout.write(newName.getBytes("UTF-8"));

        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    /**
     * The session end is posted by the DELETE_FILE handler right after this write.
     */
    private void reboot(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        Log.e(TAG, "prepare reboot...");
        writeCommand(new byte[]{REBOOT}, gatt, gc);
    }

    private void gomoreInitWorkout(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        Log.e(TAG, "gomoreInitWorkout");
        writeCommand(new byte[]{INIT_GOMORE_WORKOUT}, gatt, gc);
    }

    private void gomoreInitLicense(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        Log.e(TAG, "gomoreInitLicense");
        writeCommand(new byte[]{INIT_GOMORE_LICENSE}, gatt, gc);
    }

    private void deleteTempBin(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        deleteBinFile(UPGRADE_FW, gatt, gc);
    }

    /**
     * Command 0x18 followed by the padded name. The reply is handled in the DELETE_FILE branch,
     * based on the current job.
     */
    private void deleteBinFile(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { DELETE_FILE });
            bout.write(genFileName(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    // fileName 8 byte
    private byte[] genFileName(String name) {
        // Names longer than 8 UTF-8 bytes make ByteBuffer.put throw BufferOverflowException, which
        // the catch below does not handle.
        Log.e(TAG, "genFileName: " + name);
        ByteBuffer bb = ByteBuffer.allocate(8);
        try {
            final byte[] tfn = name.getBytes("UTF-8");
            bb.put(tfn);
            if (tfn.length < 8) {
                final int iz = 8 - tfn.length;
                for (int i = 0; i < iz; i ++) {
                    bb.put((byte) 0);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bb.array();
    }

    /**
     * The name goes unpadded. The reply is handled in the UNZIP_FILE branch, which moves the job
     * to 7.
     */
    private void unzipTempBin(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        _c_state = State_E.UPGRADING;

        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { UNZIP_FILE });
            bout.write(fileName.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    /**
     * Each single-byte read below first sets the state in which its reply is matched by
     * isNewState.
     */
    private void settingConfigRead(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        _c_state = State_E.SETTING_CONFIG_READ;

        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { BLE_CMD_SETTING_CONFIG_READ });
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    private void firmwareVersionRead(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        _c_state = State_E.FIRMWARE_VERSION_READ;

        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { BLE_CMD_READ_FW_VERSION });
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    private void readGomoreDeviceId(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        _c_state = State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY;

        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { BLE_CMD_READ_GOMORE_ID });
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    private void readRestHr(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        _c_state = State_E.READ_REST_HR;

        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { BLE_CMD_READ_REST_HR });
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    /**
     * Sends a single byte whose reply no branch in SaveReceiveData handles.
     */
    private void testXml(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
        final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(new byte[] { 0x66 });
        } catch (IOException e) {
            e.printStackTrace();
        }

        writeCommand(bout.toByteArray(), gatt, gc);
    }

    /**
     * Text for the debug broadcast. Jobs 12, 13, 15 and unknown values give only the newline.
     */
    private String getBleStatus() {
        String status = "";
        switch (Consts.nextAction) {
            case 1:
                status = "upload record";
                break;
            case 2:
                status = "modify setting";
                break;
            case 3:
                status = "firmware upgrade";
                break;
            case 4:
                status = "gomore init workout";
                break;
            case 5:
                status = "gomore init license";
                break;
            case 6:
                status = "read firmware version";
                break;
            case 7:
                status = "firmware upgrade finish";
                break;
            case 8:
                status = "read gomore device id, secret key";
                break;
            case 9:
                status = "upload record new ";
                break;
            case 10:
                status = "check firmware version";
                break;
            case 11:
                status = "read rest hr";
                break;
            case 14:
                status = "firmware upgrade new";
                break;
            default:
                break;
        }

        return status + "\n";
    }

    /**
     * States not listed give an empty string, so changeState then broadcasts nothing visible.
     */
    private String getStatusString(State_E status) {
        String string = "";
        switch (status) {
            case NOT_CONNECTED:
                string = _cxt.getString(R.string.mwwatch_not_connect);
                break;
            case CONNECTING:
                string = _cxt.getString(R.string.mwwatch_not_connect);
                break;
            case CONNECTED:
                string = _cxt.getString(R.string.mwwatch_connected);
                break;
            case ENABLE_SERVICE:
                string = _cxt.getString(R.string.mwwatch_enable_service);
                break;
            case READ_FILE_INFO:
                string = _cxt.getString(R.string.mwwatch_read_file_info);
                break;
            case READ_FILE:
                string = _cxt.getString(R.string.mwwatch_read_file);
                break;
            default:
                return "";
        }

        return string + "\n";
    }


    /**
     * Sent for state changes, commands and every data packet (a single "."), so receivers get a
     * steady stream during downloads.
     */
    private void debugBleStatus(String status) {
        Intent intent = new Intent();
        intent.setAction("DEBUG_BLE_STATUS");
        intent.putExtra("DEBUG_BLE_STATUS", status);
        _cxt.sendBroadcast(intent);
    }

    long tempTime = 0;
    /**
     * Latest entry from the file list whose name matched the target; cleared after a mismatch.
     */
    MwBinInfo tempBin = null;
    ArrayList<Integer> tempPackageIndex = null;

    /**
     * Created on the first config packet and reused by later reads, which keep appending to the
     * same object.
     */
    private WatchSettingConfig settingConfig = null;

    /**
     * Passes the raw settings-write reply on as a byte array extra, with no parsing here.
     */
    private void refreshWatchSetting(byte[] values) {
        Intent intent = new Intent();
        intent.setAction("PREF_WATCH_SETTING_REFRESH");
        intent.putExtra("PREF_WATCH_SETTING_REFRESH", values);
        _cxt.sendBroadcast(intent);
    }
}
