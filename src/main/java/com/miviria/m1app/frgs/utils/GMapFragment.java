/*
 * Wraps a Google Maps SupportMapFragment to draw workout tracks with kilometre or lap markers,
 * record markers and lines, and OSM peaks, points of interest and ways, and reports camera zoom
 * changes to listeners. The constructor requests the map asynchronously. onMapReady stores the
 * GoogleMap, inflates the shared marker layout that getMarkerV2 renders, and installs camera
 * listeners only if turnOnZoomListener(true) was called earlier, so most drawing calls made before
 * it return early or retry. showTrack and showMap share the start and end marker and track
 * polyline fields, while showMyMap and showOsmMap collect overlays in lists keyed by record id so
 * that repeated calls skip ids already drawn. Camera-idle events use the zoom level to drop
 * overlays and to pick record markers near the centre, whose ids are passed to
 * GMapListener.onZoomChange.
 */
package com.miviria.m1app.frgs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.datas.CustomerMarker;
import com.miviria.m1app.datas.DBOsmTrack;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.locations.MyLocation;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GMapFragment implements OnMapReadyCallback {
    private static final String TAG = GMapFragment.class.getSimpleName();
    private static final Boolean DEBUG = false;

    /**
     * Marker styles read by getMarkerV2: distance-only shows the title part, show-all also shows
     * the pace part, and show-nothing hides both.
     */
    public static final int MARKER_DISTANCE_ONLY = 1;
    public static final int MARKER_SHOW_ALL = 2;
    public static final int MARKER_SHOW_NOTHING = 3;

    /**
     * Sizes in dp; the constructor converts the marker width and the three polyline widths to
     * pixels and stores them in the matching instance fields.
     */
    static final int MARKER_WIDTH_DIP = 27;
    static final int POLY_WIDTH_DIP = 8;
    static final int POLY_IN_WIDTH_DIP = 3;
    static final int POLY_OUT_WIDTH_DIP = 10;
    /**
     * Padding in dp around a fitted bounds; it is converted to pixels each time a bounds camera
     * update is built.
     */
    private static final int BOUND_PADDING = 100;
    /**
     * Metres. onCameraIdle divides it to get the minimum corner-to-corner length a record's bounds
     * must exceed, e.g. 30000/5 = 6000 above zoom 9 and 30000/30 = 1000 above zoom 11.
     */
    private static final int MARKER_GAP = 30000;

    SupportMapFragment _gmap_frg;
    View _map_view;
    Context _ctx;
    /**
     * Kept across showTrack and showMap calls; each marker is created only while its field is
     * null, and clearMap resets both fields.
     */
    Marker _start_marker;
    Marker _end_marker;
    Track _track;

    /**
     * showTrack and showMap remove all three before drawing; only _track_pl_out is assigned by
     * them, so it is the one removed on the next draw.
     */
    Polyline _track_pl;
    Polyline _track_pl_in;
    Polyline _track_pl_out;

    PolylineOptions plo;
    /**
     * Set by the first global layout after onViewCreated; until then showTrack stores its bounds
     * zoom instead of applying it.
     */
    boolean _map_view_created = false;
    boolean _zoom_to;
    /**
     * A pending bounds camera update, applied by the map-loaded callback or by the first layout;
     * the callback sets it back to null after use.
     */
    CameraUpdate _zoom_bound;
    /**
     * When true, track drawing also adds an "E" marker at the last point.
     */
    boolean _create_end_marker = false;

    /**
     * These defaults are replaced by pixel values in the constructor.
     */
    int _marker_width = MARKER_WIDTH_DIP;
    int _poly_width = POLY_WIDTH_DIP;

    int _poly_in_width = POLY_IN_WIDTH_DIP;
    int _poly_out_width = POLY_OUT_WIDTH_DIP;
    private GoogleMap googleMap = null;
    int markerStyle = MARKER_DISTANCE_ONLY;

    /**
     * Counts delayed retries made by showMyMap and showOsmMap while the map is not ready; nothing
     * resets it, so at most three retries happen over this object's life.
     */
    private int showMapCount = 0;

    /**
     * Starts the asynchronous map request; onMapReady runs later, so googleMap stays null until
     * then. Field initializers such as mwPref = null run before this body, so the preference
     * object fetched here is kept when the context is MWMainActivity.
     */
    public GMapFragment(final Context ctx, final SupportMapFragment frg) {
        _ctx = ctx;
        if (_ctx instanceof MWMainActivity) {
            mwPref = ((MWMainActivity) _ctx).getPref();
        }
        _gmap_frg = frg;

        // googleMap is always null in a newly built object, so the request is always made here.
        if (googleMap == null) {
            _gmap_frg.getMapAsync(this);
        }

        _marker_width = UtilsMgr.dpToPixel(ctx, MARKER_WIDTH_DIP);
        _poly_width = UtilsMgr.dpToPixel(ctx, POLY_WIDTH_DIP);

        _poly_in_width = UtilsMgr.dpToPixel(ctx, POLY_IN_WIDTH_DIP);
        _poly_out_width = UtilsMgr.dpToPixel(ctx, POLY_OUT_WIDTH_DIP);

        _marker_paint = new Paint();
    }

    /**
     * Must be set before onMapReady, because initMapListener reads it only once, from there.
     */
    private boolean zoomStatus = false;
    public void turnOnZoomListener(boolean flag) {
        zoomStatus = flag;
    }

    private GMapListener listener = null;
    public void setMapListener(GMapListener listener) {
        this.listener = listener;
    }

    public void setGMapListenerNew(GMapListenerNew listener) {
        this.listenerNew = listener;
    }

    /**
     * Optional view shown by zoomEvent while checkMarker scans record markers, and hidden when
     * markerToTrack finishes.
     */
    private LinearLayout layoutWaiting = null;
    public void keepLayout(LinearLayout layout) {
        layoutWaiting = layout;
    }

    private MwPref mwPref = null;
    public void createEndMarker(boolean create) {
        _create_end_marker = create;
    }

    /**
     * Needs the fragment's view to exist. The listener acts only on the first global layout, when
     * the map has a size, and applies a bounds zoom that showTrack or showMap stored earlier;
     * every later layout returns at the guard.
     */
    public void onViewCreated() {
        final View v_tree = _gmap_frg.getView();
        if (v_tree.getViewTreeObserver().isAlive()) {
            v_tree
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (_map_view_created) return;

                                    // Now _map_view_created is true
                                    _map_view_created = true;

                                    // Both values are set only by showTrack or showMap after their
                                    // googleMap null checks, so the map is ready whenever this
                                    // branch runs.
                                    if (_zoom_to && _zoom_bound != null) {
                                        googleMap.moveCamera(_zoom_bound);
                                    }
                                }
                            }
                    );
        }
    }

    public View getView() {
        if (_gmap_frg != null) {
            return _gmap_frg.getView();
        }

        return null;
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Optionally centres on the location, then animates to zoom 14 over 100 ms; myLocation must be
     * non-null when center is true.
     */
    public void setMyLocation(Location myLocation, boolean center) {
        if (_gmap_frg == null || googleMap == null) return;

        if (center) {
            LatLng located = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            CameraUpdate update = CameraUpdateFactory.newLatLng(located);
            googleMap.moveCamera(update);

            update = CameraUpdateFactory.zoomTo(14);
            googleMap.animateCamera(update, 100, null);
        }

        // The Maps API throws a SecurityException from setMyLocationEnabled without a location
        // permission, so the settings below are applied only when fine or coarse location is
        // granted.
        if (ActivityCompat.checkSelfPermission(_ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(_ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Needs at least two locations, a ready map and an attached fragment. Removes the earlier
     * track lines, draws an optional beacon line, the start and optional end markers and a blue
     * track line, then fits the camera to the track bounds either now or once the map has been
     * laid out.
     */
    public void showTrack(Track track, boolean show_bound) {
        if (track == null || track.getLocations().size() < 2) return;
        if (_gmap_frg == null || googleMap == null) return;
        if (!_gmap_frg.isAdded()) return;

        // remove previous track path
        if (_track_pl != null) {
            _track_pl.remove();
            _track_pl = null;
        }
        if (_track_pl_in != null) {
            _track_pl_in.remove();
            _track_pl_in = null;
        }
        if (_track_pl_out != null) {
            _track_pl_out.remove();
            _track_pl_out = null;
        }
        // Beacon and bound values are degrees scaled by 1e6, so 25033000 becomes 25.033; a zero
        // first beacon latitude means no beacon line. The beacon polyline is not stored in a
        // field, so only clearMap removes it.
        if (track.getBeacon1Lat() != 0) {
            ArrayList<LatLng> paths = new ArrayList<>();
            paths.add(new LatLng(track.getBeacon1Lat() / 1e6, track.getBeacon1Lon() / 1e6));
            paths.add(new LatLng(track.getBeacon2Lat() / 1e6, track.getBeacon2Lon() / 1e6));
            googleMap.addPolyline(
                    new PolylineOptions()
                            .addAll(paths)
                            .width(POLY_IN_WIDTH_DIP)
                            .color(Color.YELLOW)
                            .geodesic(false)
            );

        }

        ArrayList<MyLocation> items = track.getLocations();
        ArrayList<LatLng> points = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            MyLocation l = items.get(i);
            if (l == null) continue;

            // Only index 0 can create the start marker and null entries are skipped, so a null
            // first location leaves no start marker on this call.
            if (i == 0 && _start_marker == null) {
                _start_marker = googleMap.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(l.getLatitude(), l.getLongitude()))
                                .title(_gmap_frg.getResources().getString(R.string.start))
                                .icon(getMarkerV2("S", null))
                );
            }
            // The end marker goes on the last index only, and only when createEndMarker(true) was
            // called and no end marker already exists.
            if (i == items.size() - 1 && _create_end_marker) {
                if (_end_marker == null) {
                    _end_marker = googleMap.addMarker(
                            new MarkerOptions()
                                    .position(new LatLng(l.getLatitude(), l.getLongitude()))
                                    .title(_gmap_frg.getResources().getString(R.string.finish))
                                    .icon(getMarkerV2("E", null))
                    );
                }
            }

            points.add(new LatLng(l.getLatitude(), l.getLongitude()));
        }

        _track_pl_out = googleMap.addPolyline(
                new PolylineOptions()
                        .addAll(points)
                        .width(_poly_out_width)
                        .color(Color.BLUE)
                        .geodesic(true)
        );

        // Before the first layout, a newLatLngBounds update with padding cannot be applied because
        // the map has no size yet, so it is stored and applied by the map-loaded callback or by
        // the layout listener from onViewCreated.
        if (!_map_view_created) {
            _track = track;
            _zoom_to = show_bound;

            if (show_bound) {
                LatLngBounds.Builder bld = new LatLngBounds.Builder();
                bld.include(new LatLng(_track.getBottom() / 1e6, _track.getLeft() / 1e6));
                bld.include(new LatLng(_track.getTop() / 1e6, _track.getRight() / 1e6));

                _zoom_bound = CameraUpdateFactory
                        .newLatLngBounds(bld.build(),
                                UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));
            }
            // The callback unregisters itself at the end, so it runs at most once per
            // registration.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (_zoom_bound != null && _gmap_frg != null && googleMap != null) {
                        googleMap.moveCamera(_zoom_bound);

                        // after call once, destory it
                        _zoom_bound = null;
                        if (_gmap_frg.getView() != null) _gmap_frg.getView().postInvalidate();
                    }

                    googleMap.setOnMapLoadedCallback(null);
                }
            });
        } else if (show_bound) {
            LatLngBounds.Builder bld = new LatLngBounds.Builder();
            bld.include(new LatLng(track.getBottom() / 1e6, track.getLeft() / 1e6));
            bld.include(new LatLng(track.getTop() / 1e6, track.getRight() / 1e6));

            CameraUpdate update = CameraUpdateFactory
                    .newLatLngBounds(bld.build(),
                            UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));

            googleMap.moveCamera(update);
        }
    }

    /**
     * Polylines drawn by showMyMap and showOsmMap, with their record ids in rids so a record
     * already drawn is skipped; both lists are cleared together by cleanMapUi or by a cleaning
     * showMyMap call.
     */
    private ArrayList<Polyline> polylines = new ArrayList<>();
    private ArrayList<Long> rids = new ArrayList<>();
    /**
     * markers holds type-1 record markers still open to markerToTrack; markersTemp receives those
     * that markerToTrack takes out.
     */
    private ArrayList<CustomerMarker> markers = new ArrayList<>();
    private ArrayList<CustomerMarker> markersTemp = new ArrayList<>();

    /**
     * Draws records: type 1 as a red dot marker, every other type as a light red line over its
     * coordinates. While the map is not ready it reposts itself after 100 ms, within the
     * showMapCount limit of three.
     */
    public void showMyMap(final ArrayList<TrainingRecord.Map> maps, boolean cleanMap, boolean isZoom) {
        if (_gmap_frg == null || googleMap == null) {
            if (++showMapCount <= 3) {
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMyMap(maps, cleanMap, isZoom);
                            }
                        }, 100);
            }

            return;
        }

        if (maps.size() <= 0) return;
        long startTime = System.currentTimeMillis();

        googleMap.getUiSettings().setZoomControlsEnabled(false);

        boolean clean = cleanMap;
        // With nothing drawn yet the call counts as cleaning, which also moves the camera at the
        // end. Cleaning removes lines and their rids but keeps record markers.
        if (polylines.size() == 0 && markers.size() == 0) clean = true;
        if (clean && polylines.size() > 0) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
            polylines.clear();
            rids.clear();
        }

        for (int i = 0; i < maps.size(); i++) {
            TrainingRecord.Map map = maps.get(i);
            int activity_type = map.getType();
            long record_id = map.getRecord_id();
            if (activity_type == 1) {
                CustomerMarker marker = new CustomerMarker();
                marker.setRid(record_id);
                marker.setMarker(googleMap.addMarker(new MarkerOptions()
                        .position(map.getLatLngMarker())
                        .anchor(0.5f, 1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_red_alpha))));
                marker.setMap(map);
                markers.add(marker);
            } else {
                ArrayList<LatLng> latLngs = map._coordinates;
                if (latLngs != null && latLngs.size() > 0) {
                    // A record id already in rids, from this method or showOsmMap, is not drawn
                    // again.
                    if (!rids.contains(record_id)) {
                        polylines.add(
                                googleMap.addPolyline(new PolylineOptions()
                                        .addAll(latLngs)
                                        .width(_poly_in_width)
                                        .color(_ctx.getResources().getColor(R.color.red_light_alpha))
                                        .geodesic(true)));
                        rids.add(record_id);

                        // With isZoom the record's dot marker is replaced by its line; the long id
                        // is cast to int for removeMarker's comparison.
                        if (isZoom) {
                            removeMarker((int) record_id);
                        }

                        // Type -1 records also get a dot marker, which is not added to markers, so
                        // only clearMap removes it.
                        if (activity_type == -1) {
                            googleMap.addMarker(new MarkerOptions()
                                    .position(map.getLatLngMarker())
                                    .anchor(0.5f, 1.0f)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_red_alpha)));
                        }
                    }
                }
            }
        }

        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        Log.e(TAG, "showMyMap: " + maps.size() + ", processTime: " + time + ", cleanMap: " + clean);

        // A cleaning call centres the camera on a fixed point at zoom 8 through moveCamera.
        if (clean) moveCamera(new LatLng(23.731994, 120.982204));
    }

    /**
     * createMarker compares the alpha argument against these values by equality to choose a label
     * look; they are not set as marker opacity.
     */
    private float ALPHA_PEAK = 0.9f;
    private float ALPHA_WAY = 0.6f;
    private float ALPHA_POI = 0.7f;

    /**
     * Updated by the camera-move listener, which exists only when zoomStatus was true at
     * onMapReady; otherwise it stays 0.
     */
    private float mapZoom = 0f;
    /**
     * Ids and markers for the three OSM kinds; cleanMapUi and the camera-idle thresholds empty
     * them so showOsmMap can draw the items again.
     */
    private ArrayList<Long> peakIds = new ArrayList<>();
    private ArrayList<Long> poiIds = new ArrayList<>();
    private ArrayList<CustomerMarker> markersPeak = new ArrayList<>();
    private ArrayList<CustomerMarker> markersPoi = new ArrayList<>();
    private ArrayList<CustomerMarker> markersWay = new ArrayList<>();
    /**
     * Draws OSM items by kind: named peaks as labelled markers, named POIs only from ZOOMF_POI,
     * and ways as 4-pixel lines with a name label from ZOOMF_WAY. Nothing is drawn while mapZoom
     * is below ZOOMF_SHOW.
     */
    public void showOsmMap(final ArrayList<TrainingRecord.Map> maps, boolean cleanMap, boolean isZoom) {
        if (mapZoom < Consts.ZOOMF_SHOW) return;

        // The delayed retry shares the showMapCount limit with showMyMap.
        if (_gmap_frg == null || googleMap == null) {
            if (++showMapCount <= 3) {
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMyMap(maps, cleanMap, isZoom);
                            }
                        }, 100);
            }

            return;
        }

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // cleanMapUi runs on the UI thread via runOnUiThread, so when this is already the UI
        // thread the cleanup happens before the loop below.
        if (cleanMap) cleanMapUi();

        for (int i = 0; i < maps.size(); i++) {
            TrainingRecord.Map map = maps.get(i);
            long record_id = map.getRecord_id();
            int type = map.getOsmType();
            String name = map.getOsmName();

            // 2: peak, 3: poi, 1: way
            if (type == DBOsmTrack.OSM_PEAK) {
                // et is the first _ets entry when one exists and is appended in parentheses if
                // positive, e.g. name "X" with et 3000 is labelled "X(3000)".
                if (!TextUtils.isEmpty(name)) {
                    int et = 0;
                    if (map._ets != null && map._ets.length > 0) {
                        et = map._ets[0];
                    }

                    CustomerMarker marker = new CustomerMarker();
                    marker.setRid(record_id);
                    marker.setMarker(genMarker(name, map.getLatLngMarker(), et, false, ALPHA_PEAK));
                    marker.setMap(map);

                    markersPeak.add(marker);
                    peakIds.add(record_id);
                }
            } else if (type == DBOsmTrack.OSM_POI) {
                // POIs need ZOOMF_POI and an id not seen since poiIds was last cleared; peaks are
                // added without any id check.
                if (mapZoom >= Consts.ZOOMF_POI && !poiIds.contains(record_id)) {

                    if (!TextUtils.isEmpty(name)) {
                        int et = 0;
                        if (map._ets != null && map._ets.length > 0) {
                            et = map._ets[0];
                        }

                        CustomerMarker marker = new CustomerMarker();
                        marker.setRid(record_id);
                        marker.setMarker(genMarkerPoi(name, map.getLatLngMarker(), et));
                        marker.setMap(map);

                        markersPoi.add(marker);
                        poiIds.add(record_id);
                    }
                }
            } else if (type == DBOsmTrack.OSM_WAY) {
                ArrayList<LatLng> lls = map._coordinates;
                if (lls != null && lls.size() > 0) {
                    // Way lines share rids with showMyMap, so an id drawn by either method is not
                    // drawn again until rids is cleared.
                    if (!rids.contains(record_id)) {
                        polylines.add(
                                googleMap.addPolyline(new PolylineOptions()
                                        .addAll(lls)
                                        .width(4)
                                        .color(_ctx.getResources().getColor(R.color.red_light))
                                        .geodesic(true)));
                        rids.add(record_id);
                    }

                    // 道路名稱
                    if (!TextUtils.isEmpty(name) && mapZoom >= Consts.ZOOMF_WAY) {
                        CustomerMarker marker = new CustomerMarker();
                        marker.setRid(record_id);

                        LatLng mid = lls.get(lls.size()/2);
                        marker.setMarker(genMarker(name, mid, 0, true, ALPHA_WAY));
                        marker.setMap(map);

                        markersWay.add(marker);
                    }
                }
            }
        }
    }

    /**
     * Removes the first record marker with this id from the map and the list; the break right
     * after the list change keeps the for-each from continuing over a modified list.
     */
    private void removeMarker(int rid) {
        Log.e(TAG, "removeMarker rid: " + rid + ", markers: " + markers.size());
        if (markers.size() > 0) {
            for (CustomerMarker mm : markers) {
                if (mm.getRid() == rid) {
                    mm.getMarker().remove();
                    markers.remove(mm);
                    break;
                }
            }
        }
    }

    /**
     * Centres without animation, then sets zoom 8; googleMap must already be ready.
     */
    public void moveCamera(LatLng latlng) {
        CameraUpdate update = CameraUpdateFactory.newLatLng(latlng);
        googleMap.moveCamera(update);
        update = CameraUpdateFactory.zoomTo(8);
        googleMap.moveCamera(update);
    }

    /**
     * Draws one record's track in red with start and end markers and distance or lap labels.
     * trainingRecord must be non-null, and _ets must hold an entry for each coordinate because it
     * is read at every index.
     */
    public void showMap(TrainingRecord.Map map, boolean zoomToFull, TrainingRecord trainingRecord) {
        Log.e(TAG, "showMap map: " + map + ", trainingRecord: " + trainingRecord);
        if (map == null || map._coordinates.size() < 2 || _gmap_frg == null || googleMap == null) {
            Log.e(TAG, "showMap 1 map: " + map);
            if (map != null) Log.e(TAG, "showMap 2 _coordinates.size: " + map._coordinates.size());
            return;
        }

        Log.e(TAG, "_coordinates>> " + map._coordinates.size());

        googleMap.getUiSettings().setZoomControlsEnabled(false);

        Log.e(TAG, "showMap 4");

        getView().setVisibility(View.VISIBLE);

        double startSpeed = map.avgSpeed;
        double endSpeed = map.avgSpeed;
        double cutSpeed = map.avgSpeed;

        double startPace = map.avgSpeed;
        double endPace = map.avgSpeed;
        double cutPace = map.avgSpeed;

        // remove previous track path
        if (_track_pl != null) {
            _track_pl.remove();
            _track_pl = null;
        }
        if (_track_pl_in != null) {
            _track_pl_in.remove();
            _track_pl_in = null;
        }
        if (_track_pl_out != null) {
            _track_pl_out.remove();
            _track_pl_out = null;
        }

        float distance = 0f;
        int step = 1;
        // Fewer than 20 kilometre laps, or no lap data, gives step 1; 20 to 49 laps gives step 5;
        // 50 or more gives step 10. unit is that spacing in metres, e.g. step 5 gives 5000.
        if (trainingRecord._ana != null && trainingRecord._ana.lap_time_km != null && trainingRecord._ana.lap_time_km.length >= 20) {
            if (trainingRecord._ana.lap_time_km.length < 50) {
                step = 5;
            } else {
                step = 10;
            }
        }

        int unit = step * 1000;
        int lapFrom = 0;
        int lapTo = 0;

        ArrayList<LatLng> points = map._coordinates;
        ArrayList<LatLng> points0 = new ArrayList<>();
        ArrayList<LatLng> points1 = new ArrayList<>();

        LatLng start = null;
        // distance sums the segment lengths from start to each point, and start moves to each
        // point once its segment has been counted.
        for (int i = 0; i < points.size(); i++) {
            LatLng l = points.get(i);
            int et = map._ets[i];

            if (l == null) continue;
            else if (start == null) {
                if (DEBUG) Log.d(TAG, "addMarker S");
                start = l;
                int lastEt = map._ets[i];
                // A start marker left from an earlier draw is kept until clearMap, as in showTrack.
                if (_start_marker == null) _start_marker = googleMap
                        .addMarker(new MarkerOptions()
                                .position(l)
                                .anchor(0.5f, 1.0f)
                                .icon(getMarkerV2("S", null)));
            } else if (i == points.size() - 1 && _create_end_marker && _end_marker == null) {
                if (DEBUG) Log.d(TAG, "addMarker E");
                _end_marker = googleMap
                        .addMarker(
                                new MarkerOptions()
                                        .position(l)
                                        .anchor(0.5f, 1.0f)
                                        .icon(getMarkerV2("E", null)));
            } else {
                float[] distanceTmp = new float[] { 1 };
                Location.distanceBetween(start.latitude, start.longitude, l.latitude, l.longitude, distanceTmp);

                distance += distanceTmp[0];

                // Without lap data, a marker is placed at each new whole kilometre. tempDist is a
                // field reset only by clearMap, so a second call without it only labels kilometres
                // beyond the highest one already marked.
                if (trainingRecord._ana == null || trainingRecord._ana.lap_time_km == null) {
                    int kmTmp = (int) (distance/1000);
                    if (kmTmp > tempDist) {
                        tempDist = kmTmp;
                        googleMap.addMarker(new MarkerOptions()
                                .position(l)
                                .anchor(0.5f, 1.0f)
                                .icon(getMarkerV2(String.valueOf(tempDist), ""))
                        );
                    }
                    start = l;
                    continue;
                }

                // Once distance reaches unit, the label covers laps lapFrom to lapTo-1. Example:
                // step 5 and lapFrom 0 give lapTo 5, the average of laps 0 to 4 and a "5" label;
                // distance %= unit keeps the remainder for the next span.
                float iE = distance / unit;
                if (iE >= 1f) {
                    lapTo = lapFrom + step;
                    // When lapTo reaches the lap array length there is no lap to average, so no
                    // label is drawn and only the remainder is kept.
                    if (lapTo >= trainingRecord._ana.lap_time_km.length) {
                        distance %= unit;
                        continue;
                    }
                    long avgLap = 0L;
                    for (int k = lapFrom; k < lapTo; k++) {
                        avgLap += trainingRecord._ana.lap_time_km[k];
                    }
                    // avgLap is seconds per kilometre. Cycling types show km/h as 3600/avgLap,
                    // e.g. 120 s gives "30.0"; other types show pace as minutes and seconds, e.g.
                    // 245 s gives " 4:05".
                    avgLap = avgLap/step;
                    String times = "";
                    if (trainingRecord._workout_type == WorkoutTypeMgr.RACE_BIKE_ID || trainingRecord._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID) {
                        double speedLap = (double)3600/avgLap;
                        times = String.format("%.1f", speedLap);
                    } else {
                        times = String.format("%1$2d:%2$02d", (int) (avgLap / 60),
                                (int) (avgLap % 60));
                    }

                    if (DEBUG) Log.d(TAG, "addMarker N" + "\ncalculateDistance: " + distance + ", content: " + times);
                    googleMap
                            .addMarker(new MarkerOptions()
                                    .position(l)
                                    .anchor(0.5f, 1.0f)
                                    .icon(getMarkerV2(String.valueOf(lapTo), times)));

                    lapFrom = lapTo;
                    distance %= unit;
                }

                start = l;
            }
        }

        _track_pl_out = googleMap.addPolyline(
                new PolylineOptions()
                        .addAll(points)
                        .width(_poly_width)
                        .color(Color.RED)
                        .geodesic(true)
        );

        // The bounds update is stored and applied once on map load, through the same one-shot
        // callback pattern as showTrack.
        if (zoomToFull) {
            LatLngBounds.Builder bld = new LatLngBounds.Builder();
            bld.include(map._bounds[0]);
            bld.include(map._bounds[1]);

            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bld.build(), UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));

            _zoom_to = true;
            _zoom_bound = update;
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (_zoom_bound != null) {
                        googleMap.moveCamera(_zoom_bound);

                        // after call once, destory it
                        _zoom_bound = null;
                        if (_gmap_frg.getView() != null) _gmap_frg.getView().postInvalidate();
                    }

                    googleMap.setOnMapLoadedCallback(null);
                }
            });
        }
    }

    // Renders the marker layout with the given title and pace text into a bitmap
    public BitmapDescriptor getMarkerV2(String markerType, String topString) {
        // A style value outside the three constants leaves the visibility from the previous call.
        switch (markerStyle) {
            case MARKER_SHOW_NOTHING:
                relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.GONE);
                break;
            case MARKER_DISTANCE_ONLY:
                relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.VISIBLE);
                break;
            case MARKER_SHOW_ALL:
                relativeLayoutMarkerPaceItem.setVisibility(View.VISIBLE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.VISIBLE);
                break;
        }

        if (DEBUG) Log.d(TAG, "getMarkerV2, title: " + markerType + ", content: " + topString);

        // A title that contains S or E, as the start and end titles do, hides the pace part
        // whatever the style.
        if (markerType.contains("S") || markerType.contains("E")) {
            relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
        }
        // A null or empty topString leaves the pace text from the previous call in the shared
        // view.
        if (topString != null && !TextUtils.isEmpty(topString)) {
            textViewPace.setText(topString);
        }

        textViewTitle.setText(markerType);

        Bitmap bitmap = null;
        // The bitmap takes the size measured once in initMarkerView, so this needs onMapReady to
        // have run first.
        bitmap = Bitmap.createBitmap(viewOfMarker.getMeasuredWidth(), viewOfMarker.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewOfMarker.draw(canvas);

        BitmapDescriptor result = BitmapDescriptorFactory.fromBitmap(bitmap);
        return result;
    }

    /**
     * The highest whole kilometre labelled by showMap on its no-lap path; clearMap sets it back to
     * 0.
     */
    private int tempDist = 0;
    RelativeLayout relativeLayoutMarkerPaceItem;
    RelativeLayout relativeLayoutMarkerDistanceItem;
    TextView textViewPace;
    TextView textViewTitle;
    View viewOfMarker;

    /**
     * Affects only markers rendered by getMarkerV2 after this call.
     */
    public void setMarkerStyle(int newMarkerStyle) {
        this.markerStyle = newMarkerStyle;
    }

    Paint _marker_paint;

    /**
     * googleMap.clear removes every overlay. The start and end markers and the kilometre count are
     * reset so the next showTrack or showMap draws them again, but the lists such as polylines,
     * markers and rids keep their stale entries, so a later showMyMap or showOsmMap without
     * cleanMap skips the ids still in rids or poiIds.
     */
    public void clearMap() {
        if (googleMap != null) {
            googleMap.clear();

            if (_start_marker != null) {
                _start_marker.remove();
                _start_marker = null;
            }
            _end_marker = null;
            tempDist = 0;
        }
    }

    /**
     * Stores the map, restores the map type saved by changeMapType when preferences are available,
     * then prepares the marker view and the camera listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady map: " + googleMap);
        this.googleMap = googleMap;

        if (mwPref != null) {
            int type = mwPref.getMapType();
            this.googleMap.setMapType(type);
        }

        initMarkerView();
        initMapListener();
    }

    private GMapListenerNew listenerNew = null;
    /**
     * Adds camera listeners only when turnOnZoomListener(true) came before onMapReady; without
     * them mapZoom stays 0 and the OSM and record-marker logic below never runs.
     */
    private void initMapListener() {
        Log.e(TAG, "initMapListener zoomStatus: " + zoomStatus + ", googleMap: " + googleMap);
        if (zoomStatus) {
            if (googleMap != null) {

                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        mapZoom = googleMap.getCameraPosition().zoom;
                    }
                });

                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        Log.e(TAG, "onCameraIdle mapZoom: " + mapZoom);

                        // minimum track length shrinks as the map zooms in
                        float distV2 = 10000;
                        // The checks run in increasing order and the last match wins: zoom 9 or
                        // lower keeps 10000, 9.5 gives 6000, 10.5 gives 3000, 11.5 gives 1000, and
                        // above 12 every size qualifies.
                        if (mapZoom > 9) {
                            distV2 = MARKER_GAP/5;
                        }

                        if (mapZoom > 10) {
                            distV2 = MARKER_GAP/10;
                        }

                        if (mapZoom > 11) {
                            distV2 = MARKER_GAP/30;
                        }

                        if (mapZoom > 12) {
                            distV2 = 0;
                        }

                        // Record markers are scanned only above zoom 8.3.
                        if (mapZoom > 8.3) {
                            LatLng mapCenter = googleMap.getCameraPosition().target;
                            checkMarker(mapCenter, distV2);
                        }

                        if (listener != null) listener.updateZoomUpdate(mapZoom);

                        if (listenerNew != null) {
                            LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                            listenerNew.zoomUpdate(mapZoom, googleMap.getCameraPosition(), latLngBounds);
                            // Below ZOOMF_SHOW all OSM overlays and ids are dropped; otherwise
                            // peak, way-name and POI markers are dropped below their own
                            // thresholds so showOsmMap can draw them again when the user zooms
                            // back in.
                            if (mapZoom < Consts.ZOOMF_SHOW) {
                                cleanMapUi();
                            } else {
                                if (mapZoom < Consts.ZOOMF_PEAK) {
                                    Log.e(TAG, "cleanMarkers>> PEAK");

                                    cleanMarkers(markersPeak);
                                    peakIds.clear();
                                }

                                if (mapZoom < Consts.ZOOMF_WAY) {
                                    Log.e(TAG, "cleanMarkers>> WAY");
                                    // Only the way names go: the way lines show from ZOOMF_SHOW, so they and
                                    // their ids in rids stay.
                                    cleanMarkers(markersWay);
                                }

                                if (mapZoom < Consts.ZOOMF_POI) {
                                    Log.e(TAG, "cleanMarkers>> POI");

                                    cleanMarkers(markersPoi);
                                    poiIds.clear();
                                }
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Removal is posted to the main looper, so the list empties only after the current callback
     * returns; id lists that the caller clears go at once.
     */
    private void cleanMarkers(final ArrayList<CustomerMarker> markers) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        for (CustomerMarker marker : markers) {
                            marker.getMarker().remove();
                        }

                        markers.clear();
                    }
                });
    }

    /**
     * Needs an Activity context. Removes the lines in polylines and the peak and POI markers, and
     * clears every id list; way-name markers and record markers stay.
     */
    private void cleanMapUi() {
        Log.e(TAG, "cleanMapUi");
        ((Activity) _ctx)
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (polylines.size() > 0) {
                            for (Polyline polyline : polylines) {
                                polyline.remove();
                            }
                            polylines.clear();
                        }

                        if (markersPeak.size() > 0) {
                            for (CustomerMarker marker : markersPeak) {
                                marker.getMarker().remove();
                            }
                            markersPeak.clear();
                        }

                        if (markersPoi.size() > 0) {
                            for (CustomerMarker marker : markersPoi) {
                                marker.getMarker().remove();
                            }
                            markersPoi.clear();
                        }

                        rids.clear();
                        peakIds.clear();
                        poiIds.clear();
                    }
                });
    }

    /**
     * true shows the waiting layout; false hides it at once when isDirect, otherwise after 500 ms.
     */
    private void zoomEvent(final boolean flag, boolean isDirect) {
        if (layoutWaiting != null) {
            if (flag) {
                layoutWaiting.setVisibility(View.VISIBLE);
            } else {
                if (isDirect) {
                    layoutWaiting.setVisibility(View.GONE);
                } else {
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layoutWaiting.setVisibility(View.GONE);
                                }
                            }, 500);
                }
            }
        }
    }

    /**
     * Builds a box of 0.3 degrees around the centre, e.g. latitude 24.0 gives 23.7 to 24.3; bRleft
     * and bRright hold latitude limits, bTop and bBottom longitude limits. The scan is posted, so
     * it runs after the idle callback returns.
     */
    private void checkMarker(LatLng mapCenter, final float distV2) {
        zoomEvent(true, false);

        double a = 0.3;
        final double bRleft = mapCenter.latitude - a;
        final double bRright = mapCenter.latitude + a;
        final double bTop = mapCenter.longitude - a;
        final double bBottom = mapCenter.longitude + a;

        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        markerToTrack(bRleft, bRright, bTop, bBottom, distV2);
                    }
                });
    }

    /**
     * A marker qualifies when its record's first bounds corner is at or above the box's low
     * corner, the second corner is at or below the high corner, and the corner-to-corner distance
     * in metres exceeds distV2. Qualifying markers move from markers to markersTemp and their ids
     * go to onZoomChange; markers with a null corner move without being reported.
     */
    private void markerToTrack(final double bRleft, final double bRright, final double bTop, final double bBottom, final float distV2) {
        Log.e(TAG, "markerToTrack markers.size(): " + markers.size() + ", tempMarkers: " + markersTemp.size());
        if (markers.size() > 0) {

            // limit of markers handled per call
            int n = 200;

            ArrayList<Long> addList = new ArrayList<>();
            ArrayList<TrainingRecord.Map> addList2 = new ArrayList<>();

            ArrayList<CustomerMarker> removeList = new ArrayList<>();

            for (CustomerMarker marker : markers) {
                TrainingRecord.Map map = marker.getMap();
                LatLng latlng1 = map._bounds[0];
                LatLng latlng2 = map._bounds[1];

                if (latlng1 != null && latlng2 != null) {
                    float[] resultDistance = new float[1];
                    Location.distanceBetween(latlng1.latitude, latlng1.longitude, latlng2.latitude, latlng2.longitude, resultDistance);

                    // 判斷起始點是否在矩形內
                    if (latlng1.latitude >= bRleft && latlng1.longitude >= bTop) {

                        // 判斷終點是否在矩形內
                        if (latlng2.latitude <= bRright && latlng2.longitude <= bBottom && resultDistance[0] > distV2) {
                            // n is decremented before the test, so at most 199 markers qualify in
                            // one call.
                            if (--n <= 0) break;

                            long rid = map.getRecord_id();
                            addList.add(rid);
                            addList2.add(map);
                            removeList.add(marker);
                            markersTemp.add(marker);
                        }
                    }
                } else {
                    removeList.add(marker);
                    markersTemp.add(marker);
                }
            }

            if (removeList.size() > 0) {
                // Removal happens after the loop, since changing markers inside its for-each would
                // break the iteration.
                markers.removeAll(removeList);
            }

            if (listener != null) listener.onZoomChange(addList);
        }

        zoomEvent(false, true);
    }

    /**
     * Cycles normal, satellite, terrain and back to normal, setting the button text and saving the
     * new type; any other map type is left unchanged.
     */
    public void changeMapType(TextView viewBtn) {
        if (this.googleMap != null) {
            int type = googleMap.getMapType();
            Log.e(TAG, "getMapType: " + type);
            switch (type) {
                case GoogleMap.MAP_TYPE_NORMAL:
                    viewBtn.setText("衛星");
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                    tempMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    viewBtn.setText("地形");
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                    tempMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    viewBtn.setText("一般");
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    tempMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        } else {
            Log.e(TAG, "googleMap null");
        }
    }

    private void tempMapType(int type) {
        if (mwPref != null) {
            mwPref.setMapType(type);
        }
    }

    private float zoomLast = 0f;
    /**
     * The first call, while zoomLast is still 0, applies Consts.ZOOM_LOCATION before centring;
     * after that only the position changes. googleMap must be ready.
     */
    public void moveCameraToLatlng(LatLng latlng, String what) {
        Log.e(TAG, "moveCameraToLatlng: " + latlng + ", zoomLast: " + zoomLast + ", from: " + what);

        if (zoomLast == 0f) {
            zoomCamera(Consts.ZOOM_LOCATION);
        }

        CameraUpdate moveUpdate = CameraUpdateFactory.newLatLng(latlng);
        googleMap.moveCamera(moveUpdate);
    }

    /**
     * Records the zoom so that moveCameraToLatlng stops applying its default zoom.
     */
    public void zoomCamera(float zoom) {
        zoomLast = zoom;

        CameraUpdate lastCamera = CameraUpdateFactory.zoomTo(zoomLast);
        googleMap.moveCamera(lastCamera);
    }

    /**
     * Renders the label with createMarker and adds it at latlng with the default anchor; googleMap
     * must be ready.
     */
    public Marker genMarker(String text, LatLng latlng, int et, boolean isWay, float alpha) {
        Marker mOsmMarker;
        mOsmMarker = null;

        Bitmap bmp = createMarker(text, et, isWay, alpha);

        MarkerOptions options = new MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.fromBitmap(bmp));

        mOsmMarker = googleMap.addMarker(options);
        return mOsmMarker;
    }

    /**
     * Same as genMarker, but with the POI layout.
     */
    public Marker genMarkerPoi(String text, LatLng latlng, int et) {
        Marker mOsmMarker;
        mOsmMarker = null;

        Bitmap bmp = createMarkerPoi(text, et);

        MarkerOptions options = new MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.fromBitmap(bmp));

        mOsmMarker = googleMap.addMarker(options);
        return mOsmMarker;
    }

    /**
     * Inflates a new view for each call; measuring with UNSPECIFIED lets it take its wrap-content
     * size before it is drawn into a bitmap of that size.
     */
    private Bitmap createMarker(String text, int et, boolean isWay, float alpha) {
        LayoutInflater layoutInflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = layoutInflater.inflate(R.layout.item_marker_peak, null);
        TextView tvPeak = (TextView) markerView.findViewById(R.id.itemMarkerPeak_name);
        // Only the exact ALPHA_WAY value selects the way background.
        if (alpha == ALPHA_WAY) {
            tvPeak.setBackgroundResource(R.drawable._ic_marker_bg_3);
        }
        tvPeak.setText(text);
        if (et > 0) {
            tvPeak.setText(tvPeak.getText() + String.format("(%d)", et));
        }
        // Peak labels drawn below ZOOMF_PEAK hide their name and keep only the image.
        if (alpha == ALPHA_PEAK && mapZoom < Consts.ZOOMF_PEAK) {
            tvPeak.setVisibility(View.GONE);
        }
        ImageView iv = (ImageView) markerView.findViewById(R.id.itemMarkerPeak_image);

        if (isWay) iv.setVisibility(View.GONE);
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);
        return bitmap;
    }

    private Bitmap createMarkerPoi(String text, int et) {
        LayoutInflater layoutInflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = layoutInflater.inflate(R.layout.item_marker_poi_new, null);

        TextView tvPoi = markerView.findViewById(R.id.itemMarkerPoiNew_name);
        tvPoi.setText(text);
        if (et > 0) {
            tvPoi.setText(tvPoi.getText() + String.format("(%d)", et));
        }

        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);
        return bitmap;
    }

    /**
     * Inflated once and reused by every getMarkerV2 call, measured against the screen size; _ctx
     * must be an Activity for the window manager cast.
     */
    private void initMarkerView() {
        if (DEBUG) Log.d(TAG, "+ initMarkerView +");

        LayoutInflater inflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewOfMarker = inflater.inflate(R.layout.item_marker, null);
        relativeLayoutMarkerPaceItem = viewOfMarker.findViewById(R.id.markerItem_paceLayout);
        relativeLayoutMarkerDistanceItem = viewOfMarker.findViewById(R.id.markerItem_distanceLayout);
        textViewPace = viewOfMarker.findViewById(R.id.markerItem_paceText);
        textViewTitle = viewOfMarker.findViewById(R.id.markerItem_titleText);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) _ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        viewOfMarker.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        viewOfMarker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        viewOfMarker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        viewOfMarker.buildDrawingCache();
    }

    /**
     * onZoomChange receives the ids picked by markerToTrack; updateZoomUpdate receives the zoom on
     * every camera idle.
     */
    public interface GMapListener {
        void onZoomChange(ArrayList<Long> addList);
        void updateZoomUpdate(Float mapZoom);
    }

    /**
     * Called on every camera idle with the zoom, the camera position and the visible bounds.
     */
    public interface GMapListenerNew {
        void zoomUpdate(Float mapZoom, CameraPosition cameraPosition, LatLngBounds latLngBounds);
    }
}
