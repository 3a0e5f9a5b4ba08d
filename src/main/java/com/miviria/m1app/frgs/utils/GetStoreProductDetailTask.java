/*
 * Chooses between two detail requests by the product's id, then merges the reply into the product
 * with MallProduct.updateDetail. The success flag and the product go to the callback on the main
 * thread. Because the field is reassigned only after updateDetail returns, on failure the callback
 * still receives the product given to the constructor.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Loads a product's detail in the background and merges it into the given product. A product
 * with id 0 is looked up by its name, as the links that carry only a product name build it.
 */
public class GetStoreProductDetailTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean isSuccess, MallProduct product);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private MallProduct product;

    public GetStoreProductDetailTask(Context context, MallProduct product) {
        this.mContext = context;
        this.product = product;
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
                MwBase.RetVal ret_val;
                // An id of 0 means no numeric id is known, so the name is sent instead. For
                // example, a product built from only a name goes to getStoreProductDetailNew.
                if (product.getId() == 0) {
                    ret_val = mwMall.getStoreProductDetailNew(product.getName());
                } else {
                    ret_val = mwMall.getStoreProductDetail(product.getId());
                }
                if (ret_val.isOK()) {
                    // The return value of updateDetail replaces the field, so the callback gets
                    // whatever object it returns.
                    product = MallProduct.updateDetail(product, ret_val.ret_str);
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
            callback.onFinish(isSuccess, product);
        }
    }
}
