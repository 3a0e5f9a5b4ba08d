/*
 * Sends the device ID and secret key held in a GomoreInfo to the server through MwUser on a
 * background thread. The outcome is reported as a boolean to an optional TaskCallback on the UI
 * thread. The context must be an MWMainActivity, whose preferences build the MwUser request.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.util.Log;

import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.GomoreInfo;
import com.miviria.m1app.utils.prefs.MwPref;

public class LogGomoreLicenseTask extends android.os.AsyncTask<Void, Void, Boolean> {
    private android.content.Context mContext;
    private TaskCallback callback = null;
    private GomoreInfo gomoreInfo;
    private static final java.lang.String TAG = LogGomoreLicenseTask.class.getSimpleName();

    public LogGomoreLicenseTask( Context context , GomoreInfo info) {
        super();
        this.mContext = context;
        this.gomoreInfo = info;

    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean isSuccess = false;

        try {
            MwPref prefs = ((com.miviria.m1app.MWMainActivity) mContext).getPref();
            if (prefs != null) {
                MwUser mwUser = new com.miviria.m1app.connects.mwapiv1.MwUser(prefs);
                // Without a device ID no request is made and the result stays false. A null
                // gomoreInfo throws a NullPointerException here, which the catch below absorbs.
                if (gomoreInfo.getDeviceId() != null) {
                    com.miviria.m1app.connects.mwapiv1.MwBase.RetVal ret =
                            mwUser.logGomoreLicense(gomoreInfo.getDeviceId(), gomoreInfo.getSecretKey());
                    if (ret.isOK())
                        isSuccess = true;
                } else {
                    Log.e(TAG, "logGomoreLicense deviceId null!");
                }
                }
            }catch (Exception e){
                e.printStackTrace();
        }
        // True only when preferences existed, a device ID was present and the server reported OK.
        return isSuccess;

    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // The callback is optional. It is set through setupTaskCallback, which must be called
        // before the task completes.
        if (callback != null)
            callback.onFinish(isSuccess);

    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess);
    }

}
