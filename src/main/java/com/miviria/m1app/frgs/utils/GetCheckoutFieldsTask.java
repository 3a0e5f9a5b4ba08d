/*
 * Requests the fields needed for cart checkout off the UI thread and reports them through an
 * optional callback. doInBackground uses the MWMainActivity preferences to call
 * MwMall.getCheckoutFields and parses the reply with MallCartCheckoutField.getInstances.
 * onPostExecute then passes the success flag and the parsed object.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallCartCheckoutField;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetCheckoutFieldsTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean isSuccess, MallCartCheckoutField checkoutField);
    }

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Null unless the request returned OK and parsing got far enough to assign it.
     */
    private MallCartCheckoutField checkoutField;

    public GetCheckoutFieldsTask(Context context) {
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
                MwBase.RetVal ret_val = mwMall.getCheckoutFields();
                if (ret_val.isOK()) {
                    // The flag is set first, so an exception from getInstances is swallowed by the
                    // catch and the task still reports success with a null checkoutField.
                    isSuccess = true;
                    checkoutField = MallCartCheckoutField.getInstances(ret_val.ret_str);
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
            callback.onFinish(isSuccess, checkoutField);
        }
    }
}
