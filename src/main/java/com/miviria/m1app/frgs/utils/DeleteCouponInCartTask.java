/*
 * Removes a coupon from the mall cart on a worker thread and reports the outcome, together with
 * the server's error message, to an optional TaskCallback. doInBackground fills message only on a
 * failed reply, and onPostExecute passes it on unchanged.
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

public class DeleteCouponInCartTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * message stays null on success, and also when a failed reply has no error_msg.
     */
    private String couponNumber, message;

    private DeleteCouponInCartTask.TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, String message);
    }

    public DeleteCouponInCartTask(Context context, String couponNumber) {
        this.mContext = context;
        this.couponNumber = couponNumber;
    }

    public void setTaskCallback(DeleteCouponInCartTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal ret = mwMall.deleteCouponInCart(couponNumber);
                if (ret.isOK()) {
                    result = true;
                } else {
                    // The body of a failed reply is parsed for error_msg; a body that is not JSON
                    // is printed and leaves message null.
                    try {
                        JSONObject jsonObject = new JSONObject(ret.ret_str);
                        if (!jsonObject.isNull("error_msg")) {
                            message = jsonObject.getString("error_msg");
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
            // message may be null whether result is true or false, so result decides the outcome.
            callback.onFinish(result, message);
        }
    }
}
