/*
 * Deletes a hiking track by id through the user API on a worker thread and reports success to an
 * optional TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class DeleteHikingTrackTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DeleteHikingTrackTask";
    private String trackId;

    private Context mContext;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result);
    }

    public DeleteHikingTrackTask(Context context, String trackId) {
        this.mContext = context;
        this.trackId = trackId;
    }

    /**
     * Registers the callback, which must be set before the task finishes for onFinish to be
     * called.
     */
    public void setupTaskCallback(DeleteHikingTrackTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // Assumes the context is an MWMainActivity; a failed cast, a null pref or a failed
            // reply each return false.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal ret = mwUser.deleteHikingTrack(trackId);
                if (ret.isOK()) {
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
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
