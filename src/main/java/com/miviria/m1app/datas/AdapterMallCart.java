/*
 * Shows the products in a shopping cart, followed by extra rows of four kinds (coupon, shipping,
 * fee, notice) whose views are passed in ready-made through the add...View methods. Products take
 * positions 0 to size-1, and each extra row keeps a 1-based slot after them, so its position is
 * worked out again from the product count whenever it is needed. Each product row has a quantity
 * spinner that sends a new quantity through UpdateCartItemsTask, and a delete icon that asks for
 * confirmation first. What follows either action is left to the registered AdapterListener. add()
 * loads products, and a rewrite also drops the extra rows, so they must be added again afterwards.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.frgs.utils.UpdateCartItemsTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.CartFeeView;
import com.miviria.m1app.views.CartNoticeView;
import com.miviria.m1app.views.CartShipView;
import com.miviria.m1app.views.CouponSpinnerView;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterMallCart extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMallCart";

    /**
     * View types returned by getItemViewType; onCreateViewHolder uses them to pick the single
     * supplied view for an extra row, and any other type gets a product layout.
     */
    private final int VIEW_TYPE_PRODUCT = 0;
    private final int VIEW_TYPE_COUPON = 1;
    private final int VIEW_TYPE_SHIP = 2;
    private final int VIEW_TYPE_FEE = 3;
    private final int VIEW_TYPE_NOTICE = 4;

    private CartShipView cartShipView = null;
    private CouponSpinnerView couponSpinnerView = null;
    private CartFeeView cartFeeView = null;
    private CartNoticeView cartNoticeView = null;
    /**
     * 1-based slot of each extra row after the last product; 0 means the row has not been placed.
     * Slots are numbered by the order of the add calls, except that the coupon is always moved to
     * slot 1.
     */
    private int indexOfCoupon = 0;
    private int indexOfShip = 0;
    private int indexOfFee = 0;
    private int indexOfNotice = 0;

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallCartItem> mList;

    private AdapterListener adapterListener = null;
    /**
     * Number of add...View calls since construction or the last rewrite; getItemCount adds it to
     * the product count.
     */
    private int extraViewCount = 0;


    /**
     * Callbacks raised after a quantity change has been saved by the server task, and after the
     * user confirms a deletion. The adapter changes neither its list nor its rows for these
     * itself.
     */
    public static interface AdapterListener {
        void quantityChange();
        void deleteItem(MallCartItem item);
    }


    /**
     * Keeps the caller's list reference as the product data; add() and the callbacks act on that
     * same list object.
     */
    public AdapterMallCart(Context context, ArrayList<MallCartItem> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }


    public void setupAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }


    /**
     * Puts the coupon row in the first extra slot and pushes any rows already placed down by one.
     * For example, with 3 products and ship already at slot 1, the coupon is notified at position
     * 3 and ship moves to position 4.
     */
    public void addCouponView(CouponSpinnerView couponSpinnerView) {
        extraViewCount++;
        refreshIndex();

        this.couponSpinnerView = couponSpinnerView;
        notifyItemInserted(getItemCount()-extraViewCount-1+indexOfCoupon);
    }


    /**
     * Reserves slot 1 for the coupon and shifts each extra that is already placed (slot above 0)
     * up by one. Rows that are not placed stay at 0.
     */
    private void refreshIndex() {
        indexOfCoupon = 1;
        if (indexOfShip>0) {
            indexOfShip += 1;
        }
        if (indexOfFee>0) {
            indexOfFee += 1;
        }
        if (indexOfNotice>0) {
            indexOfNotice += 1;
        }
    }


    /**
     * Appends the ship row as the newest extra, so its slot equals the new extra count.
     */
    public void addShipView(CartShipView cartShipView) {
        extraViewCount++;
        indexOfShip = extraViewCount;

        this.cartShipView = cartShipView;
        // This works out to mList.size() + indexOfShip - 1, the position getItemViewType gives
        // the ship row; for example 3 products with ship as the first extra gives position 3.
        notifyItemInserted(getItemCount()-extraViewCount-1+indexOfShip);
    }


    /**
     * Appends the fee row after the extras already added; its insert position is mList.size() +
     * indexOfFee - 1.
     */
    public void addCartFeeView(CartFeeView cartFeeView) {
        extraViewCount++;
        indexOfFee = extraViewCount;

        this.cartFeeView = cartFeeView;
        notifyItemInserted(getItemCount()-extraViewCount-1+indexOfFee);
    }


    /**
     * Appends the notice row in the next free slot, in the same way as the ship and fee rows.
     */
    public void addNoticeView(CartNoticeView cartNoticeView) {
        extraViewCount++;
        indexOfNotice = extraViewCount;

        this.cartNoticeView = cartNoticeView;
        notifyItemInserted(getItemCount()-extraViewCount-1+indexOfNotice);
    }


    /**
     * Each extra row wraps the one view instance passed to its add method instead of inflating a
     * layout. A type whose view is still null falls through to the product layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (couponSpinnerView != null && viewType == VIEW_TYPE_COUPON) {
            return new ListHolder(couponSpinnerView);
        }

        if (cartShipView != null && viewType == VIEW_TYPE_SHIP) {
            return new ListHolder(cartShipView);
        }

        if (cartNoticeView != null && viewType == VIEW_TYPE_NOTICE) {
            return new ListHolder(cartNoticeView);
        }

        if (cartFeeView != null && viewType == VIEW_TYPE_FEE) {
            return new ListHolder(cartFeeView);
        }

        View v = mInflater.inflate(R.layout.item_recycle_cart_product, parent, false);
        return new ListHolder(v);
    }


    /**
     * Only product rows are bound here. Extra rows keep whatever their own views show.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType==VIEW_TYPE_COUPON || viewType==VIEW_TYPE_SHIP || viewType==VIEW_TYPE_NOTICE || viewType==VIEW_TYPE_FEE) {
            return;
        }

            if (holder instanceof ListHolder) {
                ListHolder lH = (ListHolder) holder;
                if (mList != null && mList.size() > 0) {
                    // Positions below mList.size() are products, so the position indexes the list
                    // directly.
                    final MallCartItem item = mList.get(position);

                    // display product info
                    lH.textViewName.setText(item.getName());
                    long price = item.getPrice();
                    // The price is written only when it is positive; for example, 350 shows as
                    // "NT$350".
                    if (price > 0) {
                        lH.textViewPrice.setText("NT$" + price);
                    }
                    String thumbUrl = item.getThumbnailUrl();
                    // The image is requested only for a non-empty URL; otherwise the ImageView is
                    // left as it is.
                    if (!TextUtils.isEmpty(thumbUrl) && thumbUrl != "") {
                        UtilsMgr.getImageLoader(mContext).displayImage(thumbUrl, lH.imageView, UtilsMgr.getDisplayOptions(), null);
                    }
                    // Tapping delete only opens the confirmation dialog; removal depends on the
                    // listener.
                    lH.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteItem(item);
                        }
                    });

                    // display buy quantity of product
                    final int quantityMax = item.getQuantityMax();   // 可選購買數量的上限
                    final int quantityInCart = item.getQuantityInCart();    // 放在購物車裡的數量
                    // Spinner entries run from "1" to quantityMax, so entry index i stands for
                    // quantity i+1. A quantityMax of 0 or less gives an empty spinner.
                    List<String> list = new ArrayList<>();
                    for (int i=1; i<=quantityMax; i++) {
                        list.add(i+"");
                    }
                    ArrayAdapter dataAdapter = new ArrayAdapter(mContext, R.layout.text_right_black, list);
                    dataAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);   // 下拉選項的樣式
                    lH.spinnerQuantity.setAdapter(dataAdapter);
                    lH.spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);

                            // Converts the 0-based entry back to a quantity. A server update is
                            // sent only when it differs from the quantity the item had at bind
                            // time, so the selection set below during binding sends nothing.
                            int selection = pos+1;
                            if (quantityInCart != selection) {
                                updateCartItem(pos, item);
                            }
                        }


                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Selects the entry for the quantity already in the cart; for example, a
                    // quantity of 2 selects index 1.
                    lH.spinnerQuantity.setSelection(quantityInCart-1);
                }
            }
    }


    /**
     * Runs the update task with the quantity index+1. Only a successful result reaches the
     * listener, and a failure is dropped without any change.
     */
    private void updateCartItem(int index, MallCartItem item) {
        UpdateCartItemsTask updateTask = new UpdateCartItemsTask(mContext, item, index+1);
        updateTask.setTaskCallback(new UpdateCartItemsTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    if (adapterListener != null) {
                        adapterListener.quantityChange();
                    }
                }
            }
        });
        updateTask.execute();
    }


    public void confirmDeleteItem(final MallCartItem item) {
        // The context must be an MWMainActivity, because its fragment manager hosts the dialog.
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment sDialogFragment = new SimpleConfirmDialogFragment();
        sDialogFragment.setDisplayContent(mContext.getString(R.string.confirm_delete_item), null, null);
        sDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                // Only a confirmed dialog reaches deleteItem; a cancel does nothing.
                if (confirm) {
                    if (adapterListener != null) {
                        adapterListener.deleteItem(item);
                    }
                }
            }
        });
        sDialogFragment.show(ft, TAG);
    }


    /**
     * Checks each placed extra against mList.size() - 1 + its slot, and any other position is a
     * product. With 3 products, coupon at slot 1 and ship at slot 2, the offset is 2, so the
     * coupon is at 3, ship at 4, and 0 to 2 are products.
     */
    @Override
    public int getItemViewType(int position) {
        /* 如果要讓另外的視窗永遠存在於清單最下方，就要設定特定 position 的 item 顯示另外的樣式 */
        int viewType = VIEW_TYPE_PRODUCT;
        final int indexOffSet = getItemCount() - extraViewCount -1;
        if (couponSpinnerView != null && position == (indexOfCoupon + indexOffSet)) {
            viewType = VIEW_TYPE_COUPON;
        }
        if (cartShipView != null && position == (indexOfShip + indexOffSet)) {
            viewType = VIEW_TYPE_SHIP;
        }
        if (cartFeeView != null && position == (indexOfFee + indexOffSet)) {
            viewType = VIEW_TYPE_FEE;
        }
        if (cartNoticeView != null && position == (indexOfNotice + indexOffSet)) {
            viewType = VIEW_TYPE_NOTICE;
        }

        return viewType;
    }


    /**
     * A null product list reports 0 rows even when extra views have been added.
     */
    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size() + extraViewCount;
        } else {
            return 0;
        }
    }


    /**
     * 新增商品至 adapter list 中，並更新版面
     *
     * @param list  要新增的商品資料
     * @param isReWrite 是否要清空再新增，還是加在原本清單的後方(true: fill & re-write / false: no-re-write)
     */
    public void add(ArrayList<MallCartItem> list, boolean isReWrite) {
        // Stays 0 when the list is first adopted, so every item in it is reported as new from
        // position 0.
        int oldSize = 0;
        // With no list yet, the caller's list itself becomes the data and isReWrite has no effect.
        if (mList==null) {
            mList = list;
        } else {
            if (isReWrite) {
                // A rewrite drops every row shown: the products and the extra views with their
                // count and slots, so extras added after it take slots from 1 again.
                notifyItemRangeRemoved(0, getItemCount());
                couponSpinnerView = null;
                cartShipView = null;
                cartNoticeView = null;
                cartFeeView = null;
                extraViewCount = 0;
                indexOfCoupon = indexOfShip = indexOfFee = indexOfNotice = 0;
                mList.clear();
            }
            // The size after any clear is where the new products start; the extra rows keep their
            // slots and follow the new products.
            oldSize = mList.size();
            if (list != null) {
                mList.addAll(list);
            }
        }
        // Only the products added here are new; they follow the products already in the list.
        notifyItemRangeInserted(oldSize, mList.size() - oldSize);
    }


    /**
     * Holds either one of the supplied extra views or an inflated product row. Only product rows
     * get their child views looked up.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        protected BezelImageView imageView;
        protected TextView textViewName;
        protected TextView textViewPrice;
        protected ImageView imageViewDelete;
        protected Spinner spinnerQuantity;

        public ListHolder(final View itemView) {
            super(itemView);
            // For extra views the holder returns here, leaving every product field null;
            // onBindViewHolder returns for those types before touching them.
            if (itemView instanceof CartShipView) {
                return;
            }

            if (itemView instanceof CouponSpinnerView) {
                return;
            }

            if (itemView instanceof CartNoticeView) {
                return;
            }

            if (itemView instanceof CartFeeView) {
                return;
            }

            textViewName = (TextView) itemView.findViewById(R.id.itemRecycleCartProduct_name);
            imageView = (BezelImageView) itemView.findViewById(R.id.itemRecycleCartProduct_icon);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.itemRecycleCartProduct_delete);
            spinnerQuantity = (Spinner) itemView.findViewById(R.id.itemRecycleCartProduct_quantity);
            textViewPrice = (TextView) itemView.findViewById(R.id.itemRecycleCartProduct_price);
        }
    }
}
