/*
 * Runs the workout setup screen. The user picks an activity with radio buttons or a pager: a
 * basic, distance, time or calorie run, a hike, a ride, or a manual record. Each pick stores a
 * workout type and a condition type in MwPref and retypes the shared WorkoutSetupViewNew. Location
 * callbacks from GdLocation start one weather lookup and keep a three-level GPS indicator current,
 * and a self-reposting 20-second runnable drops it to weak when accuracy stops changing. The start
 * button runs a chain of GPS and permission checks, and permission results return through a
 * non-exported broadcast receiver that can finish the start. Activity material cached in MwPref
 * and refreshed by a background task switches the screen between a white-on-dark and a
 * black-on-light scheme.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.datas.ActivityMaterial;
import com.miviria.m1app.datas.AdsBoard;
import com.miviria.m1app.datas.PageAdapterWorkoutSetup;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetUserActivityMaterialTask;
import com.miviria.m1app.frgs.utils.GetWeatherTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.ShowAdsBoardTask;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.locations.GdLocation;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;
import com.miviria.m1app.views.PlatformWebView;
import com.miviria.m1app.views.WorkoutSetupViewNew;
import com.miviria.m1app.views.WorkoutTypeBarView;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Receives location callbacks as a GdLocation.Event and weather results as a
 * GetWeatherTask.TaskCallback. msgDispatch and msgId belong to the MWFragment contract, and this
 * fragment registers itself with the activity while resumed.
 */
public class WorkoutSetupFragmentNew extends MWFragment implements GdLocation.Event, GetWeatherTask.TaskCallback {
    private static final String TAG = WorkoutSetupFragmentNew.class.getSimpleName();
    /**
     * Gates the ads board. While it is false, initViews leaves platformWebView hidden and never
     * calls showAdsBoard.
     */
    private static final Boolean NEW_ADS = false;

    private Context mContext;
    /**
     * Style 1 is the white icon and text scheme. Any other value, taken from
     * ActivityMaterial.getStyle, gives black icons and text. refreshViewStyle, refreshBackground,
     * refreshButtonCheckStatus and refreshGpsStatus all read it, so it must be set before they
     * run.
     */
    private int materialStyle = 1;

    private PlatformWebView platformWebView;
    private LinearLayout infoLayout, humidityLayout, temperatureLayout, layoutBottom, layoutBottomFrame, layoutDivide1, layoutDivide2;
    private ImageView imageViewGps, imageViewWarning, imageViewMusic, imageViewSetting,
            imageViewPm25, imageViewTemperature, imageViewHumidity;
    private BezelImageView imageViewBackground;
    private TextView gpsWarning, startWorkout, humidity, temperature, textViewGps, textViewTip,
            textViewPM25Status, textViewPM25Value;
    private Spinner spinnerRunType;
    private ViewPager pager;
    private RadioGroup radioGroupTypes;
    private RadioButton buttonRun, buttonHiking, buttonRide, buttonAddRecord;
    private BezelImageView imageViewStart;
    private LinearLayout layoutWarning, layoutPM25, layoutGps;
    private RelativeLayout layoutStart;
    private LinearLayout mainSettingLayout;
    WorkoutSetupViewNew _workout_setup_view;
    LinearLayout menubar_view;
    WorkoutTypeBarView _workout_type_bar_view;
    MwPref _pref;
    GdLocation _gd_location = null;
    /**
     * The first location fix clears this flag, so each fragment instance makes one weather
     * request.
     */
    private boolean isNeedLocation = true;
    private double firstLng;
    private double firstLat;
    TextView _cond_txt, _cond_txt_value;
    private CheckBox checkBoxIndoor;
    /**
     * Both values stay -1 until a fix arrives from the gps provider. runGpsCheck compares them to
     * spot a fix that has stopped updating.
     */
    private float gpsAccuracy = -1;
    private float prevGpsAccuracy = -1;
    Handler handler;
    /**
     * Every 20 seconds it compares the current accuracy with the value saved at the previous tick.
     * Equal values force the weak indicator. For example, a 12.0 m fix with no newer gps fix gives
     * 12.0 == 12.0 on the next tick, so the indicator shows weak. Two -1 values before any fix
     * also count as equal.
     */
    private Runnable runGpsCheck = new Runnable() {
        @Override
        public void run() {
            if(gpsAccuracy == prevGpsAccuracy)
                refreshGpsStatus(3);
            prevGpsAccuracy = gpsAccuracy;
            // The runnable reposts itself, so it keeps running until onDetach removes it from the
            // shared UI handler.
            handler.postDelayed(this, 20000);
        }
    };
    /**
     * Set once in initViews. While false, this code never makes the indoor checkbox visible and
     * never changes it.
     */
    private boolean isSupportStepCount = false;
    /* 運動類型 bar */
    WorkoutTypeBarView.Event _menubar_evt = new WorkoutTypeBarView.Event() {
        @Override
        public void doAction(WorkoutTypeBarView.EventType etype) {
            uiUpdate(etype);
        }
    };

    /**
     * Turns the stored workout type and condition type back into a bar event, the reverse of the
     * preference writes in uiUpdate. A bicycle type ignores condType. A type that matches neither
     * case, or a running condType outside 1 to 4, keeps the default CLICK_BASIC_RUN. For example,
     * running with condType 7 gives CLICK_BASIC_RUN.
     */
    public WorkoutTypeBarView.EventType woType2barType(int gpsWorkoutTypeSelected, int condType) {
        WorkoutTypeBarView.EventType cType = WorkoutTypeBarView.EventType.CLICK_BASIC_RUN;
        switch (gpsWorkoutTypeSelected) {
            case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                switch (condType) {
                    case 1:// basic
                        cType = WorkoutTypeBarView.EventType.CLICK_BASIC_RUN;
                        break;
                    case 2:// time
                        cType = WorkoutTypeBarView.EventType.CLICK_TIME_RUN;
                        break;
                    case 3:// distance
                        cType = WorkoutTypeBarView.EventType.CLICK_DIST_RUN;
                        break;
                    case 4:// calories
                        cType = WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN;
                        break;
                }
                break;
            case WorkoutTypeMgr.TRAINING_BICYCLE_ID: // bike
                cType = WorkoutTypeBarView.EventType.CLICK_BIKE;
                break;
        }
        return cType;
    }

    /**
     * Holds the last step the start-button chain reached. sportDebug shows it three seconds after
     * the tap, so the toast reports wherever the chain stopped.
     */
    private String startSportDebug = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        handler = ((MWMainActivity) context).getUIHandler();
        if (handler != null) {
            handler.postDelayed(runGpsCheck, 20000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GdLocation reports back to this fragment, which forwards onResume and onPause to it.
        _gd_location = new GdLocation(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // _pref and targetSportMode are read before onViewCreated because initViews and
        // refreshViewStyle depend on both.
        _pref = ((MWMainActivity) getActivity()).getPref();
        targetSportMode = _pref.getUserSportMode();
        View view = inflater.inflate(R.layout.frag_workout_setup_new, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the self-reposting GPS check so it stops touching views once the fragment is
        // detached.
        if(handler != null) {
            handler.removeCallbacks(runGpsCheck);
        }
    }

    /**
     * Copies the condition label and value from WorkoutSetupViewNew into the main setting row. It
     * uses a list only when the list has exactly three entries, and then only the first two. A
     * null list or any other size leaves the previous text.
     */
    void uiUpdateSetting() {

        ArrayList<String> _info_stringlist = _workout_setup_view.infoStringList();
        if (_info_stringlist != null) {
            if (_info_stringlist.size() == 3) {
                _cond_txt.setText(_info_stringlist.get(0));
                _cond_txt_value.setText(_info_stringlist.get(1));
            }
        }
    }


    /**
     * Each run or bike event stores the type and condition, retypes the setup view and refreshes
     * the info text. The setting row is shown only for the distance, time and calorie runs. Any
     * event with no case here, such as NONE, changes nothing.
     */
    void uiUpdate(WorkoutTypeBarView.EventType etype) {
        switch (etype) {
            case CLICK_BASIC_RUN:// 跑步-基本
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.GONE);
                break;
            case CLICK_DIST_RUN:// 跑步-距離
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
                _pref.setWorkoutCondType(3);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_DIST_RUN);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.VISIBLE);
                break;
            case CLICK_TIME_RUN:// 跑步-時間
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
                _pref.setWorkoutCondType(2);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_TIME_RUN);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.VISIBLE);
                break;
            case CLICK_CALORIES_RUN: // 跑步-消耗
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
                _pref.setWorkoutCondType(4);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.VISIBLE);
                break;
            case CLICK_BIKE:// 腳踏車-基本
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_BICYCLE_ID);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BIKE);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.GONE);
                break;
            case CLICK_MANUAL_ADD:
                ((MWMainActivity) getActivity()).onBackPressed();
                startActivity(new Intent(getActivity(), RecordEditActivity.class));
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first because initViews dereferences the view fields it assigns.
        findViews(view);
        initViews();
    }

    /**
     * Binds the view fields from frag_workout_setup_new. Each cast assumes the id has that widget
     * type in the layout.
     */
    private void findViews(View view) {
        radioGroupTypes = (RadioGroup) view.findViewById(R.id.fragWorkoutSetupNew_types);
        buttonRun = (RadioButton) view.findViewById(R.id.fragWorkoutSetupNew_typeRun);
        buttonHiking = (RadioButton) view.findViewById(R.id.fragWorkoutSetupNew_typeHiking);
        buttonRide = (RadioButton) view.findViewById(R.id.fragWorkoutSetupNew_typeRide);
        buttonAddRecord = (RadioButton) view.findViewById(R.id.fragWorkoutSetupNew_typeMore);
        platformWebView = (PlatformWebView) view.findViewById(R.id.workoutSetupFrag_platformWebView);
        pager = (ViewPager) view.findViewById(R.id.workoutSetupFrag_pager);
        infoLayout = (LinearLayout) view.findViewById(R.id.workoutSetupFrag_infoLayout);
        gpsWarning = (TextView) view.findViewById(R.id.workoutSetupFrag_gpsWarning);
        imageViewWarning = (ImageView) view.findViewById(R.id.workoutSetupFrag_warning);
        layoutWarning = (LinearLayout) view.findViewById(R.id.workoutSetupFrag_warningFrame);
        humidityLayout = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_humidityLayout);
        humidity = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_humidity);
        temperatureLayout = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_temperatureLayout);
        temperature = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_temperature);
        layoutPM25 = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_pm25Layout);
        textViewPM25Status = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_pm25Status);
        textViewPM25Value = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_pm25Value);
        imageViewTemperature = (ImageView) view.findViewById(R.id.fragWorkoutSetupNew_temperatureImage);
        imageViewHumidity = (ImageView) view.findViewById(R.id.fragWorkoutSetupNew_humidityImage);
        imageViewPm25 = (ImageView) view.findViewById(R.id.fragWorkoutSetupNew_pm25Image);
        layoutStart = (RelativeLayout) view.findViewById(R.id.fragWorkoutSetupNew_start);
        imageViewStart = (BezelImageView) view.findViewById(R.id.fragWorkoutSetupNew_startFrame);
        startWorkout = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_startWorkout);
        imageViewGps = (ImageView) view.findViewById(R.id.fragWorkoutSetupNew_gps);
        layoutGps = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_gpsLayout);
        textViewGps = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_gpsStatus);
        mainSettingLayout = (LinearLayout) view.findViewById(R.id.workoutSetupFrag_mainSettingLayout);
        _cond_txt = (TextView) view.findViewById(R.id.txt_mainset);
        _cond_txt_value = (TextView) view.findViewById(R.id.value_mainset);
        menubar_view = (LinearLayout) view.findViewById(R.id.menubar_layout);
        spinnerRunType = (Spinner) view.findViewById(R.id.workoutSetupFrag_spinnerRunType);
        imageViewMusic = (ImageView) view.findViewById(R.id.workoutSetupFrag_music);
        imageViewSetting = (ImageView) view.findViewById(R.id.workoutSetupFrag_setting);
        layoutDivide1 = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_divide1);
        layoutDivide2 = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_divide2);
        imageViewBackground = (BezelImageView) view.findViewById(R.id.fragWorkoutSetupNew_activityBackground);
        layoutBottomFrame = (LinearLayout) view.findViewById(R.id.workoutSetupFrag_bottomFrame);
        textViewTip = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_activityTip);
        checkBoxIndoor = (CheckBox) view.findViewById(R.id.workoutSetupFrag_indoor);
    }

    /**
     * Wires the screen in a fixed order: receiver objects, indoor checkbox, type buttons, brand
     * warning, type bar and setup view, start-button chain, pager, then material styling.
     * _workout_setup_view must exist before uiUpdate, refreshCondition or refreshViewStyle runs.
     * Material styling comes last because refreshViewStyle clicks a type button, and that click
     * depends on everything wired earlier.
     */
    private void initViews() {
        // Only builds the filter and the receiver. Registration happens in onResume, which runs
        // after this.
        initReceiver();
        isSupportStepCount = Consts.isSupportStepCountSensor(mContext);
        if(isSupportStepCount) {
            // The listener is removed before setChecked, so restoring the saved value does not
            // write it back through refreshIndoorStatus.
            checkBoxIndoor.setOnCheckedChangeListener(null);
            checkBoxIndoor.setChecked(_pref.isIndoorRun());
            checkBoxIndoor.setVisibility(View.VISIBLE);
            checkBoxIndoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    refreshIndoorStatus(b);
                }
            });
        }
        // These button listeners must be attached before refreshViewStyle, because its
        // performClick calls invoke them.
        initWorkoutTypeListener();
        platformWebView.setVisibility(View.GONE);
        if (NEW_ADS) {
            platformWebView.setVisibility(View.VISIBLE);
            showAdsBoard();
        }
        checkBrand();
        // The type bar and setup view start from the saved selection; for example, a stored
        // bicycle type gives CLICK_BIKE.
        WorkoutTypeBarView.EventType etype = woType2barType(_pref.getGPSWorkoutTypeSelected(), _pref.getWorkoutCondType());
        _workout_type_bar_view = new WorkoutTypeBarView(menubar_view, _menubar_evt, etype);
        _workout_setup_view = new WorkoutSetupViewNew(_pref, getActivity(), etype);
        uiUpdate(etype);
        imageViewMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareMusic();
            }
        });
        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSettingDlg(4);
            }
        });
        mainSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSettingDlg(1);
            }
        });

        humidity.setTypeface(UtilsMgr.getDinTf(mContext));
        temperature.setTypeface(UtilsMgr.getDinTf(mContext));
        textViewGps.setTypeface(UtilsMgr.getDinTf(mContext));
        layoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportDebug();
                startSportDebug = "GPS x";
                // First gate: GPS must be enabled. If it is not, GdLocation shows its disabled
                // alert and the tap ends.
                if (_gd_location != null && !_gd_location.isGPSEnable()) {
                    _gd_location.createGpsDisabledAlert();
                    return;
                } else {
                    startSportDebug = "GPS enable";
                }
                // check location permission, then background location permission
                if (!UtilsMgr.checkPermissions(mContext, 102)) {
                    // Requests location permission and ends the tap. PermissionReceiver gets the
                    // result as request code 102 and can continue to the sport screen without a
                    // second tap.
                    startSportDebug = "requestPermissions>> L";
                    UtilsMgr.requestPermissions(mContext, 102);
                    return;
                } else {
                    // With location granted but request code 109 not granted, a confirm dialog
                    // lets the user open app settings or start anyway.
                    if (!UtilsMgr.checkPermissions(mContext, 109)) {
                        startSportDebug = "requestPermissions>> BL";
                        showBackgroundLocationTip(false);
                        return;
                    } else {
                        startSportDebug = "Permissions ok";
                    }
                }
                // Indoor runs on Android Q and later need one more grant, request code 108.
                // PermissionReceiver has no branch for 108, so starting after the grant takes
                // another tap.
                if(_pref.isIndoorRun() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && !UtilsMgr.checkPermissions(mContext, 108)) {
                    UtilsMgr.requestPermissions(mContext, 108);
                    return;
                }
                // While the tip count is below 3, the location dialog appears first, and its
                // turnOn calls addTipCount before starting. Cancel leaves the count unchanged, so
                // the dialog returns on the next tap. Once the count reaches 3, the sport starts
                // directly.
                if(_pref.getTipCount() < 3) {
                    requestLocationPermission();
                } else {
                    startSport();
                }
            }
        });
        // The page order must match refreshCondition's cases: 0 basic, 1 distance, 2 time, 3
        // calorie, 4 bike, 5 manual.
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_run, R.string.basic_run));
        pages.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_distance_run, R.string.distance_run));
        pages.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_time_run, R.string.time_run));
        pages.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_calorie_run, R.string.calorie_run));
        pages.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_bike, R.string.bike));
        pages.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_manual, R.string.add_record_manual));
        PageAdapterWorkoutSetup adapter = new PageAdapterWorkoutSetup(getChildFragmentManager(), pages);
        pager.setAdapter(adapter);
        // Stores basic run whatever type was saved before. This matches page 0, where the
        // ViewPager starts.
        _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
        _pref.setWorkoutCondType(1);
        _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
        uiUpdateSetting();//info txt update
        mainSettingLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        layoutStart.setVisibility(View.VISIBLE);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page index goes straight to refreshCondition as the condition number.
                refreshCondition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Runs last. Its styling clicks the run or ride button, which rewrites the stored type and
        // redraws the background.
        getActivityMaterial();
    }

    /**
     * Applies the same GPS gate as the start button, but ends no flow.
     */
    private void preCheck() {
        if (_gd_location != null && !_gd_location.isGPSEnable()) {
            _gd_location.createGpsDisabledAlert();
        }
    }

    /**
     * Posts a long toast with startSportDebug three seconds after a start tap, using a new
     * main-looper handler each time. It shows the value held when the toast fires.
     */
    private void sportDebug() {
        android.os.Handler handler2 = new android.os.Handler(Looper.getMainLooper());
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, startSportDebug, Toast.LENGTH_LONG).show();
            }
        }, 3000);
    }

    /**
     * Shows DialogFragmentRequestLocation through the activity's fragment manager. turnOn counts
     * the tip and starts the sport; cancel leaves the user on this screen.
     */
    private void requestLocationPermission() {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentRequestLocation df = new DialogFragmentRequestLocation();
        df.setupLocationListener(new DialogFragmentRequestLocation.LocationListener() {
            @Override
            public void turnOn() {
                _pref.addTipCount();
                startSport();
            }

            @Override
            public void cancel() {
            }
        });
        df.show(ft, TAG);
    }

    /**
     * Entry point shared by the tip dialog, the start button and the denied-background branch of
     * the receiver. It passes straight to startSportNow.
     */
    private void startSport() {
        startSportNow();
    }

    /**
     * Last step of every start path: logs the start event, marks the debug step, then has
     * MWMainActivity replace this screen with the sport preview.
     */
    private void startSportNow() {
        logFbEvent();
        startSportDebug = "startSportNow";
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SPORT_PREVIEW, false, true, null);
    }

    /**
     * Sends a StartTrial event through AppEventsLogger. Its wtype parameter is the stored workout
     * type id as decimal text.
     */
    private void logFbEvent() {
        int gpsWorkoutTypeSelected = _pref.getGPSWorkoutTypeSelected();
        Bundle b = new Bundle();
        b.putString("wtype", String.valueOf(gpsWorkoutTypeSelected));
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext); // Context or Activity
        logger.logEvent("StartTrial", b);
    }

    /**
     * Stores the checkbox state. The start button reads it to decide whether the extra indoor
     * grant is needed.
     */
    private void refreshIndoorStatus(boolean isIndoor) {
        _pref.setIndoorRun(isIndoor);
    }

    /**
     * Toggles the brand GPS warning between expanded and collapsed, and flips the stored flag. A
     * flag that was false becomes true and the warning expands: text shown, cross icon, tinted
     * background. A flag that was true becomes false and the warning collapses: text hidden,
     * warning icon, no background. This matches checkBrand, which opens the warning expanded only
     * when the flag is true.
     */
    private void refreshGpsWarning() {
        boolean isGpsWarningShow = _pref.gpsWarningShow();
        _pref.setGpsWarningShow(!isGpsWarningShow);
        gpsWarning.setVisibility(View.VISIBLE);
        imageViewWarning.setImageResource(R.drawable.ic_cross);
        layoutWarning.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_color_black_alpha_tip));
        if (isGpsWarningShow) {
            gpsWarning.setVisibility(View.INVISIBLE);
            imageViewWarning.setImageResource(R.drawable.warning);
            layoutWarning.setBackgroundDrawable(null);
        }

    }

    /**
     * Fallback when no valid material exists: the default background for targetSportMode plus the
     * colors for the current materialStyle.
     */
    private void initDefault() {
        refreshBackground(targetSportMode);
        refreshViewStyle();
    }


    /**
     * Chooses one of four default backgrounds. sportMode 1 gives the bike image and any other
     * value the run image; materialStyle 1 gives the dark variant and any other value the light
     * one. Run and hiking pass 0 and ride passes 1. setImageResource replaces whatever the view
     * showed before.
     */
    private void refreshBackground(int sportMode) {
        int mainBg = R.drawable.bg_workout_default_dark;
        if (sportMode == 1) {//腳踏車
            if (materialStyle == 1) {
                mainBg = R.drawable.bg_workout_default_dark_bike;
            } else {
                mainBg = R.drawable.bg_workout_default_light_bike;
            }
        } else {
            if (materialStyle == 1) {
                mainBg = R.drawable.bg_workout_default_dark;
            } else {
                mainBg = R.drawable.bg_workout_default_light;
            }
        }
        imageViewBackground.setImageResource(mainBg);
    }

    /**
     * Applies cached material, or the defaults, immediately so the screen never waits on the task.
     * It then starts GetUserActivityMaterialTask and reapplies when the task reports success. On
     * failure the cached or default look stays.
     */
    private void getActivityMaterial() {
        if (_pref.getActivityMaterial() != null) {
            refreshMaterial(_pref.getActivityMaterial());
        } else {
            initDefault();
        }
        GetUserActivityMaterialTask task = new GetUserActivityMaterialTask(mContext);
        task.setupTaskCallback(new GetUserActivityMaterialTask.TaskCallback() {
            @Override
            public void getMaterial(boolean isOk, ArrayList<ActivityMaterial> activityMaterialList) {
                if (isOk) {
                    refreshMaterial(activityMaterialList);
                }
            }
        });
        task.execute();
    }

    /**
     * Uses only the first entry, and only while its end time has not passed. The list is cached
     * before the time check, so an expired list is stored and then cleared. For example, an end of
     * 1000 against a current time of 999 applies; against 1001 it clears the cache and restores
     * the defaults. An empty or null list also clears the cache.
     */
    private void refreshMaterial(ArrayList<ActivityMaterial> activityMaterialList) {
        if (activityMaterialList != null && activityMaterialList.size() > 0) {
            _pref.tempActivityMaterial(activityMaterialList);
            ActivityMaterial data = activityMaterialList.get(0);
            // Current time in whole seconds, compared directly with getDateEnd.
            long time = System.currentTimeMillis() / 1000;
            if (data.getDateEnd() >= time) {
                // materialStyle must be set before refreshViewStyle so that icons and colors
                // follow the material.
                materialStyle = data.getStyle();
                String bg = data.getBackgroundPath();
                String tip = data.getMessage();
                // An empty tip or bottom text keeps the text the layout already shows.
                if (!TextUtils.isEmpty(tip) && tip != "") {
                    textViewTip.setText(tip);
                }
                String endTitle = data.getBottomText();
                if (!TextUtils.isEmpty(endTitle) && endTitle != "") {
                    startWorkout.setText(endTitle);
                }
                String bgBottom = data.getBackgroundPathBottom();
                // Styling runs before the images load because refreshViewStyle sets imageViewStart
                // to a selector, which the bottom image then replaces.
                refreshViewStyle();
                if (!TextUtils.isEmpty(bg)) {
                    UtilsMgr.getImageLoader(mContext).displayImage(bg, imageViewBackground, UtilsMgr.getDisplayOptions(), null);
                }
                if (!TextUtils.isEmpty(bgBottom)) {
                    UtilsMgr.getImageLoader(mContext).displayImage(bgBottom, imageViewStart, UtilsMgr.getDisplayOptions(), null);
                }
            } else {
                _pref.tempActivityMaterial(null);
                initDefault();
            }

        } else {
            _pref.tempActivityMaterial(null);
            initDefault();
        }
    }

    /**
     * Applies the scheme from materialStyle: style 1 gets white icons and text, any other style
     * black. It then resets the GPS indicator and clicks run or ride according to targetSportMode.
     * That click reselects the button, rewrites the stored type and redraws the default
     * background.
     */
    private void refreshViewStyle() {
        int mainColor = Color.BLACK;
        if (materialStyle != 1) {
            imageViewMusic.setImageResource(R.drawable.ic_music_black);
            imageViewSetting.setImageResource(R.drawable.ic_setting_black);
            imageViewTemperature.setImageResource(R.drawable.ic_temperature_black);
            imageViewHumidity.setImageResource(R.drawable.ic_humidity_black);
            imageViewPm25.setImageResource(R.drawable.ic_pm25_black);
            buttonRun.setCompoundDrawablesWithIntrinsicBounds(0
                    , R.drawable.selector_running_default_black, 0, 0);
            buttonHiking.setCompoundDrawablesWithIntrinsicBounds(0
                    , R.drawable.selector_hiking_default_black, 0, 0);
            buttonRide.setCompoundDrawablesWithIntrinsicBounds(0
                    , R.drawable.selector_biking_default_black, 0, 0);
            buttonAddRecord.setCompoundDrawablesWithIntrinsicBounds(0
                    , R.drawable.selector_add_record_black, 0, 0);
            mainColor = Color.BLACK;
        } else {
            mainColor = Color.WHITE;
            imageViewMusic.setImageResource(R.drawable.ic_music_white);
            imageViewSetting.setImageResource(R.drawable.ic_setting_white);
            imageViewTemperature.setImageResource(R.drawable.ic_temperature_white);
            imageViewHumidity.setImageResource(R.drawable.ic_humidity_white);
            imageViewPm25.setImageResource(R.drawable.ic_pm25_white);
            buttonRun.setCompoundDrawablesWithIntrinsicBounds(0
                    , R.drawable.selector_running_default_white, 0, 0);
            buttonHiking.setCompoundDrawablesWithIntrinsicBounds(0
                    , R.drawable.selector_hiking_default_white, 0, 0);
            buttonRide.setCompoundDrawablesWithIntrinsicBounds(0
                    , R.drawable.selector_biking_default_white, 0, 0);
            buttonAddRecord.setCompoundDrawablesWithIntrinsicBounds(0
                    , R.drawable.selector_add_record_white, 0, 0);
        }
        textViewTip.setTextColor(mainColor);
        layoutDivide1.setBackgroundColor(mainColor);
        layoutDivide2.setBackgroundColor(mainColor);
        _cond_txt.setTextColor(mainColor);
        _cond_txt_value.setTextColor(mainColor);
        temperature.setTextColor(mainColor);
        humidity.setTextColor(mainColor);
        textViewPM25Status.setTextColor(mainColor);
        textViewPM25Value.setTextColor(mainColor);
        gpsWarning.setTextColor(mainColor);
        startWorkout.setTextColor(mainColor);
        textViewGps.setTextColor(mainColor);
        int selector = R.drawable.selector_color_white_alpha;
        if (materialStyle != 1) {
            selector = R.drawable.selector_color_black_alpha;
        }
        imageViewStart.setImageResource(selector);
        // Redraws the indicator as weak in the new colors; the next gps fix sets the real level.
        refreshGpsStatus(3);
        // performClick runs the listeners from initWorkoutTypeListener, so those must already be
        // attached.
        if (targetSportMode != 1) {//跑步
            buttonRun.performClick();
        } else {
            buttonRide.performClick();
        }
    }

    /**
     * Each button highlights itself and then sets a condition: run gives 0, hiking 6 and ride 4.
     * Add record opens the record editor and leaves the stored type alone. Hiking also moves the
     * run-type spinner back to its first entry.
     */
    private void initWorkoutTypeListener() {
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButtonCheckStatus(buttonRun);
                refreshCondition(0);
                refreshBackground(0);
            }
        });
        buttonHiking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButtonCheckStatus(buttonHiking);
                spinnerRunType.setSelection(0);
                refreshCondition(6);
                refreshBackground(0);
            }
        });
        buttonRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButtonCheckStatus(buttonRide);
                refreshCondition(4);
                refreshBackground(1);
            }
        });
        buttonAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButtonCheckStatus(buttonAddRecord);
                addRecord();
            }
        });
    }

    /**
     * Resets all four buttons to the scheme's normal text color on a transparent background, then
     * inverts the chosen one. In style 1 the buttons use white text and the chosen one gets black
     * on white. In other styles they use black text and the chosen one gets white on black.
     */
    private void refreshButtonCheckStatus(RadioButton selectedButton) {
        int colorNormal = Color.BLACK;
        if (materialStyle != 1) {
            colorNormal = Color.BLACK;
        } else {
            colorNormal = Color.WHITE;
        }
        buttonRun.setTextColor(colorNormal);
        buttonHiking.setTextColor(colorNormal);
        buttonRide.setTextColor(colorNormal);
        buttonAddRecord.setTextColor(colorNormal);
        Drawable transparent = mContext.getResources().getDrawable(R.drawable.selector_color_transparent);
        buttonRun.setBackgroundDrawable(transparent);
        buttonHiking.setBackgroundDrawable(transparent);
        buttonRide.setBackgroundDrawable(transparent);
        buttonAddRecord.setBackgroundDrawable(transparent);
        if (materialStyle != 1) {
            selectedButton.setTextColor(Color.WHITE);
            selectedButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_color_black));
        } else {
            selectedButton.setTextColor(Color.BLACK);
            selectedButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_color_white));
        }
    }

    /**
     * Shared by the pager, which passes 0 to 5, and the type buttons, which pass 0, 4 and 6. The
     * run, bike and hike cases store the type and condition, retype the setup view and refresh the
     * text. Case 5 hides the setting row, info and start button without touching preferences. A
     * value outside 0 to 6 matches no case but still reaches the indoor rule below.
     */
    private void refreshCondition(int selectedCondition) {
        switch (selectedCondition) {
            case 0: //一般
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 1: //距離
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
                _pref.setWorkoutCondType(3);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_DIST_RUN);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 2: //時間
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
                _pref.setWorkoutCondType(2);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_TIME_RUN);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 3: //卡路里
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_RUNNING_ID);
                _pref.setWorkoutCondType(4);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 4: //腳踏車
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_BICYCLE_ID);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BIKE);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 5: //手動新增
                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                layoutStart.setVisibility(View.GONE);
                break;
            case 6: //登山
                _pref.setGPSWorkoutTypeSelected(WorkoutTypeMgr.TRAINING_HIKING_ID);
                _pref.setWorkoutCondType(1);
                // Hiking gives the setup view NONE while keeping the setting row visible.
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.NONE);
                uiUpdateSetting();//info txt update
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
        }
        // Indoor is offered only for basic run (0) and hiking (6). Any other selection unchecks
        // the box, which through its listener stores false in MwPref, and hides it while keeping
        // its layout space.
        if(isSupportStepCount) {
            if(selectedCondition == 0 || selectedCondition == 6) {
                checkBoxIndoor.setVisibility(View.VISIBLE);
            } else {
                checkBoxIndoor.setChecked(false);
                checkBoxIndoor.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Reads MediaStore.INTENT_ACTION_MUSIC_PLAYER by reflection and starts an activity for that
     * action. A missing field or no matching activity throws, and the catch only prints the trace,
     * so the tap shows nothing.
     */
    private void prepareMusic() {
        try {
            Field declaredField = MediaStore.class.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER");
            startActivity(new Intent(String.class.cast(declaredField.get(null))));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void addRecord() {
        // Opens the record editor without changing the stored workout type.
        startActivity(new Intent(mContext, RecordEditActivity.class));
    }


    /**
     * Shows a brand-specific GPS hint when Build.BRAND matches one of four values. The first three
     * comparisons are case-sensitive. The last lowercases the brand first and switches to a
     * different string on API 26 or later. With no match, brandResId stays 0 and the warning frame
     * stays hidden. With a match, the frame opens expanded if the stored flag is true and
     * collapsed otherwise.
     */
    private void checkBrand() {
        layoutWarning.setVisibility(View.GONE);
        int brandResId = 0;
        if (Build.BRAND.equals("htc")) {
            brandResId = R.string.gps_htc_warning;
        }
        if (Build.BRAND.equals("Xiaomi")) {
            brandResId = R.string.gps_xiaomi_warning;
        }
        if (Build.BRAND.equals("samsung")) {
            brandResId = R.string.gps_samsung_warning;
        }

        if (Build.BRAND.toLowerCase().equals("oppo")) {
            brandResId = R.string.gps_oppo_warning;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                brandResId = R.string.gps_oppo_warning_81;
            }
        }

        if (brandResId != 0) {
            gpsWarning.setText(getString(brandResId));
            gpsWarning.setVisibility(View.VISIBLE);
            imageViewWarning.setImageResource(R.drawable.ic_cross);
            layoutWarning.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_color_black_alpha_tip));
            if (!_pref.gpsWarningShow()) {
                gpsWarning.setVisibility(View.INVISIBLE);
                imageViewWarning.setImageResource(R.drawable.warning);
                layoutWarning.setBackgroundDrawable(null);
            }

            layoutWarning.setVisibility(View.VISIBLE);

            // The warning icon toggles the hint, and refreshGpsWarning stores the new state for
            // the next visit.
            imageViewWarning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshGpsWarning();
                }
            });
        }
    }

    /**
     * Loads the board keyed ads_on_workout. On success the board goes into the web view; on
     * failure the web view is hidden.
     */
    private void showAdsBoard() {
        ShowAdsBoardTask task = new ShowAdsBoardTask(mContext, "ads_on_workout");
        task.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOK, AdsBoard adsBoard) {
                if (isOK) {
                    platformWebView.refreshWebView(adsBoard);
                } else {
                    platformWebView.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }


    // targetSportMode: 1 腳踏車, 0 跑步
    private int targetSportMode;

    /**
     * Opens the settings dialog around _workout_setup_view's view. The setting row passes mode 1
     * and the gear icon passes mode 4, which also turns off size change. An earlier dialog with
     * the same tag is removed in the same transaction, and the transaction goes on the back stack.
     * OK saves the condition value through updateCondVal and refreshes the row; dismissing also
     * refreshes it.
     */
    void invokeSettingDlg(int modeval) {

        _workout_setup_view.setSettingMode(modeval);

        FragmentTransaction _fm_transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            _fm_transaction.remove(prev);
        }
        _fm_transaction.addToBackStack(null);

        SimpleDlg _simple_dlg = new SimpleDlg(getActivity());

        if (modeval == 4) {
            _simple_dlg.setChangeSize(false);
        }

        _simple_dlg.setTitle(R.string.setting);
        _simple_dlg.setView(_workout_setup_view.getView());
        _simple_dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                _workout_setup_view.updateCondVal();
                uiUpdateSetting();
            }
        });

        _simple_dlg.setOnDismiss(new SimpleDlg.onDismiss() {
            @Override
            public void onDismiss() {
                uiUpdateSetting();
            }
        });

        _simple_dlg.show(_fm_transaction, "simple_dlg_tag");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        // Location updates, activity registration and the permission receiver are active only
        // between onResume and onPause.
        super.onResume();
        if (_gd_location != null)
            _gd_location.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // Registered as not exported, so broadcasts from other apps do not reach it.
        registerPermissionReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_gd_location != null)
            _gd_location.onPause();
        // Unregisters here to match the registration in onResume.
        unregisterPermissionReceiver();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Raw GPS status events are ignored; the indicator comes from fix accuracy in
     * onLocationChanged.
     */
    @Override
    public void onGPSStatusEvent(int event) {

    }

    @Override
    public void onLocationChanged(int gpsStatus, Location location) {
        if (isNeedLocation) {
            isNeedLocation = false;
            firstLat = location.getLatitude();
            firstLng = location.getLongitude();
            GetWeatherTask task = new GetWeatherTask(mContext, firstLat, firstLng);
            task.hook(this);
            task.execute();
        }
        if (location.getProvider().equals("gps")) {
            gpsAccuracy = location.getAccuracy();
            if (gpsAccuracy <= 50) {
                refreshGpsStatus(1);
            } else if (gpsAccuracy <= 300) {
                refreshGpsStatus(2);
            } else {
                refreshGpsStatus(3);
            }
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

    /**
     * Level 1 is strong, 2 is okay and any other value is weak. The label and the icon both follow
     * the level, and the icon color follows materialStyle, with black icons for any style other
     * than 1.
     */
    private void refreshGpsStatus(int gpsStatus) {
        int gpsStatusResId;
        switch (gpsStatus) {
            case 1:
                gpsStatusResId = R.string.item_gps_strong;
                break;
            case 2:
                gpsStatusResId = R.string.item_gps_okay;
                break;
            default:
                gpsStatusResId = R.string.item_gps_weak;
                break;
        }
        textViewGps.setText(mContext.getString(gpsStatusResId));
        if (materialStyle != 1) {
            switch (gpsStatus) {
                case 1:
                    imageViewGps.setImageResource(R.drawable.ic_signal_strong_black);
                    break;
                case 2:
                    imageViewGps.setImageResource(R.drawable.ic_signal_normal_black);
                    break;
                default:
                    imageViewGps.setImageResource(R.drawable.ic_signal_weak_black);
                    break;
            }
        } else {
            switch (gpsStatus) {
                case 1:
                    imageViewGps.setImageResource(R.drawable.ic_signal_strong_white);
                    break;
                case 2:
                    imageViewGps.setImageResource(R.drawable.ic_signal_normal_white);
                    break;
                default:
                    imageViewGps.setImageResource(R.drawable.ic_signal_weak_white);
                    break;
            }
        }
    }

    /**
     * On OK, each non-empty value shows its row; an empty value leaves the row as the layout set
     * it. The humidity and temperature parameters shadow the fields, so this. refers to the
     * TextViews. pm25 must be integer text, because parseInt throws NumberFormatException
     * otherwise.
     */
    @Override
    public void onGetWeatherTaskFinish(TaskResult result, String countryName, String humidity, String temperature, String pm25) {
        if (result == TaskResult.OK) {
            if (!TextUtils.isEmpty(humidity)) {
                humidityLayout.setVisibility(View.VISIBLE);
                this.humidity.setText(humidity);
            }
            if (!TextUtils.isEmpty(temperature)) {
                temperatureLayout.setVisibility(View.VISIBLE);
                this.temperature.setText(temperature + "°C");
            }
            if (!TextUtils.isEmpty(pm25)) {
                int pm25Value = Integer.parseInt(pm25);
                // Zero or negative values leave the PM2.5 row as it was. Positive values are
                // graded: up to 35 good, 36 to 53 normal, 54 to 70 bad, above 70 dangerous. For
                // example, 60 shows bad (60).
                if (pm25Value > 0) {
                    int statusStringResId = R.string.item_air_quality_good;
                    if (pm25Value > 35) {
                        statusStringResId = R.string.item_air_quality_normal;
                        if (pm25Value > 53) {
                            statusStringResId = R.string.item_air_quality_bad;
                            if (pm25Value > 70) {
                                statusStringResId = R.string.item_air_quality_dangerous;
                            }
                        }
                    }
                    layoutPM25.setVisibility(View.VISIBLE);
                    textViewPM25Status.setText(mContext.getString(statusStringResId));
                    textViewPM25Value.setText(String.format("(%s)", pm25));
                }
            }
        }
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 598057;
    }

    /**
     * Created in initReceiver, registered in onResume and unregistered in onPause.
     */
    private PermissionReceiver permissionReceiver;
    private IntentFilter intentFilterPermission;

    /**
     * Continues the start flow from permission results broadcast with requestCode and
     * requestResult extras. Missing extras read as code 0 and denied, which match no branch.
     */
    public class PermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "action>> " + action);
            switch (action) {
                case "BC_ACTION_PERMISSION":
                    int requestCode = intent.getIntExtra("requestCode", 0);
                    boolean requestResult = intent.getBooleanExtra("requestResult", false);
                    Log.e(TAG, "requestCode: " + requestCode + ", requestResult: " + requestResult);
                    if (requestResult) {
                        // Location granted: above Q, that is API 30 and later, it asks for request
                        // code 109 through the message dialog if that is missing, otherwise it
                        // starts. On Q and earlier it starts directly.
                        if (requestCode == 102) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                if (!UtilsMgr.checkPermissions(mContext, 109)) {
                                    showBackgroundLocationTip(true);
                                } else {
                                    startSportNow();
                                }
                            } else {
                                startSportNow();
                            }
                        } else if (requestCode == 109) {
                            startSportNow();
                        }
                    } else {
                        // A denied 109 still starts through startSport. A denied 102 does nothing,
                        // and the user stays on this screen.
                        if (requestCode == 109) {
                            startSport();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds the filter and receiver once per view creation; onResume and onPause register and
     * unregister this same instance.
     */
    private void initReceiver() {
        Log.e(TAG, "initReceiver");
        intentFilterPermission = new IntentFilter();
        intentFilterPermission.addAction("BC_ACTION_PERMISSION");
        permissionReceiver = new PermissionReceiver();
    }

    /**
     * With showMessage true, used right after location is granted, a message dialog requests
     * request code 109 once it is read. With showMessage false, used from the start button, a
     * confirm dialog either opens this app's system settings page or starts without that
     * permission.
     */
    private void showBackgroundLocationTip(boolean showMessage) {
        if (showMessage) {
            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            DialogFragmentMessage df = new DialogFragmentMessage();
            df.setDisplayContent("確保紀錄功能正常運作，位置權限請選擇'一律允許'");
            df.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
                @Override
                public void messageReadDone() {
                    UtilsMgr.requestPermissions(mContext, 109);
                }
            });
            df.show(ft, TAG);
        } else {
            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            SimpleConfirmDialogFragment df = new SimpleConfirmDialogFragment();
            df.setDisplayContent("建議至應用程式變更位置權限。\n若直接開始請確保APP保持前景運作。", "設定", "開始");
            df.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
                @Override
                public void onClick(boolean pass) {
                    if (pass) {
                        // The package: URI targets this app's own details page in system settings.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + mContext.getPackageName())));
                    } else {
                        startSportNow();
                    }
                }
            });
            df.show(ft, TAG);
        }
    }

    private void registerPermissionReceiver() {
        Log.e(TAG, "registerPermissionReceiver");
        ContextCompat.registerReceiver(mContext, permissionReceiver, intentFilterPermission, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterPermissionReceiver() {
        Log.e(TAG, "unregisterPermissionReceiver");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps onPause from failing in that case.
        try {
            mContext.unregisterReceiver(permissionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
