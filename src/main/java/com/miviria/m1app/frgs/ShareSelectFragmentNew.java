/*
 * Shows a summary screen for a finished workout: user name and avatar, distance, pace, total time,
 * feeling status, the recorded track on a map, and the weather and place name for the current
 * position. The Training given to newInstance is wrapped in a TrainingRecord in initViews, which
 * then fills user info, training figures and the map in that order, because initUserInfo sets the
 * unit that the pace calculation reads. GdLocation reports positions to onLocationChanged, and
 * only the first one starts the weather task and the reverse geocode, whose results reveal views
 * that start hidden. The complete button returns to the dashboard and broadcasts a finish action,
 * while the share area opens the picture screen with the current record.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GMapFragment;
import com.miviria.m1app.frgs.utils.GetTrainingRecordTask;
import com.miviria.m1app.frgs.utils.GetWeatherTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.ShowMapTrackTask;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.ios.GdFile;
import com.miviria.m1app.utils.locations.GdLocation;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.List;

public class ShareSelectFragmentNew extends MWFragment implements GetWeatherTask.TaskCallback, GdLocation.Event {
    private static final String TAG = ShareSelectFragmentNew.class.getSimpleName();
    private Context mContext;
    private GMapFragment gMapFragment;
    private GdLocation gdLocation;
    /**
     * One-shot flag: it is cleared on the first position, so weather and geocoding run once per
     * fragment instance and later positions are ignored.
     */
    private boolean isNeedLocation = true;
    /**
     * Both place parts start empty, so refreshLocation leaves out whichever part the geocoder did
     * not supply.
     */
    private String currentCountry = "";
    private String currentLocality = "";
    private MwPref mwPref;
    private Training training;
    private TrainingRecord trainingRecord = null;
    /**
     * Stays metric unless initUserInfo finds a profile; it decides whether pace is shown per km or
     * per mile.
     */
    private int userUnit = UserProfile.UNIT_METRIC;           // kilometer
    private BezelImageView imageViewUserIcon;
    private TextView textViewUserName;
    private TextView textViewTemperature;
    private TextView textViewLocation;
    private TextView textViewComplete;
    private MwTextView textViewDistance;
    private MwTextView textViewPace;
    private TextView textViewPaceUnit;
    private MwTextView textViewTotalTime;
    private ImageView imageViewWeather;
    private LinearLayout layoutShare;
    private ImageView imageViewStatus;
    private TextView textViewStatus;
    private LinearLayout layoutPoints;

    /**
     * A null Training leaves the field null, and initViews still builds a TrainingRecord from it.
     */
    public static ShareSelectFragmentNew newInstance(Training t) {
        ShareSelectFragmentNew fsn = new ShareSelectFragmentNew();
        if(t != null) {
            fsn.training = t;
        }
        return fsn;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast needs the host activity to be an MWMainActivity; the same is true of every
        // later cast of mContext or getActivity().
        this.mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_select_new, container, false);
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

        // gdLocation is only created in initViews, so the check covers a resume before the view
        // has been set up.
        if (gdLocation != null) {
            gdLocation.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MWMainActivity) getActivity()).removeFrag(this);

        if (gdLocation != null) {
            gdLocation.onPause();
        }
    }

    private void findViews(View view) {
        imageViewUserIcon = (BezelImageView) view.findViewById(R.id.fragShareSelectNew_userIcon);
        textViewUserName = (TextView) view.findViewById(R.id.fragShareSelectNew_userName);
        textViewTemperature = (TextView) view.findViewById(R.id.fragShareSelectNew_temperature);
        textViewLocation = (TextView) view.findViewById(R.id.fragShareSelectNew_location);
        textViewComplete = (TextView) view.findViewById(R.id.fragShareSelectNew_complete);
        textViewDistance = (MwTextView) view.findViewById(R.id.fragShareSelectNew_distance);
        textViewPace = (MwTextView) view.findViewById(R.id.fragShareSelectNew_pace);
        textViewPaceUnit = (TextView) view.findViewById(R.id.fragShareSelectNew_paceUnit);
        textViewTotalTime = (MwTextView) view.findViewById(R.id.fragShareSelectNew_totalTime);
        imageViewWeather = (ImageView) view.findViewById(R.id.fragShareSelectNew_weather);
        layoutShare = (LinearLayout) view.findViewById(R.id.fragShareSelectNew_share);
        imageViewStatus = (ImageView) view.findViewById(R.id.fragShareSelectNew_statusIcon);
        textViewStatus = (TextView) view.findViewById(R.id.fragShareSelectNew_statusText);
        layoutPoints = (LinearLayout) view.findViewById(R.id.fragShareSelectNew_withoutPoints);
    }

    private void initViews() {
        // Weather, temperature and status stay hidden unless their data turns up; the later code
        // makes them visible only when a resource or value exists.
        imageViewWeather.setVisibility(View.GONE);
        textViewTemperature.setVisibility(View.GONE);
        imageViewStatus.setVisibility(View.GONE);
        textViewStatus.setVisibility(View.GONE);

        gdLocation = new GdLocation(this.mContext, ShareSelectFragmentNew.this);

        trainingRecord = new TrainingRecord(training);

        // Order matters: initUserInfo sets userUnit before initTrainingInfo uses it to pick the
        // pace divisor and unit label.
        initUserInfo();
        initTrainingInfo();
        initMap();

        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                mwPref.setRecordFinishStatus(false);
                sendFinishIntent();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShare();
            }
        });
    }

    private void prepareShare() {
        // Nothing happens when there is no record to pass to the picture screen.
        if (trainingRecord != null) {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PICTURE, true, true, trainingRecord);
        }
    }

    private void sendFinishIntent() {
        Intent finishIntent = new Intent();
        // Only receivers registered for this exact action string get the broadcast.
        finishIntent.setAction("BC_ACTION_SHARE_FINISH");
        mContext.sendBroadcast(finishIntent);
    }

    private void initTrainingInfo() {
        String displayDistance = "";
        double distance = 0;
        // the distance field to show depends on the workout type
        switch (trainingRecord._workout_type) {
            case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
            case WorkoutTypeMgr.RACE_MARATHON_ID:
            case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
            case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
            case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                distance = trainingRecord._distance_km;
                break;
            case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                distance = trainingRecord._dist_bike;
                break;
            case WorkoutTypeMgr.RACE_BIKE_ID:
                distance = trainingRecord._dist_bike;
                break;
            case WorkoutTypeMgr.TRAINING_HIKING_ID:
            case WorkoutTypeMgr.TRAINING_OTHERS_ID:
                distance = trainingRecord._distance_km;
                break;
            case WorkoutTypeMgr.TRAINING_SWIM_ID:
                distance= trainingRecord._dist_swim;
                break;
        }
        // The format depends on size: 5.237 shows as "5.2", 0.456 shows as "0.46", and 0 or less
        // shows as "0".
        if (distance > 0) {
            if (distance >= 1) {
                displayDistance = "%.1f";
            } else {
                // for displayDistance < 1
                displayDistance = "%.2f";
            }
        } else {
            displayDistance = "%.0f";
        }

        textViewDistance.setText(String.format(displayDistance, distance));

        if(userUnit == UserProfile.UNIT_METRIC) {
            String pace = "00:00";
            // Guarded by the displayed distance, and the division below uses that same distance.
            if (distance > 0) {
                // Pace is the time interval divided by the distance, truncated to long before
                // formatting; for example an interval of 1800 over a distance of 5.0 gives 360,
                // passed to strTime.
                double p = trainingRecord._time_interval/distance;
                pace = Consts.strTime((long)p);
            }
            textViewPace.setText(pace);
            textViewPaceUnit.setText("/km");
        } else {
            String pace = "00:00";
            if (distance > 0) {
                // In imperial units the distance is first multiplied by KM_TO_MI, so the quotient
                // is time per mile.
                double p = trainingRecord._time_interval/(distance * UnitConversions.KM_TO_MI);
                pace = Consts.strTime((long)p);
            }
            textViewPace.setText(pace);
            textViewPaceUnit.setText("/mi");
        }

        textViewTotalTime.setText(Consts.strTime(trainingRecord._time_interval));

        // A result of 0 means there is no icon for this status, and the icon stays hidden.
        int statusIrc = Consts.getTrainingStatus(trainingRecord._status);

        if(statusIrc != 0) {
            imageViewStatus.setImageResource(statusIrc);
            imageViewStatus.setVisibility(View.VISIBLE);
        }

        int statusStringRes = Consts.getTrainingStatusString(trainingRecord._status);
        if(statusStringRes != 0) {
            // The status name is put into the "feeling" string resource through String.format.
            textViewStatus.setText(String.format(mContext.getString(R.string.feeling), mContext.getString(statusStringRes)));
            textViewStatus.setVisibility(View.VISIBLE);
        }
    }

    private void initUserInfo() {
        // With no profile the unit stays metric and the name view keeps its layout text;
        // Html.fromHtml turns markup and entities in the stored name into plain text.
        UserProfile user = mwPref.getUserProfile();
        if (user != null) {
            userUnit = user.unit;
            textViewUserName.setText(Html.fromHtml(user.name).toString());
        }

        // The avatar is replaced only when the file exists and decodes to a bitmap that has not
        // been recycled; otherwise the layout's image stays.
        if (GdFile.isFileExist(mwPref.getUserImagePath())) {
            BitmapDrawable d = (BitmapDrawable) BitmapDrawable.createFromPath(mwPref.getUserImagePath());
            if (imageViewUserIcon != null && d != null && d.getBitmap() != null && !d.getBitmap().isRecycled()) {
                imageViewUserIcon.setImageDrawable(d);
            }
        }
    }

    private void initMap() {
        // An existing child map fragment with this id is reused, so a second map is not added; a
        // new one is added only when none is found.
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment mapFragment =
                (SupportMapFragment) fragmentManager
                        .findFragmentById(R.id.fragShareSelectNew_map);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.fragShareSelectNew_map, mapFragment)
                    .commit();
        }

        if (mapFragment != null) {
            this.gMapFragment = new GMapFragment(this.mContext, mapFragment);
            this.gMapFragment.createEndMarker(true);

            MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(this.mContext);
            // The track data may be null, which the finish callback checks before centring on the
            // last location.
            SportFragment.TrackData trackData = Consts.getTrackData();
            ShowMapTrackTask showMapTrackTask = new ShowMapTrackTask(this.mContext, myTracksProviderUtils, trackData);
            showMapTrackTask.setupShowMapTrackCallback(new ShowMapTrackTask.ShowMapTrackCallback() {
                @Override
                public void onFinish(Track track) {
                    // Once the track has been loaded it is drawn, the no-points notice is updated,
                    // and the map centres on the last known location if there is one.
                    gMapFragment.showTrack(track, true);
                    checkPoints(track);
                    if(trackData != null && trackData._last_loc != null) {
                        gMapFragment.setMyLocation(trackData._last_loc, true);
                    }
                }
            });
            showMapTrackTask.execute();
        }
    }

    private void checkPoints(Track track) {
        if(track != null) {
            // The no-points notice is hidden only when the track has at least two locations; a
            // null track or a shorter one leaves it visible.
            if(track.getLocations().size() >= 2) {
                layoutPoints.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        // A fixed id, different from the ids returned by the other fragments here.
        return 598040;
    }

    @Override
    public void onGetWeatherTaskFinish(TaskResult result, String weather, String weatherDesc, String temperature, String icon) {
        // Only an OK result changes the views; the icon and the temperature are shown
        // independently, and a temperature of "23" shows as "23°C".
        if(result == TaskResult.OK) {
            int resId = Consts.getWeatherResource(weather, false);
            if(resId != 0) {
                imageViewWeather.setImageResource(resId);
                imageViewWeather.setVisibility(View.VISIBLE);
            }
            if(!TextUtils.isEmpty(temperature)) {
                textViewTemperature.setText(temperature + "\u00B0C");
                textViewTemperature.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLocationChanged(int provider, Location location) {
        // Only the first position is used; clearing the flag before starting the work keeps any
        // later position from repeating it.
        if (isNeedLocation) {
            isNeedLocation = false;
            prepareGetWeather(location);
            getAddress(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(int provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(int provider) {
    }

    @Override
    public void onProviderDisabled(int provider) {
    }

    @Override
    public void onGPSStatusEvent(int event) {
    }

    private void prepareGetWeather(Location location) {
        GetWeatherTask getWeatherTask = new GetWeatherTask(mContext, location.getLatitude(), location.getLongitude());
        getWeatherTask.hook(this);
        getWeatherTask.execute();
    }

    /**
     * Coordinates where either value is exactly 0 are skipped. Only the first geocoder match is
     * used, and any exception, including the one from an empty result list, is printed while the
     * place text stays unchanged.
     */
    public void getAddress(double latitude, double longitude) {
        if (latitude == 0 || longitude == 0) return;
        try {
            Geocoder geocoder;
            List<Address> addressList;
            geocoder = new Geocoder(mContext);
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
            currentCountry = addressList.get(0).getCountryName();
            currentLocality = addressList.get(0).getLocality();
            refreshLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "locality, country", for example "Paris, France"; if only one part is present it is
     * shown alone, and if neither is present the text is cleared.
     */
    private void refreshLocation() {
        String location = "";
        if(!TextUtils.isEmpty(currentLocality)) {
            location += currentLocality;
        }
        if (!TextUtils.isEmpty(currentCountry)) {
            if (location != "") {
                location += ", ";
            }
            location += currentCountry;
        }

        textViewLocation.setText(location);
    }

    public void refreshTraining(String rid) {
        Log.d(TAG, "refreshTraining>> " + rid);

        // The id is set on the current record at once, and the whole record is replaced only if
        // the load succeeds; on failure the old record keeps the new id.
        trainingRecord._id = rid;
        GetTrainingRecordTask task = new GetTrainingRecordTask(mContext, rid);
        task.setupTaskCallback(new GetTrainingRecordTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, TrainingRecord tr) {
                if(isSuccess) {
                    trainingRecord = tr;
                }
            }
        });
        task.execute();
    }
}
