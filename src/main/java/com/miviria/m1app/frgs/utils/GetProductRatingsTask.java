/*
 * Loads the ratings of one mall product by its numeric id in the background through
 * MwMall.getProductRatings and returns a success flag plus the parsed list to the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallProductRating;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetProductRatingsTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext = null;
    private GetProductRatingsTask.TaskCallback callback = null;

    private int productId;

    /**
     * Written on the background thread and read in onPostExecute; null unless an OK reply was
     * parsed.
     */
    private ArrayList<MallProductRating> productRatings;

    public GetProductRatingsTask(Context context, int id) {
        mContext = context;
        productId = id;
    }

    public void setTaskCallback(GetProductRatingsTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            // Any context other than MWMainActivity fails this cast, and the task reports false.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwMall mwc = new MwMall(pref);
                MwBase.RetVal retval = mwc.getProductRatings(productId);

                if (retval.isOK()) {
                    // Parsing comes before the flag, so if MallProductRating.getInstances throws,
                    // the result stays false.
                    productRatings = MallProductRating.getInstances(retval.ret_str);
                    result = true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The list is passed even on failure, when it is null.
            callback.onFinish(result, productRatings);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<MallProductRating> productRatings);
    }
}
