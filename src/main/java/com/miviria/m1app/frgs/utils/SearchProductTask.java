/*
 * Searches mall products by keyword and page in the background and delivers a success flag
 * together with the parsed list. doInBackground calls MwMall.searchProduct with the activity's
 * MwPref and turns the reply into MallProduct objects. onPostExecute passes both values to the
 * TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class SearchProductTask extends AsyncTask<Void, Void, Boolean> {
    private TaskCallback callback = null;
    private Context mContext;
    private String searchKey;
    private int page;
    /**
     * Set only after a successful request, so it is null whenever the callback receives false.
     */
    private ArrayList<MallProduct> products;

    public SearchProductTask(Context context, String key, int page) {
        mContext = context;
        searchKey = key;
        this.page = page;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        public void onFinish(boolean isResult, ArrayList<MallProduct> products);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);

                MwBase.RetVal retVal = mwMall.searchProduct(searchKey, page);

                if (retVal.isOK()) {
                    // The list is parsed before result is set. If getInstances throws, the catch
                    // leaves result false and products null.
                    products = MallProduct.getInstances(retVal.ret_str);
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

        if (callback != null) {
            callback.onFinish(result, products);
        }
    }
}
