/*
 * Turns an order-detail JSON response into a flat, ordered list of display rows, each tagged with
 * one of the VIEW_TYPE constants. getInstances walks the top-level object one section at a time.
 * For each section it adds a header row, then one row for each field that is present and non-null.
 * The private create helpers build single rows, or batches of rows from nested objects and arrays.
 * Each row carries a key (a label identifier or text), a value, and optionally a url and a
 * preValue shown next to the value. Sections whose JSON is absent are skipped entirely, so the
 * list length varies with the response.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One display row. Which of key, value, url and preValue are filled depends on type: header rows
 * set only type and key, and the QA row sets only type.
 */
public class MallOrderDetail {
    /**
     * Holds one of the VIEW_TYPE constants; every row built in this class sets it.
     */
    private int type;
    private String key;
    private String value;
    private String url;
    /**
     * Secondary text: the quantity with an x suffix for product rows and the coupon code for
     * coupon rows; null for all other rows.
     */
    private String preValue;

    /**
     * Row kinds. GNORMAL is used here for status and money rows and NORMAL for the remaining
     * key/value rows. PRODUCT, TRACKING, COUPON and QA each mark one special kind of row.
     */
    public final static int VIEW_TYPE_HEADER = 1;
    public final static int VIEW_TYPE_NORMAL = 2;
    public final static int VIEW_TYPE_GNORMAL = 3;
    public final static int VIEW_TYPE_PRODUCT = 4;
    public final static int VIEW_TYPE_TRACKING = 5;
    public final static int VIEW_TYPE_QA = 6;
    public final static int VIEW_TYPE_COUPON = 7;

    public void setType(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

    public void setKey(String key){
        this.key = key;
    }

    public String getKey(){
        return key;
    }

    public void setValue(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return url;
    }

    public void setPreValue(String preValue){
        this.preValue = preValue;
    }

    public String getPreValue(){
        return preValue;
    }

    /**
     * Returns an empty list for null or empty input. Otherwise the list starts with the
     * order-detail header and, if parsing finishes, ends with a single QA row. A JSONException
     * from the top-level parse or from a getJSONObject/getInt here stops the walk, and the rows
     * built so far are returned without the QA row. The order of the blocks below fixes the order
     * of rows.
     */
    public static ArrayList<MallOrderDetail> getInstances(String result){
        ArrayList<MallOrderDetail> arrayList = new ArrayList<>();

        if(!TextUtils.isEmpty(result)){
            try{
                JSONObject object = new JSONObject(result);

                arrayList.add(createHeader("item_order_detail"));

                if(!object.isNull("order_status"))
                    arrayList.add(createNormal(object, "order_status", VIEW_TYPE_GNORMAL));
                if(!object.isNull("order_date"))
                    arrayList.add(createNormal(object, "order_date", VIEW_TYPE_NORMAL));
                if(!object.isNull("order_total"))
                    arrayList.add(createNormal(object, "order_total", VIEW_TYPE_GNORMAL));
                // Read before the sections because it gates the shipment block; a missing or null
                // order_shipped counts as 0, so shipment rows appear only when it equals 1.
                final int shipped = (!object.isNull("order_shipped"))
                        ? object.getInt("order_shipped") : 0;

                if(!object.isNull("payment")){
                    arrayList.add(createHeader("item_payment_info"));

                    JSONObject payment = object.getJSONObject("payment");

                    if(!payment.isNull("pay_status"))
                        arrayList.add(createNormal(payment, "pay_status", VIEW_TYPE_GNORMAL));
                    if(!payment.isNull("paid_date"))
                        arrayList.add(createNormal(payment, "paid_date", VIEW_TYPE_NORMAL));
                    if(!payment.isNull("method_title"))
                        arrayList.add(createNormal(payment, "method_title", VIEW_TYPE_NORMAL));
                    // Adds up to four rows from the nested extra_info object, appended after the
                    // method row.
                    if (!payment.isNull("extra_info"))
                        arrayList.addAll(createExtraInfo(payment, "extra_info", VIEW_TYPE_NORMAL));
                }

                // A shipment object is ignored unless order_shipped is 1, even when it is present.
                if(shipped == 1 && !object.isNull("shippment")){
                    arrayList.add(createHeader("item_shipment_info"));

                    JSONObject shippment = object.getJSONObject("shippment");

                    if(!shippment.isNull("pickup_date"))
                        arrayList.add(createNormal(shippment, "pickup_date", VIEW_TYPE_NORMAL));
                    if(!shippment.isNull("carrier_name"))
                        arrayList.add(createNormal(shippment, "carrier_name", VIEW_TYPE_NORMAL));
                    if(!shippment.isNull("tracking_code"))
                        arrayList.add(createNormal(shippment, "tracking_code", VIEW_TYPE_TRACKING));
                    if(!shippment.isNull("ship_status"))
                        arrayList.add(createNormal(shippment, "ship_status", VIEW_TYPE_NORMAL));
                }

                // A missing or null is_cvs_ship counts as 0, so the recipient rows are used.
                if(!object.isNull("is_cvs_ship") && object.getInt("is_cvs_ship") == 1){
                    // Pickup branch: recipient name and phone are relabelled pickup_name and
                    // pickup_phone, and createNormal reads the recipient_* fields itself for those
                    // keys. No address row is added here.
                    arrayList.add(createHeader("item_pickup_info"));

                    if(!object.isNull("recipient")){
                        JSONObject pickup = object.getJSONObject("recipient");

                        if(!pickup.isNull("recipient_name"))
                            arrayList.add(createNormal(pickup, "pickup_name", VIEW_TYPE_NORMAL));

                        if(!pickup.isNull("recipient_phone"))
                            arrayList.add(createNormal(pickup, "pickup_phone", VIEW_TYPE_NORMAL));
                    }

                    if(!object.isNull("cvs_ship")){
                        JSONObject shop = object.getJSONObject("cvs_ship");

                        // All four store fields must be non-null because createNormal joins
                        // subtype, name and address for pickup_shop. cvs_store_id is required here
                        // even though the row text leaves it out.
                        if(!shop.isNull("cvs_store_id") && !shop.isNull("cvs_store_name") && !shop.isNull("cvs_store_addr")
                                && !shop.isNull("cvs_subtype")){
                            arrayList.add(createNormal(shop, "pickup_shop", VIEW_TYPE_NORMAL));
                        }
                    }
                }else{
                    // Non-pickup branch: the recipient section, with address, gets its header only
                    // when a recipient object is present.
                    if(!object.isNull("recipient")){
                        arrayList.add(createHeader("item_recipient_info"));

                        JSONObject recipient = object.getJSONObject("recipient");

                        if(!recipient.isNull("recipient_name"))
                            arrayList.add(createNormal(recipient, "recipient_name", VIEW_TYPE_NORMAL));

                        if(!recipient.isNull("recipient_phone"))
                            arrayList.add(createNormal(recipient, "recipient_phone", VIEW_TYPE_NORMAL));

                        if(!recipient.isNull("recipient_addr"))
                            arrayList.add(createNormal(recipient, "recipient_addr", VIEW_TYPE_NORMAL));
                    }
                }

                // One object yields two headed sections: the product rows, then the totals. The
                // totals header is added even if none of the total fields follow.
                if(!object.isNull("order_detail")){
                    arrayList.add(createHeader("item_purchases_product"));

                    JSONObject detail = object.getJSONObject("order_detail");

                    if(!detail.isNull("items"))
                        arrayList.addAll(createItems(detail, "items", VIEW_TYPE_PRODUCT));

                    arrayList.add(createHeader("item_order_total"));

                    if(!detail.isNull("item_subtotal"))
                        arrayList.add(createNormal(detail, "item_subtotal", VIEW_TYPE_GNORMAL));
                    if(!detail.isNull("ship"))
                        arrayList.add(createNormal(detail, "ship", VIEW_TYPE_GNORMAL));
                    // One COUPON row per coupon, placed between the shipping row and the total.
                    if(!detail.isNull("coupons"))
                        arrayList.addAll(createCouponDetail(detail, "coupons", VIEW_TYPE_COUPON));
                    // order_total appears both at top level and here. Both go through the same
                    // createNormal case, so both rows use key order_total_amount with an NT$
                    // prefix.
                    if(!detail.isNull("order_total"))
                        arrayList.add(createNormal(detail, "order_total", VIEW_TYPE_GNORMAL));
                }

                if(!object.isNull("invoice")){
                    arrayList.add(createHeader("item_invoice_info"));

                    JSONObject invoice = object.getJSONObject("invoice");

                    if(!invoice.isNull("invoice_type_str"))
                        arrayList.add(createNormal(invoice, "invoice_type_str", VIEW_TYPE_NORMAL));
                    if(!invoice.isNull("create_time"))
                        arrayList.add(createNormal(invoice, "create_time", VIEW_TYPE_NORMAL));
                    if(!invoice.isNull("invoice_code"))
                        arrayList.add(createNormal(invoice, "invoice_code", VIEW_TYPE_NORMAL));
                    if(!invoice.isNull("invoice_status"))
                        arrayList.add(createNormal(invoice, "invoice_status", VIEW_TYPE_NORMAL));

                }

                // The QA row carries only its type and always comes last on success.
                arrayList.add(createQA());

            }catch(JSONException e){
                // The error is only logged, so callers cannot tell a partial list from a complete
                // one.
                e.printStackTrace();
            }
        }

        return arrayList;
    }

    /**
     * Builds NORMAL rows from the nested extra_info object in the fixed order bank_code, cvs_code,
     * account_no, deadline, skipping null fields. A JSONException, for example when extra_info is
     * not an object, is logged and yields the rows built so far.
     */
    private static Collection<? extends MallOrderDetail> createExtraInfo(JSONObject payment, String extra_info, int type) {
        ArrayList<MallOrderDetail> allList = new ArrayList<>();

        try{
            JSONObject extra = payment.getJSONObject(extra_info);
            if(extra != null){
                if (!extra.isNull("bank_code")) allList.add(createNormal(extra, "bank_code", VIEW_TYPE_NORMAL));
                if (!extra.isNull("cvs_code")) allList.add(createNormal(extra, "cvs_code", VIEW_TYPE_NORMAL));
                if (!extra.isNull("account_no")) allList.add(createNormal(extra, "account_no", VIEW_TYPE_NORMAL));
                if (!extra.isNull("deadline")) allList.add(createNormal(extra, "deadline", VIEW_TYPE_NORMAL));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return allList;
    }

    /**
     * Makes one row per element of the coupons array, with key "coupons", a negative amount as
     * value and the code as preValue. For coupon_discount "50" and coupon_code "A1", value is
     * "-NT$50" and preValue is "A1". If an element lacks either field, getString throws: that
     * coupon and all later ones are dropped, while earlier ones are kept.
     */
    private static Collection<? extends MallOrderDetail> createCouponDetail(JSONObject commonQA, String qa, int type) {
        ArrayList<MallOrderDetail> allList = new ArrayList<>();

        try {
            JSONArray allQA = commonQA.getJSONArray(qa);
            for (int j = 0; j < allQA.length(); ++j) {
                JSONObject general;
                general = allQA.getJSONObject(j);
                if (general != null) {
                    MallOrderDetail qaDetail = new MallOrderDetail();

                    qaDetail.setType(type);
                    qaDetail.setKey("coupons");
                    qaDetail.setValue("-NT$" + general.getString("coupon_discount"));
                    qaDetail.setPreValue(general.getString("coupon_code"));

                    allList.add(qaDetail);
                }

            }

        }catch(JSONException e){
            e.printStackTrace();
        }


        return allList;
    }

    private static MallOrderDetail createQA() {
        MallOrderDetail arrayList = new MallOrderDetail();

        arrayList.setType(VIEW_TYPE_QA);

        return arrayList;
    }

    /**
     * One PRODUCT row per element of items: key from product_name, value from price with an NT$
     * prefix, preValue from quantity with an x suffix, and url from img. For price "120" and
     * quantity "2", the row holds "NT$120" and "2x". All four fields are required; a missing one
     * throws, ends the loop and keeps the earlier products.
     */
    private static Collection<? extends MallOrderDetail> createItems(JSONObject detail, String item, int type) {
        ArrayList<MallOrderDetail> allList = new ArrayList<>();

        try {
            JSONArray allItems = detail.getJSONArray(item);
            for (int j = 0; j < allItems.length(); ++j) {
                JSONObject orderDetail = allItems.getJSONObject(j);
                if (orderDetail != null) {
                    MallOrderDetail detailOrder = new MallOrderDetail();

                    detailOrder.setType(type);
                    detailOrder.setKey(orderDetail.getString("product_name"));
                    detailOrder.setValue("NT$" + orderDetail.getString("price"));
                    detailOrder.setPreValue(orderDetail.getString("quantity") + "x");
                    detailOrder.setUrl(orderDetail.getString("img"));

                    allList.add(detailOrder);
                }

            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        return allList;
    }

    /**
     * Builds one row for a named field, renaming some keys and formatting values per the switch.
     * On JSONException the row is still returned with its type set but key and value possibly
     * unset, so callers always get a non-null row.
     */
    private static MallOrderDetail createNormal(JSONObject normal, String key, int type){
        MallOrderDetail arrayList = new MallOrderDetail();

        try{
            String value = "";
            arrayList.setType(type);

            // The three pickup keys do not exist as JSON fields, so their values are read inside
            // the switch instead. Every other key is read up front, which means a missing field
            // throws before the switch runs.
            if(!key.equals("pickup_shop") && !key.equals("pickup_name") && !key.equals("pickup_phone"))
                value = normal.getString(key);

            switch(key){
                case "order_total":
                    arrayList.setKey("order_total_amount");
                    arrayList.setValue("NT$" + value);
                    break;
                case "tracking_code":
                    arrayList.setKey(key);
                    arrayList.setValue(value);
                    if(!normal.isNull("tracking_url"))
                        arrayList.setUrl(normal.getString("tracking_url"));
                    break;
                // ship is a nested object. The row key comes from ship_title and the value from
                // ship_total; for example, ship_total "60" gives "NT$60".
                case "ship":
                    JSONObject ship = normal.getJSONObject(key);

                    arrayList.setKey(ship.getString("ship_title"));
                    arrayList.setValue("NT$" + ship.getString("ship_total"));
                    break;
                // Joins subtype, store name and address with single spaces, so "A", "B", "C" gives
                // "A B C".
                case "pickup_shop":
                    arrayList.setKey("pickup_shop");
                    arrayList.setValue(normal.getString("cvs_subtype") + " " + normal.getString("cvs_store_name")
                            + " " + normal.getString("cvs_store_addr"));
                    break;
                case "pickup_name":
                    arrayList.setKey(key);
                    arrayList.setValue(normal.getString("recipient_name"));
                    break;
                case "pickup_phone":
                    arrayList.setKey(key);
                    arrayList.setValue(normal.getString("recipient_phone"));
                    break;
                case "item_subtotal":
                    arrayList.setKey("subtotal");
                    arrayList.setValue("NT$" + value);
                    break;
                // The invoice cases reread the same field that value already holds. Only
                // invoice_type_str and create_time get new keys.
                case "invoice_type_str":
                    arrayList.setKey("invoice_type");
                    arrayList.setValue(normal.getString("invoice_type_str"));
                    break;
                case "create_time":
                    arrayList.setKey("invoice_date");
                    arrayList.setValue(normal.getString("create_time"));
                    break;
                case "invoice_code":
                    arrayList.setValue(normal.getString("invoice_code"));
                    arrayList.setKey("invoice_code");
                    break;
                case "invoice_status":
                    arrayList.setValue(normal.getString("invoice_status"));
                    arrayList.setKey("invoice_status");
                    break;
                // The key passes through unchanged, so the JSON field name doubles as the row
                // label identifier.
                default:
                    arrayList.setKey(key);
                    arrayList.setValue(value);
                    break;
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Header rows carry only the type and a section identifier in key.
     */
    private static MallOrderDetail createHeader(String header){
        MallOrderDetail headerItem = new MallOrderDetail();

        headerItem.setType(VIEW_TYPE_HEADER);
        headerItem.setKey(header);

        return headerItem;
    }
}
