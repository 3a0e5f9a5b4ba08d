/*
 * Wraps the training-record, race-record, photo, comment, like and record-log calls of a remote
 * HTTP API, with one method per server script, and each method returns a RetVal. Most methods
 * first check that the shared preferences object holds a signature, uid and password; if any is
 * null they return a RetVal marked FAIL and make no request. Otherwise they build auth, token and
 * uid fields, add call-specific fields, and pass them to the inherited runCommand. They send a
 * name-value list, or a multipart entity when a file or UTF-8 text must be uploaded. After an OK
 * result, the methods that create, update or delete training records, and the one that creates a
 * race record, call cleanUserStatic.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.RaceRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on MwWorkout for getAuth, getToken, runCommand, cleanUserStatic, TAG and the _mw_pref
 * field, none of which are declared in this class, so every method here depends on that base class
 * state.
 */
public class MwRecord extends MwWorkout
{
    /**
     * Script names passed to runCommand. UPDATE_RECORD_PHOTO, ADD_COMMENT_FOR_SHARE and
     * SEARCH_TRAINING_RECORD_WITH_DATE are each used by several methods, so editing one of them
     * retargets all of those calls at once.
     */
    private static final String UPDATE_RECORD_PHOTO = "updateRecordPhoto.php";
    private static final String CREATE_RECORD_PHOTO = "createRecordPhoto.php";
    private static final String ADD_COMMENT_TO_RECORD = "addCommentToRecord.php";
    private static final String ADD_COMMENT_FOR_SHARE = "addEventCommentV2.php";
    private static final String SEARCH_TRAINING_RECORD_WITH_DATE = "searchTrainingRecordWithDate.php";
    private static final String SETUP_RECORD_PRIVACY = "setupRecordPrivacy.php";

    /**
     * The preferences object handed to the base class supplies the signature, uid and password
     * that every request below reads when it builds its auth fields.
     */
    public MwRecord(MwPref mw_pref)
    {
        super(mw_pref);
    }

    /**
     * Fetches one training record by id. The id is checked as well as the credentials, so a null
     * or empty trainingId gives FAIL with no request sent.
     */
    public RetVal getTrainingRecord(String trainingId)
    {
        RetVal ret_val = new RetVal();

        // TextUtils.isEmpty treats null and "" alike, so neither reaches the server; the three
        // credential getters must all be non-null because the token is derived from signature and
        // password.
        if (!TextUtils.isEmpty(trainingId) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("record_id", trainingId));

            // A fixed version field goes with every getTrainingRecord call; the caller cannot
            // choose another value.
            nvps.add(new BasicNameValuePair("version", "2"));
            ret_val = runCommand("getTrainingRecord.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Creates a training record from the fields of trec as a plain form post, with no track file
     * attached. Fields for an empty shoe id, weather, place or description are left out of the
     * request rather than sent blank.
     */
    public RetVal createTrainingRecord(TrainingRecord trec, int device_id, long log_utc)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("type_id", String.valueOf(trec._workout_type)));
            // device_id is sent as the literal "8" here, whatever value the caller passes in the
            // device_id parameter.
            nvps.add(new BasicNameValuePair("device_id", "8"));
            // The date-time and interval strings come from TrainingRecord helpers, so their format
            // is decided there and not in this method.
            nvps.add(new BasicNameValuePair("datetime_utc", trec.getDateTimeUTCStr()));
            nvps.add(new BasicNameValuePair("time_interval", trec.getTimeIntervalStr()));
            nvps.add(new BasicNameValuePair("distance_km", String.valueOf(trec._distance_km)));
            nvps.add(new BasicNameValuePair("status_id", String.valueOf(trec._status)));

            // A null or empty _shoed_id leaves out the shoes_id field entirely, so the server sees
            // no shoe rather than an empty shoe id.
            if (!TextUtils.isEmpty(trec._shoed_id)) {
                nvps.add(new BasicNameValuePair("shoes_id", trec._shoed_id));
            }

            nvps.add(new BasicNameValuePair("view_level", String.valueOf(trec._view_level)));

            if (!TextUtils.isEmpty(trec._weather)) {
                nvps.add(new BasicNameValuePair("weather", trec._weather));
            }

            if (!TextUtils.isEmpty(trec._place)) {
                nvps.add(new BasicNameValuePair("place", String.valueOf(trec._place)));
            }

            if (!TextUtils.isEmpty(trec._description)) {
                nvps.add(new BasicNameValuePair("description", trec._description));
            }

            // log_utc links the new record to a record log. A value of 0 or below means none, so
            // the field is left out.
            if (log_utc > 0) {
                nvps.add(new BasicNameValuePair("log_utc", String.valueOf(log_utc)));
            }

            // Example: a raceItemId of null, "" or "0" sends isRace "0" and nothing else; "57"
            // sends isRace "1", race_item_id "57" and the official time. So race fields appear
            // only when isRace is "1".
            if (TextUtils.isEmpty(trec.raceItemId) || TextUtils.equals(trec.raceItemId, "0")) {
                nvps.add(new BasicNameValuePair("isRace", "0"));
            } else {
                nvps.add(new BasicNameValuePair("isRace", "1"));
                nvps.add(new BasicNameValuePair("race_item_id", trec.raceItemId));
                nvps.add(new BasicNameValuePair("official_time", String.valueOf(trec.raceOfficialTime)));
            }

            // cleanUserStatic is only reached when isOK() holds, so a failed create leaves that
            // call out.
            ret_val = runCommand("createTrainingRecord.php", nvps);
            if (ret_val.isOK()) {
                cleanUserStatic();
            }
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Creates a training record by uploading the GPX file at gpx_pathname as a multipart form,
     * with an optional bin file attached for one upload type. A gpx_pathname that does not point
     * to an existing regular file returns FAIL before anything is built.
     */
    public RetVal createTrainingRecordByGPX(TrainingRecord trec, String gpx_pathname,
                                     int device_id, long log_utc, String binPathname)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            // File.isFile is false for a missing path or a directory, so the check also catches a
            // wrong path before the multipart body is assembled.
            File gpx_file = new File(gpx_pathname);
            if (!gpx_file.isFile()) {
                ret_val.err_type = ErrorType.FAIL;
                return ret_val;
            }

            // BROWSER_COMPATIBLE mode writes each part the way a browser form upload does, with
            // only the content-disposition header and file name per part.
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                mpEntity.addPart("auth", new StringBody(getAuth()));
                mpEntity.addPart("token", new StringBody(
                        getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
                mpEntity.addPart("type_id", new StringBody(String.valueOf(trec._workout_type)));
                Log.e(TAG, "createTrainingRecordByGPX type_id: " + trec._workout_type);

                // The phone's manufacturer and model, joined by a space, are used as the device
                // name in the non-"18" branch and as ble_device in the "18" branch.
                String device_info = Build.MANUFACTURER + " " + Build.MODEL;
                // _upload_type is compared as a string. "18".equals(...) is false, and not an
                // exception, when _upload_type is null, so a null upload type takes the else
                // branch.
                if ("18".equals(trec._upload_type)) {
                    mpEntity.addPart("device_id", new StringBody("18"));
                    mpEntity.addPart("ble_device", new StringBody(device_info));

                    String dev_name = "MWwatch";
                    // The device name sent depends on isMultiSport: one fixed name by default, and
                    // a second fixed name when the record is multisport.
                    if (trec.isMultiSport) {
                        dev_name = "MWwatch 2";
                    }
                    mpEntity.addPart("device_name", new StringBody(dev_name));

                    // append bin
                    File bin_file = new File(binPathname);
                    // The bin part is attached only when binPathname names an existing regular
                    // file; otherwise the upload goes ahead without it.
                    if(bin_file.isFile() && binPathname != ""){
                        mpEntity.addPart("bin", new FileBody(bin_file));
                    }

                } else {
                    // Every upload type other than "18" is sent as device_id "4", with the phone's
                    // own manufacturer and model as device_name.
                    mpEntity.addPart("device_id", new StringBody("4"));
                    mpEntity.addPart("device_name", new StringBody(device_info));
                }

                mpEntity.addPart("time_interval", new StringBody(trec.getTimeIntervalStr()));
                // distance_km here is computed as getDistance() divided by 1000.0; for example,
                // 10500 becomes "10.5". It does not read the _distance_km field.
                mpEntity.addPart("distance_km",
                        new StringBody(String.valueOf(trec.getDistance() / 1000.0)));
                mpEntity.addPart("status_id", new StringBody(String.valueOf(trec._status)));

                if (!TextUtils.isEmpty(trec._shoed_id)) {
                    mpEntity.addPart("shoes_id", new StringBody(trec._shoed_id));
                }

                mpEntity.addPart("view_level", new StringBody(String.valueOf(trec._view_level)));

                // Free-text fields are given an explicit UTF-8 charset and text/plain type so
                // non-ASCII text is encoded correctly. The other parts use the single-argument
                // StringBody constructor and the library's default charset.
                if (!TextUtils.isEmpty(trec._weather)) {
                    mpEntity.addPart("weather", new StringBody(trec._weather,
                            "text/plain", Charset.forName("UTF-8")));
                }

                if (!TextUtils.isEmpty(trec._place)) {
                    mpEntity.addPart("place", new StringBody(trec._place,
                            "text/plain", Charset.forName("UTF-8")));
                }

                if (!TextUtils.isEmpty(trec._description)) {
                    mpEntity.addPart("description", new StringBody(trec._description,
                            "text/plain", Charset.forName("UTF-8")));
                }

                // As in createTrainingRecord, log_utc is only sent when it is positive.
                if (log_utc > 0) {
                    mpEntity.addPart("log_utc", new StringBody(String.valueOf(log_utc)));
                }

                // The GPX file is streamed from disk as a file part when runCommand sends the
                // entity, so the file must still exist at that point.
                mpEntity.addPart("file", new FileBody(gpx_file));

            } catch (UnsupportedEncodingException e) {
                // The StringBody constructors declare UnsupportedEncodingException. If one is
                // thrown, the method returns FAIL without contacting the server and without
                // calling cleanUserStatic.
                e.printStackTrace();
                ret_val.err_type = ErrorType.FAIL;
                return ret_val;
            }

            // The same createTrainingRecord.php script as the form version is called, now with a
            // multipart body; cleanUserStatic again runs only after an OK result.
            ret_val = runCommand("createTrainingRecord.php", mpEntity);
            if (ret_val.isOK()) {
                cleanUserStatic();
            }
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Creates a training record as a multipart form that carries the track as text in gpx_content
     * rather than as an uploaded GPX file, and adds cadence and a gpx_ver field. The same
     * credential guard and UTF-8 handling apply as in createTrainingRecordByGPX.
     */
    public RetVal createTrainingRecordByGPXNew(TrainingRecord trec, String gpx_pathname,
                                     int device_id, long log_utc, String binPathname, String gpx)
    {
        Log.e(TAG, "createTrainingRecordByGPXNew");
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                mpEntity.addPart("auth", new StringBody(getAuth()));
                mpEntity.addPart("token", new StringBody(
                        getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
                mpEntity.addPart("type_id", new StringBody(String.valueOf(trec._workout_type)));

                String device_info = Build.MANUFACTURER + " " + Build.MODEL;
                // The "18" branch mirrors createTrainingRecordByGPX, picking the device name from
                // isMultiSport and attaching the bin file only when it exists, but it does not add
                // a ble_device part.
                if ("18".equals(trec._upload_type)) {
                    mpEntity.addPart("device_id", new StringBody("18"));

                    String dev_name = "MWwatch";
                    if (trec.isMultiSport) {
                        dev_name = "MWwatch 2";
                    }
                    mpEntity.addPart("device_name", new StringBody(dev_name));

                    // append bin
                    File bin_file = new File(binPathname);
                    if(bin_file.isFile() && binPathname != ""){
                        mpEntity.addPart("bin", new FileBody(bin_file));
                    }

                } else {
                    mpEntity.addPart("device_id", new StringBody("4"));
                    mpEntity.addPart("device_name", new StringBody(device_info));
                    Log.e(TAG, "DebugCreateTrainingRecord cadence: " + trec.getCadence());
                }

                // Unlike createTrainingRecordByGPX, this form sends datetime_utc and the stored
                // _distance_km value rather than a distance computed from getDistance().
                mpEntity.addPart("datetime_utc", new StringBody(trec.getDateTimeUTCStr()));
                mpEntity.addPart("time_interval", new StringBody(trec.getTimeIntervalStr()));
                mpEntity.addPart("distance_km", new StringBody(String.valueOf(trec._distance_km)));
                mpEntity.addPart("status_id", new StringBody(String.valueOf(trec._status)));

                if (!TextUtils.isEmpty(trec._shoed_id)) {
                    mpEntity.addPart("shoes_id", new StringBody(trec._shoed_id));
                }

                mpEntity.addPart("view_level", new StringBody(String.valueOf(trec._view_level)));

                if (!TextUtils.isEmpty(trec._weather)) {
                    mpEntity.addPart("weather", new StringBody(trec._weather,
                            "text/plain", Charset.forName("UTF-8")));
                }

                if (!TextUtils.isEmpty(trec._place)) {
                    mpEntity.addPart("place", new StringBody(trec._place,
                            "text/plain", Charset.forName("UTF-8")));
                }

                if (!TextUtils.isEmpty(trec._description)) {
                    mpEntity.addPart("description", new StringBody(trec._description,
                            "text/plain", Charset.forName("UTF-8")));
                }

                if (log_utc > 0) {
                    mpEntity.addPart("log_utc", new StringBody(String.valueOf(log_utc)));
                }

                // gpx_content is sent only when gpx is non-empty. Without it the request carries
                // only the summary fields and an optional bin file.
                if  (!TextUtils.isEmpty(gpx)) {
                    mpEntity.addPart("gpx_content", new StringBody(gpx));
                }

                // cadence is read from the public cadence field and always sent; gpx_ver is the
                // fixed value "2".
                mpEntity.addPart("cadence", new StringBody(String.valueOf(trec.cadence)));
                mpEntity.addPart("gpx_ver", new StringBody("2"));

            } catch (UnsupportedEncodingException e) {
                // A failure while building a StringBody returns FAIL before any request, so
                // nothing is uploaded.
                e.printStackTrace();
                ret_val.err_type = ErrorType.FAIL;
                return ret_val;
            }

            ret_val = runCommand("createTrainingRecord.php", mpEntity);
            if (ret_val.isOK()) {
                cleanUserStatic();
            }
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Updates an existing record identified by trec._id, which must be non-empty. When
     * ignore_time_info is true, the date, interval and distance fields are left out so that only
     * the descriptive fields are sent.
     */
    public RetVal updateTrainingRecord(TrainingRecord trec, boolean ignore_time_info)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(trec._id) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("record_id", trec._id));
            nvps.add(new BasicNameValuePair("type_id", String.valueOf(trec._workout_type)));
            // Skipping these three fields lets a caller change type, gear, privacy or notes
            // without resending the recorded time and distance.
            if (!ignore_time_info) {
                nvps.add(new BasicNameValuePair("datetime_utc", trec.getDateTimeUTCStr()));
                nvps.add(new BasicNameValuePair("time_interval", trec.getTimeIntervalStr()));
                nvps.add(new BasicNameValuePair("distance_km", String.valueOf(trec._distance_km)));
            }
            nvps.add(new BasicNameValuePair("status_id", String.valueOf(trec._status)));

            // For the bicycle workout type, shoes_id is sent as "-1" and bike_id only if one is
            // set. For any other type, bike_id is "-1" and shoes_id only if set, so the unused
            // gear slot is always sent as "-1".
            if (trec._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID) {
                nvps.add(new BasicNameValuePair("shoes_id", "-1"));
                if (!TextUtils.isEmpty(trec._bike_id)) {
                    nvps.add(new BasicNameValuePair("bike_id", trec._bike_id));
                }
            } else {
                nvps.add(new BasicNameValuePair("bike_id", "-1"));
                if (!TextUtils.isEmpty(trec._shoed_id)) {
                    nvps.add(new BasicNameValuePair("shoes_id", trec._shoed_id));
                }
            }

            nvps.add(new BasicNameValuePair("view_level", String.valueOf(trec._view_level)));

            if (!TextUtils.isEmpty(trec._weather)) {
                nvps.add(new BasicNameValuePair("weather", trec._weather));
            }

            if (!TextUtils.isEmpty(trec._place)) {
                nvps.add(new BasicNameValuePair("place", String.valueOf(trec._place)));
            }

            if (!TextUtils.isEmpty(trec._description)) {
                nvps.add(new BasicNameValuePair("description", trec._description));
            }

            // The same race rule as in createTrainingRecord: an empty or "0" raceItemId sends
            // isRace "0"; any other id sends isRace "1" with race_item_id and official_time.
            if (TextUtils.isEmpty(trec.raceItemId) || TextUtils.equals(trec.raceItemId, "0")) {
                nvps.add(new BasicNameValuePair("isRace", "0"));
            } else {
                nvps.add(new BasicNameValuePair("isRace", "1"));
                nvps.add(new BasicNameValuePair("race_item_id", trec.raceItemId));
                nvps.add(new BasicNameValuePair("official_time", String.valueOf(trec.raceOfficialTime)));
            }

            // cleanUserStatic runs only after a successful update.
            ret_val = runCommand("updateTrainingRecord.php", nvps);
            if (ret_val.isOK()) {
                cleanUserStatic();
            }
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Deletes a record by id. An empty id returns FAIL without a request, and cleanUserStatic runs
     * only after the server reports OK.
     */
    public RetVal deleteTrainingRecord(String trainingId)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(trainingId) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("record_id", trainingId));

            ret_val = runCommand("deleteTrainingRecord.php", nvps);
            if (ret_val.isOK()) {
                cleanUserStatic();
            }
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Asks for the last upload time for device_id "4". getLastUploadTimeByDevice sends the same
     * request with a caller-chosen device id.
     */
    public RetVal getLastUploadTime()
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("device_id", "4"));

            ret_val = runCommand("getLastUploadTime.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Pages the record list through searchTrainingRecordWithDate, sending before_date = start_date
     * as the cursor and query_limit as the page size. Which id field is added depends on
     * locate_type.
     */
    public RetVal queryTrainingRecordByDate(long start_date, int locate_type, String query_uid, int query_limit)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("locate_type", String.valueOf(locate_type)));
            // query_uid is only sent for locate_type 4, and only when non-null; with any other
            // type the argument is ignored except for the club case below.
            if (locate_type == 4 && query_uid != null) {
                nvps.add(new BasicNameValuePair("query_uid", query_uid));
            }

            // group search
            if (locate_type == 8) {
                // For locate_type 8 the same query_uid argument is sent as club_id, and unlike the
                // case above it is added without a null check.
                nvps.add(new BasicNameValuePair("club_id", query_uid));
            }

            // limit and before_date are always sent, whatever the locate_type.
            nvps.add(new BasicNameValuePair("limit", String.valueOf(query_limit)));

            nvps.add(new BasicNameValuePair("before_date", String.valueOf(start_date)));
            ret_val = runCommand(SEARCH_TRAINING_RECORD_WITH_DATE, nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Month view of a user's records through the same search script with locate_type 7. query_uid
     * falls back to the logged-in user's uid when queryId is null.
     */
    public RetVal queryTrainingRecordByMonth(long start_date, String queryId, int query_limit, int year, int month)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("locate_type", String.valueOf(7))); // 7 for get month training record
            // Passing null for queryId asks for the caller's own records, because the stored uid
            // is sent instead.
            if (queryId != null) {
                nvps.add(new BasicNameValuePair("query_uid", queryId));
            } else {
                nvps.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }

            nvps.add(new BasicNameValuePair("limit", String.valueOf(query_limit)));
            nvps.add(new BasicNameValuePair("before_date", String.valueOf(start_date)));
            // year and month are sent only as a pair. If either is -1 (for example month -1),
            // neither is sent and the request is paged only by before_date and limit.
            if (year != -1 && month != -1) {
                nvps.add(new BasicNameValuePair("year", String.valueOf(year)));
                nvps.add(new BasicNameValuePair("month", String.valueOf(month)));
            }
            ret_val = runCommand(SEARCH_TRAINING_RECORD_WITH_DATE, nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Searches records tied to one race with locate_type 6, paging by before_date and limit
     * through the shared search script.
     */
    public RetVal queryRaceTrainingRecordByDate(String race_id, long before_date, int query_limit)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("locate_type", String.valueOf(6)));
            nvps.add(new BasicNameValuePair("limit", String.valueOf(query_limit)));
            nvps.add(new BasicNameValuePair("before_date", String.valueOf(before_date)));
            // The same before_date value is sent under both before_date and before_date_update.
            nvps.add(new BasicNameValuePair("before_date_update", String.valueOf(before_date)));
            nvps.add(new BasicNameValuePair("race_id", race_id));
            ret_val = runCommand(SEARCH_TRAINING_RECORD_WITH_DATE, nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }


    /**
     * Preloads several records in one call by sending their rid values as a quoted,
     * comma-separated list inside double brackets in a single record_id field.
     */
    public RetVal loadTrainingRecords(ArrayList<TrainingRecord.TrainingRecordIDDate> tridList)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            // Example: rids 12 and 34 produce [["12", "34"]]; an empty list produces [[]] and is
            // still sent. A null list throws at size().
            String list = "[[";
            for (int i = 0; i < tridList.size(); i++) {
                if (i > 0) {
                    list += ", ";
                }
                list += "\"" + String.valueOf(tridList.get(i).rid) + "\"";
            }
            list += "]]";
            nvps.add(new BasicNameValuePair("record_id", list));

            ret_val = runCommand("preloadTrainingRecords.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Same request as loadTrainingRecords, but built from plain Long ids; a Long of 7 becomes "7",
     * and a null element is written as "null" by String.valueOf.
     */
    public RetVal loadTrainingRecordsNew(ArrayList<Long> tridList)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            // The list format must match loadTrainingRecords exactly, since both call
            // preloadTrainingRecords.php.
            String list = "[[";
            for (int i = 0; i < tridList.size(); i++) {
                if (i > 0) {
                    list += ", ";
                }
                list += "\"" + String.valueOf(tridList.get(i)) + "\"";
            }
            list += "]]";
            nvps.add(new BasicNameValuePair("record_id", list));

            ret_val = runCommand("preloadTrainingRecords.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Fetches wall details for several records by sending two parallel bracketed lists, record_id
     * and record_types, both in the order of wallList, plus a fixed version "5".
     */
    public RetVal getWallRecordDetail(ArrayList<TrainingRecord.TrainingRecordIDDate> wallList)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            // Entry i of record_id and entry i of record_types describe the same wall item, so the
            // two loops must walk wallList in the same order. For example, rids 5 and 9 with types
            // 1 and 3 give [["5", "9"]] and [["1", "3"]].
            String list = "[[";
            for (int i = 0; i < wallList.size(); i++) {
                if (i > 0) {
                    list += ", ";
                }
                list += "\"" + String.valueOf(wallList.get(i).rid) + "\"";
            }
            list += "]]";
            nvps.add(new BasicNameValuePair("record_id", list));

            String list_type = "[[";
            for (int i = 0; i < wallList.size(); i++) {
                if (i > 0) {
                    list_type += ", ";
                }
                list_type += "\"" + String.valueOf(wallList.get(i).recordType) + "\"";
            }
            list_type += "]]";
            nvps.add(new BasicNameValuePair("record_types", list_type));
            nvps.add(new BasicNameValuePair("version", "5"));

            ret_val = runCommand("GetWallRecordDetail.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Fetches the WPT data for one record. Only the credentials are checked, so trainingId is sent
     * as given, even if null or empty.
     */
    public RetVal getRecordWPT(String trainingId)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("record_id", trainingId));

            ret_val = runCommand("getRecordWPT.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Fetches map data for one record through getRecordMAP.php; like getRecordWPT it checks only
     * the credentials, not the id.
     */
    public RetVal getRecordMap(String trainingId)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("record_id", trainingId));

            ret_val = runCommand("getRecordMAP.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Fetches the Ann data for one record through getRecordAnn.php; the id is sent without an
     * emptiness check.
     */
    public RetVal getRecordAnn(String trainingId)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("record_id", trainingId));

            ret_val = runCommand("getRecordAnn.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Creates a race result for rrec._item_id and, on success, writes the server's race_record_id
     * back into rrec._id so the caller's object holds the new id.
     */
    public RetVal createRaceRecord(RaceRecord rrec)
    {
        RetVal ret_val = new RetVal();

        // An empty _item_id fails the guard together with the credentials, so the request is never
        // sent without a race item.
        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null &&
                !TextUtils.isEmpty(rrec._item_id)) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("race_item_id", rrec._item_id));
            // Ranks and counts are ints converted with String.valueOf, so a 0 default is sent as
            // "0" rather than left out.
            nvps.add(new BasicNameValuePair("official_time_interval", String.valueOf(rrec._offical_time_interval)));
            nvps.add(new BasicNameValuePair("total_people_num", String.valueOf(rrec._total_people)));
            nvps.add(new BasicNameValuePair("total_rank", String.valueOf(rrec._total_rank)));
            nvps.add(new BasicNameValuePair("grp_people_num", String.valueOf(rrec._grp_people)));
            nvps.add(new BasicNameValuePair("grp_rank", String.valueOf(rrec._grp_rank)));

            if (!TextUtils.isEmpty(rrec._description)) {
                nvps.add(new BasicNameValuePair("description", rrec._description));
            }

            // cleanUserStatic runs first, and then the id is read from the response, both only on
            // OK.
            ret_val = runCommand("createRaceRecord.php", nvps);
            if (ret_val.isOK()) {
                cleanUserStatic();

                if (ret_val.isOK()) {
                    try {
                        // get json format
                        JSONObject json = null;
                        // ret_str is parsed as a JSON object. If it is not valid JSON, the
                        // JSONException is swallowed, rrec._id keeps its old value, and the RetVal
                        // still reports OK.
                        json = new JSONObject(ret_val.ret_str);

                        // A missing or JSON-null race_record_id also leaves rrec._id unchanged.
                        if (!json.isNull("race_record_id"))
                            rrec._id = json.getString("race_record_id");

                    } catch (JSONException e) {
                    }
                }
            }
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Uploads the image file at pitem.urlThumbnail as a photo for record mRid. The record id must
     * be non-empty and the path must be an existing regular file, or FAIL is returned with no
     * request.
     */
    public RetVal createRecordPhoto(String mRid, PhotoItem pitem, boolean is_avatar)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(mRid) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            // The uploaded file is the one named by urlThumbnail, so callers must put a local file
            // path there before calling.
            File img_file = new File(pitem.urlThumbnail);
            if (!img_file.isFile()) {
                ret_val.err_type = ErrorType.FAIL;
                return ret_val;
            }

            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                mpEntity.addPart("auth", new StringBody(getAuth()));
                mpEntity.addPart("token", new StringBody(
                        getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));

                mpEntity.addPart("record_id", new StringBody(mRid));
                // is_avatar is sent as the text "true" or "false" in the is_cert field.
                mpEntity.addPart("is_cert", new StringBody(is_avatar ? "true" : "false"));
                // The description is only attached when non-empty, and it is sent as UTF-8 text.
                if(pitem.description != null && !TextUtils.isEmpty(pitem.description)) {
                    mpEntity.addPart("description", new StringBody(pitem.description,
                            "text/plain", Charset.forName("UTF-8")));
                }

                mpEntity.addPart("image", new FileBody(img_file));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val.err_type = ErrorType.FAIL;
                return ret_val;
            }

            // Unlike the record create calls, a successful photo upload does not call
            // cleanUserStatic.
            ret_val = runCommand(CREATE_RECORD_PHOTO, mpEntity);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Updates a photo's description and rotation. A null desc is sent as an empty string, so the
     * description field is always present and a null clears it.
     */
    public RetVal updateRecordPhotoNew(String photo_id, String desc, int rotation_angle) {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(photo_id) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("photo_id", photo_id));
            if (desc == null) {
                nvps.add(new BasicNameValuePair("description", ""));
            }else {
                nvps.add(new BasicNameValuePair("description", desc));
            }
            // rotation_angle is sent as its int text, for example 90 becomes "90"; no range check
            // is made here.
            nvps.add(new BasicNameValuePair("rotation_angle", String.valueOf(rotation_angle)));

            ret_val = runCommand(UPDATE_RECORD_PHOTO, nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Same as updateRecordPhotoNew without the rotation field, posting to the same
     * UPDATE_RECORD_PHOTO script. A null desc again becomes "".
     */
    public RetVal updateRecordPhoto(String photo_id, String desc)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(photo_id) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("photo_id", photo_id));
            if (desc == null) {
                nvps.add(new BasicNameValuePair("description", ""));
            }else {
                nvps.add(new BasicNameValuePair("description", desc));
            }

            ret_val = runCommand(UPDATE_RECORD_PHOTO, nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Deletes one photo by id; an empty photo_id returns FAIL without contacting the server.
     */
    public RetVal deleteRecordPhoto(String photo_id)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(photo_id) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("photo_id", photo_id));

            ret_val = runCommand("deleteRecordPhoto.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Posts a comment with an optional image to a record as a multipart form. The request is built
     * without first checking the stored credentials.
     */
    public RetVal addCommentToRecord(String mRid, String comment, File img)
    {
        Log.e(TAG, "addCommentToRecord rid>> " + mRid +", comment>> " + comment + ", file>> " + img);

        RetVal ret_val = new RetVal();
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mpEntity.addPart("auth", new StringBody(getAuth()));
            mpEntity.addPart("token", new StringBody(
                        getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));

            String rid = String.valueOf(mRid);
            mpEntity.addPart("record_id", new StringBody(rid));

            // comment is attached only when non-null, as UTF-8 text, so an empty string is still
            // sent.
            if( comment != null )
                mpEntity.addPart("comment", new StringBody(comment, "text/plain", Charset.forName("UTF-8")));
            // The image part is added only when img is non-null and an existing regular file;
            // otherwise a text-only comment is sent.
            if(img != null && img.isFile()) {
                mpEntity.addPart("image", new FileBody(img));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret_val.err_type = ErrorType.OK;
            return ret_val;
        }

        ret_val = runCommand(ADD_COMMENT_TO_RECORD, mpEntity);
        return ret_val;
    }

    /**
     * Lists the comments on one record using a fixed version "2"; an empty mRid returns FAIL with
     * no request.
     */
    public RetVal getRecordComments(String mRid)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(mRid) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("record_id", mRid));

            nvps.add(new BasicNameValuePair("version", String.valueOf(2)));

            ret_val = runCommand("getRecordCommentList.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Adds a comment to a timeline event, sending the event type and link id with it.
     */
    public RetVal addEventComment(long timeline_id, String comment, int event_type, long link_id)
    {
        RetVal ret_val = new RetVal();

        // String.valueOf of a long is never empty, so in this check only the credential tests can
        // fail.
        if (!TextUtils.isEmpty(String.valueOf(timeline_id)) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("timeline_id", String.valueOf(timeline_id)));
            // comment is passed straight into the form; no null or empty check is made here.
            nvps.add(new BasicNameValuePair("comment_content", comment));
            nvps.add(new BasicNameValuePair("eventFeed_type", String.valueOf(event_type)));
            nvps.add(new BasicNameValuePair("link_id", String.valueOf(link_id)));

            ret_val = runCommand("addEventComment.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Comments on an event feed item by id, through the ADD_COMMENT_FOR_SHARE script.
     */
    public RetVal addEventCommentV2(long event_feed_id, String comment)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("event_feed_id", String.valueOf(event_feed_id)));
            nvps.add(new BasicNameValuePair("comment_content", comment));

            ret_val = runCommand(ADD_COMMENT_FOR_SHARE, nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Same script and fields as addEventCommentV2, plus record_type "3", so the server handles the
     * id as a share; timeline_id is sent as event_feed_id.
     */
    public RetVal addShareComment(long timeline_id, String comment)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("record_type", "3")); // share
            nvps.add(new BasicNameValuePair("event_feed_id", String.valueOf(timeline_id)));
            nvps.add(new BasicNameValuePair("comment_content", comment));

            ret_val = runCommand(ADD_COMMENT_FOR_SHARE, nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Multipart form of addShareComment, allowing an image to go with the comment text; the text
     * is attached as UTF-8 only when non-null, and the image only when it is an existing file.
     */
    public RetVal addShareCommentNew(long timeline_id, String comment, File img)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                mpEntity.addPart("auth", new StringBody(getAuth()));
                mpEntity.addPart("token", new StringBody(
                        getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
                mpEntity.addPart("record_type", new StringBody("3")); // share

                mpEntity.addPart("event_feed_id", new StringBody(String.valueOf(timeline_id)));

                if( comment != null )
                    mpEntity.addPart("comment_content", new StringBody(comment, "text/plain", Charset.forName("UTF-8")));
                if( img != null && img.isFile() ) {
                    mpEntity.addPart("image", new FileBody(img));
                }

                // runCommand is called inside the try block, so it runs only if every StringBody
                // was built without an exception.
                ret_val = runCommand(ADD_COMMENT_FOR_SHARE, mpEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val.err_type = ErrorType.OK;
            }
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Likes a record by id with a fixed version "2"; an empty record_id returns FAIL without a
     * request.
     */
    public RetVal setRecordLike(String record_id)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(record_id) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("record_id", record_id));

            nvps.add(new BasicNameValuePair("version", "2"));

            ret_val = runCommand("setRecordLike.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Likes a timeline event, sending the fixed like_type "13" with the event type and link id. As
     * with addEventComment, the emptiness test on timeline_id cannot fail.
     */
    public RetVal setEventLike(long timeline_id, int event_type, long link_id)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(String.valueOf(timeline_id)) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("like_type", "13"));
            nvps.add(new BasicNameValuePair("timeline_id", String.valueOf(timeline_id)));
            nvps.add(new BasicNameValuePair("eventFeed_type", String.valueOf(event_type)));
            nvps.add(new BasicNameValuePair("link_id", String.valueOf(link_id)));

            ret_val = runCommand("setEventLike.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Likes an event feed item by id through setEventLikeV2.php; the id is logged before the
     * credential check.
     */
    public RetVal setEventLikeV2(long timeline_id)
    {
        RetVal ret_val = new RetVal();

        Log.e("DebugShare", "setEventLikeV2 eventFeedId>> " + timeline_id);

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("event_feed_id", String.valueOf(timeline_id)));

            ret_val = runCommand("setEventLikeV2.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Same script as setEventLikeV2 but adds record_type "3" so the id is treated as a share.
     */
    public RetVal setShareLike(long timeline_id)
    {
        RetVal ret_val = new RetVal();

        Log.e("DebugShare", "setShareLike shareId>> " + timeline_id);

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("record_type", "3")); // share
            nvps.add(new BasicNameValuePair("event_feed_id", String.valueOf(timeline_id)));

            ret_val = runCommand("setEventLikeV2.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Likes a comment by id; an empty comment_id returns FAIL with no request.
     */
    public RetVal setCommentLike(String comment_id)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(comment_id) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("comment_id", comment_id));

            ret_val = runCommand("setCommentLike.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Opens a record log entry keyed by log_utc for device_id "4". cancalRecordLog,
     * ChangeStateRecLog, giveupRecordLog and confirmRecordLog refer to the entry by the same
     * log_utc, so callers must reuse the value passed here.
     */
    public RetVal createRecordLog(long log_utc, String version, String msg)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("log_utc", String.valueOf(log_utc)));
            nvps.add(new BasicNameValuePair("device_id", "4"));
            // version and msg are optional: null or empty values leave out the field. The explicit
            // null test repeats what TextUtils.isEmpty already checks.
            if(version != null && !TextUtils.isEmpty(version)) {
                nvps.add(new BasicNameValuePair("version", version));
            }
            if(msg != null && !TextUtils.isEmpty(msg)) {
                nvps.add(new BasicNameValuePair("msg", msg));
            }

            ret_val = runCommand("addRecLog.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Cancels the record log entry with this log_utc and device_id "4" through cancelRecLog.php.
     */
    public RetVal cancalRecordLog(long log_utc)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("log_utc", String.valueOf(log_utc)));
            nvps.add(new BasicNameValuePair("device_id", "4"));

            ret_val = runCommand("cancelRecLog.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Sets the state of the record log entry keyed by log_utc; state is sent as its int text and
     * not checked here.
     */
    public RetVal ChangeStateRecLog(long log_utc, int state){
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("log_utc", String.valueOf(log_utc)));
            nvps.add(new BasicNameValuePair("device_id", "4"));
            nvps.add(new BasicNameValuePair("state", String.valueOf(state)));

            ret_val = runCommand("ChangeStateRecLog.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Sends a named event and message to addEventLog.php; neither argument is checked for null or
     * empty here.
     */
    public RetVal AddEventLog(String event, String msg)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("event", event));
            nvps.add(new BasicNameValuePair("msg", msg));

            ret_val = runCommand("addEventLog.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Marks the log entry for log_utc as given up through cancelAppRecLog.php, a different script
     * from cancalRecordLog's cancelRecLog.php, with the same fields.
     */
    public RetVal giveupRecordLog(long log_utc)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("log_utc", String.valueOf(log_utc)));
            nvps.add(new BasicNameValuePair("device_id", "4"));

            ret_val = runCommand("cancelAppRecLog.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }


    /**
     * Confirms the record log entry for log_utc with device_id "4" through confirmRecLog.php.
     */
    public RetVal confirmRecordLog(long log_utc){
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            nvps.add(new BasicNameValuePair("log_utc", String.valueOf(log_utc)));
            nvps.add(new BasicNameValuePair("device_id", "4"));

            ret_val = runCommand("confirmRecLog.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Same script as getLastUploadTime, but with the caller's deviceId in place of the fixed "4";
     * deviceId is sent without a null check.
     */
    public RetVal getLastUploadTimeByDevice(String deviceId)
    {
        RetVal ret_val = new RetVal();

        // The if branch is empty, so control falls through to build the request only when all
        // three credentials are set; otherwise the else branch returns FAIL early.
        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null){} else {
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("auth", getAuth()));
        nvps.add(new BasicNameValuePair("token",
                getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        nvps.add(new BasicNameValuePair("device_id", deviceId));

        ret_val = runCommand("getLastUploadTime.php", nvps);

        return ret_val;
    }

    /**
     * Fetches event records from start_date, limited to limit entries; it uses the same
     * early-return credential guard as getLastUploadTimeByDevice.
     */
    public RetVal getEventRecord(long start_date, long limit)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null){} else {
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("auth", getAuth()));
        nvps.add(new BasicNameValuePair("token",
                getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        nvps.add(new BasicNameValuePair("start_date", String.valueOf(start_date)));
        nvps.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        ret_val = runCommand("GetEventRecord.php", nvps);

        return ret_val;
    }

    /**
     * Pages the wall feed, sending the record cursor start_date and the event cursor
     * event_start_date as before_date and event_before_date, with fixed use_app_n_read "1" and
     * version "4".
     */
    public RetVal getWallRecord(long start_date, int locate_type, String query_uid, int query_limit, long event_start_date)
    {
        RetVal ret_val = new RetVal();

        if (_mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            Log.d(TAG, "getWallRecord, locate_type: " + locate_type
                        + ", query_uid: " + query_uid + ", limit: " + query_limit);

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            // query_uid is sent as query_uid for 4, club_id for 8 and 9, share_id for 10
            nvps.add(new BasicNameValuePair("locate_type", String.valueOf(locate_type)));
            if (locate_type == 4 && query_uid != null) {
                nvps.add(new BasicNameValuePair("query_uid", query_uid));
            }
            // group search
            if ((locate_type == 8 || locate_type == 9) && query_uid != null) {
                nvps.add(new BasicNameValuePair("club_id", query_uid));
            }
            if (locate_type == 10 && query_uid != null) {
                nvps.add(new BasicNameValuePair("share_id", query_uid));
            }

            // limit and both cursors are always sent, so a caller paging two lists must supply
            // both values on every call.
            nvps.add(new BasicNameValuePair("limit", String.valueOf(query_limit)));
            nvps.add(new BasicNameValuePair("before_date", String.valueOf(start_date)));
            nvps.add(new BasicNameValuePair("event_before_date", String.valueOf(event_start_date)));
            nvps.add(new BasicNameValuePair("use_app_n_read", "1"));
            nvps.add(new BasicNameValuePair("version", "4"));
            ret_val = runCommand("GetWallRecord.php", nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }

    /**
     * Sets the privacy of record q_rid to type, with both sent as given. An empty q_rid returns
     * FAIL, but type is not checked.
     */
    public RetVal setupRecordPrivacy(String q_rid, String type)
    {
        RetVal ret_val = new RetVal();

        if (!TextUtils.isEmpty(q_rid) &&
                _mw_pref.getSignature() != null &&
                _mw_pref.getUid() != null &&
                _mw_pref.getPassword() != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("auth", getAuth()));
            nvps.add(new BasicNameValuePair("token",
                    getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            nvps.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

            nvps.add(new BasicNameValuePair("rid", q_rid));
            nvps.add(new BasicNameValuePair("privacy", type));

            ret_val = runCommand(SETUP_RECORD_PRIVACY, nvps);
        } else {
            ret_val.err_type = ErrorType.FAIL;
        }

        return ret_val;
    }
}
