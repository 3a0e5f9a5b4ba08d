/*
 * Loads the shopping cart contents in the background and passes them to an optional callback.
 * doInBackground gets preferences from the MWMainActivity context, calls MwMall.getCartItems and
 * parses the reply with MallCart.getInstances. onPostExecute, on the UI thread, reports the
 * success flag together with the parsed cart.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallCart;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetCartItemsTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean isSuccess, MallCart mallCart);
    }

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Left null when preferences are missing, the request fails or an exception is thrown, so
     * callbacks must handle a null cart.
     */
    private MallCart mallCart;

    public GetCartItemsTask(Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;

        try {
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref prefs = activity.getPref();
            if (prefs != null) {
                MwMall mwMall = new MwMall(prefs);
                MwBase.RetVal ret_val = mwMall.getCartItems();
                if (ret_val.isOK()) {
                    // Set before parsing, so an exception from getInstances is caught but the task
                    // still returns true.
                    isSuccess = true;
                    mallCart = MallCart.getInstances(ret_val.ret_str);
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

        // callback that the task has been finished.
        if (callback != null) {
            callback.onFinish(isSuccess, mallCart);
        }
    }
}
