/*
 * Drives the live workout screen: it binds to the track recording service, then a half-second
 * timer refreshes elapsed time, distance, pace or speed, calories, goal progress and lap or
 * altitude from the tracks content provider. A content observer on the tracks URI only raises a
 * flag, and the timer task turns that flag into a refresh posted to the UI handler. A step-counter
 * listener feeds cadence and, for indoor runs, writes track points whose distance comes from steps
 * times stride. Pause and resume go through the service and are mirrored in local pause
 * timestamps. Stopping ends the track, builds a TrainingRecord and a Training row from the
 * finished track and the photos taken, then opens the record editor and finishes the activity.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.WorkoutActivity;
import com.miviria.m1app.anims.FlipAnim;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.TracksColumns;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.utils.ChangeStateRecLog;
import com.miviria.m1app.frgs.utils.GMapFragment;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TrMapTrackTask;
import com.miviria.m1app.services.ITrackRecordingService;
import com.miviria.m1app.services.TrackRecordingService;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.StatView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SportFragment extends MWFragment {

	private static final String TAG = "SportFragment";
	/**
	 * Cadence is recomputed each time the step count crosses a multiple of this value; for
	 * example, going from 29 to 30 steps moves stepCount / 30 from 0 to 1 and triggers
	 * refreshCadence.
	 */
	private final static int CADENCE_GAP = 30;
	
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Matched in onActivityResult so that only results of the camera intent add photo paths.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	private Context mContext;
	RelativeLayout actionLayout, mapLayout, pauseLayout;
	LinearLayout stopLayout, statLayout, goalLayout, layoutCadence, layoutCadenceMap;
	/**
	 * True while the map layout is shown; both switch buttons read and flip this one flag, so
	 * either button keeps the two views in step.
	 */
	boolean _is_in_map = false;
	TextView pauseText, resumeText, stopText, goalText;
	ImageView cameraImage, switchImage, musicImage, mapSwitchImage, mapCameraImage, mapMusicImage, timeImage;
	TextView paceText, distanceUnit;
	TextView avgPaceText;
	MwTextView distance;
	MwTextView calorie;
	MwTextView time;
	MwTextView pace;
	MwTextView avgPace;
	MwTextView lap;

	TextView mapPaceText, mapAvgPaceText;
	MwTextView mapDistance;
	MwTextView mapCalorie;
	MwTextView mapTime;
	MwTextView mapPace;
	MwTextView mapAvgPace;
	MwTextView mapLap;

	ProgressBar goalBar;

	MyTracksProviderUtils _provider_util;
	GMapFragment _mygmap_frg;
	StatView _stat_view;

	TrainingRecord _tr;
	MwPref _pref;

	Training _training;
	Timer _timer = null;

	Track _sport_track = null;
	/**
	 * Check timestamp copied from the finished track in stopWorkout; a value above 0 makes
	 * doCreateTraining mark the training with status 1 instead of 0.
	 */
	long _tr_time_stamp = 0;
	/**
	 * Filled from the provider's last training id after the insert, then passed to the record
	 * editor.
	 */
	long _recording_training_id = 0;

	/**
	 * -1 means no track is known yet; the service connection adopts the service's recording track
	 * only while this is -1.
	 */
	long _recording_track_id = -1;
	/**
	 * Wall-clock milliseconds of the last map redraw, used by uiUpdateInfo to limit redraws to one
	 * every 15 seconds.
	 */
	public long _last_update_track_time = 0;

	TrackData _track_data = new TrackData();

	//Timer
	long _start_time = 0;
	/**
	 * Total paused milliseconds; _pause_now below is the start of the current pause, and 0 means
	 * not paused.
	 */
	long _pause_time = 0;
	long _pause_now = 0;
	/**
	 * Highest elapsed seconds shown so far; uiUpdateTime never lets the clock go below it, and
	 * indoor speed divides by it.
	 */
	long _last_time_interval = 0;
	/**
	 * Elapsed milliseconds as shown on the clock; stopWorkout writes it into the track as its
	 * total time.
	 */
	long _total_sport_time = 0;

	int _workout_type = WorkoutTypeMgr.TRAINING_RUNNING_ID;
	/**
	 * Goal kind as used by the switches below: 2 time, 3 distance, 4 calories, anything else a
	 * plain workout with no goal bar.
	 */
	int _wo_cond_type = 1;
	/**
	 * Goal target; the time goal is compared in minutes, the distance goal in tenths of a
	 * kilometre and the calorie goal as is.
	 */
	int _wo_cond_val = 0;
	
	int _distance_unit_type = UserProfile.UNIT_METRIC;
	
	double _weight = 60;

	Consts.WorkoutState _w_state = Consts.WorkoutState.IN_WORKOUT_STATE;

	/**
	 * Set by the content observer and by refreshCadence, consumed and cleared by the timer task,
	 * which then posts one track refresh.
	 */
	boolean _update_trackui = false;
	ITrackRecordingService _track_recording_service;
	/**
	 * Asks the next timer tick to register the content observer; cleared once registration happens
	 * so it is done only once per startTimer.
	 */
	boolean _register_cr;
	ContentObserver observer;
	boolean _day_mode = true;
	Uri fileUri;
	String tempFilePath;
	ArrayList<String> workoutPic = new ArrayList<>();

	private SensorManager mSensorManager = null;
	private Sensor mStepCounterSensor = null;
	/**
	 * stepCount is steps since the listener's first reading; preGap is the last bucket, stepCount
	 * / CADENCE_GAP, that triggered a cadence refresh.
	 */
	private int stepCount = 0, preGap = 0;
	/**
	 * Stride length in metres per step, matching checkStride, which divides metres by steps; read
	 * from prefs only when the step counter is used.
	 */
	private float tempStride = 0;
	/**
	 * Step count and wall-clock time at the previous cadence refresh; cadence is measured from
	 * these to the current values.
	 */
	private int tempStep = 0;
	private long tempMillis = 0;
	private Location tempLastLocation = null;
	/**
	 * supportIndoor enables the step counter for running and hiking; indoorRun, read from prefs,
	 * also turns steps into track distance.
	 */
	private boolean supportIndoor = false;
	private boolean indoorRun = false;

	/**
	 * Step listener; the step-counter sensor reports a running total, so the first reading becomes
	 * the baseline and later readings are counted from it.
	 */
	private SensorEventListener mSensorEventListener = new SensorEventListener() {

		private float step, mStepOffset;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
				if (mStepOffset == 0) {
					mStepOffset = event.values[0];
				}
				step = event.values[0];
				// Example: first reading 5000 sets the offset, a later reading 5031 gives
				// stepCount 31 and bucket 1, which differs from preGap 0, so cadence is refreshed.
				stepCount = Math.round(event.values[0] - mStepOffset);

				int tempGap = stepCount / CADENCE_GAP;
				Log.e(TAG, "STEP_COUNTER:" + step + ", stepCount: " + stepCount + ", tempGap: " + tempGap + ", preGap: " + preGap);
				// Requiring stepCount above 0 stops a refresh on the baseline reading itself.
				if (stepCount > 0 && (tempGap != preGap)) {
					refreshCadence();
					preGap = tempGap;
				}
			}
		}
	};

	/**
	 * When the connection arrives and the fragment has no track yet but the service is recording,
	 * it adopts that track, draws it, enters workout state and starts the refresh timer.
	 */
	private final ServiceConnection _service_connect = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			Log.d("MyTracks", "MyTracks: Service now connected.");
			_track_recording_service = ITrackRecordingService.Stub.asInterface(arg1);
			try {
				if (_recording_track_id == -1 && _track_recording_service != null && _track_recording_service.isRecording()) {
					_recording_track_id = _track_recording_service.getRecordingTrackId();
					setSelectedTrack(_recording_track_id);

					if (_recording_track_id > 0) {
						uiInWorkoutState();
						startTimer();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d("MyTracks", "MyTracks: Service now disconnected.");
			_track_recording_service = null;
		}
	};

	/**
	 * Runs on the Timer's background thread, so all view work is posted to the activity's UI
	 * handler; the track query is posted only after a change was flagged.
	 */
	public class updateTimeTask extends TimerTask {
		@Override
		public void run() {
			if (_register_cr) {
				ContentResolver resolver = getActivity().getContentResolver();
				if (resolver != null) {
					_register_cr = false;
					resolver.registerContentObserver(TracksColumns.CONTENT_URI, false, observer);
				}
			}

			((WorkoutActivity)getActivity()).getUIHandler().post(ui_updateTime);

			if (_update_trackui) {
				_update_trackui = false;
				((WorkoutActivity)getActivity()).getUIHandler().post(ui_updateTrack);
			}
		}
	};
	
	@Override
	public void msgDispatch(Message msg) {

	}
	
	@Override
	public int msgId() {
		return 258;
	}	

	private void startTimer() {
		// Set even when the timer already exists, so a restart re-registers the observer on the
		// next tick.
		_register_cr = true;

		// Only one timer is created; it first fires after 500 ms and then every 500 ms, on a
		// daemon thread.
		if (_timer == null) {
			_timer = new Timer(true);
			_timer.schedule(new updateTimeTask(), 500, 500);
		}
	}

	private void stopTimer() {
		// Unregisters the observer and cancels the timer; clearing _register_cr keeps a pending
		// tick from registering the observer again.
		ContentResolver resolver = getActivity().getContentResolver();

		if (resolver != null) {
			resolver.unregisterContentObserver(observer);
		}

		_register_cr = false;

		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Keep reference to the Context
		mContext = context;

		// Obtained here so the provider is ready before view setup, service callbacks and sensor
		// events use it.
		_provider_util = MyTracksProviderUtils.Factory.get(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
		View rootView = inflater.inflate(R.layout.frag_sport, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews(view);
		initViews();

		// The observer only flags that the tracks table changed; the actual refresh happens on the
		// next timer tick, which merges several changes into one query.
		observer = new ContentObserver(((WorkoutActivity)getActivity()).getUIHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				Log.d("MyTracks", "StatsActivity: ContentObserver.onChange");

				_update_trackui = true;
				super.onChange(selfChange);
			}
		};


	}


	void findViews(View rootView) {
		//Map Mode
		mapLayout = rootView.findViewById(R.id.sportFrag_mapLayout);
		mapMusicImage = rootView.findViewById(R.id.sportFrag_mapMusicImage);
		mapCameraImage = rootView.findViewById(R.id.sportFrag_mapCameraImage);
		mapSwitchImage = rootView.findViewById(R.id.sportFrag_mapSwitchImage);
		mapDistance = rootView.findViewById(R.id.sportFrag_mapDistance);
		mapTime = rootView.findViewById(R.id.sportFrag_mapTime);
		mapPaceText = rootView.findViewById(R.id.sportFrag_mapPaceText);
		mapPace = rootView.findViewById(R.id.sportFrag_mapPace);
		mapAvgPaceText = rootView.findViewById(R.id.sportFrag_mapAvgPaceText);
		mapAvgPace = rootView.findViewById(R.id.sportFrag_mapAvgPace);
		mapCalorie = rootView.findViewById(R.id.sportFrag_mapCalorie);
		mapLap = rootView.findViewById(R.id.sportFrag_mapLap);

		//Stat Mode
		statLayout = rootView.findViewById(R.id.sportFrag_statLayout);
		distance = rootView.findViewById(R.id.sportFrag_distance);
		distanceUnit = rootView.findViewById(R.id.sportFrag_distanceUnit);
		timeImage = rootView.findViewById(R.id.sportFrag_timeImage);
		time = rootView.findViewById(R.id.sportFrag_time);
		goalLayout = rootView.findViewById(R.id.sportFrag_goalLayout);
		goalBar = rootView.findViewById(R.id.sportFrag_goalBar);
		goalText = rootView.findViewById(R.id.sportFrag_goalText);
		musicImage = rootView.findViewById(R.id.sportFrag_musicImage);
		cameraImage = rootView.findViewById(R.id.sportFrag_cameraImage);
		switchImage = rootView.findViewById(R.id.sportFrag_switchImage);
		paceText = rootView.findViewById(R.id.sportFrag_paceText);
		pace = rootView.findViewById(R.id.sportFrag_pace);
		avgPaceText = rootView.findViewById(R.id.sportFrag_avgPaceText);
		avgPace = rootView.findViewById(R.id.sportFrag_avgPace);
		calorie = rootView.findViewById(R.id.sportFrag_calorie);
		lap = rootView.findViewById(R.id.sportFrag_lap);

		//Action
		actionLayout = rootView.findViewById(R.id.sportFrag_actionLayout);
		pauseLayout = rootView.findViewById(R.id.sportFrag_pauseLayout);
		pauseText = rootView.findViewById(R.id.sportFrag_pauseText);
		stopLayout = rootView.findViewById(R.id.sportFrag_stopLayout);
		resumeText = rootView.findViewById(R.id.sportFrag_resumeText);
		stopText = rootView.findViewById(R.id.sportFrag_stopText);

		//Cadence
		textViewCadence = rootView.findViewById(R.id.sportFrag_cadenceValue);
		mapCadence = rootView.findViewById(R.id.sportFrag_cadenceValueMap);
		layoutCadence = rootView.findViewById(R.id.sportFrag_cadenceFrame);
		layoutCadenceMap = rootView.findViewById(R.id.sportFrag_cadenceFrameMap);
	}

	void initViews() {
		musicImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Looks up MediaStore.INTENT_ACTION_MUSIC_PLAYER by reflection; any failure,
					// including no app to handle the intent, is caught and printed.
					String playerActionName = (String) MediaStore.class.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER").get(null);
					Intent intent = new Intent(playerActionName);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mapMusicImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String playerActionName = (String) MediaStore.class.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER").get(null);
					Intent intent = new Intent(playerActionName);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		pauseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pauses recording, then flips the action area from the pause button to the resume
				// and stop buttons; the resume handler runs the same flip in reverse.
				pauseRecord(true);

				FlipAnim flipAnim = new FlipAnim(pauseLayout, stopLayout, 200);

				actionLayout.startAnimation(flipAnim);
			}
		});

		resumeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pauseRecord(false);

				FlipAnim flipAnim = new FlipAnim(pauseLayout, stopLayout, 200);
				flipAnim.reverse();
				actionLayout.startAnimation(flipAnim);
			}
		});

		stopText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopWorkout();
			}
		});

		switchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Showing stats hides the map and sets the map icon; showing the map hides stats
				// and sets the table icon, on both switch buttons at once.
				if (_is_in_map) {
					mapLayout.setVisibility(View.GONE);
					statLayout.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Animation slideDownOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_out);
						Animation slideUpIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
						mapLayout.startAnimation(slideDownOut);
						statLayout.startAnimation(slideUpIn);
					}

					switchImage.setImageResource(R.drawable._ic_map);
					mapSwitchImage.setImageResource(R.drawable._ic_map);
				} else {
					statLayout.setVisibility(View.GONE);
					mapLayout.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Animation slideUpOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_out);
						Animation slideDownIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_in);
						statLayout.startAnimation(slideUpOut);
						mapLayout.startAnimation(slideDownIn);
					}

					switchImage.setImageResource(R.drawable._ic_table);
					mapSwitchImage.setImageResource(R.drawable._ic_table);
				}

				_is_in_map = !_is_in_map;
			}
		});

		mapSwitchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_is_in_map) {
					mapLayout.setVisibility(View.GONE);
					statLayout.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						//启动"动画"转换，使用translate动画效果。
						Animation slideDownOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_out);
						Animation slideUpIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
						mapLayout.startAnimation(slideDownOut);
						statLayout.startAnimation(slideUpIn);
					}

					switchImage.setImageResource(R.drawable._ic_map);
					mapSwitchImage.setImageResource(R.drawable._ic_map);
				} else {
					statLayout.setVisibility(View.GONE);
					mapLayout.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						//启动"动画"转换，使用translate动画效果。
						Animation slideUpOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_out);
						Animation slideDownIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_in);
						statLayout.startAnimation(slideUpOut);
						mapLayout.startAnimation(slideDownIn);
					}

					switchImage.setImageResource(R.drawable._ic_table);
					mapSwitchImage.setImageResource(R.drawable._ic_table);
				}

				_is_in_map = !_is_in_map;
			}
		});

		cameraImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePicture();
			}
		});

		mapCameraImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePicture();
			}
		});
	}

	private void takePicture() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			File imageFile = null;

			try {
				imageFile = createImageFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// If the file cannot be created, the camera is not launched at all.
			if (imageFile != null) {
				Uri uri = FileProvider.getUriForFile(mContext, "com.miviria.m1app.fileprovider", imageFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			} else {
				Log.e(TAG, "createImageFile null");
			}
		} else {
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	private File createImageFile() throws IOException {
		// createTempFile adds its own unique digits after this prefix; the absolute path is kept
		// in tempFilePath for onActivityResult.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";
		File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);
		tempFilePath = image.getAbsolutePath();
		Log.e(TAG, "createImageFile imageFilePath: " + tempFilePath);
		return image;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each non-null path, from fileUri or tempFilePath, is appended to workoutPic, which
		// createTrainingRecord later turns into photo items.
		if (resultCode == Activity.RESULT_OK && requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			Log.e(TAG, "fileUri: " + fileUri + ", tempFilePath: " + tempFilePath);
			if (fileUri != null) {
				workoutPic.add(fileUri.getPath());
			}

			if (tempFilePath != null) {
				workoutPic.add(tempFilePath);
			}
		}
	}

	private Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile != null ? Uri.fromFile(mediaFile) : null;
	}

	/**
	 * Returns null when the directory cannot be created or the type is neither image nor video;
	 * names differ only by the second-level timestamp.
	 */
	private File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory("M1App"), "Pictures");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.e(TAG, "Failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ timeStamp + ".jpg");
		} else if(type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"VID_"+ timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_pref = ((WorkoutActivity)getActivity()).getPref();
		indoorRun = _pref.isIndoorRun();

		// Fallback weight in kilograms for the calorie formula when no user profile is stored.
		_weight = 80;

		if (_pref != null) {

			if (_pref.getUserProfile() != null) {
				_weight = _pref.getUserProfile().weight;
			}

			_distance_unit_type = _pref.getUserDistanceUnit();
		}

		FragmentManager fm = getChildFragmentManager();
		// Reuses a map child fragment that already exists; otherwise creates one with every
		// gesture and control disabled at a fixed starting camera at zoom 15.
		SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_frg);

		if (supportMapFragment == null) {
			GoogleMapOptions options = new GoogleMapOptions();
			options.mapType(GoogleMap.MAP_TYPE_NORMAL)
					.compassEnabled(false)
					.rotateGesturesEnabled(false)
					.scrollGesturesEnabled(false)
					.tiltGesturesEnabled(false)
					.zoomControlsEnabled(false)
					.zoomGesturesEnabled(false);

			options.camera(new CameraPosition(new LatLng(24.825750, 121.009128), 15, 0, 0));
			supportMapFragment = SupportMapFragment.newInstance(options);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.map_frg, supportMapFragment).commit();
		}

		if (supportMapFragment != null) {
			// The wrapper is created whichever branch supplied the map fragment, with no end
			// marker during recording.
			_mygmap_frg = new GMapFragment(getActivity(), supportMapFragment);
			_mygmap_frg.createEndMarker(false);
		}

		_workout_type = _pref.getGPSWorkoutTypeSelected();
		_wo_cond_type = _pref.getWorkoutCondType();
		_track_data._is_lap_mode = _pref.getWorkoutIsLapMode();

		updateABar();

		// Bicycles show speed labels, every other workout type shows pace labels; the values
		// themselves are formatted later by Consts.speedStringBySpeedMS.
		if (_workout_type != WorkoutTypeMgr.TRAINING_BICYCLE_ID) {
			paceText.setText(R.string.pace);
			avgPaceText.setText(R.string.ave_pace);

			mapPaceText.setText(R.string.pace);
			mapAvgPaceText.setText(R.string.ave_pace);
		} else {
			paceText.setText(R.string.speed);
			avgPaceText.setText(R.string.ave_speed);

			mapPaceText.setText(R.string.speed);
			mapAvgPaceText.setText(R.string.ave_speed);
		}

		if (_distance_unit_type == UserProfile.UNIT_METRIC) {
			distanceUnit.setText(R.string.km);
		} else {
			distanceUnit.setText(R.string.mi);
		}

		// The goal kind decides which pref supplies the target and whether the progress bar
		// replaces the clock icon.
		switch (_wo_cond_type) {
			case 2: // time goal
				_wo_cond_val = _pref.getWorkoutTimeRunVal();
				timeImage.setVisibility(View.GONE);
				goalLayout.setVisibility(View.VISIBLE);
				break;

			case 3: // distance goal
				_wo_cond_val = _pref.getWorkoutDistRunVal();
				timeImage.setVisibility(View.GONE);
				goalLayout.setVisibility(View.VISIBLE);
				break;

			case 4: // calorie goal
				_wo_cond_val = _pref.getWorkoutCalorieRunVal();
				timeImage.setVisibility(View.GONE);
				goalLayout.setVisibility(View.VISIBLE);
				break;

			default:
				timeImage.setVisibility(View.VISIBLE);
				goalLayout.setVisibility(View.GONE);
				break;
		}

		// Depends on _workout_type, so it must come after the workout type is read above; onResume
		// relies on it when starting the step sensor.
		supportIndoor = isSupportIndoor();

		if (supportIndoor) {
			tempStride = _pref.getAverageStride();
		}
	}

	void updateABar() {
		// Titles by workout type and, for running, by goal kind; other workout types keep the
		// current title.
		ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();

		switch (_workout_type) {
			case WorkoutTypeMgr.TRAINING_RUNNING_ID:
				switch (_wo_cond_type) {
					case 2:
						ab.setTitle(R.string.time_run);
						break;

					case 3:
						ab.setTitle(R.string.distance_run);
						break;

					case 4:
						ab.setTitle(R.string.calorie_run);
						break;

					default:
						ab.setTitle(R.string.basic_run);
						break;
				}
				break;

			case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
				ab.setTitle(R.string.bike);
				break;

			default:
				break;
		}
	}

	MwTextView textViewCadence,mapCadence;

	@Override
	public void onResume() {
		super.onResume();
		if (observer != null) {
			// Forcing a change marks the track as dirty, so the first timer tick after resuming
			// refreshes the screen without waiting for a database write.
			observer.onChange(false);
		}

		tryBindTrackRecordingService();
		startSensor();
	}

	private boolean isSupportIndoor() {
		int workoutType = _workout_type;

		if (workoutType == WorkoutTypeMgr.TRAINING_RUNNING_ID
				|| workoutType == WorkoutTypeMgr.TRAINING_HIKING_ID) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Registers only when the device has a step counter; the cadence frames stay hidden otherwise.
	 */
	private void startSensor() {
		if (supportIndoor) {
			mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);

			if (mSensorManager != null) {
				mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

				if (mStepCounterSensor == null) {
					Log.e(TAG, "設備不支援");
				} else {
					mSensorManager.registerListener(	mSensorEventListener ,
							mStepCounterSensor ,
							SensorManager.SENSOR_DELAY_NORMAL);

					layoutCadence.setVisibility(View.VISIBLE);
					layoutCadenceMap.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void tryUnbindSensor() {
		if (mSensorManager != null && supportIndoor) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}

	@Override
	public void onPause() {
		// Only the service is unbound here; the refresh timer keeps running until onDestroy.
		super.onPause();
		tryUnbindTrackRecordingService();
	}

	private void refreshCadence() {
		// The work is posted to the main looper because it writes to views and shares fields with
		// the UI refresh code.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				_update_trackui = true;
				if (_provider_util != null) {
					tempLastLocation = _provider_util.getLastLocation();
				}

				// The first call only records a baseline, since tempMillis is still 0.
				if (tempMillis > 0) {
					int tempCount = (stepCount - tempStep);
					// Example: 30 steps over 15 whole seconds gives 30 * 60 / 15 = 120 steps per
					// minute; intervals under one second round to 0 and are skipped.
					long tempGap = (System.currentTimeMillis() - tempMillis) / 1000;

					if (tempGap > 0) {
						int cadence = (int)(tempCount * 60 / tempGap);

						if (cadence > 0) {
							textViewCadence.setText("" + cadence);
							mapCadence.setText("" + cadence);
						}
					}
				}

				tempMillis = System.currentTimeMillis();
				tempStep = stepCount;

				if (indoorRun) {
					// Distance is the total step count times the stride, for example 1000 steps at
					// 0.75 m gives 750 m, and the speed written is that distance over the elapsed
					// clock seconds.
					float indoorDistance = stepCount * tempStride;

					// With no stored last location, a new location at fixed coordinates is used so
					// a point can still be written.
					if (tempLastLocation == null) {
						tempLastLocation = new Location("mw_provider");
						tempLastLocation.setLatitude(24.825435);
						tempLastLocation.setLongitude(121.009165);
					}

					tempLastLocation.setSpeed(indoorDistance / _last_time_interval);
					tempLastLocation.setTime(System.currentTimeMillis());
					// Writing the point and the track's total distance changes the tracks table,
					// which fires the observer and makes the screen show the step-based distance.
					insertLocation(tempLastLocation, _recording_track_id, false, indoorDistance);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer and unregisters the content observer along with it.
		stopTimer();
	}

	private void tryBindTrackRecordingService() {
		Log.d("MyTracks", "MyTracks: Trying to bind to track recording service...");
		// Flag 0 means no BIND_AUTO_CREATE, so binding does not start the service; the connection
		// only arrives while the service is running.
		getActivity().bindService(new Intent(getActivity(), TrackRecordingService.class), _service_connect, 0);
	}

	private void tryUnbindTrackRecordingService() {
		Log.d("MyTracks", "MyTracks: Trying to unbind from track recording service...");
		try {
			// unbindService throws IllegalArgumentException when nothing is bound, which is caught
			// so repeated unbinds are harmless.
			getActivity().unbindService(_service_connect);
		} catch (IllegalArgumentException e) {
			Log.d("MyTracks", "MyTracks: Tried unbinding, but service was not registered.", e);
		}
	}

	public boolean isRecording() {
		if (_track_recording_service == null) {
			return false;
		}

		try {
			return _track_recording_service.isRecording();
		} catch (RemoteException e) {
			Log.e("MyTracks", "MyTracks: Remote exception.", e);
		}

		return false;
	}

	void pauseRecord(boolean pause) {
		if (pause) {
			// The step sensor follows pause and resume even when no service is connected.
			tryUnbindSensor();
		} else {
			startSensor();
		}

		if (_track_recording_service == null) {
			_pause_now = 0;
			_pause_time = 0;
			return;
		}

		// _pause_now guards against doubled calls: pause acts only when not already paused, resume
		// only when a pause is open; for example, a pause from 100000 to 130000 ms adds 30000 ms
		// to _pause_time.
		if (pause) {
			if (_pause_now == 0) {
				_pause_now = System.currentTimeMillis();
				try {
					_track_recording_service.pauseOn();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (_pause_now > 0) {
				try {
					_track_recording_service.pauseOff();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				_pause_time += System.currentTimeMillis() - _pause_now;
				_pause_now = 0;
			}
		}
	}

	/**
	 * Copies the service's pause start and total pause time so local pause state matches a pause
	 * this fragment did not start.
	 */
	void restorePause() {
		if (_track_recording_service != null) {
			try {
				_pause_now = _track_recording_service.getPauseStartTime();
				_pause_time = _track_recording_service.getPauseTotalTime();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the track through the service, unbinds, stops the service, then resets local state;
	 * callers needing the track id must read it first because it ends at -1.
	 */
	private void stopRecording() {
		if (_track_recording_service != null) {
			try {
				_track_recording_service.endCurrentTrack();
			} catch (RemoteException e) {
				Log.e("MyTracks", "Unable to stop recording.", e);
			}
		}
		tryUnbindTrackRecordingService();

		try {
			getActivity().stopService(new Intent(getActivity(), TrackRecordingService.class));
		} catch (SecurityException e) {
			Log.e("MyTracks", "Encountered a security exception when trying to stop service.", e);
		}
		_track_recording_service = null;
		_recording_track_id = -1;
		_pause_now = 0;
		_pause_time = 0;
		tryUnbindSensor();
	}

	void stopWorkout() {
		// Saved because stopRecording resets _recording_track_id to -1.
		long backup_id = _recording_track_id;

		stopRecording();
		stopTimer();

		_sport_track = _provider_util.getTrack(backup_id);

		if (_sport_track != null) {
			_tr_time_stamp = _sport_track.getCkTimeStamp();
			// The track's total time is replaced with the clock's elapsed milliseconds, which
			// excludes paused time, before the record reads it.
			_sport_track.setTotalTime(_total_sport_time);

			_pref = ((WorkoutActivity)getActivity()).getPref();

			if (_pref != null) {
				new ChangeStateRecLog(_pref, _sport_track.getCkTimeStamp(), 20).execute();
			}
		}

		_track_data.isIndoor = indoorRun;
		Consts.tempTrackData(_track_data);

		// Builds and inserts the training before the editor opens, so the editor receives a
		// training id that already exists.
		createTrainingRecord(backup_id);

		Bundle b = new Bundle();
		b.putLong("view_trining_record_trainingid", _recording_training_id);
		b.putInt("view_training_record_workout_type", _workout_type);

		Intent intent = new Intent(getActivity(), RecordEditActivity.class);
		intent.putExtras(b);

		startActivity(intent);

		getActivity().finish();
	}

	/**
	 * Updates the stored stride only after more than 1 km and some steps, and only when the
	 * measured stride is under 5 m; it blends 80% old with 20% new, e.g. 2000 m over 2500 steps is
	 * 0.8 m, and 0.7 * 0.8 + 0.8 * 0.2 = 0.72.
	 */
	private void checkStride() {
		double distanceMeter = _tr._distance_km * 1000;

		if (distanceMeter > 1000 && stepCount > 0) {
			double avgStride = distanceMeter / stepCount;

			if (avgStride < 5.0) {
				float newStride = (float)(tempStride * 0.8 + avgStride * 0.2);
				_pref.updateAverageStride(newStride);
			}
		}
	}

	void doCreateTraining(long backup_trackid) {
		// Runs once per fragment; a second call finds _training set and inserts nothing.
		if (_training == null) {
			_training = new Training(0);

			if (_tr_time_stamp > 0) {
				_training.setTrStatus(1);
			} else {
				_training.setTrStatus(0);
			}

			_training.setWorkoutType(_tr._workout_type);
			_training.setCondType(_tr._cond_type);
			_training.setTimeDiff(Consts.getCurrentTimeDiff());
			_training.setCadence(_tr.cadence);
			_training.setDateTime(_tr._date_time_utc);
			_training.setDistance(_tr._distance_km);
			_training.setInterval(_tr._time_interval);
			_training.setStatus(_tr._status);
			_training.setWeather(_tr._weather);
			_training.setPlace(_tr._place);
			_training.setViewLevel(_pref.getUserPrivacy());
			_training.setShoesId(_tr._shoed_id);
			_training.setDescription(_tr._description);

			// A negative track id, such as -1 when no track was recorded, leaves the training
			// without a track id.
			if (backup_trackid >= 0) {
				_training.setTrackId(backup_trackid);
			}

			if (_tr._photos != null && _tr._photos.size() > 0) {
				_training.setPhotoItems(_tr._photos);
			}

			_training.setTrTimeStamp(_tr_time_stamp);
			_provider_util.insertTraining(_training);

			// The new row's id is read back as the provider's last training id and used for the
			// indoor flag, the Training object and the editor.
			long last_training_id = _provider_util.getLastTrainingId();

			if (_pref != null) {
				_pref.setTrainingIndoorStatus(last_training_id, indoorRun);
			}

			_training.setId(last_training_id);

			_recording_training_id = _provider_util.getLastTrainingId();
		}
	}

	public void createTrainingRecord(long backup_trackid) {
		// The pref may not be set yet, so it is taken from the host activity when that is a
		// WorkoutActivity.
		if (_pref == null) {
			FragmentActivity fragAct = getActivity();

			if (fragAct instanceof WorkoutActivity) {
				_pref = ((WorkoutActivity)getActivity()).getPref();
			}
		}

		if (_tr == null) {
			_tr = new TrainingRecord();
		}

		if (_sport_track != null) {
			_provider_util.getTrackPoints(_sport_track, -1);

			_tr._workout_type = _workout_type;
			_tr._cond_type = _pref.getWorkoutCondType();
			_tr._date_time_utc = _sport_track.getStartTime();
			// Track total time is in milliseconds; the record stores whole seconds.
			_tr._time_interval = _sport_track.getTotalTime() / 1000;

			double temp_distance = _sport_track.getTotalDistance() / 1000.0;
			// Rounds to two decimals: 5234.6 m gives 5.2346 km, times 100 is 523.46, rounded to
			// 523, so 5.23 km.
			double total_distance = Math.round(temp_distance * 100) / 100d;
			_tr._distance_km = total_distance;

			for (int i = 0; i < workoutPic.size(); i++) {
				PhotoItem item = new PhotoItem();
				item.urlThumbnail = workoutPic.get(i);

				_tr.addPhoto(item);
			}
		}

		// Whole-workout cadence, e.g. 6000 steps over 1800 s gives 6000 * 60 / 1800 = 200; skipped
		// when no track set the interval or no steps were counted.
		if (_tr._time_interval > 0 && stepCount > 0) {
			_tr.cadence = (int)(stepCount * 60 / _tr._time_interval);
			checkStride();
		}

		doCreateTraining(backup_trackid);
	}

	/**
	 * Mutable track state handed to TrMapTrackTask for map redraws and to Consts.tempTrackData
	 * when the workout stops.
	 */
	public class TrackData {
		public long _last_seen_location_id = -1;
		public Track _selected_track;
		public Location _last_loc = null;
		public boolean _is_lap_mode = false;
		public List<Long> _laps_time = new ArrayList<Long>();
		public List<Double> _laps_dist = new ArrayList<Double>();
		public double _total_distance = 0;
		public double _last_lap_dist = 0;
		public long _last_lap_time = 0;

		public boolean isIndoor = false;
	}

	/**
	 * Columns fetched from the tracks provider for the live refresh; uiUpdateInfo reads only some
	 * of them by name.
	 */
	static private final String[] PROJECTION_COLUMNS = new String[] {
		"_id",
		"starttime",
		"totaltime",
		"movingtime",
		"totaldistance",
		"avgspeed",
		"avgmovingspeed",
		"maxspeed",
		"minelevation",
		"maxelevation",
		"elevationgain",
		"mingrade",
		"maxgrade",
		"runtrackmode",
		"lapcount",
		"beacon1Lat",
		"beacon1Lon",
		"beacon2Lat",
		"beacon2Lon",
	};

	public void setSelectedTrack(long id) {
		// A negative id clears the selection instead of querying the provider.
		if (id < 0) {
			_track_data._selected_track = null;
			return;
		}

		_track_data._selected_track = _provider_util.getTrack(id);

		if (_track_data._selected_track != null) {
			uiShowTrack(_track_data._selected_track);
		}
	}

	public void uiShowTrack(Track track) {
		if (track != null) {
			if (_mygmap_frg != null) {
				// A track line needs at least two points, so shorter tracks are not drawn.
				if (track.getLocations().size() >= 2) {
					_mygmap_frg.showTrack(track, false);
				}
			}
		}
	}

	void uiInPauseState() {
		_w_state = Consts.WorkoutState.IN_PAUSE_STATE;
	}

	void uiInWorkoutState() {
		_w_state = Consts.WorkoutState.IN_PAUSE_STATE;
		_w_state = Consts.WorkoutState.IN_WORKOUT_STATE;
	}

	private Runnable ui_updateTime = new Runnable() {
		public void run() {
			uiUpdateTime();
		}
	};

	/**
	 * Elapsed seconds are wall-clock time since the track start minus the service's total pause
	 * time; autoPause is called on every tick while the service is bound.
	 */
	void uiUpdateTime() {
		if (_start_time > 0) {
			long current_time_interval = (System.currentTimeMillis() - _start_time) / 1000;

			if (_track_recording_service != null) {
				try {
					_track_recording_service.autoPause();
					current_time_interval -= _track_recording_service.getPauseTotalTime() / 1000;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			// Keeps the clock from ever going backwards, for example when the pause total grows
			// between two ticks.
			if (_last_time_interval > current_time_interval) {
				current_time_interval = _last_time_interval;
			} else {
				_last_time_interval = current_time_interval;
			}

			// Example: 3725 s splits into 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
			int seconds = (int)(current_time_interval % 60);
			int minutes = (int)((current_time_interval / 60) % 60);
			int hours = (int)(current_time_interval / 3600);

			String timeStr = String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
			time.setText(timeStr);
			mapTime.setText(timeStr);

			_total_sport_time = current_time_interval * 1000;

			if (_wo_cond_type == 2) {
				// Time goal in minutes: 900 s against a 30-minute goal gives 900 / 60 / 30 * 100 =
				// 50%, capped at 100.
				int percent = (int)(current_time_interval / 60.0 / _wo_cond_val * 100);

				if (percent > 100) {
					percent = 100;
				}

				goalBar.setProgress(percent);
				goalText.setText(String.format("%d%%", percent));
			}
		}
	}

	void uiUpdateInfo() {
		if (getActivity() == null) {
			return;
		}

		ContentResolver resolver = getActivity().getContentResolver();

		if (resolver == null) {
			return;
		}

		Cursor cursor = null;

		try {
			// Reads the single row of the track being recorded; with id -1 the query finds no row
			// and only the map check below runs.
			String where = "_id=" + _recording_track_id;
			String sortOrderAndLimit = "_id LIMIT 1";

			cursor = resolver.query(TracksColumns.CONTENT_URI, PROJECTION_COLUMNS, where, null, sortOrderAndLimit);

			if (cursor != null && cursor.moveToFirst()) {
				// get index of columns
				int startIndex = cursor.getColumnIndexOrThrow("starttime");
				int dist_index = cursor.getColumnIndexOrThrow("totaldistance");
				int avg_speed_index = cursor.getColumnIndexOrThrow("avgspeed");
				int lapc_index = cursor.getColumnIndexOrThrow("lapcount");
				int beacon1lat_index = cursor.getColumnIndexOrThrow("beacon1Lat");
				int beacon1lon_index = cursor.getColumnIndexOrThrow("beacon1Lon");
				int beacon2lat_index = cursor.getColumnIndexOrThrow("beacon2Lat");
				int beacon2lon_index = cursor.getColumnIndexOrThrow("beacon2Lon");

				// get values
				long startTime = cursor.getLong(startIndex);
				float total_dist = cursor.getFloat(dist_index);
				float avg_speed = cursor.getFloat(avg_speed_index);
				// Starts as the average speed and is replaced by the last location's speed when
				// that is non-zero.
				float speed = cursor.getFloat(avg_speed_index);

				// The clock's start time comes from the track row the first time one is found,
				// then the clock is drawn at once.
				if (_start_time <= 0) {
					_start_time = startTime;
					uiUpdateTime();
				}

				if (_track_data._selected_track != null) {
					if (!cursor.isNull(beacon1lat_index) && !cursor.isNull(beacon1lon_index)
							&& !cursor.isNull(beacon2lat_index) && !cursor.isNull(beacon2lon_index)) {

						_track_data._selected_track.setBeacon1(cursor.getInt(beacon1lat_index), cursor.getInt(beacon1lon_index));
						_track_data._selected_track.setBeacon2(cursor.getInt(beacon2lat_index), cursor.getInt(beacon2lon_index));
					}
				}

				double total_dist_km = total_dist / 1000.0;
				// Calories are 0.825 * km * kg for running and 0.41 * km * kg otherwise; 5 km at
				// 60 kg running gives 247.5, shown as 248.
				double total_calories = 0.825 * total_dist_km * _weight;
				if (_workout_type != WorkoutTypeMgr.TRAINING_RUNNING_ID) {
					total_calories = 0.41 * total_dist_km * _weight;
				}

				Location last_loc = _provider_util.getLastLocation();

				if (last_loc != null && last_loc.getSpeed() != 0) {
					speed = last_loc.getSpeed();
				}

				if (_distance_unit_type != UserProfile.UNIT_METRIC) {
					// Converted only after calories are computed, so calories always use
					// kilometres.
					total_dist_km *= UnitConversions.KM_TO_MI;
				}

				// Two digits on each side, e.g. 3.456 is shown as 03.46.
				DecimalFormat df = new DecimalFormat("00.00");
				String total_dist_str = df.format(total_dist_km);
				distance.setText(total_dist_str);
				mapDistance.setText(total_dist_str);

				calorie.setText(String.valueOf(Math.round(total_calories)));
				mapCalorie.setText(String.valueOf(Math.round(total_calories)));

				pace.setText(Consts.speedStringBySpeedMS(_distance_unit_type, _workout_type, (double)speed, null));
				mapPace.setText(Consts.speedStringBySpeedMS(_distance_unit_type, _workout_type, (double)speed, null));

				avgPace.setText(Consts.speedStringBySpeedMS(_distance_unit_type, _workout_type, (double)avg_speed, null));
				mapAvgPace.setText(Consts.speedStringBySpeedMS(_distance_unit_type, _workout_type, (double)avg_speed, null));

				switch (_wo_cond_type) {
				case 3: // distance goal
					// Distance goals are stored in tenths, so 50 means 5.0 km; the goal is
					// converted like the distance so both sides use the same unit, e.g. 2.5 of 5.0
					// gives 50%.
					double goal_km = (double)_wo_cond_val / 10;

					if (_distance_unit_type != UserProfile.UNIT_METRIC) {
						goal_km *= UnitConversions.KM_TO_MI;
					}

					int percent = (int)(total_dist_km / goal_km * 100);

					if (percent > 100) {
						percent = 100;
					}

					goalBar.setProgress(percent);
					goalText.setText(String.format("%d%%", percent));
					break;

				case 4: // calorie goal
					// Calorie goal progress, e.g. 124 of a 248 goal gives 50%, capped at 100.
					int percent2 = (int)(total_calories / (double)_wo_cond_val * 100);

					if (percent2 > 100) {
						percent2 = 100;
					}

					goalBar.setProgress(percent2);
					goalText.setText(String.format("%d%%", percent2));
					break;
				}			

				// Lap mode shows the lap count from the track row; otherwise bicycles show the
				// last location's altitude in whole metres.
				if (_track_data._is_lap_mode) {
					int lapCount = cursor.getInt(lapc_index);
					lap.setText(String.valueOf(lapCount));
					mapLap.setText(String.valueOf(lapCount));
				} else if (_workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID && last_loc != null) {
					// show altitude
					lap.setText(String.valueOf((int)last_loc.getAltitude()));
					mapLap.setText(String.valueOf((int)last_loc.getAltitude()));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (_track_data._selected_track != null) {
			Time time = new Time();
			time.setToNow();
			long milli_now = time.toMillis(true);

			// The map is redrawn by a background task at most once every 15 seconds while a track
			// is selected.
			if ((milli_now - _last_update_track_time) > 15 * 1000){
				TrMapTrackTask task = new TrMapTrackTask(getActivity(), _provider_util, _track_data, _mygmap_frg, _stat_view);
				task.execute();
				_last_update_track_time = milli_now;
			}
		}
	}

	/**
	 * After the refresh, a pause reported by the service that has no local counterpart is copied
	 * into local state and the screen enters pause state.
	 */
	public Runnable ui_updateTrack = new Runnable() {
		public void run() {
			uiUpdateInfo();

			if (_track_recording_service != null) {
				try {
					if (_track_recording_service.isPause()) {
						if (_pause_now == 0) {
							restorePause();
							uiInPauseState();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private boolean insertLocation(Location location, long trackid, boolean newsegment, double distance) {
		try {
			// The point id is parsed from the last segment of the returned URI and written to the
			// track row with the stop time and the given total distance; a SQLiteException makes
			// the method return false.
			Uri uri = _provider_util.insertTrackPoint(location, trackid, 0, 0, newsegment);
			int pointId = Integer.parseInt(uri.getLastPathSegment());

			ContentValues values = new ContentValues();
			values.put("stopid", pointId);
			values.put("stoptime", System.currentTimeMillis());
			values.put("totaldistance", distance);
			mContext.getContentResolver().update(TracksColumns.CONTENT_URI, values, "_id=" + trackid, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
