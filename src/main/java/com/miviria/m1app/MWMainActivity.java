/*
 * Hosts the app's single-activity shell: a bottom tab bar of radio buttons over one content
 * container, into which fragments are added by FragUtils id. It also routes push-notification
 * extras, app links, dynamic links and in-app "mwapp:" JSON commands to those fragments. Fragments
 * report themselves through addFrag and removeFrag, so the frags list mirrors what is on screen,
 * with its last element as the top. That list drives tab-bar visibility, back handling and badge
 * refreshes, and lets the broadcast receivers forward uploads, photos and unread counts to the top
 * fragment. A background HandlerThread hands messages to fragments by msgId, and isActive, toggled
 * in onStart and onStop, gates every fragment transaction. The lifecycle callbacks also sync the
 * push token, turn finished GPS tracks into trainings and upload them, and wire Google Fit step
 * reading.
 */
package com.miviria.m1app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.DBOsmTrack;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.datas.PopupEvent;
import com.miviria.m1app.datas.RecordSummaryData;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.BestDocumentaryFragment;
import com.miviria.m1app.frgs.BikesFragment;
import com.miviria.m1app.frgs.CategoryRankFragment;
import com.miviria.m1app.frgs.ChatTakePictureFragment;
import com.miviria.m1app.frgs.ConsecutiveSportFragment;
import com.miviria.m1app.frgs.DebugFragment;
import com.miviria.m1app.frgs.DialogFragmentEditText;
import com.miviria.m1app.frgs.DialogFragmentMessage;
import com.miviria.m1app.frgs.EventShareFragment;
import com.miviria.m1app.frgs.GPSWatchFragment;
import com.miviria.m1app.frgs.GarminConnectFragment;
import com.miviria.m1app.frgs.GoalEditFragment;
import com.miviria.m1app.frgs.GroupAnnounceFragment;
import com.miviria.m1app.frgs.GroupChallengeDetailFragment;
import com.miviria.m1app.frgs.GroupChallengeListFragment;
import com.miviria.m1app.frgs.GroupCreateFragment;
import com.miviria.m1app.frgs.GroupInviteFragment;
import com.miviria.m1app.frgs.GroupInviteVerifyFragment;
import com.miviria.m1app.frgs.GroupMembersFragment;
import com.miviria.m1app.frgs.GroupNotificationFragment;
import com.miviria.m1app.frgs.GroupRankingFragment;
import com.miviria.m1app.frgs.GroupSetupFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.MallBillingInfoFragment;
import com.miviria.m1app.frgs.MallBillingInfoFragmentNew;
import com.miviria.m1app.frgs.MallCartFragment;
import com.miviria.m1app.frgs.MallContentListFragment;
import com.miviria.m1app.frgs.MallOrderDetailFragment;
import com.miviria.m1app.frgs.MallOrderListFragment;
import com.miviria.m1app.frgs.MallProductDetailFragmentNew;
import com.miviria.m1app.frgs.MallProductRatingFragment;
import com.miviria.m1app.frgs.MallSearchFragment;
import com.miviria.m1app.frgs.MapFragment;
import com.miviria.m1app.frgs.MedalFragment;
import com.miviria.m1app.frgs.MessageListFragment;
import com.miviria.m1app.frgs.MoreOptionFragmentNew;
import com.miviria.m1app.frgs.MwMallContentFragment;
import com.miviria.m1app.frgs.MwMallFragment;
import com.miviria.m1app.frgs.MwMallMemberFragment;
import com.miviria.m1app.frgs.MyCouponsFragment;
import com.miviria.m1app.frgs.MyMessageFragment;
import com.miviria.m1app.frgs.MyRaceListFragment;
import com.miviria.m1app.frgs.NewShareFragment;
import com.miviria.m1app.frgs.NormalSetupFragment;
import com.miviria.m1app.frgs.OrderContentFragment;
import com.miviria.m1app.frgs.PersonalEditFragment;
import com.miviria.m1app.frgs.PersonalSummaryFragment;
import com.miviria.m1app.frgs.PhotosFragment;
import com.miviria.m1app.frgs.RaceConditionFragment;
import com.miviria.m1app.frgs.RaceDetailFragmentNew;
import com.miviria.m1app.frgs.RaceInfoMoreFragment;
import com.miviria.m1app.frgs.RaceListFragmentNew;
import com.miviria.m1app.frgs.RaceRatingFragmentNew;
import com.miviria.m1app.frgs.RaceRecordEditFragmentNew;
import com.miviria.m1app.frgs.RecordEditFragment;
import com.miviria.m1app.frgs.RecordEventFragment;
import com.miviria.m1app.frgs.RecordFragment;
import com.miviria.m1app.frgs.ReportPostFragment;
import com.miviria.m1app.frgs.RunsenseFragment;
import com.miviria.m1app.frgs.ShareSelectFragmentNew;
import com.miviria.m1app.frgs.ShoesEditFragment;
import com.miviria.m1app.frgs.ShoesFragment;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.frgs.SportFragment;
import com.miviria.m1app.frgs.SportPreFragment;
import com.miviria.m1app.frgs.SummaryInfoFragment;
import com.miviria.m1app.frgs.SummaryYearFragment;
import com.miviria.m1app.frgs.TakePictureFragment;
import com.miviria.m1app.frgs.TrainingPlanDetailFragment;
import com.miviria.m1app.frgs.TrainingPlanSetupFragment;
import com.miviria.m1app.frgs.WallFragment;
import com.miviria.m1app.frgs.WebFragment;
import com.miviria.m1app.frgs.WeightManageFragment;
import com.miviria.m1app.frgs.WorkoutSetupFragmentNew;
import com.miviria.m1app.frgs.utils.DownloadFIleTask;
import com.miviria.m1app.frgs.utils.ExperimentFeedbackTask;
import com.miviria.m1app.frgs.utils.FileDownloader;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetAppUpgradeNoticeTask;
import com.miviria.m1app.frgs.utils.GetEventTask;
import com.miviria.m1app.frgs.utils.GetFriendInfoTask;
import com.miviria.m1app.frgs.utils.GetMessageChannelTask;
import com.miviria.m1app.frgs.utils.GetUploadTrackTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.PutHikingTrackTask;
import com.miviria.m1app.frgs.utils.SyncRegistrationIdTask;
import com.miviria.m1app.frgs.utils.TrUploaderTask;
import com.miviria.m1app.services.FitnessStepCounter;
import com.miviria.m1app.services.WakefulBroadcastReceiverEpo;
import com.miviria.m1app.services.WakefulBroadcastReceiverSteps;
import com.miviria.m1app.services.gcm.GCMNotification;
import com.miviria.m1app.services.gcm.RegistrationIntentService;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.consts.MsgConsts;
import com.miviria.m1app.utils.images.Screenshot;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.utils.services.GdService;
import com.miviria.m1app.views.utils.BadgeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import static com.miviria.m1app.frgs.utils.FragUtils.FragID.*;
import static com.miviria.m1app.utils.consts.Consts.showDebug;

public class MWMainActivity extends AppCompatActivity {
	private static final String TAG = MWMainActivity.class.getSimpleName();
	private static final String CONTACTS_SCOPE = "https://www.googleapis.com/auth/contacts.readonly";
	private static final String SCOPE_FITNESS_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
	/**
	 * Request code shared by the Google sign-in intent and the Fit permission request;
	 * onActivityResult sends both results to handleSignInResult.
	 */
	private static final int REQUEST_OAUTH_REQUEST_CODE = 324;

	public GoogleSignInAccount getGoogleSignInAccount() {
		return googleSignInAccount;
	}

	/**
	 * Set by subscribe() or by a successful sign-in result; Fit history reads, the recording
	 * subscription and the step counter all use it, and subscriptionData returns early while it is
	 * null.
	 */
	private GoogleSignInAccount googleSignInAccount = null;

	public GoogleSignInClient getGoogleSignInClient() {
		return googleSignInClient;
	}

	/**
	 * Created in onCreate by initSignInClient, so after onCreate accessGoogleFit takes the
	 * subscribe path; signIn only builds it when it is still null.
	 */
	private GoogleSignInClient googleSignInClient = null;
	private FitnessStepCounter fitnessStepCounter = null;
	/**
	 * Becomes true only after the step recording subscription succeeds, and nothing here sets it
	 * back.
	 */
	private boolean subscribeFitness = false;
	/**
	 * Per-day step totals keyed by formatted date, recreated on each readFitness call and filled
	 * by tempFitnessData; jsonObjectFitnessHistory receives the same values.
	 */
	private JSONObject jsonObjectFitness = null;
	private JSONObject jsonObjectFitnessHistory = null;
	/**
	 * Label of the caller of readFitness; readFitnessDone picks the broadcast action from it.
	 */
	private String readFitnessFrom = null;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public boolean sendingInProgress;
	private Context mContext;
	/**
	 * True for 2000 ms after the first exit back press; a second press inside that window finishes
	 * the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	private RadioGroup radioGroup;
	private RadioButton wallButton, meButton, startButton, moreButton, radioButtonMall;

	private MwPref _pref;

	private String mRegistrationId = "";
	/**
	 * Counts delayed sync attempts made by initSyncHandler over the activity's life; it is never
	 * reset, so at most two delayed syncs ever run.
	 */
	private int syncTokenCount = 0;
	SyncRegistrationIdTask syncRegistrationIdTask;

	/**
	 * Fixed at false, so onBackPressed never routes the back key to
	 * GPSWatchFragment.confirmLeaveNew.
	 */
	private static final Boolean NEW_WATCH_HANDLE = Boolean.FALSE;

	private boolean isGCMReceiverRegistered = false;
	private BroadcastReceiver mGCMBroadcastReceiver;
	/**
	 * True from onCreate and onStart until onStop; while false, replaceFragment commits nothing
	 * and handleSendText retries once a second.
	 */
	private boolean isActive;

	/**
	 * Background looper thread created by startHandler and quit in onDestroy through stopHandler;
	 * _bg_h runs on it and _ui_h posts to the thread that created it.
	 */
	private HandlerThread _bg_ht;
	private Handler _bg_h;
	private Handler _ui_h;

	IntentFilter _upload_tr_filter;
	UploadTrReceiver _upload_tr_receiver;
	IntentFilter _update_ur_filter;
	UpdateUrReceiver _update_ur_receiver;

	private FbApi _fb_api = null;
	CallbackManager _callbackManager;
	/**
	 * Only saved to and restored from the instance-state bundle under PENDING_REQUEST_BUNDLE_KEY.
	 */
	private boolean _pend_request = false;
	static final String PENDING_REQUEST_BUNDLE_KEY = "FbActivity_pending_request";

	IntentFilter updateUIFilter;
	UpdateUIReceiver updateUIReceiver;

	IntentFilter intentFilterTakePicture;
	TakePictureReceiver takePictureReceiver;

	BadgeView badgeViewMore, badgeViewMall;
	/**
	 * Fragments in the order addFrag recorded them; every "top fragment" check in this class reads
	 * the last element.
	 */
	private ArrayList<Fragment> frags = new ArrayList<>();

	private BroadcastReceiver broadcastReceiverSportMode;
	private boolean isRegisterSportModeReceiver = false;

	/**
	 * Filled by handleSendText and read again in the name dialog callback, so a second share
	 * before that callback replaces both values.
	 */
	private String uploadFilePath = null, uploadFileName = null;
	private DBOsmTrack dbGpxTrack;
	public Integer totalStepsConvertedToFitcoin;

	private static final int FITCOINS_STEPS_CONVERSION = 100;
	private static OnDataPointListener stepListener;
	private static final int BUILD_TARGET = 29;

	public JSONObject getJsonObjectFitness() {
		return jsonObjectFitness;
	}
	public JSONObject getJsonObjectFitnessHistory() {
		return jsonObjectFitnessHistory;
	}
	public boolean isSubscribeFitness() {
		return subscribeFitness;
	}

	/**
	 * Null before startHandler and after stopHandler; messages posted to it are dispatched on
	 * msg.arg1 as described in startHandler.
	 */
	public Handler getBGHandler(){
		return _bg_h;
	}

	/**
	 * Recreated lazily on the main looper, so it stays usable after stopHandler cleared the field.
	 */
	public Handler getUIHandler(){
		if(_ui_h == null){
			_ui_h = new Handler(Looper.getMainLooper());
		}
		return _ui_h;
	}

	public MwPref getPref(){
		return _pref;
	}

	public FbApi getFBApi(){
		return _fb_api;
	}

	/**
	 * Creates the FbApi and its callback manager on first use and returns the same instance
	 * afterwards; once it exists onActivityResult forwards every result to it.
	 */
	public CallbackManager createCallbackManager(){
		if(_fb_api == null){
			_fb_api = new FbApi(this, _pref);
		}
		if(_callbackManager == null){
			_callbackManager = _fb_api.createCallbackManager();
		}
		return _callbackManager;
	}

	public void showMsg(String str){
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
	}

	public void showMsg(int sid){
		Toast.makeText(mContext, getString(sid), Toast.LENGTH_LONG).show();
	}

	/**
	 * Records frg once, so a repeated call does not duplicate it. Full-screen fragments hide the
	 * tab bar, and the drag icon is shown only for a non-personal HomeFragment; any other fragment
	 * clears it through showDragIcon(false).
	 */
	public void addFrag(Fragment frg){
		if(frags.contains(frg) == false){
			if(Consts.showDebug(1)) Log.d(TAG, "addFrag: " + frg);
			frags.add(frg);
		}

		// Fragments that cover the whole screen; for all others the tab bar keeps its current
		// visibility. removeFrag holds a wider list that shows the bar again.
		if(frg instanceof TrainingPlanDetailFragment || frg instanceof TrainingPlanSetupFragment
				|| frg instanceof PhotosFragment  || frg instanceof MapFragment
				|| frg instanceof SportPreFragment || frg instanceof TakePictureFragment
				|| frg instanceof RecordFragment || frg instanceof GarminConnectFragment
				|| frg instanceof PersonalEditFragment || frg instanceof GroupChallengeListFragment
				|| frg instanceof BestDocumentaryFragment || frg instanceof MyMessageFragment
				|| frg instanceof RaceInfoMoreFragment || frg instanceof RecordEventFragment
				|| frg instanceof RunsenseFragment || frg instanceof CategoryRankFragment
				|| frg instanceof WebFragment || frg instanceof NewShareFragment
				|| frg instanceof MwMallFragment || frg instanceof MwMallContentFragment
				|| frg instanceof MallProductDetailFragmentNew || frg instanceof RaceListFragmentNew
		){
			radioGroup.setVisibility(View.GONE);
		}

		boolean showDrag = frg instanceof HomeFragment && !((HomeFragment) frg)._is_personal_home;
		showDragIcon(showDrag);
	}

	/**
	 * Drops frg from the list, then sets tab-bar visibility for what is now beneath it. Listed
	 * fragments restore the bar, leaving the mall home also checks the me tab, and a mall page
	 * left on top hides the bar again. The drag icon is always requested afterwards, and
	 * showDragIcon applies it only when a non-personal HomeFragment is on top.
	 */
	public void removeFrag(Fragment frg){
		if(Consts.showDebug(1)) Log.d(TAG, "removeFrag: " + frg);
		frags.remove(frg);

		if(frg instanceof TrainingPlanDetailFragment || frg instanceof TrainingPlanSetupFragment
				|| frg instanceof PhotosFragment  || frg instanceof MapFragment
				|| frg instanceof SportPreFragment || frg instanceof TakePictureFragment
				|| frg instanceof GroupCreateFragment || frg instanceof GroupRankingFragment
				|| frg instanceof MyMessageFragment
				|| frg instanceof GroupInviteVerifyFragment || frg instanceof GroupInviteFragment
				|| frg instanceof GroupMembersFragment || frg instanceof GroupSetupFragment
				|| frg instanceof GroupNotificationFragment
				|| frg instanceof RecordFragment || frg instanceof MyRaceListFragment
				|| frg instanceof ShoesEditFragment || frg instanceof GoalEditFragment
				|| frg instanceof NormalSetupFragment || frg instanceof GarminConnectFragment
				|| frg instanceof GroupChallengeListFragment
				|| frg instanceof GroupChallengeDetailFragment
				|| frg instanceof BestDocumentaryFragment || frg instanceof ShoesFragment
				|| frg instanceof MedalFragment || frg instanceof SummaryYearFragment
				|| frg instanceof ConsecutiveSportFragment
				|| frg instanceof RaceDetailFragmentNew || frg instanceof RaceRatingFragmentNew
				|| frg instanceof RecordEventFragment
				|| frg instanceof PersonalEditFragment || frg instanceof SummaryInfoFragment
				|| frg instanceof RunsenseFragment || frg instanceof CategoryRankFragment
				|| frg instanceof MyMessageFragment || frg instanceof WebFragment
				|| frg instanceof WeightManageFragment
				|| frg instanceof RaceConditionFragment
				|| frg instanceof GroupAnnounceFragment
				|| frg instanceof EventShareFragment
				|| frg instanceof NewShareFragment
				|| frg instanceof MwMallFragment
				|| frg instanceof MyCouponsFragment
				|| frg instanceof MwMallContentFragment
				|| frg instanceof GPSWatchFragment
				|| frg instanceof ChatTakePictureFragment
				|| frg instanceof RaceListFragmentNew
				|| frg instanceof DebugFragment
				|| frg instanceof BikesFragment
				|| frg instanceof ReportPostFragment
		){
			radioGroup.setVisibility(View.VISIBLE);
			// Leaving the mall home moves the tab selection back to the me tab.
			if (frg instanceof MwMallFragment) {
				refreshRadioGroup(meButton);
			}
		}

		// Runs after the restore above, so a mall page that is now on top wins and keeps the bar
		// hidden.
		if (isCurrentAtMall()) {
			radioGroup.setVisibility(View.GONE);
		}

		showDragIcon(true);
	}

	/**
	 * Reuses a fragment already registered under the id's FragUtils name, otherwise builds one
	 * from obj_data, and does nothing if neither yields one. The id decides the back-stack and
	 * tab-bar rules. Tab visibility is posted to the UI thread even while inactive, but the
	 * transaction is committed only while isActive. Fragments are always added on top of
	 * mainLayout_content, never replaced, and commitAllowingStateLoss lets the commit go through
	 * after state was saved.
	 */
	public void replaceFragment(FragUtils.FragID id, boolean animate, boolean is_to_store, Object obj_data) {
		Fragment frg = this.getSupportFragmentManager().findFragmentByTag(FragUtils.getName(id));
		if(frg == null){
			frg = FragUtils.getFragment(id, obj_data);
		}
		if(frg == null) return;

		// Drag views are cleared before any new fragment goes in; addFrag or removeFrag decide
		// whether they come back.
		showDragIcon(false);

		boolean show_rb = false;
		switch(id) {
			// these frags should NOT store
			case LOGIN:
			case SIGNUP:
			case LOGIN_MW:
			case LOGIN_FB:
			case LOGIN_NEW:
			case VERIFY_MAIL:
			case VERIFY_CODE_NEW:
			{
				// Overrides the caller's is_to_store, so back can never return to a login or
				// verification screen.
				is_to_store = false;
				break;
			}

			// these frgs hide rb
			case GROUP_CREATE:
			case GROUP_CREATE_PRIVACY:
			case GROUP_FUNCTION_RANKING:
			case GROUP_FUNCTION_APPLICANT:
			case GROUP_FUNCTION_INVITE:
			case GROUP_FUNCTION_MEMBERS:
			case GROUP_FUNCTION_NOTIFICATION:
			case GROUP_FUNCTION_SETUP:
			case MY_RACES_LIST:
			case SHOES_EDIT:
			case GOAL_EDIT:
			case PERSONAL_EDIT:
			case GARMIN_CONNECT:
			case GROUP_FUNCTION_CHALLENGE_LIST:
			case CHALLENGE_DETAIL:
			case CHALLENGE_CREATE:
			case BEST_DOCUMENTARY:
			case NEW_SHOES:
			case NEW_SHOES_EDIT:
			case MEDAL:
			case MEDAL_MISSION:
			case SUMMARY_YEAR:
			case CONSECUTIVE_SPORT:
			case PRESENT_APP:
			case GPSWATCH:
			case CHAT_TAKE_PICTURE:
			case RACE_DETAIL_NEW:
			case RACE_RATING_LIST:
			case RACE_INFO_MORE:
			case RACE_RECORD_NEW:
			case RATING:
			case SHARE_SELECT:
			case SHARE_SELECT_NEW:
			case SHARE_TEXT_TO_FB:
			case RUNSENSE:
			case MESSAGE_NEW:
			case FEEDBACK:
			case WEIGHT_MANAGE:
			case GROUP_FUNCTION_ANNOUNCE:
			case EVENT_SHARE:
			case NEW_SHARE:
			case SETUP_RACE_CONDITION:
			case MW_MALL_DETAIL:
			case MW_MALL_MEMBER:
			case MW_MALL_ORDER_LIST:
			case MW_MALL_ORDER_DETAIL:
			case MW_MALL_GROUP_LIST:
			case MALL_CART:
			case MALL_BILLING_INFO:
			case MALL_BILLING_INFO_NEW:
			case MALL_PRODUCT_RATING:
			case MY_COUPONS:
			case MALL_SEARCH_PRODUCT:
			case MALL_CONTENT_LIST:
			case MALL_ORDER_DETAIL:
			case WATCH_SETTING_CONFIG:
			case WATCH_SETTING_CONFIG_DETAIL:
			case DEBUG_INFO:
			case WATCH_UPGRADE:
			case WATCH_SETTING_CONFIG_AUTO_LAP:
			case MY_BIKES:
			case SEARCH_PRODUCT_NEW:
			case MAP_OSM:
			case RETURN_ORDER:
			case USER_TERM:
			case REPORT_POST:
			case TERMS_AND_POLICIES:
			case MALL_ORDER_CONTENT:
			case SHIP_DETAIL:
			case SELECT_LOGIN_USER:
			case MW_MALL_WISH_LIST:
			// show_rb stays false, so these screens hide the tab bar, while is_to_store is kept as
			// the caller passed it.
			case RECORD:
				break;

			// these frgs should display rb
			case WALL:
			case START:
			case MORE_OPTION_NEW:
			case WORKOUT_SETUP_NEW:
			{
				// A top-level tab first empties the whole back stack so the new root sits alone;
				// this is skipped while inactive, matching the commit guard below.
				if(isActive) { getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); }
				show_rb = true;
				break;
			}

			case DASHBOARD:
			{
				// The cast is unconditional, so DASHBOARD must resolve to a HomeFragment; a
				// personal home is stacked on top without clearing the stack.
				if(isActive && !((HomeFragment) frg)._is_personal_home) {
					getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				show_rb = true;
				break;
			}

			default:
			{
				show_rb = true;
				break;
			}
		}

		// Copied into a final local so the posted Runnable can read it.
		final boolean radioShow = show_rb;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shown first and hidden second, so the bar ends VISIBLE exactly when radioShow is
				// true.
				radioGroup.setVisibility(View.VISIBLE);

				if (!radioShow) {
					radioGroup.setVisibility(View.GONE);
				}
			}
		});

		// The tab-bar change above still applies while inactive; only the fragment itself is
		// dropped.
		if(isActive == false) return;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!animate) {
			transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
		}
		transaction.add(R.id.mainLayout_content, frg);
		if (is_to_store) transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Runs once per thread lifetime: a second call while _bg_ht exists does nothing. Messages
	 * route on msg.arg1. Login and signup successes start push registration and open the
	 * dashboard, an expired signature logs out and restarts the app, and anything else goes to
	 * every tracked MWFragment whose msgId() equals msg.arg2.
	 */
	private void startHandler(){
		if(_bg_ht == null){
			_bg_ht = new HandlerThread("MWMainHandle");
			_bg_ht.start();
			if(_bg_h == null){
				_bg_h = new Handler(_bg_ht.getLooper()){
					@Override
					public void handleMessage(final Message msg){
						switch(msg.arg1){
							case MsgConsts.MSG_LOG_SUCCESS:
							case MsgConsts.MSG_FBLOGIN_SUCCESS:
							case MsgConsts.MSG_FBLOGIN_NEW:
							case MsgConsts.MSG_SIGNUP_SUCCESS:
							{
								Log.d(TAG, "Login success.");
								// Runs on the background thread, so the Handler that
								// initSyncHandler creates here posts to this looper.
								prepareRegistration();

								runOnUiThread(new Runnable() {
									@Override public void run() {
										// replaceFragment touches views and the fragment manager,
										// so it is moved to the main thread.
										replaceFragment(DASHBOARD, false, true, null);
									}
								});
								break;
							}
							case MsgConsts.MSG_SIGNATURE_EXPIRED:
							{
								runOnUiThread(new Runnable() {
									@Override public void run() {
										showMsg(R.string.account_check_failed_relogin);
									}
								});

								// relogin: log out and restart the activity
								_pref.setLogout();
								Intent intent = new Intent(MWMainActivity.this, MWMainActivity.class);
								// The alarm fires one second after the process ends with
								// System.exit, starting a fresh MWMainActivity that sees the
								// logged-out preferences.
								PendingIntent _iPending = Consts.genPendingIntent(MWMainActivity.this, 111, intent);
								AlarmManager _aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
								_aManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, _iPending);
								System.exit(0);

								break;
							}
							default:
							{
								// Walks from the top fragment down and delivers to every match,
								// not only the first.
								for(int i = frags.size() - 1; i >= 0; --i) {
									Fragment frg = frags.get(i);
									if(frg != null && frg instanceof MWFragment) {
										MWFragment mwFrg = (MWFragment) frg;
										if(mwFrg.msgId() == msg.arg2){
											mwFrg.msgDispatch(msg);
										}
									}
								}
								break;
							}
						}
					}
				};
			}
			// Bound to the calling thread's looper, which is the main thread when onCreate calls
			// this.
			_ui_h = new Handler();
		}
	}

	/**
	 * Quitting drops messages still queued on the background looper; the fields are cleared so
	 * getBGHandler returns null afterwards and a later startHandler builds a new thread.
	 */
	private void stopHandler(){
		if(_bg_ht != null){
			_bg_ht.quit();
			_bg_ht = null;
			_bg_h = null;
			_ui_h = null;
		}
	}

	/**
	 * The SDK is initialized before super.onCreate, ahead of any restored fragment. The restored
	 * back stack is emptied before the views are bound, and findViews and initViews must precede
	 * replaceFragment, which touches radioGroup. The first screen is login when logged out;
	 * otherwise it is the notification target from the extras, or the dashboard.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FacebookSdk.sdkInitialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		isActive = true;
		mContext = this;

		_pref = new MwPref(this);
		_fb_api = new FbApi(this, getPref());

		fixGoogleMapBug();

		// handle dynamic Link
		Intent intent = getIntent();
		if (intent != null) {
			handleDeepLink(intent);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setIcon(R.drawable.title_logo);
			ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
			ab.hide();
		}

		FragmentManager fm = MWMainActivity.this.getSupportFragmentManager();
		// Pops every restored entry synchronously so the first fragment added below starts on an
		// empty stack.
		while (fm.popBackStackImmediate()) {
			fm.executePendingTransactions();
		}

		findViews();
		initViews();

		// Started before any fragment is added, so getBGHandler already returns a handler when the
		// first fragment is created.
		startHandler();

		if(_pref.isLogin() == false){
			replaceFragment(LOGIN, true, true, null);
		}else{
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				parseExtraString(extras);
			} else {
				replaceFragment(DASHBOARD, true, true, null);
			}
			// Push registration here covers a user who is already logged in; a fresh login
			// triggers it through the background handler instead.
			checkToken();
		}

		// The upload, update and UI receivers are only built here; onResume registers them and
		// onPause unregisters them.
		_upload_tr_filter = new IntentFilter();
		_upload_tr_filter.addAction("upload_start");
		_upload_tr_filter.addAction("upload_finish");
		_upload_tr_filter.addAction("BC_ACTION_SHARE_FINISH");
		_upload_tr_filter.addAction("do_pop_up_event");
		_upload_tr_filter.addAction("do_cmd");
		_upload_tr_receiver = new UploadTrReceiver();

		_update_ur_filter = new IntentFilter();
		_update_ur_filter.addAction("update_data_finish");
		_update_ur_filter.addAction("update_goal_finish");
		_update_ur_filter.addAction("add_shoes_finish");
		_update_ur_filter.addAction("del_shoes_finish");
		_update_ur_filter.addAction("update_shoes_finish");
		_update_ur_filter.addAction("notification_viewed_finish");
		_update_ur_receiver = new UpdateUrReceiver();

		updateUIFilter = new IntentFilter();
		updateUIFilter.addAction("ACTION_FEEDBACK");
		updateUIFilter.addAction("PREF_UNREAD_NOTIFICATION");
		updateUIFilter.addAction("PREF_UNREAD_MESSAGE");
		updateUIFilter.addAction("PREF_CART_ITEMS_COUNT");
		updateUIFilter.addAction("ACTION_PUSH_MESSAGE");
		updateUIReceiver = new UpdateUIReceiver();

		intentFilterTakePicture = new IntentFilter();
		intentFilterTakePicture.addAction("PREF_SEND_CHAT_IMAGE");
		intentFilterTakePicture.addAction("PREF_CHOOSE_PHOTO");
		takePictureReceiver = new TakePictureReceiver();
		// Unlike the other three receivers, this one stays registered from here until onDestroy,
		// so photo results that arrive while the activity is paused are still delivered.
		ContextCompat.registerReceiver(this, takePictureReceiver, intentFilterTakePicture, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Permission group 1 is requested on every launch until granted; the outcome is
		// rebroadcast by onRequestPermissionsResult.
		if (!UtilsMgr.checkPermissions(mContext, 1)) {
			UtilsMgr.requestPermissions(mContext, 1);
		}

		// Sport mode receiver
		initSportModeReceiver();

		initSignInClient();
		test();
		parseLaunchAppLink();
	}

	/**
	 * Clears the delay flag first, then treats the launch intent's data URI as an app link; a
	 * launch without data leaves delayApi false.
	 */
	private void parseLaunchAppLink() {
		Consts.delayApi = false;
		Intent it = getIntent();
		if (it != null) {
			Uri uri = it.getData();
			parseAppLink(uri);
		}
	}

	/**
	 * The target defaults to the last path segment, but a "product-category" or "product" segment
	 * anywhere in the path overrides it, and the later of the two wins. For the path
	 * /product-category/shoes the target is "product-category" and the content is "shoes", and
	 * /store opens the mall home. With no path segments the target is null and the query
	 * parameters decide through deeplinkHandle; any other target is ignored.
	 */
	private void parseAppLink(Uri appLinkData) {
		if (appLinkData != null) {
			Log.e(TAG, "appLinkData>> " + appLinkData);

			List<String> pathSegmentList = appLinkData.getPathSegments();
			String to = appLinkData.getLastPathSegment();

			for (String s : pathSegmentList) {
				Log.e(TAG, "segment>> " + s);

				if (TextUtils.equals(s, "product-category")) {
					to = "product-category";
				} else if (TextUtils.equals(s, "product")) {
					to = "product";
				}
			}

			Log.e(TAG, "to>> " + to);

			if (to == null) {
				deeplinkHandle(appLinkData);
			} else {
				String contentStr = appLinkData.getLastPathSegment();

				if (TextUtils.equals(to, "store")) {
					delayApiSwitch();
					refreshRadioGroup(radioButtonMall);
					replaceFragment(MW_MALL, true, true, null);
				} else if (TextUtils.equals(to, "product-category")) {
					delayApiSwitch();
					toMallCategoryNew(contentStr);
				} else if (TextUtils.equals(to, "product")) {
					delayApiSwitch();
					toProductNew(contentStr);
				}
			}
		}
	}

	/**
	 * Raises Consts.delayApi for 3000 ms and lowers it on the calling thread's looper; each call
	 * schedules its own reset, so overlapping calls clear the flag 3 s after the first one.
	 */
	private void delayApiSwitch() {
		Consts.delayApi = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Consts.delayApi = false;
			}
		}, 3000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			handleDeepLink(intent);
		}
	}

	/**
	 * Asks Firebase Dynamic Links to resolve the intent asynchronously; the listeners are bound to
	 * this activity, so they are dropped once it stops. A resolved dynamic link is acted on only
	 * when it starts with the store query prefix. Without one, a custom-scheme openapp URI carries
	 * the real link in its url parameter, and any other data URI is parsed as an app link.
	 */
	private void handleDeepLink(@NonNull Intent intent) {
		Log.w(TAG, "handleDeepLink");

		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(intent)
				.addOnSuccessListener(this, pendingDynamicLinkData -> {
					Log.w(TAG, "getDynamicLink:onSuccess");

					Uri intentData = null;
					if (intent.getData() != null) {
						intentData = intent.getData();
					}

					if (pendingDynamicLinkData != null) {
						Uri data = pendingDynamicLinkData.getLink();
						if (data != null) {
							Log.w(TAG, "getDynamicLink:onSuccess data " + data.toString());

							// Dynamic links to anything other than the store query are only
							// logged.
							if (data.toString().startsWith("https://www.marathonsworld.com/store/?")) {
								deeplinkHandle(data);
							}
						} else {
							Log.e(TAG, "getLink null");
						}
					} else {
						Log.e(TAG, "pendingDynamicLinkData null");

						if (intentData != null) {
							if (intentData.toString().startsWith("mwapp://openapp/?")) {
								if (intentData.getQueryParameter("url") != null) {
									// getQueryParameter returns the decoded value, which is parsed
									// again so its own product, category or cart parameter drives
									// deeplinkHandle.
									String url = intentData.getQueryParameter("url");
									Uri data = Uri.parse(url);
									Log.e(TAG, "url>> " + url);
									deeplinkHandle(data);
								}
							} else {
								Log.e(TAG, "link>> " + intentData);
								if (intentData != null) {
									parseAppLink(intentData);
								}
							}
						} else {
							Log.e(TAG, "link null!");
						}
					}
				})
				.addOnFailureListener(this, e -> Log.w(TAG, "getDynamicLink:onFailure", e));
	}

	/**
	 * Checks the query parameters in a fixed order: product, then category, then cart, and opens
	 * the mall home when none is present. Product and cart stack the mall home first so back
	 * returns to it. A product id is wrapped into an "mwapp:" store command and sent through
	 * UtilsMgr.sendMwAppCmd.
	 */
	private void deeplinkHandle(Uri data) {
		delayApiSwitch();
		if (data.getQueryParameter("product") != null) {
			replaceFragment(MW_MALL, true, true, null);
			toProduct(data.getQueryParameter("product"));
		} else if (data.getQueryParameter("category") != null) {
			toMallCategory(data.getQueryParameter("category"));
		} else if (data.getQueryParameter("cart") != null) {
			replaceFragment(MW_MALL, true, true, null);
			replaceFragment(MALL_CART, true, true, null);
		} else {
			refreshRadioGroup(radioButtonMall);
			replaceFragment(MW_MALL, true, true, null);
		}
	}

	/**
	 * Runs on every onResume; a notice appears only when the task succeeds and upgradeNotice
	 * allows it.
	 */
	private void checkAppNeedUpgrade() {
		GetAppUpgradeNoticeTask getAppUpgradeNoticeTask = new GetAppUpgradeNoticeTask(mContext);
		getAppUpgradeNoticeTask.setTaskCallback(new GetAppUpgradeNoticeTask.TaskCallback() {
			@Override
			public void onFinish(boolean result, int versionState, String messageString, String updateUrl) {
				if (result) {
					Log.e(TAG, "getAppUpgradeNotice>> " + versionState + ", " + messageString + ", " + updateUrl);
					upgradeNotice(versionState, messageString, updateUrl);
				}
			}
		});
		getAppUpgradeNoticeTask.execute();
	}

	// versionState: 1 = warn (at most once a day), 2 = forced (opens Google Play)
	private void upgradeNotice(final int versionState, String messageString, String updateUrl) {
		// Any other state shows nothing. State 1 shows the dialog when no check was logged (time
		// 0) or Consts.dayDiff is above 1, so a dayDiff of exactly 1 still suppresses it. State 2
		// shows every time and opens the store page once the dialog is read. Showing the dialog
		// logs the current time, which restarts the state-1 window.
		if (versionState == 1 || versionState == 2) {
			boolean canShow = false;

			switch (versionState) {
				case 1:
					long checkAppVerTime = _pref.getCheckAppVerTime();
					int dayDiff = Consts.dayDiff(checkAppVerTime);
					if (checkAppVerTime == 0 || dayDiff > 1) {
						canShow = true;
					}
					break;
				case 2:
					canShow = true;
					break;
			}

			if (canShow) {
				_pref.logCheckAppVerTime();
				// mContext is this activity, set in onCreate, so the cast always holds.
				MWMainActivity mwMainActivity = (MWMainActivity) mContext;
				FragmentTransaction trans = mwMainActivity
						.getSupportFragmentManager()
						.beginTransaction();
				DialogFragmentMessage dialogFragment = new DialogFragmentMessage();

				dialogFragment.setDisplayContent(messageString);
				dialogFragment.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
					@Override
					public void messageReadDone() {
						if (versionState == 2) {
							toGooglePlay();
						}
					}
				});
				dialogFragment.show(trans, TAG);
			}
		}
	}

	/**
	 * Pinned to the Play Store package, so no app chooser appears.
	 */
	private void toGooglePlay() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.miviria.m1app"));
		intent.setPackage("com.android.vending");
		startActivity(intent);
	}

	private void getKeyHash() {
		UtilsMgr.getKeyHash(mContext);
	}

	/**
	 * Deletes ZoomTables.data from the app's files directory once per install; the "fixed" key in
	 * its own preferences file stops later launches from deleting it again, and delete() is
	 * harmless when the file is absent.
	 */
	private void fixGoogleMapBug() {
		Log.e(TAG, "fixGoogleMapBug");
		SharedPreferences googleBug = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
		Log.e(TAG, "googleBug");
		if (!googleBug.contains("fixed")) {
			final File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
			Log.e(TAG, "corruptedZoomTables: " + corruptedZoomTables);
			corruptedZoomTables.delete();
			googleBug.edit().putBoolean("fixed", true).apply();
			Log.e(TAG, "googleBug fixed");
		}
	}

	/**
	 * Listens on the local broadcast manager for PREF_REFRESH_SPORT_MODE and redraws the start tab
	 * icon; it stays registered until onDestroy.
	 */
	private void initSportModeReceiver() {
		broadcastReceiverSportMode = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String actionIntent = intent.getAction();
				if (showDebug(1)) Log.d(TAG, "onReceive: " + actionIntent);

				if (actionIntent != null && actionIntent.equals("PREF_REFRESH_SPORT_MODE")) {
					refreshRadioSportMode();
				}
			}
		};
		registerSportModeReceiver();
	}

	private void registerSportModeReceiver() {
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiverSportMode,
				new IntentFilter("PREF_REFRESH_SPORT_MODE"));

		isRegisterSportModeReceiver = true;
	}

	/**
	 * The flag makes repeated calls harmless and pairs with registerSportModeReceiver.
	 */
	private void unregisterSportModeReceiver() {
		if (isRegisterSportModeReceiver) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiverSportMode);
			isRegisterSportModeReceiver = false;
		}
	}

	/**
	 * Routes a launch from a push notification. FCM_TYPE and FCM_UID must both be non-empty, or
	 * the dashboard opens. FCM_UID must parse as an int because it is also the notification id
	 * cancelled first, and FCM_TYPE must parse as an int to pick a GCMNotification case. Most
	 * cases stack the dashboard first so back returns to it.
	 */
	private void parseExtraString(Bundle extras) {
		String gcmType = extras.getString("FCM_TYPE");
		String linkId = extras.getString("FCM_UID");
		String errorStr = extras.getString("errorStr");
		if (showDebug(1)) Log.d(TAG, "parseExtraString,gcmType: " + gcmType + ", linkId: " + linkId);

		if (errorStr != null && !errorStr.equals("")) {
			Toast.makeText(mContext, mContext.getString(R.string.wrong) + " : " + errorStr, Toast.LENGTH_LONG).show();
		}

		if(gcmType == null || gcmType.equals("") || linkId == null || linkId.equals(""))
		{
			replaceFragment(DASHBOARD, true, true, null);
			return;
		}

		// The notification that opened the app is removed before any routing.
		cancelNotification(mContext, linkId);

		PopupEvent popupEvent;
		switch(Integer.parseInt(gcmType))
		{
			case GCMNotification.CREATE_RECORD:
			case GCMNotification.NEW_COMMENT:
				replaceFragment(DASHBOARD, false, true, null);
				// Here linkId is the record id, boxed so the fragment receives an Integer.
				replaceFragment(RECORD, true, true, Integer.valueOf(linkId));
				_pref.resetNotificationId(linkId);
				break;
			case GCMNotification.EXPERIMENT_FEEDBACK:
				replaceFragment(DASHBOARD, true, true, null);
				// linkId is already known to be non-empty from the check above, so userWakeUp
				// always runs here.
				if(!linkId.equals("")) {
					userWakeUp();
				}
				break;
			// Only logged; no fragment is added for a club invitation, so the content area stays
			// empty.
			case GCMNotification.CLUB_INVITED:
				String clubId = extras.getString("FCM_UID");
				if (showDebug(1)) Log.d(TAG, "CLUB_INVITED: " + clubId);
				break;
			case GCMNotification.NEW_FASTEST_5K:
			case GCMNotification.NEW_FASTEST_10K:
			case GCMNotification.NEW_FASTEST_21K:
			case GCMNotification.NEW_FASTEST_42K:
			case GCMNotification.LONGEST_DISTANCE:
			case GCMNotification.LONGEST_TIME:
				// Missing int extras read as 0.
				int distance = extras.getInt("FCM_EXTRA_DISTANCE");
				int duration = extras.getInt("FCM_EXTRA_DURATION");
				int year = extras.getInt("FCM_EXTRA_YEAR");
				int month = extras.getInt("FCM_EXTRA_MONTH");

				popupEvent = new PopupEvent();
				popupEvent.setEventNum(String.valueOf(linkId));
				popupEvent.setDuration(duration);
				popupEvent.setDistance(distance);
				popupEvent.setYear(year);
				popupEvent.setMonth(month);

				replaceFragment(DASHBOARD, false, true, null);
				replaceFragment(RECORD_EVENT, true, true, popupEvent);
				_pref.resetNotificationId(linkId);

				break;
			case GCMNotification.MESSAGE_PUSH:
				// The channel arrives as a Parcelable extra and is handed to the message screen
				// unchanged.
				MyMessageChannel myMessageChannel = extras.getParcelable("FCM_MESSAGE_CHANNEL");

				replaceFragment(DASHBOARD, false, true, null);
				replaceFragment(MESSAGE_NEW, false, true, myMessageChannel);
				break;
			default:
				if(showDebug(1)) Log.d(TAG, "UNKNOWN: " + gcmType);
				replaceFragment(DASHBOARD, true, true, null);
				break;
		}
	}

	/**
	 * notifyId serves as both the notification id and, from Android O on, the channel id, so that
	 * per-notification channel is deleted as well; a non-numeric id throws NumberFormatException.
	 */
	private void cancelNotification(Context ctx, String notifyId) {
		Log.e(TAG, "cancelNotification: " + notifyId);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ns);
		notificationManager.cancel(Integer.valueOf(notifyId));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			notificationManager.deleteNotificationChannel(notifyId);
		}
	}

	/**
	 * Reports the wake-up to the server and only logs the result.
	 */
	private void userWakeUp() {
		ExperimentFeedbackTask experimentFeedbackTask = new ExperimentFeedbackTask(mContext);
		experimentFeedbackTask.setTaskCallback(new ExperimentFeedbackTask.TaskCallback() {
			@Override
			public void onFinish(boolean result) {
				Log.d(TAG, "ExperimentFeedbackTask result: " + result);
			}
		});
		experimentFeedbackTask.execute();
	}

	/**
	 * syncRegistrationId stores the registration time in seconds. Push registration is redone when
	 * no time was recorded or Consts.dayDiff reports 10 or more; a sync 3 days ago skips it, while
	 * one 12 days ago reruns it.
	 */
	private void checkToken() {
		boolean needSync = true;
		long getRegisterTime = _pref.getRegisterTime();
		Log.e(TAG, "getRegisterTime: " + getRegisterTime);
		if (getRegisterTime != 0) {
			int syncDay = Consts.dayDiff(getRegisterTime);
			Log.e(TAG, "syncDay: " + syncDay);
			if (syncDay < 10) {
				needSync = false;
			}
		}

		if (needSync) {
			prepareRegistration();
		}
	}

	/**
	 * Three paths run side by side. The FCM token fetch stores the token under registrationId and
	 * syncs it. A local receiver for registrationComplete is registered only while the token was
	 * never marked as sent. RegistrationIntentService starts as a foreground service when Play
	 * services are available.
	 */
	private void initGCMService() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();

						Log.e(TAG, "getToken>> " + token);
						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
						// apply updates the in-memory preferences at once, so the read in
						// syncRegistrationId right after sees this token.
						sharedPreferences.edit().putString("registrationId", token).apply();

						syncRegistrationId();
					}
				});

		mGCMBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				boolean sentToken = sharedPreferences.getBoolean("sentTokenToServerNew", false);
				if (showDebug(1)) Log.d(TAG, "GCM sentToken: " + sentToken);
			}
		};
		registerGCMReceiver();

		if (checkPlayServices()) {
			// Start the registration service
			Intent intent = new Intent(this, RegistrationIntentService.class);
			try {
				// A SecurityException from starting the service is printed and ignored, so the
				// token callback above still carries the sync.
				ContextCompat.startForegroundService(mContext, intent);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from checkToken and on login success; the second path runs on the background thread,
	 * so the retry Handler in initSyncHandler is bound to that looper.
	 */
	public void prepareRegistration() {
		Log.e(TAG, "prepareRegistration");
		initGCMService();
		initSyncHandler();
	}

	private void initSyncHandler() {
		// retry syncing the registration id after 5 s, at most twice
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The first delayed run makes the count 1 and syncs, the second makes it 2 and
				// syncs, and a third makes it 3 and stops, even if the token is still empty.
				syncTokenCount++;
				if (syncTokenCount < 3) {
					syncRegistrationId();
				}
			}
		}, 5000);
	}

	/**
	 * Skips registration once sentTokenToServerNew is true; isGCMReceiverRegistered records the
	 * outcome so unregisterGCMReceiver in onPause removes only what was added.
	 */
	private void registerGCMReceiver() {
		boolean sentToken = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("sentTokenToServerNew", false);
		Log.e(TAG, "registerGCMReceiver sentToken>> " + sentToken);
		if (!sentToken) {
			LocalBroadcastManager.getInstance(this).registerReceiver(mGCMBroadcastReceiver,
					new IntentFilter("registrationComplete"));
			isGCMReceiverRegistered = true;
		}
	}

	/**
	 * With no stored token it schedules another delayed attempt instead of syncing, and the count
	 * in initSyncHandler bounds those retries. A stored token records the current time in seconds
	 * for checkToken and starts the upload task, which is kept so onDestroy can cancel it.
	 */
	private void syncRegistrationId() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mRegistrationId = sharedPreferences.getString("registrationId", "");
		if (mRegistrationId.equals("")) {
			// token not available yet, try again later
			initSyncHandler();
			return;
		}

		_pref.setRegisterTime(System.currentTimeMillis() / 1000);
		Log.e(TAG, "syncRegistrationId>> " + mRegistrationId);
		syncRegistrationIdTask = new SyncRegistrationIdTask(mContext, mRegistrationId);
		syncRegistrationIdTask.execute();
	}

	/**
	 * Returns true only on SUCCESS. A problem the user can fix shows the Play services dialog, and
	 * an unfixable one finishes the activity; in both cases the registration service is not
	 * started.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Mirrors onResume: the three receivers registered there are removed here and the drag icon is
	 * cleared. The GCM receiver is removed only if it was registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MWApplication.activityPaused();
		showDragIcon(false);
		unregisterGCMReceiver();
		unregisterReceiver(_upload_tr_receiver);
		unregisterReceiver(_update_ur_receiver);
		unregisterReceiver(updateUIReceiver);
	}

	/**
	 * Runs only when a watch address is stored; the explicit broadcast to
	 * WakefulBroadcastReceiverSteps is posted to the main looper rather than sent inline.
	 */
	private void syncWatchStep() {
		if (_pref != null) {
			String connectAddress = _pref.getConnectAddress();
			Log.e(TAG, "syncWatchStep>> " + connectAddress);

			if (connectAddress != null && !TextUtils.isEmpty(connectAddress)) {
				Log.e(TAG, "syncWatchStep");
				Intent syncWatchIntent = new Intent(this, WakefulBroadcastReceiverSteps.class);
				new Handler(Looper.getMainLooper()).post(() -> {
					sendBroadcast(syncWatchIntent);
				});
			}
		}
	}

	/**
	 * Same guard and posting as syncWatchStep, addressed to WakefulBroadcastReceiverEpo.
	 */
	private void wakeupEpo() {
		if (_pref != null) {
			String connectAddress = _pref.getConnectAddress();
			Log.e(TAG, "getConnectAddress: " + connectAddress);

			if (connectAddress != null && !TextUtils.isEmpty(connectAddress)) {
				Log.e(TAG, "wakeupEpo");
				Intent wakeupEpoIntent = new Intent(this, WakefulBroadcastReceiverEpo.class);
				new Handler(Looper.getMainLooper()).post(() -> {
					sendBroadcast(wakeupEpoIntent);
				});
			}
		}
	}

	private void unregisterGCMReceiver() {
		if (isGCMReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMBroadcastReceiver);
			isGCMReceiverRegistered = false;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Consts.isAttached is a process-wide flag tracking whether this activity's window is
		// attached.
		Consts.isAttached = false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Consts.isAttached = true;
	}

	/**
	 * A null, finishing or destroyed activity all count as destroyed; isDestroyed is consulted
	 * only from API 17 on.
	 */
	public static boolean isDestroy(Activity activity) {
		if (activity == null ||
				activity.isFinishing() ||
				(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
			return true;
		}
		return false;
	}

	/**
	 * Receivers are registered before any upload starts. A running TrackRecordingService hands the
	 * session to WorkoutActivity and finishes this activity. Otherwise unconverted GPS tracks
	 * become trainings before checkUploadTr looks for pending uploads.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		MWApplication.activityResumed();
		refreshDisplayInfo();

		ContextCompat.registerReceiver(this, _upload_tr_receiver, _upload_tr_filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, _update_ur_receiver, _update_ur_filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, updateUIReceiver, updateUIFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		if (checkTrackRecordingService() == true) {
			prepareWorkout();
		} else {
			checkTracks();
			checkUploadTr();
		}

		refreshBadgeView();

		checkAppNeedUpgrade();
	}

	private void syncEpo() {
		String epoPath = _pref.getM1Folder() + File.separator + "EPO.zip";
		FileDownloader fileDownloader = new FileDownloader();
		fileDownloader.downloadFile("https://www.marathonsworld.com/download/SonyEpo/EPO.zip", epoPath, new FileDownloader.DownloadCallback() {
			@Override
			public void onDownloadComplete() {
				Log.e(TAG, "onDownloadComplete");
			}

			@Override
			public void onDownloadFailed() {
				Log.e(TAG, "onDownloadFailed");
			}
		});

		try {
			DownloadFIleTask fileTask = new DownloadFIleTask(_pref, "https://www.marathonsworld.com/download/SonyEpo/EPO.zip");
			fileTask.execute().get(30000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses one counter across calls but registers its data listener on every call; the daily
	 * totals its callback reports are stored through updateDailyStep.
	 */
	private void initFitnessStepCounter() {
		Log.e(TAG, "initFitnessStepCounter: " + googleSignInAccount);
		if (fitnessStepCounter == null) {
			fitnessStepCounter = new FitnessStepCounter(this, googleSignInAccount);
		}
		fitnessStepCounter.registerFitnessDataListener();

		// dailySteps are delivered through initCallback
		fitnessStepCounter.initCallback(dailySteps -> {
			updateDailyStep(dailySteps);
		});
	}

	private void updateDailyStep(long dailySteps) {
		Log.e(TAG, "updateDailyStep>> " + dailySteps);
		if (_pref != null) {
			// The second argument is only a caller label for setDailyStep.
			_pref.setDailyStep(dailySteps, TAG + " L:1179");
		}
	}

	/**
	 * Turns the newest recorded track into a training when it has none yet: either no training
	 * exists, or the last track id is greater than the track id of the last training. With last
	 * track 42 and the last training on track 41, track 42 is converted; with no track at all it
	 * returns.
	 */
	private void checkTracks() {
		MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(this);

		if (myTracksProviderUtils != null) {
			long lastTrainingId = myTracksProviderUtils.getLastTrainingId();
			Training training = myTracksProviderUtils.getTraining(lastTrainingId);
			Track lastTrack = myTracksProviderUtils.getLastTrack();
			boolean needUpload = false;
			if (lastTrack == null) {
				return;
			}
			long lastTrackId = lastTrack.getId();

			if (training == null) {
				Log.e("DebugUpload", "checkTracks first track");
				needUpload = true;
			} else {
				long lastTrainingTrackId = training.getTrackId();
				if (lastTrackId > lastTrainingTrackId) {
					Log.e("DebugUpload", "checkTracks lastTrackId: " + lastTrackId + ", lastTrainingTrackId: " + lastTrainingTrackId);
					needUpload = true;
				}
			}

			Log.e("DebugUpload", "checkTracks needUpload: " + needUpload);
			if (needUpload) {
				trackToTraining(myTracksProviderUtils, lastTrack);
			}
		}
	}

	/**
	 * Builds a local training from the track's totals and the user's current workout settings,
	 * inserts it, and copies the new row id back onto the object.
	 */
	private void trackToTraining(MyTracksProviderUtils myTracksProviderUtils, Track lastTrack) {
		Log.e("DebugUpload", "trackToTraining");
		myTracksProviderUtils.getTrackPoints(lastTrack, -1);

		long ckTimeStamp = lastTrack.getCkTimeStamp();
		TrainingRecord trainingRecord = new TrainingRecord();
		Training training = new Training(0);
		trainingRecord._date_time_utc = lastTrack.getStartTime();
		// Total time divided by 1000 gives the stored interval.
		trainingRecord._time_interval = lastTrack.getTotalTime() / 1000;
		// Rounded to two decimals: 5234 m gives 5.234 km, times 100 is 523.4, which rounds to 523,
		// so 5.23 km is stored.
		trainingRecord._distance_km = Math.round(lastTrack.getTotalDistance() / 1000.0 * 100.0) / 100.0;
		trainingRecord._status = 0;
		// A zero distance is stored as 0.0001 km instead of 0.
		if (trainingRecord._distance_km == 0) {
			trainingRecord._distance_km = 0.0001;
		}
		// Status always ends as 1; the 0 set above is overwritten.
		trainingRecord._status = 1;

		int workoutTypeSelected = _pref.getGPSWorkoutTypeSelected();
		int workoutCondType = _pref.getWorkoutCondType();

		training.setWorkoutType(workoutTypeSelected);
		training.setCondType(workoutCondType);
		training.setTimeDiff(Consts.getCurrentTimeDiff());
		training.setDateTime(trainingRecord._date_time_utc);
		training.setDistance(trainingRecord._distance_km);
		training.setInterval(trainingRecord._time_interval);
		training.setStatus(trainingRecord._status);
		training.setWeather(trainingRecord._weather);
		training.setPlace(trainingRecord._place);
		training.setViewLevel(_pref.getUserPrivacy());
		training.setShoesId(trainingRecord._shoed_id);
		training.setDescription(trainingRecord._description);

		training.setTrackId(lastTrack.getId());
		training.setTrTimeStamp(ckTimeStamp);

		if (showDebug(1)) Log.e("DebugUpload", "setDistance>> " + trainingRecord._distance_km + ", setInterval>> " + trainingRecord._time_interval);
		myTracksProviderUtils.insertTraining(training);

		// Relies on the row just inserted being the newest training.
		long lastTrainingId = myTracksProviderUtils.getLastTrainingId();
		training.setId(lastTrainingId);

		if (showDebug(1)) Log.e("DebugUpload", "checkTracks insertTraining lastTrackId>> " + lastTrack.getId());
	}

	/**
	 * finish() removes this activity from the task so back from the workout screen does not return
	 * to it.
	 */
	private void prepareWorkout() {
		Intent workoutIntent = new Intent(this, WorkoutActivity.class);
		startActivity(workoutIntent);
		finish();
	}

	/**
	 * Matches the service by its fully qualified class name, so a renamed service class needs this
	 * string changed too.
	 */
	private boolean checkTrackRecordingService() {
		return GdService.isServiceRunning("com.miviria.m1app.services.TrackRecordingService", this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (showDebug(1)) Log.e(TAG, "*** onStart ***");
		isActive = true;
	}

	/**
	 * Clears isActive first, so later replaceFragment calls commit nothing. Watch step sync and
	 * wake-up are skipped while the photo picker is open and when permission group 102 or 101 is
	 * missing.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (showDebug(1)) Log.e(TAG, "*** onStop ***");
		isActive = false;

		if (Consts.choosePhoto) return;

		if (!UtilsMgr.checkPermissions(mContext, 102)) {
			return;
		}

		if (!UtilsMgr.checkPermissions(mContext, 101)) {
			return;
		}

		syncWatchStep();
		wakeupEpo();
	}

	/**
	 * Tears down what onCreate and the fitness flow set up: the background thread, a pending token
	 * sync, the photo receiver, the sport-mode receiver and the step counter. Glide requests are
	 * paused only when this runs on the main thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (showDebug(1)) Log.e(TAG, "*** onDestroy ***");
		stopHandler();

		// sync reg id
		if (syncRegistrationIdTask != null) {
			syncRegistrationIdTask.cancel(true);
		}

		unregisterReceiver(takePictureReceiver);

		unregisterSportModeReceiver();

		if (Util.isOnMainThread()) {
			Glide.with(getApplicationContext()).pauseRequests();
		}

		unregisterFitness();
	}

	/**
	 * Consts.choosePhoto is raised so onStop skips the watch sync while the picker covers this
	 * activity; the result returns under request code 20001.
	 */
	public void sendChoosePhotoIntent() {
		Consts.choosePhoto = true;
		if (showDebug(1)) Log.e(TAG, "sendChoosePhotoIntent>> " + 20001);
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photoPickerIntent, 20001);
	}

	/**
	 * Every result first goes to the callback manager when one exists. A picked image (20001) is
	 * resolved to a file path, through Consts.getImageUri first on Android R and later, and
	 * rebroadcast as PREF_CHOOSE_PHOTO; a null path drops it. Results for
	 * REQUEST_OAUTH_REQUEST_CODE go to handleSignInResult whatever the resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (showDebug(1)) Log.e(TAG, "onActivityResult requestCode>> " + requestCode + ", resultCode>> " + resultCode);
		if (_callbackManager != null) {
			_callbackManager.onActivityResult(requestCode, resultCode, intent);
		}

		if (requestCode == 20001 && resultCode == RESULT_OK
				&& null != intent && intent.getData() != null) {
			Uri selectedImageUri = intent.getData();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				selectedImageUri = Consts.getImageUri(mContext, selectedImageUri);

				String filePath = Consts.getPath(MWMainActivity.this, selectedImageUri);
				if (filePath != null) {
					broadChoosePhoto(filePath);
				}
			} else {
				String filePath = Consts.getPath(MWMainActivity.this, selectedImageUri);

				if (filePath != null) {
					broadChoosePhoto(filePath);
				}
			}
		}

		if (requestCode == REQUEST_OAUTH_REQUEST_CODE) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
			handleSignInResult(task);
		}
	}

	/**
	 * TakePictureReceiver, registered for this action in onCreate, passes the file to the top
	 * fragment.
	 */
	private void broadChoosePhoto(String filePath) {
		if (showDebug(1)) Log.e(TAG, "check frags>> "+ frags);
		Intent i = new Intent();
		i.setAction("PREF_CHOOSE_PHOTO");
		i.putExtra("PREF_CHOOSE_PHOTO", filePath);
		MWMainActivity.this.sendBroadcast(i);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		_pend_request = savedInstanceState.getBoolean(PENDING_REQUEST_BUNDLE_KEY, _pend_request);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, _pend_request);
	}

	void findViews() {
		radioGroup = (RadioGroup) findViewById(R.id.mainLayout_radioGroup);
		wallButton = (RadioButton) findViewById(R.id.mainLayout_wallButton);
		meButton = (RadioButton) findViewById(R.id.mainLayout_meButton);
		startButton = (RadioButton) findViewById(R.id.mainLayout_startButton);
		moreButton = (RadioButton) findViewById(R.id.mainLayout_moreButton);
		radioButtonMall = (RadioButton) findViewById(R.id.mainLayout_mall);
	}

	/**
	 * Each tab checks itself and opens its root fragment. The empty StateListDrawable replaces the
	 * default radio indicator, and the badges attach to the more and mall tabs.
	 */
	void initViews() {
		refreshRadioSportMode();

		wallButton.setButtonDrawable(new StateListDrawable());
		wallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshRadioGroup(wallButton);
				replaceFragment(WALL, true, true, null);
			}
		});

		meButton.setButtonDrawable(new StateListDrawable());
		meButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshRadioGroup(meButton);
				replaceFragment(DASHBOARD, true, true, null);
			}
		});

		startButton.setButtonDrawable(new StateListDrawable());
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshRadioGroup(startButton);
				replaceFragment(WORKOUT_SETUP_NEW, true, true, null);
			}
		});

		moreButton.setButtonDrawable(new StateListDrawable());
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshRadioGroup(moreButton);
				replaceFragment(MORE_OPTION_NEW, true, true, null);
			}
		});

		radioButtonMall.setButtonDrawable(new StateListDrawable());
		radioButtonMall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshRadioGroup(radioButtonMall);
				replaceFragment(MW_MALL, true, true, null);
			}
		});

		badgeViewMore = new BadgeView(mContext, moreButton);
		badgeViewMall = new BadgeView(mContext, radioButtonMall);
	}

	/**
	 * Sport mode 1 shows the cycling start icon and any other value the default one; bounds must
	 * be set by hand because setCompoundDrawables uses the drawable's existing bounds.
	 */
	private void refreshRadioSportMode() {
		int iconRes = R.drawable.main_tab_start_button_icon;
		if (_pref.getUserSportMode() == 1) {
			iconRes = R.drawable.main_tab_start_cycling;
		}
		Drawable top = ContextCompat.getDrawable(mContext,
				iconRes);
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		startButton.setCompoundDrawables(null, top, null, null);
	}

	/**
	 * The more and mall tabs are unchecked directly; then the group is cleared and the chosen tab
	 * checked on the UI thread.
	 */
	private void refreshRadioGroup(final RadioButton radioButton) {
		moreButton.setChecked(false);
		radioButtonMall.setChecked(false);

		runOnUiThread(new Runnable() {
			@Override public void run() {
				radioGroup.clearCheck();
				radioButton.setChecked(true);
			}
		});
	}

	/**
	 * With one or no back-stack entries the double-press exit runs. Otherwise the top tracked
	 * fragment decides: base tabs exit, a record edit whose _back_num is not 100 asks for
	 * confirmation, an open source image in messages closes, and the mall home returns to the
	 * dashboard. Anything else pops one entry.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();

		if(count > 1) {
			Fragment frg = null;
			if(frags.size() > 0){
				frg = frags.get(frags.size() - 1);
			}

			// isBaseFragment has already run exitHandle when it returns true.
			if(isBaseFragment(frg) == true){
				return;
			}

			if(frg != null && frg instanceof RecordEditFragment && ((RecordEditFragment)frg)._back_num != 100){
				((RecordEditFragment) frg).confirmLeaveNew();
				return;
			}

			if(frg instanceof GPSWatchFragment && NEW_WATCH_HANDLE){
				Log.d(TAG, "GPSWatchFragment catch back");
				((GPSWatchFragment) frg).confirmLeaveNew();
				return;
			}

			if (frg instanceof MyMessageFragment && MyMessageFragment.isDisplaySourceImage) {
				((MyMessageFragment) frg).hideSourceImage();
			} else if (frg instanceof MwMallFragment) {
				replaceFragment(DASHBOARD, false, true, null);
			} else {
				if (frg instanceof ShareSelectFragmentNew) {
					// Clearing the record-finished flag keeps checkUploadTr from reopening the
					// share screen.
					_pref.setRecordFinishStatus(false);
				}

				fm.popBackStackImmediate();
			}
		} else {
			exitHandle();
		}
	}

	/**
	 * Always records the request in Consts.showDrag but touches views only while the back stack is
	 * non-empty. Hiding removes drag views from the first tracked HomeFragment; showing affects
	 * only a non-personal HomeFragment on top.
	 */
	private void showDragIcon(boolean show) {
		Consts.showDrag = show;
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			if (show == false) {
				for (Fragment fragment : frags) {
					if (fragment instanceof HomeFragment) {
						((HomeFragment) fragment).removeDragViews();
						break;
					}
				}

				return;
			}

			Fragment frg = null;
			if(frags.size() > 0){
				frg = frags.get(frags.size() - 1);
			} else {
				return;
			}

			if(frg != null && frg instanceof HomeFragment) {
				HomeFragment hf = (HomeFragment) frg;
				if (!hf._is_personal_home) {
					hf.showDragIcon();
				}
			}
		}
	}

	/**
	 * True only with more than one back-stack entry and a mall page on top. As a side effect it
	 * resets the mall home's bottom state when MwMallFragment is on top.
	 */
	private boolean isCurrentAtMall() {
		boolean isAtMall = false;
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (showDebug(1)) Log.d(TAG, "getBackStackEntryCount: " + count);
		if(count > 1) {
			Fragment frg = null;
			if(frags.size() > 0){
				frg = frags.get(frags.size() - 1);
			}
			if (showDebug(1)) Log.d(TAG, "fragment: " + frg);

			if (frg instanceof MWFragment) {
				if (frg instanceof MwMallFragment
						|| frg instanceof MwMallMemberFragment
						|| frg instanceof MallOrderListFragment
						|| frg instanceof MallProductDetailFragmentNew
						|| frg instanceof MallCartFragment
						|| frg instanceof MallBillingInfoFragment
						|| frg instanceof MallBillingInfoFragmentNew
						|| frg instanceof MallProductRatingFragment
						|| frg instanceof MwMallMemberFragment
						|| frg instanceof MallSearchFragment
						|| frg instanceof MallContentListFragment
						|| frg instanceof MwMallContentFragment
						|| frg instanceof MallOrderDetailFragment
						|| frg instanceof OrderContentFragment) {
					isAtMall = true;
					if (frg instanceof MwMallFragment) {
						((MwMallFragment) frg).resetBottomStatus();
					}
				}
			}
		}

		if (showDebug(1)) Log.d(TAG, "isCurrentAtMall: " + isAtMall);

		return isAtMall;
	}

	/**
	 * Root tabs count as base pages, except a personal HomeFragment, which behaves like a pushed
	 * page. Returning true also triggers exitHandle.
	 */
	private Boolean isBaseFragment(Fragment currentFragment) {
		if (showDebug(1)) Log.d(TAG, "currentFragment: " + currentFragment);
		if (currentFragment instanceof MWFragment) {
			MWFragment currentMwFrag = (MWFragment) currentFragment;
			if(currentMwFrag instanceof WallFragment
					|| currentMwFrag instanceof HomeFragment
					|| currentMwFrag instanceof MoreOptionFragmentNew
					|| currentMwFrag instanceof WorkoutSetupFragmentNew
			){
				if (currentMwFrag instanceof HomeFragment && ((HomeFragment) currentMwFrag)._is_personal_home) {
					return false;
				}

				exitHandle();
				return true;
			}
		}

		return false;
	}

	/**
	 * The first press shows a hint and arms the flag for 2000 ms; a second press within that
	 * window clears the drag views and finishes.
	 */
	private void exitHandle() {
		if (doubleBackToExitPressedOnce) {
			showDragIcon(false);
			finish();
			return;
		}

		doubleBackToExitPressedOnce = true;
		Toast.makeText(this, mContext.getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	// long press on volume down takes a screenshot
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the long-press down event is consumed; short presses and all other keys go to the
		// default handling.
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (action == KeyEvent.ACTION_DOWN ) {
				if (event.isLongPress()) {
					takeScreenshot();
					return true;
				}
			}
			return super.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * A second route to the screenshot, for long presses the framework reports through this
	 * callback.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			takeScreenshot();
			return true;
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}

	/**
	 * Writes a JPEG at quality 90 named by the current epoch second into the screenshot folder, so
	 * two shots within one second share a file name and the second overwrites the first. Failures
	 * are only printed.
	 */
	void takeScreenshot() {
		Screenshot screenshot = new Screenshot(this);
		Bitmap bitmap = screenshot.snap();
		if (bitmap != null) {
			String imageFolderPath = _pref.getScrrenshotSubFolder();
			long timeInSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
			String imagePath = imageFolderPath + File.separator + String.valueOf(timeInSeconds) + ".jpg";
			File imageF = new File(imagePath);

			try {
				OutputStream fout = new FileOutputStream(imageF);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				fout.flush();
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When the provider reports pending uploads it starts the uploader. If the last recorded
	 * session was outdoors and marked finished, it also opens the share screen for the newest
	 * training.
	 */
	public void checkUploadTr() {
		MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(this);
		if (myTracksProviderUtils.needToUpload()) {
			TrUploaderTask trUploaderTask = new TrUploaderTask(this, TAG);
			trUploaderTask.execute();

			SportFragment.TrackData trackData = Consts.getTrackData();
			if (trackData != null && !trackData.isIndoor && _pref.getRecordFinishStatus()) {
				prepareNewShare();
			}
		}
	}

	/**
	 * Server record id of the last uploaded training; the callers check that the stored id is
	 * non-zero first.
	 */
	private String getLastUploadTrainingRecordId() {
		long id = _pref.getLastUploadTrainingId();
		Training training = MyTracksProviderUtils.Factory.get(mContext).getTraining(id);

		String rid = training.getRid();
		Log.d(TAG, "getLastUploadTrainingRecordId>> " + rid);
		return rid;
	}

	/**
	 * Fetches events for the last uploaded training, then clears the stored id one second later
	 * regardless of the task, so later broadcasts do not repeat the lookup.
	 */
	private void popupEvent() {
		if (_pref.getLastUploadTrainingId() != 0) {
			Training training = MyTracksProviderUtils.Factory.get(mContext).getTraining(_pref.getLastUploadTrainingId());
			if (training != null) {
				new GetEventTask(mContext, training.getRid(), getPref()).execute();
			}
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "popupEvent setLastUploadTrainingId 0");
				_pref.setLastUploadTrainingId(0);
			}
		}, 1000);
	}

	/**
	 * Opens share selection for the newest local training, only if one exists.
	 */
	private void prepareNewShare() {
		MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(mContext);
		Training training = myTracksProviderUtils.getTraining(myTracksProviderUtils.getLastTrainingId());
		if (_pref != null && training != null) {
			replaceFragment(SHARE_SELECT_NEW, true, true, training);
		}
	}

	/**
	 * A pushed message updates the open chat room, reloads the channel list, or otherwise
	 * refetches unread counts for the badges.
	 */
	private void checkMessageRoomNew(MyMessageChannel channel) {
		if (frags != null && frags.size() > 0) {
			Fragment fragment = frags.get(frags.size() -1);
			if (fragment instanceof MyMessageFragment) {
				((MyMessageFragment)fragment).checkRoomForUpdateNew(channel);
			} else if (fragment instanceof MessageListFragment) {
				((MessageListFragment)fragment).getMessageChannels();
			} else {
				getMessageUnread(fragment);
			}
		}
	}

	/**
	 * Counts unread messages across the fetched channels, stores the count and redraws the badges;
	 * a MoreOptionFragmentNew passed in also refreshes its own badge.
	 */
	public void getMessageUnread(final Fragment frg) {
		GetMessageChannelTask getMessageChannelTask = new GetMessageChannelTask(mContext, false);
		getMessageChannelTask.setTaskCallback(new GetMessageChannelTask.TaskCallback() {
			@Override
			public void onFinish(Boolean result, ArrayList<MyMessageChannel> messageChannelArrayList) {
				int messageCount = MyMessageChannel.getUnreadCount(messageChannelArrayList);
				refreshMessageBadgeView(messageCount);

				if (frg instanceof MoreOptionFragmentNew) {
					((MoreOptionFragmentNew)frg).refreshMessageBadgeView();
				}
			}
		});
		getMessageChannelTask.execute();
	}

	private void refreshMessageBadgeView(int count) {
		MwPref.unreadMessageCount = count;
		refreshBadgeView();
	}

	/**
	 * Each badge is hidden first and shown again only for a positive count, so a zero clears it.
	 * The counts come from MwPref's static counters, which the receivers update.
	 */
	private void refreshBadgeView() {
		int badgeCounts = MwPref.getBadgeNumber();

		badgeViewMore.hide();
		if (badgeCounts > 0) {
			badgeViewMore.setText(String.valueOf(badgeCounts));
			badgeViewMore.setBackgroundResource(R.drawable.ic_dot_red);
			badgeViewMore.show();
		}

		int cartCount = MwPref.getBadgeNumberCart();

		badgeViewMall.hide();
		if (cartCount > 0) {
			badgeViewMall.setText(String.valueOf(cartCount));
			badgeViewMall.setBackgroundResource(R.drawable.ic_dot_red);
			badgeViewMall.show();
		}

		if (frags != null && frags.size() > 0) {
			for (Fragment fragment : frags) {
				if (fragment instanceof MoreOptionFragmentNew) {
					((MoreOptionFragmentNew) fragment).refreshMessageBadgeView();
					break;
				}
			}
		}
	}

	// Handles web links and "mwapp:" JSON commands
	private void cmdHandle(String cmdInfo) {
		// Web and line links open in an external app. After "mwapp:" (six characters) the rest
		// must be a JSON object with a cmd field. A missing or unknown cmd shows the update-app
		// toast, malformed JSON is only printed, and any other prefix is ignored.
		if (showDebug(1)) Log.e(TAG, "cmdHandle>> " + cmdInfo);

		if (cmdInfo.startsWith("http://") || cmdInfo.startsWith("https://")
				|| cmdInfo.startsWith("line://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cmdInfo));
			startActivity(intent);
			return;
		} else if (cmdInfo.startsWith("mwapp:")) {
			try {
				String cmdStr = cmdInfo.substring(6);
				JSONObject cmdObj = new JSONObject(cmdStr);

				if (!cmdObj.isNull("cmd")) {
					String cmd = cmdObj.optString("cmd");
					boolean auth;

					switch (cmd) {
						case "store":
							if (!cmdObj.isNull("id") && !cmdObj.isNull("type")) {
								MallProduct product = new MallProduct();
								// getInt throws JSONException for a non-numeric id, which ends the
								// whole command.
								product.setId(cmdObj.getInt("id"));
								product.setType(cmdObj.getString("type"));
								replaceFragment(MW_MALL_GROUP_LIST, true, true, product);
							}

							// Checked independently of the block above, so a command with id, type
							// and product opens two screens.
							if (!cmdObj.isNull("product")) {
								MallProduct product = new MallProduct();
								product.setId(cmdObj.getInt("product"));
								product.setType("product");
								replaceFragment(MW_MALL_DETAIL, true, true, product);
							}
							break;
						case "webview":
							if (!cmdObj.isNull("url")) {
								// url_encode takes precedence over url, and auth equal to 1 asks
								// for an authenticated address.
								if (!cmdObj.isNull("url_encode")) {
									auth = false;
									if (!cmdObj.isNull("auth") && cmdObj.optInt("auth") == 1) {
										auth = true;
									}

									replaceFragment(WEB, true, true, _pref.generateUrl(cmdObj.optString("url_encode"), auth));
								} else {
									String url;
									if (!cmdObj.isNull("auth") && cmdObj.optInt("auth") == 1) {
										url = UtilsMgr.genUrlWithAuth(cmdObj.optString("url"), _pref);
									} else {
										url = cmdObj.optString("url");
									}

									// params is itself a JSON string. Each pair is appended with
									// "?" while the URL has no query yet and with "&" after that,
									// rechecked for every key, so /a with {k:1,m:2} becomes
									// /a?k=1&m=2. Values are appended in their string form.
									if (!cmdObj.isNull("params")) {
										JSONObject params = new JSONObject(cmdObj.getString("params"));
										Iterator<String> iterator = params.keys();
										while (iterator.hasNext()) {
											String key = iterator.next();
											Object value = params.get(key);

											Set<String> qNames = UtilsMgr.getQueryParameterNames(url);
											if (qNames != null && qNames.size() == 0) {
												url = url + "?";
												url = url + key + "=" + value;
											} else {
												url = url + "&";
												url = url + key + "=" + value;
											}
										}
									}

									replaceFragment(WEB, true, true, url);
								}
							}
							break;
						case "clubview":
							if (!cmdObj.isNull("clubid")) {
								replaceFragment(GROUP_DETAIL_NEW, true, true, cmdObj.optString("clubid"));
							}
							break;
						case "clubChallenges":
							if (!cmdObj.isNull("clubid")) {
								replaceFragment(GROUP_FUNCTION_CHALLENGE_LIST, true, true, cmdObj.optString("clubid"));
							}
							break;
						case "groupAnnounce":
							if (!cmdObj.isNull("clubid")) {
								replaceFragment(GROUP_FUNCTION_ANNOUNCE, true, true, cmdObj.optString("clubid"));
							}
							break;
						case "challenge":
							if (!cmdObj.isNull("challenge_id")) {
								replaceFragment(CHALLENGE_DETAIL, true, true, cmdObj.optString("challenge_id"));
							}
							break;
						case "personal":
							if (!cmdObj.isNull("uid")) {
								String uid = cmdObj.getString("uid");

								// The friend's home opens only after the profile lookup succeeds.
								GetFriendInfoTask getFriendInfoTask = new GetFriendInfoTask(mContext, uid);
								getFriendInfoTask.setupTaskCallback(new GetFriendInfoTask.TaskCallback() {
									@Override
									public void onFinish(boolean result, Friend friend) {
										if (result) {
											replaceFragment(DASHBOARD, true, true, friend);
										}
									}
								});
								getFriendInfoTask.execute();
							}
							break;
						case "racerating":
							if (!cmdObj.isNull("raceid")) {
								replaceFragment(RACE_RATING_LIST, true, true, cmdObj.optString("raceid"));
							}
							break;
						case "racelist":
							if (!cmdObj.isNull("date")) {
								replaceFragment(RACE_LIST, true, true, cmdObj.optString("date"));
							}
							break;
						case "traindetail":
							if (!cmdObj.isNull("rid")) {
								replaceFragment(RECORD, true, true, cmdObj.optInt("rid"));
							}
							break;
						case "racedetail":
							if (!cmdObj.isNull("raceid")) {
								replaceFragment(RACE_DETAIL_NEW, true, true, cmdObj.optString("raceid"));
							}
							break;
						case "shoppingCart":
							replaceFragment(MW_MALL, true, true, null);
							replaceFragment(MALL_CART, true, true, null);
							break;
						case "close":
							FragmentManager fragmentManager = getSupportFragmentManager();
							if (fragmentManager != null) {
								fragmentManager.popBackStackImmediate();
							}
							break;
						case "versionCheck":
							if (!cmdObj.isNull("version_gcm")) {
								int version_gcm = cmdObj.optInt("version_gcm");
								// The stored version code must be a numeric string; only a larger
								// version_gcm prompts the update.
								int currentVersion = Integer.parseInt(_pref.getVersionCode());
								if (version_gcm > currentVersion) {
									updateAppDialog();
								}
							}
							break;
						case "category":
							if (!cmdObj.isNull("id") && !cmdObj.isNull("type")) {
								MallProduct product = new MallProduct();
								product.setId(cmdObj.getInt("id"));
								product.setType(cmdObj.getString("type"));
								product.setName(cmdObj.getString("name"));

								Log.e(TAG, "cmdHandle>> " + "MW_MALL_GROUP_LIST 1");
								// The mall home is stacked first so back from the list returns to
								// it.
								replaceFragment(MW_MALL, true, true, null);
								replaceFragment(MW_MALL_GROUP_LIST, true, true, product);
							}
							break;
						case "product":
							if (!cmdObj.isNull("id") && !cmdObj.isNull("type")) {
								MallProduct product = new MallProduct();
								product.setId(cmdObj.getInt("id"));
								product.setType(cmdObj.getString("type"));
								replaceFragment(MW_MALL, true, true, null);
								replaceFragment(MW_MALL_DETAIL, true, true, product);
							}
							break;
						case "getAppLog":
							Log.e(TAG, "prepare upload log to server.");
							break;

						case "recordMonthSummary":
							if (!cmdObj.isNull("uid") && !cmdObj.isNull("year") && !cmdObj.isNull("month")) {
								RecordSummaryData summaryData = new RecordSummaryData();
								summaryData._personal_id = cmdObj.getInt("uid");
								summaryData._is_personal = _pref.getUserProfile().uid.equals(cmdObj.getString("uid")) ? false: true;
								summaryData._user_profile = _pref.getUserProfile();
								summaryData.year = cmdObj.getInt("year");
								summaryData.month = cmdObj.getInt("month");
								summaryData.type = 2;

								replaceFragment(SUMMARY_SELECT, true, true, summaryData);
							}
							break;
						case "message":
							if (!cmdObj.isNull("id") && !cmdObj.isNull("type")) {
								MyMessageChannel myMessageChannel = new MyMessageChannel(cmdObj.optLong("id"));
								myMessageChannel.setChannelType(cmdObj.optLong("type"));

								replaceFragment(MESSAGE_NEW, true, true, myMessageChannel);
							}
							break;
						default:
							Toast.makeText(mContext, mContext.getString(R.string.please_update_application), Toast.LENGTH_LONG).show();
							break;
					}
					return;

				} else {
					Toast.makeText(mContext, mContext.getString(R.string.please_update_application), Toast.LENGTH_LONG).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	private void updateAppDialog() {
		MWMainActivity mwMainActivity = (MWMainActivity) mContext;
		FragmentTransaction trans = mwMainActivity
				.getSupportFragmentManager()
				.beginTransaction();
		SimpleConfirmDialogFragment simpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
		simpleConfirmDialogFragment.setDisplayContent(mContext.getString(R.string.please_update_application), null, null);
		simpleConfirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
			@Override
			public void onClick(boolean confirmed) {
				if (confirmed) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.miviria.m1app"));
					startActivity(intent);
				}
			}
		});
		simpleConfirmDialogFragment.show(trans, TAG);
	}

	/**
	 * Appends auth, token and uid as a UTF-8 form-encoded query behind a "?", so the URL passed in
	 * must not already carry a query.
	 */
	public String getBoardUrlWithAuth(String url) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("auth", MwBase.getAuth()));
		params.add(new BasicNameValuePair("token", MwBase.getToken(_pref.getSignature(), _pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _pref.getUid()));
		String param = URLEncodedUtils.format(params, "UTF-8");

		url += "?" + param;
		return url;
	}

	/**
	 * Measures the default display only while either stored dimension is still 0, so later size
	 * changes are not picked up.
	 */
	public void refreshDisplayInfo() {
		if (_pref != null) {
			if (_pref.getDisplayWidth() == 0.0 || _pref.getDisplayHeight() == 0.0) {
				DisplayMetrics display = new DisplayMetrics();
				MWMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(display);
				_pref.refreshDisplayMetrics(display);
			}
		}
	}

	/**
	 * The result is false if any permission was denied and true otherwise, including for an empty
	 * grantResults array.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e(TAG, "onRequestPermissionsResult requestCode: " + requestCode);

		boolean requestResult = true;
		for (int i = 0; i < grantResults.length; i++) {
			Log.e(TAG, "grantResults "+ i + "\t" + ">> " + grantResults[i]);
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				requestResult = false;
			}
		}

		broadcastPermissionResult(requestCode, requestResult);
	}

	/**
	 * Sent one second later from the main looper as BC_ACTION_PERMISSION, carrying requestCode and
	 * requestResult so the requesting screen can tell its own request apart.
	 */
	private void broadcastPermissionResult(final int requestCode, final boolean requestResult) {
		Log.e(TAG, "broadcastPermissionResult "+ requestCode + " >> " + requestResult);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent();
				i.setAction("BC_ACTION_PERMISSION");
				i.putExtra("requestCode", requestCode);
				i.putExtra("requestResult", requestResult);
				MWMainActivity.this.sendBroadcast(i);
			}
		}, 1000);
	}

	/**
	 * Refreshes the profile after data changes. notification_viewed_finish refreshes the first
	 * HomeFragment found anywhere in the list; the other actions do so only when a HomeFragment is
	 * the bottom entry.
	 */
	public class UpdateUrReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			int i;
			Fragment fragment;

			switch (action) {
				case "notification_viewed_finish":
					if(frags.size() > 0) {
						for (i = 0; i < frags.size(); i++) {
							fragment = frags.get(i);
							if (fragment instanceof HomeFragment) {
								((HomeFragment) fragment).requeryUserProfile();
								break;
							}
						}
					}
					break;
				default:
					if(frags.size() > 0) {
						fragment = frags.get(0);
						if (fragment instanceof HomeFragment) {
							((HomeFragment) fragment).requeryUserProfile();
						}
					}
					break;
			}
		}
	}

	/**
	 * Registered only between onResume and onPause. Upload or share completion is routed by the
	 * top fragment: home refreshes and leaves its uploading state, the photo and share screens
	 * reload the uploaded record, and anything else shows event popups. do_cmd forwards cmd_info
	 * to cmdHandle.
	 */
	public class UploadTrReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			switch (action) {
				case "upload_finish":
				case "BC_ACTION_SHARE_FINISH":
					if(frags.size() > 0){
						Fragment fragment = frags.get(frags.size() - 1);

						if(fragment instanceof HomeFragment){
							HomeFragment homeFragment = (HomeFragment)fragment;
							homeFragment.requeryUserProfile();
							homeFragment.enableUploading(false);
						} else if(fragment instanceof TakePictureFragment){
							TakePictureFragment takePictureFragment = (TakePictureFragment)fragment;
							// Only while an upload id is still stored; popupEvent clears it one
							// second after running.
							if (_pref.getLastUploadTrainingId() != 0) {
								takePictureFragment.refreshTraining(getLastUploadTrainingRecordId());
							}
						} else if (fragment instanceof ShareSelectFragmentNew) {
							ShareSelectFragmentNew shareSelectFragmentNew = (ShareSelectFragmentNew)fragment;
							if (_pref.getLastUploadTrainingId() != 0) {
								shareSelectFragmentNew.refreshTraining(getLastUploadTrainingRecordId());
							}
						} else {
							popupEvent();
						}
					}
					break;
				case "do_pop_up_event":
					popupEvent();
					break;
				case "do_cmd":
					String cmdInfo = intent.getStringExtra("cmd_info");
					cmdHandle(cmdInfo);
					break;
			}

		}
	}

	/**
	 * Hands a captured or picked photo to the top fragment. For PREF_SEND_CHAT_IMAGE the extra
	 * under the action name is a file name in the app's external Pictures folder, and the sender's
	 * PREF_FROM_FRAG_NAME must match the top fragment's TAG, except on the wall. PREF_CHOOSE_PHOTO
	 * carries a full path and is ignored unless it names an existing file.
	 */
	public class TakePictureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (showDebug(1)) Log.e(TAG, "onReceive>> " + action);

			if (action != null) {
				if (action.equals("PREF_SEND_CHAT_IMAGE")) {
					String checkFragName = intent.getStringExtra("PREF_FROM_FRAG_NAME");
					if (showDebug(1)) Log.e(TAG, "onReceive checkFragName>> " + checkFragName);
					if (checkFragName != null) {
						String fileName = intent.getStringExtra(action);
						if (showDebug(1)) Log.e(TAG, "onReceive fileName>> " + fileName);

						final String transferToFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + fileName;
						Log.e(TAG, "transferToFile>> " + transferToFile);
						final File photoFile = new File(transferToFile);
						if (frags != null && frags.size() > 0){
							Fragment fragment = frags.get(frags.size() - 1);

							// Both the type and the sender's TAG must match, so a photo taken for
							// another screen is not delivered to this one.
							if (fragment instanceof PersonalSummaryFragment && checkFragName.equals(PersonalSummaryFragment.TAG)) {
								((PersonalSummaryFragment)fragment).prepareLeaveComment(null, photoFile);
							}else if (fragment instanceof MyMessageFragment && checkFragName.equals(MyMessageFragment.TAG)) {
								((MyMessageFragment)fragment).postFileMessage(photoFile);
							} else if (fragment instanceof PersonalEditFragment && checkFragName.equals(PersonalEditFragment.TAG)) {
								((PersonalEditFragment)fragment).refreshPersonalPhoto(photoFile);
							} else if(fragment instanceof NewShareFragment && checkFragName.equals(NewShareFragment.TAG)) {
								((NewShareFragment)fragment).addToPhoto(photoFile);
							} else if(fragment instanceof RecordFragment && checkFragName.equals(RecordFragment.TAG)) {
								((RecordFragment)fragment).prepareLeaveComment(null, photoFile);
							} else if(fragment instanceof RaceRecordEditFragmentNew && checkFragName.equals(RaceRecordEditFragmentNew.TAG)) {
								((RaceRecordEditFragmentNew)fragment).addToPhoto(photoFile);
							} else if(fragment instanceof WallFragment) {
								((WallFragment)fragment).prepareLeaveComment(null, photoFile);
							}
						}
					}
				} else if(action.equals("PREF_CHOOSE_PHOTO")) {
					String filePath = intent.getStringExtra(action);
					if (showDebug(1)) Log.e(TAG, "onReceive filePath>> " + filePath);
					File photoFile = new File(filePath);
					if (photoFile.isFile()) {
						if (frags != null && frags.size() > 0) {
							Fragment fragment = frags.get(frags.size() - 1);
							if (showDebug(1)) Log.e(TAG, "Fragment>> " + fragment);
							if (fragment instanceof PersonalSummaryFragment) {
								((PersonalSummaryFragment)fragment).prepareLeaveComment(null, photoFile);
							} else if (fragment instanceof MyMessageFragment) {
								((MyMessageFragment)fragment).postFileMessage(photoFile);
							} else if (fragment instanceof PersonalEditFragment) {
								((PersonalEditFragment)fragment).refreshPersonalPhoto(photoFile);
							} else if(fragment instanceof NewShareFragment) {
								((NewShareFragment)fragment).addToPhoto(photoFile);
							} else if(fragment instanceof RecordFragment) {
								((RecordFragment)fragment).prepareLeaveComment(null, photoFile);
							} else if(fragment instanceof RaceRecordEditFragmentNew) {
								((RaceRecordEditFragmentNew)fragment).addToPhoto(photoFile);
							} else if(fragment instanceof GroupCreateFragment) {
								((GroupCreateFragment)fragment).refreshBackgroundPhoto(photoFile.getAbsolutePath());
							} else if(fragment instanceof GroupSetupFragment) {
								((GroupSetupFragment)fragment).refreshBackgroundPhoto(photoFile.getAbsolutePath());
							} else if(fragment instanceof WallFragment) {
								((WallFragment)fragment).prepareLeaveComment(null, photoFile);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Each count action copies its int extra into a static MwPref counter and redraws the badges;
	 * ACTION_PUSH_MESSAGE instead routes the pushed channel through checkMessageRoomNew.
	 */
	public class UpdateUIReceiver extends BroadcastReceiver {
		private final String TAG = UpdateUIReceiver.class.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_FEEDBACK")) {
				MwPref.numFeedbackComment = intent.getExtras().getInt("ACTION_FEEDBACK");
				refreshBadgeView();
			}

			if (action.equals("PREF_UNREAD_NOTIFICATION")) {
				MwPref.unreadNotificationCount = intent.getExtras().getInt("PREF_UNREAD_NOTIFICATION");
				refreshBadgeView();
			}

			if (action.equals("PREF_UNREAD_MESSAGE")) {
				MwPref.unreadMessageCount = intent.getExtras().getInt("PREF_UNREAD_MESSAGE");
				refreshBadgeView();
			}

			if (action.equals("PREF_CART_ITEMS_COUNT")) {
				MwPref.cartItemsCount = intent.getExtras().getInt("PREF_CART_ITEMS_COUNT");
				refreshBadgeView();
			}

			if (action.equals("ACTION_PUSH_MESSAGE")) {
				MyMessageChannel messageChannel = (MyMessageChannel) intent.getExtras().getParcelable("FCM_MESSAGE_CHANNEL");
				checkMessageRoomNew(messageChannel);
			}
		}
	}

	/**
	 * Read access to raw and aggregated step deltas; subscribe checks the account against exactly
	 * these options.
	 */
	private FitnessOptions getFitnessSignInOptions() {
		return FitnessOptions.builder()
				.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
				.addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
				.build();
	}

	/**
	 * Requests the Fit activity read scope and the email on the default sign-in; signIn builds the
	 * same options.
	 */
	private void initSignInClient() {
		Log.e(TAG, "DebugGoogle initSignInClient");
		googleSignInClient = GoogleSignIn.getClient(MWMainActivity.this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestScopes(new Scope(SCOPE_FITNESS_ACTIVITY_READ))
						.requestEmail()
						.build());
	}

	private void toShoppingCart() {
		try {
			JSONObject cartJSONObject = new JSONObject();
			cartJSONObject.put("cmd", "shoppingCart");
			cartJSONObject.put("auth", "0");

			String cartCmd = "mwapp:" + cartJSONObject.toString();
			UtilsMgr.sendMwAppCmd(mContext, cartCmd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Wraps the product as an "mwapp:" store command and sends it through UtilsMgr.sendMwAppCmd.
	 */
	private void toProduct(String product) {
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("cmd", "store");
			jsonObject.put("auth", "0");
			jsonObject.put("product", product);
			String productCmd = "mwapp:" + jsonObject.toString();
			UtilsMgr.sendMwAppCmd(mContext, productCmd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Opens a product detail by name with id 0, stacked on the mall home.
	 */
	private void toProductNew(String product) {
		Log.e(TAG, "toProductNew>> " + product);
		MallProduct mallProduct = new MallProduct();
		mallProduct.setId(0);
		mallProduct.setType("product");
		mallProduct.setName(product);
		replaceFragment(MW_MALL, true, true, null);
		replaceFragment(MW_MALL_DETAIL, true, true, mallProduct);
	}

	/**
	 * Wraps the category as an "mwapp:" category command with an empty name and sends it through
	 * UtilsMgr.sendMwAppCmd.
	 */
	public void toMallCategory(String category) {
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("cmd", "category");
			jsonObject.put("auth", "0");
			jsonObject.put("type", "category");
			jsonObject.put("id", category);
			jsonObject.put("name", "");
			String categoryCmd = "mwapp:" + jsonObject.toString();
			UtilsMgr.sendMwAppCmd(mContext, categoryCmd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Opens a category list by name with id 0, stacked on the mall home.
	 */
	public void toMallCategoryNew(String category) {
		Log.e(TAG, "toMallCategoryNew>> " + category);
		MallProduct mallProduct = new MallProduct();
		mallProduct.setId(0);
		mallProduct.setType("category");
		mallProduct.setName(category);
		replaceFragment(MW_MALL, true, true, null);
		replaceFragment(MW_MALL_GROUP_LIST, true, true, mallProduct);
	}

	/**
	 * Signs in only when no client exists; otherwise subscribe checks the Fit permissions.
	 */
	public void accessGoogleFit() {
		if (googleSignInClient == null) {
			signIn();
		} else {
			subscribe();
		}
	}

	/**
	 * The result returns to onActivityResult under REQUEST_OAUTH_REQUEST_CODE.
	 */
	private void signIn() {
		Log.e(TAG, "DebugGoogle signIn");
		googleSignInClient = GoogleSignIn.getClient(MWMainActivity.this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestScopes(new Scope(SCOPE_FITNESS_ACTIVITY_READ))
						.requestEmail()
						.build());
		startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_OAUTH_REQUEST_CODE);
	}

	/**
	 * The account is derived from the Fit options. Missing permissions start a request whose
	 * result returns to onActivityResult; when they are already granted the subscription starts at
	 * once.
	 */
	public void subscribe() {
		Log.e(TAG, "DebugGoogle subscribe");
		FitnessOptions fitnessOptions = getFitnessSignInOptions();
		googleSignInAccount = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
		Log.e(TAG, "googleSignInAccount>> " + googleSignInAccount);

		if (!GoogleSignIn.hasPermissions(googleSignInAccount, fitnessOptions)) {
			Log.e(TAG, "requestPermissions");
			GoogleSignIn.requestPermissions(this, REQUEST_OAUTH_REQUEST_CODE, googleSignInAccount, fitnessOptions);
		} else {
			subscriptionData();
		}
	}

	// Reads daily step totals of the last 30 days; the startTime argument is not used
	public void readFitness(long startTime, String requestSource) {
		// The range runs from the start of the day 2592000 s (30 × 86400) back to now and is
		// bucketed by one day. Both maps are recreated and seeded with 0 for the first day before
		// the read, and the current time in seconds is saved as the user starting date.
		readFitnessFrom = requestSource;
		jsonObjectFitness = new JSONObject();
		jsonObjectFitnessHistory = new JSONObject();

		startTime = Consts.getDayStartTimeInMillis(System.currentTimeMillis() / 1000 - 2592000L);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);
		Date dateStart = cal.getTime();
		Log.e(TAG, "readFitness startTime: " + startTime + ", dateStart" + dateStart);

		String dateStr = Consts.getDateFormatWithType(cal.getTimeInMillis() / 1000, 10);
		tempFitnessData(dateStr, 0);

		long endTime = System.currentTimeMillis();
		_pref.setUserStartingDate(endTime / 1000);

		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		Log.d(TAG, "Range Start: " + dateFormat.format(startTime));
		Log.d(TAG, "Range End: " + dateFormat.format(endTime));
		Log.d(TAG, "startTime: " + startTime + ", endTime: " + endTime);

		DataReadRequest readRequest = new DataReadRequest.Builder()
				.aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
				.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
				.bucketByTime(1, TimeUnit.DAYS)
				.build();

		readFitnessData(readRequest);
	}

	/**
	 * Failures are only logged, so no done broadcast is sent for them.
	 */
	private void readFitnessData(DataReadRequest fitnessDataRequest) {
		Fitness.getHistoryClient(this, googleSignInAccount)
				.readData(fitnessDataRequest)
				.addOnSuccessListener(dataReadResponse -> getDataSetsFromBucket(dataReadResponse))
				.addOnFailureListener(e -> Log.e(TAG, "failed to get history", e));
	}

	/**
	 * Handles both sign-in and Fit permission results; an ApiException is only logged and leaves
	 * the account as it was.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> task) {
		Log.e(TAG, "handleSignInResult task: " + task);
		try {
			googleSignInAccount = task.getResult(ApiException.class);
			if (googleSignInAccount != null) {
				subscriptionData();
			}
		} catch (ApiException e) {
			Log.w(TAG, "handleSignInResult:error", e);
		}
	}

	/**
	 * Needs an account; it starts the recording subscription for step deltas and then the live
	 * step counter.
	 */
	private void subscriptionData() {
		Log.e(TAG, "subscriptionData");
		if (googleSignInAccount == null) {
			Log.e(TAG, "DebugGoogle error! googleSignInAccount null");
			return;
		}
		subscribe(DataType.TYPE_STEP_COUNT_DELTA);
		initFitnessStepCounter();
	}

	/**
	 * On success it marks the subscription both in the field and in MwPref; a failure is only
	 * printed.
	 */
	private void subscribe(DataType dataType) {
		Log.e(TAG, "DebugGoogle subscribe: " + dataType);
		Fitness.getRecordingClient(this, googleSignInAccount)
				.subscribe(dataType)
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						Log.e(TAG, "DebugGoogle subscribe: " + dataType + " onSuccess.");
						subscribeFitness = true;
						_pref.scribeFitnessOk();
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						Log.e(TAG, "DebugGoogle subscribe: " + dataType + " onFailure.");
						e.printStackTrace();
					}
				});
	}

	/**
	 * Parses every data set of every day bucket, then broadcasts completion; a response with no
	 * buckets sends nothing.
	 */
	@SuppressWarnings("deprecation")
	public void getDataSetsFromBucket(DataReadResponse dataReadResponse) {
		if (dataReadResponse.getBuckets().size() > 0) {
			Log.d(TAG, "Number of returned buckets of DataSets is: " + dataReadResponse.getBuckets().size());
			for (Bucket bucket : dataReadResponse.getBuckets()) {
				List<DataSet> dataSets = bucket.getDataSets();
				for (DataSet dataSet : dataSets) {
					parseDataSet(dataSet);
				}
			}
			readFitnessDone();
		}
	}

	/**
	 * StepsHistoryFragment gets PREF_READ_FITNESS_HISTORY_DONE and every other caller
	 * PREF_READ_FITNESS_DONE, both on the local broadcast manager.
	 */
	private void readFitnessDone() {
		Log.e(TAG, "readFitnessDone >> " + readFitnessFrom);
		Intent intent = new Intent();
		switch (readFitnessFrom) {
			case "StepsHistoryFragment":
				intent.setAction("PREF_READ_FITNESS_HISTORY_DONE");
				break;
			default:
				intent.setAction("PREF_READ_FITNESS_DONE");
				break;
		}

		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Each data point's steps field is added to the day of its start time, keyed by date format
	 * type 10, and zero counts are skipped. For a step_count.delta data set, the last steps value
	 * read is also stored as the daily step.
	 */
	private void parseDataSet(DataSet dataSet) {
		int steps = 0;
		for (DataPoint dataPoint : dataSet.getDataPoints()) {
			Log.d(TAG, "Data point:");
			Log.d(TAG, "\tType: " + dataPoint.getDataType().getName());

			long dpStartTime = dataPoint.getStartTime(TimeUnit.SECONDS);
			long dpEndTime = dataPoint.getEndTime(TimeUnit.SECONDS);

			long dateTaken = dpStartTime;

			String dateStr = Consts.getDateFormatWithType(dateTaken, 10);

			Log.d(TAG,"\tdpStartTime: " + Consts.getDateFormatWithType(dpStartTime, 1));
			Log.d(TAG,"\tdpEndTime: " + Consts.getDateFormatWithType(dpEndTime, 1));

			for (Field field : dataPoint.getDataType().getFields()) {
				Log.d(TAG, "\tfield: " + field.getName() +
						", value: " + dataPoint.getValue(field));

				if (field.getName().equals("steps")) {
					steps = dataPoint.getValue(field).asInt();
				}
			}
			if (steps > 0) {
				tempFitnessData(dateStr, steps);
			}
		}

		if (dataSet.getDataType().getName().equals("com.google.step_count.delta")) {
			if (_pref != null) {
				_pref.setDailyStep(steps, TAG + " L:2726");
			}
		}
	}

	/**
	 * Adds steps to any value already stored for the date, so several points on one day sum up:
	 * 1200 then 300 stores 1500. Both maps receive the same total.
	 */
	private void tempFitnessData(String dateStr, long steps) {
		try {
			if (!jsonObjectFitness.isNull(dateStr)) {
				long tempStep = jsonObjectFitness.getLong(dateStr);
				steps += tempStep;
			}

			Log.d(TAG, "DebugFitness put: " + dateStr + ", " + steps);
			jsonObjectFitness.put(dateStr, steps);
			jsonObjectFitnessHistory.put(dateStr, steps);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void unregisterFitness() {
		if (fitnessStepCounter != null) {
			fitnessStepCounter.unregisterFitness();
		}
	}

	/**
	 * Imports a shared track file, re-posting itself every second while the activity is inactive.
	 * The file comes from the intent data or EXTRA_STREAM. Content URIs are copied into a temp
	 * file, and other schemes use the path directly. The file name without its extension prefills
	 * a name dialog, and the entered or default name is uploaded with putHikingTrack.
	 */
	public void handleSendText(final Intent intent) {
		if (!isActive) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					handleSendText(intent);
				}
			}, 1000);

			return;
		}

		Uri uri = intent.getData();
		if (uri == null) {
			Bundle extras = intent.getExtras();
			uri = (Uri) extras.get(Intent.EXTRA_STREAM);
			Log.e(TAG, "EXTRA_STREAM");
		}

		// A SecurityException when taking the persistable grant is printed and the import
		// continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Log.e(TAG, "takePersistableUriPermission");
			try {
				mContext.getContentResolver().takePersistableUriPermission(
						uri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				uploadFileName = MyFileUtils.getFileDisplayNameFromUri(this, uri);
			} else {
				String filePath = MyFileUtils.getPath(mContext, uri);
				if (!TextUtils.isEmpty(filePath)) {
					uploadFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				}
			}

			File file = null;
			try {
				// copy the shared content into a temp file
				file = File.createTempFile("123", "gpx");
				// The temp suffix has no dot, so the name simply ends in gpx; the stream is copied
				// in 1024-byte chunks until read returns nothing more.
				InputStream input = getContentResolver().openInputStream(uri);
				OutputStream output = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = input.read(buffer)) > 0) {
					output.write(buffer, 0, bytesRead);
				}
				output.close();
				input.close();

				Log.e(TAG, "file.size: " + file.length());
				uploadFilePath = file.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "file auth is: " + uri.getAuthority());
			uploadFilePath = uri.getPath();

			String filePath = MyFileUtils.getPath(mContext, uri);
			if (!TextUtils.isEmpty(filePath)) {
				uploadFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			}
		}

		Log.e(TAG, "uploadFilePath>> " + uploadFilePath);

		if (uploadFileName != null) {
			// Removes only the last extension: run.gpx becomes run and a.b.gpx becomes a.b.
			uploadFileName = uploadFileName.replaceFirst("[.][^.]+$", "");
		}

		Log.e(TAG, "uploadFileName>> " + uploadFileName);
		FragmentTransaction trans = ((MWMainActivity) mContext)
				.getSupportFragmentManager()
				.beginTransaction();
		DialogFragmentEditText dialogFragmentEditText = new DialogFragmentEditText();
		dialogFragmentEditText.setContentText(mContext.getString(R.string.item_import_gpx_name));
		if (uploadFileName != null) {
			dialogFragmentEditText.setContentHint(uploadFileName);
		}
		dialogFragmentEditText.setCancelable(false);
		dialogFragmentEditText.setEnterListener(new DialogFragmentEditText.EnterListener() {
			@Override
			public void enterFinished(String content) {
				Log.e(TAG, "enterFinished>> " + content);
				// An empty entry falls back to the file name.
				String contentTitle = !TextUtils.isEmpty(content) ? content : uploadFileName;
				putHikingTrack(contentTitle, uploadFilePath);
			}

			@Override
			public void cancel() {
				Log.e(TAG, "cancel");
			}
		});
		dialogFragmentEditText.show(trans, TAG);
	}

	/**
	 * Only a successful upload continues to uploadDone.
	 */
	private void putHikingTrack(String trackTitle, String filePath) {
		PutHikingTrackTask putHikingTrackTask = new PutHikingTrackTask(mContext, filePath, trackTitle);
		putHikingTrackTask.setupTaskCallback(new PutHikingTrackTask.TaskCallback() {
			@Override
			public void onFinish(boolean result) {
				if (result) {
					uploadDone();
				}
			}
		});
		putHikingTrackTask.execute();
	}

	/**
	 * Refreshes the local track list and, once the message is read, opens the uploaded GPX list.
	 */
	private void uploadDone() {
		checkUploadTracks();

		FragmentTransaction trans = ((MWMainActivity) mContext)
				.getSupportFragmentManager()
				.beginTransaction();
		DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();

		dialogFragmentMessage.setDisplayContent(mContext.getString(R.string.feedback_upload_finish));
		dialogFragmentMessage.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
			@Override
			public void messageReadDone() {
				toUploadGpx();
			}
		});
		dialogFragmentMessage.show(trans, TAG);
	}


	/**
	 * Sends the local track ids to the server. On success the returned maps are stored under the
	 * user id and each returned track id is deleted locally; the uid must be numeric for
	 * Long.parseLong.
	 */
	private void checkUploadTracks() {
		dbGpxTrack = new DBOsmTrack(mContext);
		final ArrayList<String> localTrackIds = dbGpxTrack.getTrackIds();
		Log.e(TAG, "localTrackIds>> " + localTrackIds);
		GetUploadTrackTask getUploadTrackTask = new GetUploadTrackTask(mContext, localTrackIds);
		getUploadTrackTask.setupTaskCallback(new GetUploadTrackTask.TaskCallback() {
			@Override
			public void onFinish(boolean result, ArrayList<TrainingRecord.Map> maps, ArrayList<String> trackIds) {
				if (result) {
					Log.e(TAG, "getUploadTracks maps: " + maps.size() + ", trackIds: " + trackIds);
					if (dbGpxTrack !=null) {
						if (maps.size() > 0) {
							long userId = 0;
							if (_pref != null) {
								userId = Long.parseLong(_pref.getUid());
							}

							dbGpxTrack.bulkMaps(userId, maps);
						}

						if (trackIds.size() > 0) {
							for (int i = 0; i < trackIds.size(); i++) {
								String deleteTrackId = trackIds.get(i);
								Log.e(TAG, "prepare delete track>> " + deleteTrackId);
								dbGpxTrack.deleteTrack(deleteTrackId);
							}
						}
					}
				}
			}
		});
		getUploadTrackTask.execute();
	}

	/**
	 * Goes through replaceFragment, so nothing is added while the activity is stopped.
	 */
	private void toUploadGpx() {
		((MWMainActivity)mContext).replaceFragment(UPLOAD_GPX_TRACKS, true, true, null);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
	}

	private void test() {

	}
}
