/*
 * Shows a list of Bluetooth devices that can be picked as a GPS watch, and reports the tapped
 * device to an Event callback. The constructor inflates the root layout and attaches one adapter
 * to its list. Each call to addDevice adds a row unless an equal device is already listed. A tap
 * on a row first dismisses the dialog given through setSimpleDlg, if there is one. It then records
 * the row's holder in _selected and calls Event.select with its device.
 */
package com.miviria.m1app.views;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.util.ArrayList;

public class GPSWatchSelectView {
    /**
     * One list entry, made for each distinct device by the adapter's addDevice.
     */
    static class DeviceHolder {
        public boolean _selected = false;
        public BluetoothDevice _device = null;
    }

    /**
     * Called from a row's click listener with the tapped device, after any attached dialog has
     * been dismissed.
     */
    public interface Event {
        public void select(BluetoothDevice device);
    };

    SimpleDlg _simple_dlg;
    /**
     * Holder of the most recently tapped row; null until the first tap.
     */
    DeviceHolder _selected = null;
    Context _cxt;
    Event _evt;
    LinearLayout _parent_view;
    ListView _gps_watch_list_view;
    LeDeviceListAdapter _gps_watch_list_adapter;

    static class ViewHolder {
        public DeviceHolder _dh;
        public LinearLayout layout;
        public TextView device_name;
        public TextView device_address;
        public CheckBox device_chk;
    }

    /**
     * Keeps DeviceHolder records in insertion order; the list position also serves as the item id.
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<DeviceHolder> mLeDevices;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<DeviceHolder>();
        }

        /**
         * Repeated scan reports of one device produce a single row; notifyDataSetChanged makes the
         * ListView redraw with the new entry.
         */
        public void addDevice(BluetoothDevice device) {
            if (!containDevice(device)) {
                DeviceHolder des = new DeviceHolder();
                des._device = device;
                mLeDevices.add(des);
                notifyDataSetChanged();
            }
        }

        public boolean containDevice(BluetoothDevice device) {
            if (mLeDevices != null && mLeDevices.size() > 0) {
                for (int i = 0; i < mLeDevices.size(); i++) {
                    BluetoothDevice known = mLeDevices.get(i)._device;
                    // The identity test lets a null argument match a stored null; otherwise equals
                    // decides, so two distinct objects for one device count as duplicates when
                    // equals says so.
                    if (device == known || (device != null && device.equals(known))) {
                        return true;
                    }
                }
            }
            return false;
        }

        public DeviceHolder getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View sel_view = null;
            ViewHolder viewHolder;
            // With no recycled row, a new row is inflated, its child views are looked up once, and
            // they are cached in the row's tag; recycled rows reuse that cached holder.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(_cxt);
                sel_view = inflater.inflate(R.layout.item_ble_device, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = (LinearLayout) sel_view;
                viewHolder.device_name = (TextView) sel_view.findViewById(R.id.device_name);
                viewHolder.device_address = (TextView) sel_view.findViewById(R.id.device_address);
                viewHolder.device_chk = (CheckBox) sel_view.findViewById(R.id.device_chk);
                sel_view.setTag(viewHolder);
            } else {
                sel_view = view;
                viewHolder = (ViewHolder) view.getTag();
            }

            // Rebinding _dh on every call keeps a recycled row tied to the device now shown at
            // position i.
            viewHolder._dh = mLeDevices.get(i);
            final BluetoothDevice device = viewHolder._dh._device;
            final String deviceName = device.getName();
            // getName can return null or an empty string; the unknown-device label is shown in
            // both cases.
            if (deviceName != null && deviceName.length() > 0)
               viewHolder.device_name.setText(deviceName);
            else
               viewHolder.device_name.setText(R.string.unknown_device);
            viewHolder.device_address.setText(device.getAddress());

            // The listener reads the holder from the clicked view's tag at tap time rather than
            // capturing i, so a recycled row reports the device it currently shows.
            viewHolder.layout.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    if (_simple_dlg != null) {
                        _simple_dlg.dismiss();
                    }

                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    _selected = viewHolder._dh;
                    if (_evt != null) {
                        _evt.select(_selected._device);
                    }
                }
            });
            return sel_view;
        }
    }

    public GPSWatchSelectView(Context cxt, Event evt) {
        _cxt = cxt;
        _evt = evt;

        LayoutInflater inflater = LayoutInflater.from(_cxt);
        _parent_view = (LinearLayout) inflater.inflate(R.layout.view_gps_watch_select, null);
        _gps_watch_list_view =
                (ListView) _parent_view.findViewById(R.id.gps_watch_list);
        _gps_watch_list_adapter = new LeDeviceListAdapter();
        _gps_watch_list_view.setAdapter(_gps_watch_list_adapter);

        // Tagging the root with this object lets code that holds only the returned view reach this
        // controller.
        _parent_view.setTag(this);

        initView();
    }

    /**
     * Optional; when set, the dialog is dismissed on the next row tap before the event fires.
     */
    public void setSimpleDlg(SimpleDlg dlg) {
        _simple_dlg = dlg;
    }

    public LinearLayout getView() {
        return _parent_view;
    }

    /**
     * Duplicates are dropped by the adapter, so repeated reports of one device can be passed
     * straight through.
     */
    public void addDevice(BluetoothDevice device) {
        _gps_watch_list_adapter.addDevice(device);
    }

    void initView() {
    }
}
