/*
 * Requests one page of a category and reads four optional top-level keys from the JSON reply. It
 * then parses the product list from the same reply text and forwards everything to the callback on
 * the main thread. Products are parsed last. If the JSON parse fails, nothing is set. If the
 * product parse throws, the flag is false, but any fields already set still reach the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.Breadcrumbs;
import com.miviria.m1app.datas.MallCategory;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of a category's products in the background. The callback gets the page title,
 * the breadcrumb trail, the products and the share url and share text; keys missing from the
 * response give null.
 */
public class GetStoreProductsListTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean isSuccess, String title, ArrayList<Breadcrumbs> breadcrumbs,
                             ArrayList<MallProduct> products, String shareUrl, String shareContent);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private MallCategory category;
    private int page;
    private String title, shareUrl, shareContent;
    private ArrayList<Breadcrumbs> breadcrumbs;
    private ArrayList<MallProduct> products;

    public GetStoreProductsListTask(Context context, MallCategory category, int page) {
        this.mContext = context;
        this.category = category;
        this.page = page;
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
                MwBase.RetVal ret_val = mwMall.getStoreProductsList(category, page);
                if (ret_val.isOK()) {
                    JSONObject json = new JSONObject(ret_val.ret_str);
                    // isNull is true both for an absent key and for an explicit null. For example,
                    // "title": null leaves title null rather than turning it into the string
                    // "null".
                    if (!json.isNull("title")) {
                        title = json.getString("title");
                    }
                    // Breadcrumbs are parsed from the JSON array itself, not from the reply text.
                    if (!json.isNull("breadcrumbs")) {
                        breadcrumbs = Breadcrumbs.getInstances(json.getJSONArray("breadcrumbs"));
                    }
                    if (!json.isNull("share_url")) {
                        shareUrl = json.getString("share_url");
                    }
                    if (!json.isNull("share_content")) {
                        shareContent = json.getString("share_content");
                    }
                    // MallProduct.getInstances takes the whole reply text rather than the parsed
                    // object, so the reply is parsed a second time here.
                    products = MallProduct.getInstances(ret_val.ret_str);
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
            callback.onFinish(isSuccess, title, breadcrumbs, products, shareUrl, shareContent);
        }
    }
}
