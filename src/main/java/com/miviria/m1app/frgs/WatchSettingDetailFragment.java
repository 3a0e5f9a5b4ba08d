/*
 * Shows one data page of a watch sport profile, lets the user pick how the page is split and what
 * each block shows, and writes the edited page back to the watch. The page travels as a byte
 * record, mBytes. Byte 1 holds the sport group, byte 2 the page type, byte 3 the split index,
 * bytes 4 to 10 values set per split, and bytes from 11 on the block values. Picking a split
 * rewrites bytes 3 to 10 of mBytes in place and rebuilds the block list from it, so the split
 * strip, the list and the update path all share mBytes. Pressing update copies mBytes, fills in
 * the adapter's block values, sends the copy through MyWatchService and broadcasts a refresh.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterDisplayItem;
import com.miviria.m1app.datas.AdapterPageSplit;
import com.miviria.m1app.datas.BlockDisplayItem;
import com.miviria.m1app.datas.PageSplit;
import com.miviria.m1app.datas.WatchSettingConfig;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.services.MyWatchService;

import java.util.ArrayList;

public class WatchSettingDetailFragment extends MWFragment {

    private static final String TAG = "WatchSettingDetailFragment";

    private Context mContext;

    /**
     * Options offered for each block, chosen by sport group and page type in initViews and handed
     * to every AdapterDisplayItem that refreshList builds.
     */
    private ArrayList<WatchSettingConfig.DisplayItem> displayItems;
    private AdapterPageSplit adapterPageSplit;
    private AdapterDisplayItem adapterDisplayItem;
    private TextView textViewPageInfo;
    private RecyclerView recyclerViewPageSplit;
    private RecyclerView recyclerViewPageItems;
    private Button updateButton;
    /**
     * The page record being edited; updateBlockIndex changes it in place, and prepareUpdate
     * replaces it with the sent copy only when the write succeeds.
     */
    private byte[] mBytes;
    /**
     * Copy of mBytes built on each update press; it becomes mBytes only after a successful write.
     */
    private byte[] newBytes;
    private MyWatchService myWatchService = null;

    /**
     * The record is kept both in the field and in the arguments under "bytes", so a fragment the
     * system recreates without this call can still restore it in onViewCreated. Callers should
     * pass a non-null record, since initViews indexes mBytes directly.
     */
    public static WatchSettingDetailFragment newInstance(byte[] bytes) {
        WatchSettingDetailFragment fragment = new WatchSettingDetailFragment();

        if (bytes != null) {
            fragment.mBytes = bytes;
            Bundle args = new Bundle();
            args.putByteArray("bytes", bytes);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void msgDispatch(Message msgid) {

    }

    @Override
    public int msgId() {
        return 598072;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the field is empty, so the copy kept in the arguments is used instead.
        if (mBytes == null && getArguments() != null) {
            mBytes = getArguments().getByteArray("bytes");
        }
        findViews(view);
        initViews();
    }

    /**
     * The service is looked up only while still null, so a missing service is tried again on the
     * next resume; addFrag here is matched by removeFrag in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        if (myWatchService == null) {
            myWatchService = MyWatchService.getServiceObject();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Sends the action that the parent settings list filters on for its refresh receiver.
     */
    private void sendBroadcastRefresh() {
        Log.e(TAG, "sendBroadcastRefresh");
        Intent intent = new Intent();
        intent.setAction("PREF_WATCH_SETTING_REFRESH");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void findViews(View v) {
        textViewPageInfo = v.findViewById(R.id.fragWatchSettingDetail_pageInfo);
        recyclerViewPageSplit = v.findViewById(R.id.fragWatchSettingDetail_pageSplit);
        recyclerViewPageItems = v.findViewById(R.id.fragWatchSettingDetail_recycle);
        updateButton = v.findViewById(R.id.fragWatchSettingDetail_update);
    }

    /**
     * For a record whose byte 1 is GROUP_RUN, byte 2 is CONFIG_VARY_SHOW_2 and byte 3 is 1, the
     * label joins the run and page 2 strings, and the strip and list open on split 1.
     */
    private void initViews() {
        //sport type
        int sportType = mBytes[1];
        int type = mBytes[2];
        int splitIndex = mBytes[3];
        displayItems = WatchSettingConfig.getDisplayItems(sportType, type);

        // A page type matching none of the six constants keeps this default, so it is labelled as
        // page 1.
        int typeResId = R.string.item_page_1;
        if (type == WatchSettingConfig.CONFIG_VARY_SHOW_1 || type == WatchSettingConfig.CONFIG_VARY_SHOW_2 || type == WatchSettingConfig.CONFIG_VARY_SHOW_3 || type == WatchSettingConfig.CONFIG_VARY_SHOW_4
                || type == WatchSettingConfig.CONFIG_VARY_SHOW_LAP || type == WatchSettingConfig.CONFIG_VARY_SHOW_RACE) {
            if (type == WatchSettingConfig.CONFIG_VARY_SHOW_1) {
                typeResId = R.string.item_page_1;
            } else if (type == WatchSettingConfig.CONFIG_VARY_SHOW_2) {
                typeResId = R.string.item_page_2;
            } else if (type == WatchSettingConfig.CONFIG_VARY_SHOW_3) {
                typeResId = R.string.item_page_3;
            } else if (type == WatchSettingConfig.CONFIG_VARY_SHOW_4) {
                typeResId = R.string.item_page_4;
            } else if (type == WatchSettingConfig.CONFIG_VARY_SHOW_LAP) {
                typeResId = R.string.lap_count;
            } else if (type == WatchSettingConfig.CONFIG_VARY_SHOW_RACE) {
                typeResId = R.string.home_title_my_race;
            }
        }

        // A sport group outside the four cases leaves this empty, so the label then starts with a
        // space.
        String sportStr = "";
        switch (sportType) {
            case WatchSettingConfig.GROUP_RUN:
                sportStr = mContext.getString(R.string.basic_run);
                break;
            case WatchSettingConfig.GROUP_CYCLE:
                sportStr = mContext.getString(R.string.bike);
                break;
            case WatchSettingConfig.GROUP_SWIM:
                sportStr = mContext.getString(R.string.user_goal_swimming);
                break;
            case WatchSettingConfig.GROUP_HIKE:
                sportStr = mContext.getString(R.string.item_hiking);
                break;
        }

        sportStr += " " + mContext.getString(typeResId);
        textViewPageInfo.setText(sportStr);

        recyclerViewPageSplit.setHasFixedSize(true);
        adapterPageSplit = new AdapterPageSplit(mContext, initSplit(splitIndex));
        recyclerViewPageSplit.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPageSplit.setAdapter(adapterPageSplit);
        // Each tap on a split goes through refreshList, which rewrites mBytes for that split
        // before rebuilding the list.
        adapterPageSplit.setAdapterListener(new AdapterPageSplit.AdapterPageSplitListener() {
            @Override
            public void onSelectSplit(int splitIndex) {
                refreshList(splitIndex);
            }
        });

        // The first list is built from the split stored in byte 3 of the record.
        refreshList(splitIndex);

        updateButton.setOnClickListener(v -> {
            prepareUpdate();
        });
    }

    /**
     * Builds one PageSplit per entry of the page_split array, marks only the entry at splitIndex
     * as selected and gives each its icon from getPageSplitResId. An empty array yields an empty
     * list, and an index out of range selects none.
     */
    private ArrayList<PageSplit> initSplit(int splitIndex) {
        ArrayList<PageSplit> splits = new ArrayList<>();

        String[] dataArrays = mContext.getResources().getStringArray(R.array.page_split);
        if (dataArrays.length > 0) {
            for (int i = 0; i < dataArrays.length; i++) {
                PageSplit pageSplit = new PageSplit();
                pageSplit.setDescription(dataArrays[i]);
                pageSplit.setSelectStatus(splitIndex == i);
                pageSplit.setResId(getPageSplitResId(i));
                splits.add(pageSplit);
            }
        }
        return splits;
    }

    /**
     * Order matters: updateBlockIndex must write the split into mBytes before
     * BlockDisplayItem.newInstance reads it, or the list would show the previous split. A fresh
     * AdapterDisplayItem is made on every call, and adapterDisplayItem always points to the newest
     * one.
     */
    private void refreshList(int index) {
        if(adapterPageSplit!=null) {
            adapterPageSplit.selectSplit(index);
        }

        updateBlockIndex(index);

        ArrayList<BlockDisplayItem> dataItems = new ArrayList<>();
        dataItems.addAll(BlockDisplayItem.newInstance(mBytes));

        recyclerViewPageItems.setHasFixedSize(true);
        adapterDisplayItem = new AdapterDisplayItem(mContext, dataItems, displayItems);
        recyclerViewPageItems.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
        recyclerViewPageItems.setVisibility(View.VISIBLE);
        // Splits above 4 hide the list instead of showing it; the new adapter is still stored in
        // adapterDisplayItem and is what prepareUpdate reads, while the view keeps its earlier
        // adapter.
        if(index > 4){
            recyclerViewPageItems.setVisibility(View.INVISIBLE);
        }else{
            recyclerViewPageItems.setAdapter(adapterDisplayItem);
        }
    }

    /**
     * Greys out and disables the button at once; refreshUI restores it a second later whether or
     * not anything was sent.
     */
    private void prepareUpdate() {
        updateButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_bg));
        updateButton.setClickable(false);
        if (adapterDisplayItem != null) {
            // Works on a copy so mBytes stays as it was when the write fails.
            newBytes = new byte[mBytes.length];
            System.arraycopy(mBytes, 0, newBytes, 0, mBytes.length);
            // Same lead byte, 33, that WatchSettingFragment puts at the start of its commands.
            newBytes[0] = 0x21;
            ArrayList<BlockDisplayItem> items = adapterDisplayItem.getItems();
            if (items != null) {
                // Item i lands at byte 11 + i, so the record must be at least 11 plus the item
                // count bytes long; with three items, bytes 11, 12 and 13 are written.
                for (int i = 0; i < items.size(); i++) {
                    int value = items.get(i).getBlockValue();
                    if(newBytes != null) {
                        newBytes[11+i] = (byte) value;
                    }
                }
            }

            // With no service nothing is sent and no refresh is broadcast; with one, the refresh
            // goes out whether or not writeCommand returned true.
            if (myWatchService != null) {
                if (myWatchService.writeCommand(newBytes)) {
                    mBytes = newBytes;
                }
                //update parent setting
                sendBroadcastRefresh();
            }
        }
        // Runs on every path, so the button comes back even when there was no adapter or service.
        refreshUI();
    }

    /**
     * new Handler() binds to the calling thread's Looper, here the main thread from the click, so
     * the button is restored there after 1000 ms.
     */
    private void refreshUI() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.star_yellow));
                updateButton.setClickable(true);
            }
        }, 1000);
    }

    /**
     * Stores the split in byte 3 and fills bytes 4 to 10 with a run of consecutive values,
     * zero-padded. Split 0, and any split not listed, writes 1; split 1 writes 2 and 3; split 2
     * writes 4 to 6; split 3 writes 7 to 10; split 4 writes 11 to 17, filling all seven bytes.
     */
    private void updateBlockIndex(int splitIndex) {
        mBytes[3] = (byte) splitIndex;
        switch (splitIndex) {
            case 1:
                mBytes[4] = (byte) 0x02;
                mBytes[5] = (byte) 0x03;
                mBytes[6] = (byte) 0;
                mBytes[7] = (byte) 0;
                mBytes[8] = (byte) 0;
                mBytes[9] = (byte) 0;
                mBytes[10] = (byte) 0;
                break;
            case 2:
                mBytes[4] = (byte) 0x04;
                mBytes[5] = (byte) 0x05;
                mBytes[6] = (byte) 0x06;
                mBytes[7] = (byte) 0;
                mBytes[8] = (byte) 0;
                mBytes[9] = (byte) 0;
                mBytes[10] = (byte) 0;
                break;
            case 3:
                mBytes[4] = (byte) 0x07;
                mBytes[5] = (byte) 0x08;
                mBytes[6] = (byte) 0x09;
                mBytes[7] = (byte) 0x0A;
                mBytes[8] = (byte) 0X00;
                mBytes[9] = (byte) 0X00;
                mBytes[10] = (byte) 0X00;
                break;
            case 4:
                mBytes[4] = 0x0B;
                mBytes[5] = 0x0C;
                mBytes[6] = 0x0D;
                mBytes[7] = 0x0E;
                mBytes[8] = 0x0F;
                mBytes[9] = 0x10;
                mBytes[10] = 0x11;
                break;
            default:
                mBytes[4] = (byte) 0x01;
                mBytes[5] = (byte) 0;
                mBytes[6] = (byte) 0;
                mBytes[7] = (byte) 0;
                mBytes[8] = (byte) 0;
                mBytes[9] = (byte) 0;
                mBytes[10] = (byte) 0;
                break;
        }
    }

    /**
     * Maps a split position to its strip icon; position 0, and any position above 7, gets
     * ic_sp_1_s.
     */
    private int getPageSplitResId(int position) {
        int resid;
        switch (position) {
            case 1:
                resid = R.drawable.ic_sp_2;
                break;
            case 2:
                resid = R.drawable.ic_sp_3;
                break;
            case 3:
                resid = R.drawable.ic_sp_4;
                break;
            case 4:
                resid = R.drawable.ic_sp_7;
                break;
            case 5:
                resid = R.drawable.ic_sp_compass;
                break;
            case 6:
                resid = R.drawable.ic_sp_pass_map;
                break;
            case 7:
                resid = R.drawable.ic_sp_altimeter;
                break;
            default:
                resid = R.drawable.ic_sp_1_s;
                break;
        }
        return resid;
    }

}
