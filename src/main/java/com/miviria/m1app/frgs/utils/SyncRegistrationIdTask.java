/*
 * Sends a registration ID to the server through MwUser on a background thread and only logs the ID
 * and the server's reply text. Nothing is returned to the caller and there is no callback, so the
 * outcome is visible only in the log.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

// Save the registration ID to the server.
public class SyncRegistrationIdTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = SyncRegistrationIdTask.class.getSimpleName();

    private Context mContext;
    private String mRegistrationId;

    public SyncRegistrationIdTask(Context context, String mRegistrationId) {
        mContext = context;
        this.mRegistrationId = mRegistrationId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // mContext must be an MWMainActivity; this method has no try/catch, so a failed cast or an
        // exception from the call is not caught here.
        MwPref pref = ((MWMainActivity)mContext).getPref();
        if (pref != null) {
            MwBase.RetVal retVal = new MwUser(pref).syncRegistrationId(mRegistrationId);
            Log.e(TAG, "syncRegistrationId: " + mRegistrationId);
            Log.e(TAG, "syncRegistrationId result: " + retVal.ret_str);
        }

        return null;
    }
}
