/*
 * Removes one item from the mall cart by its key on a worker thread and reports success to an
 * optional TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

public class DeleteCartItemTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Key identifying the cart entry; it is passed to deleteCartItem as given.
     */
    private String itemKey;

    private DeleteCartItemTask.TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result);
    }

    public DeleteCartItemTask(Context context, String itemKey) {
        this.mContext = context;
        this.itemKey = itemKey;
    }

    public void setTaskCallback(DeleteCartItemTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts false, so a missing pref, a failed reply or any caught exception each report
        // failure.
        boolean result = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal ret = mwMall.deleteCartItem(itemKey);
                if (ret.isOK()) {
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
        // Without a callback the result is dropped.
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
