/*
 * Shows the shopping cart. Once the view is created it builds an empty list adapter and starts two
 * background tasks, one that loads the cart and one that loads coupons. Their callbacks add the
 * items, shipping, fee, notice and coupon views to that adapter. The fields mallCart, mallCartShip
 * and mallCartNotice keep the latest loaded cart and are read when the checkout button is tapped.
 * Every quantity change, deletion or coupon change calls refreshCart(), which builds a new adapter
 * and runs both loads again. While resumed, the fragment is registered with the host
 * MWMainActivity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallCart;
import com.miviria.m1app.datas.MallCart;
import com.miviria.m1app.datas.MallCartError;
import com.miviria.m1app.datas.MallCartFee;
import com.miviria.m1app.datas.MallCartItem;
import com.miviria.m1app.datas.MallCartNotice;
import com.miviria.m1app.datas.MallCartShip;
import com.miviria.m1app.datas.MallCartSummary;
import com.miviria.m1app.datas.MyCoupon;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.DeleteCartItemTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetCartItemsTask;
import com.miviria.m1app.frgs.utils.GetMyCouponTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.CartFeeView;
import com.miviria.m1app.views.CartNoticeView;
import com.miviria.m1app.views.CartShipView;
import com.miviria.m1app.views.CouponSpinnerView;

import java.util.ArrayList;

public class MallCartFragment extends MWFragment {
    private static final String TAG = "MallCartFragment";

    /**
     * No arguments are set; all state comes from the loads started in onViewCreated.
     */
    public static MallCartFragment newInstance() {
        MallCartFragment fragment = new MallCartFragment();
        return fragment;
    }

    private Context mContext;

    private RecyclerView recyclerView;
    private TextView textViewAmount;
    private TextView textViewCheckout;
    private TextView textViewEmpty;
    private ProgressBar loadingProgress;

    private AdapterMallCart adapterMallCart;

    /**
     * These stay null until the first successful cart load. A refresh keeps them until the next
     * load completes, except mallCartShip, which refreshCart() clears at once.
     */
    private MallCart mallCart = null;
    private ArrayList<MallCartItem> cartItems = null;
    private MallCartShip mallCartShip = null;
    private MallCartNotice mallCartNotice = null;
    private ArrayList<MallCartFee> cartFees = null;
    private MallCartError mallCartError = null;

    private CouponSpinnerView couponSpinnerView;
    private CartShipView cartShipView;
    private CartNoticeView cartNoticeView;
    private CartFeeView cartFeeView;

    /**
     * Returns a fixed id that differs from those of the other mall fragments shown here.
     * msgDispatch ignores every message it gets.
     */
    @Override
    public int msgId() {
        return 598066;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * The cast assumes the host is MWMainActivity. addFrag here pairs with removeFrag in onPause,
     * so the fragment is registered only while resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        MWMainActivity mainActivity = (MWMainActivity) getActivity();
        mainActivity.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity mainActivity = (MWMainActivity) getActivity();
        mainActivity.removeFrag(this);
    }

    /**
     * mContext is used by every task and view this fragment creates. It is also cast to
     * MWMainActivity to navigate and to open dialogs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because initViews and the loads it starts read the view
        // fields.
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        recyclerView = view.findViewById(R.id.fragMallCart_content);
        textViewAmount = view.findViewById(R.id.fragMallCart_amountValue);
        textViewCheckout = view.findViewById(R.id.fragMallCart_checkout);
        textViewEmpty = view.findViewById(R.id.fragMallCart_contentEmpty);
        loadingProgress = view.findViewById(R.id.fragMallCart_loading);
    }

    private void initViews() {
        initAdapter();

        //Listener
        textViewCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBillingInfo();
            }
        });

        getItemInCart();
        getMyCoupon();
    }

    /**
     * Each call builds a new, empty adapter and swaps it into the RecyclerView, so the ship, fee,
     * notice and coupon views added before are dropped. refreshCart() relies on this to rebuild
     * the list from scratch.
     */
    private void initAdapter() {
        //RecyclerView.Adapter
        adapterMallCart = new AdapterMallCart(mContext, new ArrayList<MallCartItem>());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager reyclerOrientation = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(reyclerOrientation);
        recyclerView.setAdapter(adapterMallCart);
        adapterMallCart.setupAdapterListener(new AdapterMallCart.AdapterListener() {
            @Override
            public void quantityChange() {
                refreshCart();
            }

            @Override
            public void deleteItem(MallCartItem cartItem) {
                prepareDeleteItem(cartItem);
            }
        });
    }

    /**
     * Deletes the item by its key. A successful delete reloads the whole cart through
     * refreshCart(). A failed delete leaves the list as it was.
     */
    private void prepareDeleteItem(MallCartItem cartItem) {
        loadingProgress.setVisibility(View.VISIBLE);
        String cartKey = cartItem.getKey();
        DeleteCartItemTask deleteCartItemTask = new DeleteCartItemTask(mContext, cartKey);
        deleteCartItemTask.setTaskCallback(new DeleteCartItemTask.TaskCallback() {
            @Override
            public void onFinish(boolean result) {
                if (result) {
                    refreshCart();
                }
                loadingProgress.setVisibility(View.GONE);
            }
        });
        deleteCartItemTask.execute();
    }

    /**
     * Clearing mallCartShip first means checkout cannot navigate with the old shipping data until
     * the new cart arrives. The total text is blanked for the same span.
     */
    private void refreshCart() {
        mallCartShip = null;
        textViewAmount.setText("");
        initAdapter();
        getItemInCart();
        getMyCoupon();
    }

    /**
     * Does nothing until a cart has loaded. If the cart carries a notice list, a confirmation
     * dialog is shown first. Otherwise it opens the billing screen with mallCartShip, which holds
     * the cart items, but only if shipping data exists.
     */
    private void toBillingInfo() {
        if (mallCart != null) {
            if (mallCartNotice != null && mallCartNotice.getNotices() != null) {
                displayConfirmNotice(mallCartNotice.getNotices());
            } else {
                if (mallCartShip != null) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_BILLING_INFO, false, true, mallCartShip);
                }
            }
        }
    }

    /**
     * The notices are joined with a newline between them and none at the end. For example, ["A",
     * "B"] becomes "A\nB".
     */
    private void displayConfirmNotice(ArrayList<String> notices) {
        String noticeContent = "";
        for (int i = 0; i < notices.size(); i++) {
            String content = notices.get(i);
            if (i > 0) {
                noticeContent += "\n";
            }
            noticeContent += content;
        }

        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment fragment = new SimpleConfirmDialogFragment();
        // The two buttons are labelled cancel and checkout.
        fragment.setDisplayContent(noticeContent, mContext.getString(R.string.cancel), mContext.getString(R.string.item_checkout));
        fragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean result) {
                if (!result) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_BILLING_INFO, false, true, mallCartShip);
                }
            }
        });
        fragment.show(ft, TAG);
    }

    /**
     * On failure nothing is added, so the list has no coupon view.
     */
    private void getMyCoupon() {
        GetMyCouponTask getMyCouponTask = new GetMyCouponTask(mContext);
        getMyCouponTask.setTaskCallback(new GetMyCouponTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MyCoupon> resultArray) {
                if (result) {
                    refreshCoupon(resultArray);
                }
            }
        });
        getMyCouponTask.execute();
    }

    /**
     * A coupon view is added only if there is at least one coupon. It receives whatever mallCart
     * holds when the coupon task finishes. Picking a coupon starts a full refreshCart().
     */
    private void refreshCoupon(ArrayList<MyCoupon> coupons) {
        if (coupons != null && coupons.size() > 0) {
            couponSpinnerView = new CouponSpinnerView(mContext, null, mallCart, coupons);
            couponSpinnerView.setupCouponViewListener(new CouponSpinnerView.CouponViewListener() {
                @Override
                public void couponChange(String couponCode) {
                    refreshCart();
                }
            });
            adapterMallCart.addCouponView(couponSpinnerView);
        }
    }

    /**
     * Shows the loading indicator. The indicator is hidden in refreshCart(MallCart), which runs
     * only when the load succeeds.
     */
    private void getItemInCart() {
        loadingProgress.setVisibility(View.VISIBLE);
        GetCartItemsTask getCartItemsTask = new GetCartItemsTask(mContext);
        getCartItemsTask.setTaskCallback(new GetCartItemsTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, MallCart resultObj) {
                if (result) {
                    refreshCart(resultObj);
                }
            }
        });
        getCartItemsTask.execute();
    }

    /**
     * A null cart shows the empty text and hides the list. Otherwise the items are shown, and each
     * optional section (summary, shipping, fees, notice) is added only when the cart returns it.
     * An error message is shown as an alert while the cart stays on screen.
     */
    private void refreshCart(MallCart mallCart) {
        if (mallCart != null) {
            this.mallCart = mallCart;
            cartItems = mallCart.getCartItems();
            // This reads cartItems.size(), so it expects getCartItems() to be non-null.
            refreshItemsCount(cartItems.size());
            textViewEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapterMallCart.add(cartItems, true);

            MallCartSummary mallCartSummary = mallCart.getMallCartSummary();
            if (mallCartSummary != null) {
                // The total is prefixed with "NT$". For example, a total price of "1200" is shown
                // as "NT$1200".
                textViewAmount.setText(String.format("NT$%s", mallCartSummary.getTotalPrice()));
            }

            mallCartShip = mallCart.getMallCartShip();
            if (mallCartShip != null) {
                cartShipView = new CartShipView(mContext, null, mallCartShip);
                adapterMallCart.addShipView(cartShipView);
                // The ship object gets the cart items attached here, and it is what the billing
                // screen receives from toBillingInfo.
                mallCartShip.setCartItems(mallCart.getCartItems());
            }

            cartFees = mallCart.getCartFees();
            if (cartFees != null) {
                cartFeeView = new CartFeeView(mContext, null, cartFees);
                adapterMallCart.addCartFeeView(cartFeeView);
            }

            mallCartNotice = mallCart.getCartNotice();
            if (mallCartNotice != null) {
                cartNoticeView = new CartNoticeView(mContext, null, mallCartNotice);
                adapterMallCart.addNoticeView(cartNoticeView);
            }

            mallCartError = mallCart.getCartError();
            if (mallCartError != null) {
                showAlert(mallCartError.getErrorMsg());
            }
        } else {
            textViewEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The indicator is hidden in both branches.
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * The count is stored in the static MwPref.cartItemsCount. It is also broadcast with action
     * and extra key "PREF_CART_ITEMS_COUNT" for receivers registered for that action.
     */
    private void refreshItemsCount(int itemsCount) {
        MwPref.cartItemsCount = itemsCount;

        Intent intent = new Intent();
        intent.setAction("PREF_CART_ITEMS_COUNT");
        intent.putExtra("PREF_CART_ITEMS_COUNT", itemsCount);
        mContext.sendBroadcast(intent);
    }

    /**
     * The dialog is posted to the main looper, so it is built on the UI thread whatever thread
     * calls showAlert. The OK listener does nothing.
     */
    private void showAlert(String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertCaller.showOkDialog(mContext, "Error!", msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });
    }
}
