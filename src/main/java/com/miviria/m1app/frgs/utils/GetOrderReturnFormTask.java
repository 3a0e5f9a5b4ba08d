/*
 * Loads the return form for one order in the background and passes it to a callback.
 * doInBackground queries MwMall with orderId and builds an OrderReturnForm from an OK reply.
 * onPostExecute reports the flag and the form on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.OrderReturnForm;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetOrderReturnFormTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private long orderId;
    /**
     * Null unless the reply was OK; written on the background thread and read by onPostExecute.
     */
    private OrderReturnForm returnForm;
    private TaskCallback callback = null;

    public GetOrderReturnFormTask(Context context, long orderId) {
        this.mContext = context;
        this.orderId = orderId;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;

        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();

            if (mwPref != null) {
                MwMall mwMall = new MwMall(mwPref);
                MwBase.RetVal ret_val = mwMall.getOrderReturnForm(orderId);
                if (ret_val.isOK()) {
                    // The flag is set before parsing, so if OrderReturnForm.getInstance throws,
                    // the task still reports true with returnForm left null.
                    result = true;
                    returnForm = OrderReturnForm.getInstance(ret_val.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null)
            callback.onFinish(success, returnForm);
    }

    public interface TaskCallback {
        void onFinish(boolean result, OrderReturnForm returnForm);
    }

}
