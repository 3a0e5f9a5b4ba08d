/*
 * Sends the same order request as GetStoreOrderDetailTask but does no parsing: the reply text is
 * stored as returned and forwarded to the callback on the main thread. Since nothing is parsed
 * here, any reply marked OK counts as success, whatever its content.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Loads one store order in the background and passes the raw response string to the callback,
 * which parses it itself. On failure the callback gets false and null.
 */
public class GetStoreOrderDetailTaskNew extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean isSuccess, String res);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private String orderId;
    /**
     * Stays null unless isOK() was true.
     */
    private String res;

    public GetStoreOrderDetailTaskNew(Context context, String orderId) {
        this.mContext = context;
        this.orderId = orderId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;

        try {
            MwPref prefs = ((MWMainActivity)mContext).getPref();
            if (prefs != null) {
                MwMall mwMall = new MwMall(prefs);
                MwBase.RetVal ret_val = mwMall.getStoreOrderDetail(orderId);
                if (ret_val.isOK()) {
                    // The reply is kept as the raw string, so any parse error shows up in the
                    // callback's own handling rather than in this task.
                    res = ret_val.ret_str;
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (callback != null) {
            callback.onFinish(isSuccess, res);
        }
    }
}
