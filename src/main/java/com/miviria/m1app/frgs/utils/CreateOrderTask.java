/*
 * Submits a mall order on a worker thread, reads the payment URL or the error message from the
 * JSON reply, and logs a purchase event in the order's currency. doInBackground fills paymentUrl
 * and errorMessage, which onPostExecute then passes to onFinish on success or to createFailed
 * otherwise. The purchase total is computed from the MallCartShip items, not from the reply.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallCartItem;
import com.miviria.m1app.datas.MallCartShip;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.utils.prefs.MwPref;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private MallOrderInfo mallOrderInfo;
    private MallCartShip cartShip;
    /**
     * Set in the background step and read on the main thread afterwards; either may stay null.
     */
    private String paymentUrl, errorMessage;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, String paymentUrl);

        void createFailed(String errorMessage);
    }

    public CreateOrderTask(Context context, MallOrderInfo mallOrderInfo, MallCartShip cartShip) {
        this.mContext = context;
        this.mallOrderInfo = mallOrderInfo;
        this.cartShip = cartShip;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts false, so a missing pref, a failed reply or an exception reports failure; a
        // parsed reply gives true unless it carries an error_msg.
        boolean result = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal ret = mwMall.createOrder(mallOrderInfo);
                if (ret.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(ret.ret_str);
                        // Set before the optional fields are read, so a reply that parses but has
                        // neither payment_url nor error_msg still succeeds, with a null
                        // paymentUrl.
                        result = true;
                        if (!jsonObject.isNull("payment_url")) {
                            paymentUrl = jsonObject.getString("payment_url");
                        }

                        // An error_msg overrides success even when payment_url was present.
                        if (!jsonObject.isNull("error_msg")) {
                            result = false;
                            errorMessage = jsonObject.getString("error_msg");
                        }

                        // The purchase event is logged only when the reply holds an order object
                        // with a currency field.
                        if (!jsonObject.isNull("order")) {
                            jsonObject = jsonObject.getJSONObject("order");
                            if (!jsonObject.isNull("currency")) {
                                String currency = jsonObject.getString("currency");
                                logFbEvent(currency);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // createFailed can receive a null message, for example when the request itself failed
            // and no reply was parsed.
            if (aBoolean) {
                callback.onFinish(aBoolean, paymentUrl);
            } else {
                callback.createFailed(errorMessage);
            }
        }
    }

    /**
     * Builds a quoted id list and a total charge from the cart items and logs them as a purchase.
     * Example: ids 3 and 7 at 10.0 x2 and 5.0 x1 give ['3','7'] and 25.0, and an empty list gives
     * [] and 0. This runs on the worker thread. An exception here, such as one from
     * Currency.getInstance for an unknown currency code, reaches the outer catch in doInBackground
     * and leaves result as it already was.
     */
    private void logFbEvent(String currency) {
        if (cartShip != null) {
            if (cartShip.getCartItems() != null) {
                double charge = 0f;
                String cartItemIds = "[";
                for (int i = 0; i < cartShip.getCartItems().size(); i++) {
                    MallCartItem mallCartItem = cartShip.getCartItems().get(i);
                    cartItemIds += "'" + mallCartItem.getId() + "'";

                    if (i < cartShip.getCartItems().size() - 1) {
                        cartItemIds += ",";
                    }
                    charge += mallCartItem.getPrice() * mallCartItem.getQuantityInCart();
                }
                cartItemIds += "]";
                Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", "order");
                parameters.putString("fb_content_id", cartItemIds); // ProductID Array
                AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                logger.logPurchase(BigDecimal.valueOf(charge), java.util.Currency.getInstance(currency), parameters);
            }
        }
    }
}
