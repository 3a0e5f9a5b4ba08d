/*
 * Asks the server through MwUser for a sync status number and hands it, with a success flag, to an
 * optional callback. The status is read from the JSON reply in the background. onPostExecute
 * delivers both values on the main thread. Success reflects only the request, not whether the
 * status field was present.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckEpsonTrainingTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = CheckEpsonTrainingTask.class.getSimpleName();
    private Context mContext;

    /**
     * Stays 0 when the call fails, the reply is not JSON, or the field is null or absent, so
     * callers cannot tell those cases from a real 0 by this value alone.
     */
    private long syncStatus = 0L;
    private TaskCallback callback = null;

    public CheckEpsonTrainingTask(Context context) {
        this.mContext = context;
    }

    public void setCheckCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bFlag = false;
        try {
            MwPref pref = ((MWMainActivity)this.mContext).getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal val = mwUser.checkEpsonTraining();
                if (val.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(val.ret_str);
                        if (!jsonObject.isNull("sync_epson")) {
                            // getLong accepts a number or a numeric string; any other value throws
                            // JSONException, which is caught below and leaves 0.
                            syncStatus = (jsonObject.getLong("sync_epson"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Set even when parsing failed, because success depends only on the request
                    // result.
                    bFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onCheckFinish(result, syncStatus);
    }

    public interface TaskCallback {
        void onCheckFinish(boolean bResult, long status);
    }
}
