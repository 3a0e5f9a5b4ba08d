/*
 * Marks one notification as viewed on the server by passing its id to MwNotify from a worker
 * thread. The raw AsyncTask type takes and returns plain Objects. Since there is no onPostExecute,
 * the caller gets no result, and any exception is only logged.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwNotify;
import com.miviria.m1app.utils.prefs.MwPref;

public class SetNotificationViewedTask extends AsyncTask {
    Context context;
    /**
     * Passed as is to setNotifyViewed; it is not checked or converted here.
     */
    String notificationId;

    public SetNotificationViewedTask(Context context, String notificationId){
        this.context = context;
        this.notificationId = notificationId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            MWMainActivity act = (MWMainActivity) context;
            MwPref pref = act.getPref();
            MwNotify mw = new MwNotify(pref);
            mw.setNotifyViewed(notificationId);
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return null;
    }
}
