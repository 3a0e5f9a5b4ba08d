/*
 * Shows the details of one store order: a factory stores either a string order id or a positive
 * numeric id, which also turns on the list mode, in the fragment arguments, and onCreate reads
 * them back. Once the view exists, findViews binds every widget, initViews shows the loading
 * layout and wires the two back controls, and getOrderDetail starts GetStoreOrderDetailTaskNew. A
 * successful task hands its response text to refreshPage, which parses it as JSON and fills the
 * status, shipment, recipient, payment, item, fee, coupon, invoice and progress sections. The
 * fromList flag decides which of those sections are filled, and the loading layout is hidden once
 * parsing ends or when no usable id exists. The fragment registers itself with the host activity
 * while resumed and unregisters on pause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.MallCartFee;
import com.miviria.m1app.frgs.utils.GetStoreOrderDetailTaskNew;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.CartFeeItemViewNew;
import com.miviria.m1app.views.MallProductView;
import com.miviria.m1app.views.OrderStageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order and payment sections are always parsed; status, shipment, totals, fees, coupons,
 * invoice and progress are parsed only when fromList is true.
 */
public class OrderContentFragment extends MWFragment{
    private final static String TAG = OrderContentFragment.class.getSimpleName();

    /**
     * Sets the field directly for the new instance and also writes it to the arguments, because
     * onCreate reads the arguments back and they are what the fragment manager keeps when it
     * recreates the fragment. A null id leaves the arguments empty, so getOrderDetail falls back
     * to the numeric id, which stays 0, and only a toast is shown. This factory leaves fromList
     * false.
     */
    public static OrderContentFragment newInstance(String orderIId){
        OrderContentFragment fragment = new OrderContentFragment();
        Bundle args = new Bundle();
        if (orderIId != null){
            fragment.orderId = orderIId;
            args.putString("orderId", orderIId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only a positive id is stored; for 0 or a negative value both fromList and oid keep their
     * defaults, so the fragment later finds no id and hides the loading layout after the toast.
     */
    public static OrderContentFragment newInstanceOld(long oid){
        OrderContentFragment fragment = new OrderContentFragment();
        Bundle args = new Bundle();
        if (oid > 0){
            fragment.fromList = true;
            fragment.oid = oid;
            args.putBoolean("fromList", true);
            args.putLong("oid", oid);
        }
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Returns a fixed message id for this fragment, overriding the MWFragment method.
     */
    @Override
    public int msgId() {
        return 602199;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            // Each read passes the current field value as the default, so a key missing from the
            // arguments keeps whatever the factory already set.
            orderId = args.getString("orderId", orderId);
            oid = args.getLong("oid", oid);
            fromList = args.getBoolean("fromList", fromList);
        }
    }

    /**
     * Registration happens on every resume and is undone in onPause, so the activity holds this
     * fragment only while it is in the foreground; the cast requires the host to be an
     * MWMainActivity or it throws ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    /**
     * Assigned in onAttach, before any view callback, and used for the toast, the detail task,
     * string lookups, product and fee views and the clipboard copies.
     */
    private Context mContext;
    private String packageName;
    /**
     * A non-null orderId takes precedence over oid when the request id is chosen in
     * getOrderDetail.
     */
    private String orderId;
    private long oid = 0;
    /**
     * Set to true only by newInstanceOld with a positive id; it gates every section marked "only
     * in list" in refreshPage.
     */
    private boolean fromList = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        packageName = mContext.getPackageName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_order_content,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews must run first, since initViews and everything it triggers use the bound
        // fields such as layoutLoading.
        findViews(view);
        initViews();
    }

    private LinearLayout layoutBack;
    private ImageView imageViewStatus;
    private TextView textViewStatus;
    private TextView textViewOrderTip;
    private TextView textViewOrderNumber;
    private TextView textViewOrderDate;
    private TextView textViewPayMethod;
    private TextView textViewAmount;
    private TextView textViewBankCode;
    private TextView textViewAccountNo;
    private TextView textViewPayDeadline;
    private LinearLayout layoutItems;
    private Button buttonBackMall;
    private TextView textViewRecipientName;
    private TextView textViewRecipientPhone;
    private TextView textViewRecipientAddr;
    private TextView textViewRecipientAddrHeader;
    private LinearLayout layoutPayment;
    private LinearLayout layoutBank;
    private LinearLayout layoutBankAcc;
    private LinearLayout layoutCvs;
    private TextView textViewCvsCode;
    private ImageView imageViewBankCodeCopy;
    private LinearLayout layoutInvoice;
    private TextView textViewInvoiceCode;
    private TextView textViewInvoiceDate;
    private TextView textViewInvoiceType;
    private TextView textViewInvoiceStatus;
    private LinearLayout layoutOrderDetail;
    private TextView textViewOrderDetailSubTotal;
    private LinearLayout layoutOrderDetailShip;
    private LinearLayout layoutOrderDetailFees;
    private TextView textViewOrderDetailShipTitle;
    private TextView textViewOrderDetailShipValue;
    private TextView textViewOrderDetailTotal;
    private LinearLayout layoutOrderDetailCoupon;
    private TextView textViewOrderDetailCouponTitle;
    private TextView textViewOrderDetailCouponValue;
    private LinearLayout layoutLoading;
    private LinearLayout layoutShipment;
    private LinearLayout layoutShipDateFrame;
    private LinearLayout layoutShipCarFrame;
    private LinearLayout layoutShipTrackFrame;
    private TextView textViewShipmentMethod;
    private TextView textViewShipmentDate;
    private TextView textViewShipmentCarrier;
    private TextView textViewShipmentTrack;
    private ImageView imageViewShipmentTrackCopy;
    private LinearLayout layoutProgress;
    /**
     * The five stage views are always reset and then advanced together in updateOrderProgress.
     */
    private OrderStageView os1,os2,os3,os4,os5;
    /**
     * Each cast assumes the inflated layout contains a view of that type under that id; the fields
     * stay valid for the life of this view.
     */
    private void findViews(View view){
        layoutBack = (LinearLayout) view.findViewById(R.id.fragOrderContent_back);
        imageViewStatus = (ImageView) view.findViewById(R.id.fragOrderContent_status);
        textViewStatus = (TextView) view.findViewById(R.id.fragOrderContent_statusText);
        textViewOrderTip = (TextView) view.findViewById(R.id.fragOrderContent_orderTip);
        textViewOrderNumber = (TextView) view.findViewById(R.id.fragOrderContent_id);
        textViewOrderDate = (TextView) view.findViewById(R.id.fragOrderContent_date);
        textViewPayMethod = (TextView) view.findViewById(R.id.fragOrderContent_payMethod);
        textViewAmount = (TextView) view.findViewById(R.id.fragOrderContent_amount);
        textViewBankCode = (TextView) view.findViewById(R.id.fragOrderContent_bankCode);
        textViewAccountNo = (TextView) view.findViewById(R.id.fragOrderContent_accountNo);
        textViewPayDeadline = (TextView) view.findViewById(R.id.fragOrderContent_payDeadLine);
        layoutItems = (LinearLayout) view.findViewById(R.id.fragOrderContent_items);
        buttonBackMall = (Button) view.findViewById(R.id.fragOrderContent_backMall);
        textViewRecipientName = (TextView) view.findViewById(R.id.fragOrderContent_recipientName);
        textViewRecipientPhone = (TextView) view.findViewById(R.id.fragOrderContent_recipientPhone);
        textViewRecipientAddr = (TextView) view.findViewById(R.id.fragOrderContent_recipientAddress);
        textViewRecipientAddrHeader = (TextView) view.findViewById(R.id.fragOrderContent_recipientAddrHeader);
        layoutPayment = (LinearLayout) view.findViewById(R.id.fragOrderContent_payment);
        layoutBank = (LinearLayout) view.findViewById(R.id.fragOrderContent_bank);
        layoutBankAcc = (LinearLayout) view.findViewById(R.id.fragOrderContent_bankAcc);
        layoutCvs = (LinearLayout) view.findViewById(R.id.fragOrderContent_cvs);
        textViewCvsCode = (TextView) view.findViewById(R.id.fragOrderContent_cvsCode);
        imageViewBankCodeCopy = (ImageView) view.findViewById(R.id.fragOrderContent_bankCodeCopy);
        layoutInvoice = (LinearLayout) view.findViewById(R.id.fragOrderContent_invoice);
        textViewInvoiceCode = (TextView) view.findViewById(R.id.fragOrderContent_invoiceCode);
        textViewInvoiceDate = (TextView) view.findViewById(R.id.fragOrderContent_invoiceDate);
        textViewInvoiceType = (TextView) view.findViewById(R.id.fragOrderContent_invoiceType);
        textViewInvoiceStatus = (TextView) view.findViewById(R.id.fragOrderContent_invoiceStatus);
        layoutOrderDetail = (LinearLayout) view.findViewById(R.id.fragOrderContent_orderDetail);
        textViewOrderDetailSubTotal = (TextView) view.findViewById(R.id.fragOrderContent_orderDetailSubTotal);
        layoutOrderDetailShip = (LinearLayout) view.findViewById(R.id.fragOrderContent_orderDetailShip);
        layoutOrderDetailFees = (LinearLayout) view.findViewById(R.id.fragOrderContent_orderDetailFees);
        textViewOrderDetailShipTitle = (TextView) view.findViewById(R.id.fragOrderContent_orderDetailShipTitle);
        textViewOrderDetailShipValue = (TextView) view.findViewById(R.id.fragOrderContent_orderDetailShipValue);
        textViewOrderDetailTotal = (TextView) view.findViewById(R.id.fragOrderContent_orderDetailTotal);
        layoutOrderDetailCoupon = (LinearLayout) view.findViewById(R.id.fragOrderContent_orderDetailCoupon);
        textViewOrderDetailCouponTitle = (TextView) view.findViewById(R.id.fragOrderContent_orderDetailCouponTitle);
        textViewOrderDetailCouponValue = (TextView) view.findViewById(R.id.fragOrderContent_orderDetailCouponValue);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragOrderContent_loadingLayout);
        layoutShipment = (LinearLayout) view.findViewById(R.id.fragOrderContent_shipment);
        layoutShipDateFrame = (LinearLayout) view.findViewById(R.id.fragOrderContent_shipmentDateFrame);
        layoutShipCarFrame = (LinearLayout) view.findViewById(R.id.fragOrderContent_shipmentCarrierFrame);
        layoutShipTrackFrame = (LinearLayout) view.findViewById(R.id.fragOrderContent_shipmentTrackFrame);
        textViewShipmentMethod = (TextView) view.findViewById(R.id.fragOrderContent_shipmentMethod);
        textViewShipmentDate = (TextView) view.findViewById(R.id.fragOrderContent_shipmentDate);
        textViewShipmentCarrier = (TextView) view.findViewById(R.id.fragOrderContent_shipmentCarrier);
        textViewShipmentTrack = (TextView) view.findViewById(R.id.fragOrderContent_shipmentTrack);
        imageViewShipmentTrackCopy = (ImageView) view.findViewById(R.id.fragOrderContent_shipmentTrackCopy);
        layoutProgress = (LinearLayout) view.findViewById(R.id.fragOrderContent_progressLayout);
        os1 = (OrderStageView) view.findViewById(R.id.fragOrderContent_stage1);
        os2 = (OrderStageView) view.findViewById(R.id.fragOrderContent_stage2);
        os3 = (OrderStageView) view.findViewById(R.id.fragOrderContent_stage3);
        os4 = (OrderStageView) view.findViewById(R.id.fragOrderContent_stage4);
        os5 = (OrderStageView) view.findViewById(R.id.fragOrderContent_stage5);
    }

    private void initViews(){
        Log.e(TAG,"orderId>> " + orderId + ", oid>> " + oid);
        // The loading layout is shown before the request starts and is hidden only by
        // getOrderDetail on a missing id or by refreshPage when it finishes.
        layoutLoading.setVisibility(View.VISIBLE);
        // Both the header back area and the back-to-mall button pop the activity's back stack,
        // returning to whatever fragment was shown before this one.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonBackMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        getOrderDetail();
    }

    /**
     * The local oid holds the id string sent to the task; this.oid refers to the numeric field.
     * For example, with orderId null and this.oid 42 the request uses "42".
     */
    private void getOrderDetail(){
        String oid = null;
        if (orderId != null){
            oid = orderId;
        } else {
            if (this.oid > 0){
                oid = String.valueOf(this.oid);
            } else {
                // With neither id available no request is made, so the loading layout has to be
                // hidden here.
                Toast.makeText(mContext,"order id need check!",Toast.LENGTH_LONG).show();
                layoutLoading.setVisibility(View.GONE);
                return;
            }
        }
        // The task receives the context and the chosen id and reports back through the callback
        // set below, which must be set before execute().
        GetStoreOrderDetailTaskNew gsodtn = new GetStoreOrderDetailTaskNew(mContext,oid);
        gsodtn.setTaskCallback(new GetStoreOrderDetailTaskNew.TaskCallback() {
            @Override
            public void onFinish(boolean result, String response) {
                // Only a successful result is parsed; on failure the callback does nothing, so the
                // loading layout stays visible.
                if (result){
                    refreshPage(response);
                }
            }
        });
        gsodtn.execute();
    }

    /**
     * Each holds the last view created by addItem or addFee; the views themselves stay in their
     * parent layouts.
     */
    private MallProductView productView;
    private CartFeeItemViewNew cartFeeItemViewNew;

    /**
     * hidePay starts true and becomes false only when payment.extra_info exists; the tail after
     * the try block hides the payment layout and the loading layout. A JSONException stops parsing
     * at that point, but whatever was set before it stays on screen and the tail still runs.
     */
    private void refreshPage(String response){
        boolean hidePay = true;
        try {
            JSONObject order = new JSONObject(response);
            // isNull is true both for a missing key and for a JSON null value, so every guarded
            // field simply keeps its layout default when absent.
            if (!order.isNull("order_id")){
                textViewOrderNumber.setText(order.getString("order_id"));
            }
            //only set status info or shipment info in list
            if (fromList){
                if (!order.isNull("order_status")) {
                    textViewStatus.setText(order.getString("order_status"));
                }
                if (!order.isNull("order_woo_status")){
                    String state = order.getString("order_woo_status");
                    // Only "pending" and "cancelled" change the icon and hide the tip; any other
                    // state keeps the layout's icon and tip.
                    if (state.equals("pending")){
                        imageViewStatus.setImageResource(R.drawable.ic_store_other_state);
                        textViewOrderTip.setVisibility(View.GONE);
                    } else if (state.equals("cancelled")){
                        imageViewStatus.setImageResource(R.drawable.ic_store_fail);
                        textViewOrderTip.setVisibility(View.GONE);
                    }
                }
                if (!order.isNull("shippment")){

                    // The shipment layout appears as soon as the object exists; each of the date,
                    // carrier and tracking rows becomes visible only when its own key is present.
                    layoutShipment.setVisibility(View.VISIBLE);
                    JSONObject shipment = order.getJSONObject("shippment");
                    if (!shipment.isNull("method_title")){
                        textViewShipmentMethod.setText(shipment.getString("method_title"));
                    }
                    if (!shipment.isNull("pickup_date")){
                        layoutShipDateFrame.setVisibility(View.VISIBLE);
                        textViewShipmentDate.setText(shipment.getString("pickup_date"));
                    }
                    if (!shipment.isNull("carrier_name")){
                        layoutShipCarFrame.setVisibility(View.VISIBLE);
                        textViewShipmentCarrier.setText(shipment.getString("carrier_name"));
                    }
                    if (!shipment.isNull("tracking_code")){
                        layoutShipTrackFrame.setVisibility(View.VISIBLE);
                        textViewShipmentTrack.setText(shipment.getString("tracking_code"));
                        imageViewShipmentTrackCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The copy listener reads the view text at click time, so it
                                // copies the tracking code shown then.
                                Consts.setClipboard(mContext,textViewShipmentTrack.getText().toString());
                            }
                        });
                    }
                }
            }
            //get order paid tag
            int isPay = 0;
            if (!order.isNull("order_paid")){
                // Only a value of 1 counts as paid; a missing key or any other number takes the
                // unpaid branches below.
                isPay = order.getInt("order_paid");
            }
            if (!order.isNull("order_date")){
                // The order date string is passed through Consts.parseDateWithoutT before display.
                textViewOrderDate.setText(Consts.parseDateWithoutT(order.getString("order_date")));
            }
            if (!order.isNull("order_total")){
                // The total is shown with a "NT$" prefix, so "1200" becomes "NT$1200".
                textViewAmount.setText(new StringBuilder().append("NT$").append(order.getString("order_total")).toString());
            }
            //recipient
            if (!order.isNull("recipient")){
                JSONObject recipient = order.getJSONObject("recipient");
                if (!recipient.isNull("recipient_name")){
                    textViewRecipientName.setText(recipient.getString("recipient_name"));
                }
                if (!recipient.isNull("recipient_phone")){
                    textViewRecipientPhone.setText(recipient.getString("recipient_phone"));
                }
                if (!recipient.isNull("recipient_addr")){
                    textViewRecipientAddr.setText(recipient.getString("recipient_addr"));
                }
            }
            //cvs info
            if (!order.isNull("cvs_ship")){
                // This runs after the recipient block, so when a store id is present it replaces
                // the recipient address with subtype and store name on one line and the store
                // address on the next, and the header switches to the pickup-shop text. Any of the
                // three store keys missing throws and ends parsing.
                JSONObject cvsShip = order.getJSONObject("cvs_ship");
                if (!cvsShip.isNull("cvs_store_id")){
                    textViewRecipientAddrHeader.setText(R.string.item_pickup_shop);
                    String cvsStr = cvsShip.getString("cvs_subtype") + " " + cvsShip.getString("cvs_store_name") + "\n" + cvsShip.getString("cvs_store_addr");
                    textViewRecipientAddr.setText(cvsStr);
                }
            }

            //get payment info; without it the payment layout is hidden and the rest is skipped
            if (order.isNull("payment")){
                // This early return skips the tail after the try block, so the payment and loading
                // layouts are hidden here instead.
                layoutPayment.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                return;
            }
            JSONObject payment = order.getJSONObject("payment");
            if (!payment.isNull("method_title")){
                // The method is read only when a title exists, and a missing "method" key throws
                // here.
                String method = payment.getString("method");
                String methodTitle = payment.getString("method_title");
                textViewPayMethod.setText(methodTitle);
                // Paid orders get the second completion tip. Unpaid atm or cvs orders get the
                // normal completion tip, while any other unpaid method is shown as failed; that
                // branch runs after the list-mode status block and so replaces its icon and status
                // text.
                if (isPay == 1){
                    textViewOrderTip.setText(R.string.item_order_complete_tip2);
                } else {
                    if (method.equals("atm") || method.equals("cvs")){
                        textViewOrderTip.setText(R.string.item_order_complete_tip);
                    } else {
                        textViewOrderTip.setText(R.string.item_payment_failed);
                        imageViewStatus.setImageResource(R.drawable.ic_store_fail);
                        textViewStatus.setText(R.string.item_reasons_for_return_payment_fail);
                    }
                }
            }
            //payment info is only shown when extra info exists
            if (!payment.isNull("extra_info")){
                // Clearing hidePay keeps the payment layout visible; each bank, account and
                // store-code row is then shown only when its own key is present.
                hidePay = false;
                JSONObject extraInfo = payment.getJSONObject("extra_info");
                if (extraInfo != null) {
                    if (!extraInfo.isNull("bank_code")){
                        layoutBank.setVisibility(View.VISIBLE);
                        textViewBankCode.setText(extraInfo.getString("bank_code"));
                    }
                    if (!extraInfo.isNull("account_no")){
                        layoutBankAcc.setVisibility(View.VISIBLE);
                        textViewAccountNo.setText(extraInfo.getString("account_no"));
                        // As with the tracking copy, the listener reads the account number from
                        // the view when clicked.
                        imageViewBankCodeCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Consts.setClipboard(mContext,textViewAccountNo.getText().toString());
                            }
                        });
                    }
                    if (!extraInfo.isNull("cvs_code")){
                        layoutCvs.setVisibility(View.VISIBLE);
                        textViewCvsCode.setText(extraInfo.getString("cvs_code"));
                    }
                    if (!extraInfo.isNull("deadline")){
                        textViewPayDeadline.setText(extraInfo.getString("deadline"));
                    }
                }
            }

            // Items are added for both factory modes; each non-null entry goes through addItem,
            // which skips an entry whose keys are incomplete.
            if (!order.isNull("order_detail")) {
                JSONObject orderDetail = order.getJSONObject("order_detail");
                if (!orderDetail.isNull("items")) {
                    JSONArray items = orderDetail.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        if (item != null) {
                            addItem(item);
                        }
                    }
                }
                //only set in list
                if (fromList){
                    // The detail block, with subtotal, shipping and fees, appears only when
                    // order_total is present, and the shipping row is filled only when both its
                    // title and total exist.
                    if (!orderDetail.isNull("order_total")) {
                        layoutOrderDetail.setVisibility(View.VISIBLE);
                        textViewOrderDetailTotal.setText("NT$" + orderDetail.getString("order_total"));
                        if (!orderDetail.isNull("item_subtotal")) {
                            textViewOrderDetailSubTotal.setText("NT$" + orderDetail.getString("item_subtotal"));
                        }
                        if (!orderDetail.isNull("ship")) {
                            layoutOrderDetailShip.setVisibility(View.VISIBLE);
                            JSONObject ship = orderDetail.getJSONObject("ship");
                            if (!ship.isNull("ship_title") && !ship.isNull("ship_total")) {
                                textViewOrderDetailShipTitle.setText(ship.getString("ship_title"));
                                textViewOrderDetailShipValue.setText("NT$" + ship.getString("ship_total"));
                            }
                        }
                        if (!orderDetail.isNull("fees")) {
                            layoutOrderDetailFees.setVisibility(View.VISIBLE);
                            JSONArray fees = orderDetail.getJSONArray("fees");
                            // Fees are appended in array order under the fee layout by addFee.
                            for (int i = 0; i < fees.length(); i++) {
                                JSONObject fee = fees.getJSONObject(i);
                                if (fee != null) {
                                    addFee(fee);
                                }
                            }
                        }
                    }
                    // Coupons are checked independently of order_total; each coupon writes the
                    // same title and value views, showing the code after the coupon label and the
                    // discount as a "-NT$" amount.
                    if (!orderDetail.isNull("coupons")) {
                        layoutOrderDetailCoupon.setVisibility(View.VISIBLE);
                        JSONArray coupons = orderDetail.getJSONArray("coupons");
                        for (int i = 0; i < coupons.length(); i++) {
                            JSONObject coupon = coupons.getJSONObject(i);
                            if (coupon != null) {
                                textViewOrderDetailCouponTitle.setText(mContext.getString(R.string.item_coupons) + " " + coupon.getString("coupon_code"));
                                textViewOrderDetailCouponValue.setText("-NT$" + coupon.getString("coupon_discount"));
                            }
                        }
                    }
                }
            }

            if (fromList){
                //invoice structure
                if (!order.isNull("invoice")){
                    layoutInvoice.setVisibility(View.VISIBLE);
                    JSONObject invoice = order.getJSONObject("invoice");
                    if (!invoice.isNull("invoice_type_str")){
                        textViewInvoiceType.setText(invoice.getString("invoice_type_str"));
                    }
                    if (!invoice.isNull("invoice_code")){
                        textViewInvoiceCode.setText(invoice.getString("invoice_code"));
                    }
                    if (!invoice.isNull("create_time")){
                        // The invoice creation time is formatted the same way as the order date.
                        String date = Consts.parseDateWithoutT(invoice.getString("create_time"));
                        textViewInvoiceDate.setText(date);
                    }
                    if (!invoice.isNull("invoice_status")){
                        textViewInvoiceStatus.setText(invoice.getString("invoice_status"));
                    }
                }

                //progress is shown only when show_order_progress is 1
                if (!order.isNull("show_order_progress") && order.getInt("show_order_progress") == 1){
                    layoutProgress.setVisibility(View.VISIBLE);
                }
                if (!order.isNull("order_progress")){
                    JSONObject orderProgress = order.getJSONObject("order_progress");
                    // Missing stage counts stay 0, which leaves only the first stage active and
                    // the fifth hidden.
                    int totalStages = 0;
                    int currentStage = 0;
                    if (!orderProgress.isNull("total_stages")){
                        totalStages = orderProgress.getInt("total_stages");
                    }
                    if (!orderProgress.isNull("current_stage")){
                        currentStage = orderProgress.getInt("current_stage");
                    }
                    updateOrderProgress(totalStages,currentStage);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs also after a JSONException, so a payment section without extra_info is hidden
        // whichever way parsing ended.
        if (hidePay){
            layoutPayment.setVisibility(View.GONE);
        }
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Resets all five stages to their starting state on every call and then advances them by
     * currentStage; the last argument of updateInfo is a mode number interpreted by
     * OrderStageView. Example: total 4 and current 4 make stages 1 to 3 active, stage 4 active
     * with mode 4 and stage 5 hidden; total 5 and current 5 give stage 4 mode 2 and stage 5 mode
     * 4. A current stage of 0 or 1 leaves only stage 1 active.
     */
    private void updateOrderProgress(int totalStages, int currentStage){
        Log.e(TAG,"updateOrderProgress totalStages>> " + totalStages + ", currentStage>> " + currentStage);
        os1.updateInfo(true,mContext.getString(R.string.item_order_progress_est),1);

        os2.updateInfo(false,mContext.getString(R.string.item_order_progress_pick),0);
        os3.updateInfo(false,mContext.getString(R.string.item_order_progress_ship),0);
        os4.updateInfo(false,mContext.getString(R.string.item_order_progress_arrived),3);
        os5.updateInfo(false,mContext.getString(R.string.item_order_picked_up),3);
        // The fifth stage is visible only when the order has exactly five stages; for any other
        // total it stays hidden even if currentStage is above 4.
        os5.setVisibility(View.GONE);
        if (totalStages == 5){
            os5.setVisibility(View.VISIBLE);
        }

        if (currentStage > 1){
            os2.updateInfo(true,mContext.getString(R.string.item_order_progress_pick),2);
            if (currentStage > 2){
                os3.updateInfo(true,mContext.getString(R.string.item_order_progress_ship),2);
                if (currentStage > 3){
                    // With four stages the fourth is the final one and takes mode 4; otherwise it
                    // takes the same mode as the other passed stages.
                    if (totalStages == 4){
                        os4.updateInfo(true,mContext.getString(R.string.item_order_progress_arrived),4);
                    } else {
                        os4.updateInfo(true,mContext.getString(R.string.item_order_progress_arrived),2);
                    }
                    if (currentStage > 4){
                        os5.updateInfo(true,mContext.getString(R.string.item_order_picked_up),4);
                    }
                }
            }
        }
    }

    /**
     * Every key is read with getString, so a missing key throws, the caught exception skips just
     * this item and the items already added stay. Example: price "350" and quantity "2" display as
     * "NT$350" and "2x".
     */
    private void addItem(JSONObject item){
        try {
            String name = item.getString("product_name");
            String price = "NT$" + item.getString("price");
            String quantity = item.getString("quantity") + "x";
            String url = item.getString("img");
            productView = new MallProductView(mContext,null,name,price,quantity,url);
            layoutItems.addView(productView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addFee(JSONObject fees){
        try {
            String title = fees.getString("fee_title");
            String amount = fees.getString("fee_total");
            // Wraps the fee title and total in a MallCartFee, the form CartFeeItemViewNew takes; a
            // missing key skips only this fee.
            MallCartFee mallCartFee = new MallCartFee();
            mallCartFee.setLabel(title);
            mallCartFee.setAmount(amount);
            cartFeeItemViewNew = new CartFeeItemViewNew(mContext,null,mallCartFee);
            layoutOrderDetailFees.addView(cartFeeItemViewNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No messages are handled; any message dispatched to this fragment is ignored.
     */
    @Override
    public void msgDispatch(Message msg){
    }
}
