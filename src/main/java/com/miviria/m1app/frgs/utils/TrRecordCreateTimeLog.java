/*
 * Sends a record log entry stamped with the current time and the app version, and on success
 * stores that time on the track as its check timestamp. Zero signals failure, so the track is
 * updated only after an accepted request, and only if it is still reachable through the weak
 * reference.
 */
package com.miviria.m1app.frgs.utils;

import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class TrRecordCreateTimeLog extends AsyncTask<Void, Void, Long> {
    MwPref _pref;
    final WeakReference<Track> _track_ref;

    public TrRecordCreateTimeLog(MwPref pref, Track track) {
        _pref = pref;
        _track_ref = new WeakReference<Track>(track);
    }

    @Override
    protected Long doInBackground(Void... voids) {
        try {
            if(_pref != null) {
                Time time = new Time();
                time.setToNow();

                long now = time.toMillis(false);

                MwRecord mwr = new MwRecord(_pref);

                MwBase.RetVal ret = mwr.createRecordLog(now, _pref.getAppVersion(), null);

                if (ret.isOK()) {
                    return now;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Never null, so the unboxing comparison in onPostExecute cannot throw.
        return 0L;
    }

    @Override
    protected void onPostExecute(final Long ck_time_stamp) {
        super.onPostExecute(ck_time_stamp);

        if(ck_time_stamp > 0) {
            Track tr = _track_ref.get();

            if(tr != null) {
                tr.setCkTimeStamp(ck_time_stamp);
            }
        }
    }
}
