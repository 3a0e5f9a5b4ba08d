/*
 * Sorts devices by RSSI in descending order, so -40 comes before -70.
 */
package com.miviria.m1app.datas;

import java.util.Comparator;

public class MWDeviceRssiComparator implements Comparator<MWBleDevice> {

    @Override
    public int compare(MWBleDevice lhs, MWBleDevice rhs) {
        return rhs.getRssi() - lhs.getRssi();
    }
}
