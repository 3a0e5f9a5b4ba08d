/*
 * Shows scanned Bluetooth LE devices in a RecyclerView, one row per device with an icon, the name,
 * the address and a three-level signal icon. Devices arrive one at a time through append, which
 * drops repeats by hardware address and keeps the list sorted with MWDeviceRssiComparator, or in
 * bulk through add. The adapter works on the list object handed to its constructor, so the caller
 * and the adapter see the same entries. A tap on a row is passed to the AdapterListener set
 * through setupAdapterListener.
 */
package com.miviria.m1app.datas;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterBleDevice extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterBleDevice.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The caller's own list object; append locks on it while adding and sorting.
     */
    private ArrayList<MWBleDevice> mList;
    private AdapterListener adapterListener = null;

    public AdapterBleDevice(Context context, ArrayList<MWBleDevice> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setupAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = mInflater.inflate(R.layout.item_ble_device_new, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * A null device is ignored. A device whose address is already listed is dropped, so repeated
     * scan results for one device leave its first entry, with its first RSSI, in place.
     */
    public void append(MWBleDevice device) {
        if (device != null) {
            final MWBleDevice newDevice = device;
            // The add, sort and refresh are posted to the main looper so append can be called from
            // a scan callback thread; the list and views may only be touched there.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Locked like the caller's own check of the shared list; a device posted twice
                    // before the first post ran is listed once.
                    synchronized (mList) {
                        for (MWBleDevice d : mList) {
                            // TextUtils.equals also counts two null addresses as equal.
                            if (TextUtils.equals(d.getDevice().getAddress(), newDevice.getDevice().getAddress()))
                                return;
                        }
                        mList.add(newDevice);

                        // The sort can move the positions of rows already shown, and the refresh
                        // below rebinds every row.
                        Collections.sort(mList, new MWDeviceRssiComparator());
                    }
                    AdapterBleDevice.this.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            final MWBleDevice device = mList.get(position);

            int resId = device.getResId();
            // A resource id of 0 or below means no icon, and the holder's image is then left as it
            // was.
            if (resId > 0) {
                deviceHolder.imageViewIcon.setImageResource(resId);
            }
            BluetoothDevice btDevice = device.getDevice();

            int rssi = device.getRssi();

            String deviceAddress = btDevice.getAddress();
            deviceHolder.textViewName.setText(btDevice.getName());
            deviceHolder.textViewAddress.setText(deviceAddress);


            // Signal buckets: -50 and above is strong, -51 to -80 is normal, and below -80 is
            // weak. For example, -65 gives the normal icon and -81 gives the weak one.
            if (rssi >= -50) {
                deviceHolder.imageRssi.setImageResource(R.drawable.ic_signal_strong_black);
            } else if (rssi >= -80) {
                deviceHolder.imageRssi.setImageResource(R.drawable.ic_signal_normal_black);
            } else {
                deviceHolder.imageRssi.setImageResource(R.drawable.ic_signal_weak_black);
            }


            deviceHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after binding still receives
                    // taps.
                    if (adapterListener != null) {
                        adapterListener.onSelect(device);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Unlike append, this neither drops repeat addresses nor sorts, and it runs on the calling
     * thread, which must be the main thread because it notifies the RecyclerView. A null list
     * throws from addAll.
     */
    public void add(ArrayList<MWBleDevice> list, boolean cleandata) {
        if (mList == null) {
            mList = new ArrayList<MWBleDevice>();
        }
        if (cleandata) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once per inflated item_ble_device_new layout, so binding does not
     * search the view tree again.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageViewIcon, imageRssi;
        protected TextView textViewName, textViewAddress;
        protected LinearLayout layoutFrame;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.itemBleDevice_icon);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemBleDevice);
            textViewName = (TextView) itemView.findViewById(R.id.itemBleDevice_name);
            textViewAddress = (TextView) itemView.findViewById(R.id.itemBleDevice_address);
            imageRssi = (ImageView) itemView.findViewById(R.id.itemBleDevice_rssiImage);

        }

    }


    /**
     * Receives the device of a tapped row.
     */
    public interface AdapterListener {
        void onSelect(MWBleDevice device);
    }


}
