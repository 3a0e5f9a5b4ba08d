/*
 * Models a placed order: its id, status and dates, money totals as longs, payment and shipping
 * methods, and the purchased items. It also holds flags and nested details for cancelling,
 * returns, progress and shipment display. getInstances parses a JSON string, reads its orders
 * array and passes each element to newInstance. newInstance requires seven keys and fills the rest
 * only when they are present. An order that fails any read comes back as null and is left out of
 * the list.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOrder {

    private long id;
    private String status;
    private String dateCreate;
    private String datePaid;
    /**
     * Monetary totals are read with getLong, so a fractional JSON value such as 12.5 is stored as
     * 12.
     */
    private long discountTotal;
    private long shippingTotal;
    private String paymentMethod;
    private long paymentTotal;
    private String shippingMethod;
    private ArrayList<MallPurchaseItem> purchaseItems;

    /**
     * These defaults remain when the matching key is absent: the order is not non-cancelable, not
     * returnable, and both show values stay 0.
     */
    private boolean nonCancelable = false;
    private boolean orderReturnable = false;
    private ReturnTimeLine returnTimeLine;
    private int showOrderProgress = 0;
    private OrderProgress orderProgress;

    private int showShipText = 0;
    private ShipDetail shipDetail;

    public void setShowShipText(int showShipText) {
        this.showShipText = showShipText;
    }

    public int getShowShipText() {
        return showShipText;
    }

    public void setShipDetail(ShipDetail shipDetail) {
        this.shipDetail = shipDetail;
    }

    public ShipDetail getShipDetail() {
        return shipDetail;
    }

    public void setShowOrderProgress(int showOrderProgress) {
        this.showOrderProgress = showOrderProgress;
    }

    public int getShowOrderProgress() {
        return showOrderProgress;
    }

    public void setOrderProgress(OrderProgress orderProgress) {
        this.orderProgress = orderProgress;
    }

    public OrderProgress getOrderProgress() {
        return orderProgress;
    }

    public void setReturnTimeLine(ReturnTimeLine returnTimeLine) {
        this.returnTimeLine = returnTimeLine;
    }

    public ReturnTimeLine getReturnTimeLine() {
        return returnTimeLine;
    }

    public void setPurchaseItems(ArrayList<MallPurchaseItem> purchaseItems) {
        this.purchaseItems = purchaseItems;
    }

    public ArrayList<MallPurchaseItem> getPurchaseItems() {
        return purchaseItems;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDatePaid(String datePaid) {
        this.datePaid = datePaid;
    }

    public String getDatePaid() {
        return datePaid;
    }

    public void setDiscountTotal(long discountTotal) {
        this.discountTotal = discountTotal;
    }

    public long getDiscountTotal() {
        return discountTotal;
    }

    public void setShippingTotal(long shippingTotal) {
        this.shippingTotal = shippingTotal;
    }

    public long getShippingTotal() {
        return shippingTotal;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentTotal(long paymentTotal) {
        this.paymentTotal = paymentTotal;
    }

    public long getPaymentTotal() {
        return paymentTotal;
    }

    public boolean isNonCancelable() {
        return nonCancelable;
    }

    public void setNonCancelable(boolean nonCancelable) {
        this.nonCancelable = nonCancelable;
    }

    public void setOrderReturnable(boolean orderReturnable) {
        this.orderReturnable = orderReturnable;
    }

    public boolean isOrderReturnable() {
        return orderReturnable;
    }

	/**
	 * Parse a JSON string holding an "orders" array into a list
	 *
	 * @param instance
	 * @return list of records
	 */
	public static ArrayList<MallOrder> getInstances(String instance) {
		ArrayList<MallOrder> mallOrders = new ArrayList<>();

		// Null or empty input returns the empty list without parsing.
		if (!TextUtils.isEmpty(instance)) {
			try {
				JSONObject jsonObject = new JSONObject(instance);

				if (!jsonObject.isNull("orders")) {
					// Invalid JSON, or an orders value that is not an array, is caught below.
					// Orders already added stay in the list, so a bad element midway truncates the
					// result.
					JSONArray orderArray = jsonObject.getJSONArray("orders");
					for (int i = 0; i < orderArray.length(); i++) {
						MallOrder mallOrder = newInstance(orderArray.getJSONObject(i));
						if (mallOrder != null) {
							mallOrders.add(mallOrder);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return mallOrders;
	}

	/**
	 * Parse JSONObject for a single instance, if is invalid instance return
	 * null.
	 *
	 * @param jsonObject
	 * @return instance
	 */
	private static MallOrder newInstance(JSONObject jsonObject) {
		MallOrder mallOrder = null;

		try {
			// Seven keys are required, while date_paid, shipping_total, ship_method and the nested
			// blocks are optional. An order missing, say, payment_total is skipped.
			if (!jsonObject.isNull("id") && !jsonObject.isNull("status") && !jsonObject.isNull("date_create")
					&& !jsonObject.isNull("discount_total") && !jsonObject.isNull("payment_method")
					&& !jsonObject.isNull("payment_total") && !jsonObject.isNull("items")) {

				mallOrder = new MallOrder();

				mallOrder.setId(jsonObject.getLong("id"));
				mallOrder.setStatus(jsonObject.getString("status"));
				mallOrder.setDateCreate(jsonObject.getString("date_create"));
				mallOrder.setDiscountTotal(jsonObject.getLong("discount_total"));
				mallOrder.setPaymentMethod(jsonObject.getString("payment_method"));
				mallOrder.setPaymentTotal(jsonObject.getLong("payment_total"));

				if (!jsonObject.isNull("date_paid")) {
					mallOrder.setDatePaid(jsonObject.getString("date_paid"));
				}

				// shippingTotal stays 0 when shipping_total is absent, so an absent value looks
				// the same as a zero charge.
				if (!jsonObject.isNull("shipping_total")) {
					mallOrder.setShippingTotal(jsonObject.getLong("shipping_total"));
				}

				if (!jsonObject.isNull("ship_method")) {
					mallOrder.setShippingMethod(jsonObject.getString("ship_method"));
				}

				// The check above guarantees items is present, but getJSONArray still throws if it
				// is not an array, and that drops the whole order.
				mallOrder.setPurchaseItems(MallPurchaseItem.getInstances(jsonObject.getJSONArray("items")));

				if (!jsonObject.isNull("non_cancelable")) {
					// Any non-zero integer counts as true: 1 or 2 make the order non-cancelable,
					// and 0 leaves it cancelable. A value that cannot be read as a number throws
					// and drops the order.
					mallOrder.setNonCancelable(jsonObject.getInt("non_cancelable") != 0);
				}

				if (!jsonObject.isNull("order_returnable")) {
					mallOrder.setOrderReturnable(jsonObject.getInt("order_returnable") != 0);
				}

				if (!jsonObject.isNull("order_return")) {
					// Nested blocks are parsed by their own classes from the sub-object.
					// getJSONObject throws if the value is not an object.
					mallOrder.setReturnTimeLine(ReturnTimeLine.getInstances(jsonObject.getJSONObject("order_return")));
				}

				if (!jsonObject.isNull("show_order_progress")) {
					// Kept as the raw integer, unlike the two flags above, which become booleans.
					mallOrder.setShowOrderProgress(jsonObject.getInt("show_order_progress"));
				}

				if (!jsonObject.isNull("order_progress")) {
					mallOrder.setOrderProgress(OrderProgress.getInstances(jsonObject.getJSONObject("order_progress")));
				}

				if (!jsonObject.isNull("show_ship_text")) {
					mallOrder.setShowShipText(jsonObject.getInt("show_ship_text"));
				}

				if (!jsonObject.isNull("ship_detail")) {
					mallOrder.setShipDetail(ShipDetail.getInstances(jsonObject.getJSONObject("ship_detail")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Resetting to null means one unreadable optional field discards the whole order
			// instead of returning it half-filled.
			mallOrder = null;
		}
		return mallOrder;
	}
}
