/*
 * Fetches the user's wishlist and passes the raw response string, unparsed, together with a
 * success flag to an optional callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetWishlistTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean success, String res);
    }

    private Context mContext;
    private TaskCallback callback;
    /**
     * Raw response body; stays null unless the request succeeds.
     */
    private String res;

    public GetWishlistTask(Context context) {
        callback = null;
        mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ok = false;
        try {
            // Requires an MWMainActivity context; any other context throws ClassCastException,
            // which is caught and reported as failure.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null) {
                MwMall mw_mall = new MwMall(pref);
                MwBase.RetVal ret_val = mw_mall.getWishlist();
                if(ret_val.isOK()){
                    ok = true;
                    res = ret_val.ret_str;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Called whether or not the request succeeded; on failure the string is null.
        if(callback != null) {
            callback.onFinish(success, res);
        }
    }
}
