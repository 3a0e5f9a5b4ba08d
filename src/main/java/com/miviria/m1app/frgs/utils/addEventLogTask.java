/*
 * Posts one event name and message to the server through MwRecord.AddEventLog in the background.
 * It takes the preferences directly, so no activity cast is involved. The result is true only when
 * the server reports success, but no callback is made and onPostExecute adds nothing to the base
 * class, so the outcome is not passed on.
 */
package com.miviria.m1app.frgs.utils;

import android.os.AsyncTask;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.utils.prefs.MwPref;

public class addEventLogTask extends AsyncTask<Void, Void, Boolean>
{
    String _event, _msg;
    MwPref _pref;
    public addEventLogTask(MwPref pref, String event, String msg)
    {
        _pref = pref;
        _event = event;
        _msg = msg;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            // Null preferences return false without sending a request.
            if(_pref != null)
            {
                MwRecord api = new MwRecord(_pref);
                MwBase.RetVal re = api.AddEventLog(_event, _msg);
                if(re.isOK()){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
