/*
 * Fetches the owner's user info and stores the raw reply string in MwPref through setOwnerInfoStr,
 * then reports only a success flag to an optional callback on the UI thread. Listeners read the
 * data back from the pref after onFinish(true).
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetUserInfoTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetUserInfoTask.class.getSimpleName();
    private Context mContext;
    public interface TaskCallback {
        public void onFinish(boolean result);
    }
    private TaskCallback callback = null;

    public GetUserInfoTask(Context context) {
        mContext = context;
    }

    public void setupTaskCallback(TaskCallback cb)
    {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        // Catches all exceptions, including a ClassCastException when the context is not an
        // MWMainActivity, so failures appear only as false.
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser user = new MwUser(pref);
                MwBase.RetVal ret = user.getUserInfo();
                if (ret.isOK()) {
                    result = true;
                    // A failed request leaves the previously stored owner info in place.
                    pref.setOwnerInfoStr(ret.ret_str);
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
