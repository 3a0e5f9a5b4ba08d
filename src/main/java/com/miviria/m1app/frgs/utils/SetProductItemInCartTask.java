package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Sets the quantity of one product in the user's cart on the server through MwMall on a worker
 * thread, then passes the success flag to an optional callback on the UI thread. The product id
 * and the quantity are fixed when the task is built. Any failure, including an exception, is
 * reported as false.
 */
public class SetProductItemInCartTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private int productId;
    /**
     * Sent unchanged with productId; this class does not check that it is positive or within any
     * limit.
     */
    private int quantity;
    private TaskCallback callback = null;

    public SetProductItemInCartTask(Context context, int productId, int quantity) {
        super();
        mContext = context;
        this.productId = productId;
        this.quantity = quantity;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                // Only an OK result counts as success; the response body is not read.
                if (mwMall.setProductItemInCart(productId, quantity).isOK()) {
                    result = true;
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
        // The callback is optional; without it, the outcome is not reported anywhere.
        if (callback != null)
            callback.onFinish(result);
    }

    public interface TaskCallback {
        void onFinish(boolean result);
    }
}
