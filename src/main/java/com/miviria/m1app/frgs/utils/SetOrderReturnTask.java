package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.OrderReturnForm;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Submits a return request for a mall order from a worker thread, then reports success to an
 * optional callback on the UI thread. doInBackground takes the pickup, bank and description fields
 * from the OrderReturnForm and serializes the chosen products to JSON with Gson. It sends all of
 * these in one MwMall.setOrderReturn call, and only an OK result gives true.
 */
public class SetOrderReturnTask extends AsyncTask<Void, Void,Boolean> {
    private Context mContext;
    private OrderReturnForm orderReturnForm;
    /**
     * The products being returned; Gson turns this list into the JSON array string that is sent as
     * one parameter.
     */
    private ArrayList<OrderReturnForm.Product> returnProducts;
    private TaskCallback callback = null;


    public SetOrderReturnTask(Context context, OrderReturnForm orderReturnForm,ArrayList<OrderReturnForm.Product> returnProducts) {
        super();
        mContext = context;
        this.orderReturnForm = orderReturnForm;
        this.returnProducts = returnProducts;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                Gson gson = new Gson();
                // getPickup() is read three times; if it returns null, the exception is caught
                // below and the task reports false.
                String pickup_name = orderReturnForm.getPickup().pickup_name;
                String pickup_phone = orderReturnForm.getPickup().pickup_phone;
                String pickup_addr = orderReturnForm.getPickup().pickup_addr;
                // Argument order matters: the order id, products JSON, pickup name, phone and
                // address, bank account name and number, bank name, branch, and then the
                // description.
                if (mwMall.setOrderReturn(orderReturnForm.getOrderId(),gson.toJson(returnProducts),pickup_name,pickup_phone,pickup_addr,orderReturnForm.getBank_account_name(),orderReturnForm.getBank_account_no(),orderReturnForm.getBank_name(),orderReturnForm.getBank_branch(),orderReturnForm.getDesc()).isOK()) {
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
        // The callback is optional; when it is not set, the outcome is lost.
        if (callback != null)
            callback.onFinish(result);
    }

    public interface TaskCallback {
        void onFinish(boolean result);
    }
}
