/*
 * Shows a profile home screen, either for the signed-in user or, when built from a friend,
 * notification, like, ranking, club or challenge entry, for another person identified by
 * _personal_id. The lifecycle drives the flow: onCreateView takes the preferences, onViewCreated
 * binds and wires the views and starts the own-home requests, and onResume posts either
 * run_get_user_profile or run_get_personal_profile to the activity's background handler. Those
 * runnables pull profile data from the server into _user_profile and the preferences, then send a
 * message tagged with msgId() that msgDispatch turns into a UI-thread refresh of the summary,
 * goal, streak and best-race views. Async tasks with callbacks fill the other sections (medals,
 * race plans, coins, daily steps, overlay icons, online race status), and most of their view
 * changes are posted to the main looper.
 */
package com.miviria.m1app.frgs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.m1app.MWApplication;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.connects.mwapiv1.MwMessage;
import com.miviria.m1app.connects.mwapiv1.MwNotify;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.connects.mwapiv1.MwWorkout;
import com.miviria.m1app.datas.AdapterMedalData;
import com.miviria.m1app.datas.AdapterOMStatus;
import com.miviria.m1app.datas.AdsBoard;
import com.miviria.m1app.datas.BestRaceItem;
import com.miviria.m1app.datas.CacheApi;
import com.miviria.m1app.datas.ChallengeUser;
import com.miviria.m1app.datas.ClubMember;
import com.miviria.m1app.datas.DragIcon;
import com.miviria.m1app.datas.FeedbackReport;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.datas.GomoreStatus;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.Medal;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.datas.Notification;
import com.miviria.m1app.datas.OnlineMarathonStatus;
import com.miviria.m1app.datas.PlanedRaceItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RankingItem;
import com.miviria.m1app.datas.RecommendRace;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.BlockUserTask;
import com.miviria.m1app.frgs.utils.CheckUserBackupMailTask;
import com.miviria.m1app.frgs.utils.FollowFriendTask;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.frgs.utils.GetCacheTimeTask;
import com.miviria.m1app.frgs.utils.GetGomoreStatusTask;
import com.miviria.m1app.frgs.utils.GetGomoreTrainingLoadTask;
import com.miviria.m1app.frgs.utils.GetIndexTopBannerTask;
import com.miviria.m1app.frgs.utils.GetMedalNewTask;
import com.miviria.m1app.frgs.utils.GetMustReadNotifyTask;
import com.miviria.m1app.frgs.utils.GetMwCoinsTask;
import com.miviria.m1app.frgs.utils.GetMyTracksStatusTask;
import com.miviria.m1app.frgs.utils.GetRaceByIdTask;
import com.miviria.m1app.frgs.utils.GetRecommendRacesTask;
import com.miviria.m1app.frgs.utils.GetSportModeTask;
import com.miviria.m1app.frgs.utils.GetUserGoalMsgTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SetSportModeTask;
import com.miviria.m1app.frgs.utils.ShowAdsBoardTask;
import com.miviria.m1app.frgs.utils.SyncDailyStepsTask;
import com.miviria.m1app.frgs.utils.UrCommitFeedbackTask;
import com.miviria.m1app.frgs.utils.UrLoadRacePlansTask;
import com.miviria.m1app.utils.LinearLayoutManagerOM;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.consts.MsgConsts;
import com.miviria.m1app.utils.internets.GdInternet;
import com.miviria.m1app.utils.ios.GdFile;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.BestRaceView;
import com.miviria.m1app.views.GomoreStatusView;
import com.miviria.m1app.views.HomeMoreFunctionView;
import com.miviria.m1app.views.ImageViews.BezelImageView;
import com.miviria.m1app.views.MedalView;
import com.miviria.m1app.views.MyFloatView;
import com.miviria.m1app.views.PlatformWebView;
import com.miviria.m1app.views.RecycleGroupsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * _personal_id stays -1 for the signed-in user's own home, and every server call turns -1 into a
 * null uid; _is_personal_home then switches click targets, visibility, caching and overlay icons
 * between the own home and another person's home.
 */
public class HomeFragment extends MWFragment {
    private static final String TAG = "HomeFragment";
    private static final Boolean DEBUG = false;
    /**
     * Because this is true, the shoe tile always opens NEW_SHOES with a Personal, and the
     * SHOES_EDIT branch of that click listener is not taken.
     */
    public static final Boolean TEST_NEW_SHOES = true;
    /**
     * With this false, showAdsBoard returns at once, so the ads web view keeps whatever visibility
     * the layout gives it.
     */
    private static final Boolean ADS_HOME = false;
    private static final Boolean NEW_GOMORE_STATUS = true;
    /**
     * When true, the backup mail check and prompt run regardless of the stored flag and the server
     * answer; when false only a missing backup mail leads to the prompt.
     */
    private static final Boolean TEST_BACKUP_MAIL = false;
    /**
     * Minimum streak length for showing the consecutive-sport tile on the own home;
     * updatePersonalInfo uses 10 for another person's home instead.
     */
    private static final int CONSECUTIVE_DAYS = 3;
    private LinearLayout _MyRacePlans_ll;
    /** number of medals per row in this view */
    private static final int SPLIT_MEDAL = 4;
    /** aspect ratio of the height/width of medal */
    private static final double SPLIT_MEDAL_H = 1.70;
    GetUserGoalMsgTask getUserGoalMsgTask;
    private LinearLayout profileLayout;
    private LinearLayout myRaces;
    private LinearLayout myShoes;
    private LinearLayout myFriends;
    private LinearLayout layoutMyBikes;
    private LinearLayout bestLayout;
    private LinearLayout bestRaceList;
    private LinearLayout loadingLayout;
    private LinearLayout uploadingLayout;
    private BezelImageView profileImage;
    private ImageView profileBorder;
    private MwTextView profileText;
    private MwTextView totalDist;
    private MwTextView sportTimes;
    private MwTextView totalTimes;
    private LinearLayout goalLayout;
    private LinearLayout runGoalLayout;
    private LinearLayout bikeGoalLayout;
    private LinearLayout swimGoalLayout;
    private ImageView runGoalImage;
    private ImageView bikeGoalImage;
    private ImageView swimGoalImage;
    private TextView runGoalText;
    private TextView rideGoalText;
    private TextView swimGoalText;
    private MwTextView runPercentage;
    private MwTextView ridePercentage;
    private MwTextView swimPercentage;
    private TextView runText;
    private TextView bikeText;
    private TextView swimText;
    private TextView runValue;
    private TextView bikeValue;
    private TextView swimValue;
    private LinearLayout sportStatLayout;
    private LinearLayout consecutiveSportLayout;
    private LinearLayout medalLayout;
    private LinearLayout planLayout;
    MwPref _pref;
    MWStringMgr _str_mgr;

    TextView _consecutive_sport_num;
    ImageView _iv_consecutive_sport_award ;
    /**
     * Read from resources in findViews and indexed in step with _consecutive_sport_days_list:
     * position i of that list selects drawable i of this array.
     */
    TypedArray _consecutive_sport_awards;
    /** day counts of the consecutive sport awards, ordered from small to large */
    ArrayList<Integer> _consecutive_sport_days_list = new ArrayList<>(Arrays.asList(10, 20, 30, 40, 50, 100,
            150, 200, 250, 300, 400, 500, 600, 700, 800, 900, 1000));

    private LinearLayout layoutFunctions;
    private RadioButton radioButtonMessage;
    private RadioButton radioButtonFollow;
    private RadioButton radioButtonMore;
    /**
     * raceNumber, shoesNumber and friendNumber are copied from the profile in setSummary;
     * raceNumber must be above zero before the race tile opens the race list.
     */
    int raceNumber;
    private TextView numberOfRaces;
    int shoesNumber;
    private TextView numberOfShoes;
    int friendNumber;
    private TextView numberOfFriends;
    private TextView numberOfBikes;
    private MwTextView textViewMwCoinsValue;

    int medalWidth;
    int medalHeight;
    private RecyclerView layoutMedals;
    private AdapterMedalData adapterMedalData;

    private RecyclerView recyclerViewOnlineRace;
    private AdapterOMStatus adapterOMStatus;

    private LinearLayout layoutOnlineRace;
    private LinearLayout layoutMyGroup;
    private RecycleGroupsView recycleGroupsView;

    private LinearLayout gomoreStatus;
    private LineChart lineChart;

    private TextView textViewMwCoins;
    private LinearLayout layoutMwCoins;

    private LinearLayout layoutMyMap;
    private LinearLayout layoutDailyStep;
    private TextView textViewDailyStep;

    private PlatformWebView platformWebView;

    private HomeMoreFunctionView homeMoreFunctionView;
    private PopupWindow mPopupWindow;
    /**
     * Set from the server in run_get_personal_profile and by the block task callbacks; it decides
     * the name suffix shown and whether the More popup offers block or unblock.
     */
    boolean isFriendBlock = false;

    /**
     * setGoal treats 1 as bike mode and 2 as swim mode, anything else as run; setSummary reloads
     * it from preferences on the own home, and updateUserSportMode sets it directly after the user
     * picks a mode.
     */
    private int mSportMode;

    /**
     * personal uid of the user
     */
    long _personal_id = -1;
    String _personal_name;
    String _personal_img_url;
    public boolean _is_personal_home = false;
    /**
     * whether the displayed person is followed
     */
    boolean _is_followed_person = false;
    UserProfile _user_profile;
    ArrayList<Shoes> _shoes;


    /**
     * Carrier handed to other fragments through replaceFragment; prepareUserData overwrites all
     * four fields, and _is_personal mirrors _is_personal_home, so true means another person's
     * home.
     */
    public class Personal {
        String _personal_name;
        long _personal_id = -1;
        boolean _is_personal = true;
        UserProfile _user_profile;
    }

    /**
     * Handles only messages whose arg2 equals msgId(); the two profile messages are sent from the
     * background runnables, so their view updates are re-posted to the activity's UI handler.
     * Other arg1 values are ignored here.
     */
    @Override
    public void msgDispatch(Message msg) {
        if (msg.arg2 == msgId()) {
            final Handler uiHandler = ((MWMainActivity) getActivity()).getUIHandler();
            switch (msg.arg1) {
                case MsgConsts.MSG_UPDATE_USER_PROFILE:
                    uiHandler.post(run_updateUserData);
                    break;
                case MsgConsts.MSG_GET_PERSONAL_PROFILE:
                    uiHandler.post(run_updatePersonalData);
                    break;
            }
        }
    }

    @Override
    public int msgId() {
        // Fixed id that this fragment stamps into arg2 of the messages it sends, so msgDispatch
        // can pick out its own messages.
        return 65792;
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    /**
     * Each non-null source marks the fragment as another person's home and copies name, icon URL
     * and id; string ids go through Long.parseLong, so a non-numeric id throws
     * NumberFormatException. A null source yields an own-home fragment, the same as newInstance().
     */
    public static HomeFragment newInstance(Friend f) {
        HomeFragment fragment = new HomeFragment();
        if (f != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = f.getName();
            fragment._personal_img_url = f.getImgUrl();
            fragment._personal_id = Long.parseLong(f.getId());
        }
        return fragment;
    }

    /**
     * Takes name, icon and uid from the first sender in the notification's _froms list.
     */
    public static HomeFragment newInstance(Notification n) {
        HomeFragment fragment = new HomeFragment();
        if (n != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = n._obj._froms.get(0)._name;
            fragment._personal_img_url = n._obj._froms.get(0)._icon;
            fragment._personal_id = Long.parseLong(n._obj._froms.get(0)._uid);
        }
        return fragment;
    }

    public static HomeFragment newInstance(Like l) {
        HomeFragment fragment = new HomeFragment();
        if (l != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = l.getName();
            fragment._personal_img_url = l.getImgUrl();
            fragment._personal_id = Long.parseLong(l.getId());
        }
        return fragment;
    }

    /**
     * RankingItem and ChallengeUser already hold numeric ids, so no parsing is needed for these
     * two overloads.
     */
    public static Fragment newInstance(RankingItem item) {
        HomeFragment fragment = new HomeFragment();
        if (item != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = item.getUser_name();
            fragment._personal_img_url = item.getUser_icon();
            fragment._personal_id = item.getUid();
        }
        return fragment;
    }

    public static Fragment newInstance(ClubMember m) {
        HomeFragment fragment = new HomeFragment();
        if (m != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = m.getUserName();
            fragment._personal_img_url = m.getUserIconPath();
            fragment._personal_id = Long.parseLong(m.getUserId());
        }
        return fragment;
    }

    public static Fragment newInstance(ChallengeUser u) {
        HomeFragment fragment = new HomeFragment();
        if (u != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = u.getUserName();
            fragment._personal_img_url = u.getUserIcon();
            fragment._personal_id = u.getUserId();
        }
        return fragment;
    }

    /**
     * Overlay state: windowManager comes from onAttach, wmParams is taken from the application
     * once and reused for every float view, and floatViews records each added view so
     * removeDragViews can take them out again.
     */
    private Context mContext;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams wmParams = null;
    private ArrayList<MyFloatView> floatViews = null;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the context used by every task and view builder below and starts the goal message
     * task; onDetach cancels that task and unregisters the fitness receiver.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        getUserGoalMsgTask = new GetUserGoalMsgTask(mContext);
        getUserGoalMsgTask.execute();
    }

    /**
     * _pref must be set here because checkSportMode, initViews, setSummary and most click handlers
     * read it; _user_profile starts empty and is filled by the background runnables.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _pref = ((MWMainActivity) getActivity()).getPref();
        _user_profile = new UserProfile();
        _str_mgr = _pref.getStrMgr();
        View view = inflater.inflate(R.layout.frag_home, container, false);

        return view;
    }

    /**
     * The sport mode check needs _pref from onCreateView, and findViews must run before initViews
     * because initViews attaches listeners to the bound views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Consts.NEW_SPORT) checkSportMode();
        findViews(view);
        initViews();
    }

    /**
     * A stored mode of -1 means none is known locally, so the server is asked; any other stored
     * mode skips the request. The callback acts only when the service call succeeded.
     */
    private void checkSportMode() {
        int sportMode = _pref.getUserSportMode();
        if (sportMode == -1) {
            GetSportModeTask getSportModeTask = new GetSportModeTask(mContext);
            getSportModeTask.setTaskCallback(new GetSportModeTask.TaskCallback() {
                @Override
                public void onFinish(boolean serviceOk, int sportMode) {
                    if (serviceOk) refreshSportMode(sportMode);
                }
            });
            getSportModeTask.execute();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for
     * "PREF_REFRESH_SPORT_MODE" see it.
     */
    private void broadcastRefreshSportMode() {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_SPORT_MODE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * A server answer of -1 means the user never chose, so a chooser dialog is shown; any other
     * value is stored and broadcast. The dialog is shown only while attached, and an
     * IllegalStateException from show (for example after state was saved) is only logged.
     */
    private void refreshSportMode(int sportMode) {
        if (sportMode == -1) {
            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            DialogFragmentSportMode dialogFragmentSportMode = new DialogFragmentSportMode();
            dialogFragmentSportMode.setupChooseListener(new DialogFragmentSportMode.ChooseListener() {
                @Override
                public void onClick(int sportMode) {
                    updateUserSportMode(sportMode);
                }
            });
            if (isAdded()) {
                try {
                    dialogFragmentSportMode.show(ft, "DialogFragmentSportMode");
                } catch (IllegalStateException e) {
                    Log.e(TAG, "IllegalStateException");
                }
            }
        } else {
            _pref.setupUserSportMode(sportMode);
            broadcastRefreshSportMode();
        }
    }

    /**
     * Stores the choice locally before the server call, so the home reflects it even if the
     * request fails; the refresh broadcast is sent only after a successful save. updateUserInfo is
     * posted to the main looper to redraw the shoe or bike tile and the goal for the new mode.
     */
    private void updateUserSportMode(int sportMode) {
        mSportMode = sportMode;
        _pref.setupUserSportMode(mSportMode);
        SetSportModeTask setSportModeTask = new SetSportModeTask(mContext, mSportMode);
        setSportModeTask.setTaskCallback(new SetSportModeTask.TaskCallback() {
            @Override
            public void onFinish(boolean serviceOk) {
                if (serviceOk) {
                    broadcastRefreshSportMode();
                }
            }
        });
        setSportModeTask.execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateUserInfo("updateUserSportMode");
            }
        });
    }

    /**
     * showDrag is cleared first and set true only for the own home, so overlay icons never appear
     * on another person's home. The own home then asks for overlay permission once, replays cached
     * drag icons and online race status, fetches must-read notices, redraws from the stored
     * profile, checks the backup mail and logs a "Profile" app event.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MWMainActivity) getActivity()).addFrag(this);
        Consts.showDrag = false;
        if (!_is_personal_home && isAdded()) {
            requestOverlayPermission();
            Consts.showDrag = true;
            checkDragIcon();
            checkOnlineRaceStatus();
            checkMustReadNotify();
            updateUserInfo("onResume");
            checkBackupMail();
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            logger.logEvent("Profile");
        }

        // Without a connection no server refresh is posted, so the view keeps showing stored data;
        // with one, the matching profile runnable runs on the background handler.
        if (GdInternet.isConnect(getActivity())) {
            final Handler handler = ((MWMainActivity) getActivity()).getBGHandler();
            if (!_is_personal_home) {
                handler.post(run_get_user_profile);
            } else {
                handler.post(run_get_personal_profile);
            }
        }
    }

    /**
     * get cacheTime
     */
    private void getCacheTime() {
        // On a successful answer containing "cache_time_list", replaces Consts.apiList with one
        // CacheApi per entry whose type maps to an endpoint name; types without a mapping, such as
        // 10, are dropped. If the key is absent the previous list stays, and a JSONException
        // midway leaves the new list partly filled.
        Log.e(TAG, "getCacheTime");
        GetCacheTimeTask getCacheTimeTask = new GetCacheTimeTask(mContext);
        getCacheTimeTask.setTaskCallback(new GetCacheTimeTask.TaskCallback() {
            @Override
            public void onFinish(boolean serviceOk, String output) {
                if (serviceOk && !TextUtils.isEmpty(output)) {
                    try {
                        JSONObject jObj = new JSONObject(output);
                        if (!jObj.isNull("cache_time_list")) {
                            Consts.apiList = new ArrayList<>();
                            JSONArray array = jObj.getJSONArray("cache_time_list");
                            for (int i=0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                int _type = object.getInt("type");
                                long _cache_time = object.getLong("cache_time");
                                CacheApi cacheApi = new CacheApi();
                                cacheApi.type = _type;
                                cacheApi.time = _cache_time;
                                String s = "";
                                switch (_type) {
                                    case 1:
                                        s = "getPersonalMedals.php";
                                        break;
                                    case 2:
                                        s = "getPersonalGoal.php";
                                        break;
                                    case 3:
                                        s = "getMyClub.php";
                                        break;
                                    case 4:
                                        s = "getBestRaces.php";
                                        break;
                                    case 5:
                                        s = "getRacesShoesFriendsCount.php";
                                        break;
                                    case 6:
                                        s = "getMwCoins.php";
                                        break;
                                    case 7:
                                        s = "getRacePlansByUser.php";
                                        break;
                                    case 8:
                                        s = "getConsecutiveSport.php";
                                        break;
                                    case 9:
                                        s = "getIndexTopBanner.php";
                                        break;
                                    case 11:
                                        s = "getGomoreStatus.php";
                                        break;
                                    case 12:
                                        s = "getUserProfile.php";
                                        break;
                                }
                                Log.e(TAG, "add>> " + cacheApi.type + ", " + s + ", " + cacheApi.time);
                                // s keeps the empty literal for unmapped types, so only entries
                                // matched by the switch above are added.
                                if (s != "") {
                                    cacheApi.str = s;
                                    Consts.apiList.add(cacheApi);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        getCacheTimeTask.execute();
    }


    /**
     * Overlay views are removed on every pause; for the own home showDrag is also cleared so a
     * prepareDragView call arriving later returns early instead of adding icons over another
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeDragViews();
        ((MWMainActivity) getActivity()).removeFrag(this);
        if (_is_personal_home == false) {
            Consts.showDrag = false;
        }
    }

    /**
     * getUserGoalMsgTask is always created in onAttach, so it exists here; unregisterReceiver does
     * nothing unless initReceiver registered the fitness receiver.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        getUserGoalMsgTask.cancel(true);
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds every view field from frag_home; the streak tile starts hidden and is revealed only
     * when a streak reaches the threshold, and the award drawables are read once into a
     * TypedArray.
     */
    private void findViews(View v) {
        profileLayout = v.findViewById(R.id.homeFrag_profileLayout);
        profileImage = v.findViewById(R.id.homeFrag_profileImage);
        profileBorder = v.findViewById(R.id.homeFrag_profileImageBorder);

        profileText = v.findViewById(R.id.homeFrag_profileText);
        totalDist = v.findViewById(R.id.homeFrag_totalDist);
        sportTimes = v.findViewById(R.id.homeFrag_sportTimes);
        totalTimes = v.findViewById(R.id.homeFrag_totalTime);
        goalLayout = v.findViewById(R.id.homeFrag_goalLayout);
        runGoalLayout = v.findViewById(R.id.homeFrag_runGoalLayout);
        bikeGoalLayout = v.findViewById(R.id.homeFrag_bikeGoalLayout);
        swimGoalLayout = v.findViewById(R.id.homeFrag_swimGoalLayout);
        runGoalImage = v.findViewById(R.id.homeFrag_runGoalImage);
        bikeGoalImage = v.findViewById(R.id.homeFrag_bikeGoalImage);
        swimGoalImage = v.findViewById(R.id.homeFrag_swimGoalImage);
        runText = v.findViewById(R.id.homeFrag_runText);
        bikeText = v.findViewById(R.id.homeFrag_bikeText);
        swimText = v.findViewById(R.id.homeFrag_swimText);
        runValue = v.findViewById(R.id.homeFrag_runValue);
        bikeValue = v.findViewById(R.id.homeFrag_bikeValue);
        swimValue = v.findViewById(R.id.homeFrag_swimValue);
        runGoalText = v.findViewById(R.id.homeFrag_runGoalText);
        runPercentage = v.findViewById(R.id.homeFrag_runPercentage);
        rideGoalText = v.findViewById(R.id.homeFrag_rideGoalText);
        ridePercentage = v.findViewById(R.id.homeFrag_ridePercentage);
        swimGoalText = v.findViewById(R.id.homeFrag_swimGoalText);
        swimPercentage = v.findViewById(R.id.homeFrag_swimPercentage);
        myRaces = v.findViewById(R.id.homeFrag_myRaces);
        numberOfRaces = v.findViewById(R.id.homeFrag_numberOfRace);
        myShoes = v.findViewById(R.id.homeFrag_myShoes);
        numberOfShoes = v.findViewById(R.id.homeFrag_numberOfShoes);
        myFriends = v.findViewById(R.id.homeFrag_myFriends);
        numberOfFriends = v.findViewById(R.id.homeFrag_numberOfFriends);

        layoutMyBikes = v.findViewById(R.id.homeFrag_myBikes);
        numberOfBikes = v.findViewById(R.id.homeFrag_numberOfBike);

        sportStatLayout = v.findViewById(R.id.homeFrag_sportStatLayout);
        consecutiveSportLayout = v.findViewById(R.id.homeFrag_consecutiveSportLayout);
        consecutiveSportLayout.setVisibility(View.GONE);
        _consecutive_sport_num = (TextView) v.findViewById(R.id.ConsecutiveSport_num);
        _iv_consecutive_sport_award = (ImageView) v.findViewById(R.id.iv_consecutive_sport_award);
        _consecutive_sport_awards = getActivity().getResources().obtainTypedArray(R.array.consecutive_sport_awards);

        medalLayout = v.findViewById(R.id.homeFrag_medalLayout);
        _MyRacePlans_ll = (LinearLayout) v.findViewById(R.id.MyRacePlans_ll);
        planLayout = v.findViewById(R.id.homeFrag_planLayout);
        bestLayout = v.findViewById(R.id.homeFrag_bestLayout);
        bestRaceList = v.findViewById(R.id.homeFrag_bestList);
        loadingLayout = v.findViewById(R.id.homeFrag_loadingLayout);
        uploadingLayout = v.findViewById(R.id.homeFrag_uploadingLayout);

        layoutFunctions = v.findViewById(R.id.homeFrag_headerFunctions);
        radioButtonMessage = v.findViewById(R.id.homeFrag_message);
        radioButtonFollow = v.findViewById(R.id.homeFrag_followNew);
        radioButtonMore = v.findViewById(R.id.homeFrag_more);

        platformWebView = v.findViewById(R.id.homeFrag_platformWebView);

        layoutMedals = v.findViewById(R.id.homeFrag_medals);

        layoutOnlineRace = v.findViewById(R.id.homeFrag_onlineRace);
        recyclerViewOnlineRace = v.findViewById(R.id.homeFrag_onlineRaceFrameNew);

        layoutMyGroup = v.findViewById(R.id.homeFrag_myGroup);

        gomoreStatus = v.findViewById(R.id.homeFrag_gomoreStatus);
        lineChart = v.findViewById(R.id.homeFrag_lineChart);

        textViewMwCoins = v.findViewById(R.id.homeFrag_mwCoins);
        textViewMwCoinsValue = v.findViewById(R.id.homeFrag_mwCoinsValue);
        layoutMwCoins = v.findViewById(R.id.homeFrag_mwCoinsFrame);

        layoutMyMap = v.findViewById(R.id.homeFrag_myMap);
        layoutDailyStep = v.findViewById(R.id.homeFrag_dailyStep);
        textViewDailyStep = v.findViewById(R.id.homeFrag_dailyStepValue);

    }

    /**
     * Rebuilt on each More click with the current block state, so the popup shows the right block
     * or unblock label. Blocking first asks for confirmation, while unblocking runs
     * updateBlockStatus(false) immediately; both actions dismiss the popup first.
     */
    private void initMoreFunctions(boolean isBlock) {
        homeMoreFunctionView = new HomeMoreFunctionView(mContext, null, isBlock);
        homeMoreFunctionView.setOnViewClickListener(new HomeMoreFunctionView.ViewClickListener() {
            @Override
            public void blockUser(boolean toBlock) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
                if (toBlock) confirmBlockUserDialog(_personal_name);
                else updateBlockStatus(toBlock);
            }

            @Override
            public void reportUser() {
                if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
                displayReportUserDialog(_personal_name);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, radioButtonMore.getId());
        homeMoreFunctionView.setLayoutParams(params);
        // Focusable, touchable and dismissed by touches outside; a background drawable is set so
        // outside touches can close it.
        mPopupWindow = new PopupWindow(homeMoreFunctionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * The online race adapter is created first so cached statuses replayed in onResume have an
     * adapter to fill. The Gomore section stays hidden until its data arrives, and homeApi runs
     * only on the own home, three seconds late when Consts.delayApi is set. Medals load for both
     * kinds of home.
     */
    private void initViews() {
        initOnlineRaceAdapter();
        gomoreStatus.setVisibility(View.GONE);
        if (!_is_personal_home && isAdded()) {
            Log.e(TAG, "Consts.delayApi>> " + Consts.delayApi);
            if (Consts.delayApi) {
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        homeApi();
                    }
                }, 3000);
            } else {
                homeApi();
            }
        }
        initMedals();

        // The own home opens profile editing; another person's home opens that person's record
        // summary.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_is_personal_home) {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.PERSONAL_EDIT, false, true, null);
                } else {
                    Personal personal = prepareUserData();
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.RECORD_SUMMARY, false, true, personal);
                }
            }
        });

        // Requires a connection and at least one race, so a zero race count makes the tile inert.
        myRaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (raceNumber > 0) {
                    Personal personal = prepareUserData();
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.MY_RACES_LIST, false, true, personal);
                }
            }
        });

        myShoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TEST_NEW_SHOES) {
                    Personal personal = prepareUserData();
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.NEW_SHOES, false, true, personal);
                } else {
                    if (!_is_personal_home) {
                        ((MWMainActivity) getActivity()).replaceFragment(FragID.SHOES_EDIT, false, true, null);
                    } else {
                        if (shoesNumber > 0) {
                            Like like = new Like();
                            like.setId(String.valueOf(_personal_id));
                            like.setName(_personal_name);
                            like.setImgUrl("");
                            ((MWMainActivity) getActivity()).replaceFragment(FragID.SHOES_EDIT, false, true, like);
                        }
                    }
                }
            }
        });

        // A null uid tells MY_BIKES to show the signed-in user's bikes; otherwise the viewed
        // person's id is passed as a string.
        layoutMyBikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                String uid = (_personal_id == -1) ? null : String.valueOf(_personal_id);
                ((MWMainActivity) mContext).replaceFragment(FragID.MY_BIKES, false, true, uid);
            }
        });

        // The own home (null uid) opens the user's friend list, another person's home opens that
        // person's friends.
        myFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (_personal_id == -1) ? null : String.valueOf(_personal_id);
                if (uid != null) {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.FRIEND_FRIENDS, false, true, uid);
                } else {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.FRIENDS, false, true, uid);
                }

            }
        });

        // Goals can only be edited on the own home; the tile does nothing on another person's
        // home.
        goalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_is_personal_home) {
                    Personal personal = prepareUserData();
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.GOAL_EDIT, false, true, personal);
                }
            }
        });

        sportStatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "sportStatLayout click");
                Personal personal = prepareUserData();
                ((MWMainActivity) getActivity()).replaceFragment(FragID.RECORD_SUMMARY, false, true, personal);
            }
        });

        layoutOnlineRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) getActivity()).replaceFragment(FragID.ACTIVE_ONLINE_RACE, false, true, null);
            }
        });

        gomoreStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) getActivity()).replaceFragment(FragID.GOMORE_SUMMARY, false, true, null);
            }
        });

        // Hidden until GetMyTracksStatusTask reports at least one track.
        layoutMyMap.setVisibility(View.GONE);
        layoutMyMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragID.MAP, false, true, null);
            }
        });

        // The daily step tile is hidden when the fitness permission is missing; its click still
        // opens the step history when shown.
        checkGoogleTip();
        if (!_pref.hasFitnessPermission()) {
            Log.e(TAG, "without fitness permission");
            layoutDailyStep.setVisibility(View.GONE);
        }
        layoutDailyStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragID.STEP_HISTORY, false, true, null);
            }
        });
    }

    /**
     * Starts the own-home requests; each one runs its own task, except getMyGroup, which only
     * attaches the group view.
     */
    private void homeApi() {
        getCacheTime();
        showAdsBoard();
        getMyGroup();
        getMyMapStatus();
        getRecommendRaces();
        requeryMyRacePlan();
    }

    /**
     * When the preference reports the tip as not yet shown, turns the fitness switch on and asks
     * the user; confirming calls accessGoogleFit on the activity.
     */
    private void checkGoogleTip() {
        if (!_pref.hasShowGoogleTip()) {
            _pref.updateFitnessSwitch(true);
            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
            dialogFragment.setDisplayContent(mContext.getString(R.string.item_google_fit_daily_step), null, null);
            dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
                @Override
                public void onClick(boolean isConfirm) {
                    if (isConfirm) ((MWMainActivity) mContext).accessGoogleFit();
                }
            });
            dialogFragment.show(ft, TAG);
        }
    }

    /**
     * The stored check time is in seconds; a value of 0 (or no preferences) means never checked.
     * Otherwise the fetch is skipped while the day difference is 5 or less: checked 3 days ago
     * means skip, 6 days ago means fetch.
     */
    private void getRecommendRaces() {
        long checkTime = (_pref != null) ? _pref.getRecommendRaceTime() : 0;
        Log.e(TAG, "getRecommendRaces checkTime: " + checkTime);
        if (checkTime > 0) {
            int tempTime = Consts.dayDiff(checkTime);
            Log.e(TAG, "getRecommendRaces dayDiff: " + tempTime);
            if (tempTime <= 5) {
                return;
            }
        }
        GetRecommendRacesTask getRecommendRacesTask = new GetRecommendRacesTask(mContext, false);
        getRecommendRacesTask.setTaskCallback(new GetRecommendRacesTask.TaskCallback() {
            @Override
            public void onFinish(boolean serviceOk, final ArrayList<RecommendRace> recommendRaces) {
                // The time is saved before looking at serviceOk, so a failed request also waits
                // more than five days before the next try.
                _pref.setRecommendRaceTime(System.currentTimeMillis() / 1000);
                if (serviceOk) {
                    ((MWMainActivity) mContext).replaceFragment(FragID.RECOMMEND_RACES, false, true, recommendRaces);
                }
            }
        });
        getRecommendRacesTask.execute();
    }

    /**
     * The map tile is only ever made visible here; a false answer leaves it hidden as initViews
     * set it.
     */
    private void getMyMapStatus() {
        GetMyTracksStatusTask task = new GetMyTracksStatusTask(mContext);
        task.setTaskCallback(new GetMyTracksStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean hasTrack) {
                Log.e(TAG, "GetMyTracksStatusTask>> " + hasTrack);
                if (hasTrack) layoutMyMap.setVisibility(View.VISIBLE);
            }
        });
        task.execute();
    }

    /**
     * Creates the group view once and adds it only to an empty container, so repeated homeApi
     * calls do not stack copies.
     */
    private void getMyGroup() {
        if (recycleGroupsView == null) {
            recycleGroupsView = new RecycleGroupsView(mContext, null);
        }
        if (layoutMyGroup.getChildCount() == 0) {
            layoutMyGroup.addView(recycleGroupsView);
        }
    }

    private void initMedals() {
        // Each medal cell is a quarter of the display width and 1.70 times as tall: a 360 dp
        // display gives 90 dp wide cells, 153 dp tall, both converted to pixels.
        float width = _pref.getDisplayWidth() / (float) SPLIT_MEDAL;
        medalWidth = (int) _pref.convertDpToPixel(width);
        medalHeight = (int) (_pref.convertDpToPixel(width) * SPLIT_MEDAL_H);
        prepareGetMedals(_personal_id);
        // The adapter is built in a posted runnable, so the medal task may finish before or after
        // it; refreshMedals keeps the list in userMedals when the adapter is still null, and this
        // runnable picks that list up.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, SPLIT_MEDAL, GridLayoutManager.VERTICAL, false);
                layoutMedals.setLayoutManager(layoutManager);
                layoutMedals.setHasFixedSize(true);
                if (userMedals == null) userMedals = new ArrayList<>();
                adapterMedalData = new AdapterMedalData(mContext, userMedals);
                adapterMedalData.setAdapterListener(new AdapterMedalData.AdapterListener() {
                    @Override
                    public void toRecord(int position) {
                        Log.e(TAG, "toRecord: " + position);
                        if (userMedals != null) {
                            ((MWMainActivity) getActivity()).replaceFragment(FragID.MEDAL, false, true, userMedals);
                        }
                    }

                    @Override
                    public void toMission(String missionId) {
                        Log.e(TAG, "toMission: " + missionId);
                        openApps("com.miviria.hikingmap", "mwhikingmap://openapp?missionId=" + missionId);
                    }

                    @Override
                    public void toPeak(String peakId) {
                        Log.e(TAG, "toPeak: " + peakId);
                        openApps("com.miviria.hikingmap", "mwhikingmap://openapp?peakId=" + peakId);
                    }
                });
                layoutMedals.setAdapter(adapterMedalData);
            }
        });
    }

    /**
     * With no launch intent for the package, opens its store listing via a market URI; otherwise
     * starts the app with the deep link set as data.
     */
    private void openApps(String packageName, String deepLink) {
        Log.e(TAG, "openApps>> " + packageName + ", deeplink>> " + deepLink);
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } else {
            intent.setData(Uri.parse(deepLink));
            mContext.startActivity(intent);
        }
    }

    /**
     * Successful results are merged and cached in preferences before display; a failed call leaves
     * the current medals unchanged.
     */
    private void prepareGetMedals(long personalId) {
        GetMedalNewTask getMedalNewTask = new GetMedalNewTask(mContext,
                (personalId == -1) ? null : String.valueOf(personalId));
        getMedalNewTask.setTaskCallback(new GetMedalNewTask.TaskCallback() {
            @Override
            public void onFinish(boolean serviceOk, ArrayList<Medal> mwapiGdMedals, ArrayList<Medal> otherMwapiGdMedals) {
                if (serviceOk) {
                    // Each completed medal from the second list is inserted at index 0, so they
                    // come first in reverse order: completed A then B gives B, A, followed by the
                    // first list.
                    for (Medal medal : otherMwapiGdMedals) {
                        if (medal.getCompleted() == 1) mwapiGdMedals.add(0, medal);
                    }
                    _pref.tempPersonalMedals(mwapiGdMedals);
                    refreshMedals(mwapiGdMedals);
                }
            }
        });
        getMedalNewTask.execute();
    }

    private ArrayList<Medal> userMedals = null;
    /**
     * Keeps the list even when the adapter is not built yet, so the posted setup in initMedals can
     * use it; otherwise hands it to the adapter with the flag set to true.
     */
    private void refreshMedals(ArrayList<Medal> medals) {
        Log.e(TAG, "refreshMedals");
        userMedals = medals;
        if (adapterMedalData != null) {
            adapterMedalData.add(userMedals, true);
        }
    }

    /**
     * Uses the cell size computed in initMedals, so it is only meaningful after that method ran.
     */
    private View createMedalViewNew(Medal medal) {
        return new MedalView(mContext, null, medal, true, medalWidth, medalHeight).getView();
    }

    /**
     * The own home passes an empty name, and another person's home passes that person's name; the
     * current _user_profile is shared, not copied.
     */
    private Personal prepareUserData() {
        Personal personal = new Personal();
        personal._is_personal = _is_personal_home;
        personal._personal_id = _personal_id;
        personal._user_profile = _user_profile;
        if (!_is_personal_home) {
            personal._personal_name = "";
        } else {
            personal._personal_name = _personal_name;
        }
        return personal;
    }

    /**
     * Requeries the profile, the medals and the race plans from the server.
     */
    public void requeryUserProfile() {
        // Needs the activity's background handler; when it is null, neither the profile, the
        // medals nor the race plans are requeried.
        final Handler handler = ((MWMainActivity) getActivity()).getBGHandler();
        if (handler != null) {
            handler.post(run_get_user_profile);
            prepareGetMedals(_personal_id);
            requeryMyRacePlan();
        }
    }

    public void enableUploading(boolean enable) {
        // Does nothing while uploadingLayout is still null, i.e. before findViews has run.
        if (uploadingLayout != null) {
            if (enable) uploadingLayout.setVisibility(View.VISIBLE);
            else uploadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the background handler and calls the server in sequence. Everything after the user
     * info call depends on it succeeding; each later call stores its answer in preferences and
     * _user_profile only on success, so a failing call keeps the earlier values. It ends by
     * sending MSG_UPDATE_USER_PROFILE so msgDispatch can redraw on the UI thread.
     */
    final Runnable run_get_user_profile = new Runnable() {
        @Override
        public void run() {
            // The runnable can still run after the fragment lost its activity, so it stops early
            // instead of touching a missing activity.
            if (getActivity() == null) return;
            MwPref pref = ((MWMainActivity) getActivity()).getPref();
            if (pref == null) return;
            try {
                MwUser mwu = new MwUser(pref);

                MwBase.RetVal ret_user_info = mwu.getUserInfo();
                if (ret_user_info.isOK()) {
                    MwPref pref2 = ((MWMainActivity) getActivity()).getPref();
                    if (pref2 != null) {
                        pref2.setOwnerInfoStr(ret_user_info.ret_str);
                        // _user_profile is replaced by the profile rebuilt from the new owner
                        // info, dropping data set on the previous object.
                        _user_profile = pref2.getUserProfile();
                    }

                    if (_user_profile != null && pref2 != null) {
                        // sync the downloaded image name stored to preference
                        if (!pref2.isSameOwnerPhotoUrlStr(_user_profile.img_url)) {
                            // download image, able to pick up the image url even preference is reset.
                            MwBase mwb = new MwBase(pref2);
                            if (mwb.downloadImg(_user_profile.img_url)) {
                                pref2.setOwnerPhotoUrlStr(_user_profile.img_url);
                            }
                        } else { // safety check of the user image path
                            // Same URL but the stored image file is gone: downloads again without
                            // updating the stored URL.
                            if (pref2.getUserImagePath() != null &&
                                    TextUtils.isEmpty(pref2.getUserImagePath()) == false &&
                                    GdFile.isFileExist(pref2.getUserImagePath()) == false) {
                                // download image, able to pick up the image url even preference is reset.
                                MwBase mwb = new MwBase(pref2);
                                mwb.downloadImg(_user_profile.img_url);
                            }
                        }

                        MwBase.RetVal ret_user_stat = mwu.getUserStat();
                        if (ret_user_stat.isOK()) {
                            pref2.setOwnerStaticsStr(ret_user_stat.ret_str);
                            _user_profile.setUserStat(ret_user_stat.ret_str);
                        }

                        /*
                        * Goal
                         */
                        Time curTime = new Time();
                        curTime.setToNow();
                        // Time.month counts from 0, hence the +1: March is 2 and is sent as 3. The
                        // goal is asked for the current year and month.
                        MwBase.RetVal ret_user_goal = mwu.getUserGoal(curTime.year, curTime.month + 1, _personal_id == -1 ? null : String.valueOf(_personal_id));
                        if (ret_user_goal.isOK()) {
                            pref2.setOwnerGoalStr(ret_user_goal.ret_str);
                            _user_profile.goal = new UserProfile.Goal();
                            _user_profile.goal.set(ret_user_goal.ret_str);
                        }

                        // getUserSummary
                        MwBase.RetVal ret_user_summary = mwu.getUserSummary(_personal_id == -1 ? null : String.valueOf(_personal_id));
                        if (ret_user_summary.isOK()) {
                            pref2.setOwnerSummaryStr(ret_user_summary.ret_str);
                            _user_profile.setUserSummary(ret_user_summary.ret_str);
                        }

                        MwBase.RetVal ret_consecutive_sport = mwu.getUserConsecutiveSport(_personal_id == -1 ? null : String.valueOf(_personal_id));
                        if (ret_consecutive_sport.isOK()) {
                            pref2.setOwnerConsecutiveSportStr(ret_consecutive_sport.ret_str);
                            _user_profile.setUserConsecutiveSport(ret_consecutive_sport.ret_str);
                        }

                        // getRacesShoesFriendsCount
                        MwBase.RetVal newHome = mwu.getRacesShoesFriendsCount(_personal_id == -1 ? null : String.valueOf(_personal_id));
                        if (newHome.isOK()) {
                            pref2.setNewHomeUserInfo(newHome.ret_str);
                            _user_profile.setNewHomeUserInfo(newHome.ret_str);
                        }

                        MwBase.RetVal bestRaces = mwu.getBestRaces(_personal_id == -1 ? null : String.valueOf(_personal_id));
                        if (bestRaces.isOK()) {
                            pref2.setUserBestRaces(bestRaces.ret_str);
                            _user_profile.setUserBestRaces(bestRaces.ret_str);
                        }

                        MwBase.RetVal privacyRet = mwu.getPrivacySetting();
                        if (privacyRet.isOK()) {
                            try {
                                JSONObject jObj = new JSONObject(privacyRet.ret_str);
                                // default_privacy arrives as a string and is stored as an int.
                                if (!jObj.isNull("default_privacy")) {
                                    pref2.setUserPrivacy(Integer.parseInt(jObj.getString("default_privacy")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (pref2 != null) {
                            // Get workout type.
                            MwWorkout mwWorkout = new MwWorkout(pref2);
                            // Both workout lists are fetched in the profile's language_id; pref2
                            // is fetched again from the activity before storing.
                            MwBase.RetVal ret_workout_type_list = mwWorkout.getWorkoutTypeList(_user_profile.language_id, 0);
                            if (ret_workout_type_list.isOK()) {
                                pref2 = ((MWMainActivity) mContext).getPref();
                                if (pref2 != null) {
                                    pref2.setWorkoutTypeStr(ret_workout_type_list.ret_str);
                                }
                            }
                        }

                        if (pref2 != null) {
                            // Get workout status.
                            MwWorkout mwWorkout = new MwWorkout(pref2);
                            MwBase.RetVal ret_workout_status_list = mwWorkout.getWorkoutStatusList(_user_profile.language_id);
                            if (ret_workout_status_list.isOK()) {
                                pref2 = ((MWMainActivity) getActivity()).getPref();
                                if (pref2 != null) {
                                    pref2.setWorkoutStatusStr(ret_workout_status_list.ret_str);
                                }
                            }
                        }

                        /**
                         * My shoes
                         */
                        if (pref2 != null) {
                            MwEquipment mwe = new MwEquipment(pref2);
                            MwBase.RetVal ret_shoes_list = mwe.getOwnerShoes(_personal_id == -1 ? null : String.valueOf(_personal_id));
                            if (ret_shoes_list.isOK()) {
                                pref2 = ((MWMainActivity) getActivity()).getPref();
                                if (pref2 != null) {
                                    pref2.setOwnerShoes(ret_shoes_list.ret_str);
                                }
                                // _shoes is replaced only when the shoe request succeeds.
                                _shoes = Shoes.getShoes(ret_shoes_list.ret_str);
                            }
                        }

                        /*
                         * Equipments
                         */
                        if (pref2 != null) {
                            MwEquipment mwe = new MwEquipment(pref2);
                            MwBase.RetVal ret_bikes_list = mwe.getOwnerBikes(_personal_id == -1 ? null : String.valueOf(_personal_id));
                            if (ret_bikes_list.isOK()) {
                                pref2.setPrefOwnerBikeStr(ret_bikes_list.ret_str);
                            }
                        }

                        if (pref2 != null) {
                            MwNotify mwn = new MwNotify(pref2);
                            MwBase.RetVal ret_nt_unread_cnt = mwn.getNotifyUnreadCount(null);
                            if (ret_nt_unread_cnt.isOK()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(ret_nt_unread_cnt.ret_str);
                                    int unreadCnt = jsonObject.getInt("unread_cnt");
                                    _user_profile.nt_num = unreadCnt;

                                    // The counts are not shown here; each one goes out as a
                                    // broadcast for whatever badge listens to it.
                                    refreshNotificationBadgeView(unreadCnt);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        /**
                         * Message Unread count
                         */
                        if (pref2 != null) {
                            MwMessage mwm = new MwMessage(pref2);
                            MwBase.RetVal ret_msg_unread = mwm.getMessageUnread(false);
                            if (ret_msg_unread.isOK()) {
                                int unreadCnt = 0;
                                ArrayList<MyMessageChannel> channels = MyMessageChannel.getInstances(ret_msg_unread.ret_str);
                                // The unread total is summed over all message channels in the
                                // answer.
                                unreadCnt = MyMessageChannel.getUnreadCount(channels);

                                refreshMessageBadgeView(unreadCnt);
                            }
                        }
                        /*
                         * Mall cart items count
                         */
                        {
                            if (pref2 != null) {
                                MwMall mwm = new MwMall(pref2);
                                MwBase.RetVal ret_cart_items_count = mwm.getCartItemsCount();
                                if (ret_cart_items_count.isOK()) {
                                    try {
                                        JSONObject jObj = new JSONObject(ret_cart_items_count.ret_str);
                                        int cnt = jObj.getInt("cart_count");
                                        refreshCartBadgeView(cnt);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // These start their own tasks from the background thread; their callbacks
                        // handle the view work.
                        getIndexTopBanner();
                        getMwCoins();
                        updateDailyStep();
                    }

                    /*
                    * Notify this fragment to update its view.
                     */
                    Message msg = new Message();
                    // Sent through the background handler; msgDispatch then moves the view update
                    // onto the UI handler.
                    msg.arg1 = MsgConsts.MSG_UPDATE_USER_PROFILE;
                    msg.arg2 = msgId();

                    Handler bgHandler = ((MWMainActivity) getActivity()).getBGHandler();
                    if (bgHandler != null) bgHandler.sendMessage(msg);
                } else {
                    // A failed user info call is reported only when the signature has expired;
                    // other failures send nothing and the view keeps stored data.
                    if (ret_user_info.isSignatureExpired()) {
                        Message msg = new Message();
                        msg.arg1 = MsgConsts.MSG_SIGNATURE_EXPIRED;
                        msg.arg2 = msgId();

                        Handler bgHandler = ((MWMainActivity) getActivity()).getBGHandler();
                        if (bgHandler != null) bgHandler.sendMessage(msg);
                    }
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Runs on the background handler for another person's home and fills _user_profile from server
     * calls made with that person's id; none of these answers are written to preferences. It ends
     * by sending MSG_GET_PERSONAL_PROFILE.
     */
    final Runnable run_get_personal_profile = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) return;
            MwPref pref = ((MWMainActivity) getActivity()).getPref();
            if (pref == null) return;
            try {
                MwUser mwu = new MwUser(pref);

                // These four fields come from the signed-in user's stored profile, not from the
                // viewed person.
                _user_profile.uid = pref.getUserProfile().uid;
                _user_profile.name = pref.getUserProfile().name;
                _user_profile.img_url = pref.getUserProfile().img_url;
                _user_profile.unit = pref.getUserProfile().unit;

                /*
                * Goal
                 */
                Time curTime = new Time();
                curTime.setToNow();
                MwBase.RetVal ret_user_goal = mwu.getUserGoal(
                        curTime.year, curTime.month + 1,
                        _personal_id == -1 ? null : String.valueOf(_personal_id));
                if (ret_user_goal.isOK()) {
                    _user_profile.goal = new UserProfile.Goal();
                    _user_profile.goal.set(ret_user_goal.ret_str);
                }

                MwBase.RetVal ret_user_summary = mwu.getUserSummary(_personal_id == -1 ? null : String.valueOf(_personal_id));
                if (ret_user_summary.isOK()) {
                    _user_profile.setUserSummary(ret_user_summary.ret_str);
                }

                MwBase.RetVal ret_consecutive_sport = mwu.getUserConsecutiveSport(_personal_id == -1 ? null : String.valueOf(_personal_id));
                if (ret_consecutive_sport.isOK()) {
                    _user_profile.setUserConsecutiveSport(ret_consecutive_sport.ret_str);
                }

                // getUserFollowd
                MwBase.RetVal followd = mwu.getUserFollowd(_personal_id == -1 ? null : String.valueOf(_personal_id));
                if (followd.isOK()) {
                    try {
                        JSONObject jObj = new JSONObject(followd.ret_str);
                        if (!jObj.isNull("isFollowed")) {
                            // isFollowed arrives as a string; any non-zero number counts as
                            // followed.
                            _is_followed_person = Integer.parseInt(jObj.getString("isFollowed")) != 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // getRacesShoesFriendsCount
                MwBase.RetVal newHome = mwu.getRacesShoesFriendsCount(_personal_id == -1 ? null : String.valueOf(_personal_id));
                if (newHome.isOK()) {
                    _user_profile.setNewHomeUserInfo(newHome.ret_str);
                }

                MwBase.RetVal bestRaces = mwu.getBestRaces(_personal_id == -1 ? null : String.valueOf(_personal_id));
                if (bestRaces.isOK()) {
                    _user_profile.setUserBestRaces(bestRaces.ret_str);
                }

                // isFriendBlock
                MwBase.RetVal friendBlock = mwu.isFriendBlock(_personal_id == -1 ? null : String.valueOf(_personal_id));
                if (friendBlock.isOK()) {
                    try {
                        JSONObject jObj = new JSONObject(friendBlock.ret_str);
                        if (!jObj.isNull("isBlock")) {
                            isFriendBlock = Integer.parseInt(jObj.getString("isBlock")) != 0;
                            // Applied at once; updateProfileTextWithBlockStatus posts the text
                            // change to the main looper because this runs in the background.
                            updateProfileTextWithBlockStatus(_user_profile.name, null, isFriendBlock);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (pref != null) {
                    MwEquipment mwe = new MwEquipment(pref);
                    MwBase.RetVal ret_shoes_list = mwe.getOwnerShoes(_personal_id == -1 ? null : String.valueOf(_personal_id));
                    if (ret_shoes_list.isOK()) {
                        // _shoes holds the viewed person's shoes only when the request succeeds.
                        _shoes = Shoes.getShoes(ret_shoes_list.ret_str);
                    }
                }

                /*
                * Notify this fragment to update its view.
                 */
                Message msg = new Message();
                msg.arg1 = MsgConsts.MSG_GET_PERSONAL_PROFILE;
                msg.arg2 = msgId();

                Handler bgHandler = ((MWMainActivity) getActivity()).getBGHandler();
                if (bgHandler != null) bgHandler.sendMessage(msg);
            } catch (NullPointerException ex) {}
        }
    };

    /**
     * Skips the redraw when the fragment is no longer added, since the message may arrive after it
     * left the screen.
     */
    final Runnable run_updateUserData = new Runnable() {
        @Override
        public void run() {
            if (!HomeFragment.this.isAdded()) return;
            updateUserInfo("run_updateUserData");
        }
    };

    /**
     * Redraws the header, summary, goal and streak from the stored profile, so it can run before
     * any server answer. The from tag decides whether Gomore status is fetched, and the loading
     * overlay is hidden at the end in every case.
     */
    void updateUserInfo(String from) {
        Log.e(TAG, "updateUserInfo from: " + from);
        MwPref pref = ((MWMainActivity) getActivity()).getPref();
        if (pref != null) {
            // The cached image is shown only when it decodes to a live, non-recycled bitmap.
            if (GdFile.isFileExist(pref.getUserImagePath()) == true) {
                BitmapDrawable img = (BitmapDrawable) BitmapDrawable.createFromPath(pref.getUserImagePath());
                if (profileImage != null && img != null && img.getBitmap() != null && img.getBitmap().isRecycled() == false) {
                    profileImage.setImageDrawable(img);
                }
            }
            UserProfile user_profile = pref.getUserProfile();
            if (user_profile != null) {
                // The own home shows name@uid; another person's home shows the passed-in name with
                // the block suffix when blocked.
                if (!_is_personal_home) {
                    if (!(profileText == null) && !(user_profile.name == null)) {
                        updateProfileTextWithBlockStatus(user_profile.name, user_profile.uid, false);
                    }
                } else {

                    if (profileText != null && _personal_name != null) {
                        updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
                    }
                }
                setSummary(pref, user_profile);
                setGoal(user_profile.goal);

                // A 35-day streak passes 10, 20 and 30 but not 40, so index is 2 and the third
                // award drawable is shown. Streaks of 3 to 9 days show the tile and count but
                // leave index at -1, so no award image.
                if (user_profile.consecutive_sport_days >= CONSECUTIVE_DAYS) {
                    consecutiveSportLayout.setVisibility(View.VISIBLE);
                    _consecutive_sport_num.setText(String.valueOf(user_profile.consecutive_sport_days));
                    int index = -1;
                    for (int i = 0; i < _consecutive_sport_days_list.size(); i++) {
                        if (user_profile.consecutive_sport_days >= _consecutive_sport_days_list.get(i)) {
                            index = i;
                        } else { // ordered from small to large
                            break;
                        }
                    }
                    if (index != -1 ) {
                        _iv_consecutive_sport_award.setImageResource(_consecutive_sport_awards.getResourceId(index, -1));
                        _iv_consecutive_sport_award.setVisibility(View.VISIBLE);
                    }

                    consecutiveSportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayConsecutiveSport();
                        }
                    });
                }

                // Bike mode (1) swaps the shoe tile for the bike tile; any other mode shows shoes.
                myShoes.setVisibility(View.VISIBLE);
                layoutMyBikes.setVisibility(View.GONE);
                if (mSportMode == 1) {
                    myShoes.setVisibility(View.GONE);
                    layoutMyBikes.setVisibility(View.VISIBLE);
                }
            }

        }

        // Gomore status is fetched only after fresh server data, not on resume or after a sport
        // mode change.
        if (from.equals("run_updateUserData")) {
            getGomoreStatus();
        }

        loadingLayout.setVisibility(View.GONE);
    }

    private void displayConsecutiveSport() {
        Personal personal = prepareUserData();
        ((MWMainActivity) getActivity()).replaceFragment(FragID.CONSECUTIVE_SPORT, false, true, personal);
    }

    final Runnable run_updatePersonalData = new Runnable() {
        @Override
        public void run() {
            if (!HomeFragment.this.isAdded()) return;
            updatePersonalInfo();
        }
    };

    /**
     * Counterpart of updateUserInfo for another person's home; it reads _user_profile filled by
     * run_get_personal_profile instead of the stored profile and sets up the message, follow and
     * More buttons.
     */
    void updatePersonalInfo() {
        MwPref pref = ((MWMainActivity) getActivity()).getPref();
        if (pref != null) {

            // The photo is loaded from the URL given at creation time through the shared image
            // loader.
            if (!TextUtils.isEmpty(_personal_img_url)) {
                UtilsMgr.getImageLoader(mContext)
                        .displayImage(_personal_img_url, profileImage, UtilsMgr.getDisplayOptions(), null);
            }

            if (_user_profile != null) {
                if (!_is_personal_home) {
                    if (!(profileText == null) && !(_user_profile.name == null)) {
                        updateProfileTextWithBlockStatus(_user_profile.name, _user_profile.uid, false);
                    }
                } else {

                    if (profileText != null && _personal_name != null) {
                        // Set right away, then replaced by the posted update below with name@id or
                        // the block suffix.
                        profileText.setText(Html.fromHtml(_personal_name).toString());
                        updateProfileTextWithBlockStatus(_personal_name, String.valueOf(_personal_id), isFriendBlock);
                    }
                }
                setSummary(pref, _user_profile);
                setGoal(_user_profile.goal);

                // The threshold here is 10 days; the award index is chosen the same way as in
                // updateUserInfo.
                if (_user_profile.consecutive_sport_days >= 10) {
                    consecutiveSportLayout.setVisibility(View.VISIBLE);
                    _consecutive_sport_num.setText(String.valueOf(_user_profile.consecutive_sport_days));
                    int index = -1;
                    for (int i = 0; i < _consecutive_sport_days_list.size(); i++) {
                        if (_user_profile.consecutive_sport_days >= _consecutive_sport_days_list.get(i)) {
                            index = i;
                        } else { // ordered from small to large
                            break;
                        }
                    }
                    if (index != -1 ) {
                        _iv_consecutive_sport_award.setImageResource(_consecutive_sport_awards.getResourceId(index, -1));
                        _iv_consecutive_sport_award.setVisibility(View.VISIBLE);
                    }

                    consecutiveSportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayConsecutiveSport();
                        }
                    });
                }
            }
            // Opening one's own profile from a list shows the own-home layout without the social
            // buttons.
            if (_is_personal_home && !isSelfHome()) {
                layoutOnlineRace.setVisibility(View.GONE);
                layoutFunctions.setVisibility(View.VISIBLE);
                radioButtonMessage.setVisibility(View.VISIBLE);
                radioButtonMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a new message to the viewed person, using a channel built from
                        // their id and name with channel type 0.
                        MyMessageChannel channel = new MyMessageChannel(_personal_id);
                        channel.setChannelName(_personal_name);
                        channel.setChannelType(0);
                        ((MWMainActivity) mContext).replaceFragment(FragID.MESSAGE_NEW, false, true, channel);
                    }
                });
                radioButtonFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the person as followed immediately, before the task returns, and
                        // the callback sets the button to the followed state whatever serviceOk
                        // says. Tapping again while followed asks before unfollowing.
                        TrainingRecord record = new TrainingRecord();
                        record._owner = new TrainingRecord.Owner();
                        record._owner.id = _personal_id; // Friend uid
                        if (_is_followed_person) {
                            confirmRemoveFollowDialog(_personal_name, record);
                        } else {
                            FollowFriendTask followFriendTask = new FollowFriendTask(mContext, record, true);
                            followFriendTask.setTaskCallback(new FollowFriendTask.TaskCallback() {
                                @Override
                                public void onFinish(boolean serviceOk) {
                                    updateFriendRelationship(true);
                                }
                            });
                            followFriendTask.execute();
                            _is_followed_person = true;
                        }
                    }
                });
                // Sets the follow button text and checked state from the value read by
                // run_get_personal_profile.
                if (_is_followed_person) {
                    updateFriendRelationship(true);
                } else {
                    updateFriendRelationship(false);
                }
                radioButtonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new popup is built on every tap so it reflects the block state at that
                        // moment.
                        initMoreFunctions(isFriendBlock);
                        mPopupWindow.showAsDropDown(view, 0, 10);
                    }
                });
            } else {
                layoutFunctions.setVisibility(View.GONE);
                layoutOnlineRace.setVisibility(View.VISIBLE);
                layoutMwCoins.setVisibility(View.GONE);
            }
        }

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Compares the stored uid with _personal_id; a null uid gives false, and a non-numeric uid
     * throws NumberFormatException.
     */
    private boolean isSelfHome() {
        boolean isSelf = false;
        String uid = _pref.getUid();
        if (uid != null && Long.parseLong(uid) == _personal_id) {
            isSelf = true;
            Log.d(TAG, "is self home");
        }
        return isSelf;
    }

    /**
     * Posts to the main looper because it is also called from the background runnables. Blocked
     * names are HTML-decoded and get the block suffix; otherwise the text is name@uid, or just the
     * name when uid is null.
     */
    private void updateProfileTextWithBlockStatus(final String name, final String uid, final boolean isBlock) {
        if (DEBUG) Log.d(TAG, "updateProfileText: " + name + ", isBlock: " + isBlock);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isBlock) {
                    profileText.setText(Html.fromHtml(name).toString() + mContext.getString(R.string.home_name_block));
                } else {
                    if (uid != null) {
                        profileText.setText(name + "@" + uid);
                    } else {
                        profileText.setText(name);
                    }
                }
            }
        });
    }

    /**
     * Posted to the main looper since callers include task callbacks; the button reads as friend
     * text when followed and its checked state follows.
     */
    private void updateFriendRelationship(final boolean isFriend) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isFriend) {
                    radioButtonFollow.setText(mContext.getString(R.string.tab_friend));
                } else {
                    radioButtonFollow.setText(mContext.getString(R.string.friend));
                }
                radioButtonFollow.setChecked(isFriend);
            }
        });
    }

    /**
     * Confirming clears _is_followed_person right away; the callback resets the button to the
     * unfollowed state whatever the success flag says.
     */
    private void confirmRemoveFollowDialog(String name, final TrainingRecord record) {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        dialogFragment.setDisplayContent(String.format(mContext.getString(R.string.dlg_msg_lift_friend_relationship), name), null, null);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isConfirm) {
                if (isConfirm) {
                    FollowFriendTask followFriendTask = new FollowFriendTask(mContext, record, false);
                    followFriendTask.setTaskCallback(new FollowFriendTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            radioButtonFollow.setText(mContext.getString(R.string.friend));
                            radioButtonFollow.setChecked(false);
                        }
                    });
                    followFriendTask.execute();
                    _is_followed_person = false;
                }
            }
        });
        dialogFragment.show(ft, "SimpleConfirmDialogFragment");
    }

    /**
     * Confirming flips the current block state, so from the unblocked state it sends a block
     * request.
     */
    private void confirmBlockUserDialog(String userName) {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        dialogFragment.setDisplayContent(String.format(mContext.getString(R.string.dlg_msg_block_friend), userName), null, null);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isConfirm) {
                if (isConfirm) {
                    updateBlockStatus(!isFriendBlock);
                }
            }
        });
        dialogFragment.show(ft, "SimpleConfirmDialogFragment");
    }

    /**
     * Sends 1 to block and 0 to unblock. The callbacks apply the new state without checking
     * success; blocking also drops the follow flag and resets the follow button.
     */
    private void updateBlockStatus(boolean isBlock) {
        BlockUserTask blockUserTask = new BlockUserTask(mContext, String.valueOf(_personal_id), isBlock ? 1 : 0);
        blockUserTask.setBlockCallback(new BlockUserTask.TaskCallback() {
            @Override
            public void addUserBlock(boolean success) {
                isFriendBlock = true;
                _is_followed_person = false;
                updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
                updateFriendRelationship(false);
            }

            @Override
            public void deleteUserBlock(boolean success) {
                isFriendBlock = false;
                updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
            }
        });
        blockUserTask.execute();
    }

    /**
     * A null goal leaves the goal section as it is.
     */
    public void setGoal(UserProfile.Goal goal) {
        if (goal == null) {
            return;
        }
        double statisticsValue = 0;
        Calendar cal = Calendar.getInstance();
        String monthName = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        // Only the layout for the current sport mode starts visible, but the bike and swim layouts
        // below are also shown whenever their distance is above zero.
        runGoalLayout.setVisibility(View.GONE);
        bikeGoalLayout.setVisibility(View.GONE);
        swimGoalLayout.setVisibility(View.GONE);
        if (mSportMode == 1) {
            bikeGoalLayout.setVisibility(View.VISIBLE);
        } else if (mSportMode == 2) {
            swimGoalLayout.setVisibility(View.VISIBLE);
        } else {
            runGoalLayout.setVisibility(View.VISIBLE);
        }

        runText.setText(String.format(mContext.getString(R.string.month_goal_run), monthName));
        bikeText.setText(String.format(mContext.getString(R.string.month_goal_bike), monthName));
        swimText.setText(String.format(mContext.getString(R.string.month_goal_swim), monthName));

        runValue.setText(String.format(mContext.getString(R.string.run_dist), goal.run_dist));
        bikeValue.setText(String.format(mContext.getString(R.string.run_dist), goal.bike_dist));
        swimValue.setText(String.format(mContext.getString(R.string.run_dist), goal.swimming_dist));

        // The ratio times 100 is capped at 100 and truncated for display: 50 against a goal of 40
        // shows 100%. Without a positive goal the percentage and its label are hidden; with no
        // distance this block leaves them as they were.
        if (goal.run_dist > 0) {
            if (goal.run_goal > 0) {
                statisticsValue = goal.run_dist / goal.run_goal * 100;
                if (statisticsValue > 100) {
                    statisticsValue = 100;
                }

                runGoalText.setVisibility(View.VISIBLE);
                runPercentage.setVisibility(View.VISIBLE);
                runPercentage.setText((int) statisticsValue + "%");
            } else {
                runGoalText.setVisibility(View.GONE);
                runPercentage.setVisibility(View.GONE);
            }
        }

        if (goal.bike_dist > 0) {
            bikeGoalLayout.setVisibility(View.VISIBLE);
            if (goal.bike_goal > 0) {
                statisticsValue = goal.bike_dist / goal.bike_goal * 100;
                if (statisticsValue > 100) {
                    statisticsValue = 100;
                }
                rideGoalText.setVisibility(View.VISIBLE);
                ridePercentage.setVisibility(View.VISIBLE);
                ridePercentage.setText((int) statisticsValue + "%");
            } else {
                rideGoalText.setVisibility(View.GONE);
                ridePercentage.setVisibility(View.GONE);
            }
        }

        if (goal.swimming_dist > 0) {
            swimGoalLayout.setVisibility(View.VISIBLE);
            if (goal.swimming_goal > 0) {
                statisticsValue = goal.swimming_dist / goal.swimming_goal * 100;
                if (statisticsValue > 100) {
                    statisticsValue = 100;
                }
                swimGoalText.setVisibility(View.VISIBLE);
                swimPercentage.setVisibility(View.VISIBLE);
                swimPercentage.setText((int) statisticsValue + "%");
            } else {
                swimGoalText.setVisibility(View.GONE);
                swimPercentage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills the counters and totals, picks the distance for the border and animation, stores the
     * new totals for the own home and lists the best races.
     */
    public void setSummary(MwPref pref, UserProfile user_profile) {
        if (user_profile == null) return;
        if (user_profile != null) {
            sportTimes.setText(String.valueOf(user_profile.race_records_no));
            totalTimes.setText(String.valueOf(user_profile.total_time));
            raceNumber = user_profile.numberOfRaces;
            shoesNumber = user_profile.numberOfShoes;
            friendNumber = user_profile.numberOfFriends;
            numberOfRaces.setText(String.format(mContext.getString(R.string.home_races_count), raceNumber));
            numberOfShoes.setText(String.format(mContext.getString(R.string.home_shoes_count), shoesNumber));
            numberOfBikes.setText(String.format(mContext.getString(R.string.home_bikes_count), user_profile.numberOfBikes));
            numberOfFriends.setText(String.format(mContext.getString(R.string.home_friend_count), friendNumber));

            // the own home shows the bike distance in bike mode
            double sport_mode_dist = user_profile.dist_run;
            // Only the own home follows bike mode; another person's home always shows the run
            // distance.
            if (!_is_personal_home) {
                mSportMode = _pref.getUserSportMode();
                if (mSportMode == 1) {
                    sport_mode_dist = (int) user_profile.dist_bike;
                }
            }
            int total_dist = (int) sport_mode_dist;
            updateProfileBorder(total_dist);
            // The count-up animation runs only on the own home when the stored total differs from
            // the new one; the text must already hold a whole number because it is the animation's
            // start value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !_is_personal_home && (pref.getTotalRunDistance() != total_dist)) {
                ValueAnimator anim = new ValueAnimator();
                anim.setObjectValues(Integer.parseInt(totalDist.getText().toString()), total_dist);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        totalDist.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                    }
                });
                anim.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        // Linear step rounded to an integer: from 100 to 200 at fraction 0.5 gives
                        // 150.
                        return Math.round((Integer) startValue + ((Integer) endValue - (Integer) startValue) * fraction);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Intent intent = new Intent();
                        intent.setAction("do_pop_up_event");
                        mContext.sendBroadcast(intent);
                    }
                });
                anim.setDuration(2000);
                anim.start();
            } else {
                // Without animation the distance is shown rounded to a whole number, and the
                // pop-up event fires only when the sport count differs from the stored one.
                totalDist.setText(String.format("%.0f", sport_mode_dist));
                if (user_profile.race_records_no != pref.getTotalSportTimes()) {
                    Intent intent = new Intent();
                    intent.setAction("do_pop_up_event");
                    mContext.sendBroadcast(intent);
                }
            }
            // Storing the totals means the next call with unchanged numbers shows them directly
            // and sends no pop-up event.
            if (!_is_personal_home) {
                pref.setTotalRunDistance(total_dist);
                pref.setTotalSportTimes(user_profile.race_records_no);
            }

            // Best Races
            displayBestRaces(user_profile.bestRacesList);
        }
    }

    /**
     * Bike distance counts half toward the border: 2500 in bike mode becomes 1250 and picks the
     * 1000 border. Below 500 the border is not touched, and 20000 or more picks the highest
     * border.
     */
    private void updateProfileBorder(int sport_mode_dist) {
        int distance = sport_mode_dist;
        if (mSportMode == 1) {
            distance /= 2;
        }
        if (distance >= 500) {
            int resId = R.drawable.ic_border_500;
            if (distance >= 1000) {
                resId = R.drawable.ic_border_1000;
                if (distance >= 2000) {
                    resId = R.drawable.ic_border_2000;
                    if (distance >= 3000) {
                        resId = R.drawable.ic_border_3000;
                        if (distance >= 4000) {
                            resId = R.drawable.ic_border_4000;
                            if (distance >= 5000) {
                                resId = R.drawable.ic_border_5000;
                                if (distance >= 6000) {
                                    resId = R.drawable.ic_border_6000;
                                    if (distance >= 7000) {
                                        resId = R.drawable.ic_border_7000;
                                        if (distance >= 8000) {
                                            resId = R.drawable.ic_border_8000;
                                            if (distance >= 9000) {
                                                resId = R.drawable.ic_border_9000;
                                                if (distance >= 10000) {
                                                    resId = R.drawable.ic_border_10000;
                                                    if (distance >= 11000) {
                                                        resId = R.drawable.ic_border_11000;
                                                        if (distance >= 12000) {
                                                            resId = R.drawable.ic_border_12000;
                                                            if (distance >= 13000) {
                                                                resId = R.drawable.ic_border_13000;
                                                                if (distance >= 14000) {
                                                                    resId = R.drawable.ic_border_14000;
                                                                    if (distance >= 15000) {
                                                                        resId = R.drawable.ic_border_15000;
                                                                        if (distance >= 16000) {
                                                                            resId = R.drawable.ic_border_16000;
                                                                            if (distance >= 17000) {
                                                                                resId = R.drawable.ic_border_17000;
                                                                                if (distance >= 18000) {
                                                                                    resId = R.drawable.ic_border_18000;
                                                                                    if (distance >= 19000) {
                                                                                        resId = R.drawable.ic_border_19000;
                                                                                        if (distance >= 20000) {
                                                                                            resId = R.drawable.ic_border_20000;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only reached for distances of 500 or more.
            profileBorder.setBackgroundResource(resId);
        }
    }

    /**
     * A null uid asks for the signed-in user's plans; the delegate forwards the result to
     * setMyRacePlan.
     */
    public void requeryMyRacePlan() {
        UrLoadRacePlansTask task = new UrLoadRacePlansTask(getActivity(), _personal_id == -1 ? null : String.valueOf(_personal_id));
        task.setDelegate(new UrLoadRacePlansTask.TaskDelegate() {
            @Override
            public void updateRacePlan(ArrayList<PlanedRaceItem> planedRaceItems) {
                setMyRacePlan(planedRaceItems);
            }
        });
        task.execute();
    }

    /**
     * An empty list leaves the previous rows and the section visibility unchanged. Otherwise old
     * rows are removed and one row per plan shows the race date in format type 2, the race name
     * and the remaining days.
     */
    public void setMyRacePlan(ArrayList<PlanedRaceItem> planedRaceItems){

        if(planedRaceItems.size() > 0) {
            if( _MyRacePlans_ll.getChildCount() > 0) { _MyRacePlans_ll.removeAllViews();}

            for (int i = 0; i < planedRaceItems.size(); i++) {
                final PlanedRaceItem item = planedRaceItems.get(i);
                RelativeLayout child_rl = (RelativeLayout) LayoutInflater.from(loadingLayout.getContext()).inflate(R.layout.subitem_my_race_plan, null);

                TextView race_name = (TextView) child_rl.findViewById(R.id.race_name_txt);
                TextView remain_day = (TextView) child_rl.findViewById(R.id.remain_day_num_txt);

                race_name.setText(String.format("%1$s %2$s", Consts.getDateFormatWithType(item.race_date, 2), item._race_name));
                remain_day.setText(item._remain_day);

                child_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = item.getRace_id();
                        // The row holds only an id, so the full race is fetched before the detail
                        // page opens.
                        prepareRace(id);
                    }
                });

                _MyRacePlans_ll.addView(child_rl);
            }

            planLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the race detail only when the task returns a race.
     */
    private void prepareRace(String id){
        GetRaceByIdTask task = new GetRaceByIdTask(mContext, id);
        task.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
            @Override
            public void onFinish(Race race) {
                if(race != null)
                    ((MWMainActivity) mContext).replaceFragment(FragID.RACE_DETAIL_NEW, false, true, race);
            }
        });
        task.execute();
    }

    /**
     * Needs the fitness permission. It subscribes through the activity and starts a fitness read;
     * three seconds later the tile shows the step count stored in preferences, whatever the read
     * has done by then.
     */
    private void updateDailyStep() {
        if (_pref != null && _pref.hasFitnessPermission()) {
            ((MWMainActivity) mContext).subscribe();
            getStepsLastSyncTime();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    long todaySteps = _pref.getDailyStep();
                    textViewDailyStep.setText("" + todaySteps);
                }
            }, 3000);
        }
    }

    /**
     * Always passes 0 as the last sync time.
     */
    private void getStepsLastSyncTime() {
        long lastSyncTime = 0;
        prepareReadFitness(lastSyncTime);
    }

    private BroadcastReceiver broadcastReceiver = null;
    private boolean isRegister = false;
    /**
     * Registers at most once, for the local "PREF_READ_FITNESS_DONE" broadcast; when it arrives
     * the steps are uploaded by syncDailySteps. onDetach unregisters it.
     */
    private void initReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && action.equals("PREF_READ_FITNESS_DONE")) {
                        syncDailySteps();
                    }
                }
            };
            isRegister = true;
            LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("PREF_READ_FITNESS_DONE"));
        }
    }

    /**
     * Uploads the fitness data the activity holds; when there is none, it only logs.
     */
    private void syncDailySteps() {
        JSONObject fitnessDataSet = ((MWMainActivity) mContext).getJsonObjectFitness();
        if (fitnessDataSet != null) {
            SyncDailyStepsTask syncDailyStepsTask = new SyncDailyStepsTask(mContext, fitnessDataSet);
            syncDailyStepsTask.setTaskCallback(new SyncDailyStepsTask.TaskCallback() {
                @Override
                public void onFinish(boolean serviceOk) {
                    Log.e(TAG, "DebugDailyStep syncDailySteps: " + serviceOk);
                }
            });
            syncDailyStepsTask.execute();
        } else {
            Log.e(TAG, "DebugDailyStep getJsonObjectFitness null");
        }
    }

    /**
     * The isRegister guard stops a second unregister call for a receiver that was never
     * registered.
     */
    private void unregisterReceiver() {
        if (isRegister) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
    }

    /**
     * The receiver is registered before the read starts so the done broadcast can reach this
     * fragment.
     */
    private void prepareReadFitness(long lastSyncTime) {
        initReceiver();
        ((MWMainActivity) mContext).readFitness(lastSyncTime, TAG);
    }

    /**
     * Only a successful answer shows the coins tile; a failure leaves it as it was.
     */
    private void getMwCoins() {
        GetMwCoinsTask getMwCoinsTask = new GetMwCoinsTask(mContext);
        getMwCoinsTask.setTaskCallback(new GetMwCoinsTask.TaskCallback() {
            @Override
            public void onFinish(boolean serviceOk, String title, int coins, String url) {
                if (serviceOk) {
                    displayMwCoins(title, coins, url);
                }
            }
        });
        getMwCoinsTask.execute();
    }

    /**
     * Title and value are set on the main looper; tapping the tile opens the given URL in the
     * app's web view.
     */
    private void displayMwCoins(String title, final int coins, final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                layoutMwCoins.setVisibility(View.VISIBLE);
                textViewMwCoins.setText(title);
                textViewMwCoinsValue.setText("" + coins);
            }
        });
        layoutMwCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayUrl(url);
            }
        });
    }

    private void getGomoreTrainingLoad() {
        // Hands the training load answer to drawChart; a null answer draws nothing.
        GetGomoreTrainingLoadTask task = new GetGomoreTrainingLoadTask(mContext);
        task.setTaskCallback(new GetGomoreTrainingLoadTask.TaskCallback() {
            @Override
            public void onFinish(final JSONObject object) {
                if (object == null) return;
                drawChart(object);
            }
        });
        task.execute();
    }

    /**
     * Builds two lines, stamina level and load, from data.training_load, with x labels counting
     * back in days: 7 entries give -7D through -1D. The chart is static, with no touch and no axis
     * labels.
     */
    private void drawChart(final JSONObject jsonObject) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = jsonObject.getJSONObject("data").getJSONArray("training_load");
                    ArrayList<Entry> legacyEntries = new ArrayList<>();
                    ArrayList<Entry> workEntries = new ArrayList<>();
                    List<String> labels = new ArrayList<>();
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Entry e1 = new Entry((float) object.getDouble("legacy_load_stamina"), i);
                        legacyEntries.add(e1);
                        Entry e2 = new Entry((float) object.getDouble("work_load_stamina"), i);
                        workEntries.add(e2);

                        labels.add("-" + (array.length() - i) + "D");
                    }

                    LineDataSet legacyDataSet = new LineDataSet(legacyEntries, mContext.getString(R.string.stamina_level));
                    legacyDataSet.setLineWidth(3);
                    legacyDataSet.setDrawCircles(false);
                    legacyDataSet.setColor(mContext.getResources().getColor(R.color.dark_green));
                    legacyDataSet.setDrawValues(false);
                    legacyDataSet.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                            return String.valueOf((int) value);
                        }
                    });

                    LineDataSet workDataSet = new LineDataSet(workEntries, mContext.getString(R.string.load));
                    workDataSet.setLineWidth(3);
                    workDataSet.setDrawCircles(false);
                    workDataSet.setColor(mContext.getResources().getColor(R.color.main_green));
                    workDataSet.setDrawValues(false);
                    workDataSet.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                            return String.valueOf((int) value);
                        }
                    });

                    List<ILineDataSet> dataSets = new ArrayList<>();
                    dataSets.add(legacyDataSet);
                    dataSets.add(workDataSet);

                    LineData data = new LineData(labels, dataSets);
                    lineChart.setTouchEnabled(false);
                    lineChart.getLegend().setEnabled(true);
                    lineChart.getAxisRight().setDrawLabels(false);
                    lineChart.getAxisRight().setDrawAxisLine(false);
                    lineChart.getAxisLeft().setDrawLabels(false);
                    lineChart.getAxisLeft().setDrawAxisLine(false);
                    lineChart.getXAxis().setDrawAxisLine(false);
                    lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    lineChart.getXAxis().setDrawGridLines(false);
                    lineChart.setDescription("");
                    lineChart.setData(data);
                    lineChart.invalidate();
                    lineChart.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The section is shown even when the JSON parse failed.
                gomoreStatus.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wraps the URL in a webview command with auth set to "1" and sends it as "mwapp:" followed by
     * the JSON text.
     */
    private void displayUrl(String url) {
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "webview");
            object.put("auth", "1");
            object.put("url", url);

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each must-read notice's app command is sent out to be run; nothing happens on failure or an
     * empty list.
     */
    private void checkMustReadNotify() {
        GetMustReadNotifyTask getMustReadNotifyTask = new GetMustReadNotifyTask(mContext);
        getMustReadNotifyTask.setTaskCallback(new GetMustReadNotifyTask.TaskCallback() {
            @Override
            public void onFinish(Boolean serviceOk, ArrayList<Notification> notifications) {
                if (serviceOk && notifications != null && notifications.size() > 0) {
                    for (Notification notification : notifications) {
                        prepareDoCommand(notification);
                    }
                }
            }
        });
        getMustReadNotifyTask.execute();
    }

    /**
     * Runs at most once per day gap: with a day difference of 1 or less it returns. The time is
     * saved before checking, so a failed or declined check also waits. The server is asked only
     * when the stored flag is 0, and the prompt opens only when it reports no backup mail.
     */
    private void checkBackupMail() {
        Log.e(TAG, "checkBackupMail>> " + _pref.hasUserBackupMail());
        long tempTime = _pref.userBackupMailTime();
        int dayDiff = Consts.dayDiff(tempTime);
        Log.e(TAG, "tempTime>> " + tempTime + ", dayDiff>> " + dayDiff);
        if (dayDiff <= 1) return;
        _pref.setUserBackupMailTime();
        if (TEST_BACKUP_MAIL || _pref.hasUserBackupMail() == 0) {
            CheckUserBackupMailTask task = new CheckUserBackupMailTask(mContext);
            task.setTaskCallback(new CheckUserBackupMailTask.TaskCallback() {
                @Override
                public void onFinish(boolean hasBackupMail) {
                    Log.e(TAG, "checkBackupMail>> " + hasBackupMail);
                    if (TEST_BACKUP_MAIL || !hasBackupMail) {
                        ((MWMainActivity) mContext).replaceFragment(FragID.BACKUP_USER_MAIL, true, true, null);
                    }
                }
            });
            task.execute();
        }
    }

    private void prepareDoCommand(Notification notification) {
        Intent intent = new Intent();
        intent.setAction("do_cmd");
        // Limited to this app's package so only its own receivers get the command.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("cmd_info", notification.extra.getCmdApp());
        mContext.sendBroadcast(intent);
    }

    /**
     * When enabled, shows the web view, starts the ads task on the UI thread, and hides the view
     * again if the request fails.
     */
    private void showAdsBoard() {
        if (!ADS_HOME) return;
        platformWebView.setVisibility(View.VISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowAdsBoardTask task = new ShowAdsBoardTask(mContext, "ads_on_home");
                task.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
                    @Override
                    public void onFinish(boolean serviceOk, AdsBoard adsBoard) {
                        if (serviceOk) {
                            platformWebView.refreshWebView(adsBoard);
                        } else {
                            platformWebView.setVisibility(View.GONE);
                        }
                    }
                });
                task.execute();
            }
        });
    }

    /**
     * The three badge updates use the same string as action and extra key and go out as normal
     * broadcasts.
     */
    private void refreshNotificationBadgeView(final int cnt) {
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_NOTIFICATION");
        intent.putExtra("PREF_UNREAD_NOTIFICATION", cnt);
        mContext.sendBroadcast(intent);
    }

    private void refreshMessageBadgeView(final int count) {
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_MESSAGE");
        intent.putExtra("PREF_UNREAD_MESSAGE", count);
        mContext.sendBroadcast(intent);
    }

    private void refreshCartBadgeView(final int count) {
        Intent intent = new Intent();
        intent.setAction("PREF_CART_ITEMS_COUNT");
        intent.putExtra("PREF_CART_ITEMS_COUNT", count);
        mContext.sendBroadcast(intent);
    }

    /**
     * Starts empty; cached and fresh statuses are added later through
     * prepareOnlineMarathonStatusBar.
     */
    private void initOnlineRaceAdapter() {
        adapterOMStatus = new AdapterOMStatus(mContext, new ArrayList<>());
        recyclerViewOnlineRace.setLayoutManager(new LinearLayoutManagerOM(mContext, RecyclerView.VERTICAL, false));
        recyclerViewOnlineRace.setAdapter(adapterOMStatus);
        recyclerViewOnlineRace.setNestedScrollingEnabled(false);
    }

    /**
     * A non-empty list is shown and cached in preferences; null or empty clears the cache but
     * leaves rows already in the adapter.
     */
    private void prepareOnlineMarathonStatusBar(ArrayList<OnlineMarathonStatus> statuses) {
        if (statuses != null && statuses.size() > 0) {
            int size = statuses.size();
            Log.e(TAG, "prepareOnlineMarathonStatusBar: " + size);
            adapterOMStatus.add(statuses, true);
            _pref.tempOnlineRaceStatus(statuses);
        } else {
            _pref.tempOnlineRaceStatus(null);
        }
    }

    /**
     * Display the best races.
     *
     * @param best_races the best races to list
     */
    public void displayBestRaces(ArrayList<BestRaceItem> best_races) {
        // A non-empty list replaces the old rows and makes the section clickable; null or empty
        // hides it. The click needs a connection and opens either the summary info or the best
        // documentary page, chosen by Consts.NEW_SUMMARY_INFO.
        if (best_races != null && best_races.size() > 0) {
            if (bestRaceList.getChildCount() > 0) {
                bestRaceList.removeAllViews();
            }
            for (int i = 0; i < best_races.size(); i++) {
                BestRaceItem item = best_races.get(i);
                BestRaceView view = new BestRaceView(mContext, null, item);
                bestRaceList.addView(view);
            }
            bestLayout.setVisibility(View.VISIBLE);
            bestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GdInternet.isConnect(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Personal personal = prepareUserData();
                    if (Consts.NEW_SUMMARY_INFO) {
                        ((MWMainActivity) getActivity()).replaceFragment(FragID.SUMMARY_INFO, false, true, personal);
                    } else {
                        ((MWMainActivity) getActivity()).replaceFragment(FragID.BEST_DOCUMENTARY, false, true, personal);
                    }
                }
            });
        } else {
            bestLayout.setVisibility(View.GONE);
        }
    }

    private void displayReportUserDialog(String name) {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentReportUser dialogFragmentReportUser = new DialogFragmentReportUser();
        dialogFragmentReportUser.setReportUserName(mContext, name);
        dialogFragmentReportUser.setDialogListener(new DialogFragmentReportUser.DialogListener() {
            @Override
            public void onConfirmReport(String desc) {
                prepareReportUser(desc);
            }
        });
        dialogFragmentReportUser.show(ft, "DialogFragmentReportUser");
    }

    /**
     * The report carries the viewed person's id, and a description made of name, id, the reason
     * and the device info.
     */
    private void prepareReportUser(String reason) {
        FeedbackReport report = new FeedbackReport();
        report.setReport_uid(String.valueOf(_personal_id));
        report.setType(String.valueOf(8));
        report.setDescription(_personal_name + " (" + String.valueOf(_personal_id) + ")\n" + reason + "\n\n" + _pref.getDeviceInfo());
        new UrCommitFeedbackTask(mContext, report, null).execute();
    }

    ArrayList<DragIcon> dragIcons = null;

    /**
     * Replays the icons cached in preferences, so overlays show on resume before the banner
     * request returns.
     */
    private void checkDragIcon() {
        dragIcons = _pref.getDragIcons();
        if (dragIcons != null) prepareDragView(dragIcons);
    }

    ArrayList<OnlineMarathonStatus> onlineStatuses = null;

    /**
     * Replays the online race status cached in preferences when there is one.
     */
    private void checkOnlineRaceStatus() {
        onlineStatuses = _pref.getOnlineRaceStatus();
        if (onlineStatuses != null) prepareOnlineMarathonStatusBar(onlineStatuses);
    }

    /**
     * On success caches the new icons, redraws the overlays and refreshes the online race status.
     */
    private void getIndexTopBanner() {
        GetIndexTopBannerTask task = new GetIndexTopBannerTask(mContext);
        task.setupTaskCallback(new GetIndexTopBannerTask.TaskCallback() {
            @Override
            public void onFinish(boolean serviceOk, ArrayList<DragIcon> icons, ArrayList<OnlineMarathonStatus> statuses) {
                if (serviceOk) {
                    _pref.tempDragIcons(icons);
                    prepareDragView(icons);
                    prepareOnlineMarathonStatusBar(statuses);
                }
            }
        });
        task.execute();
    }

    /**
     * Returns without the activity, when showDrag is off (paused or another person's home), or
     * without overlay permission on Marshmallow and later. Old overlays are removed before new
     * ones are added, so repeated calls do not pile up icons.
     */
    private void prepareDragView(final ArrayList<DragIcon> dragIcons) {
        if (getActivity() == null || !Consts.showDrag) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDragViews();
                if (dragIcons != null && dragIcons.size() > 0) {
                    for (DragIcon icon : dragIcons) {
                        if (icon != null) createDragView(icon);
                    }
                }
            }
        });
    }

    /**
     * Asks once: -1 means never asked, and the value is set to 1 before the dialog shows, so
     * declining is not asked again. OK opens the system overlay setting for this app.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        int overlayValue = _pref.drawOverlays();
        if (overlayValue != -1) return;
        _pref.setupDrawOverlays(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("請開啟浮動視窗").setCancelable(false).setPositiveButton(
                mContext.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + mContext.getPackageName()));
                        startActivity(myIntent);
                    }
                });
        builder.setNegativeButton(
                mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    /**
     * Each icon is 35 percent of the display width, with height from the view's aspect ratio: a
     * 400 dp display and a 200 by 100 view give 140 by 70 dp, converted to pixels. The view is
     * recorded before it is added to the window manager.
     */
    private void createDragView(final DragIcon dragIcon) {
        if (floatViews == null) floatViews = new ArrayList<>();
        if (wmParams == null) {
            MWApplication application = (MWApplication) mContext.getApplicationContext();
            wmParams = application.getMywmParams();
            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            wmParams.x = 0;
            wmParams.y = 0;
        }
        MyFloatView myFV = new MyFloatView(mContext, null, dragIcon);
        float ratio = (float) myFV.getViewWidth() / (float) myFV.getViewHeight();
        float width = (int) (_pref.getDisplayWidth() * 0.35);
        float height = width / ratio;
        wmParams.width = (int) _pref.convertDpToPixel(width);
        wmParams.height = (int) _pref.convertDpToPixel((int) height);
        floatViews.add(myFV);
        windowManager.addView(myFV, wmParams);
    }

    /**
     * Public entry that replays the cached overlay icons.
     */
    public void showDragIcon() {
        checkDragIcon();
    }

    /**
     * Removes every recorded overlay and drops the list, so the next createDragView starts a fresh
     * one.
     */
    public void removeDragViews() {
        if (floatViews != null) {
            for (MyFloatView myFV : floatViews) {
                if (windowManager != null) windowManager.removeView(myFV);
            }
            floatViews = null;
        }
    }

    /**
     * Only a successful answer replaces the Gomore section.
     */
    private void getGomoreStatus() {
        GetGomoreStatusTask task = new GetGomoreStatusTask(mContext);
        task.setupTaskCallback(new GetGomoreStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean serviceOk, GomoreStatus gsd) {
                if (serviceOk) refreshGomoreStatus(gsd);
            }
        });
        task.execute();
    }

    /**
     * Posted to the main looper; the old status view is removed before the new one is added, then
     * the section is shown.
     */
    private void refreshGomoreStatus(final GomoreStatus status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gomoreStatus.getChildCount() > 0) gomoreStatus.removeAllViews();
                gomoreStatus.addView(new GomoreStatusView(mContext, null, status));
                gomoreStatus.setVisibility(View.VISIBLE);
            }
        });
    }
}
