/*
 * Sends a new state value for a record log entry, identified by its timestamp, through MwRecord in
 * the background. It takes the preferences object directly rather than a context, so it can run
 * without an activity. Its result is not delivered to any callback.
 */
package com.miviria.m1app.frgs.utils;

import android.os.AsyncTask;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.utils.prefs.MwPref;

public class ChangeStateRecLog extends AsyncTask<Void, Void, Boolean> {
    MwPref _pref;
    int _state;
    long _tr_time_stamp;

    public ChangeStateRecLog (MwPref pref, long tr_time_stamp, int state)
    {
        _pref = pref;
        _tr_time_stamp = tr_time_stamp;
        _state = state;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bFlag = false;
        try {
            // A null preferences object skips the request and yields false.
            if (_pref != null) {
                MwRecord mwRec= new MwRecord(_pref);
                MwBase.RetVal val = mwRec.ChangeStateRecLog(_tr_time_stamp, _state);
                if (val.isOK()) {
                    bFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bFlag;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Nothing is done after completion, so the flag is only visible through AsyncTask.get().
        super.onPostExecute(aBoolean);

    }
}
