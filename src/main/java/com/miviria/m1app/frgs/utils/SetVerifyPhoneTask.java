/*
 * Asks the server to verify a phone number for the current user in the background, and reports
 * success plus an error message to a callback on the UI thread. On failure, doInBackground tries
 * to read phone_verify_error_msg from the reply text and keeps it in debugMsg. onPostExecute then
 * passes that message with the result.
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

// Set verify phone Number task
public class SetVerifyPhoneTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        public void onFinish(boolean success, String debug_msg);
    }

    private SetVerifyPhoneTask.TaskCallback callback = null;
    private Context mContext;
    private String phoneNumber;
    /**
     * Starts empty and stays empty on success; only a failed call whose reply carries
     * phone_verify_error_msg fills it, and it is passed to the callback in either case.
     */
    private String debugMsg = "";

    public void setTaskCallback(SetVerifyPhoneTask.TaskCallback callbackFunction) {
        this.callback = callbackFunction;
    }

    public SetVerifyPhoneTask(Context context, String phoneNumber) {
        mContext = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwBase.RetVal retVal = new MwUser(pref).setVerifyPhone(phoneNumber);
                if (retVal.isOK())
                    result = true;
                else {
                    try {
                        // On failure, the reply text ret_str is parsed as JSON; if it is not valid
                        // JSON, the JSONException is logged, debugMsg stays empty and the task
                        // still returns false.
                        JSONObject json = new JSONObject(retVal.ret_str);
                        // isNull is true both when the key is absent and when its value is JSON
                        // null, so either case leaves the message empty.
                        if (!json.isNull("phone_verify_error_msg"))
                            debugMsg = json.getString("phone_verify_error_msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean o) {
        super.onPostExecute(o);

        if (callback != null)
            callback.onFinish(o.booleanValue(), debugMsg);
    }
}
