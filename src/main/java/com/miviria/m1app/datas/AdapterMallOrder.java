/*
 * Binds a list of mall orders to RecyclerView rows, one row layout per order, showing the first
 * purchased item, item counts, the total, a status or return timeline, optional ship details and
 * an optional stage progress bar. Each bind rebuilds every visibility from the order's state:
 * optional parts are hidden first and shown again only when the order qualifies, because holders
 * are recycled. Taps on the row, the ship detail, the return label or the contact label ask the
 * hosting MWMainActivity to replace the fragment, passing this order's id. The cancel label opens
 * a confirmation dialog whose result goes to the registered AdapterListener. The context must be
 * an MWMainActivity, because the constructor and every click handler cast it.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.DialogFragmentCancelOrder;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.OrderStageView;

import java.util.ArrayList;

public class AdapterMallOrder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallOrder.class.getSimpleName();

    /**
     * Optional receiver for confirmed cancellations; when it is null, confirming still hides the
     * cancel label but nothing else is notified.
     */
    private AdapterListener listener = null;
    private Context mContext;
    private MwPref mwPref;
    /**
     * Backing list, kept by reference from the constructor, so add() changes the caller's list in
     * place.
     */
    private ArrayList<MallOrder> mallOrders;
    private LayoutInflater mInflater;
    /**
     * Holds only the timeline adapter from the most recent bind that had a return timeline; each
     * such bind replaces it.
     */
    private AdapterReturnTimeLine adapterReturnTimeLine;

    /**
     * Receives the order id and the reason text entered in the cancel dialog, and only after the
     * user confirms.
     */
    public interface AdapterListener {
        void cancelOrder(long id, String reasonMessage);
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The context is cast to MWMainActivity here to fetch its preferences, so passing any other
     * Context type fails at construction with a ClassCastException.
     */
    public AdapterMallOrder(Context mContext, ArrayList<MallOrder> list) {
        this.mContext = mContext;
        this.mwPref = ((MWMainActivity)mContext).getPref();
        this.mallOrders = list;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Caches the row's child views once per inflated layout so each bind avoids repeated lookups;
     * os1 to os5 are the five progress stage markers in order.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutFrame, layoutLessFrame, layoutProgress, layoutShipDetail;
        private TextView textViewId, textViewDateCreate, textViewFirstItemName, textViewFirstItemPrice, textViewLessNumber,
                textViewTotalItem, textViewOrderAmount, textViewStatus, textViewContact, textViewCancelOrder, textViewReturnable,
                textViewShipDetail;
        private RecyclerView recyclerViewTimeLine;
        private OrderStageView os1, os2, os3, os4, os5;

        public OrderViewHolder(View view) {
            super(view);
            layoutFrame = (LinearLayout) view.findViewById(R.id.itemRecycleOrder_frame);
            textViewId = (TextView)view.findViewById(R.id.itemRecycleOrder_id);
            textViewDateCreate = (TextView)view.findViewById(R.id.itemRecycleOrder_dateCreate);
            textViewFirstItemName = (TextView)view.findViewById(R.id.itemRecycleOrder_firstItemName);
            textViewFirstItemPrice = (TextView)view.findViewById(R.id.itemRecycleOrder_firstItemPrice);
            layoutLessFrame = (LinearLayout) view.findViewById(R.id.itemRecycleOrder_lessFrame);
            textViewLessNumber = (TextView)view.findViewById(R.id.itemRecycleOrder_lessItemNumber);
            textViewTotalItem = (TextView)view.findViewById(R.id.itemRecycleOrder_totalItem);
            textViewOrderAmount = (TextView)view.findViewById(R.id.itemRecycleOrder_orderAmount);
            textViewStatus = (TextView)view.findViewById(R.id.itemRecycleOrder_status);
            textViewContact = (TextView) view.findViewById(R.id.itemRecycleOrder_contact);
            textViewCancelOrder = (TextView) view.findViewById(R.id.itemRecycleOrder_cancelOrder);
            textViewReturnable = (TextView) view.findViewById(R.id.itemRecycleOrder_returnable);
            recyclerViewTimeLine = (RecyclerView) view.findViewById(R.id.itemRecycleOrder_returnTimeLine);
            layoutProgress = (LinearLayout) view.findViewById(R.id.itemRecycleOrder_progress);
            os1 = (OrderStageView) view.findViewById(R.id.itemRecycleOrder_stage1);
            os2 = (OrderStageView) view.findViewById(R.id.itemRecycleOrder_stage2);
            os3 = (OrderStageView) view.findViewById(R.id.itemRecycleOrder_stage3);
            os4 = (OrderStageView) view.findViewById(R.id.itemRecycleOrder_stage4);
            os5 = (OrderStageView) view.findViewById(R.id.itemRecycleOrder_stage5);
            layoutShipDetail = (LinearLayout) view.findViewById(R.id.itemRecycleOrder_shipDetail);
            textViewShipDetail = (TextView) view.findViewById(R.id.itemRecycleOrder_shipTextL);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.item_recycle_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder produces only this holder type, so this check passes for every holder
        // it creates.
        if (holder instanceof OrderViewHolder) {
            MallOrder mallOrder = mallOrders.get(position);
            final long id = mallOrder.getId();
            String dateCreate = mallOrder.getDateCreate();
            long paymentTotal = mallOrder.getPaymentTotal();
            ArrayList<MallPurchaseItem> mallPurchaseItems = mallOrder.getPurchaseItems();

            final OrderViewHolder viewHolder = (OrderViewHolder) holder;
            viewHolder.textViewId.setText(String.format(mContext.getString(R.string.order_number), id));
            viewHolder.textViewDateCreate.setText(Consts.parseDateWithoutT(dateCreate));

            // Each order must carry at least one purchase item, because the first item is read
            // unconditionally and its name and subtotal head the row.
            MallPurchaseItem mallPurchaseItem = mallPurchaseItems.get(0);
            int itemNums = mallPurchaseItems.size();
            String firstItemName = mallPurchaseItem.getName();
            long firstItemPrice = mallPurchaseItem.getSubTotal();
            viewHolder.textViewFirstItemName.setText(firstItemName);
            viewHolder.textViewFirstItemPrice.setText("NT$" + firstItemPrice);
            // The more-items count leaves out the first item: an order with 3 items shows 2, and
            // an order with 1 item shows 0, but in that case the frame holding it is hidden below.
            viewHolder.textViewLessNumber.setText(String.format(mContext.getString(R.string.number_of_less_items), itemNums - 1));
            viewHolder.textViewLessNumber.setVisibility(View.VISIBLE);

            // Hidden first and shown only for orders with more than one item, so a recycled holder
            // never keeps the frame from a previous order.
            viewHolder.layoutLessFrame.setVisibility(View.GONE);
            if (itemNums > 1) {
                viewHolder.layoutLessFrame.setVisibility(View.VISIBLE);
            }
            viewHolder.textViewTotalItem.setText(String.format(mContext.getString(R.string.number_of_order_items), itemNums));
            viewHolder.textViewOrderAmount.setText(String.format(mContext.getString(R.string.order_total_amount), paymentTotal));

            // A return timeline overrides the normal status: the status text becomes the
            // return-application label and a 4-column grid shows the timeline; otherwise the grid
            // is hidden and Consts.processOrderStatus supplies the status text.
            if (mallOrder.getReturnTimeLine() != null) {
                viewHolder.recyclerViewTimeLine.setVisibility(View.VISIBLE);
                viewHolder.textViewStatus.setText(mContext.getString(R.string.item_application_for_return));
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
                viewHolder.recyclerViewTimeLine.setLayoutManager(gridLayoutManager);
                viewHolder.recyclerViewTimeLine.setHasFixedSize(true);

                // A new timeline adapter is created on every bind, so the grid shows this order's
                // timeline even when the holder previously showed another order.
                adapterReturnTimeLine = new AdapterReturnTimeLine(mContext, mallOrder.getReturnTimeLine().getTimeLines());
                viewHolder.recyclerViewTimeLine.setAdapter(adapterReturnTimeLine);
            } else {
                viewHolder.recyclerViewTimeLine.setVisibility(View.GONE);
                viewHolder.textViewStatus.setText(Consts.processOrderStatus(mContext, mallOrder.getStatus()));
            }

            // id is final, so each click handler keeps this row's order id instead of reading the
            // list again when tapped.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_ORDER_CONTENT, false, true, id);
                }
            });

            // Cancelling is offered only while the status is exactly pending or processing and the
            // order is not flagged non-cancelable; TextUtils.equals accepts null, so a null status
            // just leaves the label hidden.
            viewHolder.textViewCancelOrder.setVisibility(View.GONE);
            if ((TextUtils.equals(mallOrder.getStatus(), "pending") || TextUtils.equals(mallOrder.getStatus(), "processing"))
                    && !mallOrder.isNonCancelable()) {
                viewHolder.textViewCancelOrder.setVisibility(View.VISIBLE);
            }

            // The handler is attached on every bind, but it can fire only when the label is
            // visible.
            viewHolder.textViewCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmCancel(viewHolder, id);
                }
            });

            viewHolder.layoutShipDetail.setVisibility(View.GONE);
            // Ship details appear only when the flag equals 1, and then getShipDetail() must be
            // non-null because its carrier name, tracking code and ship text fill the format
            // string.
            if (mallOrder.getShowShipText() == 1) {
                viewHolder.layoutShipDetail.setVisibility(View.VISIBLE);
                viewHolder.layoutShipDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.SHIP_DETAIL, false, true, id);
                    }
                });

                viewHolder.textViewShipDetail.setText(String.format(
                        mContext.getString(R.string.item_ship_method_detail),
                        mallOrder.getShipDetail().carrierName,
                        mallOrder.getShipDetail().trackingCode,
                        mallOrder.getShipDetail().shipText));
            }

            // order returnable
            viewHolder.textViewReturnable.setVisibility(View.GONE);
            if (mallOrder.isOrderReturnable()) {
                viewHolder.textViewReturnable.setVisibility(View.VISIBLE);
            }

            // The progress bar appears only when getShowOrderProgress() is 1, and in that case
            // getOrderProgress() must be non-null.
            viewHolder.layoutProgress.setVisibility(View.GONE);
            if (mallOrder.getShowOrderProgress() == 1) {
                viewHolder.layoutProgress.setVisibility(View.VISIBLE);

                int totalStages = mallOrder.getOrderProgress().total_stages;
                int currentStage = mallOrder.getOrderProgress().current_stage;
                Log.e(TAG, "updateOrderProgress totalStages>> "
                        + totalStages + ", currentStage>> " + currentStage);

                // initial
                viewHolder.os1.updateInfo(true, mContext.getString(R.string.item_order_progress_est), 1);
                // Every bind first resets all five stages to their base state, with stage 1 active
                // and the rest inactive, so a recycled holder never shows another order's
                // progress.
                viewHolder.os2.updateInfo(false, mContext.getString(R.string.item_order_progress_pick), 0);
                viewHolder.os3.updateInfo(false, mContext.getString(R.string.item_order_progress_ship), 0);
                viewHolder.os4.updateInfo(false, mContext.getString(R.string.item_order_progress_arrived), 3);
                viewHolder.os5.updateInfo(false, mContext.getString(R.string.item_order_picked_up), 3);

                viewHolder.os5.setVisibility(View.GONE);
                // The fifth stage is shown only for five-stage orders; any other total hides it.
                if (totalStages == 5) viewHolder.os5.setVisibility(View.VISIBLE);

                // set order progress
                if (currentStage > 1) {
                    // Stages activate cumulatively through nested checks. For example,
                    // currentStage 3 activates stages 2 and 3 and leaves 4 and 5 at their reset
                    // state. Stages therefore never light up out of order.
                    viewHolder.os2.updateInfo(true, mContext.getString(R.string.item_order_progress_pick), 2);

                    if (currentStage > 2) {
                        viewHolder.os3.updateInfo(true, mContext.getString(R.string.item_order_progress_ship), 2);

                        if (currentStage > 3) {
                            // Stage 4 gets a different final argument when it ends a four-stage
                            // order than when a fifth stage follows it.
                            if (totalStages == 4) {
                                viewHolder.os4.updateInfo(true, mContext.getString(R.string.item_order_progress_arrived), 4);
                            } else {
                                viewHolder.os4.updateInfo(true, mContext.getString(R.string.item_order_progress_arrived), 2);
                            }

                            // Stage 5 activates only when currentStage is 5 or more; in a
                            // four-stage order it stays hidden even if reached.
                            if (currentStage > 4) {
                                viewHolder.os5.updateInfo(true, mContext.getString(R.string.item_order_picked_up), 4);
                            }
                        }
                    }
                }
            }

            // order return
            viewHolder.textViewReturnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RETURN_ORDER, false, true, id);
                }
            });

            // open a new message to the service channel for this order
            viewHolder.textViewContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a new message channel that carries the app name and this order's id,
                    // then hands it to the new-message screen.
                    MyMessageChannel messageChannel = new MyMessageChannel(307204L);
                    messageChannel.setChannelName(mContext.getString(R.string.app_name));
                    messageChannel.setChannelType(0L);
                    messageChannel.setOrderId(String.valueOf(id));
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, messageChannel);
                }
            });
        }

    }

    /**
     * Opens the cancel-reason dialog through the activity's support fragment manager. Confirming
     * hides this holder's cancel label right away and forwards the order id and reason to the
     * listener. Dismissing does nothing.
     */
    private void confirmCancel(OrderViewHolder viewHolder, long orderId) {
        FragmentManager fragmentManager = ((MWMainActivity)mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragmentCancelOrder dialogFragmentCancelOrder = new DialogFragmentCancelOrder();
        dialogFragmentCancelOrder.setContext(mContext);
        dialogFragmentCancelOrder.setDialogListener(new DialogFragmentCancelOrder.DialogListener() {
            @Override
            public void onConfirm(String msg) {
                // hide the button
                viewHolder.textViewCancelOrder.setVisibility(View.GONE);
                if (listener != null) {
                    listener.cancelOrder(orderId, msg);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialogFragmentCancelOrder.show(fragmentTransaction, "DialogFragmentCancelOrder");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return (mallOrders != null) ? mallOrders.size() : 0;
    }

    /**
     * Creates the list if it is null and empties it first when clean is true, then appends list,
     * which must be non-null because addAll reads it. notifyDataSetChanged redraws every row, not
     * just the new ones.
     */
    public void add(ArrayList<MallOrder> list, boolean clean) {
        if (mallOrders == null) {
            mallOrders = new ArrayList<>();
        }
        if (clean) {
            mallOrders.clear();
        }
        mallOrders.addAll(list);
        notifyDataSetChanged();
    }
}
