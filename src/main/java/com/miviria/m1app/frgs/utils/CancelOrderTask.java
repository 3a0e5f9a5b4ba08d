/*
 * Cancels an order with a reason through MwMall in the background. An optional callback is told on
 * the main thread whether the server accepted the request. The reply body is ignored.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

public class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {
    private long orderId;
    private String reason;
    private Context context;

    private TaskCallback callback = null;

    public CancelOrderTask(Context context, long orderId, String reason) {
        this.context = context;
        this.orderId = orderId;
        this.reason = reason;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bFlag = false;
        try {
            // The context must be MWMainActivity; otherwise the cast throws, it is caught, and the
            // callback receives false.
            MwPref pref = ((MWMainActivity)this.context).getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal val = mwMall.cancelOrder(orderId, reason);
                // Only the OK status of the reply is checked.
                if (val.isOK()) {
                    bFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Without a registered callback the outcome is discarded.
        if (callback != null)
            callback.onFinish(aBoolean);
    }

    public interface TaskCallback {
        void onFinish(boolean result);
    }
}
