/*
 * Edits the auto-lap setting of a watch, held in a raw settings byte array. The sport group is
 * read from byte 1 and the lap mode index from byte 3; the lap value comes from byte 4, from bytes
 * 6 to 9, or from byte 5, depending on the mode and format. The main spinner picks the mode, and
 * its selection fills the sub spinner from the stored bytes. Update writes a modified copy to the
 * watch through MyWatchService and disables the button. A PREF_WATCH_SETTING_REFRESH broadcast,
 * received only between onResume and onPause, then makes that copy current and re-enables the
 * button after a second.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.WatchSettingConfig;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.services.MyWatchService;
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

public class WatchSettingAutoLapFragment extends MWFragment {
    private static final String TAG = "WatchSettingAutoLapFragment";

    private TextView textViewHeader;
    private TextView textViewGroup;
    private Spinner spinnerMain;
    private Spinner spinnerSub;
    private Button buttonUpdate;

    /**
     * Current settings as last confirmed. It is replaced by newBytes only when the refresh
     * broadcast arrives.
     */
    private byte[] mBytes;
    /**
     * Pending copy sent by prepareUpdate. It is null until the first update.
     */
    private byte[] newBytes;
    private Context mContext;
    private SettingRefreshReceiver refreshReceiver;

    String[] lapDistance;
    String[] lapTime;

    private MyWatchService myWatchService = null;

    /**
     * Bytes are kept both in the field and in the arguments so they can be restored after
     * recreation. With null bytes, initViews fails on mBytes.length.
     */
    public static WatchSettingAutoLapFragment newInstance(byte[] bytes) {
        WatchSettingAutoLapFragment autoLapFrag = new WatchSettingAutoLapFragment();
        if (bytes != null) {
            Log.e(TAG, "WatchSettingAutoLapFragment newInstance: "+ Consts.byteArrayToHexString(bytes));
            autoLapFrag.mBytes = bytes;
            Bundle args = new Bundle();
            args.putByteArray("bytes", bytes);
            autoLapFrag.setArguments(args);
        }
        return autoLapFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting_auto_lap, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field is lost when the fragment is recreated, so it is restored from the arguments.
        if (mBytes == null && getArguments() != null) {
            mBytes = getArguments().getByteArray("bytes");
        }
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        if (myWatchService == null) {
            // Fetched once and reused; if it stays null, prepareUpdate sends nothing.
            myWatchService = MyWatchService.getServiceObject();
        }

        registerReceiver();
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter("PREF_WATCH_SETTING_REFRESH");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast.
        ContextCompat.registerReceiver(mContext, getSettingRefreshReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        // Unregisters the same receiver instance that onResume registered, which
        // unregisterReceiver requires.
        mContext.unregisterReceiver(getSettingRefreshReceiver());
    }

    /**
     * Created lazily and then reused, so register and unregister always use one object.
     */
    public SettingRefreshReceiver getSettingRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new SettingRefreshReceiver();
        }
        return refreshReceiver;
    }

    @Override
    public int msgId() {
        return 598080;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View view) {
        textViewHeader = view.findViewById(R.id.fragWatchSettingAutoLap_header);
        textViewGroup = view.findViewById(R.id.fragWatchSettingAutoLap_group);
        spinnerMain = view.findViewById(R.id.fragWatchSettingAutoLap_mainSpinner);
        spinnerSub = view.findViewById(R.id.fragWatchSettingAutoLap_subSpinner);
        buttonUpdate = view.findViewById(R.id.fragWatchSettingAutoLap_update);
    }

    private void initViews() {
        Log.e(TAG, "len: "+ mBytes.length);
        // The new format builds 100 entries from 0.1km to 10.0km, where index i-1 means i tenths
        // of a km. String.format uses the default locale, so the decimal separator follows it.
        if (Consts.autoLapNewFormat) {
            lapDistance = new String[100];
            for (int i=1; i<=100; i++) {
                lapDistance[i-1] = String.format("%.1fkm", i*.1);
            }
        } else {
            lapDistance = mContext.getResources().getStringArray(R.array.auto_lap_by_distance);
        }

        lapTime = mContext.getResources().getStringArray(R.array.auto_lap_by_time);

        // Byte 1 picks the sport label and byte 3 the mode. The bytes must hold at least 10
        // entries in the new format, or 6 otherwise, because refreshSubSpinner reads up to that
        // offset.
        int sportType = mBytes[1];
        int status = mBytes[3];
        // The position in this four-entry list is the mode value that prepareUpdate writes to byte
        // 3.
        ArrayList<String> mainList = new ArrayList<>();
        mainList.add("關閉");
        mainList.add("依距離");
        mainList.add("依時間");
        mainList.add("依位置");

        textViewHeader.setText("自動計圈");
        String groupText = "";
        // An unmatched sport type leaves the group label empty.
        switch (sportType) {
            case WatchSettingConfig.GROUP_RUN:
                groupText = mContext.getString(R.string.basic_run);
                break;
            case WatchSettingConfig.GROUP_CYCLE:
                groupText = mContext.getString(R.string.bike);
                break;
            case WatchSettingConfig.GROUP_SWIM:
                groupText = mContext.getString(R.string.user_goal_swimming);
                break;
            case WatchSettingConfig.GROUP_HIKE:
                groupText = mContext.getString(R.string.item_hiking);
                break;
        }
        textViewGroup.setText(groupText);

        ArrayAdapter mainAp = new ArrayAdapter(mContext, R.layout.text_right_black, mainList);
        mainAp.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerMain.setAdapter(mainAp);
        spinnerMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshSubSpinner(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set after the listener is attached, so the resulting selection callback fills the sub
        // spinner.
        spinnerMain.setSelection(status);

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareUpdate();
            }
        });
    }

    private void refreshSubSpinner(int position) {
        ArrayAdapter subAp = new ArrayAdapter(mContext, R.layout.text_right_black);
        // Positions 0 and 3 keep the empty adapter, so those modes have no sub value.
        switch (position) {
            case 1:
                subAp = new ArrayAdapter(mContext, R.layout.text_right_black, lapDistance);
                break;
            case 2:
                subAp = new ArrayAdapter(mContext, R.layout.text_right_black, lapTime);
                break;
        }
        subAp.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerSub.setAdapter(subAp);

        int selection = 0;
        switch (position) {
            case 1:
                if (Consts.autoLapNewFormat) {
                    // bytes 6..9 hold the lap distance in steps of 100 (one per 0.1 km entry)
                    int distance = Consts.byte2Int(mBytes, 6, 4) / 100;
                    // For example, if the read value is 500, distance is 5, the selection is index
                    // 4, and the label is 0.5km.
                    selection = distance - 1;
                } else {
                    // In the old format, byte 4 is the index into the auto_lap_by_distance array
                    // itself.
                    selection = (int) mBytes[4];
                }
                break;
            case 2:
                selection = mBytes[5];
                break;
        }
        spinnerSub.setSelection(selection);
    }

    private void prepareUpdate() {
        buttonUpdate.setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg));
        buttonUpdate.setClickable(false);

        // The edit goes into a copy, so mBytes keeps the confirmed values until the watch answers
        // with the refresh broadcast.
        int len = mBytes.length;
        newBytes = new byte[len];
        System.arraycopy(mBytes, 0, newBytes, 0, len);

        newBytes[0] = (byte) 0x21;

        int main = spinnerMain.getSelectedItemPosition();
        // Only the value field for the chosen mode changes; the stored value of the other mode is
        // kept.
        newBytes[3] = (byte) main;

        int sub = spinnerSub.getSelectedItemPosition();
        switch (main) {
            case 1:
                if (Consts.autoLapNewFormat) {
                    // This reverses the read in refreshSubSpinner: sub index 4 gives (4+1)*100 =
                    // 500, which reads back as index 4.
                    byte[] lapData = Consts.byteDataInt((sub+1)*100, 4);
                    System.arraycopy(lapData, 0 , newBytes, 6, 4);
                } else {
                    newBytes[4] = (byte) sub;
                }

                break;
            case 2:
                newBytes[5] = (byte) sub;
                break;
        }

        if (myWatchService != null) {
            myWatchService.writeCommand(newBytes);
        }
    }

    private void refreshUI() {
        // Uses a Handler on the current thread's looper. The broadcast arrives on the main thread,
        // so the button change also runs there, one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonUpdate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.star_yellow));
                buttonUpdate.setClickable(true);
            }
        }, 1000);
    }

    public class SettingRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PREF_WATCH_SETTING_REFRESH")) {
                // Treats the write as confirmed: the pending copy becomes the current settings, so
                // a later rebuild of the sub spinner shows the new values.
                mBytes = newBytes;
                refreshUI();
            }
        }
    }
}
