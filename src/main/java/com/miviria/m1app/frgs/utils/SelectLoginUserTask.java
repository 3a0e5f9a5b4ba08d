/*
 * Sends a login-user selection made of uid, email and vcode to the server in the background, and
 * reports only success or failure. doInBackground builds an MwUser from the activity's MwPref and
 * calls selectLoginUser. onPostExecute gives the boolean to the TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class SelectLoginUserTask extends AsyncTask<Void, Void, Boolean> {

    private TaskCallback callback = null;
    private Context mContext;

    private String uid;
    private String email;
    private String vcode;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SelectLoginUserTask(Context context, String uid, String email, String vcode) {
        mContext = context;
        this.uid = uid;
        this.email = email;
        this.vcode = vcode;
    }

    public interface TaskCallback {
        public void onFinish(boolean isResult);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {
            // The cast requires an MWMainActivity. A ClassCastException lands in the catch below
            // and the result stays false.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwUser mwUser = new MwUser(pref);

                MwBase.RetVal retVal = mwUser.selectLoginUser(uid, email, vcode);
                if (retVal.isOK()) {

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
            // Nothing else from the reply reaches the caller. false covers a null pref, a rejected
            // request or an exception.
            callback.onFinish(result);
        }
    }
}
