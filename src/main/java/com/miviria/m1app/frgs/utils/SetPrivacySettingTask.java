package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Sends a privacy setting value to the server through MwUser on a worker thread and reports
 * whether it succeeded to an optional callback on the UI thread. The result is true only when the
 * request returns OK. A missing preference object, a context that is not an MWMainActivity, or any
 * exception gives false.
 */
public class SetPrivacySettingTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Passed unchanged to setPrivacySetting; no range check is made here.
     */
    private int type;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetPrivacySettingTask(Context context, int type) {
        super();
        mContext = context;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                if (mwUser.setPrivacySetting(type).isOK()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs on the UI thread, and only if a callback was set before the task finished.
        if (callback != null)
            callback.onFinish(result);
    }

    public interface TaskCallback {
        void onFinish(boolean result);
    }
}
