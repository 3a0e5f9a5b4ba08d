/*
 * Applies a coupon number to the cart in the background and, on failure, pulls a server error
 * message out of the reply. doInBackground calls MwMall.setCouponInCart with the activity's
 * MwPref. Success sets the flag, while failure parses the reply text as JSON looking for
 * error_msg. onPostExecute passes the flag and that message to the callback on the main thread.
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

public class SetCouponInCartTask extends AsyncTask<Void, Void, Boolean> {
    private TaskCallback callback = null;
    private Context mContext;
    private String couponNumber;
    /**
     * Stays null on success. On failure it also stays null when the reply is not JSON, lacks
     * error_msg or holds null there.
     */
    private String message;

    public SetCouponInCartTask(Context context, String couponNumber) {
        mContext = context;
        this.couponNumber = couponNumber;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        public void onFinish(boolean isResult, String msg);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwMall mwMall = new MwMall(pref);

                MwBase.RetVal retVal = mwMall.setCouponInCart(couponNumber);
                if (retVal.isOK()) {
                    result = true;
                } else {

                    JSONObject jsonObj = null;

                    try {
                        // A JSONException from a malformed reply is caught just below and leaves
                        // message null. Any other exception falls to the outer catch, with result
                        // still false.
                        jsonObj = new JSONObject(retVal.ret_str);

                        if (!jsonObj.isNull("error_msg")) {
                            message = jsonObj.getString("error_msg");
                        }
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
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            // A caller can show msg when it is non-null. A null pref or a thrown exception gives
            // false with a null message.
            callback.onFinish(result, message);
        }
    }
}
