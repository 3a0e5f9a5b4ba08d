/*
 * Shows training tracks on a Google map in one of two modes, chosen in onActivityCreated. If the
 * fragment holds a TrainingRecord with a start point, TrMapTask draws that single record, and the
 * marker control redraws the stored map data in a new marker style. Otherwise the fragment opens
 * the local DBMyTrack store and draws stored tracks in three timed passes through showMyTracks. It
 * then runs GetMyTracksTask repeatedly from the last stored record id, inserting and drawing each
 * batch until a batch comes back empty or the sync limit stops it. Progress updates and the track
 * redraws done through refreshMap are posted to the main looper.
 */
package com.miviria.m1app.frgs;

import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.DBMyTrack;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.GMapFragment;
import com.miviria.m1app.frgs.utils.GetMyTracksTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.ShowMyTracks;
import com.miviria.m1app.frgs.utils.TrMapTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapFragment extends MWFragment {
    private final static String TAG = "MapFragment";
    /**
     * When true, track counts and the zoom-derived distance are written into debug text views;
     * when false, those views are left untouched.
     */
    private final static Boolean DEBUG_UI = false;

    private MwPref mwPref;

    private LinearLayout layoutChangeFrame;
    private LinearLayout layoutChangeMapType;
    private LinearLayout loadingFrame;
    private TextView textViewStatus;
    private TextView textViewTip;
    private TextView textViewMapType;
    private TextView textViewZoomStatus;
    private TextView textViewDebug;
    private LinearLayout layoutWaiting;
    private ProgressBar progressBar;

    /**
     * Created only in checkTrackDb, so it stays null in single-record mode and when the permission
     * check fails; closeDB and getMyTracksLastRid both check for null.
     */
    private DBMyTrack dbMyTrack = null;
    GMapFragment _mygmap_frg;
    /**
     * Cycles through 1, 2 and 3 via the change-marker control, and each value is passed to
     * GMapFragment.setMarkerStyle.
     */
    int markerStyle = 1;

    /**
     * syncCount counts sync rounds against SYNC_LIMIT. drawCount sums the tracks drawn in
     * showMyTracks passes two and three, and it is divided by totalTracks to get the drawing
     * progress.
     */
    private int syncCount = 0, drawCount = 0;
    private int totalTracks = 0;
    /**
     * The last record id in the local store when the current sync round began. It is the starting
     * point for GetMyTracksTask and the numerator of the sync percentage.
     */
    private long lastTrackRid = 0;
    private int SYNC_LIMIT = 1000;
    /**
     * Distance arguments for the three showMyTracks passes: (DIST_1, 0), then (DIST_2, DIST_1),
     * then (0, DIST_2).
     */
    private int DIST_1 = 50000;
    private int DIST_2 = 30000;

    private int showCnt = 0;
    private long uid = 0;
    /**
     * Time of the first progress update, used to log how long loading took when the loading frame
     * is hidden.
     */
    private long tempTime = 0;

    TrainingRecord trainingRecord;
    /**
     * Map data of the single record, delivered by TrMapTask and redrawn whenever the marker style
     * changes.
     */
    TrainingRecord.Map _map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        mwPref = ((MWMainActivity)getActivity()).getPref();
        // Read once here; every track count, query and insert below is keyed by this uid.
        uid = Long.valueOf(mwPref.getUserProfile().uid);
        findViews(view);

        // Hidden by default; onActivityCreated shows it only for a single record that has
        // lap_time_km data.
        layoutChangeFrame.setVisibility(View.GONE);

        final RelativeLayout markerPaceLayout = (RelativeLayout) view.findViewById(R.id.mapFrag_markerPaceLayout);
        final RelativeLayout markerDistanceLayout = (RelativeLayout) view.findViewById(R.id.mapFrag_markerDistanceLayout);

        layoutChangeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses do nothing until the map wrapper exists.
                if (_mygmap_frg != null) {
                    markerStyle++;
                    // Wraps after 3, so successive presses give 1, 2, 3, then 1 again.
                    if (markerStyle > 3)
                        markerStyle = 1;

                    _mygmap_frg.setMarkerStyle(markerStyle);

                    // The map is cleared and the stored single-record data redrawn, so only the
                    // new marker style is shown.
                    _mygmap_frg.clearMap();
                    _mygmap_frg.showMap(_map, false, trainingRecord);

                    // Style 1 shows only the distance layout, style 2 shows both the pace and
                    // distance layouts, and style 3 shows neither.
                    switch (markerStyle) {
                        case 1:
                            markerPaceLayout.setVisibility(View.INVISIBLE);
                            markerDistanceLayout.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            markerPaceLayout.setVisibility(View.VISIBLE);
                            markerDistanceLayout.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            markerPaceLayout.setVisibility(View.INVISIBLE);
                            markerDistanceLayout.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            }
        });
    }

    private void findViews(View view) {
        layoutChangeFrame = (LinearLayout) view.findViewById(R.id.mapFrag_changeMarkerLayout);
        layoutChangeMapType = (LinearLayout) view.findViewById(R.id.mapFrag_changeMapType);
        textViewMapType = (TextView) view.findViewById(R.id.mapFrag_changeMapTypeText);
        layoutWaiting = (LinearLayout) view.findViewById(R.id.mapFrag_waiting);

        loadingFrame = (LinearLayout) view.findViewById(R.id.mapFrag_loadingFrame);
        progressBar = (ProgressBar) view.findViewById(R.id.mapFrag_loadingBar);
        textViewStatus = (TextView) view.findViewById(R.id.mapFrag_loadingStatus);
        textViewTip = (TextView) view.findViewById(R.id.mapFrag_loadingFirst);
        textViewZoomStatus = (TextView) view.findViewById(R.id.mapFrag_zoomStatus);
        textViewDebug = (TextView) view.findViewById(R.id.mapFrag_debug);
    }

    private void checkTrackDb() {
        if (dbMyTrack == null)
            dbMyTrack = new DBMyTrack(getActivity());

        // Two counts, taken with the flag false and then true, are summed. For example, 12 and 3
        // give a totalTracks of 15, which showMyTracks uses as the denominator for drawing
        // progress.
        int count1 = dbMyTrack.countTotalTracks(uid, false);
        String strForDebug = "T: "+count1;

        int count2 = dbMyTrack.countTotalTracks(uid, true);
        strForDebug = strForDebug+", M: "+count2;

        totalTracks = count1 + count2;
        // With no stored tracks at all, the tip text is shown.
        if (totalTracks == 0)
            textViewTip.setVisibility(View.VISIBLE);

        if (DEBUG_UI)
            textViewDebug.setText(strForDebug);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unless there is a record with a start point, the fragment uses list-tracks mode, which
        // needs the permission check to pass and the local database to be open before the map is
        // built.
        if (trainingRecord == null || trainingRecord._ana == null || !trainingRecord._ana.hasStartPoint()) {
            //check permission before initial
            if (!UtilsMgr.checkPermissions(getActivity(), 103)) {
                // Requests the permission, shows a message and stops, so the map is not set up in
                // this call.
                UtilsMgr.requestPermissions(getActivity(), 103);
                Toast.makeText(getActivity(), "請允許讀取權限並重新進入我的地圖", Toast.LENGTH_LONG).show();
                return;
            }

            checkTrackDb();
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.mapFrag_map);
        // If the container holds no map fragment yet, one is added, and the method returns without
        // creating the GMapFragment wrapper in this call.
        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            fragmentManager.beginTransaction().replace(R.id.mapFrag_map, supportMapFragment).commit();
            return;
        }

        _mygmap_frg = new GMapFragment(getActivity(), supportMapFragment);
        _mygmap_frg.createEndMarker(true);

        // show the map of a single training record
        if (trainingRecord != null && trainingRecord._ana != null && trainingRecord._ana.hasStartPoint()) {
            // pace map style support
            if (trainingRecord._ana.lap_time_km != null)
                layoutChangeFrame.setVisibility(View.VISIBLE);

            // In single-record mode the task draws the record and hands back its map data, which
            // the marker-style control reuses; the list-tracks setup below is skipped.
            TrMapTask trmaspTask = new TrMapTask(getActivity(), trainingRecord, _mygmap_frg);
            trmaspTask.setupTaskCallback(new TrMapTask.TaskCallback() {
                @Override
                public void getMapData(TrainingRecord.Map map) {
                    _map = map;
                }
            });
            trmaspTask.execute();
            return;
        }

        // list tracks mode
        if (_mygmap_frg != null) {
            _mygmap_frg.keepLayout(layoutWaiting);
            _mygmap_frg.turnOnZoomListener(true);
        }

        // Zoom changes update the debug distance label. Bound changes with at least one value load
        // the matching maps from the database through prepareMaps.
        _mygmap_frg.setMapListener(new GMapFragment.GMapListener() {
            @Override
            public void updateZoomUpdate(Float zoomLv) {
                updateZoomStatus(zoomLv);
            }

            @Override
            public void onZoomChange(ArrayList<Long> bounds) {
                if (bounds.size() > 0)
                    prepareMaps(bounds);
            }
        });

        layoutChangeMapType.setVisibility(View.VISIBLE);
        layoutChangeMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick");
                _mygmap_frg.changeMapType(textViewMapType);
            }
        });
        // Starts the timed drawing passes, which end by handing over to syncMyTracks.
        showMyTracks();
    }

    private void updateZoomStatus(Float zoomLv) {
        // The distance comes from the highest zoom threshold passed. A zoom of 8.5 gives 10000,
        // 11.5 gives 1000, and anything above 12 gives 0. The whole kilometres shown are
        // dist/1000, so 10000 shows as 10.
        float dist = 30000;
        if (zoomLv > 8.3)
            dist = 10000;
        if (zoomLv > 9)
            dist = 6000;
        if (zoomLv > 10)
            dist = 3000;
        if (zoomLv > 11)
            dist = 1000;
        if (zoomLv > 12)
            dist = 0;

        DecimalFormat df = new DecimalFormat("#.00");
        int km = (int)(dist/1000f);

        if (DEBUG_UI) {
            textViewZoomStatus.setVisibility(View.VISIBLE);
            textViewZoomStatus.setText("> " + km + "km (zoomLv: " + df.format(zoomLv) + ")");
        }
    }

    // fragment action for map layer (zoom or move change listener)
    private void prepareMaps(ArrayList<Long> bounds) {
        // Relies on dbMyTrack, which checkTrackDb creates in list-tracks mode; that is the only
        // mode that installs the listener calling this method.
        ArrayList<TrainingRecord.Map> maps = dbMyTrack.getMapByNew(bounds);
        if (maps.size() > 0)
            refreshMap(maps, false, false);
    }

    private void showMyTracks() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Each run is posted one second after the previous one and increments showCnt, so the
        // three drawing passes are spaced a second apart.
        handler.postDelayed(new Runnable() {
            // should check db has any records or run sync
            @Override
            public void run() {

                // stop processing
                showCnt ++;
                // An absent or empty local store skips drawing and syncs at once. Otherwise the
                // fourth run, after the third pass, hands over to syncing.
                if (showCnt > 3 || getMyTracksLastRid("showMyTracks") == 0) {
                    syncMyTracks();
                    return;
                }

                ArrayList<TrainingRecord.Map> maps = null;
                switch (showCnt) {
                    case 1:
                        // Pass one shows the loading frame at 1% and clears the map before
                        // drawing.
                        updateProgressBar(0, false, true);
                        maps = dbMyTrack.getMyTracks(uid, DIST_1, 0);
                        refreshMap(maps, true, false);
                        break;
                    case 2:
                    case 3:
                        if (showCnt == 2)
                            maps = dbMyTrack.getMyTracks(uid, DIST_2, DIST_1);
                        else
                            maps = dbMyTrack.getMyTracks(uid, 0, DIST_2);

                        // Progress is reported only when totalTracks is nonzero, which avoids
                        // dividing by zero. With 120 of 300 tracks drawn, 40 is passed on and
                        // shown as 41%.
                        if ((totalTracks > 0)) {
                            drawCount += maps.size();
                            int percentage = (drawCount * 100) / totalTracks;
                            updateProgressBar(percentage, false, true);
                        }

                        refreshMap(maps, false, false);
                        break;
                }

                // show next
                showMyTracks();
            }
        }, 1000);
    }

    private void syncNext() {
        long rid = getMyTracksLastRid("syncNext");
        Log.e(TAG, "syncCount: "+syncCount+", lastTrackRid: "+lastTrackRid+", rid: "+rid);
        // Stops once SYNC_LIMIT rounds have run, provided the stored last id has not dropped below
        // the id this round started from. Otherwise the next round is posted to the main looper
        // rather than run inside the task callback.
        if (++syncCount >= SYNC_LIMIT && rid >= lastTrackRid)
            return;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncMyTracks();
            }
        });
    }

    private void syncMyTracks() {
        lastTrackRid = getMyTracksLastRid("syncMyTracks");
        // An empty store means a full first download, so the loading frame appears at once with
        // the fetching label.
        if (lastTrackRid == 0)
            updateProgressBar(0, false, false);

        GetMyTracksTask getMapContent = new GetMyTracksTask(getActivity(), lastTrackRid, _mygmap_frg);
        getMapContent.setTaskCallback(new GetMyTracksTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<TrainingRecord.Map> maps, long totalWss) {
                if (success) {
                    updateMyTracks(maps, false);

                    if (maps.size() > 0) {
                        // The arithmetic is done in long before the cast; for example, a
                        // lastTrackRid of 250 with a totalWss of 1000 gives 25.
                        int percentage = (int)((lastTrackRid*100)/totalWss);
                        updateProgressBar(percentage, false, false);
                        // Each non-empty batch triggers another round, which restarts from the
                        // last id now stored.
                        syncNext();
                    }
                    else {
                        // An empty batch ends syncing and hides the loading frame.
                        updateProgressBar(0, true,false);
                    }
                }
            }
        });
        getMapContent.execute();
    }

    private long getMyTracksLastRid(String caller) {
        if (dbMyTrack == null)
            return 0;

        return dbMyTrack.getMyTracksLastRid(uid);
    }

    private void updateMyTracks(ArrayList<TrainingRecord.Map> maps, boolean clearMap) {
        if (maps.size() > 0) {
            for (int ii=0; ii<maps.size(); ii++) {
                TrainingRecord.Map map = maps.get(ii);

                if (map == null)
                    continue;

                // insert to db
                dbMyTrack.insertMap(uid, map.getRecord_id(), map);
            }

            // draw maps on map page
            refreshMap(maps, clearMap, false);
        }
    }


    private void updateProgressBar(int percentage, boolean finish, boolean show) {
        if (tempTime == 0)
            tempTime = System.currentTimeMillis();

        Log.e(TAG, "updateProgressBar percentage: "+percentage+", finish: "+finish+" ");

        // All view changes are posted to the main looper, so callers on any thread can report
        // progress.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The shown value is one above the input, capped at 100: an input of 0 shows 1%,
                // and 99 or more shows 100%.
                int percent = percentage+1;
                if (percent >= 100)
                    percent = 100;

                // Animated setProgress needs API 24, so older versions animate through
                // setProgressAnimate instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    progressBar.setProgress(percent, true);
                else
                    setProgressAnimate(progressBar, percent);

                // show is true for the drawing passes in showMyTracks and false for the sync path,
                // and each path gets its own status label.
                if (show)
                    textViewStatus.setText("處理中..."+percent+"%");
                else
                    textViewStatus.setText("新資料抓取中..."+percent+"%");

                // Skipped once the fragment is detached and getActivity returns null.
                if (getActivity() != null) {
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar));
                }

                // The frame is hidden once the shown value reaches 100 or finish is set, and the
                // time elapsed since tempTime is logged.
                if ((percent < 100) && !finish)
                    loadingFrame.setVisibility(View.VISIBLE);
                else {
                    long cost = System.currentTimeMillis() - tempTime;
                    Log.e(TAG, "showMyTracks process: " + cost);
                    loadingFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setProgressAnimate(ProgressBar pb, int progressTo) {
        // Animates the progress property from its current value to the target over 500 ms, slowing
        // toward the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(), progressTo);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    private void refreshMap(final ArrayList<TrainingRecord.Map> maps, final boolean clearMap, final boolean toNew) {
        //refresh data in map page
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // draw map on map page
                new ShowMyTracks(getActivity(), _mygmap_frg, maps, clearMap, toNew).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void closeDB() {
       if (dbMyTrack != null)
           dbMyTrack.closeDB();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the track database if list-tracks mode opened it.
        closeDB();
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    public static MapFragment newInstance(final TrainingRecord trainingRecord) {
        MapFragment _frag = new MapFragment();
        // A null record leaves the field null, which selects list-tracks mode, the same as
        // newInstanceNew.
        if (trainingRecord != null)
            _frag.trainingRecord = trainingRecord;
        return _frag;
    }

    public static MapFragment newInstanceNew() {
        MapFragment _frag = new MapFragment();
        return _frag;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
