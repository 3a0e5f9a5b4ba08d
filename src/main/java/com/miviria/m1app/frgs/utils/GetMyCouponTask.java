/*
 * Loads the user's coupons from the mall service in the background and hands them to a callback.
 * doInBackground fetches through MwMall and parses the reply with MyCoupon.getInstances.
 * onPostExecute reports the outcome on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MyCoupon;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMyCouponTask extends AsyncTask<Void, Void, Boolean>{

    private Context mContext;
    private ArrayList<MyCoupon> myCoupons;
    private TaskCallback callback = null;


    public GetMyCouponTask(Context context){
        this.mContext = context;
    }

    public interface TaskCallback{
        void onFinish(boolean mIsOK, ArrayList<MyCoupon> myCoupons);
    }

    public void setTaskCallback(TaskCallback taskCallback){
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Stays false when the cast, the preferences lookup or the server call fails, or when
        // parsing returns null.
        Boolean result = false;

        try{
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwMall mwMall = new MwMall(mwPref);
                MwBase.RetVal ret_val = mwMall.getMyCoupons();
                if (ret_val.isOK()){
                    myCoupons = MyCoupon.getInstances(ret_val.ret_str);
                    // Success here also requires that parsing produced a list, so an OK reply
                    // whose parse yields null still reports false.
                    result = myCoupons != null;
                }
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The callback is always told the outcome; on failure it gets an empty list.
        if (callback != null)
            callback.onFinish(result, myCoupons != null ? myCoupons : new ArrayList<MyCoupon>());
    }

}
