/*
 * Android service that uploads stored training records to a remote API while a network is
 * available. Each start runs prepareUpload, which shows a foreground notification and, when
 * connected with uploads pending, posts run_uploadAll to a private HandlerThread; otherwise it
 * stops at once. run_uploadAll walks the upload cursor and hands each Training to
 * doProcessTraining, a state machine keyed on the training's type and stored status that calls the
 * create, upload, photo, confirm and cancel steps. Each step stores status, failure count and
 * last-attempt time through providerUtils.updateTraining, so a later start resumes where the last
 * pass stopped. The static Consts.isUploading flag keeps a second pass out while one runs.
 */
package com.miviria.m1app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import androidx.core.app.NotificationCompat;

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

public class TrainingUploadService extends Service {
    private static final String TAG = TrainingUploadService.class.getSimpleName();
    private static final Boolean DEBUG = true;

    /**
     * Minimum gap between counted failures: a failed step raises the failure count only when no
     * attempt time is stored or the stored one is more than a day old, so repeated failures within
     * one day count once.
     */
    static final long _FAILED_TIME_INC_THREAD = 1000 * 60 * 60 * 24; // 86400000 ms
    /**
     * Minimum gap between upload attempts in uploadTR, uploadTRGPX and uploadTRByMyWatch; a
     * training whose stored attempt time is under a minute old is not sent again.
     */
    private static final long TIME_INTERVAL = 1000 * 60; // ms

    /**
     * Background looper thread and its handler; run_uploadAll is posted here so network and
     * database work stay off the main thread. Created in onCreate and torn down in onDestroy.
     */
    HandlerThread _bg_ht = null;
    Handler _bg_h = null;
    /**
     * Set when the cursor yields a row that cannot be read as a Training; it stops the walk over
     * the remaining rows.
     */
    boolean _error_occurred = false;

    private MyTracksProviderUtils providerUtils;
    private TrackWriter trackWriter;
    private MwPref pref;
    private MwRecord mwapi;
    private FbApi fbapi;

    private NotificationManager notificationManager;

    /**
     * Runs on the background thread. The isUploading check-and-set keeps overlapping passes apart,
     * and stopService is called at the end in every case, clearing the flag and stopping the
     * service. The walk goes on only while the network stays up, so a dropped connection leaves
     * later trainings for the next start.
     */
    private Runnable run_uploadAll = new Runnable() {
        @Override
        public void run() {
            if (isConnect() && !Consts.isUploading) {
                Consts.isUploading = true;
                sendIntent("upload_start");
                uploadTrackIntent("--------------------------------------------------");

                Cursor c = null;
                c = providerUtils.getUploadTrainingCursor();
                if (DEBUG)
                    Log.e(TAG, "getUploadTrainingCursor>> " + c);

                if (c != null) {
                    int count = c.getCount();
                    uploadTrackIntent("getUploadTrainingCursor: " + count);
                    // The result of doProcessTraining is ignored here, so a training whose step
                    // fails moves the walk on to the next row rather than stopping it.
                    if (c.moveToFirst()) {
                        do {
                            Training tr;
                            tr = providerUtils.getTrainingByCursor(c);
                            if (DEBUG)
                                Log.e(TAG, "getTrainingByCursor>> " + tr);
                            if (tr == null) {
                                _error_occurred = true;
                            } else
                                doProcessTraining(tr);
                        } while (isConnect() && !_error_occurred && c.moveToNext());
                    }
                    c.close();
                } else {
                    uploadTrackIntent("getUploadTrainingCursor null!");
                }
            }

            stopService();
        }
    };

    /**
     * Creates the thread and handler once; a call while the thread exists does nothing. Work
     * reaches this handler only as posted Runnables.
     */
    void startHandler() {
        if (_bg_ht == null) {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();

            if (_bg_h == null) {
                _bg_h = new Handler(_bg_ht.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        int what = msg.arg1;

                    }
                };
            }
        }
    }

    /**
     * Quitting the looper drops a posted run_uploadAll that has not started yet; nulling both
     * fields lets startHandler build a fresh pair.
     */
    void stopHandler() {
        if (_bg_ht != null) {
            _bg_ht.quit();

            _bg_ht = null;
            _bg_h = null;
        }
    }

    /**
     * Rejects a training with no start time, or with neither an interval nor an official race
     * time; the rejected training is marked giveup 1 and stored, which ends the doProcessTraining
     * loop at its next test. Example: dateTime 1000, interval 0, race official time 0 gives false.
     * The info string only labels the log line.
     */
    boolean checkTR(Training tr, TrainingRecord tr_record, String info) {
        boolean ret = false;
        if (tr != null)
            Log.e(TAG, "checkTR rid: " + tr.getRid() + ", dateTime: " + tr.getDateTime() + ", getInterval: " + tr.getInterval() + ", getRaceOfficialTime: " + tr.getRaceOfficialTime());

        if (tr.getDateTime() <= 0 || (tr.getInterval() <= 0 && tr.getRaceOfficialTime() <= 0)) {
            tr.setTrGiveup(1);
            providerUtils.updateTraining(tr);
        } else
            ret = true;

        Log.e(TAG, "checkTR from: " + info + ", result: " + ret);
        return ret;
    }

    /**
     * First step for types other than 2: registers a record log on the server keyed by the current
     * time in milliseconds, then stores that timestamp and moves status 0 to 1. If a timestamp is
     * already stored no call is made and false is returned, which ends the loop for this training.
     */
    boolean createTRLog(Training tr, TrainingRecord tr_record) {
        boolean result = false;
        int failed_up_num = tr.getFailedUpNum();
        long uptime = tr.getUpTime();

        Log.e(TAG, "createTRLog");
        uploadTrackIntent("createTRLog FailedUpNum: " + failed_up_num);
        if (tr.getTrTimeStamp() <= 0) {
            Time now = new Time();
            now.setToNow();
            long timeStamp = now.toMillis(false);

            MwBase.RetVal rv = mwapi.createRecordLog(timeStamp, pref.getAppVersion(), null);

            if (rv.isOK()) {
                tr.setTrTimeStamp(timeStamp);
                tr.setTrStatus(1);
                uploadTrackIntent("createTRLog updateTraining");
                providerUtils.updateTraining(tr);

                result = true;
            } else {
                uploadTrackIntent("createTRLog !rv.isOK");
                /* Failed */
                if (failed_up_num > 5) {
                    // Retry rule shared by the steps: with six or more counted failures the next
                    // failure gives the training up; otherwise the count rises by one only if no
                    // attempt time is stored or it is over a day old. Example: count 0, uptime 0
                    // gives count 1 and uptime now; another failure an hour later changes nothing.
                    giveupTRLog(tr, tr_record);
                } else if (uptime == 0 || System.currentTimeMillis() - uptime > _FAILED_TIME_INC_THREAD) {
                    tr.setFailedUpNum(failed_up_num + 1);
                    tr.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(tr);
                }
            }
        } else {
            uploadTrackIntent("createTRLog training.getTrTimeStamp > 0");
        }

        uploadTrackIntent("createTRLog ret: " + result);
        return result;
    }

    /**
     * Status 3 step: confirms the log keyed by the stored timestamp; success sets status 5 and
     * giveup 1, which marks the training finished and ends the loop. Failures follow the shared
     * retry rule.
     */
    boolean confirmTRLog(Training tr, TrainingRecord tr_record) {
        boolean result = true;
        int failed_up_num = tr.getFailedUpNum();
        long uptime = tr.getUpTime();
        MwBase.RetVal rv = mwapi.confirmRecordLog(tr.getTrTimeStamp());

        if (rv.isOK()) {
            tr.setTrStatus(5);
            tr.setTrGiveup(1);
            providerUtils.updateTraining(tr);
        } else {
            result = false;

            if (failed_up_num > 5) {
                giveupTRLog(tr, tr_record);
            } else if (uptime == 0 || System.currentTimeMillis() - uptime > _FAILED_TIME_INC_THREAD) {
                tr.setFailedUpNum(failed_up_num + 1);
                tr.setUpTime(System.currentTimeMillis());
                providerUtils.updateTraining(tr);
            }
        }

        return result;
    }

    /**
     * Status 4 step with the same retry rule; success keeps status 4 and sets giveup 1 so the
     * training leaves the loop.
     */
    boolean cancelTRLog(Training tr, TrainingRecord tr_record) {
        boolean result = true;
        int failed_up_num = tr.getFailedUpNum();
        long uptime = tr.getUpTime();
        MwBase.RetVal rv = mwapi.cancalRecordLog(tr.getTrTimeStamp());

        if (rv.isOK()) {
            tr.setTrStatus(4);
            tr.setTrGiveup(1);
            providerUtils.updateTraining(tr);
        } else {
            result = false;

            if (failed_up_num > 5) {
                giveupTRLog(tr, tr_record);
            } else if (uptime == 0 || System.currentTimeMillis() - uptime > _FAILED_TIME_INC_THREAD) {
                tr.setFailedUpNum(failed_up_num + 1);
                tr.setUpTime(System.currentTimeMillis());
                providerUtils.updateTraining(tr);
            }
        }

        return result;
    }

    /**
     * Tells the server the log is abandoned and marks the training giveup 2 whatever the server
     * answers, so it drops out of doProcessTraining. The result is false in every case and no
     * caller in this class reads it.
     */
    boolean giveupTRLog(Training tr, TrainingRecord tr_record) {
        boolean result = false;
        MwBase.RetVal rv = mwapi.giveupRecordLog(tr.getTrTimeStamp());
        tr.setTrGiveup(2);
        providerUtils.updateTraining(tr);
        return result;
    }

    /**
     * Sends the record as an update. Success clears the failure count and attempt time and sets
     * status 2, so photos come next. With six or more counted failures it marks giveup 1 locally,
     * without the server giveup call the other steps make.
     */
    boolean updateTR(Training tr, TrainingRecord tr_record) {
        boolean result = false;
        int failed_up_num = tr.getFailedUpNum();
        long uptime = tr.getUpTime();
        MwBase.RetVal rv = mwapi.updateTrainingRecord(tr_record, false);

        if (rv.isOK()) {
            tr.setFailedUpNum(0);
            tr.setUpTime(0);
            tr.setTrStatus(2);
            providerUtils.updateTraining(tr);

            result = true;
        } else {
            /* Failed */
            if (failed_up_num > 5) {
                tr.setTrGiveup(1);
                providerUtils.updateTraining(tr);
            } else if (uptime == 0 || System.currentTimeMillis() - uptime > _FAILED_TIME_INC_THREAD) {
                tr.setFailedUpNum(failed_up_num + 1);
                tr.setUpTime(System.currentTimeMillis());
                providerUtils.updateTraining(tr);
            }

        }

        return result;
    }

    /**
     * Status 1 step for type 0 trainings that have a track: renders the track to a GPX string in
     * memory and posts it with the record. The attempt time is set in memory before the call so
     * the one-minute gate covers the next try; the local uptime, read earlier, still drives the
     * failure rule below. A null GPX string returns false with no call.
     */
    boolean uploadTRGPX(Training tr, TrainingRecord tr_record) {
        boolean result = false;
        int failed_up_num = tr.getFailedUpNum();
        long uptime = tr.getUpTime();

        uploadTrackIntent("uploadTRGPX newWriter2");

        TrackWriter2 writer = TrackWriterFactory.newWriter2(this, providerUtils, tr, TrackWriterFactory.TrackFileFormat.GPX);
        writer.writeTrack();
        String gpxContent = writer.getTrackString();

        if (gpxContent != null) {
            if (checkTrainingUpTime(uptime, TIME_INTERVAL)) {
                tr.setUpTime(System.currentTimeMillis());

                uploadTrackIntent("uploadTRGPX create by gpxContent");
                MwBase.RetVal rv = mwapi.createTrainingRecordByGPXNew(tr_record, "", tr.getTimeDiff(), tr.getTrTimeStamp(), "", gpxContent);
                uploadTrackIntent("rv: " + rv.ret_str);

                uploadTrackIntent("--------------------------------------------------");

                if (rv.isOK()) {
                    JSONObject json;

                    try {
                        json = new JSONObject(rv.ret_str);
                        // A successful response must carry record_id, which becomes the rid of
                        // both record and training; a success without it gives the training up.
                        if (!json.isNull("record_id")) {
                            tr_record._id = json.getString("record_id");
                            tr.setRid(tr_record._id);

                            result = true;
                        } else {
                            giveupTRLog(tr, tr_record);
                        }
                    } catch (JSONException e) {
                        // A response that is not JSON leaves result false and stores nothing in
                        // this step.
                        e.printStackTrace();
                    }

                    if (result) {
                        tr.setFailedUpNum(0);
                        tr.setUpTime(0);
                        tr.setTrStatus(2);
                        providerUtils.updateTraining(tr);
                        // Remembers this training as the latest one uploaded.
                        pref.setLastUploadTrainingId(tr.getId());

                        result = true;
                    }
                } else {
                    // The server already holding this record is treated as final: the training is
                    // given up rather than retried.
                    if (rv.isRecordAlreadyExist()) {
                        giveupTRLog(tr, tr_record);
                    } else if (failed_up_num > 5) {
                        giveupTRLog(tr, tr_record);
                    } else if (checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                        tr.setFailedUpNum(failed_up_num + 1);
                        tr.setUpTime(System.currentTimeMillis());
                        providerUtils.updateTraining(tr);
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
     * True when no attempt time is stored (0) or it is older than interval. Example: uptime 10 000
     * ms ago with interval 60 000 gives false; uptime 0 gives true.
     */
    private boolean checkTrainingUpTime(long uptime, long interval) {
        return uptime == 0 || System.currentTimeMillis() - uptime > interval;
    }

    /**
     * Status 1 step for type 0 trainings with no track id: creates the record from its fields
     * alone, with the same gate, success handling and retry rule as uploadTRGPX. An unparsable
     * response returns false at once, without storing the in-memory attempt time.
     */
    boolean uploadTR(Training tr, TrainingRecord tr_record) {
        boolean result = false;
        int failed_up_num = tr.getFailedUpNum();
        long uptime = tr.getUpTime();

        // Check uptime > TIME_INTERVAL
        if (checkTrainingUpTime(uptime, TIME_INTERVAL)) {
            tr.setUpTime(System.currentTimeMillis());

            MwBase.RetVal rv = mwapi.createTrainingRecord(tr_record, tr.getTimeDiff(), tr.getTrTimeStamp());

            if (rv.isOK()) {
                JSONObject json;

                try {
                    json = new JSONObject(rv.ret_str);
                    if (!json.isNull("record_id")) {
                        tr_record._id = json.getString("record_id");
                        tr.setRid(tr_record._id);

                        result = true;
                    }
                } catch (JSONException e) {
                    return result;
                }

                if (result) {
                    tr.setFailedUpNum(0);
                    tr.setUpTime(0);
                    tr.setTrStatus(2);
                    providerUtils.updateTraining(tr);
                    pref.setLastUploadTrainingId(tr.getId());
                }
            } else {
                if (rv.isRecordAlreadyExist()) {
                    giveupTRLog(tr, tr_record);
                } else if (failed_up_num > 5) {
                    giveupTRLog(tr, tr_record);
                } else if (checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                    tr.setFailedUpNum(failed_up_num + 1);
                    tr.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(tr);
                }
            }
        }

        return result;
    }

    /**
     * Status 1 step for type 1 trainings: reads the watch binary at the stored extra path,
     * converts it to a GPX file at a path derived from the training's start time, and uploads both
     * files. Progress goes out on the debug broadcast as well as the log.
     */
    boolean uploadTRByMyWatch(Training tr, TrainingRecord tr_record) {
        boolean result = false;
        String gpx_path;
        String bin_path;

        debugUploadStatus("uploadTRByMyWatch start\n");
        Log.e(TAG, "uploadTRByMyWatch start");

        if (tr != null)
            Log.e(TAG, "uploadTRByMyWatch training: " + tr.getId());
        int failed_up_num = tr.getFailedUpNum();
        long uptime = tr.getUpTime();
        MwBinReader bin_reader = new MwBinReader();
        bin_reader.setContext(this);

        Log.e(TAG, "uploadTRByMyWatch failed_up_num: " + failed_up_num + ", uptime: " + uptime);
        // Check uptime > TIME_INTERVAL
        if (checkTrainingUpTime(uptime, TIME_INTERVAL)) {
            bin_path = tr.getTrExtraPath();
            Log.e(TAG, "uploadTRByMyWatch bin_path: " + bin_path);

            // Conversion proceeds only when readFile returns false; a true return is reported as a
            // read exception and nothing is sent.
            if (!bin_reader.readFile(bin_path)) {
                gpx_path = pref.newTrackGPXPath(tr.getDateTime());
                debugUploadStatus("uploadTRByMyWatch >> " + gpx_path + "\n");

                if (bin_reader.writeGPx(gpx_path)) {
                    debugUploadStatus("uploadTRByMyWatch writeGPx ok.\n");
                    // Multi-sport files set a flag on the record, and this upload is tagged with
                    // type "18".
                    if (bin_reader.isMultiSport()) {
                        tr_record.isMultiSport = true;
                    }
                    tr_record._upload_type = "18";
                    tr.setUpTime(System.currentTimeMillis());

                    MwBase.RetVal rv = mwapi.createTrainingRecordByGPX(tr_record, gpx_path, tr.getTimeDiff(), tr.getTrTimeStamp(), bin_path);

                    if (rv.isOK()) {
                        debugUploadStatus("uploadTRByMyWatch create api ok.\n");
                        JSONObject json;

                        try {
                            json = new JSONObject(rv.ret_str);
                            if (!json.isNull("record_id")) {
                                // Broadcasts the raw response to listeners before the record id is
                                // stored.
                                uploadRecordDone(rv.ret_str);

                                tr_record._id = json.getString("record_id");
                                tr.setRid(tr_record._id);
                                tr.setFailedUpNum(0);
                                tr.setUpTime(0);
                                tr.setTrStatus(2);
                                providerUtils.updateTraining(tr);
                            } else {
                                // A success without record_id still returns true;
                                // doProcessTraining re-reads the in-memory status 2 and moves on
                                // to the photo step.
                                tr.setRid("0");
                                // Only set in memory here, not stored.
                                tr.setFailedUpNum(0);
                                tr.setUpTime(0);
                                tr.setTrStatus(2);
                            }
                            result = true;
                        } catch (JSONException e) {
                            // Unparsable response: result stays false.
                        }
                    } else {
                        if (rv.isRecordAlreadyExist()) {
                            giveupTRLog(tr, tr_record);
                        } else if (failed_up_num > 5) {
                            giveupTRLog(tr, tr_record);
                        } else if (checkTrainingUpTime(uptime, _FAILED_TIME_INC_THREAD)) {
                            tr.setFailedUpNum(failed_up_num + 1);
                            tr.setUpTime(System.currentTimeMillis());
                            providerUtils.updateTraining(tr);
                        }
                    }

                } else {
                    // A failed conversion sends the reader's own debug text and returns false with
                    // no failure counted.
                    debugUploadStatus("uploadTRByMyWatch writeGPx false!\n");
                    debugUploadStatus(bin_reader.debugWrite() + "\n");
                }
            } else {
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
     * Publishes the training through the social API after a successful status 1 upload when
     * getFBUp is positive; it returns true regardless and the caller does not read it.
     */
    boolean uploadFB(Training tr, TrainingRecord tr_record) {
        fbapi.publishTraining(tr);

        return true;
    }

    /**
     * Status 2 step: walks the record's photos in order. Photos with a server id are deleted or
     * updated and those results are ignored; a photo without one is created, and the first failed
     * create stops the walk. Success sets status 3. With six or more counted failures the photos
     * are skipped and status 3 is set anyway, so the training can still be confirmed.
     */
    boolean uploadPhoto(Training tr, TrainingRecord tr_record) {
        boolean result = false;
        int failed_up_num = tr.getFailedUpNum();
        long uptime = tr.getUpTime();
        PhotoItem photo;
        boolean failed = false;

        for (int i = 0; i < tr_record.photoNum(); i++) {
            if (failed)
                break;

            photo = tr_record._photos.get(i);

            if (photo._id != null && !TextUtils.isEmpty(photo._id)) {
                if (photo._is_del) {
                    mwapi.deleteRecordPhoto(photo._id);
                } else {
                    mwapi.updateRecordPhotoNew(photo._id, photo.description, photo.rotateValue);
                }
            } else {
                if (!mwapi.createRecordPhoto(tr_record._id, photo, false).isOK()) {
                    failed = true;
                    break;
                }
            }
        }

        if (!failed) {
            tr.setFailedUpNum(0);
            tr.setUpTime(0);
            tr.setTrStatus(3);
            providerUtils.updateTraining(tr);

            result = true;
        } else {
            /* Failed */
            if (failed_up_num > 5) {
                tr.setFailedUpNum(0);
                tr.setUpTime(0);
                tr.setTrStatus(3);
                providerUtils.updateTraining(tr);
                result = true;
            } else if (uptime == 0 || System.currentTimeMillis() - uptime > _FAILED_TIME_INC_THREAD) {
                tr.setFailedUpNum(failed_up_num + 1);
                tr.setUpTime(System.currentTimeMillis());
                providerUtils.updateTraining(tr);
            }
        }

        return result;
    }

    /**
     * Returns true when a step failed. Type 2 goes 0 update, 2 photos, 3 finish; other types go 0
     * create log, 1 upload, 2 photos, 3 confirm to status 5, or 4 cancel. Example: a type 0
     * training at status 0 with valid data and no recent attempt time passes through createTRLog,
     * uploadTRGPX or uploadTR, uploadPhoto and confirmTRLog in one call if every server call
     * succeeds.
     */
    boolean doProcessTraining(Training tr) {
        boolean err = false;
        TrainingRecord tr_record = toTrainingRecord(tr);
        int type = tr.getTrType();
        int status = tr.getTrStatus();

        uploadTrackIntent("doProcessTraining type: " + type + ", status: " + status);

        if (DEBUG)
            Log.e(TAG, "doProcessTraining err>> " + err + ", getTrGiveup>> " + tr.getTrGiveup() + ", tr_status>> " + status);
        // Drives one training through its upload state machine until it fails, is given up (giveup
        // != 0) or reaches status 100. Each step advances the stored status, and the loop re-reads
        // it at the bottom. A status with no step for its type ends the loop.
        while (!err && tr.getTrGiveup() == 0 && status != 100) {
            if (DEBUG)
                Log.e(TAG, "doProcessTraining tr_type>> " + type);

            if (type == 2) {
                if (status == 0) {
                    if (checkTR(tr, tr_record, "L: 562")) {
                        err = !updateTR(tr, tr_record);
                    } else
                        err = true;
                } else if (status == 2) {
                    err = !uploadPhoto(tr, tr_record);
                } else if (status == 3) {
                    // Type 2 at status 3 has no confirm step; it is simply marked finished.
                    tr.setTrGiveup(1);
                    providerUtils.updateTraining(tr);
                } else
                    break;
            } else {
                if (status == 0) {
                    // When checkTR rejects the training it has set giveup 1, so the continue falls
                    // to the loop test and exits without re-reading status.
                    if (checkTR(tr, tr_record, "L: 582")) {
                        err = !createTRLog(tr, tr_record);
                    } else
                        continue;
                } else if (status == 1) {
                    if (checkTR(tr, tr_record, "L: 587")) {
                        switch (type) {
                            case 0:
                                // Type 0 takes the GPX path when a local track exists (track id
                                // above 0), else the fields-only create.
                                if (tr.getTrackId() > 0) {
                                    err = !uploadTRGPX(tr, tr_record);
                                } else {
                                    err = !uploadTR(tr, tr_record);
                                }
                                break;
                            case 1:
                                err = !uploadTRByMyWatch(tr, tr_record);
                                break;
                            case 2:
                                err = !updateTR(tr, tr_record);
                                break;
                        }
                        // The social post runs only when the status 1 step succeeded.
                        if (!err && tr.getFBUp() > 0) {
                            uploadFB(tr, tr_record);
                        }
                    } else
                        continue;
                } else if (status == 2) { // Upload Photo
                    err = !uploadPhoto(tr, tr_record);
                } else if (status == 3) { // Confirm Record Log
                    err = !confirmTRLog(tr, tr_record);
                } else if (status == 4) { // Cancel Record Log
                    err = !cancelTRLog(tr, tr_record);
                } else if (status == 100) {
                    err = true;
                } else
                    break;
            }

            status = tr.getTrStatus();
        }

        return err;
    }

    /**
     * Reports the training table's row count on the status broadcast, read from the first column
     * of the count cursor's first row.
     */
    private void checkTrainingTable() {
        Cursor c = null;
        c = providerUtils.countTrainingCursor();
        c.moveToFirst();
        uploadTrackIntent("countTraining: " + c.getInt(0));
    }

    /**
     * Broadcasts a bare action, used for the upload_start and upload_finish events.
     */
    private void sendIntent(String str) {
        if (DEBUG)
            Log.e(TAG, "sendIntent>> " + str);
        Intent intent = new Intent();
        intent.setAction(str);
        sendBroadcast(intent);
    }

    /**
     * Progress text for listeners, sent as an extra under the UPLOAD_TRACK_STATUS action.
     */
    private void uploadTrackIntent(String str) {
        Intent intent = new Intent();

        intent.setAction("UPLOAD_TRACK_STATUS");
        intent.putExtra("UPLOAD_TRACK_STATUS", str);

        sendBroadcast(intent);
    }

    /**
     * Forwards the raw server response only when error_type is 0 and both record_id and
     * datetime_utc are present; a missing error_type throws JSONException, which is caught, so
     * nothing is sent.
     */
    private void uploadRecordDone(String reponse) {
        Log.e(TAG, "uploadRecordDone: " + reponse);
        JSONObject json;

        try {
            json = new JSONObject(reponse);
            int error_type = json.getInt("error_type");
            if (error_type == 0 && !json.isNull("record_id") && !json.isNull("datetime_utc")) {
                Intent intent = new Intent();

                intent.setAction("UPLOAD_RECORD_STATUS");
                intent.putExtra("UPLOAD_RECORD_STATUS", reponse);

                sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Promotes the service to the foreground with notification id 1. On Android O and later the
     * mw_upload channel is created first if absent, since notifications there must name an
     * existing channel.
     */
    public void showNotification() {
        String id = "mw_upload"; // The user-visible name of the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = notificationManager.getNotificationChannel(id);
            Log.e(TAG, "getNotificationChannel id: " + id + ", mChannel: " + mChannel);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mChannel);
                Log.e(TAG, "createNotificationChannel id: " + id);
            }
        }
        Notification notification = new NotificationCompat.Builder(this, id)
                .setContentTitle("")
                .setContentText("")
                .build();
        startForeground(1, notification);
    }

    /**
     * Cancels every notification this app has posted, not only the foreground one.
     */
    public void stopNotification() {
        notificationManager.cancelAll();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");

        // Builds the shared helpers once per service instance; prepareUpload and every step depend
        // on all of them being set.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        startHandler();
        providerUtils = MyTracksProviderUtils.Factory.get(this);
        pref = new MwPref(this);
        mwapi = new MwRecord(pref);
        fbapi = new FbApi(this, pref);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request, including a sticky restart, re-runs prepareUpload; the intent is not
        // read.
        Log.e(TAG, "onStartCommand: " + startId);
        prepareUpload();

        // The service is restarted if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Legacy entry point that also calls prepareUpload.
        super.onStart(intent, startId);

        Log.e(TAG, "onStart: " + startId);
        prepareUpload();
    }

    /**
     * Must run after onCreate, since it uses notificationManager, providerUtils and the handler.
     * When it cannot upload it names each reason on the status broadcast and stops the service at
     * once.
     */
    void prepareUpload() {
        showNotification();
        checkTrainingTable();
        boolean needToUpload = providerUtils.needToUpload();
        Log.e(TAG, "onStart isConnect>> " + isConnect() + ", needToUpload>> " + needToUpload + ", handle>> " + _bg_h);
        if (isConnect() && needToUpload && _bg_h != null) {
            _bg_h.post(run_uploadAll);
        } else {
            if (!isConnect())
                uploadTrackIntent("Check connection!");
            if (!needToUpload)
                uploadTrackIntent("needToUpload: " + false + "!");
            if (_bg_h == null)
                uploadTrackIntent("BACKGROUND_HANDLE null!");
            stopService();
        }
    }

    void stopService() {
        // Clears the static in-progress flag first so a later start can run a new pass, then
        // announces the finish, removes notifications and stops the service.
        Consts.isUploading = false;

        sendIntent("upload_finish");
        stopNotification();
        stopSelf();
    }

    /**
     * Wraps the training in a fresh TrainingRecord on each doProcessTraining call; the steps fill
     * in its _id and flags.
     */
    TrainingRecord toTrainingRecord(Training tr) {
        TrainingRecord rd;
        rd = new TrainingRecord(tr);
        return rd;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Writes the track as a GPX file named from the timestamp and returns its path. It returns
     * null for a null training or when the writer runs and reports failure; when the factory
     * yields no writer, the path is still returned.
     */
    String exportTrackGPX(Training tr, long timestamp) {
        String gpx_str = null;
        String gpx_path = null;

        if (tr != null) {
            gpx_path = pref.newTrackGPXPath(timestamp);
            trackWriter = TrackWriterFactory.newWriter(this, providerUtils, tr, TrackWriterFactory.TrackFileFormat.GPX, gpx_path);

            if (trackWriter != null) {
                trackWriter.writeTrack();

                if (!trackWriter.wasSuccess())
                    return gpx_str;
            }
            gpx_str = gpx_path;
        }

        return gpx_str;
    }

    /**
     * Check if device is connected.
     *
     * @return boolean, true if connected or connecting, false otherwise.
     */
    boolean isConnect() {
        ConnectivityManager conn;
        NetworkInfo net;
        boolean status = false;
        conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which yields false; a
        // connecting network counts as connected.
        net = conn.getActiveNetworkInfo();
        if (net != null) {
            status = net.isConnectedOrConnecting();
        } else {
            status = false;
        }

        return status;
    }

    /**
     * Debug progress text sent under the DEBUG_BLE_STATUS action; only the watch upload path uses
     * it.
     */
    private void debugUploadStatus(String str) {
        Intent intent = new Intent();

        intent.setAction("DEBUG_BLE_STATUS");
        intent.putExtra("DEBUG_BLE_STATUS", str);

        sendBroadcast(intent);
    }
}
