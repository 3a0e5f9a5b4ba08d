package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Sends the user's chosen sport mode to the server through MwUser on a worker thread and reports
 * whether the request returned OK to an optional callback on the UI thread. Any exception, or a
 * missing preference object, gives false.
 */
public class SetSportModeTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Passed unchanged to setUserSportMode; its allowed values are not checked here.
     */
    private int sportMode;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetSportModeTask(Context context, int sportMode) {
        super();
        mContext = context;
        this.sportMode = sportMode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                // Only an OK result counts as success; nothing from the response body is kept.
                if (mwUser.setUserSportMode(sportMode).isOK()) {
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
