/*
 * Fetches the user's extra info and stores the raw reply string in MwPref, then reports only a
 * success flag to an optional callback on the UI thread. The data is not passed to the callback;
 * after onFinish(true) it can be read back from the pref.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetUserExtraInfoTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetUserExtraInfoTask.class.getSimpleName();
    private Context mContext;
    public interface TaskCallback {
        public void onFinish(boolean result);
    }
    private TaskCallback callback = null;

    public GetUserExtraInfoTask(Context context) {
        mContext = context;
    }

    public void setupTaskCallback(TaskCallback cb)
    {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        // Any exception, including a failed cast when the context is not an MWMainActivity, is
        // caught and reported as false.
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser user = new MwUser(pref);
                MwBase.RetVal ret = user.getUserExtraInfo();
                if (ret.isOK()) {
                    result = true;
                    // Only a successful call overwrites the stored string, so after a failure the
                    // earlier value stays in the pref.
                    pref.setUserExtraInfoStr(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected  void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null)
        {
            callback.onFinish(result);
        }
    }
}
