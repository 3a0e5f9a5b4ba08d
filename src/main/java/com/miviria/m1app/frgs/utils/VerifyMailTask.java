/*
 * Asks the server to verify an email address through MwUser.verifyMail. On success it pulls the
 * "uid" field from the JSON reply. The outcome and uid reach the callback on the main thread. uid
 * stays null when the request fails, when the field is missing or JSON null, or when the reply
 * does not parse.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMailTask extends AsyncTask<Void, Void, Boolean>
{
    private Context mContext;
    private String email;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private String uid;
    public interface TaskCallback {
        void onFinish(boolean result, String uid);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public VerifyMailTask(Context ctx, String email) {
        mContext = ctx;
        this.email = email;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean rt = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if(pref != null)
            {
                MwUser api = new MwUser(pref);
                MwBase.RetVal re = api.verifyMail(email);
                if(re.isOK())
                {
                    rt = true;
                    // A reply that cannot be parsed still counts as success, because rt is already
                    // true; only uid stays unset.
                    try {
                        JSONObject echoobj = new JSONObject(re.ret_str);
                        // isNull is true for both a missing key and a JSON null, so getString is
                        // reached only when a value exists.
                        if(!echoobj.isNull("uid")) {
                            uid = echoobj.getString("uid");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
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
            callback.onFinish(result, uid);
        }
    }
}
