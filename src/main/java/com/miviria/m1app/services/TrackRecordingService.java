/*
 * Runs one workout recording as a foreground service; _track_id is the shared marker of whether a
 * track is open, and -1 means none. onStartCommand opens a track only when none is open:
 * startNewTrack builds the Trainer, inserts the track row, starts the one-second announcer tick,
 * asks for GPS fixes and shows the notification and workout screen. Each fix passes the pause
 * rules in onLocationChanged and then the trainer in recordLocation before it is stored as a track
 * point and the track row is rewritten. The binder and the PauseUtils.Event callbacks switch
 * pauses on and off, and endCurrentTrack, reached from the binder or from onDestroy, stops the
 * inputs and writes the final totals.
 */
package com.miviria.m1app.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.miviria.m1app.R;
import com.miviria.m1app.WorkoutActivity;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.services.utils.PauseUtils;
import com.miviria.m1app.services.utils.PeriodicTask;
import com.miviria.m1app.services.utils.RunTrackBeacon;
import com.miviria.m1app.services.utils.SafeStatusAnnouncerTask;
import com.miviria.m1app.services.utils.Trainer;
import com.miviria.m1app.utils.locations.MyLocation;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.voices.VoicePrompt;

/**
 * Records a workout: started by SportPreFragment, it creates a track, opens the workout screen
 * and stores every GPS fix the trainer keeps as a track point, with the track's totals, in the
 * tracks provider. SportFragment binds to it through ITrackRecordingService to pause, resume and
 * end the track.
 */
public class TrackRecordingService extends Service implements LocationListener, PauseUtils.Event {
    private static final String TAG = TrackRecordingService.class.getSimpleName();
    private static final String CHANNEL_ID = "mw_workout";
    private static final int NOTIFICATION_ID = 3;
    /**
     * Delay of the first announcer tick after a track starts and between later ticks.
     */
    private static final long TICK_MS = 1000;

    private MwPref _pref;
    private MyTracksProviderUtils _provider_util;
    private LocationManager _location_manager;
    private Trainer _trainer;
    private PeriodicTask _announcer;
    private Track _track;
    /**
     * Set from the inserted track's id in startNewTrack and put back to -1 in endCurrentTrack;
     * isRecording reads nothing else.
     */
    private long _track_id = -1;
    /**
     * Raised by every resume, manual or automatic, passed to insertTrackPoint with the next stored
     * point and then cleared, so only that first point after a pause opens a new segment.
     */
    private boolean _new_segment = false;
    private final Handler _handler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself only while a track is open, so the loop ends at the first tick after
     * _track_id returns to -1 even if a post is still pending.
     */
    private final Runnable _tick = new Runnable() {
        @Override
        public void run() {
            if (isRecording()) {
                _announcer.run(TrackRecordingService.this);
                _handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * Each query answers false or 0 and each command does nothing when no track is open, so
     * callers never reach _trainer, which is null before the first track.
     */
    private final ITrackRecordingService.Stub _binder = new ITrackRecordingService.Stub() {
        @Override
        public boolean isRecording() {
            return TrackRecordingService.this.isRecording();
        }

        @Override
        public boolean isPause() {
            return isRecording() && _trainer.getPauseUtil().currentOnPause();
        }

        @Override
        public void pauseOn() {
            if (isRecording()) {
                _trainer.pauseOn(false);
            }
        }

        @Override
        public void pauseOff() {
            if (isRecording()) {
                _trainer.pauseOff(false);
                // The next stored point starts a new segment, so the way covered while paused is
                // not joined to the track.
                _new_segment = true;
            }
        }

        @Override
        public boolean autoPause() {
            return isRecording() && _trainer.getPauseUtil().onAutoPause();
        }

        @Override
        public long getPauseTotalTime() {
            return isRecording() ? _trainer.getPauseUtil().getTotalPauseTime() : 0;
        }

        @Override
        public long getPauseStartTime() {
            return isRecording() ? _trainer.getPauseUtil().getPauseAt() : 0;
        }

        @Override
        public long getRecordingTrackId() {
            // Gives -1 when no track is open.
            return _track_id;
        }

        @Override
        public void endCurrentTrack() {
            TrackRecordingService.this.endCurrentTrack();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        _pref = new MwPref(this);
        _provider_util = MyTracksProviderUtils.Factory.get(this);
        _location_manager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording leaves the open track alone instead of creating another
        // row.
        if (!isRecording()) {
            startNewTrack();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public void onDestroy() {
        // Returns at once when the binder already ended the track, so the track is closed only
        // once.
        endCurrentTrack();
        super.onDestroy();
    }

    public boolean isRecording() {
        return _track_id != -1;
    }

    public Trainer getTrainer() {
        return _trainer;
    }

    private void startNewTrack() {
        _trainer = new Trainer(this, _pref);
        _trainer.setTrainer();
        VoicePrompt.setVolume(_pref.getWorkoutVoiceVolume());

        _track = new Track();
        _track.setName(_pref.getWorkoutTypeStr());
        _track.setCategory(String.valueOf(_pref.getGPSWorkoutTypeSelected()));
        _track.setStartTime(System.currentTimeMillis());
        // Read after setTrainer because the mode comes from the trainer's lap settings: lap mode
        // on with lap type 2 gives mode 1, any other combination gives 0.
        _track.setRunTrackMode(_trainer.lapMode() && _trainer.lapType() == 2 ? 1 : 0);
        _provider_util.insertTrack(_track);
        // The id is read after insertTrack; from here isRecording() is true and the binder starts
        // answering from _trainer.
        _track_id = _track.getId();
        _new_segment = false;

        _trainer.newTrack(this);

        _announcer = new SafeStatusAnnouncerTask(this);
        _announcer.start();
        _handler.postDelayed(_tick, TICK_MS);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for a GPS fix at most every 1000 ms with no minimum distance, delivered on the
            // main looper like the tick.
            _location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        } else {
            Log.e(TAG, "no location permission, the track stays empty");
        }

        Intent workout = new Intent(this, WorkoutActivity.class);
        workout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification goes up before the workout screen opens; without GPS permission both
        // still appear.
        startForeground(NOTIFICATION_ID, buildNotification(workout));
        startActivity(workout);
    }

    /**
     * On Android O and newer the low-importance channel is created the first time only; the
     * ongoing notification reopens the workout screen through an immutable PendingIntent.
     */
    private Notification buildNotification(Intent workout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            }
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, workout, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.workout))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    private void endCurrentTrack() {
        // Returns early when nothing is open, so a call from the binder followed by one from
        // onDestroy is harmless.
        if (!isRecording()) {
            return;
        }
        // GPS, tick and announcer stop first, so no fix or tick arrives while the final totals are
        // written.
        _location_manager.removeUpdates(this);
        _handler.removeCallbacks(_tick);
        _announcer.shutdown();

        // The pause total is read before endTrack and subtracted from the trip time: 1,800,000 ms
        // since the start with 300,000 ms paused stores 1,500,000 ms.
        long pause_total = _trainer.getPauseUtil().getTotalPauseTime();
        _trainer.endTrack();
        _track.setStopTime(System.currentTimeMillis());
        _track.setTotalTime(_trainer.getTripStat().getTotalTime() - pause_total);
        _provider_util.updateTrack(_track);
        _trainer.onDestroy();

        // From here isRecording() is false; stopForeground(true) also removes the notification.
        _track_id = -1;
        stopForeground(true);
    }

    /**
     * Keeps the fix when the pause rules take it and the trainer counts it; a kept fix becomes a
     * track point and refreshes the track's totals.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (isRecording() && _trainer.getPauseUtil().autoPause(location)) {
            recordLocation(location);
        }
    }

    private void recordLocation(Location location) {
        // Shared by onLocationChanged and goodLocation; the trainer decides whether the fix counts
        // and whether it opens a lap.
        Trainer.AddLocationRetValue ret = _trainer.addLocation(location);
        if (!ret.keep_this_location) {
            return;
        }
        MyLocation point = new MyLocation(location);
        point.setLap(ret.is_lap_start);
        _provider_util.insertTrackPoint(point, _track_id, 0, 0, _new_segment);
        _new_segment = false;

        // The stop time follows the fix time, so the row always shows the last stored point even
        // if the service dies before endCurrentTrack.
        _track.setStopTime(location.getTime());
        // Same sum as at the end, with the pause total as it stands now: 600,000 ms since the
        // start with 120,000 ms paused gives 480,000 ms.
        _track.setTotalTime(_trainer.getTripStat().getTotalTime() - _trainer.getPauseUtil().getTotalPauseTime());
        _track.setTotalDistance(_trainer.getTripStat().getTotalDistance());
        _track.setAvgSpeed(_trainer.getTripStat().getAverageSpeed());
        _track.setLapCount(_trainer.getFinishLapCount());
        RunTrackBeacon beacon = _trainer.getRunTrackBeacon();
        // Beacons are written only for a track in run-track mode 1, and only once the trainer's
        // beacon reports itself fixed.
        if (_track.getRunTrackMode() == 1 && beacon.isFixed()) {
            _track.setBeacon1(beacon.getBeacon1Lat(), beacon.getBeacon1Lon());
            _track.setBeacon2(beacon.getBeacon2Lat(), beacon.getBeacon2Lon());
        }
        _provider_util.updateTrack(_track);
    }

    /**
     * Automatic pauses pass true where the binder's manual calls pass false.
     */
    @Override
    public void autoPauseOn() {
        _trainer.pauseOn(true);
    }

    @Override
    public void autoPauseOff() {
        _trainer.pauseOff(true);
        // An automatic resume opens a new segment just as a manual one does.
        _new_segment = true;
    }

    @Override
    public void goodLocation(Location l) {
        // Stores the fix handed back by the pause rules without asking them again.
        recordLocation(l);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
