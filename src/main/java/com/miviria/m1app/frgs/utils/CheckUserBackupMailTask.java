/*
 * Calls the backup-mail check endpoint through MwUser in the background. It reports to an optional
 * callback only whether the call returned OK. The reply body is not inspected.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class CheckUserBackupMailTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public CheckUserBackupMailTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bFlag = false;
        try {
            // The context must be MWMainActivity; a failed cast is caught and yields false.
            MwPref pref = ((MWMainActivity)this.mContext).getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal val = mwUser.checkUserBackupMail();
                // Only the OK status decides the result; the reply content plays no part.
                if (val.isOK()) {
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
        // Runs on the main thread, and only when a callback has been set.
        if (callback != null)
            callback.onFinish(result);
    }

    public interface TaskCallback {
        void onFinish(boolean result);
    }
}
