/*
 * Cart error built from the error object of a cart response, holding a code, a message and a cart
 * key; MallCart passes that object to newInstance.
 */
package com.miviria.m1app.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartError {
    int error;
    String errorMsg;
    String cartKey;

    public void setError(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setCartKey(String cartKey) {
        this.cartKey = cartKey;
    }

    public String getCartKey() {
        return cartKey;
    }

    public static MallCartError newInstance(JSONObject errorJson) {
        MallCartError mallCartCartError = null;

        try {
            // A code of 0 means no error, and null is returned. Otherwise the code is stored
            // and returned by getError.
            if(!errorJson.isNull(TAG_CART_ERROR_CODE) &&
               errorJson.getInt(TAG_CART_ERROR_CODE) != 0) {
                mallCartCartError = new MallCartError();
                // A non-numeric code already throws at the getInt in the check, before the object
                // exists, so null is returned.
                mallCartCartError.setError(errorJson.getInt(TAG_CART_ERROR_CODE));
                // The message and the cart key are optional and stay null when absent.
                if(!errorJson.isNull(TAG_CART_ERROR_MSG))
                    mallCartCartError.setErrorMsg(errorJson.getString(TAG_CART_ERROR_MSG));

                if(!errorJson.isNull(TAG_CART_ERROR_KEY))
                    mallCartCartError.setCartKey(errorJson.getString(TAG_CART_ERROR_KEY));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mallCartCartError;
    }

    /**
     * The outer key and the code key are both "error", so a response looks like
     * {"error":{"error":3,"error_msg":...}}.
     */
    public static final String TAG_CART_ERROR = "error";
    private static final String TAG_CART_ERROR_MSG = "error_msg";
    private static final String TAG_CART_ERROR_CODE = "error";
    private static final String TAG_CART_ERROR_KEY = "cart_key";
}
