/*
 * Checkout options parsed from one JSON response. getInstances requires fields and payways, passes
 * each section to the getInstances factory of its own class, and builds the address map itself
 * from the addresses object. A section whose key is absent leaves its getter returning null.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartCheckoutField {
    private ArrayList<CvsType> cvsTypes;
    private ArrayList<Payment> payments;
    private BillingCountry billingCountry;
    private ArrayList<ShipWay> shipWays;
    private ArrayList<BillingInfo> billingInfos;
    private ArrayList<ShippingStore> shippingStores;
    private ArrayList<DonateUnit> donateUnits;


    /**
     * Maps each key of the addresses object to its list of strings; being a HashMap, it does not
     * keep the response's key order.
     */
    private HashMap<String, ArrayList<String>> hashMapCountryTown;

    public void setBillingCountry(BillingCountry billingCountry) {
        this.billingCountry = billingCountry;
    }

    public BillingCountry getBillingCountry() {
        return billingCountry;
    }

    public void setHashMapCountryTown(HashMap<String, ArrayList<String>> hashMapCountryTown) {
        this.hashMapCountryTown = hashMapCountryTown;
    }

    public HashMap<String, ArrayList<String>> getHashMapCountryTown() {
        return hashMapCountryTown;
    }

    public void setBillingInfos(ArrayList<BillingInfo> billingInfos) {
        this.billingInfos = billingInfos;
    }

    public ArrayList<BillingInfo> getBillingInfos() {
        return billingInfos;
    }

    public void setPayments(ArrayList<Payment> payments) {
        this.payments = payments;
    }

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    public void setShipWays(ArrayList<ShipWay> shipWays) {
        this.shipWays = shipWays;
    }

    public ArrayList<ShipWay> getShipWays() {
        return shipWays;
    }

    public void setCvsTypes(ArrayList<CvsType> cvsTypes) {
        this.cvsTypes = cvsTypes;
    }

    public ArrayList<CvsType> getCvsTypes() {
        return cvsTypes;
    }

    public void setShippingStores(ArrayList<ShippingStore> shippingStores) {
        this.shippingStores = shippingStores;
    }

    public ArrayList<ShippingStore> getShippingStores() {
        return shippingStores;
    }

    public void setDonateUnits(ArrayList<DonateUnit> donateUnits) {
        this.donateUnits = donateUnits;
    }

    public ArrayList<DonateUnit> getDonateUnits() {
        return donateUnits;
    }

    /**
     * Returns null for empty text, malformed JSON, or when fields or payways is missing or null.
     */
    public static MallCartCheckoutField getInstances(String json) {
        MallCartCheckoutField mallCartCheckoutField = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject cartFieldJson = new JSONObject(json);
                if (!cartFieldJson.isNull("fields") &&
                    !cartFieldJson.isNull("payways")) {

                    // The object is created before any section is parsed, so a JSONException in a
                    // later section returns it with the earlier sections filled and the rest null.
                    mallCartCheckoutField = new MallCartCheckoutField();
                    // The same fields array is passed to both BillingInfo and BillingCountry.
                    mallCartCheckoutField.setBillingInfos(BillingInfo.getInstances(cartFieldJson.getJSONArray("fields")));
                    mallCartCheckoutField.setBillingCountry(BillingCountry.getInstances(cartFieldJson.getJSONArray("fields")));
                    mallCartCheckoutField.setPayments(Payment.getInstances(cartFieldJson.getJSONArray("payways")));
                    if(!cartFieldJson.isNull("shipways")) {
                        mallCartCheckoutField.setShipWays(ShipWay.getInstances(cartFieldJson.getJSONArray("shipways")));
                    }

                    if(!cartFieldJson.isNull("cvstype")) {
                        mallCartCheckoutField.setCvsTypes(CvsType.getInstances(cartFieldJson.getJSONArray("cvstype")));
                    }

                    if(!cartFieldJson.isNull("shipping_stores")) {
                        // shipping_stores is read as an object, not as an array like the other
                        // sections.
                        mallCartCheckoutField.setShippingStores(ShippingStore.getInstances(cartFieldJson.getJSONObject("shipping_stores")));
                    }

                    if(!cartFieldJson.isNull(TAG_CART_CHECKOUT_FIELD_ADDRESS)) {
                        HashMap<String, ArrayList<String>> hashMapCountryTown = new HashMap<>();
                        JSONObject addressJson = cartFieldJson.getJSONObject(TAG_CART_CHECKOUT_FIELD_ADDRESS);

                        Iterator<String> iterator = addressJson.keys();

                        String key;
                        JSONArray valueJson;
                        ArrayList<String> values;
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            // Each value is fetched with getString and parsed again as array text,
                            // e.g. {"A":["x","y"]} maps A to [x, y]. A value that is not array
                            // text, such as a number, throws; the catch then returns the object
                            // with the address map and donate_list unset.
                            valueJson = new JSONArray(addressJson.getString(key));

                            values = new ArrayList<>();
                            for(int i=0; i<valueJson.length(); i++) {
                                values.add(valueJson.getString(i));
                            }

                            hashMapCountryTown.put(key, values);
                        }

                        // The map is stored only after every key has parsed, so a failure leaves
                        // hashMapCountryTown null rather than half filled.
                        mallCartCheckoutField.setHashMapCountryTown(hashMapCountryTown);
                    }

                    if(!cartFieldJson.isNull("donate_list")) {
                        mallCartCheckoutField.setDonateUnits(DonateUnit.getInstances(cartFieldJson.getJSONArray("donate_list")));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mallCartCheckoutField;
    }

    private static final String TAG_CART_CHECKOUT_FIELD_ADDRESS = "addresses";

}
