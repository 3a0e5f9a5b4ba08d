/*
 * Checks a phone verification code through MwUser.verifyPhoneCode and passes the outcome and a
 * server error message to the callback. The reply is parsed only on failure, to read
 * "phone_verify_error_msg". On success, or when that field is absent or the reply does not parse,
 * the message keeps its initial value. The Context must be an MWMainActivity.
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

public class VerifyPhoneCodeTask extends AsyncTask<Void, Void, Boolean>
{
    private Context mContext;
    private String phoneNumber;
    private String verifyCode;
    /**
     * Starts non-null, so the callback always receives a string rather than null.
     */
    private String debugMsg = "";
    public interface TaskCallback {
        void onFinish(boolean result, String errorMsg);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public VerifyPhoneCodeTask(Context ctx, String ph, String code) {
        mContext = ctx;
        phoneNumber = ph;
        verifyCode = code;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean rt = false;
        try {
            // A failed cast or missing preferences leaves rt false and debugMsg at its initial
            // value.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if(pref != null)
            {
                MwUser api = new MwUser(pref);
                MwBase.RetVal re = api.verifyPhoneCode(phoneNumber, verifyCode);
                if(re.isOK())
                {
                    rt = true;
                }
                else
                {
                    // Only failed replies are parsed, since only they are expected to carry the
                    // error field.
                    try {
                        JSONObject echoobj = new JSONObject(re.ret_str);
                        if(!echoobj.isNull("phone_verify_error_msg")) {
                            debugMsg = echoobj.getString("phone_verify_error_msg");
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
            callback.onFinish(result, debugMsg);
        }
    }
}
