/*
 * Uploads locally stored trainings to the server in the background, moving each one through a
 * numbered upload status until it is finished or given up. doWork builds the provider, preferences
 * and API clients, then prepareUpload posts run_uploadAll to a private handler thread. That
 * runnable walks the cursor of trainings needing upload and hands each one to doProcessTraining.
 * doProcessTraining reads the training's type and status, calls the matching step (create log,
 * upload record, upload photos, confirm or cancel), and re-reads the status that step wrote to
 * choose the next one. The steps share the same retry bookkeeping on the training: a failed-upload
 * counter, the time of the last attempt and a give-up flag, each persisted through updateTraining.
 * Progress text is broadcast as intents while the steps run.
 */
package com.miviria.m1app.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.converts.MwBinReader;
import com.miviria.m1app.datas.converts.TrackWriter;
import com.miviria.m1app.datas.converts.TrackWriter2;
import com.miviria.m1app.datas.converts.TrackWriterFactory;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class TrUploadWorker extends Worker {
    private static final String TAG = "TrUploadWorker";
    private static final Boolean DEBUG = true;

    /**
     * Minimum gap of one minute (60000 ms) between two record-creation attempts for the same
     * training, checked against its stored up time by checkTrainingUpTime.
     */
    private final static long TIME_INTERVAL = 1000 * 60;
    /**
     * One day in milliseconds (86400000). A failed call raises the failure counter at most once
     * within this window, so going from 0 to 6 takes failed attempts more than a day apart.
     */
    static final long _FAILED_TIME_INC_THREAD = 86400000l;

    private NotificationManager notificationManager;
    private Context mContext;
    private HandlerThread _bg_ht;
    private Handler _bg_h;
    private MyTracksProviderUtils providerUtils;
    private MwPref pref;
    private MwRecord mwapi;
    private TrackWriter trackWriter;
    private FbApi fbapi;
    /**
     * Set when the cursor yields a training that cannot be read, and stops run_uploadAll's loop
     * over the remaining rows. Nothing in this class clears it, so it stays set for the rest of
     * this worker instance.
     */
    boolean _error_occurred = false;

    public TrUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    /**
     * Returns success right after posting the upload and does not wait for run_uploadAll, which
     * runs on the handler thread. The clients are created before prepareUpload because the posted
     * runnable and every step use providerUtils, pref, mwapi and fbapi.
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.e(TAG, "doWork");

        // The thread and handler are created for each doWork call; the looper quits once the
        // posted work has run.
        if (_bg_ht == null) {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();
            if (_bg_h == null)
                _bg_h = new Handler(_bg_ht.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        int what = msg.arg1;
                    }
                };
        }

        providerUtils = MyTracksProviderUtils.Factory.get(mContext);
        pref = new MwPref(mContext);
        mwapi = new MwRecord(pref);
        fbapi = new FbApi(mContext, pref);

        prepareUpload();
        // quitSafely still delivers messages that are already due, so the posted run_uploadAll
        // runs before the looper stops; a plain quit discards pending messages.
        _bg_ht.quitSafely();
        // Clearing both references lets a later doWork on this instance create a fresh thread and
        // handler, because creation is gated on the thread being null.
        _bg_ht = null;
        _bg_h = null;

        return ListenableWorker.Result.success();
    }

    /**
     * Checks that the training has a start time and either an interval or an official race time.
     * If not, it persists give-up flag 1, which also ends doProcessTraining's loop. Example:
     * dateTime 0 fails; a set dateTime with interval 0 and race official time 1200 passes. The
     * from text only goes to the log.
     */
    boolean checkTR(Training tRecord, TrainingRecord rRecord, String from) {

        if (tRecord != null) {
            Log.e(TAG, "checkTR rid: " + tRecord.getRid() + ", dateTime: " + tRecord.getDateTime() +
                    ", getInterval: " + tRecord.getInterval() + ", getRaceOfficialTime: " + tRecord.getRaceOfficialTime());
        }

        boolean result = true;
        // check if date_time or duration not yet ready
        if (tRecord.getDateTime() <= 0 || (tRecord.getInterval() <= 0 && tRecord.getRaceOfficialTime() <= 0)) {
            tRecord.setTrGiveup(1);
            providerUtils.updateTraining(tRecord);
            result = false;
        }
        Log.e(TAG, "checkTR from: " + from + ", result: " + result);
        return result;
    }

    /**
     * Opens a server-side record log keyed by the current time, but only while the training has no
     * log timestamp. On success the timestamp and status 1 are persisted, so the next loop pass
     * runs the upload step. It returns false when a timestamp already exists, which makes
     * doProcessTraining stop with a failure result for that training.
     */
    boolean createTRLog(Training tRecord, TrainingRecord rRecord) {
        boolean result = false;
        int failed_up_num = tRecord.getFailedUpNum();
        long uptime = tRecord.getUpTime();
        Log.e(TAG, "createTRLog");
        uploadTrackIntent("createTRLog FailedUpNum: " + failed_up_num);

        if (tRecord.getTrTimeStamp() <= 0) {
            Time now = new Time();
            now.setToNow();

            long now_ts = now.toMillis(false);
            MwBase.RetVal rv = mwapi.createRecordLog(now_ts, pref.getAppVersion(), null);
            if (rv.isOK()) {
                tRecord.setTrTimeStamp(now_ts);
                tRecord.setTrStatus(1);

                uploadTrackIntent("createTRLog updateTraining");

                providerUtils.updateTraining(tRecord);

                result = true;
            } else {
                uploadTrackIntent("createTRLog !rv.isOK");
                // Give-up threshold used by the steps: the counter must already exceed 5. A
                // failure with the counter at 6 gives up, while failures at 0 to 5 are only
                // counted.
                if (failed_up_num > 5) {
                    giveupTRLog(tRecord, rRecord);
                } else {
                    // if never be set up_time or more than a day to retry
                    if (uptime == 0 || (System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
                        tRecord.setFailedUpNum(failed_up_num + 1);
                        tRecord.setUpTime(System.currentTimeMillis());
                        providerUtils.updateTraining(tRecord);
                    }
                }
            }
        } else {
            uploadTrackIntent("createTRLog training.getTrTimeStamp > 0");
        }

        uploadTrackIntent("createTRLog ret: " + result);

        return result;
    }

    /**
     * Marks the server log as confirmed. Success sets status 5 and give-up flag 1, which ends the
     * loop without a failure result. A failure follows the same count-or-give-up rule as
     * createTRLog and returns false.
     */
    boolean confirmTRLog(Training tRecord, TrainingRecord rRecord) {
        boolean result = true;
        int failed_up_num = tRecord.getFailedUpNum();
        long uptime = tRecord.getUpTime();

        MwBase.RetVal rv = mwapi.confirmRecordLog(tRecord.getTrTimeStamp());
        if (rv.isOK()) {
            tRecord.setTrStatus(5);
            tRecord.setTrGiveup(1);
            providerUtils.updateTraining(tRecord);
        } else {
            if (failed_up_num > 5) {
                giveupTRLog(tRecord, rRecord);
            } else {
                // if never be set up_time or more than a day to retry
                if (uptime == 0 || (System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
                    tRecord.setFailedUpNum(failed_up_num + 1);
                    tRecord.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(tRecord);
                }
            }
            result = false;
        }

        return result;
    }

    /**
     * Cancels the server log. On success it sets status 4 plus give-up flag 1. Because
     * doProcessTraining maps status 4 back to this method, the flag is what keeps the step from
     * repeating.
     */
    boolean cancelTRLog(Training tRecord, TrainingRecord rRecord) {
        boolean result = true;
        int failed_up_num = tRecord.getFailedUpNum();
        long uptime = tRecord.getUpTime();

        MwBase.RetVal rv = mwapi.cancalRecordLog(tRecord.getTrTimeStamp());
        if (rv.isOK()) {
            tRecord.setTrStatus(4);
            tRecord.setTrGiveup(1);

            providerUtils.updateTraining(tRecord);
        } else {
            if (failed_up_num > 5) {
                giveupTRLog(tRecord, rRecord);
            } else {
                // if never be set up_time or more than a day to retry
                if (uptime == 0 || (System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
                    tRecord.setFailedUpNum(failed_up_num + 1);
                    tRecord.setUpTime(System.currentTimeMillis());

                    providerUtils.updateTraining(tRecord);
                }
            }
            result = false;
        }

        return result;
    }

    /**
     * Persists give-up flag 2, which differs from the flag 1 set on normal completion or on a
     * failed checkTR. It always returns false, and the callers' own results stay false on this
     * path.
     */
    boolean giveupTRLog(Training tRecord, TrainingRecord rRecord) {
        // the server result is not checked
        mwapi.giveupRecordLog(tRecord.getTrTimeStamp());

        tRecord.setTrGiveup(2);
        providerUtils.updateTraining(tRecord);

        return false;
    }

    /**
     * Sends changes for a record that already exists on the server. Success resets the counter and
     * up time and sets status 2 for the photo step. After too many failures it sets flag 1
     * directly instead of calling giveupTRLog, so no give-up request reaches the server.
     */
    boolean updateTR(Training tRecord, TrainingRecord rRecord) {
        boolean result = false;
        int failed_up_num = tRecord.getFailedUpNum();
        long uptime = tRecord.getUpTime();

        MwBase.RetVal rv = mwapi.updateTrainingRecord(rRecord, false);
        if (rv.isOK()) {
            tRecord.setFailedUpNum(0);
            tRecord.setUpTime(0);
            tRecord.setTrStatus(2);
            providerUtils.updateTraining(tRecord);

            result = true;
        } else {
            if (failed_up_num > 5) {
                // set give up and never ask again
                tRecord.setTrGiveup(1);
                providerUtils.updateTraining(tRecord);
            } else {
                // if never be set up_time or more than a day to retry
                if (uptime == 0 || (System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
                    tRecord.setFailedUpNum(failed_up_num + 1);
                    tRecord.setUpTime(System.currentTimeMillis());

                    providerUtils.updateTraining(tRecord);
                }
            }
        }

        return result;
    }

    /**
     * Renders the training's track to GPX text in memory and creates the server record from it, at
     * most once per minute per training. It returns false with no change when the GPX is null or
     * the minute has not passed.
     */
    boolean uploadTRGPX(Training training, TrainingRecord training_record) {
        int failed_up_num = training.getFailedUpNum();
        long uptime = training.getUpTime();

        uploadTrackIntent("uploadTRGPX newWriter2");
        TrackWriter2 trackwriter2 = TrackWriterFactory.newWriter2(mContext, providerUtils, training,
                TrackWriterFactory.TrackFileFormat.GPX);
        trackwriter2.writeTrack();
        String gpxContent = trackwriter2.getTrackString();
        boolean result = false;

        if (gpxContent != null) {
            if (checkTrainingUpTime(uptime, TIME_INTERVAL)) {
                // The new up time is set only in memory here; it is stored only by a later
                // updateTraining. The local uptime keeps the earlier value, so the one-day check
                // below compares against the last stored attempt.
                training.setUpTime(System.currentTimeMillis());

                uploadTrackIntent("uploadTRGPX create by gpxContent");
                MwBase.RetVal rv = mwapi.createTrainingRecordByGPXNew(training_record, "", training.getTimeDiff(), training.getTrTimeStamp(), "", gpxContent);
                uploadTrackIntent("rv: " + rv.ret_str);
                uploadTrackIntent("--------------------------------------------------");
                if (rv.isOK()) {
                    try {
                        JSONObject reader = new JSONObject(rv.ret_str);
                        // A successful reply without record_id is treated as final, and the
                        // training is given up rather than retried.
                        if (!reader.isNull("record_id")) {
                            String rid = reader.getString("record_id");
                            training_record._id = rid;
                            training.setRid(rid);
                            result = true;

                            training.setFailedUpNum(0);
                            training.setUpTime(0);
                            training.setTrStatus(2);
                            providerUtils.updateTraining(training);

                            pref.setLastUploadTrainingId(training.getId());
                            result = true;
                        } else {
                            giveupTRLog(training, training_record);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A server answer that the record already exists gives up at once, without
                    // using the failure counter.
                    if (rv.isRecordAlreadyExist()) {
                        giveupTRLog(training, training_record);
                    } else {
                        if (failed_up_num > 5) {
                            giveupTRLog(training, training_record);
                        } else {
                            // if never be set up_time or more than a day to retry
                            if (checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                                training.setFailedUpNum(failed_up_num + 1);
                                training.setUpTime(System.currentTimeMillis());
                                providerUtils.updateTraining(training);
                            }
                        }
                    }
                }
            }
        } else {
            uploadTrackIntent("uploadTRGPX gpxContent null");
        }

        uploadTrackIntent("uploadTRGPX result: " + result);
        return result;
    }

    /**
     * True when no attempt was recorded (uptime 0) or when more than differ ms have passed.
     * Example: an uptime 30 s ago with differ 60000 gives false; uptime 0 gives true whatever the
     * clock says.
     */
    private boolean checkTrainingUpTime(long uptime, long differ) {
        long current = System.currentTimeMillis();
        return uptime == 0 || (current - uptime) > differ;
    }

    /**
     * Creates the record from the training's fields alone; it is used for type 0 trainings without
     * a track. It follows the same gating and failure rules as uploadTRGPX, except that a reply
     * without record_id returns false without giving up or persisting, so the training stays at
     * status 1.
     */
    boolean uploadTR(Training training, TrainingRecord training_record) {
        int failed_up_num = training.getFailedUpNum();
        long uptime = training.getUpTime();
        boolean result = false;

        if (checkTrainingUpTime(uptime, TIME_INTERVAL)) {
            training.setUpTime(System.currentTimeMillis());

            MwBase.RetVal rv = mwapi.createTrainingRecord(training_record, training.getTimeDiff(), training.getTrTimeStamp());
            if (rv.isOK() == true) {
                String rid;
                try {
                    JSONObject reader = new JSONObject(rv.ret_str);
                    if (reader.isNull("record_id") != true) {
                        rid = reader.getString("record_id");
                        training_record._id = rid;
                        training.setRid(rid);
                    } else
                        return false;

                    training.setFailedUpNum(0);
                    training.setUpTime(0);
                    training.setTrStatus(2);
                    providerUtils.updateTraining(training);
                    pref.setLastUploadTrainingId(training.getId());
                    result = true;
                } catch (JSONException e) {
                }
            } else {
                if (rv.isRecordAlreadyExist()) {
                    giveupTRLog(training, training_record);
                } else {
                    if (failed_up_num > 5) {
                        giveupTRLog(training, training_record);
                    } else {
                        // if never be set up_time or more than a day to retry
                        if (checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                            training.setFailedUpNum(failed_up_num + 1);
                            training.setUpTime(System.currentTimeMillis());
                            providerUtils.updateTraining(training);
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Converts the watch's binary file at the training's extra path into a GPX file, then uploads
     * the GPX together with the binary file. It also returns true when the reply lacks record_id;
     * rid "0" and status 2 are then set only in memory, so the loop still moves on to the photo
     * step in this run.
     */
    boolean uploadTRByMyWatch(Training training, TrainingRecord training_record) {
        debugUploadStatus("uploadTRByMyWatch start\n");
        Log.e(TAG, "uploadTRByMyWatch start");

        if (training != null) {
            Log.e(TAG, "uploadTRByMyWatch training: " + training.getId());
        }
        int failed_up_num = training.getFailedUpNum();
        long uptime = training.getUpTime();
        MwBinReader bin_r = new MwBinReader();
        bin_r.setContext(mContext);
        boolean result = false;
        Log.e(TAG, "uploadTRByMyWatch failed_up_num: " + failed_up_num + ", uptime: " + uptime);

        if (checkTrainingUpTime(uptime, TIME_INTERVAL)) {
            String bin_path = training.getTrExtraPath();
            Log.e(TAG, "uploadTRByMyWatch bin_path: " + bin_path);
            // The conversion continues only when readFile returns false; a true result takes the
            // branch that is logged as a read exception.
            if (bin_r.readFile(bin_path) != true) {
                String gpx_path = pref.newTrackGPXPath(training.getDateTime());

                debugUploadStatus("uploadTRByMyWatch >> " + gpx_path + "\n");

                if (bin_r.writeGPx(gpx_path) == true) {
                    debugUploadStatus("uploadTRByMyWatch writeGPx ok.\n");

                    if (bin_r.isMultiSport()) {
                        training_record.isMultiSport = true;
                    }
                    training_record._upload_type = "18";

                    training.setUpTime(System.currentTimeMillis());
                    MwBase.RetVal rv = mwapi.createTrainingRecordByGPX(training_record,
                            gpx_path, training.getTimeDiff(), training.getTrTimeStamp(), bin_path);
                    if (rv.isOK() == true) {
                        debugUploadStatus("uploadTRByMyWatch create api ok.\n");
                        try {
                            JSONObject reader = new JSONObject(rv.ret_str);
                            if (reader.isNull("record_id") != true) {
                                // The raw reply is handed on, and listeners are notified only when
                                // it carries both record_id and datetime_utc.
                                uploadRecordDone(rv.ret_str);
                                training_record._id = reader.getString("record_id");
                                training.setRid(training_record._id);
                                training.setFailedUpNum(0);
                                training.setUpTime(0);
                                training.setTrStatus(2);
                                providerUtils.updateTraining(training);
                            } else {
                                training.setRid("0");
                                training.setFailedUpNum(0);
                                training.setUpTime(0);
                                training.setTrStatus(2);
                            }
                            result = true;
                        } catch (JSONException e) {
                        }
                    }  //rv.isOK
                    else {
                        if (rv.isRecordAlreadyExist()) {
                            giveupTRLog(training, training_record);
                        } else {
                            if (failed_up_num > 5) {
                                giveupTRLog(training, training_record);
                            } else {
                                // if never be set up_time or more than a day to retry
                                if (checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                                    failed_up_num++;
                                    training.setFailedUpNum(failed_up_num);
                                    training.setUpTime(System.currentTimeMillis());
                                    providerUtils.updateTraining(training);
                                }
                            }
                        }
                    }
                } // writeGPx
                else {
                    debugUploadStatus("uploadTRByMyWatch writeGPx false!\n");

                    // On a failed GPX write, the reader's debug text is broadcast and nothing is
                    // stored, so the next run attempts the conversion again.
                    debugUploadStatus(bin_r.debugWrite() + "\n");
                }
            }  //readFile
            else {
                debugUploadStatus("uploadTRByMyWatch readFile Exception!\n");

                Log.e(TAG, "uploadTRByMyWatch readFile Exception!");
            }
        } else {
            debugUploadStatus("uploadTRByMyWatch checkTrainingUpTime false!\n");

            Log.e(TAG, "uploadTRByMyWatch checkTrainingUpTime false!");
        }

        debugUploadStatus("uploadTRByMyWatch done.\n");
        Log.e(TAG, "uploadTRByMyWatch done. result: " + result);
        return result;
    }

    /**
     * Posts the training through FbApi and always returns true; doProcessTraining does not use the
     * result.
     */
    boolean uploadFB(Training tRecord, TrainingRecord rRecord) {
        fbapi.publishTraining(tRecord);

        return true;
    }

    /**
     * Syncs the record's photos with the server: photos without an id are created, and the others
     * are deleted or updated according to their flag. The loop stops at the first failed creation
     * and leaves later photos for another attempt; delete and update results are not checked. It
     * sets status 3 and returns true when every creation succeeded or the counter already exceeded
     * 5, so a photo failure never blocks the confirm step for good.
     */
    boolean uploadPhoto(Training tRecord, TrainingRecord rRecord) {
        int failed_up_num = tRecord.getFailedUpNum();
        long uptime = tRecord.getUpTime();
        boolean result = false;

        boolean found_up_fail = false;
        for (int i = 0; i < rRecord.photoNum() && found_up_fail == false; i++) {
            PhotoItem pitem = rRecord._photos.get(i);
            if (pitem._id == null || TextUtils.isEmpty(pitem._id)) {
                MwBase.RetVal rv = mwapi.createRecordPhoto(rRecord._id, pitem, false);
                if (rv.isOK() != true)
                    found_up_fail = true;
            } else {
                if (pitem._is_del)
                    mwapi.deleteRecordPhoto(pitem._id);
                else
                    mwapi.updateRecordPhotoNew(pitem._id, pitem.description, pitem.rotateValue);
            }
        }

        if (found_up_fail == true) {
            if (failed_up_num > 5) {
                tRecord.setFailedUpNum(0);
                tRecord.setUpTime(0);
                tRecord.setTrStatus(3);
                providerUtils.updateTraining(tRecord);

                result = true;
            } else {
                // if never be set up_time or more than a day to retry
                if (uptime == 0 || (System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
                    tRecord.setFailedUpNum(failed_up_num + 1);
                    tRecord.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(tRecord);
                }
            }
        } else {
            tRecord.setFailedUpNum(0);
            tRecord.setUpTime(0);
            tRecord.setTrStatus(3);
            providerUtils.updateTraining(tRecord);

            result = true;
        }

        return result;
    }

    /**
     * Runs the upload steps of a training until it fails, is given up or reaches status 100.
     *
     * @return true if a step failed
     */
    boolean doProcessTraining(Training training) {
        // Each pass runs one step chosen by the current status. The step writes a new status,
        // which is re-read at the end of the pass.
        TrainingRecord training_record = toTrainingRecord(training);
        boolean result = false;

        int tr_type = training.getTrType();
        int tr_status = training.getTrStatus();
        uploadTrackIntent("doProcessTraining type: " + tr_type + ", status: " + tr_status);
        if (DEBUG)
            Log.e(TAG, "doProcessTraining err>> " + result + ", getTrGiveup>> " + training.getTrGiveup() + ", tr_status>> " + tr_status);
        // Example: a type 0 training with a track at status 0 runs createTRLog (to 1), uploadTRGPX
        // (to 2), uploadPhoto (to 3) and confirmTRLog (to 5 with flag 1), then stops with result
        // false.
        while (result != true && training.getTrGiveup() == 0 && tr_status != 100) {
            if (DEBUG)
                Log.e(TAG, "doProcessTraining tr_type>> " + tr_type);
            // Type 2 trainings skip the record log. Status 0 updates the existing record, 2 syncs
            // photos, and 3 ends by setting the give-up flag without a confirm call.
            if (tr_type == 2) {
                switch (tr_status) {
                    case 0:
                        if (checkTR(training, training_record, "L: 562")) {
                            result = !updateTR(training, training_record);
                        } else {
                            // A failed check counts as a failure, and checkTR has also set the
                            // give-up flag.
                            result = true;
                        }
                        break;
                    case 2:
                        result = !uploadPhoto(training, training_record);
                        break;

                    case 3:
                        training.setTrGiveup(1);
                        providerUtils.updateTraining(training);
                        break;

                    case 100:
                        result = true;
                        break;
                    default:
                        // A status with no step ends the loop.
                        return result;
                }
            } else {
                if (tr_status == 0) {
                    // When checkTR fails here, result stays false, but the give-up flag it set
                    // ends the loop.
                    if (checkTR(training, training_record, "L: 582")) {
                        result = !createTRLog(training, training_record);
                    }
                } else if (tr_status == 1) {
                    if (checkTR(training, training_record, "L: 587")) {
                        switch (tr_type) {
                            case 0:
                                // a training with a track is uploaded as GPX
                                if (training.getTrackId() > 0) {
                                    result = !uploadTRGPX(training, training_record);
                                } else {
                                    result = !uploadTR(training, training_record);
                                }
                                break;
                            case 1:
                                result = !uploadTRByMyWatch(training, training_record);
                                break;
                            case 2:
                                result = !updateTR(training, training_record);
                                break;
                        }
                        // The post runs only after a successful upload step.
                        if (!result && training.getFBUp() > 0) {
                            uploadFB(training, training_record);
                        }
                    }
                } else if (tr_status == 2) {
                    result = !uploadPhoto(training, training_record);
                } else if (tr_status == 3) {
                    result = !confirmTRLog(training, training_record);
                } else if (tr_status == 4) {
                    result = !cancelTRLog(training, training_record);
                } else if (tr_status != 100) {
                    // A status with no step ends the loop.
                    return result;
                }

                if (tr_status == 100) {
                    result = true;
                }
            }

            // Re-reading the status lets the step that just ran choose the next one; without it
            // the same step would repeat until it failed.
            tr_status = training.getTrStatus();
        }
        return result;
    }

    /**
     * Broadcasts the total training count as status text, taken from the first column of the first
     * row of the count cursor.
     */
    private void checkTrainingTable() {
        Cursor training_c = providerUtils.countTrainingCursor();
        training_c.moveToFirst();
        int countTraining = training_c.getInt(0);
        uploadTrackIntent("countTraining: " + countTraining);
    }

    /**
     * Sends a broadcast that carries only the given action, such as upload_start.
     */
    private void sendIntent(String action) {
        if (DEBUG)
            Log.e(TAG, "sendIntent>> " + action);

        Intent toLaunch = new Intent();
        toLaunch.setAction(action);
        mContext.sendBroadcast(toLaunch);
    }

    /**
     * Progress channel used throughout the steps: the text goes out under the UPLOAD_TRACK_STATUS
     * action, with the same string used as the extra key.
     */
    private void uploadTrackIntent(String new_msg) {
        Intent intent = new Intent();
        intent.setAction("UPLOAD_TRACK_STATUS");
        intent.putExtra("UPLOAD_TRACK_STATUS", new_msg);
        mContext.sendBroadcast(intent);
    }

    // Broadcasts the server result when it has no error and carries record_id and datetime_utc
    private void uploadRecordDone(String result) {
        Log.e(TAG, "uploadRecordDone: " + result);
        try {
            JSONObject reader = new JSONObject(result);
            // A reply without error_type throws here and is only printed, so nothing is broadcast.
            int error_type = reader.getInt("error_type");
            if (error_type == 0) {
                if (!reader.isNull("record_id") && !reader.isNull("datetime_utc")) {
                    Intent toLaunch = new Intent();
                    toLaunch.setAction("UPLOAD_RECORD_STATUS");
                    toLaunch.putExtra("UPLOAD_RECORD_STATUS", result);
                    mContext.sendBroadcast(toLaunch);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after doWork has created _bg_h, since it posts to it. When nothing needs upload, it
     * clears the shared Consts.isUploading flag that run_uploadAll checks.
     */
    void prepareUpload() {

        checkTrainingTable();

        boolean need_to_upload = providerUtils.needToUpload();
        Log.e(TAG, "prepareUpload needToUpload>> " + need_to_upload);

        if (need_to_upload)
            _bg_h.post(run_uploadAll);
        else
            Consts.isUploading = false;
    }

    TrainingRecord toTrainingRecord(Training training) {
        TrainingRecord trackrecord = new TrainingRecord(training);
        return trackrecord;
    }

    /**
     * Broadcasts watch-conversion progress on the DEBUG_BLE_STATUS action, separate from the
     * upload status channel.
     */
    private void debugUploadStatus(String new_msg) {
        Intent toLaunch = new Intent();
        toLaunch.setAction("DEBUG_BLE_STATUS");
        toLaunch.putExtra("DEBUG_BLE_STATUS", new_msg);
        mContext.sendBroadcast(toLaunch);
    }


    /**
     * Runs on the handler thread. The static Consts.isUploading flag skips the pass when it is
     * already set, and the flag is cleared at the end in either case.
     */
    private Runnable run_uploadAll = new Runnable() {
        public void run() {
            Log.e(TAG, "isUploading>> " + Consts.isUploading);
            if (!Consts.isUploading) {
                Consts.isUploading = true;

                sendIntent("upload_start");

                uploadTrackIntent("--------------------------------------------------");

                Cursor track_c = null;
                track_c = providerUtils.getUploadTrainingCursor();
                if (DEBUG)
                    Log.e(TAG, "getUploadTrainingCursor>> " + track_c);
                if (track_c != null) {
                    int counts = track_c.getCount();
                    uploadTrackIntent("getUploadTrainingCursor: " + counts);
                    // all uploading are in background
                    if (track_c.moveToFirst()) {
                        do {
                            // A null training stops the pass and leaves later rows for another
                            // run. Otherwise trainings are processed one by one, and a failure
                            // result for one does not stop the next.
                            Training tR = providerUtils.getTrainingByCursor(track_c);
                            if (DEBUG)
                                Log.e(TAG, "getTrainingByCursor>> " + tR);
                            if (tR == null) {
                                _error_occurred = true;
                            } else {
                                doProcessTraining(tR);
                            }
                        } while (!_error_occurred && track_c.moveToNext());
                    }
                    // Closed after the last row or after an early stop.
                    track_c.close();
                } else {
                    uploadTrackIntent("getUploadTrainingCursor null!");
                }
            }
            Consts.isUploading = false;
        }
    };

}
