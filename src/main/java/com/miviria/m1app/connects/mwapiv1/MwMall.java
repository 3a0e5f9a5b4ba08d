/*
 * Wraps the mall's PHP endpoints as one blocking call per operation, each returning a RetVal from
 * MwBase. Every public request method first checks that the MwPref holds a signature, uid and
 * password, and returns a new RetVal marked FAIL without contacting the server if any of them is
 * null. Otherwise it takes the pairs from AuthPairs, appends the operation's own form fields, and
 * passes the list, the shared base path and an endpoint file name to runCommandNew. Apart from
 * constants, the credentials all come from the MwPref handed to the constructor.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miviria.m1app.datas.MallCategory;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on MwBase for _mw_pref, AuthPairs, runCommandNew, getToken, getAuth and TAG. The
 * credential check is repeated inline in every method rather than shared, so any change to it has
 * to be made in each method.
 */
public class MwMall extends MwBase {

    /**
     * Base path shared by every endpoint below; runCommandNew receives it apart from the file
     * name, so pointing at another server touches only this value.
     */
    private final static String MALL_API_PATH = "https://www.mallsite.example/api/wc_v1/";

    /**
     * File names of the read-only queries, each joined with MALL_API_PATH by runCommandNew; the
     * strings must match the server's file names exactly, including the snake_case wishlist one.
     */
    private final static String GET_STORE_CATEGORIES        = "getStoreCategories.php";
    private final static String GET_STORE_INDEX_GROUPS      = "getStoreIndexGroups.php";
    private final static String GET_MY_COUPONS              = "getCouponByUid.php";
    private final static String GET_STORE_PRODUCT_LIST      = "getStoreProductsList.php";
    private final static String GET_STORE_PRODUCT_DETAIL    = "getStoreProductDetail.php";
    private final static String GET_STORE_ORDER_LIST        = "getStoreOrdersList.php";
    private final static String GET_STORE_ORDER_DETAIL      = "getStoreOrderDetail.php";
    private final static String GET_CART_ITEMS_COUNT        = "getCartItemsCount.php";
    private final static String GET_CART_ITEMS              = "getCartItems.php";
    private final static String GET_CHECKOUT_FIELDS         = "getCheckoutFields.php";
    private final static String GET_PRODUCT_RATING          = "getProductRatings.php";
    private final static String GET_WISHLIST                = "get_wishlist.php";


    /**
     * Endpoints that change cart or wishlist contents on the server.
     */
    private final static String SET_COUPON_IN_CART          = "setCouponInCart.php";
    private final static String SET_PRODUCT_ITEM_IN_CART    = "setProductItemInCart.php";
    private final static String ADD_TO_WISHLIST             = "add_to_wishlist.php";
    private final static String REMOVE_FROM_WISHLIST        = "remove_from_wishlist.php";

    /**
     * Cart removal and quantity update endpoints; UPDATE_CART_ITEMS receives a JSON string rather
     * than plain fields.
     */
    private final static String DELETE_COUPON_IN_CART       = "deleteCouponInCart.php";
    private final static String DELETE_CART_ITEM            = "deleteCartItem.php";
    private final static String UPDATE_CART_ITEMS           = "updateCartItems.php";

    /**
     * Order lifecycle, search and return endpoints.
     */
    private final static String CREATE_ORDER                = "createOrder.php";
    private final static String SEARCH_PRODUCT              = "searchProduct.php";
    private final static String CANCEL_ORDER                = "cancelOrder.php";
    private final static String GET_ORDER_RETURN_FORM       = "getOrderReturnForm.php";
    private final static String SET_ORDER_RETURN            = "setOrderReturn.php";
    private final static String GET_ORDER_SHIPPING_STATUS   = "getOrderShippingStatus.php";


    /**
     * Shipping method value that makes createOrder send the cvs_store fields and drop the billing
     * address; public so callers can put the same string into MallOrderInfo.
     */
    public final static String ECPAY_SHIPPING       =   "ecpay_shipping";

    /**
     * Hands the pref to MwBase; every method below reads signature, uid and password from _mw_pref
     * at call time.
     */
    public MwMall(MwPref pref) {
        super(pref);
    }

    /**
     * Sends only the auth pairs and returns whatever runCommandNew produces, or a FAIL RetVal when
     * a credential is missing.
     */
    public RetVal getStoreCategories() {
        RetVal retVal;
        // All three credentials must be non-null; an empty string passes this check, so it catches
        // missing values but not blank ones.
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {
            retVal =  runCommandNew(MALL_API_PATH,  GET_STORE_CATEGORIES,AuthPairs());
        } else {

            // The failure path makes no network call and sets only err_type on the new RetVal.
            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Same shape as getStoreCategories, aimed at the index-groups endpoint.
     */
    public RetVal getStoreIndexGroups() {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {
                retVal = runCommandNew(MALL_API_PATH, GET_STORE_INDEX_GROUPS, AuthPairs());
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Pages through the products of one category; category must be non-null because its type and
     * id are read unconditionally.
     */
    public RetVal getStoreProductsList(MallCategory category, int page) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("type", category.getType()));
            post.add(new BasicNameValuePair("id", String.valueOf(category.getId())));
            // page is sent as given with no range check, so zero or negative values reach the
            // server unchanged.
            post.add(new BasicNameValuePair("page", String.valueOf(page)));
            if(category.getId() == 0) { // categories without an id are looked up by slug
                // Example: a category with id 0 and name "sale" sends id=0 and slug=sale together;
                // one with id 12 sends id=12 and no slug.
                post.add(new BasicNameValuePair("slug", category.getName()));
            }

            retVal =  runCommandNew(MALL_API_PATH,  GET_STORE_PRODUCT_LIST,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Looks up one product by its numeric id.
     */
    public RetVal getStoreProductDetail(int product_id) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
            retVal =  runCommandNew(MALL_API_PATH,
                    GET_STORE_PRODUCT_DETAIL, post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Sends the same reference string under both product_id and product_name to the endpoint
     * getStoreProductDetail uses; e.g. "shoe" yields product_id=shoe and product_name=shoe.
     */
    public RetVal getStoreProductDetailNew(String product_ref) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {
            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("product_id", product_ref));
            post.add(new BasicNameValuePair("product_name", product_ref));
            retVal =  runCommandNew(MALL_API_PATH,  GET_STORE_PRODUCT_DETAIL, post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Sends a product id and a quantity as decimal strings, so 3 becomes "3", and 0 or negative
     * values go out with no client-side check.
     */
    public RetVal setProductItemInCart(int product_id,int qty) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("product_id",String.valueOf(product_id)));
            post.add(new BasicNameValuePair("quantity",String.valueOf(qty)));

            retVal =  runCommandNew(MALL_API_PATH,  SET_PRODUCT_ITEM_IN_CART,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Fetches the order list with auth pairs only.
     */
    public RetVal getStoreOrderList() {
        // Starts null, but both branches assign it before the return.
        RetVal retVal = null;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            retVal =  runCommandNew(MALL_API_PATH,  GET_STORE_ORDER_LIST,AuthPairs());

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Asks for the cart item count with auth pairs only; any count comes back inside the RetVal
     * from runCommandNew.
     */
    public RetVal getCartItemsCount() {
        RetVal retVal = null;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            retVal =  runCommandNew(MALL_API_PATH,  GET_CART_ITEMS_COUNT,AuthPairs());

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Requests coupons with auth pairs only; the endpoint file name differs from the method name,
     * so searching by file name finds GET_MY_COUPONS.
     */
    public RetVal getMyCoupons() {
        RetVal retVal = null;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            retVal =  runCommandNew(MALL_API_PATH,  GET_MY_COUPONS,AuthPairs());

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;

    }

    /**
     * Fetches the cart contents; deleteCartItem and updateCartItems take their item key strings
     * from their callers, not from this method.
     */
    public RetVal getCartItems() {


        RetVal retVal = null;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            retVal =  runCommandNew(MALL_API_PATH,  GET_CART_ITEMS,AuthPairs());

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Applies a coupon code to the cart.
     */
    public RetVal setCouponInCart(String code) {

        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            // String.valueOf on a null String yields the text "null", so a null code is sent as
            // that word rather than left out.
            post.add(new BasicNameValuePair("coupon_code",String.valueOf(code)));

            retVal =  runCommandNew(MALL_API_PATH,  SET_COUPON_IN_CART,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Mirror of setCouponInCart on the delete endpoint, with the same conversion of a null code to
     * "null".
     */
    public RetVal deleteCouponInCart(String code) {

        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("coupon_code",String.valueOf(code)));

            retVal =  runCommandNew(MALL_API_PATH,  DELETE_COUPON_IN_CART,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Removes one cart line identified by item_key; key is passed as is, so a null key becomes a
     * pair with a null value.
     */
    public RetVal deleteCartItem(String key) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("item_key",key));

            retVal =  runCommandNew(MALL_API_PATH,  DELETE_CART_ITEM,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Changes one cart line's quantity by sending a JSON object keyed by the item key, with the
     * new quantity nested under "qty".
     */
    public RetVal updateCartItems(int qty, String key) {
        // Stays empty if building the JSON throws, in which case cart_items is sent as an empty
        // string.
        String cItems = "";
        try {
            JSONObject json = new JSONObject();
            json.put("qty", qty);

            JSONObject fin = new JSONObject();
            fin.put(key,json);
            // Example: qty 2 and key "abc" give {"abc":{"qty":2}}; the map shape could carry
            // several keys, but this method always sends exactly one.
            cItems = fin.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is built before the credential check, so it is computed even when the call then
        // fails locally.
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("cart_items", cItems));

            retVal =  runCommandNew(MALL_API_PATH,  UPDATE_CART_ITEMS,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }



    /**
     * Requests the checkout field definitions.
     */
    public RetVal getCheckoutFields(){

        RetVal retVal = null;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            // Fixed version value sent as the string "6"; nothing else in this method depends on
            // it.
            int version = 6;
            post.add(new BasicNameValuePair("version", String.valueOf(version)));

            retVal =  runCommandNew(MALL_API_PATH,  GET_CHECKOUT_FIELDS, post);

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Turns a MallOrderInfo into the create-order form in this order: shipping method, cvs fields
     * only for ECPAY_SHIPPING, payment and billing data, address fields only for other methods, a
     * confirm URL only for linepay, then invoice fields.
     */
    public RetVal createOrder(MallOrderInfo order_info) {

        // The whole order is dumped as JSON only when Consts.showDebug(2) is true; the
        // shipping-method log further down runs regardless.
        if(Consts.showDebug(2))
        {
            Gson gson = new Gson();
            String json = gson.toJson(order_info);
            Log.e(TAG, "createOrder>> "+json);
        }


        RetVal retVal = null;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            // order_info must carry a non-null shipping method, because equals is called on it
            // directly in two places below.
            String shippingMethod = order_info.getShipping_method();
            String billing_country = order_info.getBilling_country();
            post.add(new BasicNameValuePair("shipping_method", shippingMethod));
            Log.e(TAG, "shippingMethod>> "+shippingMethod);
            // Store pickup branch: adds the five cvs fields and overrides the billing country with
            // "TW", whatever order_info held.
            if(shippingMethod.equals(ECPAY_SHIPPING))
            {
                post.add(new BasicNameValuePair("cvs_store_id", order_info.getCvs_store_id()));
                post.add(new BasicNameValuePair("cvs_store_name", order_info.getCvs_store_name()));
                post.add(new BasicNameValuePair("cvs_store_phone", order_info.getCvs_store_phone()));
                post.add(new BasicNameValuePair("cvs_store_addr", order_info.getCvs_store_addr()));
                post.add(new BasicNameValuePair("cvs_subtype", order_info.getCvs_subtype()));
                billing_country = "TW";
            }
            post.add(new BasicNameValuePair("payment_method", order_info.getPayment_method()));
            post.add(new BasicNameValuePair("payment_sub_method", order_info.getPayment_sub_method()));
            post.add(new BasicNameValuePair("billing_name", order_info.getBilling_name()));
            post.add(new BasicNameValuePair("billing_phone", order_info.getBilling_phone()));
            // billing_country is either order_info's value or the "TW" override from the branch
            // above.
            post.add(new BasicNameValuePair("billing_country", billing_country));
            post.add(new BasicNameValuePair("order_comments", order_info.getOrder_comments()));

            // Request format version for this endpoint, sent as "2" and independent of the "6"
            // used by getCheckoutFields.
            post.add(new BasicNameValuePair("version", "2"));
            // store pickup orders carry no billing address
            if(!shippingMethod.equals(ECPAY_SHIPPING)) {
                post.add(new BasicNameValuePair("billing_address_v2_1", order_info.getBilling_address_v2_1()));
                post.add(new BasicNameValuePair("billing_address_v2_2", order_info.getBilling_address_v2_2()));
                post.add(new BasicNameValuePair("billing_address_v2_3", order_info.getBilling_address_v2_3()));
                // billing_address_1 joins the three v2 parts with single spaces, e.g. "A", "B",
                // "C" gives "A B C"; a null part is formatted as the text "null".
                post.add(new BasicNameValuePair("billing_address_1", String.format("%s %s %s", order_info.getBilling_address_v2_1(), order_info.getBilling_address_v2_2(), order_info.getBilling_address_v2_3())));
            }
            else
                post.add(new BasicNameValuePair("billing_address_1", ""));

            // TextUtils.equals tolerates a null payment method; only the exact string linepay adds
            // a confirm URL carrying the uid, a token from getToken on the signature and password,
            // and getAuth's value.
            if(TextUtils.equals(order_info.getPayment_method(), "linepay"))
                post.add(new BasicNameValuePair("linepay_confirm_url",
                String.format("https://www.mallsite.example/api/wc_v1/linePayConfirm.php?uid=%s&token=%s&auth=%s",
                        _mw_pref.getUid(), getToken(_mw_pref.getSignature(), _mw_pref.getPassword()), getAuth())));

            // Invoice fields are read as public fields of order_info rather than through getters,
            // and they are always sent, null or not.
            post.add(new BasicNameValuePair("invoice_type", order_info.invoice_type));
            post.add(new BasicNameValuePair("invoice_sub_type", order_info.invoice_sub_type));
            post.add(new BasicNameValuePair("invoice_barcode", order_info.invoice_barcode));
            post.add(new BasicNameValuePair("natural_person_barcode", order_info.natural_person_barcode));
            post.add(new BasicNameValuePair("invoice_donate", order_info.invoice_donate));
            post.add(new BasicNameValuePair("invoice_gui_number", order_info.invoice_gui_number));
            post.add(new BasicNameValuePair("invoice_company", order_info.invoice_company));

            retVal =  runCommandNew(MALL_API_PATH,  CREATE_ORDER,post);

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;

    }

    /**
     * Gets the ratings for one product id.
     */
    public RetVal getProductRatings(int product_id){
        RetVal retVal = null;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));

            retVal =  runCommandNew(MALL_API_PATH,  GET_PRODUCT_RATING,post);

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Searches products; search_text is sent as is together with page, and an empty search string
     * is not filtered out.
     */
    public RetVal searchProduct(String search_text,int page) {
        RetVal retVal = null;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("search_key", search_text));
            post.add(new BasicNameValuePair("page", String.valueOf(page)));

            retVal =  runCommandNew(MALL_API_PATH,  SEARCH_PRODUCT,post);

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;

    }

    /**
     * Takes the order id as a String, unlike the long used by cancelOrder and the return and
     * shipping methods; both forms end up in the same order_id field.
     */
    public RetVal getStoreOrderDetail(String order_id) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("order_id", order_id));
            retVal =  runCommandNew(MALL_API_PATH,  GET_STORE_ORDER_DETAIL,post);

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Cancels an order; the long id is sent in decimal, e.g. 1024 becomes "1024".
     */
    public RetVal cancelOrder(long order_id,String reason) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));

            // reason is left out entirely when null or empty, so the server sees no reason field
            // rather than a blank one.
            if(!TextUtils.isEmpty(reason)) {
                post.add(new BasicNameValuePair("reason", reason));
            }
            retVal =  runCommandNew(MALL_API_PATH,  CANCEL_ORDER,post);

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Fetches the return form for one order.
     */
    public RetVal getOrderReturnForm(long orderId) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));
            retVal =  runCommandNew(MALL_API_PATH,  GET_ORDER_RETURN_FORM,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Submits a return request; each argument becomes a form field unconditionally, so null
     * arguments are sent as pairs with null values, and return_items is passed through as a
     * prebuilt string.
     */
    public RetVal setOrderReturn(long orderId, String return_items, String pickup_name,
                                 String pickup_phone, String pickup_addr, String bank_account_name,
                                 String bank_account_no, String bank_name, String bank_branch,
                                 String return_note) {

        // These logs run before the credential check, so they appear even for requests that then
        // fail locally.
        Log.e(TAG, "setOrderReturn");
        Log.e(TAG, "orderId>> "+orderId);
        Log.e(TAG, "returnItems>> "+return_items);
        Log.e(TAG, "pickup_addr>> "+pickup_addr);

        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));
            post.add(new BasicNameValuePair("return_items", return_items));
            post.add(new BasicNameValuePair("pickup_name", pickup_name));
            post.add(new BasicNameValuePair("pickup_phone", pickup_phone));
            post.add(new BasicNameValuePair("pickup_addr", pickup_addr));
            post.add(new BasicNameValuePair("bank_account_name", bank_account_name));
            post.add(new BasicNameValuePair("bank_account_no", bank_account_no));
            post.add(new BasicNameValuePair("bank_name", bank_name));
            post.add(new BasicNameValuePair("bank_branch", bank_branch));
            post.add(new BasicNameValuePair("return_note", return_note));

            retVal =  runCommandNew(MALL_API_PATH,  SET_ORDER_RETURN,post);

        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Asks for the shipping status of one order.
     */
    public RetVal getOrderShippingStatus(long orderId) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {

            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));
            retVal =  runCommandNew(MALL_API_PATH,  GET_ORDER_SHIPPING_STATUS,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = MwBase.ErrorType.FAIL;
        }

        return retVal;
    }

    /**
     * Fetches the wishlist with auth pairs only.
     */
    public RetVal getWishlist() {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {
            retVal =  runCommandNew(MALL_API_PATH,  GET_WISHLIST,AuthPairs());
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Adds a product id to the wishlist; removeFromWishlist sends the identical form to a
     * different endpoint.
     */
    public RetVal addToWishlist(int id) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {
            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("product_id", String.valueOf(id)));
            retVal =  runCommandNew(MALL_API_PATH,  ADD_TO_WISHLIST,post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

    /**
     * Inverse of addToWishlist, using the same product_id field.
     */
    public RetVal removeFromWishlist(int id) {
        RetVal retVal;
        if (_mw_pref.getSignature() != null
                && _mw_pref.getUid() != null
                && _mw_pref.getPassword() != null) {
            List<NameValuePair> post = AuthPairs();
            post.add(new BasicNameValuePair("product_id", String.valueOf(id)));
            retVal = runCommandNew(MALL_API_PATH, REMOVE_FROM_WISHLIST, post);
        } else {

            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        return retVal;
    }

}
