/*
 * Builds authenticated requests for event-feed and share endpoints and passes them to the
 * inherited runCommand. Before sending, each request method checks that the shared preferences
 * hold a signature, uid and password; if one is null, it returns a RetVal marked FAIL and makes no
 * request. Lookups and reads send auth, a token computed from signature and password, and uid as
 * name-value pairs. Share posts put the same three fields into a browser-compatible multipart
 * entity, so free text can go as UTF-8 and an image can be attached. The integer constants are
 * codes grouped in blocks of a thousand.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.text.TextUtils;
import android.util.Log;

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

public class MwEvent extends MwBase
{
    /**
     * Endpoint names handed to runCommand; GET_EVENT_FEED_BY_ID serves both getEventFeedById and
     * getShareById, and GET_EVENT_COMMENT_LIST serves both comment-list methods, so changing one
     * affects two calls.
     */
    private static final String GET_EVENT_FEED_BY_ID = "getEventFeedById.php";
    private static final String ADD_EVENT_FEED_READ = "addEventFeedRead.php";
    private static final String GET_EVENT_COMMENT_LIST = "getEventCommentList.php";
    private static final String POST_NEW_SHARE = "postNewShare.php";
    private static final String POST_NEW_SHARE_PHOTOS = "postNewSharePhotos.php";

    public MwEvent(MwPref pref) {
        super(pref);
    }

    public RetVal getRecordEvent(ArrayList<String> rids)
    {
        // Only null is rejected here; an empty signature, uid or password passes the check and is
        // sent as is.
        if (_mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("auth", getAuth()));
        // getToken is called afresh on every request from the stored signature and password, so a
        // changed password takes effect on the next call.
        paramList.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        paramList.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        // The list goes as ArrayList.toString(), so ["12", "34"] becomes the single value "[12,
        // 34]"; a null list throws NullPointerException once the credential check has passed.
        paramList.add(new BasicNameValuePair("rids", rids.toString()));
        // This endpoint takes the key ver, while the comment and feed lookups below send version.
        paramList.add(new BasicNameValuePair("ver", "2"));
        return runCommand("getEvent.php", paramList);
    }


    /**
     * Codes come in blocks of a thousand, one block per period (5000s week, 6000s month, 7000s
     * year, 8000s all), with the same last-digit offset for the same kind, so FASTEST_10K_WEEK is
     * 5001 and FASTEST_10K_MONTH is 6001.
     */
    public static final int FASTEST_5K_YEAR = 7000;
    public static final int FASTEST_10K_YEAR = 7001;
    public static final int FASTEST_21K_YEAR = 7002;
    public static final int FASTEST_42K_YEAR = 7003;
    public static final int LONGEST_DISTANCE_YEAR = 7004;
    public static final int LONGEST_TIME_YEAR = 7005;
    public static final int YEAR_FIRST_RECORD = 7006;
    public static final int YEAR_GOAL_COMPLETE = 7007;
    public static final int YEAR_RUN_50K = 7008;
    public static final int YEAR_RUN_500K = 7009;

    public static final int FASTEST_5K_MONTH = 6000;
    public static final int FASTEST_10K_MONTH = 6001;
    public static final int FASTEST_21K_MONTH = 6002;
    public static final int FASTEST_42K_MONTH = 6003;
    public static final int LONGEST_DISTANCE_MONTH = 6004;
    public static final int LONGEST_TIME_MONTH = 6005;
    public static final int MONTH_FIRST_RECORD = 6006;
    public static final int MONTH_GOAL_COMPLETE = 6007;
    public static final int MONTH_RUN_50K = 6008;
    public static final int MONTH_RUN_500K = 6009;

    public static final int FASTEST_5K_WEEK = 5000;
    public static final int FASTEST_10K_WEEK = 5001;
    public static final int FASTEST_21K_WEEK = 5002;
    public static final int FASTEST_42K_WEEK = 5003;
    public static final int LONGEST_DISTANCE_WEEK = 5004;
    public static final int LONGEST_TIME_WEEK = 5005;
    public static final int WEEK_FIRST_RECORD = 5006;
    public static final int WEEK_GOAL_COMPLETE = 5007;
    public static final int WEEK_RUN_50K = 5008;
    public static final int WEEK_RUN_500K = 5009;

    public static final int FASTEST_5K_ALL = 8000;
    public static final int FASTEST_10K_ALL = 8001;
    public static final int FASTEST_21K_ALL = 8002;
    public static final int FASTEST_42K_ALL = 8003;
    public static final int LONGEST_DISTANCE_ALL = 8004;
    public static final int LONGEST_TIME_ALL = 8005;
    public static final int ALL_FIRST_RECORD = 8006;
    public static final int ALL_GOAL_COMPLETE = 8007;
    public static final int ALL_RUN_50K = 8008;
    public static final int ALL_RUN_500K = 8009;

    /**
     * These two codes sit outside the four blocks above, each in its own thousand.
     */
    public static final int CONSECUTIVE_DAYS = 10000;
    public static final int FINISH_CHALLENGE = 9000;


    /**
     * Sends a new share as multipart so share_content can carry UTF-8 text; shareType goes as its
     * decimal string, so 3 becomes "3".
     */
    public RetVal postShare(int shareType, String shareContent) {
        if (_mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }

        MultipartEntity ent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            ent.addPart("auth", new StringBody(getAuth()));
            ent.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            ent.addPart("uid", new StringBody(_mw_pref.getUid()));
            ent.addPart("share_type", new StringBody(String.valueOf(shareType)));
            // Only share_content gets an explicit text/plain UTF-8 charset; the other parts use
            // the StringBody constructor without one.
            ent.addPart("share_content", new StringBody(shareContent, "text/plain", Charset.forName("UTF-8")));
            return runCommand(POST_NEW_SHARE, ent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RetVal r = new RetVal();
        r.err_type = ErrorType.OK;
        return r;
    }

    /**
     * Attaches one image to the share named by shareId, with an optional description; a null or
     * empty shareId returns FAIL before the credentials are read.
     */
    public RetVal postNewSharePhoto(String shareId, String photoFilePath, String descp, int shareType) {
        if (TextUtils.isEmpty(shareId) ||
            _mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }

        MultipartEntity ent;
        // photoFilePath must not be null, as the File constructor rejects it; a missing path or a
        // directory fails isFile and returns FAIL before any part is built.
        File f = new File(photoFilePath);
        if (!f.isFile()) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        ent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            ent.addPart("auth", new StringBody(getAuth()));
            ent.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            ent.addPart("uid", new StringBody(_mw_pref.getUid()));
            ent.addPart("share_id", new StringBody(shareId));

            // A null or empty description is left out of the request instead of being sent blank.
            if (descp != null && !TextUtils.isEmpty(descp)) {
                ent.addPart("description", new StringBody(descp, "text/plain", Charset.forName("UTF-8")));
            }
            // FileBody reads the file when the entity is written, so the file must still exist
            // when runCommand sends it.
            ent.addPart("image", new FileBody(f));
            return runCommand(POST_NEW_SHARE_PHOTOS, ent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if building a StringBody throws UnsupportedEncodingException; in that case
        // no request is sent.
        RetVal r = new RetVal();
        r.err_type = ErrorType.FAIL;
        return r;
    }

    /**
     * Fetches the comments of one event feed; a null or empty eventFeedId returns FAIL without a
     * request.
     */
    public RetVal getEventCommentList(String eventFeedId) {
        if (TextUtils.isEmpty(eventFeedId) ||
            _mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("auth", getAuth()));
        paramList.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        paramList.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        paramList.add(new BasicNameValuePair("event_feed_id", eventFeedId));
        paramList.add(new BasicNameValuePair("version", "2"));
        return runCommand(GET_EVENT_COMMENT_LIST, paramList);
    }

    /**
     * Same request shape as getEventCommentList, keyed by share_id instead of event_feed_id and
     * sent to the same endpoint.
     */
    public RetVal getShareCommentList(String shareId) {
        if (TextUtils.isEmpty(shareId) ||
            _mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("auth", getAuth()));
        paramList.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        paramList.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        paramList.add(new BasicNameValuePair("share_id", shareId));
        paramList.add(new BasicNameValuePair("version", "2"));
        return runCommand(GET_EVENT_COMMENT_LIST, paramList);
    }

    public RetVal getEventFeedById(String eventFeedId) {
        // The id is logged before validation, so a rejected call still leaves a log line.
        Log.e(TAG, "getEventFeedById>> " + eventFeedId);
        if (TextUtils.isEmpty(eventFeedId) ||
            _mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("auth", getAuth()));
        paramList.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        paramList.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        paramList.add(new BasicNameValuePair("event_feed_id", eventFeedId));
        paramList.add(new BasicNameValuePair("version", "2"));
        return runCommand(GET_EVENT_FEED_BY_ID, paramList);
    }

    /**
     * Sends event_feed_id to ADD_EVENT_FEED_READ; unlike the lookups, no version field is added.
     */
    public RetVal addEventFeedRead(String eventFeedId) {
        if (TextUtils.isEmpty(eventFeedId) ||
            _mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("auth", getAuth()));
        paramList.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        paramList.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        paramList.add(new BasicNameValuePair("event_feed_id", eventFeedId));
        return runCommand(ADD_EVENT_FEED_READ, paramList);
    }

    /**
     * Sends share_id to the endpoint getEventFeedById uses, with no version field; the id is
     * logged before the empty check.
     */
    public RetVal getShareById(String shareId) {
        Log.e(TAG, "getShareById>> " + shareId);
        if (TextUtils.isEmpty(shareId) ||
            _mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("auth", getAuth()));
        paramList.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        paramList.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        paramList.add(new BasicNameValuePair("share_id", shareId));
        return runCommand(GET_EVENT_FEED_BY_ID, paramList);
    }
}
