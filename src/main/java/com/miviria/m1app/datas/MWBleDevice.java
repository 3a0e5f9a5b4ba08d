package com.miviria.m1app.datas;

import android.bluetooth.BluetoothDevice;

/**
 * A watch heard in a BLE scan: the device, its signal strength in dBm and the icon for its model
 * (0 when there is none).
 */
public class MWBleDevice {
    private BluetoothDevice device;
    /**
     * RSSI in dBm is normally negative. A value nearer 0 is a stronger signal, so -50 is stronger
     * than -90.
     */
    private int rssi;
    private int resId;

    public MWBleDevice(BluetoothDevice device, int rssi, int resId) {
        this.device = device;
        this.rssi = rssi;
        this.resId = resId;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public int getResId() {
        return resId;
    }
}
