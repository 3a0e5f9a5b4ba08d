/*
 * Calls fbLogout through MwLogin on a background thread and reports whether the server accepted
 * the logout to an optional TaskCallback. The context must be an MWMainActivity, because its
 * preferences build the MwLogin request.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;

public class LogoutTask extends android.os.AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private LogoutTask.TaskCallback callback = null;
    private static final String TAG = LogoutTask.class.getSimpleName();

    public LogoutTask(Context context)
    {
        mContext = context;
    }

    public void setTaskCallback(com.miviria.m1app.frgs.utils.LogoutTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Remains false when preferences are null, the server reports failure, or an exception is
        // thrown.
        boolean success = false;
        try {
            com.miviria.m1app.utils.prefs.MwPref prefs = ((com.miviria.m1app.MWMainActivity) mContext).getPref();
            if (prefs != null) {
                com.miviria.m1app.connects.mwapiv1.MwLogin mwLogin = new com.miviria.m1app.connects.mwapiv1.MwLogin(prefs);

                com.miviria.m1app.connects.mwapiv1.MwBase.RetVal ret = mwLogin.fbLogout();

                if (ret.isOK()) {
                    success = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // Called on the UI thread only if a callback was registered before the task finished.
        if (callback != null)
            callback.onFinish(isSuccess);
    }

    public interface TaskCallback {
        /**
         * Takes a boxed Boolean. The value passed here comes from doInBackground's primitive
         * result and is never null.
         */
        void onFinish(Boolean isSuccess);
    }

}
