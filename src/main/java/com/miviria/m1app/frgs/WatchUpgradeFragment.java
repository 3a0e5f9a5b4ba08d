/*
 * Shows the watch's current firmware name next to the latest one fetched by
 * GetDownloadFwVersionTask, and lets the user start an update only when the fetched name sorts
 * after the current one. newInstance decodes the name and the update style from raw bytes and
 * stores them both in fields and in the arguments bundle. onAttach reads them back from the
 * bundle, so they survive the system re-creating the fragment through the empty constructor. The
 * confirm button broadcasts the start action and then leaves the screen. Leaving runs onPause,
 * which disconnects the watch service and sends a local refresh broadcast.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.GetDownloadFwVersionTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.services.MyWatchService;
import com.miviria.m1app.utils.consts.Consts;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchUpgradeFragment extends MWFragment {

    private static final String TAG = WatchUpgradeFragment.class.getSimpleName();

    private Context context;

    /**
     * Firmware name decoded from the first six bytes given to newInstance; it is shown as the
     * current version and compared as a string with the fetched latest name.
     */
    private String fileName;
    /**
     * Decoded from the seventh byte; the value 2 selects a differential download name in the
     * version callback.
     */
    private int updateStyle;

    private MyWatchService myWatchService = null;

    private TextView currentFwVersion;
    private TextView latestFwVersion;
    private TextView description;

    private Button confirm;

    public WatchUpgradeFragment() {
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The values are re-read from the bundle because a fragment re-created by the system has
        // only its arguments, not the fields set in newInstance.
        Bundle args = getArguments();
        if (args != null) {
            fileName = args.getString("file_name");
            updateStyle = args.getInt("update_style");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_watch_upgrade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);

        initViews();

        // The version lookup runs in the background, and its callback is the only place that can
        // enable the confirm button.
        GetDownloadFwVersionTask task = new GetDownloadFwVersionTask(context);
        task.setTaskCallback(new GetDownloadFwVersionTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject json) {
                try{
                    // A missing file_name leaves confirm disabled, as initViews set it, so no
                    // update can start.
                    if(!json.isNull("file_name")) {
                        latestFwVersion.setText(json.getString("file_name"));

                        String downloadFwFileName = fileName;
                        // Style 2 builds a diff package name from both versions, e.g. current
                        // ABC123 and latest ABC124 give DIFF_ABC123_ABC124; any other style keeps
                        // the current name.
                        if(updateStyle == 2) {
                            downloadFwFileName = "DIFF_"+ fileName +"_"+ json.getString("file_name");
                        }

                        // Plain lexicographic comparison: ABC123 against ABC124 is negative, so
                        // the download name is saved to prefs and confirm is enabled; an equal or
                        // lower latest name relabels and disables the button.
                        if (fileName.compareTo(json.getString("file_name")) < 0) {
                            ((MWMainActivity)context).getPref().setDownloadFwFileName(downloadFwFileName);
                            confirm.setEnabled(true);
                        }
                        else {
                            confirm.setText(context.getString(R.string.firmware_is_already_latest_version));
                            confirm.setEnabled(false);
                        }
                    }

                    if(!json.isNull("description")){
                        description.setText(json.getString("description"));
                    }
                } catch (JSONException e){
                    // A JSON error is only logged; anything set on screen before the failing read
                    // stays as it is.
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
        // The service object is fetched once and kept across later resumes.
        if(myWatchService == null) {
            myWatchService = MyWatchService.getServiceObject();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
        if(myWatchService != null) {
            // Runs on every pause, including the one caused by confirm popping this fragment.
            myWatchService.disconnect();
        }
        sendBroadcastRefresh();
    }

    private void sendBroadcastRefresh() {
        Intent it = new Intent();
        it.setAction("PREF_WATCH_SERVICE_DESTROY");
        // Sent through the local manager, so only receivers registered with LocalBroadcastManager
        // in this process get it; the update start on confirm uses the context's normal broadcast
        // instead.
        LocalBroadcastManager.getInstance(context).sendBroadcast(it);
    }

    private void findViews(View view){
        currentFwVersion = view.findViewById(R.id.fragWatchUpgrade_currentFwVersion);
        latestFwVersion = view.findViewById(R.id.fragWatchUpgrade_latestFwVersion);
        description = view.findViewById(R.id.fragWatchUpgrade_description);

        confirm = view.findViewById(R.id.fragWatchUpgrade_confirm);
    }

    private void initViews() {
        if(!TextUtils.isEmpty(fileName))
            currentFwVersion.setText(fileName);

        // Starts disabled until the version callback finds a newer firmware.
        confirm.setEnabled(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setAction("watch_fw_update_start");
                context.sendBroadcast(it);

                // Popped synchronously right after the broadcast, which pauses this fragment and
                // so triggers the disconnect and refresh broadcast in onPause.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
    }

    public static WatchUpgradeFragment newInstance(byte[] content) {
        WatchUpgradeFragment watchUpgradeFragment = new WatchUpgradeFragment();

        //NOTE array of byte to string
        byte[] buff_name = Arrays.copyOfRange(content, 0, 6);
        // Bytes 0 to 5 hold the firmware name and byte 6 the update style.
        byte[] buff_mode = Arrays.copyOfRange(content, 6, 7);

        // Decoded with the platform default charset.
        watchUpgradeFragment.fileName = new String(buff_name);
        watchUpgradeFragment.updateStyle = Consts.byte2Int(buff_mode, 0, buff_mode.length);

        Bundle args = new Bundle();
        args.putString("file_name", watchUpgradeFragment.fileName);
        args.putInt("update_style", watchUpgradeFragment.updateStyle);
        watchUpgradeFragment.setArguments(args);

        return  watchUpgradeFragment;
    }
}
