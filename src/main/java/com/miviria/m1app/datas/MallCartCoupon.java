/*
 * Cart coupon built from JSON with a code and an integer discount. getInstances converts a whole
 * array and drops the entries that lack either key.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartCoupon {
    private String desc;
    private String code;
    private int discount;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount() {
        return discount;
    }

    /**
     * Returns null unless coupon_code and coupon_discount are both present and non-null. The
     * coupon is created before the reads, so a non-integer discount such as "10%" throws after the
     * code is set, and the coupon is returned with discount 0.
     */
    public static MallCartCoupon newInstance(JSONObject cartCouponJson) {
        MallCartCoupon mallCartCoupon = null;

        try {
            if(!cartCouponJson.isNull(TAG_CART_COUPON_CODE) &&
               !cartCouponJson.isNull(TAG_CART_COUPON_DISCOUNT)) {

                mallCartCoupon = new MallCartCoupon();
                mallCartCoupon.setCode(cartCouponJson.getString(TAG_CART_COUPON_CODE));
                mallCartCoupon.setDiscount(cartCouponJson.getInt(TAG_CART_COUPON_DISCOUNT));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mallCartCoupon;
    }

    /**
     * A null or empty array gives an empty list. An element that is not an object ends the loop,
     * keeping the coupons gathered before it.
     */
    public static ArrayList<MallCartCoupon> getInstances(JSONArray cartCouponJsonArray) {
        ArrayList<MallCartCoupon> mallCartCoupons = new ArrayList<>();

        try {
            if(cartCouponJsonArray != null && cartCouponJsonArray.length() > 0) {
                for(int i=0; i<cartCouponJsonArray.length(); i++) {
                    MallCartCoupon mallCartCoupon = MallCartCoupon.newInstance(cartCouponJsonArray.getJSONObject(i));
                    if(mallCartCoupon != null)
                        mallCartCoupons.add(mallCartCoupon);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mallCartCoupons;
    }

    /**
     * Public so that MallCart can find the coupon array under the same key.
     */
    public static final String TAG_CART_COUPON = "coupon";
    private static final String TAG_CART_COUPON_CODE = "coupon_code";
    private static final String TAG_CART_COUPON_DISCOUNT = "coupon_discount";
}
