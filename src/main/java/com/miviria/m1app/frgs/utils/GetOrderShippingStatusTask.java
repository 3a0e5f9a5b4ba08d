/*
 * Requests one order's shipping status in the background and passes the raw reply text to a
 * callback without parsing it. doInBackground calls MwMall with orderId, and onPostExecute reports
 * the success flag and the text on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetOrderShippingStatusTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private long orderId;
    /**
     * Holds the unparsed reply only after an OK result; otherwise it stays null, so a false flag
     * always comes with null text.
     */
    private String response;
    private TaskCallback callback = null;

    public GetOrderShippingStatusTask(Context mContext, long orderId) {
        this.mContext = mContext;
        this.orderId = orderId;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;

        try {
            // The cast needs the context to be an MWMainActivity; otherwise it throws and the
            // catch makes the task report false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();

            if (mwPref != null) {
                MwMall mwMall = new MwMall(mwPref);
                MwBase.RetVal ret_val = mwMall.getOrderShippingStatus(orderId);
                if (ret_val.isOK()) {
                    result = true;
                    this.response = ret_val.ret_str;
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
        if (callback != null)
            callback.onFinish(result, response);
    }

    public interface TaskCallback {
        void onFinish(boolean result, String response);
    }

}
