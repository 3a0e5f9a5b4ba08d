/*
 * Turns a FragID value into either a fixed string label or a newly built Fragment for the screen
 * that id selects. getName and getFragment are two independent switches over the same enum and
 * share no state beyond the static label fields, so each has to be extended on its own when an id
 * is added. getFragment takes one untyped argument whose runtime type, tested with instanceof or
 * cast directly, chooses which factory overload of the target fragment is called. Both methods
 * fall through to null for ids they do not handle, and the set of handled ids differs between
 * them.
 */
package com.miviria.m1app.frgs.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.datas.ChallengeUser;
import com.miviria.m1app.datas.ClubMember;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.LikeInfo;
import com.miviria.m1app.datas.MallCartShip;
import com.miviria.m1app.datas.MallCategory;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.datas.Notification;
import com.miviria.m1app.datas.PopupEvent;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RankingItem;
import com.miviria.m1app.datas.RecordSummaryData;
import com.miviria.m1app.datas.RecordTrack;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.WatchSettingConfig;
import com.miviria.m1app.frgs.BackupUserMailFragment;
import com.miviria.m1app.frgs.BestDocumentaryFragment;
import com.miviria.m1app.frgs.BikesFragment;
import com.miviria.m1app.frgs.FeedbackHistoryFragment;
import com.miviria.m1app.frgs.CategoryRankFragment;
import com.miviria.m1app.frgs.ChatTakePictureFragment;
import com.miviria.m1app.frgs.CheckUploadTrackFragment;
import com.miviria.m1app.frgs.ConsecutiveSportFragment;
import com.miviria.m1app.frgs.DebugFragment;
import com.miviria.m1app.frgs.EventShareFragment;
import com.miviria.m1app.frgs.EventsFragment;
import com.miviria.m1app.frgs.FriendFragment;
import com.miviria.m1app.frgs.FriendFragmentNew;
import com.miviria.m1app.frgs.FriendListFragment;
import com.miviria.m1app.frgs.GPSWatchFragment;
import com.miviria.m1app.frgs.GPXTracksFragment;
import com.miviria.m1app.frgs.GarminConnectFragment;
import com.miviria.m1app.frgs.GoalEditFragment;
import com.miviria.m1app.frgs.GomoreSummaryFragment;
import com.miviria.m1app.frgs.GroupAnnounceFragment;
import com.miviria.m1app.frgs.GroupChallengeCreateFragment;
import com.miviria.m1app.frgs.GroupChallengeDetailFragment;
import com.miviria.m1app.frgs.GroupChallengeListFragment;
import com.miviria.m1app.frgs.GroupCreateFragment;
import com.miviria.m1app.frgs.GroupCreatePrivacyFragment;
import com.miviria.m1app.frgs.GroupDetailFragmentNew;
import com.miviria.m1app.frgs.GroupInviteFragment;
import com.miviria.m1app.frgs.GroupInviteVerifyFragment;
import com.miviria.m1app.frgs.GroupListFragment;
import com.miviria.m1app.frgs.GroupMembersFragment;
import com.miviria.m1app.frgs.GroupNotificationFragment;
import com.miviria.m1app.frgs.GroupRankingFragment;
import com.miviria.m1app.frgs.GroupSetupFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.LikeListFragment;
import com.miviria.m1app.frgs.LoginFbFragment;
import com.miviria.m1app.frgs.LoginFragment;
import com.miviria.m1app.frgs.LoginMwFragment;
import com.miviria.m1app.frgs.LoginNewFragment;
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
import com.miviria.m1app.frgs.MappingStoreFragment;
import com.miviria.m1app.frgs.MedalFragment;
import com.miviria.m1app.frgs.MessageListFragment;
import com.miviria.m1app.frgs.MissionFragment;
import com.miviria.m1app.frgs.MoreOptionFragmentNew;
import com.miviria.m1app.frgs.MwMallContentFragment;
import com.miviria.m1app.frgs.MwMallFragment;
import com.miviria.m1app.frgs.MwMallMemberFragment;
import com.miviria.m1app.frgs.MwMallWishListFragment;
import com.miviria.m1app.frgs.MyCouponsFragment;
import com.miviria.m1app.frgs.MyMessageFragment;
import com.miviria.m1app.frgs.MyRaceListFragment;
import com.miviria.m1app.frgs.NewShareFragment;
import com.miviria.m1app.frgs.NormalSetupFragment;
import com.miviria.m1app.frgs.NotificationFragment;
import com.miviria.m1app.frgs.OnlineRaceListFragment;
import com.miviria.m1app.frgs.OrderContentFragment;
import com.miviria.m1app.frgs.OsmMapFragment;
import com.miviria.m1app.frgs.PersonalEditFragment;
import com.miviria.m1app.frgs.PersonalSummaryFragment;
import com.miviria.m1app.frgs.PhoneVerifyCodeFragment;
import com.miviria.m1app.frgs.PhoneVerifyFragment;
import com.miviria.m1app.frgs.PhotosFragment;
import com.miviria.m1app.frgs.PresentAppFragment;
import com.miviria.m1app.frgs.RaceConditionFragment;
import com.miviria.m1app.frgs.RaceDetailFragmentNew;
import com.miviria.m1app.frgs.RaceInfoMoreFragment;
import com.miviria.m1app.frgs.RaceListFragment;
import com.miviria.m1app.frgs.RaceListFragmentNew;
import com.miviria.m1app.frgs.RaceRatingFragmentNew;
import com.miviria.m1app.frgs.RaceRecordEditFragment;
import com.miviria.m1app.frgs.RaceRecordEditFragmentNew;
import com.miviria.m1app.frgs.RatingFragment;
import com.miviria.m1app.frgs.RecommendRacesFragment;
import com.miviria.m1app.frgs.RecordEditFragment;
import com.miviria.m1app.frgs.RecordEventFragment;
import com.miviria.m1app.frgs.RecordFragment;
import com.miviria.m1app.frgs.RecordSummaryNewFragment;
import com.miviria.m1app.frgs.RecordTrackFragment;
import com.miviria.m1app.frgs.ReportPostFragment;
import com.miviria.m1app.frgs.ReturnOrderFragment;
import com.miviria.m1app.frgs.ReviewFragment;
import com.miviria.m1app.frgs.RunsenseFragment;
import com.miviria.m1app.frgs.SearchProductFragment;
import com.miviria.m1app.frgs.SelectLoginUserFragment;
import com.miviria.m1app.frgs.SettingFragment;
import com.miviria.m1app.frgs.ShareSelectFragment;
import com.miviria.m1app.frgs.ShareSelectFragmentNew;
import com.miviria.m1app.frgs.ShareTextToFBFragment;
import com.miviria.m1app.frgs.ShipDetailFragment;
import com.miviria.m1app.frgs.ShoesEditFragment;
import com.miviria.m1app.frgs.ShoesEditFragmentNew;
import com.miviria.m1app.frgs.ShoesFragment;
import com.miviria.m1app.frgs.SignUpFragment;
import com.miviria.m1app.frgs.SportBestDetailFragment;
import com.miviria.m1app.frgs.SportBestFragment;
import com.miviria.m1app.frgs.SportPreFragment;
import com.miviria.m1app.frgs.StepsHistoryFragment;
import com.miviria.m1app.frgs.SummaryChartFragment;
import com.miviria.m1app.frgs.SummaryInfoFragment;
import com.miviria.m1app.frgs.SummarySelectFragment;
import com.miviria.m1app.frgs.SummaryYearFragment;
import com.miviria.m1app.frgs.TakePictureFragment;
import com.miviria.m1app.frgs.TermsAndPoliciesFragment;
import com.miviria.m1app.frgs.TrainingPlanDetailFragment;
import com.miviria.m1app.frgs.TrainingPlanFragment;
import com.miviria.m1app.frgs.TrainingPlanSetupFragment;
import com.miviria.m1app.frgs.UploadRecordsFragment;
import com.miviria.m1app.frgs.UserTermFragment;
import com.miviria.m1app.frgs.VerifyCodeNewFragment;
import com.miviria.m1app.frgs.WallFragment;
import com.miviria.m1app.frgs.WatchSettingAutoLapFragment;
import com.miviria.m1app.frgs.WatchSettingDetailFragment;
import com.miviria.m1app.frgs.WatchSettingFragment;
import com.miviria.m1app.frgs.WatchUpgradeFragment;
import com.miviria.m1app.frgs.WebFragment;
import com.miviria.m1app.frgs.WeightManageFragment;
import com.miviria.m1app.frgs.WorkoutSetupFragmentNew;
import com.miviria.m1app.frgs.WorldRankingFragment;

import java.util.ArrayList;

/**
 * Holds no instance state; every member is static, so the class is used only through getName,
 * getFragment and the nested FragID enum.
 */
public class FragUtils {
    /**
     * Each label below is a string constant that getName hands back unchanged. Most values are the
     * field name without its _STRING suffix, with the exceptions noted on their lines. No two
     * fields hold equal text, so a label on its own tells which id produced it.
     */
    static public String  SETTING_FRAG_STRING               ="SETTING_FRAG";
    static public String  DASHBOARD_FRAG_STRING             ="DASHBOARD_FRAG";
    /**
     * DAILY gets this label from getName, but getFragment has no DAILY branch, so this is a name
     * for an id that cannot be built.
     */
    static public String  DAILY_FRAG_STRING                 ="DAILY_FRAG";
    static public String  LOGIN_FRAG_STRING                 ="LOGIN_FRAG";
    static public String  SIGN_UP_FRAG_STRING               ="SIGN_UP_FRAG";
    static public String  RECORD_FRAG_STRING                ="RECORD_FRAG";
    /**
     * Returned for FragID.START, not for a WORKOUT_SETUP id, so field names and enum constants do
     * not line up one to one.
     */
    static public String  WORKOUT_SETUP_FRAG_STRING         ="WORKOUT_SETUP_FRAG";
    static public String  WORKOUT_SETUP_NEW_FRAG_STRING = "WORKOUT_SETUP_NEW_FRAG";
    static public String  RECORD_EDIT_FRAG_STRING           ="RECORD_EDIT_FRAG";
    static public String  PHOTOS_FRAG_STRING                ="PHOTOS_FRAG";
    /**
     * The value is "RACE_FRAG" while the field is RACES_FRAG_STRING. getName returns it for
     * FragID.RACES, which getFragment does not build.
     */
    static public String  RACES_FRAG_STRING                 ="RACE_FRAG";
    /**
     * getName returns this for RACE_DETAIL. getFragment has no RACE_DETAIL branch;
     * RaceDetailFragmentNew is built under RACE_DETAIL_NEW instead.
     */
    static public String  RACE_DETAIL_FRAG_STRING           ="RACE_DETAIL_FRAG";
    static public String  RACE_RECORD_FRAG_STRING           ="RACE_RECORD_FRAG";
    static public String  FRIENDS_FRAG_STRING               ="FRIENDS_FRAG";
    static public String  PERSONAL_EDIT_FRAG_STRING         ="PERSONAL_EDIT_FRAG";
    static public String  NOTIFICATION_FRAG_STRING          ="NOTIFICATION_FRAG";
    static public String GPS_WATCH_FRAG_STRING          = "GPS_WATCH_FRAG";
    /**
     * Returned for GPSWATCH_NEW, another id that has a label but no branch in getFragment.
     */
    static public String GPS_WATCH_FRAG_NEW_STRING = "GPS_WATCH_FRAG_NEW";
    static public String  LIKE_LIST_FRAG_STRING             ="LIKE_LIST_FRAG";
    static public String  SPORT_PREVIEW_FRAG_STRING         ="SPORT_PREVIEW_FRAG";
    static public String  EVENT_LIST_FRAG_STRING            ="EVENT_LIST_FRAG";
    static public String  SHOES_EDIT_FRAG_STRING            ="SHOES_EDIT_FRAG";
    static public String  GOAL_EDIT_FRAG_STRING             ="GOAL_EDIT_FRAG";
    static public String  PERSONAL_SUMMARY_FRAG_STRING      ="PERSONAL_SUMMARY_FRAG";
    static public String  WALL_FRAG_STRING                  ="WALL_FRAG";
    static public String  TRAINING_PLAN_FRAG_STRING         ="TRAINING_PLAN_FRAG";
    static public String  TRAINING_PLAN_DETAIL_FRAG_STRING  ="TRAINING_PLAN_DETAIL_FRAG";
    static public String  TRAINING_PLAN_SETUP_FRAG_STRING   ="TRAINING_PLAN_SETUP_FRAG";
    static public String  REVIEW_FRAG_STRING                ="REVIEW_FRAG";
    static public String  RECORD_SUMMARY_FRAG_STRING        ="RECORD_SUMMARY_FRAG";
    static public String  LOGIN_MW_FRAG_STRING              ="LOGIN_MW_FRAG";
    static public String  LOGIN_NEW_FRAG_STRING              ="LOGIN_NEW_FRAG";
    static public String  LOGIN_FB_FRAG_STRING              ="LOGIN_FB_FRAG";
    static public String  MAP_FRAG_STRING                   ="MAP_FRAG";
    static public String  MAP_OSM_FRAG_STRING                   ="MAP_OSM_FRAG";
    static public String  FEEDBACK_FRAG_STRING              ="FEEDBACK_FRAG";
    static public String  PICTURE_FRAG_STRING               ="PICTURE_FRAG";
    static public String  SHARE_SELECT_FRAG_STRING          ="SHARE_SELECT_FRAG";
    static public String  SHARE_SELECT_FRAG_NEW_STRING = "SHARE_SELECT_FRAG_NEW";
    static public String  SHARE_TEXT_TO_FB_STRING          ="SHARE_TEXT_TO_FB";
    static public String  GROUP_LIST_FRAG_STRING            ="GROUP_LIST_FRAG";
    static public String  GROUP_DETAIL_NEW_FRAG_STRING      ="GROUP_DETAIL_NEW_FRAG";
    /**
     * From here several labels end in _FLAG rather than _FRAG. The suffix carries no meaning in
     * this class, since getName simply returns whichever field its case names.
     */
    static public String  GROUP_CREATE_FLAG_STRING          ="GROUP_CREATE_FLAG";
    static public String  GROUP_CREATE_PRIVACY_FLAG_STRING  ="GROUP_CREATE_PRIVACY_FLAG";
    static public String  GROUP_FUNCTION_RANKING_FLAG_STRING  ="GROUP_FUNCTION_RANKING_FLAG";
    /**
     * getName returns this for FragID.MESSAGE_NEW, whose getFragment branch builds a
     * MyMessageFragment. FragID has no GROUP_FUNCTION_MESSAGE constant.
     */
    static public String  GROUP_FUNCTION_MESSAGE_FLAG_STRING ="GROUP_FUNCTION_MESSAGE_FLAG";
    static public String  GROUP_FUNCTION_APPLICANT_FLAG_STRING="GROUP_FUNCTION_APPLICANT_FLAG";
    static public String  GROUP_FUNCTION_INVITE_FLAG_STRING="GROUP_FUNCTION_INVITE_FLAG";
    static public String  GROUP_FUNCTION_MEMBERS_FLAG_STRING="GROUP_FUNCTION_MEMBERS_FLAG";
    static public String  GROUP_FUNCTION_NOTIFICATION_FLAG_STRING="GROUP_FUNCTION_NOTIFICATION_FLAG";
    static public String  GROUP_FUNCTION_ANNOUNCE_FLAG_STRING="GROUP_FUNCTION_ANNOUNCE_FLAG";
    static public String  GROUP_FUNCTION_SETUP_FLAG_STRING="GROUP_FUNCTION_SETUP_FLAG";
    static public String  NORMAL_SETUP_FLAG_STRING          ="NORMAL_SETUP_FLAG";
    static public String  MY_RACES_LIST_FLAG_STRING         ="MY_RACES_LIST_FLAG";
    static public String  RATING_FRAG_STRING                ="RATING_FRAG";
    static public String  RACE_RATING_LIST_FLAG_STRING      ="RACE_RATING_LIST_FLAG";
    static public String  GARMIN_CONNECT_FLAG_STRING        ="GARMIN_CONNECT_FLAG";
    static public String  RUNSENSE_FLAG_STRING              ="RUNSENSE_FLAG";
    static public String  FRIEND_FRIENDS_FLAG_STRING        ="FRIEND_FRIENDS_FLAG";
    static public String  GROUP_FUNCTION_CHALLENGE_LIST_FLAG_STRING    ="GROUP_FUNCTION_CHALLENGE_LIST_FLAG";
    static public String  CHALLENGE_DETAIL_FLAG_STRING      ="CHALLENGE_DETAIL_FLAG";
    static public String  CHALLENGE_CREATE_FLAG_STRING      ="CHALLENGE_CREATE_FLAG";
    static public String  SUMMARY_CHART_FRAG_STRING         ="SUMMARY_CHART_FRAG";
    static public String  SUMMARY_SELECT_FRAG_STRING        ="SUMMARY_SELECT_FRAG";
    static public String  RECORD_EVENT_FRAG_STRING          ="RECORD_EVENT_FRAG";
    static public String  CATEGORY_RANK_FRAG_STRING         ="CATEGORY_RANK_FRAG";
    static public String  WEB_FRAG_STRING                   ="WEB_FRAG";
    public static String BEST_DOCUMENTARY_FLAG_STRING = "BEST_DOCUMENTARY_FLAG";
    public static String NEW_SHOES_FLAG_STRING = "NEW_SHOES_FLAG";
    public static String NEW_SHOES_EDIT_FLAG_STRING = "NEW_SHOES_EDIT_FLAG";
    public static String MY_BIKES_FLAG_STRING = "MY_BIKES_FLAG";
    public static String UPLOAD_RECORDS_FLAG_STRING = "UPLOAD_RECORDS_FLAG";
    public static String CHECK_UPLOAD_TRACK_FLAG_STRING = "CHECK_UPLOAD_TRACK_FLAG";
    static public String  SPORT_BEST_DETAIL_FLAG_STRING     ="SPORT_BEST_DETAIL_FLAG";
    static public String  MEDAL_FLAG_STRING                 ="MEDAL_FLAG";
    static public String  SUMMARY_YEAR_FLAG_STRING          = "SUMMARY_YEAR_FLAG";
    static public String CONSECUTIVE_SPORT_FLAG_STRING              ="CONSECUTIVE_SPORT_FLAG";
    public static String PRESENT_APP_FLAG_STRING = "PRESENT_APP_FLAG";
    public static String RACE_LIST_FLAG_STRING = "RACE_LIST_FLAG";
    public static String CHAT_TAKE_PICTURE_FLAG_STRING = "CHAT_TAKE_PICTURE_FLAG";
    public static String RACE_DETAIL_NEW_FLAG_STRING = "RACE_DETAIL_NEW_FLAG";
    public static String RACE_INFO_MORE_FLAG_STRING = "RACE_INFO_MORE_FLAG";
    public static String RACE_RECORD_NEW_FLAG_STRING = "RACE_RECORD_NEW_FLAG";
    public static String MORE_OPTION_NEW_FLAG_STRING = "MORE_OPTION_NEW_FLAG";
    public static String FRIENDS_NEW_FLAG_STRING = "FRIENDS_NEW_FLAG";
    public static String SUMMARY_INFO_FLAG_STRING = "SUMMARY_INFO_FLAG";
    public static String MESSAGE_LIST_FLAG_STRING = "MESSAGE_LIST_FLAG";
    public static String WEIGHT_MANAGE_FLAG_STRING = "WEIGHT_MANAGE_FLAG";
    public static String EVENT_SHARE_FLAG_STRING = "EVENT_SHARE_FLAG";
    public static String NEW_SHARE_FLAG_STRING = "NEW_SHARE_FLAG";
    public static String NEW_RACE_FLAG_STRING = "NEW_RACE_FLAG";
    public static String SETUP_RACE_CONDITION_FLAG_STRING = "SETUP_RACE_CONDITION_FLAG";
    public static String MW_MALL_FLAG_STRING = "MW_MALL_FLAG";
    /**
     * Returned for MW_MALL_DETAIL. In getFragment that id builds a MallProductDetailFragmentNew
     * from a MallProduct.
     */
    public static String MW_MALL_DETAIL_FLAG_STRING = "MW_MALL_DETAIL_FLAG";
    public static String MW_MALL_MEMBER_FLAG_STRING = "MW_MALL_MEMBER_FLAG";
    public static String MW_MALL_WISH_LIST_FLAG_STRING = "MW_MALL_WISH_LIST_FLAG";
    public static String MW_MALL_ORDER_LIST_FLAG_STRING = "MW_MALL_ORDER_LIST_FLAG";
    /**
     * getName maps MW_MALL_ORDER_DETAIL to this label, but getFragment has no branch for that id.
     * MALL_ORDER_DETAIL is the id that builds an order detail fragment.
     */
    public static String MW_MALL_ORDER_DETAIL_FLAG_STRING = "MW_MALL_ORDER_DETAIL_FLAG";
    public static String MALL_ORDER_CONTENT_FLAG_STRING = "MALL_ORDER_CONTENT_FLAG";
    public static String MW_MALL_GROUP_LIST_FLAG_STRING = "MW_MALL_GROUP_LIST_FLAG";
    public static String ACTIVE_ONLINE_RACE_FLAG_STRING = "ACTIVE_ONLINE_RACE_FLAG";
    public static String MY_COUPONS_FLAG_STRING = "MY_COUPONS_FLAG";
    public static String MALL_CART_FLAG_STRING = "MALL_CART_FLAG";
    public static String MALL_BILLING_INFO_FLAG_STRING = "MALL_BILLING_INFO_FLAG";
    public static String MALL_BILLING_INFO_NEW_FLAG_STRING = "MALL_BILLING_INFO_NEW_FLAG";
    public static String MALL_PRODUCT_RATING_FLAG_STRING = "MALL_PRODUCT_RATING_FLAG";
    public static String MALL_SEARCH_PRODUCT_FLAG_STRING = "MALL_SEARCH_PRODUCT_FLAG";
    public static String MALL_CONTENT_LIST_FLAG_STRING = "MALL_CONTENT_LIST_FLAG";
    public static String MALL_ORDER_DETAIL_FLAG_STRING = "MALL_ORDER_DETAIL_FLAG";
    /**
     * Returned for WATCH_SETTING_CONFIG only. The DETAIL and AUTO_LAP watch setting ids, which
     * getFragment does build, have no label field.
     */
    public static String WATCH_SETTING_CONFIG_FLAG_STRING = "WATCH_SETTING_CONFIG_FLAG";
    public static String GOMORE_SUMMARY_FRAG_STRING = "GOMORE_SUMMARY_FRAG";
    public static String WATCH_UPGRADE_FLAG_STRING = "WATCH_UPGRADE_FLAG";
    public static String DEBUG_INFO_FLAG_STRING = "DEBUG_INFO_FLAG";
    public static String DOWNLOAD_RECORD_TRACK_FLAG_STRING = "DOWNLOAD_RECORD_TRACK_FLAG";
    public static String SEARCH_PRODUCT_NEW_FLAG_STRING = "SEARCH_PRODUCT_NEW_FLAG";
    public static String WORLD_RANKING_FLAG_STRING = "WORLD_RANKING_FLAG";
    public static String STEP_HISTORY_FLAG_STRING = "STEP_HISTORY_FLAG";
    public static String RETURN_ORDER_FLAG_STRING = "RETURN_ORDER_FLAG";
    public static String RECOMMEND_RACES_FLAG_STRING = "RECOMMEND_RACES_FLAG";
    public static String UPLOAD_GPX_TRACKS_FLAG_STRING = "UPLOAD_GPX_TRACKS_FLAG";
    public static String BIND_STORE_FLAG_STRING = "BIND_STORE_FLAG";
    public static String BACKUP_USER_MAIL_FLAG_STRING = "BACKUP_USER_MAIL_FLAG";
    public static String USER_TERM_FLAG_STRING = "USER_TERM_FLAG";
    public static String REPORT_POST_FLAG_STRING = "REPORT_POST_FLAG";
    public static String TERMS_AND_POLICIES_FLAG_STRING = "TERMS_AND_POLICIES_FLAG";
    public static String SHIP_DETAIL_FLAG_STRING = "SHIP_DETAIL_FLAG";
    /**
     * getName returns this for VERIFY_MAIL, which getFragment does not build.
     */
    public static String VERIFY_MAIL_FLAG_STRING = "VERIFY_MAIL_FLAG";
    public static String VERIFY_CODE_NEW_FLAG_STRING = "VERIFY_CODE_NEW_FLAG";
    public static String SELECT_LOGIN_USER_FLAG_STRING = "SELECT_LOGIN_USER_FLAG";
    public static String MEDAL_MISSION_FLAG_STRING  = "MEDAL_MISSION_FLAG";

    /**
     * Returns one of the static fields above, with one return per handled constant. The switch has
     * no default, so unhandled ids drop out to the final return. A null id throws
     * NullPointerException at the switch, as any switch on a null enum reference does.
     */
    static public String getName(FragID id){
        switch(id){
            case SETTING                : return SETTING_FRAG_STRING;
            case DASHBOARD              : return DASHBOARD_FRAG_STRING;
            case DAILY                  : return DAILY_FRAG_STRING;
            case LOGIN                  : return LOGIN_FRAG_STRING;
            case RECORD                 : return RECORD_FRAG_STRING;
            case SIGNUP                 : return SIGN_UP_FRAG_STRING;
            // START shares the label of the older workout setup screen. getFragment builds nothing
            // for START, so a caller that both names and builds this id gets a label and a null
            // fragment.
            case START                  : return WORKOUT_SETUP_FRAG_STRING;
            // The braces only open a block; this case behaves the same as the one-line cases
            // around it.
            case WORKOUT_SETUP_NEW    : {
                return WORKOUT_SETUP_NEW_FRAG_STRING;
            }
            case RECORD_EDIT            : return RECORD_EDIT_FRAG_STRING;
            case PHOTOS                 : return PHOTOS_FRAG_STRING;
            // RACES and RACE_DETAIL get labels here but, like DAILY and START, have no branch in
            // getFragment.
            case RACES                  : return RACES_FRAG_STRING;
            case RACE_DETAIL            : return RACE_DETAIL_FRAG_STRING;
            case RACE_RECORD            : return RACE_RECORD_FRAG_STRING;
            case FRIENDS                : return FRIENDS_FRAG_STRING;
            case PERSONAL_EDIT          : return PERSONAL_EDIT_FRAG_STRING;
            case NOTIFICATION           : return NOTIFICATION_FRAG_STRING;
            case GPSWATCH               : return GPS_WATCH_FRAG_STRING;
            // GPSWATCH_NEW has its own label, while getFragment builds a GPSWatchFragment only
            // under GPSWATCH.
            case GPSWATCH_NEW: {
                return GPS_WATCH_FRAG_NEW_STRING;
            }
            case LIKE_LIST              : return LIKE_LIST_FRAG_STRING;
            case SPORT_PREVIEW          : return SPORT_PREVIEW_FRAG_STRING;
            case EVENT_LIST             : return EVENT_LIST_FRAG_STRING;
            case SHOES_EDIT             : return SHOES_EDIT_FRAG_STRING;
            case GOAL_EDIT              : return GOAL_EDIT_FRAG_STRING;
            case PERSONAL_SUMMARY       : return PERSONAL_SUMMARY_FRAG_STRING;
            case WALL                   : return WALL_FRAG_STRING;
            case TRAINING_PLAN          : return TRAINING_PLAN_FRAG_STRING;
            case TRAINING_PLAN_DETAIL   : return TRAINING_PLAN_DETAIL_FRAG_STRING;
            case TRAINING_PLAN_SETUP    : return TRAINING_PLAN_SETUP_FRAG_STRING;
            case REVIEW                 : return REVIEW_FRAG_STRING;
            case RECORD_SUMMARY         : return RECORD_SUMMARY_FRAG_STRING;
            case LOGIN_MW               : return LOGIN_MW_FRAG_STRING;
            case LOGIN_NEW               : return LOGIN_NEW_FRAG_STRING;
            case LOGIN_FB               : return LOGIN_FB_FRAG_STRING;
            case MAP                    : return MAP_FRAG_STRING;
            case MAP_OSM     : return MAP_OSM_FRAG_STRING;
            case FEEDBACK               : return FEEDBACK_FRAG_STRING;
            case PICTURE                : return PICTURE_FRAG_STRING;
            case SHARE_SELECT           : return SHARE_SELECT_FRAG_STRING;
            case SHARE_SELECT_NEW : {
                return SHARE_SELECT_FRAG_NEW_STRING;
            }
            case SHARE_TEXT_TO_FB       : return SHARE_TEXT_TO_FB_STRING;
            case GROUP_LIST             : return GROUP_LIST_FRAG_STRING;
            case GROUP_DETAIL_NEW       : return GROUP_DETAIL_NEW_FRAG_STRING;
            case GROUP_CREATE           : return GROUP_CREATE_FLAG_STRING;
            case GROUP_CREATE_PRIVACY   : return GROUP_CREATE_PRIVACY_FLAG_STRING;
            case GROUP_FUNCTION_RANKING : return GROUP_FUNCTION_RANKING_FLAG_STRING;
            // MESSAGE_NEW borrows the group message label, since no enum constant of that group
            // name exists.
            case MESSAGE_NEW            : return GROUP_FUNCTION_MESSAGE_FLAG_STRING;
            case GROUP_FUNCTION_APPLICANT : return GROUP_FUNCTION_APPLICANT_FLAG_STRING;
            case GROUP_FUNCTION_INVITE  : return GROUP_FUNCTION_INVITE_FLAG_STRING;
            case GROUP_FUNCTION_MEMBERS : return GROUP_FUNCTION_MEMBERS_FLAG_STRING;
            case GROUP_FUNCTION_NOTIFICATION : return GROUP_FUNCTION_NOTIFICATION_FLAG_STRING;
            case GROUP_FUNCTION_ANNOUNCE: return GROUP_FUNCTION_ANNOUNCE_FLAG_STRING;
            case GROUP_FUNCTION_SETUP   : return GROUP_FUNCTION_SETUP_FLAG_STRING;
            case NORMAL_SETUP           : return NORMAL_SETUP_FLAG_STRING;
            case MY_RACES_LIST          : return MY_RACES_LIST_FLAG_STRING;
            case RATING                 : return RATING_FRAG_STRING;
            case GARMIN_CONNECT         : return GARMIN_CONNECT_FLAG_STRING;
            case RUNSENSE               : return RUNSENSE_FLAG_STRING;
            case FRIEND_FRIENDS         : return FRIEND_FRIENDS_FLAG_STRING;
            case GROUP_FUNCTION_CHALLENGE_LIST: return GROUP_FUNCTION_CHALLENGE_LIST_FLAG_STRING;
            case CHALLENGE_DETAIL       : return CHALLENGE_DETAIL_FLAG_STRING;
            case SUMMARY_CHART          : return SUMMARY_CHART_FRAG_STRING;
            case SUMMARY_SELECT         : return SUMMARY_SELECT_FRAG_STRING;
            case CHALLENGE_CREATE       : return CHALLENGE_CREATE_FLAG_STRING;
            case BEST_DOCUMENTARY       : return BEST_DOCUMENTARY_FLAG_STRING;
            case NEW_SHOES              : return NEW_SHOES_FLAG_STRING;
            case NEW_SHOES_EDIT         : return NEW_SHOES_EDIT_FLAG_STRING;
            case MY_BIKES               : return MY_BIKES_FLAG_STRING;
            case UPLOAD_RECORDS         : return UPLOAD_RECORDS_FLAG_STRING;
            case CHECK_UPLOAD_TRACK     : return CHECK_UPLOAD_TRACK_FLAG_STRING;
            case SPORT_BEST_DETAIL      : return SPORT_BEST_DETAIL_FLAG_STRING;
            case MEDAL                  : return MEDAL_FLAG_STRING;
            case SUMMARY_YEAR           : return SUMMARY_YEAR_FLAG_STRING;
            case RECORD_EVENT           : return RECORD_EVENT_FRAG_STRING;
            case CONSECUTIVE_SPORT      : return CONSECUTIVE_SPORT_FLAG_STRING;
            case PRESENT_APP            : return PRESENT_APP_FLAG_STRING;
            case RACE_LIST              : return RACE_LIST_FLAG_STRING;
            case CHAT_TAKE_PICTURE      : return CHAT_TAKE_PICTURE_FLAG_STRING;
            case RACE_DETAIL_NEW        : return RACE_DETAIL_NEW_FLAG_STRING;
            // RACE_RATING_LIST is listed among the race ids although its field is declared
            // earlier. The order of cases does not matter, because every case returns at once.
            case RACE_RATING_LIST       : return RACE_RATING_LIST_FLAG_STRING;
            case RACE_INFO_MORE         : return RACE_INFO_MORE_FLAG_STRING;
            case RACE_RECORD_NEW        : return RACE_RECORD_NEW_FLAG_STRING;
            case MORE_OPTION_NEW        : return MORE_OPTION_NEW_FLAG_STRING;
            case FRIENDS_NEW            : return FRIENDS_NEW_FLAG_STRING;
            case SUMMARY_INFO           : return SUMMARY_INFO_FLAG_STRING;
            case CATEGORY_RANK          : return CATEGORY_RANK_FRAG_STRING;
            case MESSAGE_LIST           : return MESSAGE_LIST_FLAG_STRING;
            case WEB                    : return WEB_FRAG_STRING;
            case WEIGHT_MANAGE          : return WEIGHT_MANAGE_FLAG_STRING;
            case EVENT_SHARE            : return EVENT_SHARE_FLAG_STRING;
            case NEW_SHARE              : return NEW_SHARE_FLAG_STRING;
            case NEW_RACE               : return NEW_RACE_FLAG_STRING;
            case SETUP_RACE_CONDITION   : return SETUP_RACE_CONDITION_FLAG_STRING;

            case MW_MALL                : return MW_MALL_FLAG_STRING;
            case MW_MALL_DETAIL         : return MW_MALL_DETAIL_FLAG_STRING;
            case MW_MALL_MEMBER         : return MW_MALL_MEMBER_FLAG_STRING;
            case MW_MALL_WISH_LIST      : return MW_MALL_WISH_LIST_FLAG_STRING;
            case MW_MALL_ORDER_LIST     : return MW_MALL_ORDER_LIST_FLAG_STRING;
            // MW_MALL_ORDER_DETAIL has a label here but no branch in getFragment.
            case MW_MALL_ORDER_DETAIL     : return MW_MALL_ORDER_DETAIL_FLAG_STRING;
            case MALL_ORDER_CONTENT    : return MALL_ORDER_CONTENT_FLAG_STRING;
            case MW_MALL_GROUP_LIST     : return MW_MALL_GROUP_LIST_FLAG_STRING;
            case ACTIVE_ONLINE_RACE     : return ACTIVE_ONLINE_RACE_FLAG_STRING;
            case MY_COUPONS             : return MY_COUPONS_FLAG_STRING;
            case MALL_CART              : return MALL_CART_FLAG_STRING;
            case MALL_BILLING_INFO     : return MALL_BILLING_INFO_FLAG_STRING;
            case MALL_BILLING_INFO_NEW     : return MALL_BILLING_INFO_NEW_FLAG_STRING;
            case MALL_PRODUCT_RATING     : return MALL_PRODUCT_RATING_FLAG_STRING;
            case MALL_SEARCH_PRODUCT     : return MALL_SEARCH_PRODUCT_FLAG_STRING;
            case MALL_CONTENT_LIST     : return MALL_CONTENT_LIST_FLAG_STRING;
            case MALL_ORDER_DETAIL     : return MALL_ORDER_DETAIL_FLAG_STRING;
            case WATCH_SETTING_CONFIG     : return WATCH_SETTING_CONFIG_FLAG_STRING;
            case GOMORE_SUMMARY     : return GOMORE_SUMMARY_FRAG_STRING;
            case WATCH_UPGRADE     : return WATCH_UPGRADE_FLAG_STRING;
            case DEBUG_INFO    : return DEBUG_INFO_FLAG_STRING;
            case DOWNLOAD_RECORD_TRACK   : return DOWNLOAD_RECORD_TRACK_FLAG_STRING;
            case SEARCH_PRODUCT_NEW    : return SEARCH_PRODUCT_NEW_FLAG_STRING;
            case WORLD_RANKING    : return WORLD_RANKING_FLAG_STRING;
            case STEP_HISTORY    : return STEP_HISTORY_FLAG_STRING;
            case RETURN_ORDER    : return RETURN_ORDER_FLAG_STRING;
            case RECOMMEND_RACES     : return RECOMMEND_RACES_FLAG_STRING;
            case UPLOAD_GPX_TRACKS    : return UPLOAD_GPX_TRACKS_FLAG_STRING;
            case BIND_STORE     : return BIND_STORE_FLAG_STRING;
            case BACKUP_USER_MAIL    : return BACKUP_USER_MAIL_FLAG_STRING;
            case USER_TERM     : return USER_TERM_FLAG_STRING;
            case REPORT_POST    : return REPORT_POST_FLAG_STRING;
            case TERMS_AND_POLICIES     : return TERMS_AND_POLICIES_FLAG_STRING;
            case SHIP_DETAIL    : return SHIP_DETAIL_FLAG_STRING;
            // VERIFY_MAIL has a label here but no branch in getFragment.
            case VERIFY_MAIL    : return VERIFY_MAIL_FLAG_STRING;
            case VERIFY_CODE_NEW    : return VERIFY_CODE_NEW_FLAG_STRING;
            case SELECT_LOGIN_USER    : return SELECT_LOGIN_USER_FLAG_STRING;
            case MEDAL_MISSION    : return MEDAL_MISSION_FLAG_STRING;
        }
        // Reached only for the ids with no case above: NONE, LOGOUT, WATCH_SETTING_CONFIG_DETAIL,
        // WATCH_SETTING_CONFIG_AUTO_LAP, NEW_SHOES_EDIT_BIKE, PHONE_VERIFY and VERIFY_CODE.
        // getFragment does build the last five, so a caller needing both a label and a fragment
        // gets a fragment with a null label for them.
        return null;
    }

    /**
     * The meaning of object depends on id. Returns null when the id has no case. START, DAILY,
     * RACES, RACE_DETAIL, GPSWATCH_NEW, MW_MALL_ORDER_DETAIL, VERIFY_MAIL, NONE and
     * LOGOUT have no case here. It also returns null when the argument's type is not accepted for
     * that id. Some cases cast without checking, so the wrong type throws ClassCastException
     * rather than returning null. A null id throws NullPointerException at the switch.
     */
    static public Fragment getFragment(FragID id, Object object){
        // Starting at null is what makes the default, and every branch that finds no accepted
        // argument type, return null. A branch assigns f only when it actually calls a factory or
        // constructor.
        Fragment f = null;
        // Each branch treats object in one of three ways: it ignores it, tests it with instanceof
        // before casting, or casts it straight away. The straight cast lets null through to the
        // factory as a null argument.
        switch(id){
            case LOGIN:
                // object is ignored; LOGIN always builds a LoginFragment through its public
                // constructor.
                f = new LoginFragment();
                break;
            case SETTING:
                f =  new SettingFragment();
                break;
            case SIGNUP:
                // A String goes to the one-argument factory. Null or any other type falls back to
                // newInstance() rather than returning null.
                if(object instanceof String){
                    f = SignUpFragment.newInstance((String)object);
                }else{
                    f = SignUpFragment.newInstance();
                }
                break;
            case RECORD:
                // An Integer is unboxed to int and passed as a type code. For example,
                // Integer.valueOf(2) reaches RecordFragment.newInstance(2).
                if(object instanceof Integer){
                    int type = (int)object;
                    f = RecordFragment.newInstance(type);
                }else{
                    // Anything that is not an Integer is cast to TrainingRecord. Null passes the
                    // cast and reaches newInstance as a null record, while any other type, such as
                    // a String, throws ClassCastException here.
                    f = RecordFragment.newInstance((TrainingRecord)object);
                }

                break;
            case GPSWATCH:{
                // instanceof is false for null, so the explicit null test changes nothing. A null
                // or non-RecordTrack argument builds a GPSWatchFragment with its public
                // constructor.
                if(object!=null&&object instanceof RecordTrack) {
                    f = GPSWatchFragment.newInstance((RecordTrack)object);
                }else{
                    f = new GPSWatchFragment();
                }
                break;
            }
            case DASHBOARD:{
                // Only null selects the no-argument HomeFragment. A non-null object of a type
                // outside the six tested below leaves f null.
                if(object!=null) {
                    // The instanceof tests run in this order and the first match wins. Each
                    // accepted type, Like, Friend, Notification, RankingItem, ClubMember or
                    // ChallengeUser, selects its own HomeFragment.newInstance overload.
                    if(object instanceof Like) {
                        Like like = (Like)object;
                        f = HomeFragment.newInstance(like);
                    } else if(object instanceof Friend){
                        f = HomeFragment.newInstance((Friend)object);
                    } else if(object instanceof Notification) {
                        f = HomeFragment.newInstance((Notification)object);
                    } else if(object instanceof RankingItem) {
                            f = HomeFragment.newInstance((RankingItem) object);
                    }else if(object instanceof ClubMember){
                        f = HomeFragment.newInstance((ClubMember)object);
                    }else if(object instanceof ChallengeUser){
                        f = HomeFragment.newInstance((ChallengeUser)object);
                    }
                }else{
                    f = HomeFragment.newInstance();
                }
                break;
            }
            case WORKOUT_SETUP_NEW : {
                // Builds through the public constructor and ignores object. START, by contrast,
                // builds nothing.
                f = new WorkoutSetupFragmentNew();
                break;
            }
            case RECORD_EDIT:
                // object is ignored.
                f = new RecordEditFragment();
                break;
            case RACE_RECORD:
                // Calls the constructor directly with an unchecked cast. A null object reaches the
                // constructor as a null Race, and any non-Race throws ClassCastException.
                f = new RaceRecordEditFragment((Race)object);
                break;
            case PHOTOS:
                // Only a TrainingRecord builds a PhotosFragment. Null or any other type returns
                // null, because this branch has no fallback.
                if(object!=null&&object instanceof TrainingRecord)
                    f = PhotosFragment.newInstance((TrainingRecord)object);
                break;
            case FRIENDS:
                if(object!=null) {
                    // An Integer picks the Integer overload. Any other non-null object is cast to
                    // String, so a Long, for example, throws ClassCastException instead of
                    // returning null.
                    if(object instanceof Integer) {
                        f = FriendFragment.newInstance((Integer) object);
                    }else {
                        f =FriendFragment.newInstance((String)object);
                    }
                } else{
                    // Only null reaches the no-argument factory.
                    f = FriendFragment.newInstance();
                }
                break;
            case PERSONAL_EDIT:
                f = new PersonalEditFragment();
                break;
            case NOTIFICATION:
                f = new NotificationFragment();
                break;
            case LIKE_LIST:
                // No fallback: LIKE_LIST needs a LikeInfo and returns null otherwise.
                if(object!=null&&object instanceof LikeInfo) {
                    f = LikeListFragment.newInstance((LikeInfo)object);
                }
                break;
            case SPORT_PREVIEW:
                f = new SportPreFragment();
                break;
            case EVENT_LIST:
                f = new EventsFragment();
                break;
            case SHOES_EDIT:
                if(object!=null) {
                    // The if has no braces and covers only the next statement. A non-null object
                    // that is not a Like leaves f null, and only null selects the no-argument
                    // factory.
                    if(object instanceof Like)
                        f = ShoesEditFragment.newInstance((Like)object);
                } else{
                    f = ShoesEditFragment.newInstance();
                }

                break;
            case GOAL_EDIT:
                if(object!=null) {
                    // The two tests are separate ifs, not an else-if, so both run. A non-null
                    // object matching neither, for example an Integer, leaves f null.
                    if(object instanceof HomeFragment.Personal){
                        f = GoalEditFragment.newInstance((HomeFragment.Personal) object);
                    }
                    if(object instanceof String){
                        f = GoalEditFragment.newInstance((String) object);
                    }
                }else{
                    // Only a null argument builds the default goal editor.
                    f = GoalEditFragment.newInstance();
                }
                break;
            case PERSONAL_SUMMARY:
                if(object!=null){
                    // Three accepted types each have their own overload. A non-null object of any
                    // other type leaves f null, while null selects newInstance().
                    if(object instanceof HomeFragment.Personal) {
                        f = PersonalSummaryFragment.newInstance((HomeFragment.Personal) object);
                    }else if(object instanceof RecordSummaryData){
                        f = PersonalSummaryFragment.newInstance((RecordSummaryData)object);
                    }else if(object instanceof Integer){
                        f = PersonalSummaryFragment.newInstance((Integer)object);
                    }
                }else{
                    f = PersonalSummaryFragment.newInstance();
                }
                break;
            case WALL:
                // WALL, TRAINING_PLAN, TRAINING_PLAN_SETUP and REVIEW ignore object and always
                // build through their no-argument factories.
                f = WallFragment.newInstance();
                break;
            case TRAINING_PLAN:
                f = TrainingPlanFragment.newInstance();
                break;
            case TRAINING_PLAN_DETAIL:
                // Unchecked cast: a non-Integer throws ClassCastException, and null passes the
                // cast unchanged into the factory.
                f = TrainingPlanDetailFragment.newInstance((Integer)object);
                break;
            case TRAINING_PLAN_SETUP:
                f = TrainingPlanSetupFragment.newInstance();
                break;
            case REVIEW:
                f = ReviewFragment.newInstance();
                break;
            case RECORD_SUMMARY:
                // A HomeFragment.Personal builds a summary for that person. Anything else, null
                // included, builds the default summary.
                if (object != null && object instanceof HomeFragment.Personal) {
                    f = RecordSummaryNewFragment.newInstance((HomeFragment.Personal) object);
                } else {
                    f = RecordSummaryNewFragment.newInstance();
                }
                break;
            case LOGIN_MW:{
                // LOGIN_MW and LOGIN_NEW both ignore object.
                f = LoginMwFragment.newInstance();
                break;
            }
            case LOGIN_NEW:{
                f = LoginNewFragment.newInstance();
                break;
            }
            case LOGIN_FB:{
                // LOGIN_FB needs a String; without one f stays null and no fragment is built.
                if(object!=null&&object instanceof String){
                    f = LoginFbFragment.newInstance((String)object);
                }
                break;
            }
            case MAP:
                if(object!=null) {
                    // Any non-null object is cast to TrainingRecord, so a wrong type throws
                    // ClassCastException. Only null takes newInstanceNew().
                    f = MapFragment.newInstance((TrainingRecord)object);
                }
                else{
                    f = MapFragment.newInstanceNew();
                }
                break;
            case MAP_OSM:
                    // object is ignored; the extra indentation has no effect on the branch.
                    f = OsmMapFragment.newInstance();
                break;
            case PICTURE:
                // Unchecked cast with no null test, so null reaches
                // TakePictureFragment.newInstance as a null record.
                f = TakePictureFragment.newInstance((TrainingRecord) object);
                break;
            case SHARE_SELECT:
                // The test is on Training from the contents package, not on TrainingRecord. An
                // argument that is not a Training leaves f null; SHARE_SELECT_NEW below follows
                // the same rule.
                if(object instanceof Training) {
                    f = ShareSelectFragment.newInstance((Training) object);
                }
                break;
            case SHARE_SELECT_NEW : {
                if(object instanceof Training) {
                    f = ShareSelectFragmentNew.newInstance((Training) object);
                }
                break;
            }
            case SHARE_TEXT_TO_FB: {
                if(object instanceof TrainingRecord) {
                    // Only a TrainingRecord builds the share fragment; null returns null.
                    f = ShareTextToFBFragment.newInstance((TrainingRecord)object);
                }
                break;
            }
            case GROUP_LIST:
                // object is ignored.
                f = new GroupListFragment();
                break;
            case GROUP_DETAIL_NEW:
                // Accepts a Group or a String, each routed to its own overload. Null or any other
                // type returns null.
                if(object!=null){
                    if(object instanceof Group) {
                        f = GroupDetailFragmentNew.newInstance((Group) object);
                    }else if(object instanceof String){
                        f = GroupDetailFragmentNew.newInstance((String)object);
                    }
                }
                break;
            case GROUP_CREATE:
                f = new GroupCreateFragment();
                break;
            case GROUP_CREATE_PRIVACY:
                // GROUP_CREATE_PRIVACY, GROUP_FUNCTION_RANKING, GROUP_FUNCTION_MEMBERS and
                // GROUP_FUNCTION_SETUP all take a Group and have no fallback, so any other
                // argument returns null.
                if(object instanceof Group) {
                    f = GroupCreatePrivacyFragment.newInstance((Group) object);
                }
                break;
            case GROUP_FUNCTION_RANKING:
                if(object instanceof Group) {
                    f = GroupRankingFragment.newInstance((Group) object);
                }
                break;
            case MESSAGE_NEW:
                // A MyMessageChannel opens that channel's fragment. Null or any other type builds
                // the default MyMessageFragment.
                if(object!=null&&object instanceof MyMessageChannel) {
                    f = MyMessageFragment.newInstance((MyMessageChannel)object);
                }else{
                    f=MyMessageFragment.newInstance();
                }
                break;
            case GROUP_FUNCTION_APPLICANT:
                // Without braces, each if/else covers one statement. A non-null argument is cast
                // to Group without a type test, so a String here throws ClassCastException, while
                // null builds the no-argument variant.
                if(object!=null)
                    f = GroupInviteVerifyFragment.newInstance((Group)object);
                else
                    f = GroupInviteVerifyFragment.newInstance();
                break;

            case GROUP_FUNCTION_INVITE:
                // Same rule as the applicant branch: a non-null argument is cast to Group, and
                // null selects newInstance().
                if(object!=null)
                    f = GroupInviteFragment.newInstance((Group)object);
                else
                    f = GroupInviteFragment.newInstance();
                break;

            case GROUP_FUNCTION_MEMBERS:
                if(object instanceof Group) {
                    f = GroupMembersFragment.newInstance((Group) object);
                }
                break;
            case GROUP_FUNCTION_NOTIFICATION:
                // The notification and announce branches both take a String and return null
                // otherwise.
                if(object instanceof String) {
                    f = GroupNotificationFragment.newInstance((String) object);
                }
                break;
            case GROUP_FUNCTION_ANNOUNCE:
                if(object instanceof String) {
                    f = GroupAnnounceFragment.newInstance((String) object);
                }
                break;
            case GROUP_FUNCTION_SETUP:
                if(object instanceof Group) {
                    f = GroupSetupFragment.newInstance((Group) object);
                }
                break;

            case NORMAL_SETUP:
                // object is ignored.
                f = new NormalSetupFragment();
                break;
            case MY_RACES_LIST:
                // A HomeFragment.Personal lists that person's races. Anything else, including
                // null, builds the default list.
                if(object!=null&&object instanceof HomeFragment.Personal){
                    f=MyRaceListFragment.newInstance((HomeFragment.Personal)object);
                }else {
                    f = MyRaceListFragment.newInstance();
                }
                break;
            case RATING:
                if(object!=null){
                    // Any non-null object is cast to Bundle without a type test. Null leaves f
                    // null instead of building a rating fragment.
                    f = RatingFragment.newInstance((Bundle)object);
                }
                break;
            case GARMIN_CONNECT:
                // GARMIN_CONNECT and RUNSENSE ignore object and use public constructors.
                f = new GarminConnectFragment();
                break;
            case RUNSENSE:
                f = new RunsenseFragment();
                break;
            case FRIEND_FRIENDS:
                if(object instanceof String) {
                    // Uses the newInstanceForFriends factory rather than a newInstance overload.
                    // Non-String arguments return null.
                    f = FriendListFragment.newInstanceForFriends((String) object);
                }
                break;
            case GROUP_FUNCTION_CHALLENGE_LIST:
                if(object instanceof String) {
                    // GROUP_FUNCTION_CHALLENGE_LIST and CHALLENGE_CREATE each take a String only.
                    f = GroupChallengeListFragment.newInstance((String) object);
                }
                break;
            case CHALLENGE_DETAIL:
                if(object!=null) {
                    // Accepts a ChallengeInfo or a String, each sent to its own overload. Null or
                    // other types return null.
                    if (object instanceof ChallengeInfo) {
                        f = GroupChallengeDetailFragment.newInstance((ChallengeInfo) object);
                    } else if(object instanceof String){
                        f = GroupChallengeDetailFragment.newInstance((String)object);
                    }
                }
                break;
            case SUMMARY_CHART:
                // SUMMARY_CHART and SUMMARY_SELECT both need a RecordSummaryData and have no
                // fallback.
                if (object != null && object instanceof RecordSummaryData) {
                    f = SummaryChartFragment.newInstance((RecordSummaryData) object);
                }
                break;
            case SUMMARY_SELECT:
                if (object != null && object instanceof RecordSummaryData) {
                    f = SummarySelectFragment.newInstance((RecordSummaryData) object);
                }
                break;
            case CHALLENGE_CREATE:
                if(object instanceof String) {
                    f = GroupChallengeCreateFragment.newInstance((String) object);
                }
                break;
            case BEST_DOCUMENTARY:
                if (object != null) {
                    // A RecordSummaryNewFragment.Data goes to its own overload. Any other non-null
                    // object is cast to HomeFragment.Personal, so a String throws
                    // ClassCastException, while null builds newInstance().
                    if (object instanceof RecordSummaryNewFragment.Data) {
                        f = BestDocumentaryFragment.newInstance((RecordSummaryNewFragment.Data) object);
                    } else {
                        f = BestDocumentaryFragment.newInstance((HomeFragment.Personal) object);
                    }
                } else {
                    f = BestDocumentaryFragment.newInstance();
                }
                break;
            case NEW_SHOES:
                // No fallback: anything but a HomeFragment.Personal returns null, unlike most
                // other branches here that take a Personal.
                if (object != null && object instanceof HomeFragment.Personal) {
                    f = ShoesFragment.newInstance((HomeFragment.Personal) object);
                }
                break;
            case NEW_SHOES_EDIT:
                // A Shoes goes to newInstance, a Bike to newInstance2, and anything else, null
                // included, to the no-argument factory. This branch always assigns f.
                if (object != null && object instanceof Shoes) {
                    f = ShoesEditFragmentNew.newInstance((Shoes)object);
                } else if (object instanceof Bike) {
                    // NEW_SHOES_EDIT_BIKE further down calls this same newInstance2 with null,
                    // whatever object holds.
                    f = ShoesEditFragmentNew.newInstance2((Bike) object);
                } else {
                    f = ShoesEditFragmentNew.newInstance();
                }
                break;
            case MY_BIKES: {
                // A String goes to the factory; otherwise the public constructor is used.
                if (object != null && object instanceof String) {
                    f = BikesFragment.newInstance((String)object);
                } else {
                    f = new BikesFragment();
                }
                break;
            }
            case UPLOAD_RECORDS: {
                // instanceof ArrayList cannot check the element type, so any ArrayList passes
                // whatever it holds. Other types return null.
                if (object != null && object instanceof ArrayList) {
                    f = UploadRecordsFragment.newInstance((ArrayList) object);
                }
                break;
            }
            case CHECK_UPLOAD_TRACK: {
                // object is ignored.
                f = new CheckUploadTrackFragment();
                break;
            }
            case SPORT_BEST_DETAIL:
                if (object != null) {
                    // An InfoDetail goes to its own overload. Any other non-null object gets an
                    // unchecked cast to SportBestFragment.GetBestDetail, and null returns null.
                    if (object instanceof SummaryInfoFragment.InfoDetail) {
                        f = SportBestDetailFragment.newInstance((SummaryInfoFragment.InfoDetail) object);
                    } else {
                        f = SportBestDetailFragment.newInstance((SportBestFragment.GetBestDetail) object);
                    }
                }
                break;
            case MEDAL:
                if(object!=null) {
                    if(object instanceof HomeFragment.Personal) {
                        f = MedalFragment.newInstance((HomeFragment.Personal)object);
                    }else if(object!=null&&object instanceof ArrayList) {
                        f = MedalFragment.newInstance2((ArrayList) object);
                    }
                }
                break;
            case SUMMARY_YEAR:
                // A RecordSummaryNewFragment.Data is passed on. Anything else, null included,
                // builds the default year summary.
                if(object!=null&&object instanceof RecordSummaryNewFragment.Data) {
                    f = SummaryYearFragment.newInstance((RecordSummaryNewFragment.Data)object);
                }else{
                    f=SummaryYearFragment.newInstance();
                }
                break;
            case RECORD_EVENT:
                // RECORD_EVENT and CATEGORY_RANK both accept a PopupEvent and build different
                // fragments from it.
                if (object != null && object instanceof PopupEvent) {
                    f = RecordEventFragment.newInstance((PopupEvent) object);
                }
                break;
            case CONSECUTIVE_SPORT:
                // Same Personal-or-default rule as MY_RACES_LIST.
                if(object!=null&&object instanceof HomeFragment.Personal) {
                    f = ConsecutiveSportFragment.newInstance((HomeFragment.Personal)object);
                }else{
                    f = ConsecutiveSportFragment.newInstance();
                }
                break;
            case PRESENT_APP:
                f = PresentAppFragment.newInstance();
                break;
            case RACE_LIST :{
                // RACE_LIST and CHAT_TAKE_PICTURE take an optional String and fall back to
                // newInstance() otherwise.
                if(object!=null&&object instanceof String) {
                    f = RaceListFragment.newInstance((String) object);
                } else {
                    f = RaceListFragment.newInstance();
                }
                break;
            }
            case CHAT_TAKE_PICTURE: {
                if(object!=null&&object instanceof String) {
                    f = ChatTakePictureFragment.newInstance((String) object);
                } else {
                    f = ChatTakePictureFragment.newInstance();
                }
                break;
            }
            case RACE_DETAIL_NEW:
                if(object!=null){
                    // Accepts a Race or a String, each sent to its own overload. RACE_RATING_LIST
                    // below follows the same rule; null or other types return null in both.
                    if(object instanceof Race) {
                        f = RaceDetailFragmentNew.newInstance((Race) object);
                    }else if(object instanceof String){
                        f = RaceDetailFragmentNew.newInstance((String) object);
                    }
                }
                break;
            case RACE_RATING_LIST:
                if(object!=null){
                    if(object instanceof Race) {
                        f = RaceRatingFragmentNew.newInstance((Race) object);
                    }else if(object instanceof String){
                        f = RaceRatingFragmentNew.newInstance((String) object);
                    }
                }
                break;
            case RACE_INFO_MORE:
                if(object!=null){
                    // A non-null object is cast to Race without a test; null returns null.
                    f = RaceInfoMoreFragment.newInstance((Race) object);
                }
                break;
            case RACE_RECORD_NEW:
                // Only a Race builds the race record editor.
                if(object!=null&&object instanceof Race){
                    f = RaceRecordEditFragmentNew.newInstance((Race)object);
                }
                break;
            case MORE_OPTION_NEW: {
                f = MoreOptionFragmentNew.newInstance();
                break;
            }
            case FRIENDS_NEW:
                // FRIENDS_NEW takes only an Integer. Unlike FRIENDS, a null argument does not
                // build a default fragment.
                if(object!=null&&object instanceof Integer) {
                    f = FriendFragmentNew.newInstance((Integer) object);
                }
                break;
            case SUMMARY_INFO:
                if(object!=null) {
                    // A Data object goes to its overload; any other non-null object is cast to
                    // HomeFragment.Personal. This is the same rule as BEST_DOCUMENTARY, but with
                    // no null fallback.
                    if(object instanceof RecordSummaryNewFragment.Data) {
                        f = SummaryInfoFragment.newInstance((RecordSummaryNewFragment.Data)object);
                    }else{
                        f = SummaryInfoFragment.newInstance((HomeFragment.Personal)object);
                    }
                }
                break;
            case CATEGORY_RANK:
                if (object != null && object instanceof PopupEvent) {
                    f = CategoryRankFragment.newInstance((PopupEvent) object);
                }
                break;
            case MESSAGE_LIST:
                // MESSAGE_LIST, FEEDBACK and WEIGHT_MANAGE ignore object.
                f = MessageListFragment.newInstance();
                break;
            case WEB:
                if (object != null) {
                    // A String or a RecordTrack selects different WebFragment overloads; other
                    // arguments return null.
                    if (object instanceof String) {
                        f = WebFragment.newInstance((String) object);
                    } else if (object instanceof RecordTrack) {
                        f = WebFragment.newInstance((RecordTrack) object);
                    }
                }
                break;
            case FEEDBACK:
                f = FeedbackHistoryFragment.newInstance();
                break;
            case WEIGHT_MANAGE: {
                f = WeightManageFragment.newInstance();
                break;
            }
            case EVENT_SHARE: {
                if ( object != null ) {
                    // Accepts a String or a TrainingRecord; any other argument returns null.
                    if ( object instanceof String ) {
                        f = EventShareFragment.newInstance((String)object);
                    }
                    else if ( object instanceof TrainingRecord ) {
                        f = EventShareFragment.newInstance((TrainingRecord) object);
                    }
                }
                break;
            }
            case NEW_SHARE: {
                // NEW_SHARE, NEW_RACE, SETUP_RACE_CONDITION and MW_MALL ignore object.
                f = NewShareFragment.newInstance();
                break;
            }
            case NEW_RACE: {
                f = RaceListFragmentNew.newInstance();
                break;
            }
            case SETUP_RACE_CONDITION: {
                f = RaceConditionFragment.newInstance();
                break;
            }
            case MW_MALL: {
                f = MwMallFragment.newInstance();
                break;
            }
            case MW_MALL_DETAIL: {
                // Only a MallProduct builds the product detail.
                if ( object != null && object instanceof MallProduct ) {
                    f = MallProductDetailFragmentNew.newInstance((MallProduct) object);
                }
                break;
            }
            case MW_MALL_MEMBER: {
                // MW_MALL_MEMBER, MW_MALL_WISH_LIST and MW_MALL_ORDER_LIST ignore object.
                f = MwMallMemberFragment.newInstance();
                break;
            }
            case MW_MALL_WISH_LIST: {
                f = MwMallWishListFragment.newInstance();
                break;
            }
            case MW_MALL_ORDER_LIST: {
                f = MallOrderListFragment.newInstance();
                break;
            }
            case MALL_ORDER_CONTENT: {
                if ( object != null ) {
                    // A String goes to newInstance and a Long to newInstanceOld. An int value
                    // autoboxes to Integer, not Long, so passing 42 matches neither test and f
                    // stays null; 42L is needed.
                    if ( object instanceof String ) {
                        f = OrderContentFragment.newInstance((String)object);
                    }
                    else if ( object instanceof Long ) {
                        f = OrderContentFragment.newInstanceOld((Long) object);
                    }
                }
                break;
            }
            case MW_MALL_GROUP_LIST: {
                if ( object != null ) {
                    // Accepts a MallProduct or a String; other arguments return null.
                    if ( object instanceof MallProduct ) {
                        f = MwMallContentFragment.newInstance((MallProduct) object);
                    }
                    else if ( object instanceof String ) {
                        f = MwMallContentFragment.newInstance((String) object);
                    }
                }
                break;
            }
            case ACTIVE_ONLINE_RACE: {
                // ACTIVE_ONLINE_RACE, MY_COUPONS and MALL_CART ignore object.
                f = OnlineRaceListFragment.newInstance();
                break;
            }
            case MY_COUPONS: {
                f = MyCouponsFragment.newInstance();
                break;
            }
            case MALL_CART: {
                f = MallCartFragment.newInstance();
                break;
            }
            case MALL_BILLING_INFO: {
                // Both billing branches take a MallCartShip and return null otherwise.
                if ( object != null && object instanceof MallCartShip ) {
                    f = MallBillingInfoFragment.newInstance((MallCartShip) object);
                }
                break;
            }
            case MALL_BILLING_INFO_NEW: {
                if ( object != null && object instanceof MallCartShip ) {
                    f = MallBillingInfoFragmentNew.newInstance((MallCartShip) object);
                }
                break;
            }
            case MALL_PRODUCT_RATING: {
                // Only a String builds the product rating fragment.
                if ( object != null && object instanceof String ) {
                    f = MallProductRatingFragment.newInstance((String) object);
                }
                break;
            }
            case MALL_SEARCH_PRODUCT: {
                // object is ignored.
                f = MallSearchFragment.newInstance();
                break;
            }
            case MALL_CONTENT_LIST: {
                // Only a MallCategory builds the content list.
                if ( object != null && object instanceof MallCategory ) {
                    f = MallContentListFragment.newInstance((MallCategory) object);
                }
                break;
            }
            case MALL_ORDER_DETAIL: {
                // Takes a String only; any other argument returns null.
                if ( object != null && object instanceof String ) {
                    f = MallOrderDetailFragment.newInstance((String) object);
                }
                break;
            }
            case WATCH_SETTING_CONFIG: {
                // Only a WatchSettingConfig builds the watch setting fragment.
                if (object != null && object instanceof WatchSettingConfig) {
                    f = WatchSettingFragment.newInstance((WatchSettingConfig)object);
                }
                break;
            }
            case GOMORE_SUMMARY: {
                // object is ignored.
                f = GomoreSummaryFragment.newInstance();
                break;
            }
            case WATCH_UPGRADE: {
                // Unchecked cast to byte[]. Null reaches the factory and any other type throws
                // ClassCastException, unlike the two byte[] branches near the end, which test
                // first.
                f = WatchUpgradeFragment.newInstance((byte[])object);
                break;
            }
            case DEBUG_INFO: {
                // DEBUG_INFO and DOWNLOAD_RECORD_TRACK take an Integer only. A Long such as 5L
                // does not match and returns null.
                if (object != null && object instanceof Integer) {
                    f = DebugFragment.newInstance((Integer) object);
                }
                break;
            }
            case DOWNLOAD_RECORD_TRACK: {
                if (object != null && object instanceof Integer) {
                    f = RecordTrackFragment.newInstance((Integer) object);
                }
                break;
            }
            case SEARCH_PRODUCT_NEW: {
                // SEARCH_PRODUCT_NEW, WORLD_RANKING and STEP_HISTORY ignore object.
                f = SearchProductFragment.newInstance();
                break;
            }
            case WORLD_RANKING: {
                f = WorldRankingFragment.newInstance();
                break;
            }
            case STEP_HISTORY: {
                f = StepsHistoryFragment.newInstance();
                break;
            }
            case RETURN_ORDER: {
                // Long only: an Integer order number returns null, so a boxed long is needed to
                // get a fragment.
                if (object != null && object instanceof Long) {
                    f = ReturnOrderFragment.newInstance((Long)object);
                }
                break;
            }
            case RECOMMEND_RACES: {
                // As with UPLOAD_RECORDS, any ArrayList is accepted whatever its elements are.
                if (object != null && object instanceof ArrayList) {
                    f = RecommendRacesFragment.newInstance((ArrayList) object);
                }
                break;
            }
            case UPLOAD_GPX_TRACKS: {
                // UPLOAD_GPX_TRACKS, BIND_STORE, BACKUP_USER_MAIL and USER_TERM ignore object.
                f = GPXTracksFragment.newInstance();
                break;
            }
            case BIND_STORE: {
                f = MappingStoreFragment.newInstance();
                break;
            }
            case BACKUP_USER_MAIL: {
                f = BackupUserMailFragment.newInstance();
                break;
            }
            case USER_TERM: {
                f = UserTermFragment.newInstance();
                break;
            }
            case REPORT_POST: {
                // instanceof is false for null, so no separate null test is needed. Anything but a
                // TrainingRecord returns null.
                if (object instanceof TrainingRecord) {
                    f = ReportPostFragment.newInstance((TrainingRecord) object);
                }
                break;
            }
            case TERMS_AND_POLICIES: {
                // object is ignored.
                f = TermsAndPoliciesFragment.newInstance();
                break;
            }
            case SHIP_DETAIL: {
                // Long only, as with RETURN_ORDER.
                if (object instanceof Long) {
                    f = ShipDetailFragment.newInstance((Long) object);
                }
                break;
            }
            case VERIFY_CODE_NEW: {
                // VERIFY_CODE_NEW, SELECT_LOGIN_USER and MEDAL_MISSION each need a String and
                // return null otherwise.
                if (object instanceof String) {
                    f = VerifyCodeNewFragment.newInstance((String)object);
                }
                break;
            }
            case SELECT_LOGIN_USER: {
                if (object instanceof String) {
                    f = SelectLoginUserFragment.newInstance((String)object);
                }
                break;
            }
            case MEDAL_MISSION: {
                if ( object instanceof String ) {
                    f = MissionFragment.newInstance((String)object);
                }
                break;
            }
            case WATCH_SETTING_CONFIG_DETAIL: {
                // Both watch setting sub-screens test for byte[] before casting, so null or
                // another type returns null rather than throwing. Neither of these two ids has a
                // label in getName.
                if (object != null && object instanceof byte[]) {
                    f = WatchSettingDetailFragment.newInstance((byte[])object);
                }
                break;
            }
            case WATCH_SETTING_CONFIG_AUTO_LAP: {
                if (object != null && object instanceof byte[]) {
                    f = WatchSettingAutoLapFragment.newInstance((byte[])object);
                }
                break;
            }
            case NEW_SHOES_EDIT_BIKE: {
                // object is ignored, and newInstance2 always receives null. NEW_SHOES_EDIT uses
                // the same factory when given a Bike.
                f = ShoesEditFragmentNew.newInstance2(null);
                break;
            }
            case PHONE_VERIFY: {
                // PHONE_VERIFY and VERIFY_CODE take a String and build different fragments.
                // Neither id has a label in getName.
                if (object != null && object instanceof String) {
                    f = PhoneVerifyFragment.newInstance((String)object);
                }
                break;
            }
            case VERIFY_CODE: {
                if (object != null && object instanceof String) {
                    f = PhoneVerifyCodeFragment.newInstance((String)object);
                }
                break;
            }
            // Reached by ids with no branch above; f keeps its initial null.
            default:
                break;
        }
        // Single exit: f is null whenever no factory ran, so callers must check the result before
        // using it.
        return f;
    }

    /**
     * Each constant selects one screen in both switches. A new constant needs a case in getName
     * and in getFragment; otherwise it gets a null label or a null fragment.
     */
    static public enum FragID{
        /**
         * NONE has no case in either switch, so it yields null from both methods.
         */
        NONE,
        SETTING,
        DASHBOARD,
        DAILY,
        LOGIN,
        SIGNUP,
        RECORD,
        START,
        WORKOUT_SETUP_NEW,
        RECORD_EDIT,
        PHOTOS,
        RACES,
        RACE_DETAIL,
        RACE_RECORD,
        FRIENDS,
        PERSONAL_EDIT,
        NOTIFICATION,
        GPSWATCH,
        GPSWATCH_NEW,
        LIKE_LIST,
        SPORT_PREVIEW,
        EVENT_LIST,
        SHOES_EDIT,
        GOAL_EDIT,
        PERSONAL_SUMMARY,
        WALL,
        TRAINING_PLAN,
        TRAINING_PLAN_DETAIL,
        TRAINING_PLAN_SETUP,
        REVIEW,
        RECORD_SUMMARY,
        LOGIN_MW,
        LOGIN_NEW,
        LOGIN_FB,
        MAP,
        MAP_OSM,
        PICTURE,
        SHARE_SELECT,
        SHARE_SELECT_NEW,
        SHARE_TEXT_TO_FB,
        RATING,
        SUMMARY_CHART,
        SUMMARY_SELECT,
        RECORD_EVENT,
        CATEGORY_RANK,
        WEB,
        /**
         * LOGOUT, like NONE, has no case in either switch.
         */
        LOGOUT,
        FEEDBACK,
        GROUP_LIST,
        GROUP_DETAIL_NEW,
        GROUP_CREATE,
        GROUP_CREATE_PRIVACY,
        GROUP_FUNCTION_RANKING,
        MESSAGE_NEW,
        GROUP_FUNCTION_APPLICANT,
        GROUP_FUNCTION_INVITE,
        GROUP_FUNCTION_MEMBERS,
        GROUP_FUNCTION_NOTIFICATION,
        GROUP_FUNCTION_ANNOUNCE,
        GROUP_FUNCTION_SETUP,
        NORMAL_SETUP,
        MY_RACES_LIST,
        GARMIN_CONNECT,
        RUNSENSE,
        FRIEND_FRIENDS,
        GROUP_FUNCTION_CHALLENGE_LIST,
        CHALLENGE_DETAIL,
        CHALLENGE_CREATE,
        BEST_DOCUMENTARY,
        NEW_SHOES,
        NEW_SHOES_EDIT,
        SPORT_BEST_DETAIL,
        MEDAL,
        SUMMARY_YEAR,
        CONSECUTIVE_SPORT,
        PRESENT_APP,
        RACE_LIST,
        CHAT_TAKE_PICTURE,
        RACE_DETAIL_NEW,
        RACE_RATING_LIST,
        RACE_INFO_MORE,
        RACE_RECORD_NEW,
        MORE_OPTION_NEW,
        FRIENDS_NEW,
        SUMMARY_INFO,
        MESSAGE_LIST,
        WEIGHT_MANAGE,
        EVENT_SHARE,
        NEW_SHARE,
        NEW_RACE,
        SETUP_RACE_CONDITION,
        MW_MALL,
        MW_MALL_DETAIL,
        MW_MALL_MEMBER,
        MW_MALL_WISH_LIST,
        MW_MALL_ORDER_LIST,
        MW_MALL_ORDER_DETAIL,
        MW_MALL_GROUP_LIST,
        ACTIVE_ONLINE_RACE,
        MY_COUPONS,
        MALL_CART,
        MALL_BILLING_INFO,
        MALL_BILLING_INFO_NEW,
        MALL_PRODUCT_RATING,
        MALL_SEARCH_PRODUCT,
        MALL_CONTENT_LIST,
        MALL_ORDER_DETAIL,
        MALL_ORDER_CONTENT,
        WATCH_SETTING_CONFIG,
        /**
         * This id and the AUTO_LAP one after it are built by getFragment from a byte[] but have no
         * label in getName.
         */
        WATCH_SETTING_CONFIG_DETAIL,
        WATCH_SETTING_CONFIG_AUTO_LAP,
        WATCH_UPGRADE,
        GOMORE_SUMMARY,
        DEBUG_INFO,
        MY_BIKES,
        UPLOAD_RECORDS,
        CHECK_UPLOAD_TRACK,
        DOWNLOAD_RECORD_TRACK,
        SEARCH_PRODUCT_NEW,
        WORLD_RANKING,
        STEP_HISTORY,
        /**
         * Built by getFragment without reading its argument; getName returns null for it.
         */
        NEW_SHOES_EDIT_BIKE,
        RETURN_ORDER,
        RECOMMEND_RACES,
        /**
         * PHONE_VERIFY and VERIFY_CODE are built from a String but have no getName label.
         */
        PHONE_VERIFY,
        VERIFY_CODE,
        UPLOAD_GPX_TRACKS,
        BIND_STORE,
        BACKUP_USER_MAIL,
        USER_TERM,
        REPORT_POST,
        TERMS_AND_POLICIES,
        SHIP_DETAIL,
        /**
         * VERIFY_MAIL has a label but no getFragment branch.
         */
        VERIFY_MAIL,
        VERIFY_CODE_NEW,
        SELECT_LOGIN_USER,
        MEDAL_MISSION
    }
}
