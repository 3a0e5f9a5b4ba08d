/*
 * Client for the server's user endpoints. Each public method gathers form fields, usually
 * credentials from MwPref plus call values, and sends them through runCommand, returning its
 * RetVal unless a cache answers first. Two caches are used: _cache_utils, keyed by an action id
 * and the text of the field list, and a per-URL cache in MwPref that holds only the signed-in
 * user's own data. Static markers tie the per-URL goal and status entries to the month or workout
 * type they hold. Many methods return FAIL without a request when a credential is null.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.util.Log;

import com.miviria.m1app.contents.MWApi;
import com.miviria.m1app.datas.CacheApi;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static markers are shared by every MwUser instance in the process, so a marker set by one
 * instance applies to the per-URL entry whichever instance later reads it. runCommand, getAuth,
 * getToken, AuthPairs, cleanUserStatic, _mw_pref and _cache_utils are not declared in this class
 * and reach it through MwBase.
 */
public class MwUser extends MwBase {

    /**
     * Tag for the Log calls made in this class.
     */
    private static final String TAG = "MwUser";
    private static final Boolean DEBUG = false;
    // Year and month of the own goal last stored in the per-URL cache by this process.
    private static String _user_goal_month;
    // Workout type of the status last stored in the per-URL cache by this process.
    private static String _gomore_status_type;


    /**
     * Query-cache action id under which getUserGoal stores its successful responses. The other
     * *_ID constants play the same role for their own methods.
     */
    public static final int GET_USER_GOAL_ID = 15728904;
    /**
     * Endpoint script names passed to runCommand as the command; a few methods below pass a
     * literal name instead of one of these constants.
     */
    private static final String USER_WEIGHT_GET = "getUserWeight.php";
    private static final String USER_WEIGHT_SET = "setUserWeight.php";
    private static final String GET_MY_TRACKS = "getMyTracks.php";
    private static final String GET_RECORD_TRACKS = "getRecordTracks.php";
    private static final String GET_USER_SPORT_MODE = "getUserSportMode.php";
    private static final String SET_USER_SPORT_MODE = "setUserSportMode.php";
    private static final String GET_CONSECUTIVE_SPORT_NEW = "getConsecutiveSportNew.php";
    private static final String GET_YEAR_SUMMARY = "getYearSummary.php";
    private static final String GET_PERSONAL_BEST_DETAIL = "getPersonalBestDetail.php";
    private static final String GET_PERSONAL_BEST = "getPersonalBest.php";
    private static final String EXPERIMENT_FEEDBACK = "ExperimentFeedback.php";
    private static final String GET_SUMMARY_INFO_BY_UID = "getSummaryInfoByUid.php";
    private static final String CHECK_EPSON_TRAINING = "checkEpsonTraining.php";
    private static final String GET_BEST_RACES = "getBestRaces.php";
    private static final String IS_FRIEND_BLOCK = "isFriendBlock.php";
    private static final String GET_PRIVACY_SETTING = "getPrivacySetting.php";
    private static final String SET_PRIVACY_SETTING = "setPrivacySetting.php";
    private static final String GET_SPORT_SUMMARY = "getSportSummary.php";
    private static final String SHOW_ADS_BOARD = "showAdsBoard.php";
    private static final String GET_MY_TRACKS_STATUS = "getMyTracksStatus.php";
    private static final String GET_RANKING_ALL_TYPE = "getRankingAllType.php";
    private static final String GET_STEPS_LAST_SYNC_TIME = "getStepsLastSyncTime.php";
    private static final String SYNC_DAILY_STEPS = "syncDailySteps.php";
    private static final String DELETE_HIKING_TRACK = "deleteHikingTrack.php";
    private static final String PUT_UPLOAD_TRACK = "putHikingTrack.php";
    private static final String GET_UPLOAD_TRACKS = "getUploadTracks.php";
    private static final String GET_OSM_FILE = "getOsmFile.php";
    private static final String CHECK_PHONE_VERIFY = "isPhoneVerify.php";
    private static final String SET_VERIFY_PHONE = "setVerifyPhone.php";
    private static final String VERIFY_PHONE_CODE = "verifyPhoneCode.php";
    private static final String GET_MAPPING_STORE = "getMappingStore.php";
    private static final String SET_USER_MAPPING_STORE = "setUserMappingStore.php";
    private static final String GET_APP_UPGRADE_NOTICE = "getAppUpgradeNotice.php";
    private static final String GET_USER_EXTRA_INFO = "getUserExtraInfo.php";
    private static final String BACKUP_USER_MAIL = "backupUserMail.php";
    private static final String CHECK_USER_BACKUP_MAIL = "checkUserBackupMail.php";
    private static final String REPORT_POST = "reportPost.php";
    private static final String GET_CACHE_TIME = "getCacheTime.php";
    private static final String VERIFY_MAIL = "verifyMail.php";
    private static final String VERIFY_CODE = "verifyCode.php";
    private static final String GET_IS_FB_ENABLE = "getIsFbEnable.php";
    private static final String SELECT_LOGIN_USER = "selectLoginUser.php";
    private static final String GET_MISSION_INFO = "getMissionInfo.php";
    private static final String GET_SHORT_URL = "getShortUrl.php";
    private static final String GET_GOMORE_DATA = "getGomoreData.php";
    private static final String GET_MW_COINS = "getMwCoins.php";
    private static final String GET_GOMORE_STATUS = "getGomoreStatus.php";
    private static final String GET_GOMORE_TRAINING_LOAD = "getGomoreTrainingLoad.php";
    private static final String GET_GOMORE_SUMMARY = "getGomoreSummary.php";
    private static final String GET_SYNC_PARTNERS = "getSyncPartners.php";
    private static final String GET_SLIDER_BANNERS = "getSliderBanners.php";
    private static final String GET_INDEX_TOP_BANNER = "getIndexTopBanner.php";
    private static final String LOG_GOMORE_LICENSE = "logGomoreLicense.php";
    private static final String LOG_USER_HEART_RATE = "logUserHeartRate.php";
    private static final String INIT_GOMORE_LICENSE = "initGomoreLicense.php";
    private static final String INIT_GOMORE_WORKOUT = "initGomoreWorkout.php";
    private static final String GET_EPSON_SYNC_STATUS = "getEpsonSyncStatus.php";
    private static final String GET_USER_ACTIVITY_MATERIAL = "getUserActivityMaterial.php";
    private static final String GET_RACES_SHOES_FRIENDS_COUNT = "getRacesShoesFriendsCount.php";
    /**
     * GET_USER_STAT_INFO_ID keys getUserStat's entries, GET_USER_SUMMARY_ID getUserSummary's,
     * GET_USER_INFO_ID getUserInfo's and GET_USER_MEDAL_ID getUserMedal's; updateUserInfo clears
     * by GET_USER_INFO_ID after a successful update.
     */
    public static final int GET_USER_STAT_INFO_ID = 262407;
    public static final int GET_USER_SUMMARY_ID = 15728912;
    public static final int GET_USER_INFO_ID = 15728902;
    public static final int GET_USER_MEDAL_ID = 262409;
    /**
     * Firmware-version endpoints, one for getDownloadFwVersion and one for
     * getDownloadFwVersionMW3.
     */
    private static final String GET_DOWNLOAD_FW_VERSION = "getDownloadFwVersion.php";
    private static final String GET_DOWNLOAD_FW_VERSION_MW3 = "getDownloadFwVersionMW3.php";

    /**
     * The preferences go to MwBase; the methods below read signature, password and uid through
     * _mw_pref on every call, so changed credentials take effect on the next request without a new
     * instance.
     */
    public MwUser(MwPref pref) {
        super(pref);
    }

    /**
     * Query-cache id for the country list, which takes no parameters and is therefore stored under
     * an empty query string.
     */
    public static final int GET_COUNTRY_LIST_ID = 110100737;
    /**
     * Cache-first lookup: a hit on the id and empty string returns a fresh RetVal marked OK that
     * carries the stored response text. A miss asks the server and stores the reply only when it
     * succeeded, so a failure is retried on the next call. This method never clears the entry
     * itself.
     */
    public RetVal getCountryList() {
        RetVal ret;
        int api_id = GET_COUNTRY_LIST_ID;
        MWApi api_ret = _cache_utils.queryApi(api_id, ""); // action id and query string
        if (api_ret == null) {
            // The cast selects the List overload of runCommand; a bare null would be ambiguous
            // next to the MultipartEntity overload used elsewhere in this class.
            ret = runCommand("getCountryList.php", (List<NameValuePair>) null);
            if (ret.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(api_id);
                new_api.setQStr("");
                new_api.setRStr(ret.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            // A cache hit skips runCommand, so every RetVal field other than err_type and ret_str
            // keeps whatever the RetVal constructor sets.
            ret = new RetVal();
            ret.err_type = ErrorType.OK;
            ret.ret_str = api_ret.getRStr();
        }
        return ret;
    }

    public static final int GET_SUPPORT_LANGUAGE_LIST_ID = 110100738;
    /**
     * Same cache-first flow as getCountryList, with its own id and an empty query string, so every
     * call looks up the same single key.
     */
    public RetVal getSupportLanguageList() {
        RetVal ret;
        int api_id = GET_SUPPORT_LANGUAGE_LIST_ID;
        MWApi api_ret = _cache_utils.queryApi(api_id, ""); // action id and query string
        if (api_ret == null) {
            ret = runCommand("getSupportLanguageList.php", (List<NameValuePair>) null);
            if (ret.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(api_id);
                new_api.setQStr("");
                new_api.setRStr(ret.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            ret = new RetVal();
            ret.err_type = ErrorType.OK;
            ret.ret_str = api_ret.getRStr();
        }
        return ret;
    }

    public static final int GET_CITY_LIST_ID = 110100739;
    /**
     * The list is cached per country because the query string is the field list's text. For
     * country_id "12", the key is GET_CITY_LIST_ID plus "[country_id=12]", and each country gets
     * its own entry.
     */
    public RetVal getCityList(String country_id) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("country_id", country_id));
        int api_id = GET_CITY_LIST_ID;
        // The key text is computed once, before the request, so the entry stored on success
        // carries exactly the key that was queried.
        String q_str = param.toString();
        MWApi api_ret = _cache_utils.queryApi(api_id, q_str); // action id and query string
        if (api_ret == null) {
            ret = runCommand("getCityList.php", param);
            if (ret.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(api_id);
                new_api.setQStr(q_str);
                new_api.setRStr(ret.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            ret = new RetVal();
            ret.err_type = ErrorType.OK;
            ret.ret_str = api_ret.getRStr();
        }
        return ret;
    }

    public static final int GET_GENDER_LIST_ID = 110100740;
    public static final int GET_WORKOUT_TYPE_ID = 110100741;
    /**
     * Cached per language in the same way as getCityList; language_id "3" gives the key text
     * "[language_id=3]".
     */
    public RetVal getGenderList(String language_id) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("language_id", language_id));
        int api_id = GET_GENDER_LIST_ID;
        String q_str = param.toString();
        MWApi api_ret = _cache_utils.queryApi(api_id, q_str); // action id and query string
        if (api_ret == null) {
            ret = runCommand("getGenderList.php", param);
            if (ret.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(api_id);
                new_api.setQStr(q_str);
                new_api.setRStr(ret.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            ret = new RetVal();
            ret.err_type = ErrorType.OK;
            ret.ret_str = api_ret.getRStr();
        }
        return ret;
    }

    /**
     * Sends the profile as a multipart form so that an optional file can travel with the fields.
     * Numeric profile values are turned into decimal text with String.valueOf, so a height of 175
     * goes out as "175".
     */
    public RetVal updateUserInfo(UserProfile user, String file_path) {
        MultipartEntity mpr = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mpr.addPart("auth", new StringBody(getAuth()));
            mpr.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            mpr.addPart("uid", new StringBody(user.uid));
            // Only the name part is given an explicit UTF-8 charset; the other text parts use
            // StringBody's default.
            mpr.addPart("name", new StringBody(user.name, "text/plain", Charset.forName("UTF-8")));
            mpr.addPart("birth_year", new StringBody(String.valueOf(user.b_year)));
            mpr.addPart("birth_month", new StringBody(String.valueOf(user.b_month)));
            mpr.addPart("birth_day", new StringBody(String.valueOf(user.b_day)));
            mpr.addPart("height", new StringBody(String.valueOf(user.height)));
            mpr.addPart("weight", new StringBody(String.valueOf(user.weight)));
            mpr.addPart("max_heart_rate", new StringBody(String.valueOf(user.maxHeartRate)));
            mpr.addPart("gender_id", new StringBody(String.valueOf(user.gender)));
            mpr.addPart("country_id", new StringBody(String.valueOf(user.country_id)));
            mpr.addPart("unit", new StringBody(String.valueOf(user.unit)));
            mpr.addPart("city_id", new StringBody(String.valueOf(user.city_id)));
            mpr.addPart("language_id", new StringBody(String.valueOf(user.language_id)));
            // The file part is added only when file_path is non-null and names an existing regular
            // file. A missing path or a directory still sends the profile, just without a file.
            if (file_path != null) {
                File f = new File(file_path);
                if (f.isFile()) {
                    mpr.addPart("file", new FileBody(f));
                }
            }
            RetVal ret = runCommand("updateUserInfo.php", mpr);
            // After a successful update, the query-cache entries under getUserInfo's action id are
            // dropped, so the next getUserInfo call asks the server again.
            if (ret.isOK()) {
                _cache_utils.clearApi(GET_USER_INFO_ID);
            }
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.OK;
            return ret;
        }
    }


    /**
     * Cache-first like getCountryList, but the key text includes auth, token and uid. A different
     * user or a changed password therefore produces a different key. updateUserInfo clears this id
     * on success.
     */
    public RetVal getUserInfo() {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        int api_id = GET_USER_INFO_ID;
        String q_str = param.toString();
        MWApi api_ret = _cache_utils.queryApi(api_id, q_str); // action id and query string
        if (api_ret == null) {
            ret = runCommand("getUserInfo.php", param);
            if (ret.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(api_id);
                new_api.setQStr(q_str);
                new_api.setRStr(ret.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            ret = new RetVal();
            ret.err_type = ErrorType.OK;
            ret.ret_str = api_ret.getRStr();
        }
        return ret;
    }
    
    /**
     * Same cache-first flow with a key that carries the credentials, stored under
     * GET_USER_STAT_INFO_ID for the getUserStatistics.php endpoint. No method in this class clears
     * that id.
     */
    public RetVal getUserStat() {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        int api_id = GET_USER_STAT_INFO_ID;
        String q_str = param.toString();
        MWApi api_ret = _cache_utils.queryApi(api_id, q_str); // action id and query string
        if (api_ret == null) {
            ret = runCommand("getUserStatistics.php", param);
            if (ret.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(api_id);
                new_api.setQStr(q_str);
                new_api.setRStr(ret.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            ret = new RetVal();
            ret.err_type = ErrorType.OK;
            ret.ret_str = api_ret.getRStr();
        }
        return ret;
    }

    /**
     * Two caches are involved. For the user's own goal (from_uid null), the per-URL preference
     * cache is checked before year and month are added. A hit is returned only when this process
     * stored it for the same yr and mo. For another user the preference cache is never read or written.
     */
    public RetVal getUserGoal(int yr, int mo, String from_uid) {
        RetVal ret;

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        String api_url = "getPersonalGoal.php";
        // Another user's goal bypasses the per-URL cache entirely. The own-user branch may return
        // before year and month have been appended.
        if (from_uid != null) {
            param.add(new BasicNameValuePair("query_uid", from_uid));
        } else {
            param.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            CacheApi cache = _mw_pref.getApiCacheNew(api_url);
            // The month marker is yr, a hyphen and mo with no zero padding, so month 7 ends in
            // "-7", not "-07". The marker is built the same way when the entry is stored below,
            // and both must match for a hit.
            if (cache != null && (yr + "-" + mo).equals(_user_goal_month)) {
                return cache.ret_val;
            }
        }
        // Year and month are appended last, so they become part of the query-cache key text as
        // well as the request.
        param.add(new BasicNameValuePair("query_year", String.valueOf(yr)));
        param.add(new BasicNameValuePair("query_month", String.valueOf(mo)));

        int api_id = GET_USER_GOAL_ID;
        String q_str = param.toString();
        MWApi api_ret = _cache_utils.queryApi(api_id, q_str); // action id and query string
        // Every call that gets past the own-user check goes to the server.
        ret = runCommand(api_url, param);
        if (ret.isOK()) {
            MWApi new_api = new MWApi();
            new_api.setMWApiId(api_id);
            new_api.setQStr(q_str);
            new_api.setRStr(ret.ret_str);
            _cache_utils.updateApi(new_api);

            // Only the user's own goal feeds the per-URL cache. The month marker is set together
            // with the entry, so the pair stays consistent within this process.
            if (from_uid == null){
                CacheApi cache = new CacheApi();
                cache.type = 2;
                cache.str = api_url;
                // Seconds since the epoch by integer division; 1,234,567 ms becomes 1,234.
                cache.time = System.currentTimeMillis()/1000;
                cache.ret_val = ret;
                _mw_pref.cacheApiResponse(api_url, cache);
                _user_goal_month = yr + "-" + mo;
            }
        }
        return ret;
    }

    /**
     * Own-user profile calls return the per-URL entry whenever one exists. Otherwise the server is
     * asked. A success updates the query cache under GET_USER_SUMMARY_ID and, for the own user
     * only, the per-URL cache.
     */
    public RetVal getUserSummary(String from_uid) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        String api_url = "getUserProfile.php";
        if (from_uid != null) {
            param.add(new BasicNameValuePair("query_uid", from_uid));
        } else {
            param.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            CacheApi cache = _mw_pref.getApiCacheNew(api_url);
            // Unlike getUserGoal, there is no period marker here, so any stored own-profile entry
            // is returned as it is.
            if (cache != null) {
                return cache.ret_val;
            }
        }

        int api_id = GET_USER_SUMMARY_ID;
        String q_str = param.toString();
        MWApi api_ret = _cache_utils.queryApi(api_id, q_str); // action id and query string
        ret = runCommand(api_url, param);
        if (ret.isOK()) {
            MWApi new_api = new MWApi();
            new_api.setMWApiId(api_id);
            new_api.setQStr(q_str);
            new_api.setRStr(ret.ret_str);
            _cache_utils.updateApi(new_api);

            if (from_uid == null){
                CacheApi cache = new CacheApi();
                // Each method in this class that writes the per-URL cache uses a different type
                // value; this class only sets the number and never reads it back.
                cache.type = 12;
                cache.str = api_url;
                cache.time = System.currentTimeMillis()/1000;
                cache.ret_val = ret;
                _mw_pref.cacheApiResponse(api_url, cache);
            }
        }
        return ret;
    }

    /**
     * Own-user calls are served from the per-URL cache when an entry exists. Only a successful
     * result is stored, so a failed one is asked for again on the next call.
     */
    public RetVal getUserConsecutiveSport(String from_uid) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        String api_url = "getConsecutiveSport.php";
        // Another user's streak always goes to the server and is never stored.
        if (from_uid != null) {
            param.add(new BasicNameValuePair("query_uid", from_uid));
        } else {
            param.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            CacheApi cache = _mw_pref.getApiCacheNew(api_url);
            if (cache != null) {
                return cache.ret_val;
            }
        }

        // The literal equals api_url, so the request and the per-URL cache key name the same
        // endpoint.
        ret = runCommand("getConsecutiveSport.php", param);

        if (from_uid == null && ret.isOK()){
            CacheApi cache = new CacheApi();
            cache.type = 8;
            cache.str = api_url;
            cache.time = System.currentTimeMillis()/1000;
            cache.ret_val = ret;
            _mw_pref.cacheApiResponse(api_url, cache);
        }

        return ret;
    }

    /**
     * Asks isFollowedFriend.php about target_uid. With null, the user's own uid is sent as fid.
     * Nothing is cached.
     */
    public RetVal getUserFollowd(String target_uid) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        if (target_uid != null) {
            param.add(new BasicNameValuePair("fid", target_uid));
        } else {
            param.add(new BasicNameValuePair("fid", _mw_pref.getUid()));
        }
        ret = runCommand("isFollowedFriend.php", param);
        return ret;
    }

    /**
     * Writes a monthly goal taken from user.goal; user.goal must be non-null, or the field reads
     * throw NullPointerException. Distances go out as decimal text. cleanUserStatic runs only
     * after a successful write.
     */
    public RetVal setUserGoal(UserProfile user) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("year", String.valueOf(user.goal.year)));
        param.add(new BasicNameValuePair("month", String.valueOf(user.goal.month)));
        param.add(new BasicNameValuePair("goal_run_dist", String.valueOf(user.goal.run_goal)));
        param.add(new BasicNameValuePair("goal_bike_dist", String.valueOf(user.goal.bike_goal)));
        param.add(new BasicNameValuePair("goal_swim_dist", String.valueOf(user.goal.swimming_goal)));
        ret = runCommand("setPersonalGoal.php", param);
        if (ret.isOK()) cleanUserStatic();
        return ret;
    }

    /**
     * Sends the same request as the UserProfile overload, with the same field names and endpoint,
     * but reads the values directly from the Goal.
     */
    public RetVal setUserGoal(UserProfile.Goal goal) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("year", String.valueOf(goal.year)));
        param.add(new BasicNameValuePair("month", String.valueOf(goal.month)));
        param.add(new BasicNameValuePair("goal_run_dist", String.valueOf(goal.run_goal)));
        param.add(new BasicNameValuePair("goal_bike_dist", String.valueOf(goal.bike_goal)));
        param.add(new BasicNameValuePair("goal_swim_dist", String.valueOf(goal.swimming_goal)));
        ret = runCommand("setPersonalGoal.php", param);
        if (ret.isOK()) cleanUserStatic();
        return ret;
    }



    /**
     * Own-user medals come from the per-URL cache when an entry is present. Otherwise the server
     * is asked, and a success updates the query cache and, for the own user, the per-URL cache.
     */
    public RetVal getUserMedal(String from_uid) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        String api_url = "getPersonalMedals.php";
        if (from_uid != null) {
            param.add(new BasicNameValuePair("query_uid", from_uid));
        } else {
            param.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            CacheApi cache = _mw_pref.getApiCacheNew(api_url);
            if (cache != null) {
                return cache.ret_val;
            }
        }

        // The fixed sort_type 1 and version 3 are appended after the cache check, so they appear
        // only on real requests and in the query-cache key text.
        param.add(new BasicNameValuePair("sort_type", String.valueOf(1)));
        param.add(new BasicNameValuePair("version", String.valueOf(3)));


        int api_id = GET_USER_MEDAL_ID;
        String q_str = param.toString();
        MWApi api_ret = _cache_utils.queryApi(api_id, q_str); // action id and query string
        ret = runCommand(api_url, param);
        if (ret.isOK()) {
            MWApi new_api = new MWApi();
            new_api.setMWApiId(api_id);
            new_api.setQStr(q_str);
            new_api.setRStr(ret.ret_str);
            _cache_utils.updateApi(new_api);
            if (from_uid == null){
                CacheApi cache = new CacheApi();
                cache.type = 1;
                cache.str = api_url;
                cache.time = System.currentTimeMillis()/1000;
                cache.ret_val = ret;
                _mw_pref.cacheApiResponse(api_url, cache);
            }
        }
        return ret;
    }

    /**
     * Plain credentialed request with no cache. Unlike the guarded methods further down, it does
     * not check that the credentials are present.
     */
    public RetVal getUserGoalMsg() {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        ret = runCommand("getUserGoalMsg.php", param);
        return ret;
    }

    /**
     * The device field is fixed at "3" here, while getMwTrackStatus sends "2"; this class passes
     * both values through without interpreting them.
     */
    public RetVal setLoginTime() {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("device", "3"));
        ret = runCommand("setLoginTime.php", param);
        return ret;
    }

    /**
     * Sends registration_id to UpdateGCMRegistrationIdNew.php together with app_system "1" and the
     * version code from MwPref. The id is forwarded as given.
     */
    public RetVal syncRegistrationId(String registration_id) {
        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("app_system", "1"));
        param.add(new BasicNameValuePair("app_version", _mw_pref.getVersionCode()));
        param.add(new BasicNameValuePair("registration_id", registration_id));
        ret = runCommand("UpdateGCMRegistrationIdNew.php", param);
        return ret;
    }



    /**
     * Own-user calls are served from the per-URL cache. As in getUserConsecutiveSport, only a
     * successful result is stored.
     */
    public RetVal getRacesShoesFriendsCount(String from_uid) {

        RetVal ret;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        String api_url = "getRacesShoesFriendsCount.php";
        if (from_uid != null) {
            param.add(new BasicNameValuePair("query_uid", from_uid));
        } else {
            param.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            CacheApi cache = _mw_pref.getApiCacheNew(api_url);
            if (cache != null) {
                return cache.ret_val;
            }
        }

        // ver 2 is added only on the path that actually reaches the server.
        param.add(new BasicNameValuePair("ver", String.valueOf(2)));
        ret = runCommand(api_url, param);
        if (from_uid == null && ret.isOK()){
            CacheApi cache = new CacheApi();
            cache.type = 5;
            cache.str = api_url;
            cache.time = System.currentTimeMillis()/1000;
            cache.ret_val = ret;
            _mw_pref.cacheApiResponse(api_url, cache);
        }
        return ret;
    }

    /**
     * Guarded pattern used by many methods below. When signature, uid and password are all
     * non-null, the list from AuthPairs gets the call's fields appended and is sent; otherwise a
     * FAIL RetVal is returned without any request. AuthPairs must return a list that accepts add.
     * A null from_uid falls back to the user's own uid.
     */
    public RetVal getBestRaces(String from_uid){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            if (from_uid != null)
                params.add(new BasicNameValuePair("query_uid", from_uid));
            else
                params.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            return runCommand(GET_BEST_RACES, params);
        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * target_uid is sent as given; unlike getUserFollowd, there is no fallback to the user's own
     * uid.
     */
    public RetVal isFriendBlock(String target_uid){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("fid", target_uid));
            return runCommand(IS_FRIEND_BLOCK, params);
        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal getPrivacySetting(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();

            return runCommand(GET_PRIVACY_SETTING, params);
        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Reads the sport mode with no extra fields; setUserSportMode writes it.
     */
    public RetVal getUserSportMode(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_USER_SPORT_MODE, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * type goes out as decimal text under the field name mode, so 2 becomes "2".
     */
    public RetVal setUserSportMode(int type){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("mode", String.valueOf(type)));
            return runCommand(SET_USER_SPORT_MODE, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * privacy is sent as decimal text under the field name privacy; getPrivacySetting reads the
     * value back.
     */
    public RetVal setPrivacySetting(int privacy){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("privacy", String.valueOf(privacy)));
            return runCommand(SET_PRIVACY_SETTING, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * query_uid passes through unchanged, with no own-uid default, so the caller chooses whose
     * summary is fetched.
     */
    public RetVal getSportSummary(String query_uid){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("query_uid", query_uid));
            return runCommand(GET_SPORT_SUMMARY, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Same pass-through of query_uid as getSportSummary, aimed at the personal-best endpoint.
     */
    public RetVal getPersonalBest(String query_uid){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("query_uid", query_uid));
            return runCommand(GET_PERSONAL_BEST, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * exercise_code travels under the field name type, next to query_uid; both are forwarded
     * without checks.
     */
    public RetVal getPersonalBestDetail(String query_uid, String exercise_code){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("query_uid", query_uid));
            params.add(new BasicNameValuePair("type", exercise_code));
            return runCommand(GET_PERSONAL_BEST_DETAIL, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * query_year is a string forwarded as given under the field name year, with no range or format
     * check.
     */
    public RetVal getYearSummary(String query_uid, String query_year){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("query_uid", query_uid));
            params.add(new BasicNameValuePair("year", query_year));
            return runCommand(GET_YEAR_SUMMARY, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Uncached request to getConsecutiveSportNew.php with an explicit query_uid, unlike
     * getUserConsecutiveSport, which caches the own-user result.
     */
    public RetVal getConsecutiveSportNew(String query_uid){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("query_uid", query_uid));
            return runCommand(GET_CONSECUTIVE_SPORT_NEW, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal experimentFeedback(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(EXPERIMENT_FEEDBACK, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Forwards query_uid to getSummaryInfoByUid.php with no caching.
     */
    public RetVal getSummaryInfo(String query_uid){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("query_uid", query_uid));
            return runCommand(GET_SUMMARY_INFO_BY_UID, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal checkEpsonTraining(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(CHECK_EPSON_TRAINING, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Both ends of the range go out as decimal text, so 1500 becomes "1500". The method does not
     * check that date_start comes before date_end.
     */
    public RetVal getUserWeight(long date_start, long date_end){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("date_start", Long.toString(date_start)));
            params.add(new BasicNameValuePair("date_end", Long.toString(date_end)));
            return runCommand(USER_WEIGHT_GET, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }
    /**
     * weight is sent as the caller's string, without parsing; time_stamp is converted to decimal
     * text.
     */
    public RetVal addUserWeight(String weight, long time_stamp){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("weight", weight));
            params.add(new BasicNameValuePair("time_stamp", Long.toString(time_stamp)));
            return runCommand(USER_WEIGHT_SET, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Display size comes from MwPref and is converted with Float.toString, so a width of 1080 goes
     * out as "1080.0".
     */
    public RetVal showAdsBoard(String show_page){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("show_page", show_page));
            params.add(new BasicNameValuePair("device_width", Float.toString(_mw_pref.getDisplayWidth())));
            params.add(new BasicNameValuePair("device_height", Float.toString(_mw_pref.getDisplayHeight())));
            return runCommand(SHOW_ADS_BOARD, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal getEpsonSyncStatus(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_EPSON_SYNC_STATUS, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal getActivityMaterial(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_USER_ACTIVITY_MATERIAL, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * The type field is omitted entirely when type is null or empty, so the server sees no field
     * at all rather than a blank one.
     */
    public RetVal initGomoreWorkout(String type){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            if (type != null && !type.isEmpty())
                params.add(new BasicNameValuePair("type", type));
            RetVal ret = runCommand(INIT_GOMORE_WORKOUT, params);
            return ret;

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * The same rule applies to mac: mac_address is sent only when mac is non-null and non-empty.
     */
    public RetVal initGomoreLicense(String mac){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            if (mac != null && !mac.isEmpty()){
                params.add(new BasicNameValuePair("mac_address", mac));
            }
            return runCommand(INIT_GOMORE_LICENSE, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * device_id and secret_key are forwarded exactly as given; nothing here checks them.
     */
    public RetVal logGomoreLicense(String deviceId, String secretKey){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            params.add(new BasicNameValuePair("device_id", deviceId));
            params.add(new BasicNameValuePair("secret_key", secretKey));
            return runCommand(LOG_GOMORE_LICENSE, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * The version field is added before the cache check but only matters on a miss. The cached
     * result is keyed by URL alone and is stored only when the request succeeded.
     */
    public RetVal getIndexTopBanner(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();

            params.add(new BasicNameValuePair("version", String.valueOf(3)));

            // A hit returns before any request, so the version field built above is then unused.
            CacheApi cache = _mw_pref.getApiCacheNew(GET_INDEX_TOP_BANNER);
            if (cache != null) {
                return cache.ret_val;
            }

            RetVal ret = runCommand(GET_INDEX_TOP_BANNER, params);
            // The entry is built on every miss but stored only after a success, so a failed fetch
            // is not remembered.
            cache = new CacheApi();
            cache.type = 9;
            cache.str = GET_INDEX_TOP_BANNER;
            cache.time = System.currentTimeMillis()/1000;
            cache.ret_val = ret;
            if (ret.isOK())
                _mw_pref.cacheApiResponse(GET_INDEX_TOP_BANNER, cache);
            return ret;

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Uncached, unlike getIndexTopBanner; only the AuthPairs fields are sent.
     */
    public RetVal getSliderBanners(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> params = AuthPairs();
            return runCommand(GET_SLIDER_BANNERS, params);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }


    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal getSyncPartners(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_SYNC_PARTNERS, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal getGomoreSummary(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_GOMORE_SUMMARY, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal getGomoreTrainingLoad(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_GOMORE_TRAINING_LOAD, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Uncached status request without workout_type. getGomoreStatusNew adds the type and caches
     * under this same endpoint name.
     */
    public RetVal getGomoreStatus(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_GOMORE_STATUS, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * The cache key is the URL only, so a cached status is returned only when this process stored
     * it for the same workout_type. It is also the same key getGomoreStatus would use if it cached.
     */
    public RetVal getGomoreStatusNew(String workout_type){
        Log.e(TAG, "getGomoreStatusNew workout_type: " + workout_type);
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            CacheApi cache = _mw_pref.getApiCacheNew(GET_GOMORE_STATUS);
            // A null workout_type never matches the marker, so such calls always reach the server.
            if (cache != null && workout_type != null && workout_type.equals(_gomore_status_type))
                return cache.ret_val;
            List<NameValuePair> aths = AuthPairs();

            // The field is added even when workout_type is null.
            aths.add(new BasicNameValuePair("workout_type", workout_type));

            RetVal ret = runCommand(GET_GOMORE_STATUS, aths);

            cache = new CacheApi();
            cache.type = 11;
            cache.str = GET_GOMORE_STATUS;
            cache.time = System.currentTimeMillis()/1000;
            cache.ret_val = ret;
            // The result is stored whether or not the request succeeded, and the type marker is
            // updated to match. The next call with the same type therefore gets this exact RetVal
            // back, failed or not.
            _mw_pref.cacheApiResponse(GET_GOMORE_STATUS, cache);
            _gomore_status_type = workout_type;

            return ret;
        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * rid is forwarded as given.
     */
    public RetVal getGomoreData(String rid){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> aths = AuthPairs();

            aths.add(new BasicNameValuePair("rid", rid));

            return runCommand(GET_GOMORE_DATA, aths);
        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent.
     */
    public RetVal getDownloadFwVersion(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_DOWNLOAD_FW_VERSION, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * Only the AuthPairs fields are sent, to the MW3 firmware endpoint.
     */
    public RetVal getDownloadFwVersionMW3(){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            return runCommand(GET_DOWNLOAD_FW_VERSION_MW3, AuthPairs());

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * hr goes out as decimal text under heart_rate, so 62 becomes "62".
     */
    public RetVal logUserHeartRate(int hr){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            List<NameValuePair> param = AuthPairs();
            Log.e(TAG, "logRestHr_2: " + hr);
            param.add(new BasicNameValuePair("heart_rate", String.valueOf(hr)));
            return runCommand(LOG_USER_HEART_RATE, param);

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * This method has no credential guard. The fields are built before the cache check but used
     * only on a miss. A success is stored with type 6, keyed by the endpoint name alone.
     */
    public RetVal getMwCoins(){
        RetVal ret;
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        CacheApi cache = _mw_pref.getApiCacheNew(GET_MW_COINS);
        if (cache != null) {
            return cache.ret_val;
        }
        ret = runCommand(GET_MW_COINS, param);
        cache = new CacheApi();
        cache.type = 6;
        cache.str = GET_MW_COINS;
        cache.time = System.currentTimeMillis()/1000;
        cache.ret_val = ret;
        if (ret.isOK())
            _mw_pref.cacheApiResponse(GET_MW_COINS, cache);
        return ret;
    }

    /**
     * s_type and area go out as decimal text; the result is not cached.
     */
    public RetVal getRecordTracks(int s_type, int area) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("s_type", String.valueOf(s_type)));
        param.add(new BasicNameValuePair("area", String.valueOf(area)));

        return runCommand(GET_RECORD_TRACKS, param);
    }

    /**
     * sport_type is fixed at "0"; rid goes out as decimal text of the long value.
     */
    public RetVal getMwTracks(long rid){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("sport_type", "0"));
        param.add(new BasicNameValuePair("rid", String.valueOf(rid)));

        return runCommand(GET_MY_TRACKS, param);
    }

    /**
     * device is fixed at "2" for this status request.
     */
    public RetVal getMwTrackStatus(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("device", "2"));

        return runCommand(GET_MY_TRACKS_STATUS, param);
    }

    /**
     * Only the credentials and uid are sent; no guard and no cache.
     */
    public RetVal getRankingAllType(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        return runCommand(GET_RANKING_ALL_TYPE, param);
    }
    
    /**
     * Only the credentials and uid are sent; no guard and no cache.
     */
    public RetVal getStepsLastSyncTime(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        return runCommand(GET_STEPS_LAST_SYNC_TIME, param);
    }

    /**
     * steps is serialized with JSONObject.toString into a single field, steps_ary. A null steps
     * throws NullPointerException before anything is sent.
     */
    public RetVal syncDailySteps(JSONObject steps){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("steps_ary", steps.toString()));
        return runCommand(SYNC_DAILY_STEPS, param);
    }

    /**
     * mw_id travels under the field name ver, not under a name of its own.
     */
    public RetVal getOsmFile(int mw_id){
        Log.e(TAG, "getOsmFile: " + mw_id);
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("ver", String.valueOf(mw_id)));

        return runCommand(GET_OSM_FILE, param);
    }

    /**
     * company is fixed at "0" here, as in the other phone and account calls below.
     */
    public RetVal checkPhoneVerify(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("company", String.valueOf(0)));
        return runCommand(CHECK_PHONE_VERIFY, param);
    }

    /**
     * Sends cc_phone as phone; verifyPhoneCode sends the phone again together with the code.
     */
    public RetVal setVerifyPhone(String cc_phone){
        Log.e(TAG, "setVerifyPhone>> " + cc_phone);

        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("company", String.valueOf(0)));
        param.add(new BasicNameValuePair("phone", cc_phone));
        return runCommand(SET_VERIFY_PHONE, param);
    }

    /**
     * Carries the same company and phone fields as setVerifyPhone, plus the code being checked.
     */
    public RetVal verifyPhoneCode(String cc_phone, String code){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("company", String.valueOf(0)));

        param.add(new BasicNameValuePair("phone", cc_phone));
        param.add(new BasicNameValuePair("code", code));
        return runCommand(VERIFY_PHONE_CODE, param);
    }
    
    /**
     * Guarded like the methods above, but the body is multipart with text parts only. An encoding
     * failure also yields FAIL without a request, and cleanUserStatic runs only after a successful
     * delete.
     */
    public RetVal deleteHikingTrack(String track_id){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){

            MultipartEntity mpr = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                mpr.addPart("auth", new StringBody(getAuth()));
                mpr.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                mpr.addPart("uid", new StringBody(_mw_pref.getUid()));
                mpr.addPart("track_id", new StringBody(track_id));
                RetVal ret = runCommand(DELETE_HIKING_TRACK, mpr);
                if (ret.isOK()) cleanUserStatic();
                return ret;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                RetVal ret = new RetVal();
                ret.err_type = ErrorType.FAIL;
                return ret;
            }
        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    public RetVal putHikingTrack(String file_path, String track_name){
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null){
            // new File(null) throws NullPointerException, so file_path must be non-null even when
            // the credential guard passes.
            File f = new File(file_path);
            // A missing path or a directory logs the path and returns FAIL without sending
            // anything.
            if (f.isFile()) {
                MultipartEntity mpr = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                try {
                    mpr.addPart("auth", new StringBody(getAuth()));
                    mpr.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                    mpr.addPart("uid", new StringBody(_mw_pref.getUid()));
                    // Only track_name is given an explicit UTF-8 charset; the other text parts use
                    // StringBody's default.
                    mpr.addPart("track_name", new StringBody(track_name, "text/plain", Charset.forName("UTF-8")));

                    mpr.addPart("file", new FileBody(f));
                    RetVal ret = runCommand(PUT_UPLOAD_TRACK, mpr);
                    // cleanUserStatic runs only after a successful upload.
                    if (ret.isOK()) cleanUserStatic();
                    return ret;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    RetVal ret = new RetVal();
                    ret.err_type = ErrorType.FAIL;
                    return ret;
                }

            } else {
                Log.e(TAG, "putHikingTrack error! " + file_path);
                RetVal ret = new RetVal();
                ret.err_type = ErrorType.FAIL;
                return ret;
            }

        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * The ids are sent as JSON array text, so ids a and b give ["a","b"]. An empty list skips the
     * loop and sends "[]". A null list throws NullPointerException at the size call.
     */
    public RetVal getUploadTracks(ArrayList<String> track_ids){
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        JSONArray json = new JSONArray();

        if (track_ids.size() > 0){
            for (int i = 0; i < track_ids.size(); ++i){
                json.put(track_ids.get(i));
            }
        }

        param.add(new BasicNameValuePair("track_ids", json.toString()));
        return runCommand(GET_UPLOAD_TRACKS, param);
    }
    
    /**
     * Only the credentials and uid are sent; no guard.
     */
    public RetVal getMappingStoreTask(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        return runCommand(GET_MAPPING_STORE, param);
    }

    /**
     * store_id goes out as decimal text.
     */
    public RetVal setUserMappingStore(int store_id){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("store_id", String.valueOf(store_id)));
        return runCommand(SET_USER_MAPPING_STORE, param);
    }

    /**
     * Sends the version code from MwPref with app_system "1" and company "0".
     */
    public RetVal getAppUpgradeNotice(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("app_version", _mw_pref.getVersionCode()));
        param.add(new BasicNameValuePair("app_system", "1"));
        param.add(new BasicNameValuePair("company", String.valueOf(0)));
        return runCommand(GET_APP_UPGRADE_NOTICE, param);
    }

    /**
     * Credentials, uid and company "0" only.
     */
    public RetVal getUserExtraInfo(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("company", String.valueOf(0)));
        return runCommand(GET_USER_EXTRA_INFO, param);
    }

    /**
     * email is forwarded as given, with no format check.
     */
    public RetVal backupUserMail(String email){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("email", email));
        Log.e(TAG, "backupUserMail uid>> " + _mw_pref.getUid());
        Log.e(TAG, "backupUserMail email>> " + email);
        return runCommand(BACKUP_USER_MAIL, param);
    }

    /**
     * Only the credentials and uid are sent.
     */
    public RetVal checkUserBackupMail(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        return runCommand(CHECK_USER_BACKUP_MAIL, param);
    }

    /**
     * post_id is sent as event_id and post_type as event_type; reason is forwarded unchanged.
     */
    public RetVal reportPost(String post_id, int post_type, String reason){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("event_id", post_id));
        param.add(new BasicNameValuePair("event_type", String.valueOf(post_type)));
        param.add(new BasicNameValuePair("reason", reason));
        return runCommand(REPORT_POST, param);
    }

    /**
     * cacheType is fixed at "0".
     */
    public RetVal getCacheTime(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("cacheType", "0"));
        return runCommand(GET_CACHE_TIME, param);
    }

    /**
     * Needs no stored credentials: only auth and email are sent, with no token or uid.
     */
    public RetVal verifyMail(String email){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("email", email));
        return runCommand(VERIFY_MAIL, param);
    }

    /**
     * Also free of stored credentials. token_code is getToken of email and code joined directly,
     * so email "x" with code "9" passes "x9". token_pwd is getToken of the code alone, and ver is
     * fixed at 1.
     */
    public RetVal verifyCode(String email, String code){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("email", email));
        param.add(new BasicNameValuePair("code", code));
        param.add(new BasicNameValuePair("ver", String.valueOf(1)));
        param.add(new BasicNameValuePair("token_code", getToken(email + code)));
        param.add(new BasicNameValuePair("token_pwd", getToken(code)));
        return runCommand(VERIFY_CODE, param);
    }

    /**
     * Sends no auth or user fields at all, only app_system "1" and company "0".
     */
    public RetVal getIsFbEnable(){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("app_system", "1"));
        param.add(new BasicNameValuePair("company", "0"));
        return runCommand(GET_IS_FB_ENABLE, param);
    }
    
    /**
     * uid comes from the caller rather than MwPref. token_code is derived from email plus code, as
     * in verifyCode, but no token_pwd or ver is sent.
     */
    public RetVal selectLoginUser(String uid, String email, String code){
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("email", email));
        param.add(new BasicNameValuePair("code", code));
        param.add(new BasicNameValuePair("token_code", getToken(email + code)));
        param.add(new BasicNameValuePair("uid", uid));
        return runCommand(SELECT_LOGIN_USER, param);
    }

    /**
     * mission_id is forwarded as given, along with the credentials and uid.
     */
    public RetVal getMissionInfo(String mission_id){
        List<NameValuePair> param  = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("mission_id", mission_id));
        return runCommand(GET_MISSION_INFO, param);
    }

    /**
     * url is forwarded unchanged for the server to shorten; nothing is cached.
     */
    public RetVal getShortUrl(String url){
        List<NameValuePair> param  = new ArrayList<>();
        param.add(new BasicNameValuePair("auth", getAuth()));
        param.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        param.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        param.add(new BasicNameValuePair("url", url));
        return runCommand(GET_SHORT_URL, param);
    }
}
