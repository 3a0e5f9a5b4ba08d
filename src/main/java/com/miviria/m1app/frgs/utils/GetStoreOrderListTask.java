/*
 * Requests the store order list, with no query arguments: the request is built only from the
 * stored preferences. The reply is parsed with MallOrder.getInstances, and the success flag and
 * the list are passed to the callback on the main thread. On any failure the flag is false and the
 * list is null.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallOrder;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the user's store orders in the background and passes the parsed list to the callback.
 */
public class GetStoreOrderListTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean isSuccess, ArrayList<MallOrder> orders);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private ArrayList<MallOrder> orders;

    public GetStoreOrderListTask(Context context) {
        this.mContext = context;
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
                MwBase.RetVal ret_val = mwMall.getStoreOrderList();
                if (ret_val.isOK()) {
                    // If getInstances throws, the exception is caught below and the flag stays
                    // false, so a reply that cannot be parsed is reported as a failure.
                    orders = MallOrder.getInstances(ret_val.ret_str);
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
            callback.onFinish(isSuccess, orders);
        }
    }
}
