/*
 * Builds the "more options" menu screen. It inflates a list layout, links each row to a fragment
 * switch on MWMainActivity or to a web command, and fills its changing parts from background
 * tasks. onAttach must run first, because mContext and mwPref come from the host activity;
 * onViewCreated then runs findViews before initViews, which uses the views found there. Badge
 * numbers are read from static MwPref counters. UpdateUIReceiver rewrites those counters and
 * redraws its badges while the fragment is resumed. Race totals, banners, the coupon count and
 * recommended races arrive through task callbacks, which change the screen only when the task
 * reports success.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdsBoard;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.datas.RecommendRace;
import com.miviria.m1app.datas.SyncPartner;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetCouponCountTask;
import com.miviria.m1app.frgs.utils.GetRaceCountTask;
import com.miviria.m1app.frgs.utils.GetRecommendRacesTask;
import com.miviria.m1app.frgs.utils.LogoutTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.ShowAdsBoardTask;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PlatformWebView;
import com.miviria.m1app.views.RecycleAppsView;
import com.miviria.m1app.views.RecyclePartnersView;
import com.miviria.m1app.views.utils.BadgeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be an MWMainActivity, because onAttach, onResume, onPause and every row
 * listener cast the context or activity to it; any other host throws ClassCastException.
 */
public class MoreOptionFragmentNew extends MWFragment {
    private static final String TAG = MoreOptionFragmentNew.class.getSimpleName();
    /**
     * Holds the attached activity, set in onAttach and used as the Context for tasks, string
     * lookups and the MWMainActivity casts below.
     */
    private Context mContext;
    /**
     * Preferences object taken from the host activity; initViews, the race cache, logout and the
     * upload-track switch all read or change it.
     */
    private MwPref mwPref;

    private TextView textViewVersion;
    private LinearLayout layoutUploadTracks;
    private LinearLayout layoutRecommendRace;
    private LinearLayout layoutWorldRanking;
    private PlatformWebView platformWebViewBottom;
    private PlatformWebView platformWebView;
    private LinearLayout layoutNotification;
    private LinearLayout layoutSetting;
    private LinearLayout layoutMyDaily;
    private LinearLayout layoutActivity;
    private LinearLayout layoutFriends;
    private LinearLayout layoutFriendSearch;
    private LinearLayout layoutLogout;
    private LinearLayout layoutFeedback;

    private RecyclePartnersView recyclePartnersView;

    /**
     * Both are created in initViews, so they stay null until the view exists; onResume checks for
     * null before registering.
     */
    UpdateUIReceiver updateUIReceiver;
    IntentFilter updateUIFilter;

    private BadgeView badgeViewNotification;
    private BadgeView badgeViewFeedback;

    private LinearLayout layoutWeeklyReport;

    private LinearLayout layoutMessage;
    private BadgeView badgeViewMessage;

    private LinearLayout layoutWeightManage;
    private LinearLayout layoutPrivacy;
    private LinearLayout layoutCheckUpload;
    private LinearLayout layoutMwMall;
    private BadgeView badgeViewMall;

    /**
     * Counts taps for turnOnUploadTrackHandle and is reset to zero three seconds after the first
     * tap.
     */
    private int clickCount = 0;

    private LinearLayout layoutPartners;
    private LinearLayout layoutApps;
    private RecycleAppsView recycleAppsView;

    private LinearLayout layoutBindStore;
    private LinearLayout layoutPhoneVerify;
    private LinearLayout layoutTermsAndPolicies;
    private LinearLayout layoutCheckTraining;

    private LinearLayout layoutFrameNotify;
    private LinearLayout layoutFrameMessage;
    private LinearLayout layoutFrameMall;

    private BroadcastReceiver clubUpdateReceiver;
    private boolean isRegisterClubUpdateReceiver = false;

    private TextView textViewMallTop;
    private TextView textViewMallBottom;

    /**
     * While false, findViews reads the real counters; when true, it fills the notification,
     * feedback and message badges with a fixed value instead.
     */
    private static final boolean TEST_BADGE = false;
    private TextView textViewYear;
    private MwTextView textViewRaceCount;
    private LinearLayout layoutRaceInfo;

    public MoreOptionFragmentNew() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Read here rather than in onViewCreated because initViews needs the preferences right
        // away, for example for the version text and the user profile.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_more_option_new_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters: initViews sets listeners and text on fields that only findViews
        // assigns, so swapping these calls would throw NullPointerException.
        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 598038;
    }

    public static MoreOptionFragmentNew newInstance() {
        return new MoreOptionFragmentNew();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        if (updateUIReceiver != null && updateUIFilter != null) {
            // Registered as not exported, so only broadcasts sent from inside this app reach the
            // badge receiver.
            ContextCompat.registerReceiver(mContext, updateUIReceiver, updateUIFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        if (updateUIReceiver != null) {
            // Unregisters on every pause to match the registration in onResume, so the receiver is
            // never active while the fragment is in the background.
            mContext.unregisterReceiver(updateUIReceiver);
        }
    }

    private void findViews(View v) {
        layoutUploadTracks = v.findViewById(R.id.fragMoreOptionNew_uploadTrack);
        layoutRecommendRace = v.findViewById(R.id.fragMoreOptionNew_recommendRace);
        layoutWorldRanking = v.findViewById(R.id.fragMoreOptionNew_worldRanking);
        platformWebViewBottom = v.findViewById(R.id.fragMoreOptionNew_platformWebViewBottom);
        platformWebView = v.findViewById(R.id.fragMoreOptionNew_platformWebView);
        layoutNotification = v.findViewById(R.id.fragMoreOptionNew_notification);
        layoutSetting = v.findViewById(R.id.fragMoreOptionNew_setting);
        layoutMyDaily = v.findViewById(R.id.fragMoreOptionNew_myDaily);
        layoutActivity = v.findViewById(R.id.fragMoreOptionNew_activity);
        layoutFriends = v.findViewById(R.id.fragMoreOptionNew_friends);
        layoutFriendSearch = v.findViewById(R.id.fragMoreOptionNew_friendSearch);
        layoutLogout = v.findViewById(R.id.fragMoreOptionNew_logout);
        layoutFeedback = v.findViewById(R.id.fragMoreOptionNew_feedback);
        textViewVersion = v.findViewById(R.id.fragMoreOptionNew_appVersion);
        layoutWeeklyReport = v.findViewById(R.id.fragMoreOptionNew_weeklyReport);
        layoutMessage = v.findViewById(R.id.fragMoreOptionNew_message);
        layoutWeightManage = v.findViewById(R.id.fragMoreOptionNew_weightManage);
        layoutPrivacy = v.findViewById(R.id.fragMoreOptionNew_privacy);
        layoutCheckUpload = v.findViewById(R.id.fragMoreOptionNew_checkUploadTrack);
        layoutMwMall = v.findViewById(R.id.fragMoreOptionNew_mall);
        layoutPartners = v.findViewById(R.id.fragMoreOptionNew_syncPartners);
        layoutApps = v.findViewById(R.id.fragMoreOptionNew_appList);
        layoutBindStore = v.findViewById(R.id.fragMoreOptionNew_bindStore);
        layoutTermsAndPolicies = v.findViewById(R.id.fragMoreOptionNew_termsAndPolicies);
        layoutPhoneVerify = v.findViewById(R.id.fragMoreOptionNew_phoneVerify);
        layoutCheckTraining = v.findViewById(R.id.fragMoreOptionNew_checkTraining);
        layoutFrameNotify = v.findViewById(R.id.fragMoreOptionNew_frameNotification);
        layoutFrameMessage = v.findViewById(R.id.fragMoreOptionNew_frameMessage);
        layoutFrameMall = v.findViewById(R.id.fragMoreOptionNew_frameMall);
        textViewMallTop = v.findViewById(R.id.fragMoreOptionNew_mallTop);
        textViewMallBottom = v.findViewById(R.id.fragMoreOptionNew_mallBottom);
        // Feedback passes position 8 directly, while the three zero positions are remapped inside
        // initBadgeView.
        badgeViewNotification = initBadgeView(layoutNotification, 0);
        badgeViewFeedback = initBadgeView(layoutFeedback, 8);
        badgeViewMessage = initBadgeView(layoutMessage, 0);
        badgeViewMall = initBadgeView(layoutMwMall, 0);
        layoutRaceInfo = v.findViewById(R.id.fragMoreOptionNew_raceInfo);
        textViewYear = v.findViewById(R.id.fragMoreOptionNew_yearTotal);
        textViewRaceCount = v.findViewById(R.id.fragMoreOptionNew_yearRaces);
        if (TEST_BADGE) {
            badgeViewNotification.setText("99");
            badgeViewNotification.show();
            badgeViewFeedback.setText("99");
            badgeViewFeedback.show();
            badgeViewMessage.setText("99");
            badgeViewMessage.show();
        } else {
            // Each refresh reads a static MwPref counter, so the badges show values stored before
            // this view existed, for example by an earlier UpdateUIReceiver broadcast.
            refreshNotificationBadgeView();
            refreshFeedbackBadgeView();
            refreshMessageBadgeView();
            refreshBadgeViewMall();
        }
    }

    private void initViews() {
        // Both banner views start hidden; the failure branch of showAdsBoard hides them again, and
        // refreshBanner hands the content to refreshWebView.
        platformWebView.setVisibility(View.GONE);
        platformWebViewBottom.setVisibility(View.GONE);
        // These three calls start their work before the listeners are set; their results come back
        // later through callbacks.
        prepareRaceInfo();
        showAdsBoard();
        getMyCoupons();
        textViewVersion.setText(mwPref.getAppVersion());
        // Defaults to 1 when there is no user profile, so a missing profile is treated like
        // country id 1 and the mall frame becomes visible.
        int countryId = 1;
        if (mwPref.getUserProfile() != null) {
            countryId = mwPref.getUserProfile().country_id;
        }
        layoutFrameMall.setVisibility(View.GONE);
        // The mall frame is hidden first and shown again only for country ids 1, 4 or 5; for
        // example, id 2 leaves it gone.
        if (countryId == 1 || countryId == 4 || countryId == 5) {
            layoutFrameMall.setVisibility(View.VISIBLE);
        }
        // Each action name also serves as the key of the int extra that UpdateUIReceiver reads, so
        // sender and receiver must use the same string for both.
        updateUIFilter = new IntentFilter();
        updateUIFilter.addAction("ACTION_FEEDBACK");
        updateUIFilter.addAction("PREF_UNREAD_NOTIFICATION");
        updateUIReceiver = new UpdateUIReceiver();
        // Every row listener below calls replaceFragment with a fragment id, two flags and an
        // optional argument object; rows that need no data pass null.
        layoutFrameNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.NOTIFICATION,
                        false, true, null);
            }
        });
        layoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.NORMAL_SETUP,
                        false, true, null);
            }
        });
        layoutWorldRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WORLD_RANKING, false, true, null);
            }
        });
        layoutMyDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RECORD_SUMMARY,
                        false, true, null);
            }
        });
        layoutFriends.setOnClickListener(new View.OnClickListener() {
            // FRIENDS_NEW is opened with 1 here and with 2 from the search row, so this argument
            // is what tells the two entries apart.
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.FRIENDS_NEW,
                        false, true, 1);
            }
        });
        layoutFriendSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.FRIENDS_NEW,
                        false, true, 2);
            }
        });
        layoutLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout();
            }
        });
        layoutFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a channel with a fixed id, channel type 0 and the app name as title, then
                // passes it as the argument for MESSAGE_NEW.
                MyMessageChannel myMessageChannel = new MyMessageChannel(307204L);
                myMessageChannel.setChannelName(mContext.getString(R.string.app_name));
                myMessageChannel.setChannelType(0L);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW,
                        false, true, myMessageChannel);
            }
        });
        // The row is hidden but keeps its listener, so making it visible again needs only a
        // visibility change.
        layoutWeeklyReport.setVisibility(View.GONE);
        layoutWeeklyReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.REVIEW, false, true, null);
            }
        });
        layoutFrameMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_LIST, false,
                        true, null);
            }
        });
        layoutWeightManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WEIGHT_MANAGE, false, true, null);
            }
        });
        layoutPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPrivacyPage();
            }
        });
        layoutCheckUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHECK_UPLOAD_TRACK, false, true, null);
            }
        });
        layoutActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivityPage();
            }
        });
        layoutFrameMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
            }
        });
        // Hidden in the same way; its listener passes 1 to DEBUG_INFO.
        layoutCheckTraining.setVisibility(View.GONE);
        layoutCheckTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DEBUG_INFO, false, true, 1);
            }
        });
        layoutRaceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.NEW_RACE, false, true, null);
            }
        });
        // Both list views are created and added once, so a second call would not add duplicate
        // children.
        getSyncPartners();
        initAppList();
        layoutPhoneVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PHONE_VERIFY, false, true, "");
            }
        });
        layoutUploadTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.UPLOAD_GPX_TRACKS, true, true, null);
            }
        });
        layoutRecommendRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecommendRace();
            }
        });
        layoutBindStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.BIND_STORE, true, true, null);
            }
        });
        layoutTermsAndPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TERMS_AND_POLICIES, true, true, null);
            }
        });
    }

    /**
     * Fetches recommended races and switches to RECOMMEND_RACES with the returned list only on
     * success; on failure the current screen stays as it is.
     */
    private void showRecommendRace() {
        GetRecommendRacesTask getRecommendRacesTask = new GetRecommendRacesTask(mContext, true);
        getRecommendRacesTask.setTaskCallback(new GetRecommendRacesTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<RecommendRace> recommendRaces) {
                if (result) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RECOMMEND_RACES, false, true, recommendRaces);
                }
            }
        });
        getRecommendRacesTask.execute();
    }

    private void getSyncPartners() {
        // The view is created lazily, and it is added only while the container has no children, so
        // repeated calls neither rebuild nor duplicate it.
        if (recyclePartnersView == null) {
            recyclePartnersView = new RecyclePartnersView(mContext, null, initPartners());
        }
        if (layoutPartners.getChildCount() == 0) {
            layoutPartners.addView(recyclePartnersView);
        }
    }

    private void initAppList() {
        // Uses the same create-once, add-if-empty guard as getSyncPartners, for the app list
        // container.
        if (recycleAppsView == null) {
            recycleAppsView = new RecycleAppsView(mContext, null, genAppList());
        }
        if (layoutApps.getChildCount() == 0) {
            layoutApps.addView(recycleAppsView);
        }
    }

    /**
     * Returns three fixed entries for RecycleAppsView, each with a name, an icon, a package name
     * and external browser flag 1; the first name is a literal, the other two come from string
     * resources.
     */
    private ArrayList<SyncPartner> genAppList() {
        ArrayList<SyncPartner> arrayList = new ArrayList<>();
        SyncPartner syncPartner = new SyncPartner();
        syncPartner.setName("MW自行車");
        syncPartner.setResourceId(R.drawable.ic_mw_bike);
        syncPartner.setPackageName("com.miviria.mwbike");
        syncPartner.setExternalBrowser(1);
        arrayList.add(syncPartner);
        syncPartner = new SyncPartner();
        syncPartner.setName(mContext.getString(R.string.app_hiking_map));
        syncPartner.setResourceId(R.drawable.ic_hikingmap);
        syncPartner.setPackageName("com.miviria.hikingmap");
        syncPartner.setExternalBrowser(1);
        arrayList.add(syncPartner);
        syncPartner = new SyncPartner();
        syncPartner.setName(mContext.getString(R.string.app_my_sport));
        syncPartner.setResourceId(R.drawable.ic_my_sport);
        syncPartner.setPackageName("com.newec.mysport");
        syncPartner.setExternalBrowser(1);
        arrayList.add(syncPartner);
        return arrayList;
    }

    /**
     * Shows the cached totals at once through checkTempInfo, then replaces them with fresh values
     * if GetRaceCountTask succeeds; on failure the cached or layout text stays.
     */
    private void prepareRaceInfo() {
        checkTempInfo();
        GetRaceCountTask getRaceCountTask = new GetRaceCountTask(mContext);
        getRaceCountTask.setTaskCallback(new GetRaceCountTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, String raceYear, String countNum) {
                if (result) {
                    // The year is placed into the more_option_new_year_total format string, while
                    // the count text is set as returned.
                    textViewYear.setText(String.format(mContext.getString(R.string.more_option_new_year_total), raceYear));
                    textViewRaceCount.setText(countNum);
                }
            }
        });
        getRaceCountTask.execute();
    }

    /**
     * Reads cached race totals stored as JSON. Both race_year and race_count must be present and
     * non-null. For example, {"race_year":"2023"} with no count changes nothing. A null cache or
     * malformed JSON is silently ignored.
     */
    private void checkTempInfo() {
        String tmp = mwPref.getTempRaceCountInfo();
        if (tmp != null) {
            try {
                JSONObject json = new JSONObject(tmp);
                if (!json.isNull("race_year") && !json.isNull("race_count")) {
                    String raceYear = json.getString("race_year");
                    String countNum = json.getString("race_count");
                    textViewYear.setText(String.format(mContext.getString(R.string.more_option_new_year_total), raceYear));
                    textViewRaceCount.setText(countNum);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returns four partner entries for RecyclePartnersView. The first has only a name. The second
     * gets an icon and watch type 1. The last two get a sync URL and external browser flag 1.
     */
    private ArrayList<SyncPartner> initPartners() {
        ArrayList<SyncPartner> arrayList = new ArrayList<>();
        SyncPartner syncPartner = new SyncPartner();
        syncPartner.setName("MW Watch");
        arrayList.add(syncPartner);
        syncPartner = new SyncPartner();
        syncPartner.setName("CR-5");
        syncPartner.setResourceId(R.drawable.ic_divestory);
        arrayList.add(syncPartner);
        // Runs after add, but the list holds the same object, so the stored entry still gets watch
        // type 1.
        syncPartner.setWatchType(1);
        syncPartner = new SyncPartner();
        syncPartner.setName("Garmin Connect");
        syncPartner.setResourceId(R.drawable.ic_garmin_connect_new);
        syncPartner.setUrl("https://www.racehub.example/api/v1/GarminConnectSynchronize.php");
        syncPartner.setExternalBrowser(1);
        arrayList.add(syncPartner);
        syncPartner = new SyncPartner();
        syncPartner.setName("Strava");
        syncPartner.setResourceId(R.drawable.ic_strava);
        syncPartner.setUrl("https://www.racehub.example/api/strava/synchronizeStrava.php");
        syncPartner.setExternalBrowser(1);
        arrayList.add(syncPartner);
        return arrayList;
    }

    private void displayPrivacyPage() {
        // Language flag is 1 when Consts reports Chinese and 0 otherwise; it is appended as the
        // lang query value of the privacy page URL.
        int lang = Consts.isLanguageChinese() ? 1 : 0;
        try {
            JSONObject dataJson = new JSONObject();
            // The command is a JSON object with cmd "webview", an auth flag as a string and the
            // target url, prefixed with "mwapp:" before UtilsMgr.sendMwAppCmd receives it.
            dataJson.put("cmd", "webview");
            dataJson.put("auth", "0");
            dataJson.put("url", "https://www.racehub.example/artapp/privacy_policy_app.php?lang=" + lang);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same webview command as displayPrivacyPage, but with auth "1" and a fixed URL that
     * has no language parameter.
     */
    private void goActivityPage() {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("cmd", "webview");
            dataJson.put("auth", "1");
            dataJson.put("url", "https://www.racehub.example/product/event/activity/showActivity.php");
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAdsBoard() {
        // Task creation and execute are posted to the activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowAdsBoardTask showAdsBoardTask = new ShowAdsBoardTask(mContext, "ads_on_more");
                showAdsBoardTask.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
                    @Override
                    public void onFinish(boolean result, AdsBoard adsBoard) {
                        // On success the result goes to refreshBanner; on failure both banner
                        // views are hidden.
                        if (result) {
                            refreshBanner(adsBoard);
                        } else {
                            platformWebView.setVisibility(View.GONE);
                            platformWebViewBottom.setVisibility(View.GONE);
                        }
                    }
                });
                showAdsBoardTask.execute();
            }
        });
    }

    /**
     * Splits one AdsBoard into separate top and bottom boards. Each slot is refreshed only when
     * its own URL is non-null, so a board with only a second URL updates only the bottom view. A
     * null board changes nothing. An empty slogan keeps the existing bottom mall text.
     */
    private void refreshBanner(AdsBoard adsBoard) {
        if (adsBoard != null) {
            if (adsBoard.getBoardUrl() != null) {
                AdsBoard adsBoardTop = new AdsBoard();
                adsBoardTop.setBoardUrl(adsBoard.getBoardUrl());
                adsBoardTop.setBoardHeight(adsBoard.getBoardHeight());
                adsBoardTop.setNeedAuth(adsBoard.getNeedAuth());
                platformWebView.refreshWebView(adsBoardTop);
            }
            if (adsBoard.getBoardUrl_2nd() != null) {
                AdsBoard adsBoardBottom = new AdsBoard();
                adsBoardBottom.setBoardUrl(adsBoard.getBoardUrl_2nd());
                adsBoardBottom.setBoardHeight(adsBoard.getBoardHeight_2nd());
                adsBoardBottom.setNeedAuth(adsBoard.getNeedAuth_2nd());
                platformWebViewBottom.refreshWebView(adsBoardBottom);
            }
            String storeTitleBottom = adsBoard.getStore_entry_slogan();
            if (!TextUtils.isEmpty(storeTitleBottom)) {
                textViewMallBottom.setText(storeTitleBottom);
            }
        }
    }

    /**
     * Attaches a red-dot badge with 14.0f text to the given row and returns it; the refresh
     * methods hide or show it later.
     */
    private BadgeView initBadgeView(LinearLayout linearLayout, int position) {
        BadgeView badge = new BadgeView(mContext, linearLayout);
        badge.setTextSize(14.0f);
        badge.setBackgroundResource(R.drawable.ic_dot_red);
        // position 0 falls back to the default badge position
        badge.setBadgePosition(position == 0 ? 9 : position);
        badge.setVisibility(View.VISIBLE);
        return badge;
    }

    /**
     * Every badge refresh follows the same steps: hide first, then show only a positive count. For
     * example, 3 shows "3", while 0 or a negative value leaves the badge hidden.
     */
    public void refreshMessageBadgeView() {
        int num = MwPref.unreadMessageCount;
        badgeViewMessage.hide();
        if (num > 0) {
            badgeViewMessage.setText(String.valueOf(num));
            badgeViewMessage.show();
        }
    }

    private void refreshFeedbackBadgeView() {
        int num = MwPref.numFeedbackComment;
        badgeViewFeedback.hide();
        if (num > 0) {
            badgeViewFeedback.setText(String.valueOf(num));
            badgeViewFeedback.show();
        }
    }

    private void refreshNotificationBadgeView() {
        int num = MwPref.unreadNotificationCount;
        badgeViewNotification.hide();
        if (num > 0) {
            badgeViewNotification.setText(String.valueOf(num));
            badgeViewNotification.show();
        }
    }

    /**
     * Uses the cart item count, so the mall badge follows the same show-only-when-positive rule as
     * the others.
     */
    public void refreshBadgeViewMall() {
        int num = MwPref.cartItemsCount;
        badgeViewMall.hide();
        if (num > 0) {
            badgeViewMall.setText(String.valueOf(num));
            badgeViewMall.show();
        }
    }

    /**
     * Shows a confirm dialog with the logout message; only a positive confirmation calls
     * logoutAction, and cancelling does nothing.
     */
    private void confirmLogout() {
        String content = mContext.getString(R.string.dlg_msg_confirm_logout);
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dlg = new SimpleConfirmDialogFragment();
        dlg.setDisplayContent(content, null, null);
        dlg.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    logoutAction();
                }
            }
        });
        dlg.show(ft, TAG);
    }

    private void logoutAction() {
        // Only a Facebook login goes through LogoutTask. If that task reports failure, the login
        // page is never shown, but the preferences are still cleared once it has finished.
        if (mwPref.isFBLogin()) {
            LogoutTask logoutTask = new LogoutTask(mContext);
            logoutTask.setTaskCallback(new LogoutTask.TaskCallback() {
                @Override
                public void onFinish(Boolean result) {
                    if (result) {
                        transferToLoginPage();
                    }
                    // Runs whether result is true or false, and only after the task reports back.
                    mwPref.clearByLogout();
                }
            });
            logoutTask.execute();
        } else {
            // Here the login page is shown before the preferences are cleared, so setLogout in
            // transferToLoginPage runs before clearByLogout.
            transferToLoginPage();
            mwPref.clearByLogout();
        }
    }

    private void transferToLoginPage() {
        // Marks the preferences as logged out before LOGIN replaces the current fragment.
        mwPref.setLogout();
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.LOGIN, true, true, null);
    }

    /**
     * The coupon suffix is added only when the task succeeds with a count above zero; otherwise
     * the mall title keeps its layout text.
     */
    private void getMyCoupons() {
        GetCouponCountTask getCouponCountTask = new GetCouponCountTask(mContext);
        getCouponCountTask.setTaskCallback(new GetCouponCountTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, int countNum) {
                if (result && countNum > 0) {
                    refreshCouponText(countNum);
                }

            }
        });
        getCouponCountTask.execute();
    }

    private void refreshCouponText(int countNum) {
        // Appends rather than sets, so each call adds another suffix; for example, a count of 3
        // adds "/" plus the item_coupons string plus "(3)".
        textViewMallTop.append(String.format("/%s(%d)", mContext.getString(R.string.item_coupons), countNum));
    }

    /**
     * Taps must come quickly, because the first tap schedules a reset to zero after 3000 ms. Each
     * tap counts up and shows a toast with 6 minus the new count, so the first tap shows 5 and the
     * sixth shows 0. A seventh tap inside the window finds the count at 6, switches on upload
     * tracks and returns without counting or showing a toast.
     */
    private void turnOnUploadTrackHandle() {
        if (clickCount == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickCount = 0;
                }
            }, 3 * 1000);
        } else if (clickCount == 6) {
            // after 6 clicks, turn on upload track
            mwPref.turnOnUploadTrack();
            return;
        }
        clickCount++;
        String msg = "再點 " + (6 - clickCount) + " 下打開 upload track";
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * An inner, non-static class, so it can call this fragment's private badge refresh methods.
     */
    public class UpdateUIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_FEEDBACK")) {
                // Stores the value in the static counter before redrawing, so a later findViews on
                // a new view shows the same number.
                MwPref.numFeedbackComment = intent.getExtras().getInt("ACTION_FEEDBACK");
                refreshFeedbackBadgeView();
            } else if (action.equals("PREF_UNREAD_NOTIFICATION")) {
                MwPref.unreadNotificationCount = intent.getExtras().getInt("PREF_UNREAD_NOTIFICATION");
                refreshNotificationBadgeView();
            }
        }
    }
}
