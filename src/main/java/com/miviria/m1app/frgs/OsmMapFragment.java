/*
 * Shows a map of stored map areas, lets the user search them by name with a saved history, and
 * sends a chosen set of areas to a connected device as a zipped file. After setup, checkTrackDb
 * may fetch, download and parse a fresh map data file, driving a loading bar until the search box
 * can appear. Each camera zoom change goes through updateZoomStatus to a database query by visible
 * bounds, and the results are drawn. tempMaps and tempBounds from the last query feed the download
 * button's naming dialog, which saves the data in static Consts fields and sends a broadcast.
 * Upload progress returns through UiReceiver, which is registered while the view exists.
 */
package com.miviria.m1app.frgs;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterOsmMap;
import com.miviria.m1app.datas.DBOsmTrack;
import com.miviria.m1app.datas.OsmBinData;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.DownloadFIleNewTask;
import com.miviria.m1app.frgs.utils.GMapFragment;
import com.miviria.m1app.frgs.utils.GetOsmFileTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.ParseOsmTask;
import com.miviria.m1app.frgs.utils.ShowOsmMapTask;
import com.miviria.m1app.services.WakefulBroadcastReceiverOsm;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.internets.GdInternet;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.utils.CustomEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * The hosting context must be an MWMainActivity, because it is cast to that type for preferences
 * and fragment transactions.
 */
public class OsmMapFragment extends MWFragment {
    private static final String TAG = "OsmMapFragment";
    public static OsmMapFragment newInstance() { return new OsmMapFragment(); }

    private Context mContext;
    private InputMethodManager inputMethodManager;
    private Handler uiHandler = null;
    private MwPref mwPref;
    /**
     * User id parsed from the stored profile in onViewCreated and passed to ParseOsmTask when a
     * downloaded file is parsed.
     */
    private long uid = 0;
    /**
     * Created lazily by checkTrackDb or updateMapByBounds, whichever runs first, and reused for
     * name searches.
     */
    private DBOsmTrack dbMyTrack = null;
    /**
     * Reset to false before each download and set to true on the first progress report of 99 or
     * more, so parseOsmData starts once per download.
     */
    private boolean downloadStatus = false;
    /**
     * Item count reported by GetOsmFileTask, kept so the later ParseOsmTask receives it.
     */
    private long totalOsm = 0;

    /**
     * A single receiver instance is kept across view recreations; its isRegister flag records
     * whether it is currently registered on the activity.
     */
    private UiReceiver uiReceiver;
    private IntentFilter intentFilterUpload;

    @Override
    public void onAttach(Context c_) {
        super.onAttach(c_);
        mContext = c_;
        // Throws ClassCastException if the fragment is attached to any activity other than
        // MWMainActivity.
        mwPref = ((MWMainActivity) mContext).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permission set 102 is checked before anything else; when it is missing, onCreate returns
        // early, uiHandler stays null, and both progress updaters then post nothing.
        if (!UtilsMgr.checkPermissions(mContext, 102)) {
            UtilsMgr.requestPermissions(mContext, 102);
            return;
        }

        if(uiHandler == null)
            uiHandler = new Handler(Looper.getMainLooper());

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_map_osm, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run before initViews, since the profile uid is needed by any parse started later.
        uid = Long.valueOf(mwPref.getUserProfile().uid);
        // Kept so keyboard hiding can use this view's window token.
        currentView = view;
        findViews(view);
        initViews();
    }

    @Override
    public void onDestroyView() {
        // Unregisters only if registerUploadReceiver ran for this view, so a second destroy or a
        // view that never registered does not call unregisterReceiver.
        if (uiReceiver != null && uiReceiver.isRegister) {
            getActivity().unregisterReceiver(uiReceiver);
            uiReceiver.isRegister = false;
        }
        super.onDestroyView();
    }

    private View currentView;

    private CustomEditText searchEditText;
    private RecyclerView searchResultList;
    private LinearLayout layoutSearchResultFrame;
    private TextView textViewClearSearchResult;
    private AdapterOsmMap adapterOsmMap;
    private Button buttonDownloadOsm;
    private LinearLayout layoutUpload;
    private ProgressBar progressPercent;
    private TextView textViewPercentVal;

    private void initViews() {
        // The search box starts hidden and becomes visible only when updateProgressBar reports
        // completion. This means dbMyTrack, which checkTrackDb creates before any progress call,
        // already exists when the user can type.
        layoutUpload.setVisibility(View.GONE);
        layoutSearchResultFrame.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        searchEditText.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(CustomEditText.DrawableClickListener.DrawablePosition target) {
                // Only the right-hand drawable starts a search; taps on the other drawables are
                // ignored.
                switch (target) {
                    case RIGHT:
                        getSearchName();
                        break;
                    default:
                        break;
                }
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the view's own focus handling does not
                // run; showKeyBoard requests focus itself, and an empty box also shows the saved
                // history.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyBoard();
                    checkSearchHistory();
                }
                return true;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                Log.e(TAG, "keyCode: " + keyCode + ", getAction: " + keyEvent.getAction());
                // Acts on ACTION_DOWN only, so the matching key-up of Enter does not run a second
                // search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    getSearchName();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!hasSearchKey()) {
                        checkSearchHistory();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any text change, including clearing the box in onSelectOsm, makes the result
                // panel visible; moveToLatlngNew hides it again with a posted runnable that runs
                // later.
                layoutSearchResultFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-runs the name search, which returns at once when the text is empty.
                getSearchName();
            }
        });

        searchResultList.setHasFixedSize(true);
        adapterOsmMap = new AdapterOsmMap(mContext);
        searchResultList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        searchResultList.setAdapter(adapterOsmMap);

        adapterOsmMap.setAdapterListener(new AdapterOsmMap.AdapterOsmMapListener() {
            @Override
            public void onSelectOsm(TrainingRecord.Map map) {
                // Must run before the box is cleared below, because it reads the current text to
                // save it as history.
                tempSelectKey();
                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                searchEditText.setText("");
                LatLng latLngMarker = map.getLatLngMarker();
                moveToLatlngNew(latLngMarker);
            }

            @Override
            public void onSelectKey(String key) {
                // A chosen history key is put into the box with the cursor at its end, and the
                // text watcher then searches with it.
                if(key != ""){
                    searchEditText.setText(key);
                    searchEditText.setSelection(key.length());
                }
            }
        });

        // Stays hidden until refreshMap receives at least one map for the visible area.
        buttonDownloadOsm.setVisibility(View.GONE);
        buttonDownloadOsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "Download osm>> " + tempMaps.size());
                // Opens the naming dialog only when the last bounds query returned maps.
                if(tempMaps.size() > 0){
                    enterOsmName();
                }
            }
        });

        // Four actions are handled by UiReceiver; the filter must be built before
        // registerUploadReceiver, which passes it to registration.
        intentFilterUpload = new IntentFilter();
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_DONE");
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_PERCENT");
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_FAILED");
        intentFilterUpload.addAction("PREF_NONE_SUPPORT");
        registerUploadReceiver();
    }

    /**
     * Asks for a name, then packs tempMaps and tempBounds from the most recent non-empty query
     * into Consts.osmBinData and saves it as a zip. Only when the zip file is found is its name
     * stored in Consts.osmZipName and the upload started; otherwise the progress panel is hidden
     * again. An IOException is only printed.
     */
    private void enterOsmName(){
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentEditText dialogFragmentEditText = new DialogFragmentEditText();
        dialogFragmentEditText.setContentText("地圖名稱:");
        dialogFragmentEditText.setContentHint(" ");
        dialogFragmentEditText.setEnterListener(new DialogFragmentEditText.EnterListener() {
            @Override
            public void enterFinished(String trackName) {
                try {
                    layoutUpload.setVisibility(View.VISIBLE);
                    Log.e(TAG, "createOsmBin bounds: " + tempBounds + ", trackName: " + trackName);
                    Consts.osmBinData = OsmBinData.newInstance(tempMaps, tempBounds, trackName);
                    String zipName = Consts.saveToFileAndZip(mwPref, Consts.osmBinData);
                    if(Consts.isFileExists(mwPref, zipName)){
                        Log.e(TAG, "FileExists");
                        Consts.osmZipName = zipName;
                        prepareUpload();
                    }else{
                        Log.e(TAG, "File not Exists");
                        layoutUpload.setVisibility(View.GONE);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void cancel() {
            }
        });
        dialogFragmentEditText.show(ft, TAG);
    }

    private void prepareUpload() {
        if(mwPref != null){
            // Nothing is sent unless a connect address is stored, so with no address the upload
            // panel stays shown and no progress broadcasts arrive.
            String connectAddress = mwPref.getConnectAddress();
            Log.e(TAG, "getConnectAddress: " + connectAddress);
            if((connectAddress != null) && (!TextUtils.isEmpty(connectAddress))) {
                Log.e(TAG, "UploadOsmMapService");
                Intent intent = new Intent(mContext, WakefulBroadcastReceiverOsm.class);
                // The explicit broadcast to WakefulBroadcastReceiverOsm is posted to the main
                // looper and starts the upload flow that reports back through the PREF_UPLOAD_GPX
                // actions.
                new Handler(Looper.getMainLooper()).post(() -> mContext.sendBroadcast(intent));
            }
        }
    }

    private LinearLayout layoutWaiting;
    private ImageView layoutChangeMapType;
    /**
     * Relies on _mygmap_frg set in onActivityCreated. The camera move and panel hiding are posted
     * first, and the zoom to Consts.ZOOM_LOCATION follows 50 ms later, so it applies after the
     * move.
     */
    private void moveToLatlngNew(LatLng latLng) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                layoutSearchResultFrame.setVisibility(View.GONE);
                _mygmap_frg.moveCameraToLatlng(latLng, "L: 905");
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                _mygmap_frg.zoomCamera(Consts.ZOOM_LOCATION);
            }
        }, 50);
    }

    private LinearLayout loadingFrame;
    private ProgressBar progressBar;
    private TextView textViewStatus;
    private TextView textViewTip;
    /**
     * Every view used elsewhere is looked up here once per view creation, so all UI methods depend
     * on onViewCreated having run.
     */
    private void findViews(View view) {
        loadingFrame = view.findViewById(R.id.mapFrag_loadingFrame);
        progressBar = view.findViewById(R.id.mapFrag_loadingBar);
        textViewStatus = view.findViewById(R.id.mapFrag_loadingStatus);
        textViewTip = view.findViewById(R.id.mapFrag_loadingFirst);
        layoutWaiting = view.findViewById(R.id.mapFrag_waiting);
        layoutChangeMapType = view.findViewById(R.id.mapFrag_changeMapType);
        textViewZoomStatus = view.findViewById(R.id.mapFrag_zoomStatus);

        layoutSearchResultFrame = view.findViewById(R.id.mapFrag_searchResultFrame);
        textViewClearSearchResult = view.findViewById(R.id.mapFrag_searchClear);
        searchEditText = view.findViewById(R.id.mapFrag_search);
        searchResultList = view.findViewById(R.id.mapFrag_searchResult);
        buttonDownloadOsm = view.findViewById(R.id.mapFrag_downloadOsm);
        layoutUpload = view.findViewById(R.id.mapFrag_progressFrame);
        progressPercent = view.findViewById(R.id.mapFrag_progressPercent);
        textViewPercentVal = view.findViewById(R.id.mapFrag_percentVal);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Same permission gate as onCreate; without permission neither the database check nor the
        // map is set up, so _mygmap_frg stays null.
        if (!UtilsMgr.checkPermissions(mContext, 102)) {
            UtilsMgr.requestPermissions(mContext, 102);
            return;
        }

        // The database check is delayed 100 ms, so it runs after the map fragment below has been
        // created.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTrackDb();
            }
        }, 100);

        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFrag_map);
        // On first creation an empty map fragment is added, and it is wrapped in _mygmap_frg
        // straight away like an existing one.
        if (supportMapFragment == null) {
            SupportMapFragment supportMapFragment2 = new SupportMapFragment();
            fm.beginTransaction().replace(R.id.mapFrag_map, supportMapFragment2).commit();
            supportMapFragment = supportMapFragment2;
        }
        // Always true by this point, since a missing fragment was replaced just above.
        if (supportMapFragment != null) {
            _mygmap_frg = new GMapFragment(getActivity(), supportMapFragment);
            _mygmap_frg.createEndMarker(true);
            if (_mygmap_frg != null) {
                _mygmap_frg.keepLayout(layoutWaiting);
                _mygmap_frg.turnOnZoomListener(true);
                // Every zoom or camera change of the map is routed to updateZoomStatus with the
                // new zoom, camera position and visible bounds.
                _mygmap_frg.setGMapListenerNew(new GMapFragment.GMapListenerNew() {
                    @Override
                    public void zoomUpdate(Float zoom, CameraPosition position, LatLngBounds bounds) {
                        updateZoomStatus(zoom, position, bounds);
                    }
                });
            }
        }
    }

    private TextView textViewZoomStatus;
    /**
     * Stores the camera centre in the shared Consts.tempLatlng only when zoomed in past 8 and
     * neither coordinate is zero. For example, zoom 12 at 25.03,121.56 is stored, but zoom 7 is
     * not. After a 100 ms delay, a zoom below Consts.ZOOMF_SHOW only hides the download button
     * through refreshMap. Otherwise the database is queried for the visible bounds.
     */
    private void updateZoomStatus(Float zoom, CameraPosition position, LatLngBounds bounds) {
        Log.d(TAG, "updateZoomStatus zoomLv: " + zoom + ", position: " + position + ", bounds: " + bounds);
        if(zoom > 8 && position.target.latitude != 0 && position.target.longitude != 0)
            Consts.tempLatlng = new LatLng(position.target.latitude, position.target.longitude);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(zoom < Consts.ZOOMF_SHOW) {
                    Log.e(TAG, "updateZoomStatus \t>>> refreshMap");
                    refreshMap(new ArrayList<>(), true, false, zoom);
                }else{
                    Log.e(TAG, "updateZoomStatus \t>>> updateMapByBounds");
                    updateMapByBounds(bounds, zoom);
                }
            }
        }, 100);
    }

    private ArrayList<TrainingRecord.Map> tempMaps = new ArrayList<>();
    /**
     * An empty list always just hides the download button and returns, whatever redraw is. In that
     * case tempMaps keeps its previous contents, but the hidden button cannot use them. A
     * non-empty list replaces tempMaps, shows the button, and is drawn by a ShowOsmMapTask on the
     * shared thread pool, so draws from quick successive zooms may run at the same time.
     */
    private void refreshMap(ArrayList<TrainingRecord.Map> maps, boolean redraw, boolean clean_all, Float zoom) {
        Log.e(TAG, "maps.size: " + maps.size() + ", zoomLv: " + zoom);
        if(maps.size() == 0 && !redraw){
            buttonDownloadOsm.setVisibility(View.GONE);
            return;
        }

        // Nothing to draw: only hide the download button
        if(maps.size() == 0){
            buttonDownloadOsm.setVisibility(View.GONE);
            return;
        }else{
            tempMaps = maps;
            buttonDownloadOsm.setVisibility(View.VISIBLE);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new ShowOsmMapTask(getActivity(), _mygmap_frg, maps, redraw, clean_all).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private LatLngBounds tempBounds;
    private void updateMapByBounds(LatLngBounds bounds, Float zoom) {
        Log.d(TAG, "updateMapByBounds: " + bounds);
        // Bounds are saved even when the query finds nothing, so tempBounds always reflects the
        // last zoom at or above the show level.
        tempBounds = bounds;
        if(dbMyTrack == null)
            dbMyTrack = new DBOsmTrack(getActivity());

        ArrayList<TrainingRecord.Map> maps = dbMyTrack.searchOsmNew(bounds, zoom);
        refreshMap(maps, false, false, zoom);
    }

    int markerStyle = 1;
    /**
     * Offline, or when no update is flagged, the bar is set to 100 and finished, which hides the
     * loading frame and shows the search box. Otherwise downloading starts. If mwPref is null, no
     * progress call is made at all.
     */
    private void checkTrackDb() {
        Log.e(TAG, "checkTrackDb");
        if(dbMyTrack == null)
            dbMyTrack = new DBOsmTrack(getActivity());

        if(!GdInternet.isConnect(mContext)){
            updateProgressBar(100, true, false);
            return;
        }

        if(mwPref != null){
            Log.e(TAG, "needUpdateMap: " + mwPref.needUpdateMap());
            if(mwPref.needUpdateMap() == 1) {
                // The update flag is cleared before downloading starts, so a later visit does not
                // download again whether or not this one succeeds.
                mwPref.updateMapStatus(0);
                downloadOsmFile();
            }else{
                updateProgressBar(100, true, false);
            }
        }
    }

    /**
     * Runs three tasks in sequence: GetOsmFileTask finds the file location and item count,
     * DownloadFIleNewTask fetches it while reporting percentages, and parseOsmData loads it into
     * the database. The initial call at 0 shows the loading frame and hides search.
     */
    private void downloadOsmFile() {
        Log.e(TAG, "downloadOsmFile");
        downloadStatus = false;
        updateProgressBar(0, false, false);
        GetOsmFileTask task = new GetOsmFileTask(mContext);
        task.setTaskCallback(new GetOsmFileTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, String downloadPathAsse, long totalCount) {
                if (isSuccess) {
                    totalOsm = totalCount;
                    try {
                        DownloadFIleNewTask task = new DownloadFIleNewTask(mContext, downloadPathAsse);
                        task.setTaskCallback(new DownloadFIleNewTask.TaskCallback() {
                            @Override
                            public void updateProgress(int percent) {
                                updateProgressBarNew(percent);
                                // The parse starts at 99 percent or more; the downloadStatus flag
                                // keeps reports of both 99 and 100 from starting it twice.
                                if (percent >= 99) {
                                    if (!downloadStatus) {
                                        downloadStatus = true;
                                        parseOsmData(downloadPathAsse);
                                    }
                                }
                            }
                        });
                        // get() makes the calling thread wait until the download task finishes; an
                        // interruption or task failure shows a short error toast.
                        task.execute().get();
                    } catch (InterruptedException | ExecutionException e) {
                        Toast.makeText(mContext, mContext.getString(R.string.training_plan_error_general_failed), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }else{
                    // On failure the loading frame is closed, and a fixed message dialog is shown
                    // instead of downloading.
                    updateProgressBar(100, true, false);
                    FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
                    DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
                    dialogFragmentMessage.setDisplayContent("目前為最新版");
                    dialogFragmentMessage.show(ft, TAG);
                }
            }
        });
        task.execute();
    }

    private void parseOsmData(String downloadPathAsse) {
        // Only the file name guessed from the download URL is passed on, together with the shared
        // database, the item count and the user id.
        String fileName = URLUtil.guessFileName(downloadPathAsse, null, null);
        ParseOsmTask task = new ParseOsmTask(mContext, fileName, dbMyTrack, true, totalOsm, uid);
        task.setTaskCallback(new ParseOsmTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                updateProgressBar(100, true, false);
            }

            @Override
            public void updateProcess(int percent) {
                // Only 100 or more counts as finished here; the separate onFinish callback always
                // forces completion at 100.
                boolean finish = false;
                if(percent >= 100) finish = true;
                updateProgressBar(percent, finish, false);
            }
        });
        task.execute();
    }

    /**
     * Posts to uiHandler and clamps the value, so 130 shows as 100. Android N and later animate
     * with setProgress; older versions use a 500 ms ObjectAnimator. isDownload only picks the
     * status prefix, and every call in this class passes false. A value of at least 100, or
     * finish, swaps the loading frame for the search box; any other value shows the frame and
     * hides search.
     */
    private void updateProgressBar(int percent, boolean finish, boolean isDownload) {
        Log.e(TAG, "updateProgressBar percent: " + percent + ", finish: " + finish);
        if(uiHandler != null){
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int latestPercent = percent;
                    if(percent >= 100)
                        latestPercent = 100;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        progressBar.setProgress(latestPercent, true);
                    }else{
                        setProgressAnimate(progressBar, latestPercent);
                    }
                    if(isDownload)
                        textViewStatus.setText("圖資下載中..." + latestPercent + "%");
                    else
                        textViewStatus.setText("更新地圖..." + latestPercent + "%");

                    progressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.custom_progressbar));
                    if((latestPercent >= 100) || finish){
                        searchEditText.setVisibility(View.VISIBLE);
                        loadingFrame.setVisibility(View.GONE);
                    }else{
                        searchEditText.setVisibility(View.GONE);
                        loadingFrame.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void updateProgressBarNew(int percent) {
        Log.e(TAG, "updateProgressBarNew percent: " + percent);
        if(uiHandler != null){
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The shown value is one above the reported value, so 0 shows 1 and 99 shows
                    // 100, while 100 stays 100. This method never changes visibility, so the
                    // loading frame stays up until parsing reports completion.
                    int latestPercent = percent + 1;
                    if(percent >= 100)
                        latestPercent = 100;

                    Log.e(TAG, "updateProgressBarNew percent: " + latestPercent);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Log.e(TAG, "setProgress");
                        progressBar.setProgress(latestPercent, true);
                    }else{
                        Log.e(TAG, "setProgressAnimate");
                        setProgressAnimate(progressBar, latestPercent);
                    }
                    textViewStatus.setText("圖資下載中..." + latestPercent + "%");
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.custom_progressbar));
                }
            });
        }
    }

    private void setProgressAnimate(ProgressBar progressBar, int progress) {
        // Animates from the bar's current progress to the target value, so repeated calls continue
        // from wherever the previous animation left it.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Searches only with a non-empty key. When nothing matches, the adapter is not touched, so the
     * previous results stay listed.
     */
    private void getSearchName() {
        String key = searchEditText.getText().toString();
        if(TextUtils.isEmpty(key))
            return;

        ArrayList<TrainingRecord.Map> results = dbMyTrack.searchMapByName(key);
        if(results.size() > 0){
            if(adapterOsmMap != null)
                adapterOsmMap.add(results, true);
        }
    }

    private GMapFragment _mygmap_frg;

    /**
     * Saves the current non-empty search text as history; an empty box saves nothing.
     */
    private void tempSelectKey() {
        if(hasSearchKey()) {
            String key = searchEditText.getText().toString();
            if(mwPref != null)
                mwPref.tempSearchHistory(key);
        }
    }
    private boolean hasSearchKey() {
        String key = searchEditText.getText().toString();
        return !TextUtils.isEmpty(key);
    }
    private void clearSearchHistory() {
        mwPref.tempSearchHistory("");
        if(adapterOsmMap != null)
            adapterOsmMap.add2(new ArrayList<>(), true);
    }

    /**
     * Re-fetches the input manager if onAttach got none. Focus and the soft keyboard are requested
     * 100 ms later on the view's queue, after the touch that triggered this has been handled.
     */
    private void showKeyBoard() {
        Log.e(TAG, "showKeyBoard inputMethodManager1: " + inputMethodManager);
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        Log.e(TAG, "showKeyBoard inputMethodManager2: " + inputMethodManager);
        if (inputMethodManager != null) {
            Log.e(TAG, "showSoftInput");
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEditText.requestFocus();
                    inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }
    /**
     * History is shown only for an empty box; with text present, the current search results are
     * left in place.
     */
    private void checkSearchHistory() {
        if(hasSearchKey()){
            Log.e(TAG, "has search key, return");
            return;
        }
        ArrayList<String> keys = new ArrayList<>();
        if(mwPref != null)
            keys = mwPref.getSearchHistory();
        adapterOsmMap.add2(keys, true);
        layoutSearchResultFrame.setVisibility(View.VISIBLE);
    }

    private void registerUploadReceiver() {
        // Registered on the activity each time the views are created; isRegister is set here and
        // read in onDestroyView to unregister.
        ContextCompat.registerReceiver(getActivity(), getUploadReceiver(), intentFilterUpload, ContextCompat.RECEIVER_NOT_EXPORTED);
        // getUploadReceiver in the call above has already created uiReceiver, so it is non-null
        // here.
        uiReceiver.isRegister = true;
    }

    private UiReceiver getUploadReceiver() {
        // Created on first use and then reused, so registration and unregistration in
        // onDestroyView always act on the same instance.
        if(uiReceiver == null)
            uiReceiver = new UiReceiver();
        return uiReceiver;
    }

    /**
     * Registered as not exported, so it receives these actions only from inside the app. It
     * dispatches on the action string, and the percent action reads its value from an extra with
     * the same name, defaulting to 0.
     */
    public class UiReceiver extends BroadcastReceiver {
        public boolean isRegister = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "action: " + action);
            if (action.equals("PREF_UPLOAD_GPX_DONE"))
                uploadDone();
            else if (action.equals("PREF_UPLOAD_GPX_PERCENT")){
                int percent = intent.getIntExtra("PREF_UPLOAD_GPX_PERCENT", 0);
                updateUi(percent);
            }
            else if (action.equals("PREF_UPLOAD_GPX_FAILED"))
                uploadFailed();
            else if (action.equals("PREF_NONE_SUPPORT"))
                noneSupportAlert();
        }
    }

    /**
     * Shows a fixed message dialog and hides the upload progress panel, ending that upload's
     * progress display.
     */
    private void noneSupportAlert(){
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
        dialogFragmentMessage.setDisplayContent("找不到裝置或連接裝置不支援此功能");
        dialogFragmentMessage.show(ft, TAG);
        layoutUpload.setVisibility(View.GONE);
    }

    /**
     * Shows the same text as noneSupportAlert, but through an OK alert titled with the wrong
     * string, then hides the progress panel.
     */
    private void uploadFailed() {

        String wrong = mContext.getString(R.string.wrong);
        String msg = "找不到裝置或連接裝置不支援此功能";
        AlertCaller.showOkDialog(mContext, wrong, msg, null);
        layoutUpload.setVisibility(View.GONE);
    }

    /**
     * Posts to the main looper and shows the percentage as received, with no clamping.
     */
    private void updateUi(int percent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressPercent.setProgress(percent);
                textViewPercentVal.setText(percent + "%");
            }
        });
    }

    /**
     * Confirms completion with a message dialog and hides the progress panel, so a later upload
     * starts from a fresh panel shown by enterOsmName.
     */
    private void uploadDone() {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
        dialogFragmentMessage.setDisplayContent("已傳送完成");
        dialogFragmentMessage.show(ft, TAG);
        layoutUpload.setVisibility(View.GONE);
    }

    /**
     * Returns message id 0, and msgDispatch ignores every message it receives.
     */
    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
