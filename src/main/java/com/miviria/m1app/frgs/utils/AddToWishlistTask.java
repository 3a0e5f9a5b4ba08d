/*
 * Adds a product to the wishlist through MwMall in the background. The success flag and the raw
 * reply text go to an optional callback on the main thread. No parsing happens here; interpreting
 * the reply is left to the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

public class AddToWishlistTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private int productId;
    /**
     * Raw reply body; it stays null unless the call succeeds.
     */
    private String res;

    private TaskCallback callback = null;

    public AddToWishlistTask(Context context, int productId) {
        mContext = context;
        this.productId = productId;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bFlag = false;
        try {
            // A context other than MWMainActivity throws here; the exception is caught and the
            // callback receives false with null.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal val = mwMall.addToWishlist(productId);
                if (val.isOK()) {
                    bFlag = true;
                    // Stored only on success, so a true flag always comes with the reply text.
                    res = val.ret_str;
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
        if (callback != null)
            callback.onFinish(aBoolean, res);
    }

    public interface TaskCallback {
        void onFinish(boolean status, String res);
    }
}
