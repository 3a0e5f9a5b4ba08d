/*
 * Asks the user API for downloadable firmware version data on a background thread and delivers the
 * parsed JSON response to a callback. The endpoint depends on the name of Consts.targetDevice. Any
 * failure leaves the result null, and in that case the callback is not invoked at all.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetDownloadFwVersionTask extends AsyncTask<Void, Void, JSONObject> {
    private Context context;

    // Define Listener
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(JSONObject result);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetDownloadFwVersionTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject retJo = null;
        try {
            MWMainActivity homeActivity = (MWMainActivity) context;
            MwPref pref = homeActivity.getPref();
            if (pref != null) {
                MwUser mw = new MwUser(pref);
                MwBase.RetVal retVal = null;
                // Example: a target device named "MW3 Watch" uses getDownloadFwVersionMW3. A null
                // target, an empty name or any other name falls back to getDownloadFwVersion.
                if (Consts.targetDevice != null && !TextUtils.isEmpty(Consts.targetDevice.getName()) && TextUtils.equals(Consts.targetDevice.getName(), "MW3 Watch")) {
                    retVal = mw.getDownloadFwVersionMW3();
                } else {
                    retVal = mw.getDownloadFwVersion();
                }
                if (retVal.isOK()) {
                    // A body that is not valid JSON throws here; the outer catch handles it and
                    // the result stays null.
                    retJo = new JSONObject(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retJo;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Null results are filtered out, so a listener gets no call on failure and cannot tell
        // failure apart from a task that has not yet finished.
        if (callback != null && result != null) {
            callback.onFinish(result);
        }
    }
}
