/*
 * Lists the user's uploaded GPX tracks from the local DBGpxTrack store and sends the ticked ones
 * to a watch as zipped OSM bin files. Tapping a row toggles it in downloadTracks. The download
 * button then turns each ticked track into an OsmBinData queued in Consts, and
 * prepareDownloadToWatch zips one bin and broadcasts to WakefulBroadcastReceiverOsm. From there
 * UiReceiver drives the run: each DONE or FAILED broadcast calls prepareDownloadToWatch again
 * until get1OsmBinData returns null, while PERCENT broadcasts move the progress bar. On start the
 * local list is shown at once and then synced against the server by GetUploadTrackTask.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterGpxTracks;
import com.miviria.m1app.datas.DBGpxTrack;
import com.miviria.m1app.datas.OsmBinData;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.DeleteHikingTrackTask;
import com.miviria.m1app.frgs.utils.GetUploadTrackTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.services.WakefulBroadcastReceiverOsm;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Needs MWMainActivity as its host: onAttach, onResume, onPause and the dialog helpers all cast
 * the context or activity to it.
 */
public class GPXTracksFragment extends MWFragment {

    private static final String TAG = GPXTracksFragment.class.getSimpleName();
    /**
     * Set in onAttach and used by every helper that needs a context, including task and receiver
     * callbacks that run later.
     */
    private Context mContext;
    /**
     * Created lazily by refreshGpxTracks; checkUploadTracks and the delete path rely on it already
     * being set.
     */
    private DBGpxTrack dbGpxTrack = null;
    MwPref mwPref;

    /**
     * A single receiver instance, made by getUploadReceiver and reused across each register and
     * unregister pair.
     */
    private UiReceiver uiReceiver;
    /**
     * Null until initViews builds it, which keeps onResume from registering before the filter
     * exists.
     */
    private IntentFilter intentFilterUpload;

    private LinearLayout layoutBack, layoutUpload;
    private RecyclerView recyclerViewTracks;
    private AdapterGpxTracks adapterGpxTracks;
    private Button buttonDownload, buttonNew;
    private ProgressBar progressPercent;
    private TextView textViewPercentVal;
    private TextView textViewUploadFile;
    private TextView textViewAddress;

    /**
     * Rows shown by the adapter; each refresh replaces this field with a new database query rather
     * than editing the list in place.
     */
    private ArrayList<TrainingRecord.Map> tracks = new ArrayList<>();
    /**
     * Tracks the user has ticked, in tap order; its size is also the total in the "n/total" upload
     * counter.
     */
    private ArrayList<TrainingRecord.Map> downloadTracks = new ArrayList<>();

    /**
     * Number of bins sent in the current run; getDownloadList resets it and prepareDownloadToWatch
     * raises it once per bin.
     */
    private int uploadCnt = 0;

    public static GPXTracksFragment newInstance() {
        return new GPXTracksFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The preferences supply the user id for bulkMaps and gate prepareUpload; without them no
        // upload broadcast is sent.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gpx_tracks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first because initViews uses every view it looks up.
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // Skips the first resume, when initViews has already registered the receiver, so it is
        // never registered twice; later resumes re-register it after onPause.
        if (uiReceiver != null && !uiReceiver.isRegister && intentFilterUpload != null) {
            registerUploadReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        // The receiver is first registered in initViews; after it is unregistered here it is
        // registered again in onResume.
        if (uiReceiver != null && uiReceiver.isRegister) {
            getActivity().unregisterReceiver(getUploadReceiver());
            uiReceiver.isRegister = false;
        }
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragGpxTracks_back);
        recyclerViewTracks = (RecyclerView) view.findViewById(R.id.fragGpxTracks_tracks);
        buttonDownload = (Button) view.findViewById(R.id.fragGpxTracks_download);
        buttonNew = (Button) view.findViewById(R.id.fragGpxTracks_new);
        layoutUpload = (LinearLayout) view.findViewById(R.id.fragGpxTracks_progressFrame);
        progressPercent = (ProgressBar) view.findViewById(R.id.fragGpxTracks_progressPercent);
        textViewPercentVal = (TextView) view.findViewById(R.id.fragGpxTracks_percentVal);
        textViewUploadFile = (TextView) view.findViewById(R.id.fragGpxTracks_uploadFile);
        textViewAddress = (TextView) view.findViewById(R.id.fragGpxTracks_address);
    }

    /**
     * Order matters: the adapter must exist before refreshGpxTracks fills it, and refreshGpxTracks
     * creates dbGpxTrack, which checkUploadTracks then reads.
     */
    private void initViews() {
        initAdapter();
        refreshGpxTracks();
        // The progress frame stays hidden until a download run starts.
        layoutUpload.setVisibility(View.GONE);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDownloadList();
            }
        });

        buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFile();
            }
        });

        // These are the six actions handled in UiReceiver.onReceive; a new action has to be added
        // both here and there.
        intentFilterUpload = new IntentFilter();
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_DONE");
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_PERCENT");
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_FAILED");
        intentFilterUpload.addAction("PREF_NONE_SUPPORT");
        intentFilterUpload.addAction("PREF_OSM_CONNECT_ADDRESS");
        intentFilterUpload.addAction("PREF_START_SCAN");
        registerUploadReceiver();

        // The local list is already on screen; this asks the server in the background and redraws
        // when it answers.
        checkUploadTracks();
    }

    private void initAdapter() {
        adapterGpxTracks = new AdapterGpxTracks(mContext, tracks);
        recyclerViewTracks.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewTracks.setLayoutManager(layoutManager);
        recyclerViewTracks.setAdapter(adapterGpxTracks);

        // Row taps toggle selection, and delete requests go through a confirmation dialog first.
        adapterGpxTracks.setupAdapterListener(new AdapterGpxTracks.AdapterListener() {
            @Override
            public void onSelect(TrainingRecord.Map map) {
                updateDownloadList(map);
            }

            @Override
            public void prepareDelete(long trackId) {
                confirmDelete(trackId);
            }
        });


    }

    /**
     * Opens the system file picker for any MIME type; the chosen file comes back in
     * onActivityResult under request code 300.
     */
    private void selectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // From KitKat on, ACTION_OPEN_DOCUMENT is used with read and write grants; older versions
        // keep ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 300);
        } catch (Exception ex) {
            // If no app can handle the picker intent, the error is only logged.
            Log.e(TAG, " choose file error " + ex.toString());
        }
    }

    /**
     * Starts a download run by rebuilding the bin queue from the current selection and sending the
     * first bin. With nothing ticked it only shows a toast.
     */
    private void getDownloadList() {
        uploadCnt = 0;
        // Drop bins left over from an earlier run before queueing this one.
        while (Consts.get1OsmBinData() != null) {
        }
        Log.e(TAG, "getDownloadList>> " + downloadTracks.size());
        if (downloadTracks.size() > 0) {
            for (TrainingRecord.Map map : downloadTracks) {
                createOsmBin(map);
            }
            // Only the first bin is sent here; the rest follow from UiReceiver broadcasts.
            prepareDownloadToWatch();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.item_check_select), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the next queued bin or, when the queue is empty, ends the run. Example: with three
     * ticked tracks, the first call shows 1/3. Each DONE or FAILED broadcast calls it again for
     * 2/3 and 3/3, and the fourth call finds no bin, hides the frame and shows the done dialog.
     */
    private void prepareDownloadToWatch() {
        layoutUpload.setVisibility(View.VISIBLE);
        OsmBinData osmBinData = Consts.get1OsmBinData();
        if (osmBinData != null) {
            uploadCnt++;
            // Resets the bar to 0% and shows the new count before the zip is written.
            updateUi(0);
            // Cleared first so a name from the previous bin is not left in place if this bin's zip
            // is not found.
            Consts.osmZipName = "";
            String fileName = Consts.saveToFileAndZip(mwPref, osmBinData);
            if (Consts.isDownloadFileExists(mContext, fileName)) {
                Log.e(TAG, "FileExists");
                // The zip name is stored in Consts before the broadcast is sent.
                Consts.osmZipName = fileName;
                prepareUpload();
            } else {
                // In this case nothing is broadcast.
                Log.e(TAG, "File not Exists");
            }
        } else {
            Log.e(TAG, "Upload done.");
            layoutUpload.setVisibility(View.GONE);
            uploadDone();
        }
    }

    /**
     * Builds an OsmBinData from the track's two bound points and its OSM name and appends it to
     * the queue in Consts.
     */
    private void createOsmBin(TrainingRecord.Map _map) {
        try {
            LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
            // The builder makes the smallest box holding both points, whatever their order.
            latLngBuilder.include(_map._bounds[0]);
            latLngBuilder.include(_map._bounds[1]);
            LatLngBounds bounds = latLngBuilder.build();

            String trackName = _map.getOsmName();
            Log.e(TAG, "createOsmBin bounds: " + bounds + ", trackName: " + trackName);
            OsmBinData osmBinData = OsmBinData.newInstance2(_map, bounds, trackName);
            Consts.addOsmBinData(osmBinData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void refreshGpxTracks() {
        if (dbGpxTrack == null)
            dbGpxTrack = new DBGpxTrack(getActivity());
        // The returned list replaces the field and is passed to the adapter.
        tracks = dbGpxTrack.getUploadTracks();
        adapterGpxTracks.add(tracks, true);
    }

    /**
     * Sends the ids of locally stored tracks to the server. On success it stores the maps
     * returned, deletes the ids the callback returns and redraws; on failure the local list stays
     * as it is.
     */
    private void checkUploadTracks() {
        Log.e(TAG, "checkUploadTracks");
        ArrayList<String> trackIds = dbGpxTrack.getTrackIds();
        Log.e(TAG, "localTrackIds>> " + trackIds);
        GetUploadTrackTask gutTask = new GetUploadTrackTask(mContext, trackIds);
        gutTask.setupTaskCallback(new GetUploadTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<TrainingRecord.Map> maps, ArrayList<String> trackIds) {
                if (success) {
                    Log.e(TAG, "getUploadTracks maps: " + maps.size() + ", trackIds: " + trackIds);
                    Log.e(TAG, "dbGpxTrack: " + dbGpxTrack);
                    if (dbGpxTrack != null) {
                        if (maps.size() > 0) {
                            // The uid preference is parsed as a long; 0 is used only when there
                            // are no preferences.
                            long userId = mwPref != null ? Long.parseLong(mwPref.getUid()) : 0;
                            dbGpxTrack.bulkMaps(userId, maps);
                        }

                        if (trackIds.size() > 0) {
                            for (int i = 0; i < trackIds.size(); i++) {
                                String deleteId = trackIds.get(i);
                                Log.e(TAG, "prepare delete track>> " + deleteId);
                                dbGpxTrack.deleteTrack(deleteId);
                            }
                        }

                        // Runs only while dbGpxTrack is set, after both the inserts and the
                        // deletes.
                        refreshGpxTracks();
                    }
                }
            }
        });
        gutTask.execute();
    }

    /**
     * Toggles a track: the first tap adds it and a second tap on an equal map removes it. contains
     * and remove compare with TrainingRecord.Map.equals.
     */
    private void updateDownloadList(TrainingRecord.Map map) {
        if (downloadTracks.contains(map)) {
            Log.e(TAG, "updateDownloadList remove");
            downloadTracks.remove(map);
        } else {
            Log.e(TAG, "updateDownloadList add");
            downloadTracks.add(map);
        }
    }

    /**
     * Deletes on the server first. The local row is removed and the list reloaded only if the task
     * reports success; otherwise nothing changes.
     */
    private void prepareDelete(long trackId) {
        DeleteHikingTrackTask dhtTask = new DeleteHikingTrackTask(mContext, String.valueOf(trackId));
        dhtTask.setupTaskCallback(new DeleteHikingTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    dbGpxTrack.deleteTrack(String.valueOf(trackId));
                    updateTracks();
                    Toast.makeText(mContext, "刪除成功", Toast.LENGTH_LONG).show();
                }
            }
        });
        dhtTask.execute();
    }

    private void updateTracks() {
        tracks = dbGpxTrack.getUploadTracks();
        if (adapterGpxTracks != null)
            adapterGpxTracks.add(tracks, true);
    }

    /**
     * Asks for confirmation with the track id in the message; prepareDelete runs only when the
     * user presses OK.
     */
    private void confirmDelete(long trackId) {
        FragmentManager fm = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SimpleConfirmDialogFragment simpleConfirm = new SimpleConfirmDialogFragment();
        simpleConfirm.setDisplayContent(mContext.getString(R.string.delete) + " [" + trackId + "] ?", null, null);
        simpleConfirm.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isOK) {
                if (isOK) {
                    prepareDelete(trackId);
                }
            }
        });
        simpleConfirm.show(ft, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from selectFile, matched by request code 300, is passed to
        // MWMainActivity.handleSendText.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 300) {
                Log.e(TAG, "handleSendText");
                ((MWMainActivity) mContext).handleSendText(data);
            }
        }
    }

    /**
     * Triggers WakefulBroadcastReceiverOsm with an explicit broadcast posted to the main looper;
     * nothing is sent when there are no preferences.
     */
    private void prepareUpload() {
        if (mwPref != null) {
            final Intent osmIntent = new Intent(mContext, WakefulBroadcastReceiverOsm.class);
            Handler toastHandler = new Handler(Looper.getMainLooper());
            toastHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContext.sendBroadcast(osmIntent);
                }
            });
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. isRegister is set so
     * onPause knows to unregister.
     */
    private void registerUploadReceiver() {
        ContextCompat.registerReceiver(getActivity(), getUploadReceiver(), intentFilterUpload, ContextCompat.RECEIVER_NOT_EXPORTED);
        uiReceiver.isRegister = true;
    }

    /**
     * Created lazily so that register and unregister always use the same instance.
     */
    private UiReceiver getUploadReceiver() {
        if (uiReceiver == null) {
            uiReceiver = new UiReceiver();
        }
        return uiReceiver;
    }

    /**
     * Shows the device-not-supported message and hides the progress frame.
     */
    private void noneSupportAlert() {
        FragmentManager fm = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragmentMessage dfMsg = new DialogFragmentMessage();
        dfMsg.setDisplayContent("找不到裝置或連接裝置不支援此功能");
        dfMsg.show(ft, TAG);
        layoutUpload.setVisibility(View.GONE);
    }

    private void uploadFailed() {
        String title = mContext.getString(R.string.wrong);
        AlertCaller.showOkDialog(mContext, title, "找不到裝置或連接裝置不支援此功能", null);
    }

    /**
     * Posts to the main looper so the views are updated on the UI thread whatever thread calls it.
     * Example: a 40% broadcast during the second of three bins shows "40%" and "2/3".
     */
    private void updateUi(final int percent) {
        Handler toastHandler = new Handler(Looper.getMainLooper());
        toastHandler.post(new Runnable() {
            @Override
            public void run() {
                progressPercent.setProgress(percent);
                textViewPercentVal.setText(percent + "%");
                textViewUploadFile.setText(uploadCnt + "/" + downloadTracks.size());
            }
        });
    }

    /**
     * Shown when the queue is empty at the end of a download run.
     */
    private void uploadDone() {
        FragmentManager fm = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragmentMessage dfMsg = new DialogFragmentMessage();
        dfMsg.setDisplayContent("已傳送完成");
        dfMsg.show(ft, TAG);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 602194;
    }

    public class UiReceiver extends BroadcastReceiver {

        /**
         * Tracks registration by hand, because onPause must only unregister a receiver that is
         * registered.
         */
        public boolean isRegister = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if (act.equals("PREF_UPLOAD_GPX_DONE")) {
                prepareDownloadToWatch();
            } else if (act.equals("PREF_UPLOAD_GPX_PERCENT")) {
                int percent = intent.getIntExtra("PREF_UPLOAD_GPX_PERCENT", 0);
                updateUi(percent);
            } else if (act.equals("PREF_UPLOAD_GPX_FAILED")) {
                prepareDownloadToWatch();
                Toast.makeText(mContext, "Upload gpx failed.", Toast.LENGTH_LONG).show();
            } else if (act.equals("PREF_NONE_SUPPORT")) {
                noneSupportAlert();
            } else if (act.equals("PREF_OSM_CONNECT_ADDRESS")) {
                String peripheralAddress = intent.getStringExtra("PREF_OSM_CONNECT_ADDRESS");
                // An empty or missing address leaves the previous text in place.
                if (!TextUtils.isEmpty(peripheralAddress))
                    textViewAddress.setText("Connect..." + peripheralAddress);
            } else if (act.equals("PREF_START_SCAN")) {
                textViewAddress.setText(mContext.getString(R.string.scan_ble) + "...");
            }
        }
    }
}
