/*
 * Fetches one mission's details off the main thread and passes the raw reply text to a callback.
 * doInBackground takes the preferences from the hosting MWMainActivity, asks MwUser for the
 * mission and keeps the reply in ret_str. onPostExecute then hands the success flag and that text
 * to the callback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetMissionTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String missionId;
    /**
     * Set only when the server call reports OK; on any failure the callback receives null here.
     */
    private String ret_str;
    private TaskCallback callback;

    public GetMissionTask(Context context, String missionId) {
        callback = null;
        this.mContext = context;
        this.missionId = missionId;
    }

    public void setupTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        try {
            MwPref mwpref = ((MWMainActivity) mContext).getPref();

            if (mwpref != null) {
                MwUser m_user = new MwUser(mwpref);
                MwBase.RetVal retval = m_user.getMissionInfo(missionId);
                if (retval.isOK()) {
                    result = true;
                    ret_str = retval.ret_str;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);

        if (callback != null)
            callback.onFinish(b, ret_str);
    }

    public interface TaskCallback {
        void onFinish(boolean mIsOK, String ret_str);
    }
}
