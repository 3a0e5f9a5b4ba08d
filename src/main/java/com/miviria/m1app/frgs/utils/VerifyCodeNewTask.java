/*
 * Checks an emailed verification code with the server through MwUser.verifyCode in the background.
 * On the main thread it hands the outcome and the server's raw reply to the callback.
 * doInBackground stores the reply in res, and onPostExecute, which AsyncTask runs afterwards,
 * reads it.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class VerifyCodeNewTask extends AsyncTask<Void, Void, Boolean>
{
    private Context mContext;
    private String email;
    private String vcode;
    /**
     * Stays null when preferences are null or an exception is thrown before the call returns.
     * Otherwise it is set on failure as well as on success.
     */
    private String res;
    public interface TaskCallback {
        void onFinish(boolean result, String response);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public VerifyCodeNewTask(Context ctx, String email, String code) {
        mContext = ctx;
        this.email = email;
        this.vcode = code;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean rt = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            // With no preferences, no request is made and the result is false.
            if(pref != null)
            {
                MwUser api = new MwUser(pref);
                MwBase.RetVal re = api.verifyCode(email, vcode);
                if(re.isOK())
                {
                    rt = true;
                }
                res = re.ret_str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(callback != null) {
            callback.onFinish(result, res);
        }
    }
}
