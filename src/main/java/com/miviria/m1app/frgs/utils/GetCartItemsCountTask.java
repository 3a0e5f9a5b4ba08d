/*
 * Fetches the number of items in the shopping cart off the UI thread and hands it to an optional
 * callback. doInBackground casts the context to MWMainActivity, builds an MwMall from its
 * preferences and calls getCartItemsCount. onPostExecute then reports the success flag and the
 * count kept in itemCount on the UI thread. setTaskCallback has to be called before the task
 * finishes for the result to be delivered.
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

public class GetCartItemsCountTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean isSuccess, int itemsCount);
    }

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Stays 0 unless the response carries a non-null cart_count, so a failed or empty reply
     * reports 0.
     */
    private int itemCount = 0;

    public GetCartItemsCountTask(Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;

        try {
            // A context that is not an MWMainActivity throws here, and the outer catch turns that
            // into a false result.
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref prefs = activity.getPref();
            if (prefs != null) {
                MwMall mwMall = new MwMall(prefs);
                MwBase.RetVal ret_val = mwMall.getCartItemsCount();
                if (ret_val.isOK()) {
                    // Success means only that the request returned OK; a reply that fails to parse
                    // still yields true with a count of 0.
                    isSuccess = true;

                    try {
                        JSONObject jsonObject = new JSONObject(ret_val.ret_str);
                        if (!jsonObject.isNull("cart_count")) {
                            itemCount = jsonObject.getInt("cart_count");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
            callback.onFinish(isSuccess, itemCount);
        }
    }
}
