/*
 * Tells the server, on a worker thread, to record the current login time for the user of the
 * hosting MWMainActivity. It returns no result and gives no callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class SetLoginTimeTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SetLoginTimeTask";
    private Context mContext;

    public SetLoginTimeTask(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

            // There is no try block here, so a failed cast or a failed request is not caught in
            // this method.
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                // The result of isOK() is discarded; the call is made only for its effect on the
                // server.
                mwUser.setLoginTime().isOK();
            }

        return null;
    }
}
