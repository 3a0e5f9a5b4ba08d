/*
 * Fetches the user's coupon count from the mall API on a background thread and hands it to a
 * callback on the UI thread. doInBackground reads the preferences from the hosting MWMainActivity,
 * calls getMyCoupons and stores the parsed count in a field. onPostExecute later passes that
 * field, together with the success flag, to the callback. The constructor's context must be an
 * MWMainActivity; any other context makes the cast throw, the exception is caught, and the task
 * reports false.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCouponCountTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Stays 0 when the request fails, when "coupon_count" is absent or null, or when the body is
     * not valid JSON, so the callback then receives 0.
     */
    private int couponCount = 0;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, int couponCount);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetCouponCountTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bOK = false;
        try {
            MWMainActivity homeActivity = (MWMainActivity) mContext;
            MwPref pref = homeActivity.getPref();
            if (pref != null) {
                MwMall mw = new MwMall(pref);
                MwBase.RetVal retVal = mw.getMyCoupons();
                if (retVal.isOK()) {
                    // The flag is set before parsing, so a successful response whose body is not
                    // valid JSON still reports true, with a count of 0.
                    bOK = true;
                    try {
                        JSONObject retJo = new JSONObject(retVal.ret_str);
                        if (!retJo.isNull("coupon_count")) {
                            couponCount = retJo.getInt("coupon_count");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bOK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // With no callback the result is dropped; the callback only has to be set before the task
        // completes, because it is read here on the UI thread.
        if (callback != null) {
            callback.onFinish(result, couponCount);
        }
    }
}
