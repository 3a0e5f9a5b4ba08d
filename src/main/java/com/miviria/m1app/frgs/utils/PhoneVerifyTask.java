/*
 * Queries the server for the user's phone verification state on a background thread and reports it
 * to TaskCallback on the UI thread. doInBackground fills verifyState and phoneNumber from the JSON
 * reply, and onPostExecute passes them to onFinish together with the success flag.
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

public class PhoneVerifyTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TaskCallback callback = null;

    public interface TaskCallback {
        public void onFinish(boolean result, int verify_state, String phone);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public PhoneVerifyTask(Context context) {
        this.mContext = context;
    }

    /**
     * These defaults reach onFinish whenever the reply lacks a field, cannot be parsed, or the
     * request fails.
     */
    private String phoneNumber = "";
    private int verifyState = 0;

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwBase.RetVal retVal = new MwUser(mwPref).checkPhoneVerify();
                if (retVal.isOK()) {
                    try {
                        // A JSON error is only logged and the task still returns true with the
                        // defaults, so success means the request was accepted, not that the fields
                        // were read.
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if (jsonObject.isNull("isVerify") == false) {
                            verifyState = jsonObject.getInt("isVerify");
                        }
                        if (jsonObject.isNull("phone") == false) {
                            phoneNumber = jsonObject.getString("phone");
                        }
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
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
            this.callback.onFinish(result, verifyState, phoneNumber);
        }
    }
}
