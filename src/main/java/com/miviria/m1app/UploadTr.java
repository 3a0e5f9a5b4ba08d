/*
 * Uploads locally stored trainings to a remote record service on a background thread and reports
 * progress by broadcasts. run() calls prepareUpload, which posts run_uploadAll to the background
 * handler when the provider reports pending work; that runnable walks the cursor of pending
 * trainings and hands each one to doProcessTraining. doProcessTraining is a state machine keyed on
 * the training's type and status: each step calls the service, then writes the new status, failure
 * count and last-attempt time back through the provider, and the loop rereads the status to pick
 * the next step. The static Consts.isUploading flag is set while the runnable walks the cursor.
 */
package com.miviria.m1app;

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

public class UploadTr {
	private static final String TAG = "UploadTr";
	private static final Boolean DEBUG = true;
	/**
	 * Minimum gap in milliseconds (one minute) between upload attempts for the same training,
	 * checked through checkTrainingUpTime against the saved last-attempt time.
	 */
	private static final long TIME_INTERVAL = 60000;
	/**
	 * Minimum gap in milliseconds (24 hours) before another failure is counted, so repeated
	 * retries within a day raise the failure count at most once.
	 */
	static final long _FAILED_TIME_INC_THREAD = 86400000L;
	private HandlerThread _bg_ht;
	private Handler _bg_h;
	private Context mContext;
	private MyTracksProviderUtils providerUtils;
	private MwPref pref;
	private MwRecord mwapi;
	private FbApi fbapi;
	private NotificationManager notificationManager;
	private TrackWriter trackWriter;
	
	/**
	 * Set when the cursor yields a null training, which stops run_uploadAll from moving to the
	 * next row.
	 */
	boolean _error_occurred = false;
	/**
	 * Starts the background thread and binds a handler to its looper; that handler's only shown
	 * use is to run run_uploadAll posted from prepareUpload. The provider, preferences and API
	 * clients are built here and shared by every step.
	 */
	public UploadTr(Context context){
		mContext = context;
		if (_bg_ht == null) {
			_bg_ht = new HandlerThread("background_hander");
			_bg_ht.start();
			if (_bg_h == null) {
				_bg_h = new Handler(_bg_ht.getLooper()) {
					public void handleMessage(Message msg){
						int v = msg.arg1;

					}
				};
			}
		}
		providerUtils = MyTracksProviderUtils.Factory.get(mContext);
		pref = new MwPref(mContext);
		mwapi = new MwRecord(pref);
		fbapi = new FbApi(mContext,pref);
	}
	
	/**
	 * Runs on the background looper. It processes rows only when no upload is already flagged,
	 * closes the cursor after the walk, and clears the flag on exit.
	 */
	private Runnable run_uploadAll = new Runnable() {
		public void run() {	
			if(!Consts.isUploading) {
				Consts.isUploading = true;
				_error_occurred = false;
				sendIntent("upload_start");
				uploadTrackIntent("--------------------------------------------------");
				Cursor upTraincursor = providerUtils.getUploadTrainingCursor();
				if(DEBUG)Log.e(TAG, "getUploadTrainingCursor>> " + upTraincursor);
				if(upTraincursor != null) {
					int count = upTraincursor.getCount();
					uploadTrackIntent("getUploadTrainingCursor: " + count);
					if(upTraincursor.moveToFirst()) {
						do {
							Training t = providerUtils.getTrainingByCursor(upTraincursor);
							if(DEBUG)Log.e(TAG, "getTrainingByCursor>> " + t);
							if(t == null) {
								_error_occurred = true;
							} else {
								doProcessTraining(t);
							}
						} while(!_error_occurred && upTraincursor.moveToNext());
					}
					upTraincursor.close();
				} else {
					uploadTrackIntent("getUploadTrainingCursor null!");
				}
			}
			Consts.isUploading = false;
		}
	};
	
	public void run() {
		Log.e(TAG, ">> run");
		prepareUpload();
	}
	
	/**
	 * A training is uploadable when it has a positive date-time and either a positive interval or
	 * a positive race official time; for example date-time set, interval 0 and race official time
	 * 3600 passes. Otherwise giveup is set to 1 and saved, which ends the doProcessTraining loop
	 * for it.
	 */
	boolean checkTR(Training t, TrainingRecord tr, String from) {
		if(t != null) {
			Log.e(TAG, "checkTR rid: " + t.getRid() + ", dateTime: " +
					t.getDateTime() +
					", getInterval: " + t.getInterval() +
					", getRaceOfficialTime: " + t.getRaceOfficialTime());
		}
		boolean valid_do_upload = true;
		if(t.getDateTime() <= 0 || (t.getInterval() <= 0 && t.getRaceOfficialTime() <= 0)) {
			t.setTrGiveup(1);
			providerUtils.updateTraining(t);
			valid_do_upload = false;
		}
		Log.e(TAG, "checkTR from: " + from + ", result: " + valid_do_upload ); 
		return valid_do_upload;
	}
	
	/**
	 * Opens a record log on the server keyed by the current local time in milliseconds; that
	 * timestamp is stored on the training and later identifies the log for confirm, cancel and
	 * giveup. Success moves status from 0 to 1.
	 */
	boolean createTRLog(Training t, TrainingRecord tr) {
		boolean ret = false;
		int failed_up_num = t.getFailedUpNum();
		long uptime = t.getUpTime();
		Log.e(TAG, "createTRLog");
		uploadTrackIntent("createTRLog FailedUpNum: " + failed_up_num);
		// A training that already has a timestamp is left alone and the method returns false,
		// which doProcessTraining treats as an error at status 0.
		if(t.getTrTimeStamp() <= 0) {
			Time now = new Time();
		    now.setToNow();
		    long created_ts = now.toMillis(false);
		    MwBase.RetVal rv = mwapi.createRecordLog(created_ts, pref.getAppVersion(), null);
			if(rv.isOK()) {
				t.setTrTimeStamp(created_ts);
				t.setTrStatus(1);
				uploadTrackIntent("createTRLog updateTraining");
				providerUtils.updateTraining(t);
				ret = true;
			} else {
				uploadTrackIntent("createTRLog !rv.isOK");
				// Failure policy shared by the service steps: once more than five failures are
				// counted the log is given up; otherwise a failure is counted only if no attempt
				// time is stored or the last one is over a day old. Traced: counts 0 to 6 take six
				// counted failures; the next failure with count 6 gives up.
				if(failed_up_num > 5) {
					giveupTRLog(t, tr);
				} else {
					if(uptime == 0 ||
							(System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
						failed_up_num++;
						uptime = System.currentTimeMillis();
						t.setFailedUpNum(failed_up_num);
						t.setUpTime(uptime);
						providerUtils.updateTraining(t);
					}
				}
			}
		} else {
			uploadTrackIntent("createTRLog training.getTrTimeStamp > 0");
		}
		uploadTrackIntent("createTRLog ret: " + ret);
		return ret;
	}
	
	/**
	 * Confirms the record log; success sets status 5 and giveup 1, which ends processing of this
	 * training.
	 */
	boolean confirmTRLog(Training t, TrainingRecord tr) {
		boolean ret = false;
		int failed_up_num = t.getFailedUpNum();
		long uptime = t.getUpTime();
		MwBase.RetVal rv = mwapi.confirmRecordLog(t.getTrTimeStamp());
		if(rv.isOK()) {
			t.setTrStatus(5);
			t.setTrGiveup(1);
			providerUtils.updateTraining(t);
			ret = true;
		} else {
			if(failed_up_num > 5) {
				giveupTRLog(t, tr);
			} else {
				if(uptime == 0 ||
						(System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
					failed_up_num++;
					uptime = System.currentTimeMillis();
					t.setFailedUpNum(failed_up_num);
					t.setUpTime(uptime);
					providerUtils.updateTraining(t);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Cancels the record log; success sets status 4 and giveup 1, which ends processing of this
	 * training.
	 */
	boolean cancelTRLog(Training t, TrainingRecord tr) {
		boolean ret = false;
		int failed_up_num = t.getFailedUpNum();
		long uptime = t.getUpTime();
		MwBase.RetVal rv = mwapi.cancalRecordLog(t.getTrTimeStamp());
		if(rv.isOK()) {
			t.setTrStatus(4);
			t.setTrGiveup(1);
			providerUtils.updateTraining(t);
			ret = true;
		} else {
			if(failed_up_num > 5) {
				giveupTRLog(t, tr);
			} else {
				if(uptime == 0 ||
						(System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
					failed_up_num++;
					uptime = System.currentTimeMillis();
					t.setFailedUpNum(failed_up_num);
					t.setUpTime(uptime);
					providerUtils.updateTraining(t);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Sets giveup to 2 and saves it whatever the server call returns; the method returns false in
	 * every case.
	 */
	boolean giveupTRLog(Training t, TrainingRecord tr) {
		boolean ret = false;
		mwapi.giveupRecordLog(t.getTrTimeStamp());
		t.setTrGiveup(2);
		providerUtils.updateTraining(t);
		return ret;
	}
	
	/**
	 * Sends the training record as an update; success clears the failure counters and moves status
	 * to 2 for the photo step. Unlike the other steps, exhausting the failures sets giveup to 1
	 * directly instead of calling giveupTRLog.
	 */
	boolean updateTR(Training t, TrainingRecord tr) {
		int failed_up_num = t.getFailedUpNum();
		long uptime = t.getUpTime();
		boolean ret = false;
		if(mwapi.updateTrainingRecord(tr, false).isOK()) {
			t.setFailedUpNum(0);
			t.setUpTime(0);
			t.setTrStatus(2);
			providerUtils.updateTraining(t);
			ret = true;
		} else {
			if(failed_up_num > 5) {
				t.setTrGiveup(1);
				providerUtils.updateTraining(t);
			} else {
				if(uptime == 0 ||
						(System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
					failed_up_num++;
					uptime = System.currentTimeMillis();
					t.setFailedUpNum(failed_up_num);
					t.setUpTime(uptime);
					providerUtils.updateTraining(t);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Renders the training's track as a GPX string and creates the server record from it; a
	 * returned record id moves status to 2 and is stored as the last uploaded training.
	 */
	boolean uploadTRGPX(Training t, TrainingRecord tr) {
		int failed_up_num = t.getFailedUpNum();
		long uptime = t.getUpTime();
		boolean ret = false;

		uploadTrackIntent("uploadTRGPX newWriter2");
		TrackWriter2 writer = TrackWriterFactory.newWriter2(mContext,providerUtils,t,TrackWriterFactory.TrackFileFormat.GPX);
		writer.writeTrack();
		String gpxContent = writer.getTrackString();
		
		if(gpxContent != null) {
			// Attempts are throttled to one per minute; the new attempt time is set on the
			// training in memory before the call, while the failure check below still compares
			// against the value read on entry.
			if( checkTrainingUpTime(uptime,TIME_INTERVAL)) {
				t.setUpTime(System.currentTimeMillis());
				uploadTrackIntent("uploadTRGPX create by gpxContent");
				MwBase.RetVal rv = mwapi.createTrainingRecordByGPXNew(
						tr, "" , t.getTimeDiff(), t.getTrTimeStamp(), "", gpxContent);
				uploadTrackIntent("rv: " + rv.ret_str);
				uploadTrackIntent("--------------------------------------------------");
				if(rv.isOK()) {
					try {
						JSONObject json = new JSONObject(rv.ret_str);
						if(!json.isNull("record_id")) {
							tr._id = json.getString("record_id");
							t.setRid(tr._id);
							ret = true;
							t.setFailedUpNum(0);
							t.setUpTime(0);
							t.setTrStatus(2);
							providerUtils.updateTraining(t);
							pref.setLastUploadTrainingId(t.getId());
							ret = true;
						} else {
							// A successful reply without a record id gives the log up rather than
							// retrying.
							giveupTRLog(t, tr);
						}
					} catch(JSONException je){
						je.printStackTrace();
					}
				} else if(rv.isRecordAlreadyExist()){
					giveupTRLog(t, tr);
				} else {
					if(failed_up_num > 5) {
						giveupTRLog(t, tr);
					} else {
						//do not frequently failed in this part
						if(checkTrainingUpTime(uptime,_FAILED_TIME_INC_THREAD)) {
							failed_up_num++;
							t.setFailedUpNum(failed_up_num);
							t.setUpTime(System.currentTimeMillis());
							providerUtils.updateTraining(t);
						}
					}
				}
			}
		} else {
			uploadTrackIntent("uploadTRGPX gpxContent null");
		}
		uploadTrackIntent("uploadTRGPX result: " + ret);
		return ret;
	}
	
	/**
	 * True when no attempt time is stored (0) or more than interval milliseconds have passed; with
	 * interval 60000, an attempt time 59000 ms ago gives false and 61000 ms ago gives true.
	 */
	private boolean checkTrainingUpTime(long uptime, long interval) {
		long current;
		current = System.currentTimeMillis();
		if(uptime == 0 || (current-uptime) > interval)
			return true;
		else
			return false;
	}
	
	/**
	 * Creates the server record from the training record itself, for trainings without a local
	 * track id; result handling matches uploadTRGPX except that a JSON parse error is ignored
	 * silently and leaves the result false.
	 */
	boolean uploadTR(Training t, TrainingRecord tr) {
		int failed_up_num = t.getFailedUpNum();
		long uptime = t.getUpTime();
		boolean ret = false;
		if( checkTrainingUpTime(uptime,TIME_INTERVAL)) {
            t.setUpTime(System.currentTimeMillis());
			MwBase.RetVal rv = mwapi.createTrainingRecord(tr, t.getTimeDiff(), t.getTrTimeStamp());
			if(rv.isOK()) {
				try {
					JSONObject json = new JSONObject(rv.ret_str);
					if(!json.isNull("record_id")) {
						tr._id = json.getString("record_id");
		                t.setRid(tr._id);
						t.setFailedUpNum(0);
						t.setUpTime(0);
						t.setTrStatus(2);
						providerUtils.updateTraining(t);
						pref.setLastUploadTrainingId(t.getId());
						ret = true;
					}
				} catch(JSONException je){
				
				}
			} else if(rv.isRecordAlreadyExist()){
				giveupTRLog(t, tr);
			} else {
				if(failed_up_num > 5) {
					giveupTRLog(t, tr);
				} else {
					if(checkTrainingUpTime(uptime,_FAILED_TIME_INC_THREAD)) {
						failed_up_num++;
						t.setFailedUpNum(failed_up_num);
						t.setUpTime(System.currentTimeMillis());
						providerUtils.updateTraining(t);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Converts the watch binary file at the training's extra path into a GPX file under a path
	 * derived from the training date-time, then uploads that file together with the binary path.
	 */
	boolean uploadTRByMyWatch(Training t, TrainingRecord tr) {
		boolean ret = false;
		debugUploadStatus("uploadTRByMyWatch start\n");
		Log.e(TAG, "uploadTRByMyWatch start");
		if(t != null) 
			Log.e(TAG, "uploadTRByMyWatch training: " + t.getId());
		int failed_up_num = t.getFailedUpNum();
		long uptime = t.getUpTime();
		MwBinReader reader = new MwBinReader();
		reader.setContext(mContext);
		
		Log.e(TAG, "uploadTRByMyWatch failed_up_num: " + failed_up_num +
				", uptime: " + uptime);
		
		if( checkTrainingUpTime(uptime,TIME_INTERVAL)) {
			String bin_path = t.getTrExtraPath();
			Log.e(TAG, "uploadTRByMyWatch bin_path: " + bin_path);
			// The code proceeds only when readFile returns false; a true result is reported as a
			// read exception and the method returns false.
			if(reader.readFile(bin_path) ==  false) {
				String gpx_path = pref.newTrackGPXPath(t.getDateTime());
				debugUploadStatus("uploadTRByMyWatch >> " + gpx_path +"\n");
				if(reader.writeGPx(gpx_path)) {
					debugUploadStatus("uploadTRByMyWatch writeGPx ok.\n");
					if(reader.isMultiSport())
						tr.isMultiSport = true;
					// The record is tagged with upload type "18" and marked multi-sport when the
					// binary reader reports it.
					tr._upload_type = "18";
					t.setUpTime(System.currentTimeMillis());
					MwBase.RetVal rv = mwapi.createTrainingRecordByGPX(
							tr, gpx_path, t.getTimeDiff(), t.getTrTimeStamp(),bin_path);
					if(rv.isOK()){
						debugUploadStatus("uploadTRByMyWatch create api ok.\n");
						try {
							JSONObject json = new JSONObject(rv.ret_str);
							if(!json.isNull("record_id")) {
								// The full server reply is rebroadcast before the local fields are
								// updated, and only when uploadRecordDone finds it complete.
								uploadRecordDone(rv.ret_str);
								tr._id = json.getString("record_id");
								t.setRid(tr._id);
								t.setFailedUpNum(0);
								t.setUpTime(0);
								t.setTrStatus(2);
								providerUtils.updateTraining(t);
							} else {
								// without a record id the status is only kept in memory
								t.setRid("0");
								t.setFailedUpNum(0);
								t.setUpTime(0);
								t.setTrStatus(2);
							}
							// Both branches return true, and doProcessTraining rereads the status
							// from the training object, so it moves on to the photo step even when
							// nothing was saved.
							ret = true;
						} catch(JSONException je){
						
						}
					}  else if(rv.isRecordAlreadyExist()){
						giveupTRLog(t, tr);
					} else {
						if(failed_up_num > 5) {
							giveupTRLog(t, tr);
						} else {
							if(checkTrainingUpTime(uptime,_FAILED_TIME_INC_THREAD)) {
								failed_up_num++;
								t.setFailedUpNum(failed_up_num);
								t.setUpTime(System.currentTimeMillis());
								providerUtils.updateTraining(t);
							}
						}
					}
				} else {
					debugUploadStatus("uploadTRByMyWatch writeGPx false!\n");
					debugUploadStatus(reader.debugWrite()+"\n");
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
		Log.e(TAG, "uploadTRByMyWatch done. result: " + ret);
		return ret;
	}
	
	/**
	 * Publishes the training through the social API and always returns true; the call's outcome
	 * does not affect the upload flow.
	 */
	boolean uploadFB(Training t, TrainingRecord tr) {
		fbapi.publishTraining(t);
		return true;
	}
	
	/**
	 * Sends a debug text broadcast whose action and extra key are the same string.
	 */
	private void debugUploadStatus(String debug) {
		Intent intent = new Intent();
		intent.setAction("DEBUG_BLE_STATUS");
		intent.putExtra("DEBUG_BLE_STATUS", debug);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Creates photos that have no server id yet and deletes or updates the ones that do; the loop
	 * stops at the first creation failure, while delete and update results are ignored.
	 */
	boolean uploadPhoto(Training t, TrainingRecord tr) {
		int failed_up_num = t.getFailedUpNum();
		long uptime = t.getUpTime();
		boolean ret = true;
		boolean islast = false;
		for(int i = 0; i < tr.photoNum() && islast == false; i++) {
			PhotoItem p = tr._photos.get(i);
			if(p._id == null || TextUtils.isEmpty(p._id)) {
				MwBase.RetVal rv = mwapi.createRecordPhoto(tr._id, p, false);
				if(!rv.isOK()){
					ret = false;
					islast = true;
				}
			} else {
				if(p._is_del) {
					mwapi.deleteRecordPhoto(p._id);
				} else {
					mwapi.updateRecordPhotoNew(p._id, p.description, p.rotateValue);
				}
			}
		}
		// After more than five counted failures the photos are treated as done: status 3 and true
		// are returned so the flow goes on to confirmation.
		if(ret == false) {
			if(failed_up_num > 5) {
				//uploading photo failed 6th times, we change it to already upload
				t.setFailedUpNum(0);
				t.setUpTime(0);
				t.setTrStatus(3);
				providerUtils.updateTraining(t);
				ret = true;
			} else {
				if(uptime == 0 ||
						(System.currentTimeMillis() - uptime) > _FAILED_TIME_INC_THREAD) {
					failed_up_num++;
					uptime = System.currentTimeMillis();
					t.setFailedUpNum(failed_up_num);
					t.setUpTime(uptime);
					providerUtils.updateTraining(t);
				}
			}
		} else {
			t.setFailedUpNum(0);
			t.setUpTime(0);
			t.setTrStatus(3);
			providerUtils.updateTraining(t);
		}
		return ret;
	}
	
	/**
	 * Loops while no step has failed, giveup is 0 and status is not 100, rereading the status
	 * after each step. Type 2 goes 0 update, 2 photos, 3 stop by setting giveup. Other types go 0
	 * create log, 1 upload, 2 photos, 3 confirm, 4 cancel.
	 */
	boolean doProcessTraining(Training t) {
		boolean err = false;
		TrainingRecord tr = toTrainingRecord(t);
		int type = t.getTrType();
		int tr_status = t.getTrStatus();
		uploadTrackIntent("doProcessTraining type: " + type + ", status: " + tr_status);
		if(DEBUG) {
			Log.e(TAG, "doProcessTraining err>> " + err +
					", getTrGiveup>> " + t.getTrGiveup() +
					", tr_status>> " + tr_status);
		}
		while( err == false &&
				t.getTrGiveup() == 0 &&
					tr_status != 100)  {
			if(DEBUG)Log.e(TAG, "doProcessTraining tr_type>> " + type);
			if(type == 2) {
				switch(tr_status) {
					case 0:
						// The string passed here only tags the log line written by checkTR.
						if(checkTR(t,tr,"L: 562")) {
							if(!updateTR(t,tr) ) err = true;
						} else {
							err = true;
						}
						break;
					case 2:
						if(!uploadPhoto(t,tr) ) err = true;
						break;
					case 3:
						// Type 2 has no record log to confirm, so status 3 ends processing by
						// setting giveup to 1.
						t.setTrGiveup(1);
						providerUtils.updateTraining(t);
						break;
					case 100:
						err = true;
						break;
					default:
						// A status with no step ends the loop.
						return err;
				}
			} else { 
				switch(tr_status) {
					case 0:
						if(checkTR(t,tr,"L: 582")) {
							// If checkTR fails here giveup is already 1, so the loop ends without
							// setting err.
							if(!createTRLog(t,tr))
								err = true;
						}
						break;
					case 1:
						if(checkTR(t,tr,"L: 587")) {
							switch(type) {
								case 0:
									// A positive track id means a locally recorded track, which is
									// uploaded as GPX; otherwise the record data is sent directly.
									if(t.getTrackId()>0) {
										if(!uploadTRGPX(t,tr))
											err = true;
									} else {
										if(!uploadTR(t,tr))
											err = true;
									}
									break;
								case 1:
									if(!uploadTRByMyWatch(t,tr))
										err = true;
									break;
								case 2:
									if(!updateTR(t,tr))
										err = true;
									break;
							}
							// Social publishing is attempted only after a successful upload and
							// only when its flag is positive.
							if(!err && 
							t.getFBUp() > 0)
								uploadFB(t,tr);
						}
						break;
					case 2:
						if(!uploadPhoto(t,tr) )
							err = true;
						break;
					case 3:
						if(!confirmTRLog(t,tr))
							err = true;
						break;
					case 4:
						if(!cancelTRLog(t,tr))
							err = true;
						break;
					case 100:
						err = true;
						break;
					default:
						// A status with no step ends the loop.
						return err;
				}
			}
			// Each step writes its outcome into the training, so the next iteration is chosen from
			// the updated status.
			tr_status = t.getTrStatus();
		}
		return err;
	}
	
	/**
	 * Reads the training count from the first column of the count cursor and broadcasts it as a
	 * progress message.
	 */
	private void checkTrainingTable() {
		Cursor c = providerUtils.countTrainingCursor();
		c.moveToFirst();
		uploadTrackIntent("countTraining: " + c.getInt(0));
	}
	
	/**
	 * Broadcasts an action with no extras, for example "upload_start" when a run begins.
	 */
	private void sendIntent(String action) {
		if(DEBUG)Log.e(TAG, "sendIntent>> " + action);
		Intent intent = new Intent();
		intent.setAction(action);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Broadcasts a progress line under the "UPLOAD_TRACK_STATUS" action, using the same string as
	 * the extra key.
	 */
	private void uploadTrackIntent(String message) {
		Intent intent = new Intent();
		intent.setAction("UPLOAD_TRACK_STATUS");
		intent.putExtra("UPLOAD_TRACK_STATUS", message);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Rebroadcasts the server reply only when error_type is 0 and both record_id and datetime_utc
	 * are present; a reply without error_type throws a JSONException, which is caught and only
	 * printed.
	 */
	private void uploadRecordDone(String result) {
		
		Log.e(TAG,"uploadRecordDone: "+result);
		
		try {
			JSONObject json = new JSONObject(result);			
			int error_type = json.getInt("error_type");
			
			if (0 == error_type && !json.isNull("record_id") && !json.isNull("datetime_utc"))
			{
				Intent intent2 = new Intent();
				intent2.setAction("UPLOAD_RECORD_STATUS");
				intent2.putExtra("UPLOAD_RECORD_STATUS", result);
				mContext.sendBroadcast(intent2);
			}
		} catch(JSONException je) {
			je.printStackTrace();
		}
	}
	
	/**
	 * Runs on the caller's thread: it counts trainings, asks the provider whether anything is
	 * pending, and either posts run_uploadAll to the background thread or clears the uploading
	 * flag.
	 */
	void prepareUpload(){
		checkTrainingTable();
		boolean need_upload = providerUtils.needToUpload();
		Log.e(TAG, "prepareUpload needToUpload>> " + need_upload);
		if(need_upload) {
			_bg_h.post(run_uploadAll);
		} else {
			Consts.isUploading = false;
		}
	}
	
	TrainingRecord toTrainingRecord(Training t) {
		return new TrainingRecord(t);
	}
}
