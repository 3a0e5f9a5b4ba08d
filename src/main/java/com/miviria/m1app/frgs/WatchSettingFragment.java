/*
 * Lists the watch's settings, records each change the user makes and, on update, sends every
 * changed setting to the watch as its own command. AdapterSettingConfig reports edits through
 * onModify, which modifyDataHandle keeps as one entry per setting type. It reports page rows
 * through pageDetail, which opens the detail or auto-lap screen with that row's bytes.
 * prepareUpdate encodes each entry as 33, group, type and value bytes and writes them through
 * MyWatchService 200 ms apart on the main thread. While resumed, a receiver forwards
 * PREF_WATCH_SETTING_REFRESH broadcasts to the adapter, and each pause disconnects the service and
 * broadcasts PREF_WATCH_SERVICE_DESTROY.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterSettingConfig;
import com.miviria.m1app.datas.WatchSettingConfig;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.services.MyWatchService;
import com.miviria.m1app.utils.consts.Consts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Watch setting.
 */
public class WatchSettingFragment extends MWFragment {

    private static final String TAG = "WatchSettingFragment";

    private Context mContext;

    /**
     * Set only by newInstance and not saved in arguments, so a fragment the system recreates has
     * none; initViews then builds no list and leaves the button without a listener.
     */
    private WatchSettingConfig settingConfig;
    private AdapterSettingConfig adapterSettingConfig;
    private RecyclerView recyclerView;
    private Button buttonUpdate;

    private BroadcastReceiver receiverRefresh = null;
    /**
     * Tracks whether receiverRefresh is currently registered, so unregisterReceiverRefresh never
     * unregisters twice.
     */
    private boolean isRegisterReceiverRefresh = false;
    private MyWatchService myWatchService = null;
    /**
     * Bound to the main looper, so delayed sends run on the main thread whatever thread posts
     * them.
     */
    private final Handler sendHandler = new Handler(Looper.getMainLooper());

    /**
     * Pending edits, one per setting type, created on the first edit; prepareUpdate does not clear
     * it, so a later update sends every edit again.
     */
    private ArrayList<WatchSettingConfig> modifyConfigs = null;

    public static WatchSettingFragment newInstance(WatchSettingConfig config) {
        WatchSettingFragment fragment = new WatchSettingFragment();

        if (config != null) {
            fragment.settingConfig = config;
        }

        return fragment;
    }

    @Override
    public void msgDispatch(Message msgid) {

    }

    @Override
    public int msgId() {
        return 598071;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        // Looked up only while still null, so a missing service is tried again on the next resume.
        if (myWatchService == null) {
            myWatchService = MyWatchService.getServiceObject();
        }

        initReceiverServiceDestroy();
    }

    /**
     * Disconnects the service and announces that on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        if (myWatchService != null) {
            Log.e(TAG, "onPause myWatchService.disconnect");
            myWatchService.disconnect();
        }
        sendBroadcastRefresh();
    }

    /**
     * The receiver outlives pauses and is released only here or by the next resume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        unregisterReceiverRefresh();
    }

    /**
     * Despite its name, builds the receiver for PREF_WATCH_SETTING_REFRESH, and the earlier one is
     * dropped first so resumes never stack receivers. The payload is read from a byte array extra
     * keyed by the action string itself.
     */
    private void initReceiverServiceDestroy() {
        // drop the receiver registered on an earlier resume
        unregisterReceiverRefresh();
        receiverRefresh = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentStr = intent.getAction();
                if (intentStr != null && intentStr.equals("PREF_WATCH_SETTING_REFRESH")) {
                    byte[] bytes = intent.getByteArrayExtra(intentStr);
                    if (adapterSettingConfig != null) {
                        adapterSettingConfig.updateSetting(bytes);
                    }
                }
            }
        };
        registerReceiverRefresh();
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the flag is set so later
     * calls know to unregister.
     */
    private void registerReceiverRefresh() {
        IntentFilter filter = new IntentFilter("PREF_WATCH_SETTING_REFRESH");
        ContextCompat.registerReceiver(mContext, receiverRefresh, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        isRegisterReceiverRefresh = true;
    }

    private void unregisterReceiverRefresh() {
        if (isRegisterReceiverRefresh) {
            mContext.unregisterReceiver(receiverRefresh);
            isRegisterReceiverRefresh = false;
        }
    }

    /**
     * Despite its name, sends PREF_WATCH_SERVICE_DESTROY, right after onPause disconnects the
     * service.
     */
    private void sendBroadcastRefresh() {
        Intent intent = new Intent();
        intent.setAction("PREF_WATCH_SERVICE_DESTROY");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void findViews(View v) {
        recyclerView = v.findViewById(R.id.fragWatchSetting_recycle);
        buttonUpdate = v.findViewById(R.id.fragWatchSetting_update);
    }

    private void initViews() {
        if (settingConfig != null) {
            recyclerView.setHasFixedSize(true);
            adapterSettingConfig = new AdapterSettingConfig(mContext, settingConfig.getConfigs());
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapterSettingConfig);
            adapterSettingConfig.setupAdapterListener(new AdapterSettingConfig.AdapterListener() {
                @Override
                public void onModify(int group, int type, int selectedValue) {
                    modifyDataHandle(group, type, selectedValue);
                }

                @Override
                public void pageDetail(byte[] bytes) {
                    toPageDetail(bytes);
                }
            });
            buttonUpdate.setOnClickListener(v -> {
                prepareUpdate();
            });
        }
    }

    /**
     * Byte 2 of the row's bytes picks the screen: CONFIG_AUTO_LAP opens the auto-lap page and any
     * other type the page detail; the same bytes go on to the new fragment.
     */
    private void toPageDetail(byte[] bytes) {
        if (bytes[2] == WatchSettingConfig.CONFIG_AUTO_LAP) {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WATCH_SETTING_CONFIG_AUTO_LAP, false, true, bytes);
        } else {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WATCH_SETTING_CONFIG_DETAIL, false, true, bytes);
        }
    }

    /**
     * Keeps one entry per type, matched on type alone, so a second edit of the same type
     * overwrites the value and keeps the group of the first. Weight is multiplied by 100 before
     * storing, so 65 becomes 6500, which prepareUpdate then sends in two bytes.
     */
    private void modifyDataHandle(int group, int type, int selectedValue) {
        Log.e(TAG, "modifyDataHandle type: " + type + ", value: " + selectedValue);
        if (modifyConfigs == null) {
            modifyConfigs = new ArrayList<>();
        }

        WatchSettingConfig modifyConfig = null;
        for (WatchSettingConfig config : modifyConfigs) {
            if (config.getType() == type) {
                if (type == WatchSettingConfig.CONFIG_NEW_WEIGHT) {
                    selectedValue *= 100;
                }
                config.setValue(selectedValue);
                modifyConfig = config;
                break;
            }
        }

        if (modifyConfig == null) {
            modifyConfig = new WatchSettingConfig();
            modifyConfig.setGroup(group);
            modifyConfig.setType(type);
            if (type == WatchSettingConfig.CONFIG_NEW_WEIGHT) {
                selectedValue *= 100;
            }
            modifyConfig.setValue(selectedValue);
            modifyConfigs.add(modifyConfig);
        }
    }

    /**
     * Nothing happens when no edits are pending. Each entry becomes 33, group and type bytes, then
     * value bytes from Consts.byteDataInt: one for gender, two for weight, three for birthday,
     * none for the page types and four for every other type. A gender edit thus sends five bytes.
     * Only the low byte of group and type is kept.
     */
    private void prepareUpdate() {
        if (modifyConfigs != null && modifyConfigs.size() > 0) {
            long delay = 0L;
            for (WatchSettingConfig config : modifyConfigs) {
                int group = config.getGroup();
                int type = config.getType();
                byte[] header = new byte[]{(byte) group};
                byte[] tail = new byte[]{(byte) type};
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    //0x21 header
                    outputStream.write(new byte[]{33});
                    outputStream.write(header);
                    outputStream.write(tail);
                    switch (type) {
                        case WatchSettingConfig.CONFIG_GENDER:
                            outputStream.write(Consts.byteDataInt(config.getValue(), 1));
                            break;
                        case WatchSettingConfig.CONFIG_NEW_WEIGHT:
                            outputStream.write(Consts.byteDataInt(config.getValue(), 2));
                            break;
                        case WatchSettingConfig.CONFIG_BIRTHDAY:
                            int birthdayValue = config.getValue();
                            // The birthday is read as year × 10000 + month × 100 + day, so 1990 06
                            // 15 gives 19900615. It is sent as year − 1914, month − 1 and day − 1,
                            // here 76, 5 and 14.
                            int year = (birthdayValue / 10000) - 1914;
                            int mouth = ((birthdayValue % 10000) / 100) - 1;
                            int date = ((birthdayValue % 10000) % 100) - 1;
                            Log.e(TAG, "prepareUpdate CONFIG_BIRTHDAY: " + year + ", " + mouth + ", " + date);
                            outputStream.write(Consts.byteDataInt(year, 1));
                            outputStream.write(Consts.byteDataInt(mouth, 1));
                            outputStream.write(Consts.byteDataInt(date, 1));
                            break;
                        case WatchSettingConfig.CONFIG_VARY_SHOW_1:
                        case WatchSettingConfig.CONFIG_VARY_SHOW_2:
                        case WatchSettingConfig.CONFIG_VARY_SHOW_3:
                        case WatchSettingConfig.CONFIG_VARY_SHOW_4:
                        case WatchSettingConfig.CONFIG_VARY_SHOW_LAP:
                        case WatchSettingConfig.CONFIG_VARY_SHOW_RACE:
                            // these types carry no value bytes
                            break;
                        default:
                            outputStream.write(Consts.byteDataInt(config.getValue(), 4));
                            break;
                    }
                } catch (IOException e) {
                    // A failed write is only logged, and whatever was written before it is still
                    // sent.
                    e.printStackTrace();
                }

                byte[] newBytes = outputStream.toByteArray();
                // The first command goes out at once, the others 200 ms apart, without blocking
                // the calling thread.
                if (delay == 0L) {
                    updateSetting(newBytes);
                } else {
                    // Each lambda captures that iteration's own newBytes array.
                    sendHandler.postDelayed(() -> updateSetting(newBytes), delay);
                }
                // With three edits, the sends run at 0, 200 and 400 ms.
                delay += 200L;
            }

        }
    }

    /**
     * Does nothing while no service is known, and the result of writeCommand is not checked.
     */
    private void updateSetting(byte[] newBytes) {
        Log.e(TAG, "updateSetting: " + Consts.byteArrayToHexString(newBytes));
        if (myWatchService != null) {
            myWatchService.writeCommand(newBytes);
        }
    }

}
