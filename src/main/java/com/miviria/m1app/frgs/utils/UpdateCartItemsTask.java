/*
 * Sends a new quantity for one cart item to the server in the background and reports success to an
 * optional callback on the UI thread. The item's key is read once, in the constructor. The local
 * MallCartItem gets the new quantity only after the server accepts it, so a failed call leaves the
 * item as it was.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallCartItem;
import com.miviria.m1app.utils.prefs.MwPref;

public class UpdateCartItemsTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private MallCartItem mallCartItem;
    private String key;
    private int newQuantityInCart;

    private TaskCallback callback = null;

    public UpdateCartItemsTask(Context context, MallCartItem mci, int newQuantity) {
        mContext = context;
        mallCartItem = mci;
        // The key is taken now, so later changes to the item's key do not affect this request.
        key = mci.getKey();
        newQuantityInCart = newQuantity;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {

        public void onFinish(boolean taskSuccess);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwMall mallApi = new MwMall(pref);
                // Any exception, including one from a context that is not an MWMainActivity, ends
                // as false through the catch below.
                result = mallApi.updateCartItems(newQuantityInCart, key).isOK();
                if (result) {
                    // This runs on the background thread, so the item already holds the new
                    // quantity when onPostExecute and the callback see the result.
                    mallCartItem.setQuantityInCart(newQuantityInCart);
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
            callback.onFinish(result);
        }
    }
}
