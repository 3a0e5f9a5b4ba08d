/*
 * Stores the app's settings, login state and cached server data in one SharedPreferences file,
 * with a getter and setter pair per key constant. Most getters fall back to a fixed default when
 * nothing is stored, and most setters commit at once. Objects and lists are turned into JSON with
 * Gson and stored as strings. Folder helpers build paths under the app's external files directory,
 * create the directories on demand and remember each resolved path in the same file. Unread
 * counters live in static fields that every instance shares. The constructor must run first: it
 * opens the file, wipes it on first use and migrates the stored login.
 */
package com.miviria.m1app.utils.prefs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.datas.ActivityMaterial;
import com.miviria.m1app.datas.AdsBoard;
import com.miviria.m1app.datas.CacheApi;
import com.miviria.m1app.datas.DragIcon;
import com.miviria.m1app.datas.Medal;
import com.miviria.m1app.datas.OnlineMarathonStatus;
import com.miviria.m1app.datas.RaceCondition;
import com.miviria.m1app.datas.RaceModelSection;
import com.miviria.m1app.datas.SlideBanner;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.images.GdPicture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MwPref {

	private static final String TAG = MwPref.class.getSimpleName();

	/**
	 * Written by setApi2CurVersion and compared by isApiEqualCurVersion; changing this value makes
	 * every stored marker mismatch, so isApiEqualCurVersion returns false until setApi2CurVersion
	 * runs again.
	 */
	public static final String CUR_API_VERSION = "1.0";

	// if true pop up new notify
	public static final Boolean NEW_NOTIFY = true;

	public static final int RANKING_THIS_MONTH = 1;
	public static final int RANKING_LAST_MONTH = 2;
	public static final int RANKING_THIS_WEEK = 3;
	public static final int RANKING_LAST_WEEK = 4;

	/**
	 * The string values below are the names actually stored in the preference file. Changing a
	 * value orphans data already saved under the old name, and two constants with the same value
	 * would share one entry.
	 */
	public static final String PREF_UID = "uid";
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_SIGNATURE = "app_signature";
	public static final String PREF_USER_PROFILE = "user_profile";
	public static final String PREF_OWNER_INFO_STR = "owner_info_str";
	public static final String PREF_OWNER_PHTO_URL_STR = "owner_photo_url_str";
	public static final String PREF_OWNER_SHOES_STR = "shoes_list_str";
	public static final String PREF_OWNER_BIKE_STR = "PREF_OWNER_BIKE_STR";
	public static final String PREF_OWNER_WORKOUT_TYPE_STR = "workout_type_str";
	public static final String PREF_OWNER_WORKOUT_STATUS_STR = "workout_status_str";
	public static final String PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW = "workout_new_voice_prompt_flow";
	public static final String PREF_OWNER_STATICS_STR = "owner_statics_str";
	public static final String PREF_OWNER_GOAL_STR = "owner_goal_str";
	public static final String PREF_OWNER_SUMMARY_STR = "personal_owner_str";
	public static final String PREF_OWNER_CONSECUTIVE_SPORT_STR = "owner_consecutive_sport_str";

	public static final String PREF_GPS_WORKOUT_TYPE_SELECTED = "gps_workout_type_selected";

	public static final String PREF_AC_GPS_WATCH_TYPE = "ac_gps_watch_type";
	public static final String PREF_AC_GPS_WATCH_ADDRESS = "ac_gps_watch_address";

	/**
	 * Every instance opens this same file, so data written through one instance is seen by all
	 * others in the process.
	 */
	private static final String PREF_NAME = "com.miviria.m1app_pref";
	public static final String PREF_WALL_PAGE_POSITION = "wall_page_position";
	public static final String PREF_TOTAL_RUN_DISTANCE = "total_run_distance";
	public static final String PREF_TOTAL_SPORT_TIMES = "total_sport_times";
	public static final String PREF_LAST_UPLOAD_TRAINING_ID = "last_upload_training_id";

	public static final String PREF_FB_UP = "pref_fb_up";
	public static final String PREF_LOGIN = "login";
	public static final String PREF_ISFBLOGIN = "is_fblogin";
	/**
	 * Serves as both the folder name on disk and the key under which getDownloadFolder remembers
	 * the resolved path.
	 */
	public static final String PREF_FOLDER_DOWNLOADS = "downloads";
	/**
	 * Used both as the root folder name under the external files directory and as the key where
	 * getM1FolderNew records that root path.
	 */
	public static final String PREF_M1_FOLDER = "M1App";
	public static final String PREF_INIT_DB = "init_db";
	public static final String PREF_REFRESH_CLUBINFO = "PREF_REFRESH_CLUBINFO";

	/** PREF_REFRESH_BIKES: refresh bike information**/
	public static final String PREF_REFRESH_BIKES = "PREF_REFRESH_BIKES";
	/** PREF_REFRESH_SHOES: refresh shoes information **/
	public static final String PREF_REFRESH_SHOES = "PREF_REFRESH_SHOES";
	/** PREF_REFRESH_SPORT_MODE: refresh user's sport mode **/
	public static final String PREF_REFRESH_SPORT_MODE = "PREF_REFRESH_SPORT_MODE";

	public static final String PREF_CHECK_APP_VER_TIME = "PREF_CHECK_APP_VER_TIME";

	/**
	 * Each sub-folder name is also the key that holds that sub-folder's full path once it has been
	 * resolved, for example "bins" maps to ".../M1App/bins".
	 */
	public static final String PREF_BIN_SFOLDER = "bins";
	public static final String PREF_WORKOUT_SFOLDER = "workout";
	public static final String PREF_USER_SFOLDER = "user";
	public static final String PREF_TRACK_SFOLDER = "track";
	public static final String PREF_LOG_SFOLDER = "log";
	public static final String PREF_SCREENSHOT_SFOLDER = "screenshot";

	/* Activity Counter */
	public static final String PREF_DAILY_STEP = "PREF_DAILY_STEP";

	/* Temp Info */

	/** PREF_TEMP_WEEK_STEPS: userInfo back up **/
	public static final String PREF_TEMP_WEEK_STEPS = "PREF_TEMP_WEEK_STEPS";
	/** PREF_TEMP_MONTH_STEPS: userInfo back up **/
	public static final String PREF_TEMP_MONTH_STEPS = "PREF_TEMP_MONTH_STEPS";
	/** PREF_MEDALS: temp medal info **/
	public static final String PREF_MEDALS = "PREF_MEDALS";
	/** PREF_SLIDE_BANNER: temp banners info **/
	public static final String PREF_SLIDE_BANNER = "PREF_SLIDE_BANNER";
	/** PREF_RACE_COUNT: Hall home race counting**/
	public static final String PREF_RACE_COUNT = "PREF_RACE_COUNT";
	public static final String PREF_NEW_HOME_USER_INFO = "PREF_NEW_HOME_USER_INFO";
	public static final String PREF_NEW_HOME_USER_BEST_RACES = "PREF_NEW_HOME_USER_BEST_RACES";
	public static final String PREF_USER_EXTRA_INFO = "PREF_USER_EXTRA_INFO";
	public static final String PREF_FIX_IMAGE = "PREF_FIX_IMAGE";

	public static final String PREF_DOWNLOAD_FW_FILE_NAME = "PREF_DOWNLOAD_FW_FILE_NAME";

	/** PREF_DRAG_ICON: temp drag icon info **/
	public static final String PREF_DRAG_ICON = "PREF_DRAG_ICON";
	/** PREF_ONLINE_RACE_STATUE: temp online race info **/
	public static final String PREF_ONLINE_RACE_STATUE = "PREF_ONLINE_RACE_STATUE";
	/** PREF_DISPLAY_HOME_SPORT_INFO: display home daily sport info **/
	public static final String PREF_DISPLAY_HOME_SPORT_INFO = "PREF_DISPLAY_HOME_SPORT_INFO";

	/** PREF_SEARCH_HISTORY: temp sport list history info **/
	public static final String PREF_SEARCH_HISTORY = "PREF_SEARCH_HISTORY";
	/** PREF_BONDED_DEVICE: temp bonded bluetooth device **/
	public static final String PREF_BONDED_DEVICE = "PREF_BONDED_DEVICE";
	/** PREF_ACTIVITY_MATERIAL: temp challenge task info **/
	public static final String PREF_ACTIVITY_MATERIAL = "PREF_ACTIVITY_MATERIAL";
	/** PREF_RACE_CONDITION: temp race condition **/
	public static final String PREF_RACE_CONDITION = "PREF_RACE_CONDITION";
	public static final String PREF_TIP_COUNT = "PREF_TIP_COUNT";

	// E.P.O.
	public static final String PREF_EPO_TIME = "PREF_EPO_TIME";
	public static final String PREF_EPO_UPGRADE_TIME = "PREF_EPO_UPGRADE_TIME";
	public static final String PREF_EPO_DOWNLOAD_TIME = "PREF_EPO_DOWNLOAD_TIME";

	/** PREF_OSM_VER: map version **/
	public static final String PREF_OSM_VER = "PREF_OSM_VER";

	/** PREF_SEARCH_OSM_KEYS: history osm key **/
	public static final String PREF_SEARCH_OSM_KEYS = "PREF_SEARCH_OSM_KEYS";

	public static final String PREF_API_VERSION = "pref_api_version";

	/** PREF_DEVICE_INFO **/
	public static final String PREF_DEVICE_INFO = "DEVICE_INFO";

	public static final String PREF_RACE_CONDITION_UPDATE = "PREF_RACE_CONDITION_UPDATE";

	public static final String PREF_CHOOSE_PHOTO = "PREF_CHOOSE_PHOTO";

	/** PREF_RACE_MODELS: temp race model **/
	public static final String PREF_RACE_MODELS = "PREF_RACE_MODELS";
	/**
	 * Flag read by the constructor to decide whether checkDefault runs; setDefaultChecked writes
	 * it back as true.
	 */
	public static final String PREF_DEFAULT_CHECKED = "pref_default_checked_240";
	public static final String PREF_WO_IS_LAP_MODE = "wo_is_lap_mode";
	public static final String PREF_WO_COUNTDOWN_START = "wo_countdown_start";
	public static final String PREF_WO_LAP_TYPE_SELECTED = "wo_lap_type_selected";
	public static final String PREF_WO_LAP_CONDITION_SELECTED = "wo_lap_condition_selected";
	public static final String PREF_WO_IS_VOICE_PROMPT = "wo_is_voice_prompt";
	public static final String PREF_WO_VOICE_VOLUME = "wo_voice_volume";
	public static final String PREF_WO_IS_SPEED_MONITOR = "wo_is_speed_monitor";
	public static final String PREF_WO_SPEED_MONITOR_SELECTED = "wo_speed_monitor_type_selected";
	public static final String PREF_WO_METRONOME_ONOFF = "wo_metronome_onoff";
	public static final String PREF_WO_METRONOME_RUNNING_STEP = "wo_metronome_running_step";
	public static final String PREF_WO_COND_TYPE = "wo_cond_type";
	public static final String PREF_WO_DIST_RUN_VAL = "wo_dist_run_val";
	public static final String PREF_WO_TIME_RUN_VAL = "wo_time_run_val";
	public static final String PREF_WO_CALORIE_RUN_VAL = "wo_calorie_run_val";
	public static final String PREF_WO_ENABLE_AUTO_PAUSE_MODE = "pref_wo_enable_auto_pause_mode";

	/** cvs return warning dialog **/
	public static final String PREF_CVS_RETURN = "PREF_CVS_RETURN";

	public static final String PREF_PRESENT_APP = "PREF_PRESENT_APP";
	public static final String PREF_PRIVACY = "PREF_PRIVACY";

	// {{ gcm
	public static final String GCM_REGISTRATION_COMPLETE = "registrationComplete";
	public static final String GCM_SENT_TOKEN_TO_SERVER = "sentTokenToServerNew";
	public static final String GCM_REGISTRATION_ID = "registrationId";
	/** PREF_SEND_REGISTER_ID_TIME **/
	public static final String PREF_SEND_REGISTER_ID_TIME = "PREF_SEND_REGISTER_ID_TIME";
	public static final String PREF_GCM_MESSAGE = "PREF_GCM_MESSAGE";
	// }} gcm

	public static final String PREF_UNREAD_MESSAGE = "PREF_UNREAD_MESSAGE";
	public static final String PREF_UNREAD_NOTIFICATION = "PREF_UNREAD_NOTIFICATION";
	public static final String PREF_CART_ITEMS_COUNT = "PREF_CART_ITEMS_COUNT";
	public static final String PREF_SEND_CHAT_IMAGE = "PREF_SEND_CHAT_IMAGE";

	/** record status flag **/
	public static final String PREF_IS_CONNECT_NETWORK = "PREF_IS_CONNECT_NETWORK";
	public static final String PREF_ADD_TO_WISHLIST = "PREF_ADD_TO_WISHLIST";
	public static final String PREF_REMOVE_FROM_WISHLIST = "PREF_REMOVE_FROM_WISHLIST";

	public static final String PREF_IS_INDOOR_RUN = "PREF_IS_INDOOR_RUN";
	public static final String PREF_SHOW_GPS_WARNING = "PREF_SHOW_GPS_WARNING";
	public static final String PREF_UPDATE_GOMORE = "PREF_UPDATE_GOMORE";
	public static final String PREF_UPLOAD_TRACK = "PREF_UPLOAD_TRACK";
	public static final String PREF_NONE_SUPPORT = "PREF_NONE_SUPPORT";

	public static final String PREF_DISPLAY_WIDTH = "PREF_DISPLAY_WIDTH";
	public static final String PREF_DISPLAY_HEIGHT = "PREF_DISPLAY_HEIGHT";

	public static final String PREF_UNKNOWN_ERROR_STATUS = "PREF_UNKNOWN_ERROR_STATUS";

	/** PREF_USER_SPORT_MODE **/
	public static final String PREF_USER_SPORT_MODE = "PREF_USER_SPORT_MODE";

	public static final String PREF_DRAW_OVERLAYS = "PREF_DRAW_OVERLAYS";

	public static final String PREF_WAKE_UP_APP = "PREF_WAKE_UP_APP";
	public static final String PREF_FROM_FRAG_NAME = "PREF_FROM_FRAG_NAME";

	public static final String PREF_ACCESS_FITNESS = "PREF_ACCESS_FITNESS";

	public static final String PREF_FITNESS_PERMISSION = "PREF_FITNESS_PERMISSION";

	public static final String PREF_USER_START_DATE = "PREF_USER_START_DATE";
	public static final String PREF_SYNC_STEP_DONE = "PREF_SYNC_STEP_DONE";
	public static final String PREF_READ_FITNESS_DONE = "PREF_READ_FITNESS_DONE";
	public static final String PREF_READ_FITNESS_HISTORY_DONE = "PREF_READ_FITNESS_HISTORY_DONE";

	/** gomore deviceId **/
	public static final String PREF_GOMORE_DEVICE_ID = "PREF_GOMORE_DEVICE_ID";

	public static final String PREF_AVERAGE_STRIDE = "PREF_AVERAGE_STRIDE";

	public static final String PREF_USER_BACKUP_MAIL = "PREF_USER_BACKUP_MAIL";
	public static final String PREF_USER_BACKUP_MAIL_TIME = "PREF_USER_BACKUP_MAIL_TIME";

	public static final String PREF_UPLOAD_GPX_PERCENT = "PREF_UPLOAD_GPX_PERCENT";
	public static final String PREF_UPLOAD_GPX_DONE = "PREF_UPLOAD_GPX_DONE";
	public static final String PREF_UPLOAD_GPX_FAILED = "PREF_UPLOAD_GPX_FAILED";

	public static final String PREF_MAP_TYPE = "PREF_MAP_TYPE";
	public static final String PREF_UPDATE_MAP = "PREF_UPDATE_MAP";

	public static final String PREF_CONNECT_ADDRESS = "PREF_CONNECT_ADDRESS";
	public static final String PREF_OSM_CONNECT_ADDRESS = "PREF_OSM_CONNECT_ADDRESS";

	public static final String PREF_START_SCAN = "PREF_START_SCAN";

	public static final String PREF_WORKOUT_ATTRIBUTE = "PREF_WORKOUT_ATTRIBUTE";

	public static final String PREF_CMD_DELAY_TIME = "PREF_CMD_DELAY_TIME";

	public static final String PREF_RECOMMEND_RACES_TIME = "PREF_RECOMMEND_RACES_TIME";
	
	public static final String PREF_COMMAND_EXPIRED = "PREF_COMMAND_EXPIRED";

	public static final String PREF_WATCH_SETTING_REFRESH = "PREF_WATCH_SETTING_REFRESH";

	public static final String PREF_WATCH_SERVICE_DESTROY = "PREF_WATCH_SERVICE_DESTROY";

	/**
	 * The static counters are shared by every instance in the process and are never written to the
	 * preference file by this class, so they restart at zero with the process.
	 */
	public static int unreadMessageCount = 0;// 未讀訊息數
	public static int unreadNotificationCount = 0;// 未讀通知數
	public static int cartItemsCount = 0;// 購物車中商品數量

	public static int notificationUid;
	public static List<String> messageGCM = new ArrayList<String>();
	public static int numFeedbackComment = 0;// 留言回覆

	/**
	 * Kept for resources, the package manager, the external files directory, the audio service and
	 * display metrics; most path and version helpers dereference it without a null check.
	 */
	private Context _ctx;
	public Context getContext() {
		return _ctx;
	}

	/**
	 * Sum of all four static counters, for example 2 messages + 1 notification + 0 comments + 3
	 * cart items = 6.
	 */
	public static int getBadgeNumber() {
		return unreadMessageCount + unreadNotificationCount + numFeedbackComment + cartItemsCount;
	}
	
	public static int getBadgeNumberCart(){
		return cartItemsCount;
	}

	/**
	 * Assigned once in the constructor, which dereferences it right away, so on any constructed
	 * instance it is non-null and the null guards in the accessors always take the store branch.
	 */
	private SharedPreferences _s_pref;

	/**
	 * Opens the shared file with MODE_MULTI_PROCESS, so that a process calling
	 * getSharedPreferences again sees writes made by another process.
	 */
	public MwPref(Context ctx) {
		_ctx = ctx;
		_s_pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);

		// The flag defaults to true when absent, so the first construction on a fresh file, or the
		// first one after clearByLogout removed the flag, clears every entry and then records
		// false so later constructions keep the data.
		if (_s_pref.getBoolean("update_required", true)) {
			_s_pref.edit().clear().commit();
			_s_pref.edit().putBoolean("update_required", false).commit();
		}

		// Runs the login migration in checkDefault and then sets the flag again; both steps commit
		// before the constructor returns.
		if (isDefaultChecked()) {
			checkDefault();

			setDefaultChecked();
		}
	}

	/**
	 * Removes every entry, including the update_required and default-checked flags, so the next
	 * constructor call clears the already empty file once more and then sets update_required to
	 * false.
	 */
	public void clearByLogout() {
		Log.e(TAG, "clearByLogout");
		_s_pref.edit().clear().commit();
	}

	/**
	 * Removes a single entry by its raw key; this also works for keys built at run time such as
	 * "training_" plus an id or "epotime_" plus an address.
	 */
	public void clearByName(String key) {
		Log.e(TAG, "clearByName>> " + key);
		_s_pref.edit().remove(key).commit();
	}

	/**
	 * When no password is stored, reads the JSON in PREF_USER_PROFILE and copies its uid and
	 * password into their own keys. Fields that are absent or null are skipped; a JSONException is
	 * printed and leaves any uid already copied in place.
	 */
	private void checkDefault() {
		if (getPassword() == null) {
			String _up = getUserProfileString();
			if (_up != null) {
				try {
					JSONObject j_up = new JSONObject(_up);
					if (!j_up.isNull("uid")) {
						setUid(j_up.getString("uid"));
					}
					if (!j_up.isNull("email")) {
						j_up.getString("email");
					}

					if (!j_up.isNull("password")) {
						setPassword(j_up.getString("password"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns false when the flag has never been written.
	 */
	private boolean isDefaultChecked() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_DEFAULT_CHECKED, false)
				: false;
	}

	private void setDefaultChecked() {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_DEFAULT_CHECKED, true).commit();
		}
	}

	/**
	 * Returns false both when no marker is stored and when the stored marker differs from
	 * CUR_API_VERSION.
	 */
	public boolean isApiEqualCurVersion() {
		String _s = _s_pref != null ? _s_pref.getString(PREF_API_VERSION, null)
				: null;
		return _s != null ? TextUtils.equals(_s, CUR_API_VERSION) : false;
	}

	public void setApi2CurVersion() {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_API_VERSION, CUR_API_VERSION)
					.commit();
		}
	}

	/**
	 * Builds "app_name v" plus versionName from the package info; if the package lookup fails,
	 * only the plain app name is returned, without the " v" suffix.
	 */
	public String getAppName() {
		String _app_name = _ctx.getResources().getString(R.string.app_name);
		try {
			PackageInfo pinfo = _ctx.getPackageManager().getPackageInfo(
					_ctx.getPackageName(), PackageManager.GET_META_DATA);
			_app_name += " v";
			_app_name += pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen!!!!
		}
		return _app_name;
	}

	/**
	 * Returns the package's versionName, or "0" when the package lookup fails.
	 */
	public String getAppVersion() {
		String _app_ver = "0";
		try {
			PackageInfo pinfo = _ctx.getPackageManager().getPackageInfo(
					_ctx.getPackageName(), PackageManager.GET_META_DATA);

			_app_ver = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen!!!!
		}
		return _app_ver;
	}

	/**
	 * Returns the integer versionCode as a string, or an empty string when the package lookup
	 * fails.
	 */
	public String getVersionCode() {
		String versionCode = "";
		try {
			PackageInfo packageInfo = _ctx.getPackageManager().getPackageInfo(
					_ctx.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Returns false until setDBInit(true) has been called.
	 */
	public boolean isDBInit() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_INIT_DB, false)
				: false;
	}

	public void setDBInit(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_INIT_DB, b).commit();
		}
	}

	public boolean isIndoorRun() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_IS_INDOOR_RUN, false)
				: false;
	}

	public void setIndoorRun(boolean _is_indoor) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_IS_INDOOR_RUN, _is_indoor).commit();
		}
	}

	private MWStringMgr _str_mgr;

	/**
	 * Creates the MWStringMgr lazily, once per instance, and returns null only when no context was
	 * given.
	 */
	public MWStringMgr getStrMgr() {
		if (_str_mgr == null) {
			if (_ctx != null) {
				_str_mgr = new MWStringMgr(_ctx);
			}
		}
		return _str_mgr;
	}

	/**
	 * Sets exactly one of the two login flags, then stores the signature, password and uid; each
	 * write is a separate commit, so a failure part way leaves the earlier values saved.
	 */
	public void setLogin(String uid, String pwd, String sign, boolean is_fblogin) {
		if (_s_pref != null) {
			if (is_fblogin) {
				_s_pref.edit().putBoolean(PREF_ISFBLOGIN, true).commit();
			} else {
				_s_pref.edit().putBoolean(PREF_LOGIN, true).commit();
			}
			setSignature(sign);
			setPassword(pwd);
			setUid(uid);
		}
	}

	/**
	 * Clears only the two login flags; uid, password, signature and profile strings stay stored
	 * until clearByLogout or clearByName removes them.
	 */
	public void setLogout() {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_LOGIN, false).commit();
			_s_pref.edit().putBoolean(PREF_ISFBLOGIN, false).commit();
		}
	}

	/**
	 * True when either login flag is set and a profile can be built. If a flag is set but
	 * getUserProfile returns null, both flags are cleared through setLogout and false is returned,
	 * so later calls return false without rebuilding the profile.
	 */
	public boolean isLogin() {
		boolean res = isUserLogin();
		if (!res) {
			res = isFBLogin();
		}
		if (res) {
			// logged in but no profile stored: treat as logged out
			if (getUserProfile() == null) {
				res &= false;
				setLogout();
			}
		}
		return res;
	}

	/* package */boolean isUserLogin() {
		// Reads only the normal login flag; isFBLogin covers the other one.
		return _s_pref != null ? _s_pref.getBoolean(PREF_LOGIN, false) : false;
	}

	public boolean isFBLogin() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_ISFBLOGIN, false)
				: false;
	}

	/**
	 * Returns null when no uid has been stored.
	 */
	public String getUid() {
		return _s_pref != null ? _s_pref.getString(PREF_UID, null) : null;
	}

	public void setUid(String uid) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_UID, uid).commit();
		}
	}

	public String getPassword() {
		return _s_pref != null ? _s_pref.getString(PREF_PASSWORD, null) : null;
	}

	public void setPassword(String pwd) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_PASSWORD, pwd).commit();
		}
	}

	public String getSignature() {
		return _s_pref != null ? _s_pref.getString(PREF_SIGNATURE, null) : null;
	}

	public void setSignature(String sig) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_SIGNATURE, sig).commit();
		}
	}

	/**
	 * This JSON string is the base that getUserProfile parses; without it getUserProfile returns
	 * null and isLogin reports logged out.
	 */
	public String getOwnerInfoStr() {
		return _s_pref != null ? _s_pref.getString(PREF_OWNER_INFO_STR, null)
				: null;
	}

	public void setOwnerInfoStr(String up_str) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_OWNER_INFO_STR, up_str).commit();
		}
	}

	/**
	 * The statistics, goal, summary and consecutive-sport strings are only layered onto the
	 * profile by getUserProfile; none of them is read on its own here.
	 */
	public String getOwnerStaticsStr() {
		return _s_pref != null ? _s_pref.getString(PREF_OWNER_STATICS_STR, null)
				: null;
	}

	public void setOwnerStaticsStr(String _s) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_OWNER_STATICS_STR, _s).commit();
		}
	}

	public String getOwnerGoalStr() {
		return _s_pref != null ? _s_pref.getString(PREF_OWNER_GOAL_STR, null)
				: null;
	}

	public void setOwnerGoalStr(String _s) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_OWNER_GOAL_STR, _s).commit();
		}
	}

	public String getOwnerSummaryStr() {
		return _s_pref != null ? _s_pref.getString(PREF_OWNER_SUMMARY_STR, null)
				: null;
	}

	public void setOwnerSummaryStr(String _s) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_OWNER_SUMMARY_STR, _s).commit();
		}
	}

	public String getOwnerConsecutiveSportStr() {
		return _s_pref != null ? _s_pref.getString(
				PREF_OWNER_CONSECUTIVE_SPORT_STR, null) : null;
	}

	public void setOwnerConsecutiveSportStr(String _s) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_OWNER_CONSECUTIVE_SPORT_STR, _s)
					.commit();
		}
	}

	/**
	 * A null argument is ignored, so this setter can never erase the stored shoes string; use
	 * clearByName for that. The bike, photo URL, workout type and workout status setters below
	 * follow the same rule.
	 */
	public void setOwnerShoes(String _s) {
		if (_s_pref != null) {
			if (_s != null) {
				_s_pref.edit().putString(PREF_OWNER_SHOES_STR, _s).commit();
			}
		}
	}

	public String getOwnerShoes() {
		return _s_pref != null ? _s_pref.getString(PREF_OWNER_SHOES_STR, null)
				: null;
	}

	// user profile bike
	public void setPrefOwnerBikeStr(String _s) {
		if (_s_pref != null) {
			if (_s != null) {
				_s_pref.edit().putString(PREF_OWNER_BIKE_STR, _s).commit();
			}
		}
	}

	public String getPrefOwnerBikeStr() {
		return _s_pref != null ? _s_pref.getString(PREF_OWNER_BIKE_STR, null)
				: null;
	}

	public void setOwnerPhotoUrlStr(String _s) {
		if (_s_pref != null) {
			if (_s != null) {
				_s_pref.edit().putString(PREF_OWNER_PHTO_URL_STR, _s).commit();
			}
		}
	}

	public String getOwnerPhotoUrlStr() {
		return _s_pref != null ? _s_pref.getString(PREF_OWNER_PHTO_URL_STR,
				null) : null;
	}

	/**
	 * A null or empty argument counts as the same and returns true. Otherwise it returns false
	 * when nothing, or an empty string, is stored, and compares the two strings exactly when a
	 * value is stored.
	 */
	public boolean isSameOwnerPhotoUrlStr(String _s) {
		if (_s != null && !TextUtils.isEmpty(_s)) {
			String _tmp = getOwnerPhotoUrlStr();
			if (_tmp != null && !TextUtils.isEmpty(_tmp)) {
				return TextUtils.equals(_s, _tmp);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public void setWorkoutTypeStr(String _s) {
		if (_s_pref != null) {
			if (_s != null) {
				_s_pref.edit().putString(PREF_OWNER_WORKOUT_TYPE_STR, _s)
						.commit();
			}
		}
	}

	public String getWorkoutTypeStr() {
		return _s_pref != null ? _s_pref.getString(
				PREF_OWNER_WORKOUT_TYPE_STR, null) : null;
	}

	public void setWorkoutStatusStr(String _s) {
		if (_s_pref != null) {
			if (_s != null) {
				_s_pref.edit().putString(PREF_OWNER_WORKOUT_STATUS_STR, _s)
						.commit();
			}
		}
	}

	public String getWorkoutStatusStr() {
		return _s_pref != null ? _s_pref.getString(
				PREF_OWNER_WORKOUT_STATUS_STR, null) : null;
	}

	/**
	 * Uses apply, so the write reaches disk asynchronously, while the in-memory value is visible
	 * to readers at once.
	 */
	public void setWorkoutNewVoicePromptFlow(boolean status) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW, status).apply();
		}
	}

	/**
	 * Defaults to true when nothing has been stored.
	 */
	public boolean getWorkoutNewVoicePromptFlow() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW, true) : true;
	}

	/**
	 * Builds a new UserProfile from the owner info string on every call and then applies each
	 * optional piece only if it is stored: statistics, goal, summary, consecutive sport, new home
	 * info and best races. It returns null when the owner info string is missing or
	 * UserProfile.getInstance returns null.
	 */
	public UserProfile getUserProfile() {
		UserProfile g_user_profile = null;
		String up_str = getOwnerInfoStr();
		if (up_str != null) {
			g_user_profile = UserProfile.getInstance(up_str, true);
			if (g_user_profile != null) {
				String uStar = getOwnerStaticsStr();
				if (uStar != null) {
					g_user_profile.setUserStat(uStar);
				}
				String uGoal = getOwnerGoalStr();
				if (uGoal != null) {
					g_user_profile.goal.set(uGoal);
				}

				uGoal = getOwnerSummaryStr();
				if (uGoal != null) {
					g_user_profile.setUserSummary(uGoal);
				}
				uGoal = getOwnerConsecutiveSportStr();
				if (uGoal != null) {
					g_user_profile.setUserConsecutiveSport(uGoal);
				}
				uGoal = getNewHomeUserInfo();
				if (uGoal != null) {
					g_user_profile.setNewHomeUserInfo(uGoal);
				}
				uGoal = getUserBestRaces();
				if (uGoal != null) {
					g_user_profile.setUserBestRaces(uGoal);
				}
			}
		}
		return g_user_profile;
	}

	/**
	 * Falls back to UserProfile.UNIT_METRIC when no profile can be built, so callers always get a
	 * usable unit.
	 */
	public int getUserDistanceUnit() {
		UserProfile tmp_g_user_profile = getUserProfile();
		return tmp_g_user_profile == null ? UserProfile.UNIT_METRIC
				: tmp_g_user_profile.unit;
	}

	/**
	 * Only read here, by checkDefault during construction; this class has no setter for this key.
	 */
	public String getUserProfileString() {
		return _s_pref != null ? _s_pref.getString(PREF_USER_PROFILE, null)
				: null;
	}

	/**
	 * The key is written as a literal here rather than a constant, so any other reader must spell
	 * it exactly the same way.
	 */
	public void setServiceWorkoutVoiceEncouragement(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putBoolean("preference_voice_encouragement", b).commit();
		}
	}

	/**
	 * Defaults to true when nothing is stored. The metronome-continue setting below uses the same
	 * pattern.
	 */
	public boolean getServiceWorkoutVoiceEncouragement() {
		return _s_pref != null ? _s_pref.getBoolean(
				"preference_voice_encouragement", true) : false;
	}

	public void setServiceWorkoutMetronomeContinue(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putBoolean("preference_metronome_continue", b).commit();
		}
	}

	public boolean getServiceWorkoutMetronomeContinue() {
		return _s_pref != null ? _s_pref.getBoolean(
				"preference_metronome_continue", true) : false;
	}

	/**
	 * The root is the app's external files directory plus "M1App". Only the last level is created,
	 * with mkdir, and the path is recorded under PREF_M1_FOLDER each time the folder has to be
	 * made.
	 */
	public String getM1FolderNew() {
		String m1_folder = _ctx.getExternalFilesDir(null) + File.separator
				+ PREF_M1_FOLDER;
		File f_m1_folder = new File(m1_folder);
		if (!f_m1_folder.isDirectory()) {
			Log.e(TAG, "getM1FolderNew mkdir folder>> " + m1_folder);
			f_m1_folder.mkdir();
			_s_pref.edit().putString(PREF_M1_FOLDER, m1_folder).commit();
		}

		return m1_folder;
	}

	public String getM1Folder() {
		return getM1FolderNew();
	}

	/**
	 * getM1Folder runs first so that the root exists before mkdir creates the single child level.
	 * The path is resolved once, stored under PREF_USER_SFOLDER and reused from then on, even if
	 * the root path would later resolve differently.
	 */
	public String getUserSubFolder() {
		String m1_folder = getM1Folder();
		String sub_folder = null;
		if (_s_pref != null) {
			sub_folder = _s_pref.getString(PREF_USER_SFOLDER, null);
			if (sub_folder == null) {
				if (m1_folder != null) {
					sub_folder = m1_folder + File.separator + PREF_USER_SFOLDER;
					_s_pref.edit().putString(PREF_USER_SFOLDER, sub_folder)
							.commit();
				}
			}
		}
		if (sub_folder != null) {
			File f_sub = new File(sub_folder);
			if (!f_sub.isDirectory()) {
				Log.e(TAG, "getUserSubFolder mkdir folder>> " + sub_folder);
				f_sub.mkdir();
			}
		} else {
			Log.e(TAG, "getUserSubFolder folder null!");
		}
		return sub_folder;
	}

	/**
	 * Same resolve-once-then-mkdir pattern as getUserSubFolder, for the screenshot folder; it
	 * returns null without logging when no path can be formed.
	 */
	public String getScrrenshotSubFolder() {
		String m1_folder = getM1Folder();
		String sub_folder = null;
		if (_s_pref != null) {
			sub_folder = _s_pref.getString(PREF_SCREENSHOT_SFOLDER, null);
			if (sub_folder == null) {
				if (m1_folder != null) {
					sub_folder = m1_folder + File.separator
							+ PREF_SCREENSHOT_SFOLDER;
					_s_pref.edit()
							.putString(PREF_SCREENSHOT_SFOLDER, sub_folder)
							.commit();
				}
			}
		}
		if (sub_folder != null) {
			File f_sub = new File(sub_folder);
			if (!f_sub.isDirectory()) {
				Log.e(TAG, "getScrrenshotSubFolder mkdir folder>> "
						+ sub_folder);
				f_sub.mkdir();
			}
		}
		return sub_folder;
	}

	/**
	 * 旋轉Bitmap, optionally saving the result as PNG to destPath
	 */
	public Bitmap rotateBitmap(String destPath, Bitmap src, int angle,
			boolean doSave) {
		// Consts.scaleDown runs before the rotation. Matrix.postRotate turns about the origin, and
		// createBitmap fits the output to the rotated bounds, so a 800x600 input rotated by 90
		// becomes 600x800.
		Bitmap tmp = Consts.scaleDown(src, 1024, true);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap res = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(),
				tmp.getHeight(), matrix, false);
		if (doSave) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(destPath);
				// PNG is lossless, so the quality argument of 100 has no effect. Write or close
				// errors are only printed, and the rotated bitmap is still returned.
				res.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The intermediate bitmap is recycled and a garbage collection is requested to release its
		// pixel memory quickly.
		if (!tmp.isRecycled()) {
			tmp.recycle();
			System.gc();
		}
		return res;
	}

	/**
	 * Returns "<root>/Temp/<fileName>" and creates the Temp folder if it is missing; the file
	 * itself is not created or deleted.
	 */
	public String getTempImagePath(String fileName) {
		String res = null;
		String m1_folder = getM1Folder();
		if (m1_folder != null) {
			String tmpFolder = m1_folder + File.separator + "Temp";
			File f = new File(tmpFolder);
			if (!f.isDirectory()) {
				debugMkdir("getTempImagePath", tmpFolder);
				f.mkdir();
			}
			res = tmpFolder + File.separator + fileName;
		}
		return res;
	}

	private void debugMkdir(String from, String s) {
		Log.e(TAG, from + " mkdir folder>> " + s);
	}

	/**
	 * Both image paths depend on getUserSubFolder, which creates the user folder as a side effect.
	 */
	public String getUserImagePath() {
		return getUserSubFolder() + File.separator + "user.png";
	}

	public String getUserNewImagePath() {
		return getUserSubFolder() + File.separator + "new_user.png";
	}

	/**
	 * Promotes new_user.png to user.png: the old file is deleted first so that the rename can take
	 * its name. Nothing happens when no new image exists.
	 */
	public void replaceNewImage(String userImage) {
		File f = new File(getUserNewImagePath());
		if (f.isFile()) {
			File user_image = new File(getUserImagePath());
			if (user_image.isFile()) {
				user_image.delete();
			}
			f.renameTo(new File(getUserImagePath()));
		}
	}

	public String createNewImage(String userImage) {
		Log.e(TAG, "createNewImage>> " + userImage);
		// Any earlier new_user.png is deleted first, so a failed decode or write leaves no stale
		// file behind.
		File f = new File(getUserNewImagePath());
		if (f.isFile()) {
			f.delete();
		}
		String res = null;
		if (new File(userImage).isFile()) {
			// GdPicture.getBitmap decodes the source with the 320 by 320 arguments; a null result
			// skips writing and the method returns null.
			Bitmap origin = GdPicture.getBitmap(userImage, 320, 320);

			if (origin != null) {
				File file = new File(getUserNewImagePath());
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);
					origin.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
					// The path is set only after the flush and close succeed, so the caller gets
					// null on any write failure.
					res = getUserNewImagePath();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on success and failure alike, so the decoded bitmap never outlives this
					// call.
					Consts.recycleBitmap(origin);
				}
			}
		}
		Log.e(TAG, "createNewImage\t\t>> " + res);
		return res;
	}

	/**
	 * Deletes any existing map image, so the returned path always points to a location that is
	 * free for a new file.
	 */
	public String getTempMapPath() {
		String temp_map_path = this.getUserSubFolder() + File.separator
				+ "tmp_map.png";
		File f = new File(temp_map_path);
		if (f.isFile()) {
			f.delete();
		}
		return temp_map_path;
	}

	/**
	 * For id 42 this yields "<downloads>/mtrack_42.gpx"; the downloads folder is created if it is
	 * missing.
	 */
	public String getTrackGPXPath(long id) {
		return getDownloadFolder() + File.separator + "mtrack_" + id + ".gpx";
	}

	/**
	 * Same path as getTrackGPXPath, but any existing file there is deleted first, so the caller
	 * starts a new file.
	 */
	public String newTrackGPXPath(long id) {
		String res = getTrackGPXPath(id);
		File f = new File(res);
		if (f.isFile()) {
			f.delete();
		}
		return res;
	}

	/**
	 * Same resolve-once-then-mkdir pattern as the other sub-folders, keyed by PREF_LOG_SFOLDER.
	 */
	public String getLogSubFolder() {
		String m1_folder = getM1Folder();
		String sub_folder = null;
		if (_s_pref != null) {
			sub_folder = _s_pref.getString(PREF_LOG_SFOLDER, null);
			if (sub_folder == null) {
				if (m1_folder != null) {
					sub_folder = m1_folder + File.separator + PREF_LOG_SFOLDER;
					_s_pref.edit().putString(PREF_LOG_SFOLDER, sub_folder)
							.commit();
				}
			}
		}
		if (sub_folder != null) {
			File f_sub = new File(sub_folder);
			if (!f_sub.isDirectory()) {
				debugMkdir("getLogSubFolder", sub_folder);
				f_sub.mkdir();
			}
		}
		return sub_folder;
	}

	/**
	 * Returns absolute paths in the order listFiles gives them, which is not sorted. It returns
	 * null rather than an empty array when the folder is empty or cannot be listed.
	 */
	public String[] getLogFiles() {
		String logFolder = getLogSubFolder();
		File dir = new File(logFolder);
		File[] files = dir.listFiles();
		int fileNum = files != null ? files.length : 0;
		if (fileNum == 0)
			return null;

		String[] res = new String[fileNum];
		int ref = 0;
		for (File f : files) {
			res[ref] = f.getAbsolutePath();
			ref++;
		}
		return res;
	}

	public String getTrackSubFolder() {
		String m1_folder = getM1Folder();
		String sub_folder = null;
		if (_s_pref != null) {
			sub_folder = _s_pref.getString(PREF_TRACK_SFOLDER, null);
			if (sub_folder == null) {
				if (m1_folder != null) {
					sub_folder = m1_folder + File.separator
							+ PREF_TRACK_SFOLDER;
					_s_pref.edit().putString(PREF_TRACK_SFOLDER, sub_folder)
							.commit();
				}
			}
		}
		if (sub_folder != null) {
			File f_sub = new File(sub_folder);
			if (!f_sub.isDirectory()) {
				debugMkdir("getTrackSubFolder", sub_folder);
				f_sub.mkdir();
			}
		}
		return sub_folder;
	}

	/**
	 * Same pattern as the other sub-folder helpers, with extra logging on each branch and of the
	 * final result.
	 */
	public String getBinSubFolder() {
		String m1_folder = getM1Folder();
		String sub_folder = null;
		if (_s_pref != null) {
			sub_folder = _s_pref.getString(PREF_BIN_SFOLDER, null);
			if (sub_folder == null) {
				if (m1_folder != null) {
					sub_folder = m1_folder + File.separator + PREF_BIN_SFOLDER;
					_s_pref.edit().putString(PREF_BIN_SFOLDER, sub_folder)
							.commit();
				} else {
					Log.e(TAG, "error! m1_folder null");
				}
			} else {
				Log.e(TAG, "PREF_BIN_SFOLDER>> " + sub_folder);
			}
		} else {
			Log.e(TAG, "_s_pref null");
		}
		if (sub_folder != null) {
			File f_sub = new File(sub_folder);
			if (!f_sub.isDirectory()) {
				debugMkdir("getBinSubFolder", sub_folder);
				f_sub.mkdir();
			}
		}
		Log.e(TAG, "getBinSubFolder>> " + sub_folder);
		return sub_folder;
	}

	public void setGPSWorkoutTypeSelected(int _id) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(MwPref.PREF_GPS_WORKOUT_TYPE_SELECTED, _id)
					.commit();
		}
	}

	public int getGPSWorkoutTypeSelected() {
		int wo_sel = _s_pref != null ? _s_pref.getInt(
				MwPref.PREF_GPS_WORKOUT_TYPE_SELECTED,
				WorkoutTypeMgr.TRAINING_RUNNING_ID) : WorkoutTypeMgr.TRAINING_RUNNING_ID;
		// Stored ids below 6 are replaced by WorkoutTypeMgr.TRAINING_RUNNING_ID. For example, a
		// stored 3 returns the running id, while a stored 7 is returned as 7.
		return wo_sel >= 6 ? wo_sel
				: WorkoutTypeMgr.TRAINING_RUNNING_ID;
	}

	// 自動暫停
	public void setWorkoutAutoPauseMode(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putBoolean(MwPref.PREF_WO_ENABLE_AUTO_PAUSE_MODE, b)
					.commit();
		}
	}

	public boolean getWorkoutAutoPauseMode() {
		return _s_pref != null ? _s_pref.getBoolean(
				MwPref.PREF_WO_ENABLE_AUTO_PAUSE_MODE, false) : false;
	}

	public void setWorkoutIsLapMode(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_WO_IS_LAP_MODE, b).commit();
		}
	}

	/**
	 * Defaults to true when nothing is stored.
	 */
	public boolean getWorkoutIsLapMode() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_WO_IS_LAP_MODE, true)
				: false;
	}

	public void setWorkoutCountdownStart(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_WO_COUNTDOWN_START, b).commit();
		}
	}

	public boolean getWorkoutCountdownStart() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_WO_COUNTDOWN_START,
				false) : false;
	}

	public void setWorkoutLapTypeSelected(int _id) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(MwPref.PREF_WO_LAP_TYPE_SELECTED, _id)
					.commit();
		}
	}

	public int getWorkoutLapTypeSelected() {
		return _s_pref != null ? _s_pref.getInt(MwPref.PREF_WO_LAP_TYPE_SELECTED,
				0) : 0;
	}

	public void setWorkoutLapConditionSelected(int _id) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putInt(MwPref.PREF_WO_LAP_CONDITION_SELECTED, _id)
					.commit();
		}
	}

	/**
	 * Defaults to condition 2 when nothing has been stored.
	 */
	public int getWorkoutLapConditionSelected() {
		return _s_pref != null ? _s_pref.getInt(
				MwPref.PREF_WO_LAP_CONDITION_SELECTED,
				2) : 2;
	}

	public void setWorkoutIsVoicePrompt(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(MwPref.PREF_WO_IS_VOICE_PROMPT, b)
					.commit();
		}
	}

	/**
	 * Defaults to true when nothing is stored.
	 */
	public boolean getWorkoutIsVoicePrompt() {
		return _s_pref != null ? _s_pref.getBoolean(
				MwPref.PREF_WO_IS_VOICE_PROMPT, true) : true;
	}

	public void setWorkoutVoiceVolume(int _vol) {
		// Clamps the volume to 0..100 before storing it, for example -5 becomes 0 and 150 becomes
		// 100.
		_vol = _vol < 0 ? 0 : _vol;
		_vol = _vol > 100 ? 100 : _vol;
		if (_s_pref != null) {
			_s_pref.edit().putInt(MwPref.PREF_WO_VOICE_VOLUME, _vol).commit();
		}
	}

	public int getWorkoutVoiceVolume() {
		int res = _s_pref != null ? _s_pref.getInt(
				MwPref.PREF_WO_VOICE_VOLUME, -1) : -1;
		// -1 means no volume has been stored yet; the result is then the current music stream
		// volume as a percentage of its maximum. The value is computed each time and is not
		// stored.
		if (res == -1) {
			// -1: first-time
			AudioManager audio = (AudioManager) _ctx
					.getSystemService(Context.AUDIO_SERVICE);
			int max_val = audio
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current_val = audio
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Integer arithmetic truncates, for example current 7 of max 15 gives 700 / 15 = 46.
			res = (current_val * 100) / max_val;
		}
		return res;
	}

	public void setWorkoutIsSpeedMonitor(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putBoolean(MwPref.PREF_WO_IS_SPEED_MONITOR, b)
					.commit();
		}
	}

	public boolean getWorkoutIsSpeedMonitor() {
		return _s_pref != null ? _s_pref.getBoolean(
				MwPref.PREF_WO_IS_SPEED_MONITOR, false) : false;
	}

	public void setWorkoutSpeedMonitorTypeSelected(int _id) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putInt(MwPref.PREF_WO_SPEED_MONITOR_SELECTED, _id)
					.commit();
		}
	}

	public int getWorkoutSpeedMonitorTypeSelected() {
		return _s_pref != null ? _s_pref.getInt(
				MwPref.PREF_WO_SPEED_MONITOR_SELECTED, 0) : 0;
	}

	public void setWorkoutMetronomeOnoff(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(MwPref.PREF_WO_METRONOME_ONOFF, b)
					.commit();
		}
	}

	public boolean getWorkoutMetronomeOnoff() {
		return _s_pref != null ? _s_pref.getBoolean(
				MwPref.PREF_WO_METRONOME_ONOFF, false) : false;
	}

	public void setWorkoutMetronomeRunningStep(int val) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putInt(MwPref.PREF_WO_METRONOME_RUNNING_STEP, val)
					.commit();
		}
	}

	/**
	 * Defaults to 140 when nothing has been stored.
	 */
	public int getWorkoutMetronomeRunningStep() {
		return _s_pref != null ? _s_pref.getInt(
				MwPref.PREF_WO_METRONOME_RUNNING_STEP, 140) : 140;
	}

	public void setWorkoutCondType(int val) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(MwPref.PREF_WO_COND_TYPE, val).commit();
		}
	}

	/**
	 * The condition type defaults to 1, the distance to 50, the time to 30 and the calorie target
	 * to 500.
	 */
	public int getWorkoutCondType() {
		return _s_pref != null ? _s_pref.getInt(MwPref.PREF_WO_COND_TYPE,
				1) : 1;
	}

	public void setWorkoutDistRunVal(int val) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(MwPref.PREF_WO_DIST_RUN_VAL, val)
					.commit();
		}
	}

	public int getWorkoutDistRunVal() {
		return _s_pref != null ? _s_pref.getInt(MwPref.PREF_WO_DIST_RUN_VAL,
				50) : 50;
	}

	public void setWorkoutTimeRunVal(int val) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(MwPref.PREF_WO_TIME_RUN_VAL, val)
					.commit();
		}
	}

	public int getWorkoutTimeRunVal() {
		return _s_pref != null ? _s_pref.getInt(MwPref.PREF_WO_TIME_RUN_VAL,
				30) : 30;
	}

	public void setWorkoutCalorieRunVal(int val) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(MwPref.PREF_WO_CALORIE_RUN_VAL, val)
					.commit();
		}
	}

	public int getWorkoutCalorieRunVal() {
		return _s_pref != null ? _s_pref.getInt(
				MwPref.PREF_WO_CALORIE_RUN_VAL, 500) : 500;
	}

	public void setGPSWatchType(int id) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_AC_GPS_WATCH_TYPE, id).commit();
		}
	}

	/**
	 * Defaults to type 0; the address getter below returns null until an address is stored.
	 */
	public int getGPSWatchType() {
		return _s_pref != null ? _s_pref.getInt(PREF_AC_GPS_WATCH_TYPE, 0)
				: 0;
	}

	public void setGPSWatchAddress(String addr) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_AC_GPS_WATCH_ADDRESS, addr).commit();
		}
	}

	public String getGPSWatchAddress() {
		return _s_pref != null ? _s_pref.getString(PREF_AC_GPS_WATCH_ADDRESS,
				null) : null;
	}

	public AssetManager getAssets() {
		return _ctx.getAssets();
	}

	public void setFBUp(boolean b) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_FB_UP, b).commit();
		}
	}

	public boolean getFBUp() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_FB_UP, false) : false;
	}

	/**
	 * Written with apply, as are the two totals below; their getters default to 3, 0 and 0.
	 */
	public void setWallPagePosition(int position) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_WALL_PAGE_POSITION, position).apply();
		}
	}

	public int getWallPagePosition() {
		return _s_pref.getInt(PREF_WALL_PAGE_POSITION,
				3);
	}

	public void setTotalRunDistance(int distance) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_TOTAL_RUN_DISTANCE, distance).apply();
		}
	}

	public int getTotalRunDistance() {
		return _s_pref.getInt(PREF_TOTAL_RUN_DISTANCE, 0);
	}

	public void setTotalSportTimes(int times) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_TOTAL_SPORT_TIMES, times).apply();
		}
	}

	public int getTotalSportTimes() {
		return _s_pref.getInt(PREF_TOTAL_SPORT_TIMES, 0);
	}

	/**
	 * The connection state is stored under PREF_UNKNOWN_ERROR_STATUS; the reset method writes 0,
	 * which is also the getter's default.
	 */
	public void setOnClientConnectionState(int state) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_UNKNOWN_ERROR_STATUS, state).commit();
		}
	}

	public void resetOnClientConnectionState() {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_UNKNOWN_ERROR_STATUS, 0).commit();
		}
	}

	public int getOnClientConnectionState() {
		return _s_pref.getInt(PREF_UNKNOWN_ERROR_STATUS, 0);
	}

	/**
	 * The type string itself is the preference key. The message is added to that type's set and
	 * the new size is returned; a duplicate leaves the size unchanged, for example {a, b} plus "b"
	 * gives 2 and plus "c" gives 3. Below HONEYCOMB it returns 0 without storing anything.
	 */
	public int updateNotificationIdWithMessage(String type, String message) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// copy: the set returned by getStringSet must not be modified
			Set<String> ids = new HashSet<String>(_s_pref.getStringSet(type, new HashSet<String>()));
			Log.d(TAG, "set: " + ids);
			ids.add(message);
			_s_pref.edit().putStringSet(type, ids).commit();
			return ids.size();
		}
		return 0;
	}

	/**
	 * Stores an empty set rather than removing the key, so getNotificationMessages returns an
	 * empty set and not null.
	 */
	public void resetNotificationId(String type) {
		if (_s_pref != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Log.d(TAG, "resetNotificationId: " + type);
			_s_pref.edit()
					.putStringSet(type, new HashSet<String>()).commit();
		}
	}

	public Set<String> getNotificationMessages(String type) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return _s_pref.getStringSet(type, null);
		} else {
			return null;
		}
	}

	/**
	 * checkDeviceInfo runs as the argument before the lookup, so the "MANUFACTURER, MODEL,
	 * RELEASE, versionName" string is rebuilt and committed on every call and the value returned
	 * is always the current one.
	 */
	public String getDeviceInfo() {
		return _s_pref.getString(PREF_DEVICE_INFO, checkDeviceInfo());
	}

	private String checkDeviceInfo() {
		String res = "";
		// Only the manufacturer is null-checked; the other parts are appended as they are,
		// separated by ", ".
		if (Build.MANUFACTURER != null) {
			res += Build.MANUFACTURER;
		}
		res += ", ";
		res += Build.MODEL;
		res += ", ";
		res += Build.VERSION.RELEASE;
		res += ", ";
		res += getAppVersion();
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_DEVICE_INFO, res).commit();
		}
		return res;
	}

	/**
	 * Written with apply; the getter returns 0 until an id has been stored.
	 */
	public void setLastUploadTrainingId(long id) {
		if (_s_pref != null) {
			_s_pref.edit().putLong(PREF_LAST_UPLOAD_TRAINING_ID, id)
					.apply();
		}
	}

	public long getLastUploadTrainingId() {
		return _s_pref.getLong(PREF_LAST_UPLOAD_TRAINING_ID, 0);
	}

	/**
	 * The home info and best-race strings are also layered onto the result of getUserProfile.
	 */
	public void setNewHomeUserInfo(String info) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putString(PREF_NEW_HOME_USER_INFO, info).commit();
		}
	}

	public String getNewHomeUserInfo() {
		return _s_pref != null ? _s_pref.getString(PREF_NEW_HOME_USER_INFO, null)
				: null;
	}

	public void setUserBestRaces(String info) {
		if (_s_pref != null) {
			_s_pref.edit()
					.putString(PREF_NEW_HOME_USER_BEST_RACES, info).commit();
		}
	}

	public String getUserBestRaces() {
		return _s_pref != null ? _s_pref.getString(PREF_NEW_HOME_USER_BEST_RACES,
				null) : null;
	}

	public int getUserPrivacy() {
		return _s_pref != null ? _s_pref.getInt(PREF_PRIVACY, 0) : 0;
	}

	public void setUserPrivacy(int privacy) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_PRIVACY, privacy).commit();
		}
	}

	public void setPrefPresentApp() {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_PRESENT_APP, true).commit();
		}
	}

	public void resetPrefPresentApp() {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_PRESENT_APP, false).commit();
		}
	}

	public boolean isPresentAppYet() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_PRESENT_APP, false)
				: false;
	}

	public void tempRaceCountInfo(String t) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_RACE_COUNT, t).commit();
		}
	}

	public String getTempRaceCountInfo() {
		return _s_pref != null ? _s_pref.getString(PREF_RACE_COUNT, null) : null;
	}

	/**
	 * The record-finish flag is stored under the PREF_IS_CONNECT_NETWORK key, so anything else
	 * that reads that key sees this value.
	 */
	public void setRecordFinishStatus(boolean status) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_IS_CONNECT_NETWORK, status).commit();
		}
	}

	public boolean getRecordFinishStatus() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_IS_CONNECT_NETWORK,
				false) : false;
	}

	public String generateUrl(String url, boolean needAuth) {
		Log.e(TAG, "generateUrl>> " + url + ", needAuth" + needAuth);
		try {
			// The URL is percent-decoded first, so "%20" becomes a space; if decoding throws, the
			// URL is used as it was given.
			url = java.net.URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// auth, token and uid are appended as an encoded query string. The token is built by
		// MwBase.getToken from the stored signature and password.
		if (needAuth) {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("auth", MwBase
					.getAuth()));
			qparams.add(new BasicNameValuePair("token", MwBase.getToken(
					getSignature(), getPassword())));
			qparams.add(new BasicNameValuePair("uid", getUid()));
			String tmp[] = url.split("\\?");
			for (String s : tmp) {
				Log.e(TAG, "tmp>> " + s);
			}
			Log.e(TAG, "pathSplits>> " + tmp.length);
			// A URL with no '?' splits into one part and gets "?auth=...&token=...&uid=...".
			// "a?b=1" splits into two parts and gets "&auth=..." instead, keeping the existing
			// query.
			if (tmp.length == 1) {
				url += "?" + URLEncodedUtils.format(qparams, "UTF-8");
			} else {
				url += "&" + URLEncodedUtils.format(qparams, "UTF-8");
			}

		}
		return url;
	}

	public void refreshDisplayMetrics(DisplayMetrics displayMetrics) {
		if (_s_pref != null && displayMetrics != null) {
			// Stores the size in dp, not pixels: 1080 px at density 3.0 becomes 360 dp. The width
			// and height are committed separately.
			float widthDp = convertPixelToDp(displayMetrics.widthPixels);
			float heightDp = convertPixelToDp(displayMetrics.heightPixels);
			_s_pref.edit().putFloat(PREF_DISPLAY_WIDTH, widthDp).commit();
			_s_pref.edit().putFloat(PREF_DISPLAY_HEIGHT, heightDp).commit();
		}
	}

	public float getDisplayWidth() {
		return _s_pref != null ? _s_pref.getFloat(PREF_DISPLAY_WIDTH, 0.0f)
				: 0.0f;
	}

	public float getDisplayHeight() {
		return _s_pref != null ? _s_pref.getFloat(PREF_DISPLAY_HEIGHT, 0.0f)
				: 0.0f;
	}

	/**
	 * Provide conversion from DP unit to PX unit
	 * 
	 * @param dp
	 *            Density-independent pixels
	 * @return Pixel of display metrics
	 */
	public float convertDpToPixel(float dp) {
		// For example, 16 dp at density 2.625 gives 42 px.
		return dp * getDensity();
	}

	/**
	 * Provide conversion from PX unit to DP unit
	 * 
	 * @param px
	 *            Pixel of display metrics
	 * @return Density-independent pixels
	 */
	public float convertPixelToDp(float px) {
		// For example, 1080 px at density 3.0 gives 360 dp.
		return px / getDensity();
	}

	/**
	 * Provide the logical density of the display
	 * 
	 * @return Density of display metrics
	 */
	public float getDensity() {
		return _ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * The device is stored as Gson's field-by-field JSON of the BluetoothDevice object.
	 */
	public void tempBondedDevice(BluetoothDevice bonded) {
		Gson gson = new Gson();
		String json = gson.toJson(bonded);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_BONDED_DEVICE, json).commit();
		}
	}

	/**
	 * Rebuilds the device from that JSON with Gson; the null check simply returns whatever
	 * fromJson produced.
	 */
	public BluetoothDevice getBondedDevice() {
		Gson gson = new Gson();
		BluetoothDevice info = gson.fromJson(_s_pref.getString(
				PREF_BONDED_DEVICE, ""), BluetoothDevice.class);

		if (info != null) {
			return info;
		}
		return null;
	}

	/**
	 * The list is stored as one JSON array string; the getter below rebuilds it.
	 */
	public void tempActivityMaterial(ArrayList<ActivityMaterial> activities) {

		Gson gson = new Gson();
		String json = gson.toJson(activities);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_ACTIVITY_MATERIAL, json).commit();
		}
	}

	/**
	 * Returns a new ArrayList holding the parsed elements, or null when the stored array is empty
	 * or cannot be turned into a list.
	 */
	public ArrayList<ActivityMaterial> getActivityMaterial() {
		Gson gson = new Gson();
		String temp = _s_pref.getString(PREF_ACTIVITY_MATERIAL, "");
		if (temp != "") {
			ArrayList<ActivityMaterial> tempMaterials = gson.fromJson(temp,
					new TypeToken<ArrayList<ActivityMaterial>>() {
					}.getType());

			if (tempMaterials != null && tempMaterials.size() > 0) {
				ArrayList<ActivityMaterial> materials = new ArrayList<ActivityMaterial>();

				for (ActivityMaterial material : tempMaterials) {
					materials.add(material);
				}
				return materials;
			}
		}

		return null;
	}

	/**
	 * Defaults to true, so the warning shows until setGpsWarningShow(false) is stored.
	 */
	public boolean gpsWarningShow() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_SHOW_GPS_WARNING,
				true) : false;
	}

	public void setGpsWarningShow(boolean isShow) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_SHOW_GPS_WARNING, isShow).commit();
		}
	}

	/**
	 * Both flags in this pair can only be switched on here; they go back to false only when the
	 * key is cleared.
	 */
	public boolean hasTurnOnGomoreUpdate() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_UPDATE_GOMORE, false)
				: false;
	}

	public void turnOnGomoreUpdate() {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_UPDATE_GOMORE, true).commit();
		}
	}

	public boolean hasTurnOnUploadTrack() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_UPLOAD_TRACK, false)
				: false;
	}

	public void turnOnUploadTrack() {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_UPLOAD_TRACK, true).commit();
		}
	}

	/**
	 * Returns -1 until a sport mode has been stored; the draw-overlays value below uses the same
	 * -1 default.
	 */
	public int getUserSportMode() {
		return _s_pref != null ? _s_pref.getInt(PREF_USER_SPORT_MODE, -1) : -1;
	}

	public void setupUserSportMode(int sportMode) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_USER_SPORT_MODE, sportMode).commit();
		}
	}

	public int drawOverlays() {
		return _s_pref != null ? _s_pref.getInt(PREF_DRAW_OVERLAYS, -1) : -1;
	}

	public void setupDrawOverlays(int enable) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_DRAW_OVERLAYS, enable).commit();
		}
	}

	/**
	 * The condition is stored as a single JSON object; getRaceCondition parses it back with Gson
	 * and returns the result as it is.
	 */
	public void tempRaceCondition(RaceCondition condition) {
		Gson gson = new Gson();
		String json = gson.toJson(condition);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_RACE_CONDITION, json).commit();
		}
	}

	public RaceCondition getRaceCondition() {
		Gson gson = new Gson();
		RaceCondition data = gson.fromJson(_s_pref.getString(
				PREF_RACE_CONDITION, ""), RaceCondition.class);

		return data;
	}

	public void tempRaceModelSection(ArrayList<RaceModelSection> sections) {

		Gson gson = new Gson();
		String json = gson.toJson(sections);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_RACE_MODELS, json).commit();
		}
	}

	/**
	 * Same copy-and-null-when-empty behaviour as getActivityMaterial, for race model sections.
	 */
	public ArrayList<RaceModelSection> getRaceModelSection() {
		Gson gson = new Gson();
		String temp = _s_pref.getString(PREF_RACE_MODELS, "");
		if (temp != "") {
			ArrayList<RaceModelSection> tempSections = gson.fromJson(temp,
					new TypeToken<ArrayList<RaceModelSection>>() {
					}.getType());

			if (tempSections != null && tempSections.size() > 0) {
				ArrayList<RaceModelSection> sections = new ArrayList<RaceModelSection>();

				for (RaceModelSection section : tempSections) {
					sections.add(section);
				}
				return sections;
			}
		}

		return null;
	}

	/**
	 * The caller's type string is the preference key itself, so each board type gets its own entry
	 * in the same namespace as every other key.
	 */
	public void tempAdsBoard(String type, AdsBoard boards) {
		Gson gson = new Gson();
		String json = gson.toJson(boards);

		if (_s_pref != null) {
			_s_pref.edit().putString(type, json).commit();
		}
	}

	public AdsBoard getAdsBoard(String type) {
		Gson gson = new Gson();
		AdsBoard data = gson.fromJson(_s_pref.getString(type, ""),
				AdsBoard.class);

		return data;
	}

	public void sportInfoStatus(boolean status) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_DISPLAY_HOME_SPORT_INFO, status)
					.commit();
		}
	}

	/**
	 * Defaults to false, so the home sport info is hidden until sportInfoStatus(true) is stored.
	 */
	public boolean getSportInfoStatus() {
		return _s_pref != null ? _s_pref.getBoolean(
				PREF_DISPLAY_HOME_SPORT_INFO, false) : false;
	}

	public void tempDragIcons(ArrayList<DragIcon> data) {
		Gson gson = new Gson();
		String json = gson.toJson(data);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_DRAG_ICON, json).commit();
		}
	}

	public ArrayList<DragIcon> getDragIcons() {
		Gson gson = new Gson();
		List<DragIcon> info = gson.fromJson(
				_s_pref.getString(PREF_DRAG_ICON, ""),
				new TypeToken<List<DragIcon>>() {
				}.getType());

		// Gson builds an ArrayList for a List target type, which is what this cast relies on; the
		// slide banner, online race and medal getters use the same cast.
		return (ArrayList<DragIcon>) info;
	}

	public void tempSlideBanners(ArrayList<SlideBanner> data) {
		Gson gson = new Gson();
		String json = gson.toJson(data);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_SLIDE_BANNER, json).commit();
		}
	}

	public ArrayList<SlideBanner> getSlideBanners() {
		Gson gson = new Gson();
		List<SlideBanner> info = gson.fromJson(
				_s_pref.getString(PREF_SLIDE_BANNER, ""),
				new TypeToken<List<SlideBanner>>() {
				}.getType());

		return (ArrayList<SlideBanner>) info;
	}

	public void tempOnlineRaceStatus(ArrayList<OnlineMarathonStatus> data) {
		Gson gson = new Gson();
		String json = gson.toJson(data);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_ONLINE_RACE_STATUE, json).commit();
		}
	}

	public ArrayList<OnlineMarathonStatus> getOnlineRaceStatus() {
		Gson gson = new Gson();
		List<OnlineMarathonStatus> info = gson.fromJson(
				_s_pref.getString(PREF_ONLINE_RACE_STATUE, ""),
				new TypeToken<List<OnlineMarathonStatus>>() {
				}.getType());

		return (ArrayList<OnlineMarathonStatus>) info;
	}

	public void wakeupAppStatus(boolean bool) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_WAKE_UP_APP, bool).commit();
		}
	}

	public boolean getWakeupAppStatus() {
		return false;
	}

	/**
	 * Appends auth, token, uid and version=2 after a '?' in every case, so the URL passed in is
	 * expected to have no query string yet.
	 */
	public String genUrlOauth(String url) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("auth", MwBase.getAuth()));
		qparams.add(new BasicNameValuePair("token", MwBase.getToken(
				getSignature(), getPassword())));
		qparams.add(new BasicNameValuePair("uid", getUid()));
		qparams.add(new BasicNameValuePair("version", "2"));
		url += "?" + URLEncodedUtils.format(qparams, "UTF-8");
		return url;
	}

	/**
	 * Defaults to "" when no file name is stored; the setter writes with apply.
	 */
	public String getDownloadFwFileName() {
		return _s_pref != null ? _s_pref.getString(PREF_DOWNLOAD_FW_FILE_NAME,
				"") : "";
	}

	public void setDownloadFwFileName(String _f_name) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_DOWNLOAD_FW_FILE_NAME, _f_name)
					.apply();
		}
	}

	/**
	 * The device address itself is the preference key, so the entry is stored directly beside the
	 * named keys.
	 */
	public String getGomoreDeviceId(String address) {
		return _s_pref != null ? _s_pref.getString(address, "") : "";
	}

	public void setGomoreDeviceId(String address, String deivceNumber) {
		if (_s_pref != null) {
			_s_pref.edit().putString(address, deivceNumber).apply();
		}
	}

	public void updateAverageStride(float value) {
		if (_s_pref != null) {
			_s_pref.edit().putFloat(PREF_AVERAGE_STRIDE, value).commit();
		}
	}

	/**
	 * Defaults to 1.05 when no stride has been stored.
	 */
	public float getAverageStride() {
		return _s_pref != null ? _s_pref.getFloat(PREF_AVERAGE_STRIDE,
				1.05f) : 0;
	}

	/**
	 * Each training gets its own key, for example id 42 is stored under "training_42"; unknown ids
	 * read as false.
	 */
	public void setTrainingIndoorStatus(long trainingId, boolean status) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean("training_" + trainingId, status).commit();
		}
	}

	public boolean getTrainingIndoorStatus(long trainingId) {
		return _s_pref != null ? _s_pref.getBoolean("training_" + trainingId,
				false) : false;
	}

	public void tempCategorySearchKeys(ArrayList<String> data) {
		Gson gson = new Gson();
		String json = gson.toJson(data);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_SEARCH_HISTORY, json).commit();
		}
	}

	/**
	 * Returns a copied list of the stored search keys, or null when the stored array is empty or
	 * cannot be read as a list.
	 */
	public ArrayList<String> getCategorySearchKeys() {
		Gson gson = new Gson();
		String temp = _s_pref.getString(PREF_SEARCH_HISTORY, "");
		if (temp != "") {
			ArrayList<String> tempKeys = gson.fromJson(temp,
					new TypeToken<ArrayList<String>>() {
					}.getType());

			if (tempKeys != null && tempKeys.size() > 0) {
				ArrayList<String> keys = new ArrayList<String>();

				for (String key : tempKeys) {
					keys.add(key);
				}
				return keys;
			}
		}

		return null;
	}

	/**
	 * Defaults to map type 3 when nothing is stored.
	 */
	public int getMapType() {
		return _s_pref != null ? _s_pref.getInt(PREF_MAP_TYPE,
				3) : 0;
	}

	public void setMapType(int type) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_MAP_TYPE, type).commit();
		}
	}

	public long getUserStartingDate() {
		return _s_pref != null ? _s_pref.getLong(PREF_USER_START_DATE, 0) : 0;
	}

	public void setUserStartingDate(long timestamp) {
		if (_s_pref != null) {
			_s_pref.edit().putLong(PREF_USER_START_DATE, timestamp).commit();
		}
	}

	public long getDailyStep() {
		return _s_pref != null ? _s_pref.getLong(PREF_DAILY_STEP, 0) : 0;
	}

	/**
	 * The from argument is only written to the log, to trace which caller set the step count.
	 */
	public void setDailyStep(long s, String from) {
		Log.e(TAG, "setDailyStep s: " + s + ", from: " + from);
		if (_s_pref != null) {
			_s_pref.edit().putLong(PREF_DAILY_STEP, s).commit();
		}
	}

	/**
	 * Reads the same PREF_ACCESS_FITNESS key that updateFitnessSwitch writes.
	 */
	public boolean hasShowGoogleTip() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_ACCESS_FITNESS, false)
				: false;
	}

	public void updateFitnessSwitch(boolean access_fiteness) {
		Log.e(TAG, "updateFitnessSwitch>> " + access_fiteness);
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_ACCESS_FITNESS, access_fiteness)
					.commit();
		}
	}

	public boolean hasFitnessPermission() {
		return _s_pref != null ? _s_pref.getBoolean(PREF_FITNESS_PERMISSION,
				false) : false;
	}

	/**
	 * Can only set the fitness permission flag to true; it goes back to false only when the key is
	 * cleared.
	 */
	public void scribeFitnessOk() {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_FITNESS_PERMISSION, true).commit();
		}
	}

	public void tempConnectAddress(String address) {
		_s_pref.edit().putString(PREF_CONNECT_ADDRESS, address).commit();
	}

	public String getConnectAddress() {
		return _s_pref.getString(PREF_CONNECT_ADDRESS, null);
	}

	public boolean getFixImageStatus() {
		return _s_pref.getBoolean(PREF_FIX_IMAGE, false);
	}

	public void updateFixImageStatus(boolean fixImage) {
		if (_s_pref != null) {
			_s_pref.edit().putBoolean(PREF_FIX_IMAGE, fixImage).commit();
		}
	}

	public void setRecommendRaceTime(long time) {
		Log.d(TAG, "setRecommendRaceTime: " + time);
		if (_s_pref != null) {
			_s_pref.edit().putLong(PREF_RECOMMEND_RACES_TIME, time).commit();
		}
	}
	
	public long getRecommendRaceTime() {
		return _s_pref.getLong(PREF_RECOMMEND_RACES_TIME, 0);
	}

	public void tempEpoDownloadTime(long data) {
		if (_s_pref != null) {
			_s_pref.edit().putLong(PREF_EPO_DOWNLOAD_TIME, data).commit();
		}
	}

	public long getEpoDownloadTime() {
		return _s_pref.getLong(PREF_EPO_DOWNLOAD_TIME, 0);
	}

	public void tempEpoUpgradeTime(long data) {
		if (_s_pref != null) {
			_s_pref.edit().putLong(PREF_EPO_UPGRADE_TIME, data).commit();
		}
	}

	public long getEpoUpgradeTime() {
		return _s_pref.getLong(PREF_EPO_UPGRADE_TIME, 0);
	}

	public void setEpoSyncTime(long time) {
		Log.d(TAG, "setEpoSyncTime: " + time);
		if (_s_pref != null) {
			_s_pref.edit().putLong(PREF_EPO_TIME, time).commit();
		}
	}

	public long getEpoSyncTime() {
		return _s_pref != null ? _s_pref.getLong(PREF_EPO_TIME, 0) : 0;
	}

	/**
	 * Each address gets its own key, for example "epotime_" followed by the address; addresses
	 * never stored read as 0.
	 */
	public void setEpoSyncTimeNew(String address, long time) {
		Log.d(TAG, "setEpoSyncTimeNew address: " + address + ", time:" + time);
		if (_s_pref != null) {
			_s_pref.edit().putLong("epotime_" + address, time).commit();
		}
	}

	public long getEpoSyncTimeNew(String address) {
		Log.d(TAG, "getEpoSyncTimeNew address: " + address);
		long time = 0;
		if (_s_pref != null) {
			time = _s_pref.getLong("epotime_" + address, 0);
		}
		Log.d(TAG, "getEpoSyncTimeNew \t\ttime:" + time);
		return time;
	}

	public int getOsmVer() {
		return _s_pref != null ? _s_pref.getInt(PREF_OSM_VER, 0) : 0;
	}

	public void setOsmVer(int ver) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_OSM_VER, ver).commit();
		}
	}

	/**
	 * Defaults to 30 when nothing has been stored.
	 */
	public int getCmdDelay() {
		return _s_pref.getInt(PREF_CMD_DELAY_TIME, 30);
	}

	public void tempCmdDelay(int second) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_CMD_DELAY_TIME, second).commit();
		}
	}

	public String getUserExtraInfoStr() {
		return _s_pref != null ? _s_pref.getString(PREF_USER_EXTRA_INFO, null) : null;
	}

	public void setUserExtraInfoStr(String _s) {
		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_USER_EXTRA_INFO, _s).commit();
		}
	}

	/**
	 * Stored as an int flag: 0 until setUserBackupMail writes 1.
	 */
	public int hasUserBackupMail() {
		return _s_pref.getInt(PREF_USER_BACKUP_MAIL, 0);
	}

	public void setUserBackupMail() {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_USER_BACKUP_MAIL, 1).commit();
		}
	}

	public long userBackupMailTime() {
		return _s_pref.getLong(PREF_USER_BACKUP_MAIL_TIME, 0);
	}

	public void setUserBackupMailTime() {
		if (_s_pref != null) {
			// Whole seconds since the epoch, truncated, for example 12345678 ms becomes 12345 s.
			// logCheckAppVerTime uses the same rule.
			long timeInSeconds = System.currentTimeMillis() / 1000;
			_s_pref.edit().putLong(PREF_USER_BACKUP_MAIL_TIME, timeInSeconds).commit();
		}
	}

	/**
	 * Defaults to 1, so an update is requested until updateMapStatus stores another value.
	 */
	public int needUpdateMap() {
		return _s_pref != null ? _s_pref.getInt(PREF_UPDATE_MAP, 1) : 0;
	}

	public void updateMapStatus(int status) {
		if (_s_pref != null) {
			_s_pref.edit().putInt(PREF_UPDATE_MAP, status).commit();
		}
	}

	public void tempSearchHistory(String data) {
		// if key null or empty, then clean history
		if (TextUtils.isEmpty(data)) {
			// An empty or null key clears the whole history by storing an empty string.
			_s_pref.edit().putString(PREF_SEARCH_OSM_KEYS, "").commit();
		} else {
			// save new key top, filter duplicate keys
			ArrayList<String> keys = getSearchHistory();

			if (keys != null) {
				// Moves an existing key to the front. For [b, a, c] and "a", index is 1; inserting
				// at 0 gives [a, b, a, c], and removing index + 1 = 2 leaves [a, b, c].
				if (keys.contains(data)) {
					int index = keys.indexOf(data);

					keys.add(0, data);
					keys.remove(index + 1);
				} else {
					keys.add(0, data);
				}
			}

			// The list's toString, for example "[a, b, c]", is what getSearchHistory parses back.
			_s_pref.edit().putString(PREF_SEARCH_OSM_KEYS, keys.toString())
					.commit();
		}

	}

	/**
	 * Returns an empty list rather than null when nothing is stored, so callers can add to the
	 * result directly.
	 */
	public ArrayList<String> getSearchHistory() {
		String temp = _s_pref.getString(PREF_SEARCH_OSM_KEYS, "");

		if (!TextUtils.isEmpty(temp)) {
			// The history is stored as the list's toString(), "[a, b]": the outer brackets are
			// dropped and the keys split on ", ", so a key keeps its own spaces.
			temp = temp.substring(1, temp.length() - 1);
			String[] list = temp.split(", ");
			ArrayList<String> keys = new ArrayList<String>(Arrays.asList(list));
			return keys;
		}

		return new ArrayList<String>();
	}

	/************** Steps *****************************/

	public String getWeekSteps() {
		return _s_pref.getString(PREF_TEMP_WEEK_STEPS, "");
	}

	public void tempWeekSteps(String data) {

		Log.e(TAG, "tempWeekSteps: " + data);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_TEMP_WEEK_STEPS, data).commit();
		}
	}

	public String getMonthSteps() {
		return _s_pref.getString(PREF_TEMP_MONTH_STEPS, "");
	}

	public void tempMonthSteps(String data) {

		Log.e(TAG, "tempMonthSteps: " + data);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_TEMP_MONTH_STEPS, data).commit();
		}
	}

	/**
	 * Same resolve-once-then-mkdir pattern as the other sub-folders; getTrackGPXPath and
	 * newTrackGPXPath build on it.
	 */
	public String getDownloadFolder() {
		String m1_folder = getM1Folder();
		String sub_folder = null;
		if (_s_pref != null) {
			sub_folder = _s_pref.getString(PREF_FOLDER_DOWNLOADS, null);
			if (sub_folder == null) {
				if (m1_folder != null) {
					sub_folder = m1_folder + File.separator
							+ PREF_FOLDER_DOWNLOADS;
					_s_pref.edit()
							.putString(PREF_FOLDER_DOWNLOADS, sub_folder)
							.commit();
				}
			}
		}
		if (sub_folder != null) {
			File f_sub = new File(sub_folder);
			if (!f_sub.isDirectory()) {
				debugMkdir("getDownloadFolder", sub_folder);
				f_sub.mkdir();
			}
		}
		return sub_folder;

	}

	public long getRegisterTime() {
		// Returns 0 until setRegisterTime has stored a time.
		return _s_pref != null ? _s_pref.getLong(PREF_SEND_REGISTER_ID_TIME,0) : 0;
	}

	public void setRegisterTime(long time) {
		Log.d(TAG, "setRegisterTime: " + time);
		if (_s_pref != null) {
			_s_pref.edit().putLong(PREF_SEND_REGISTER_ID_TIME, time).commit();
		}
	}

	public int getTipCount() {
		return _s_pref.getInt(PREF_TIP_COUNT, 0);
	}

	/**
	 * Reads the current count and writes back one more, for example 0 becomes 1; the two steps are
	 * separate, so concurrent callers can interleave.
	 */
	public void addTipCount() {
		if (_s_pref != null) {

			int tempCount = getTipCount();

			tempCount++;
			_s_pref.edit().putInt(PREF_TIP_COUNT, tempCount).commit();
		}
	}

	public long getCheckAppVerTime() {
		return _s_pref.getLong(PREF_CHECK_APP_VER_TIME, 0);
	}

	public void logCheckAppVerTime() {
		if (_s_pref != null) {
			long timeInSeconds = System.currentTimeMillis() / 1000;
			_s_pref.edit().putLong(PREF_CHECK_APP_VER_TIME, timeInSeconds).commit();
		}
	}

	/**
	 * The caller's key is used directly, so each cached response shares the namespace of the named
	 * keys.
	 */
	public void cacheApiResponse(String key, CacheApi value) {
		Gson gson = new Gson();
		String json = gson.toJson(value);

		_s_pref.edit().putString(key, json).commit();
	}

	/**
	 * Looks the key up in Consts.apiList, which holds a time per API, and returns the cached entry
	 * only when its time is later than that time. For example, a server time of 100 with a cache
	 * time of 100 gives null, and a cache time of 120 returns the cache. It also returns null when
	 * the key is not listed or nothing is cached.
	 */
	public CacheApi getApiCacheNew(String key) {
		Log.e(TAG, "getApiCacheNew>> " + key);
		CacheApi cacheApi = null;
		if (Consts.apiList != null && Consts.apiList.size() > 0) {
			for (int i = 0; i < Consts.apiList.size(); i++) {
				CacheApi serverApi = Consts.apiList.get(i);
				if (serverApi.str.equals(key)) {
					cacheApi = getApiCache(serverApi.str);
					if (cacheApi != null) {
						Log.e(TAG, "serverTime>> " + serverApi.time
								+ ", cacheTime>> " + cacheApi.time);
						if (cacheApi.time <= serverApi.time) {
							cacheApi = null;
						}
						// Stops at the first listed entry that has a cache; a listed entry without
						// a cache lets the scan continue.
						break;
					}
				}
			}
		}

		Log.e(TAG, "checkApiTime >> " + key + ", targetCache>> " + cacheApi);
		return cacheApi;
	}

	/**
	 * Parses the stored JSON for the key back into a CacheApi, with no time check; getApiCacheNew
	 * adds the freshness test.
	 */
	public CacheApi getApiCache(String key) {
		Log.e(TAG, "getApiCache>> " + key);
		Gson gson = new Gson();
		String temp = _s_pref.getString(key, "");
		if (temp != "") {
			Log.e(TAG, "\t>> " + temp);
			CacheApi cacheApi = gson.fromJson(temp,
					new TypeToken<CacheApi>() {
					}.getType());
			return cacheApi;
		}
		Log.e(TAG, "\t>> null");
		return null;
	}

	public void tempPersonalMedals(ArrayList<Medal> medals) {
		Gson gson = new Gson();
		String json = gson.toJson(medals);

		if (_s_pref != null) {
			_s_pref.edit().putString(PREF_MEDALS, json).commit();
		}
	}

	/**
	 * Parses the stored medal array with Gson and returns the list as Gson built it, without
	 * copying.
	 */
	public ArrayList<Medal> getPersonalMedals() {
		Gson gson = new Gson();
		String temp = _s_pref.getString(PREF_MEDALS, "");
		List<Medal> medals = gson.fromJson(temp,
				new TypeToken<List<Medal>>() {
				}.getType());
		return (ArrayList<Medal>) medals;
	}
}
