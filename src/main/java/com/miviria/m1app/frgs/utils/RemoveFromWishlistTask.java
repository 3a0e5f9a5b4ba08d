package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Removes one product from the wishlist on the server, then hands the outcome and the server's
 * reply text to the callback.
 */
public class RemoveFromWishlistTask extends AsyncTask<Void, Void, Boolean> {
    private TaskCallback callback = null;
    private Context mContext;
    private int productId;
    private String res;

    public RemoveFromWishlistTask(Context context, int pid) {
        mContext = context;
        productId = pid;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        public void onFinish(boolean isResult, String response);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwBase.RetVal retVal = new MwMall(pref).removeFromWishlist(productId);

                if (retVal.isOK()) {
                    result = true;
                    // The reply text is kept only on success, so the callback's response is null
                    // whenever the result is false.
                    res = retVal.ret_str;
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

        if (callback != null) {
            // A missing preference object, a failed call and an exception all arrive here the same
            // way, as false with a null response.
            callback.onFinish(result, res);
        }
    }
}
