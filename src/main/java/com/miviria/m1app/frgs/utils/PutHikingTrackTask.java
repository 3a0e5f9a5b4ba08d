/*
 * Uploads a hiking track file under a given name on a background thread and reports whether the
 * server accepted it through TaskCallback.onFinish on the UI thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class PutHikingTrackTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "PutHikingTrackTask";

    private Context mContext;
    private TaskCallback callback = null;

    private String filePath;
    private String trackName;

    public interface TaskCallback {
        public void onFinish(boolean result);
    }

    /**
     * Named setupTaskCallback here, unlike setTaskCallback in most other tasks of this package.
     */
    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public PutHikingTrackTask(Context context, String filePath, String trackName) {
        mContext = context;
        this.filePath = filePath;
        this.trackName = trackName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                // filePath and trackName go to MwUser.putHikingTrack unchanged; a non-OK reply, a
                // null pref or any exception, including a failed MWMainActivity cast, gives false.
                MwBase.RetVal retVal = new MwUser(mwPref).putHikingTrack(filePath, trackName);
                if (retVal.isOK()) {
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

        if (this.callback != null) {
            this.callback.onFinish(result);
        }
    }
}
