/*
 * Top-level cart parsed from one JSON response. getInstances checks the required keys, then passes
 * each sub-object or array to the factory of its own class and stores the results through the
 * setters. Items, summary and ship are required; coupon, fee, notice and error are optional.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCart {

    /**
     * When their key is absent, the optional parts (coupons, fees, notice, error) stay null rather
     * than empty, so readers must null-check them.
     */
    private ArrayList<MallCartItem> cartItems;
    private MallCartSummary mallCartSummary;
    private MallCartShip mallCartShip;
    private MallCartError cartError;
    private MallCartNotice cartNotice;
    private ArrayList<MallCartCoupon> cartCoupons;
    private ArrayList<MallCartFee> cartFees;

    public void setCartFees(ArrayList<MallCartFee> cartFees) {
        this.cartFees = cartFees;
    }

    public ArrayList<MallCartFee> getCartFees() {
        return cartFees;
    }

    public void setCartNotice(MallCartNotice cartNotice) {
        this.cartNotice = cartNotice;
    }

    public MallCartNotice getCartNotice() {
        return cartNotice;
    }

    public void setCartItems(ArrayList<MallCartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public ArrayList<MallCartItem> getCartItems() {
        return cartItems;
    }

    public void setMallCartSummary(MallCartSummary mallCartSummary) {
        this.mallCartSummary = mallCartSummary;
    }

    public MallCartSummary getMallCartSummary() {
        return mallCartSummary;
    }

    public void setMallCartShip(MallCartShip mallCartShip) {
        this.mallCartShip = mallCartShip;
    }

    public MallCartShip getMallCartShip() {
        return mallCartShip;
    }

    public void setCartCoupons(ArrayList<MallCartCoupon> cartCoupons) {
        this.cartCoupons = cartCoupons;
    }

    public ArrayList<MallCartCoupon> getCartCoupons() {
        return cartCoupons;
    }

    public void setCartError(MallCartError cartError) {
        this.cartError = cartError;
    }

    public MallCartError getCartError() {
        return cartError;
    }

    /**
     * Returns null for empty text, malformed JSON, or when items, summary or ship is missing or
     * null. The cart is created before the sub-parsers run, so a JSONException from a value of the
     * wrong type is logged and the partly filled cart is returned. For example, items given as an
     * object leaves items, summary and ship all unset.
     */
    public static MallCart getInstances(String json) {
        MallCart mallCart = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject cartJson = new JSONObject(json);
                if (!cartJson.isNull("items") &&
                    !cartJson.isNull("summary") &&
                    !cartJson.isNull("ship")) {

                    mallCart = new MallCart();

                    mallCart.setCartItems(MallCartItem.getInstances(cartJson.getJSONArray("items")));
                    mallCart.setMallCartSummary(MallCartSummary.newInstance(cartJson.getJSONObject("summary")));
                    mallCart.setMallCartShip(MallCartShip.newInstance(cartJson.getJSONObject("ship")));
                    // The coupon key name comes from MallCartCoupon's public constant, so both
                    // classes use the same key.
                    if(!cartJson.isNull(MallCartCoupon.TAG_CART_COUPON)) {
                        mallCart.setCartCoupons(MallCartCoupon.getInstances(cartJson.getJSONArray(MallCartCoupon.TAG_CART_COUPON)));
                    }

                    if(!cartJson.isNull("fee")) {
                        mallCart.setCartFees(MallCartFee.getInstances(cartJson.getJSONArray("fee")));
                    }

                    if (!cartJson.isNull("notice")) {
                        mallCart.setCartNotice(MallCartNotice.newInstance(cartJson.getJSONObject("notice")));
                    }

                    // MallCartError.newInstance returns null for an error code of 0, so cartError
                    // stays null when the response reports no error.
                    if (!cartJson.isNull(MallCartError.TAG_CART_ERROR)) {
                        mallCart.setCartError(MallCartError.newInstance(cartJson.getJSONObject(MallCartError.TAG_CART_ERROR)));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mallCart;
    }
}
