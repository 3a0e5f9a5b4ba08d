/*
 * Lets the user pick a coupon for a shopping cart from a spinner and keeps the server's cart
 * coupon in step with that choice. The constructor puts a header entry and a "no coupon" entry at
 * the front of the given coupon list, fills the adapter, and preselects the coupon already in the
 * cart. Each selection past the header goes to setCouponInCart, which runs a set or delete task
 * and records the accepted number in couponNumber. Listeners hear of changes only after the server
 * reports success; failures show a dialog and move the spinner back to the header.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterSpinnerCoupon;
import com.miviria.m1app.datas.MallCart;
import com.miviria.m1app.datas.MallCartCoupon;
import com.miviria.m1app.datas.MyCoupon;
import com.miviria.m1app.frgs.DialogFragmentMessage;
import com.miviria.m1app.frgs.utils.DeleteCouponInCartTask;
import com.miviria.m1app.frgs.utils.SetCouponInCartTask;

import java.util.ArrayList;

public class CouponSpinnerView extends RelativeLayout{

    private static final String TAG = CouponSpinnerView.class.getSimpleName();

    private TextView textViewDiscount;
    private TextView textViewDesc;

    private Spinner spinner;
    private AdapterSpinnerCoupon adapterSpinnerCoupon;

    /**
     * Only the first coupon of the cart given to the constructor is kept; it sets the preselection
     * and the discount label.
     */
    private MallCartCoupon cartCoupon = null;
    private Context mContext;
    /**
     * Number of the coupon currently in the cart as this view knows it, or null when none. It is
     * first set by couponInCartIndex and later only by task callbacks.
     */
    private String couponNumber = null;
    /**
     * The caller's list itself, not a copy. It must be non-null, and after construction it holds
     * two extra entries at positions 0 and 1.
     */
    private ArrayList<MyCoupon> myCoupons;
    private CouponSpinnerView.CouponViewListener couponViewListener = null;

    public interface CouponViewListener {
        void couponChange(String couponNumber);
    }

    /**
     * The list must be non-null because initCouponsSpinner adds to it. The views must be found
     * before initViews uses them.
     */
    public CouponSpinnerView(Context context, AttributeSet attrs, MallCart mallCart, ArrayList<MyCoupon> coupons) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_coupon_spinner, this);
        mContext = context;
        myCoupons = coupons;

        if (mallCart != null && mallCart.getCartCoupons() != null && !mallCart.getCartCoupons().isEmpty()) {
            cartCoupon = mallCart.getCartCoupons().get(0);
        }

        findViews();
        initViews();
    }

    public void setupCouponViewListener(CouponViewListener listener) {
        this.couponViewListener = listener;
    }

    private void findViews() {
        spinner = findViewById(R.id.viewCouponSpinner_item);
        textViewDiscount = findViewById(R.id.viewCouponSpinner_discount);
        textViewDesc = findViewById(R.id.viewCouponSpinner_desc);
    };

    private void initViews() {

        initCouponsSpinner();

        if (cartCoupon != null) {
            refreshDiscount(cartCoupon.getDiscount());
        }
    }

    private void initCouponsSpinner() {
        // Positions matter: index 0 is the header (id -1) and index 1 is "not use" (id 0).
        // onItemSelected and setCouponInCart rely on this layout.
        myCoupons.add(0, makeCouponHeader());
        myCoupons.add(1, notUseCouponItem());

        adapterSpinnerCoupon = new AdapterSpinnerCoupon(mContext, myCoupons);
        spinner.setAdapter(adapterSpinnerCoupon);

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Child 0 of the spinner is the view showing the current selection, so its text
                // becomes the chosen coupon number in black.
                MyCoupon coupon = myCoupons.get(i);
                ((TextView) (adapterView.getChildAt(0))).setText(coupon.getNumber());
                ((TextView) (adapterView.getChildAt(0))).setTextColor(Color.BLACK);

                // Index 0, the header, never reaches the server. Index 1 reaches setCouponInCart
                // and is handled there as a delete because its id is 0.
                if (i > 0) {
                    setCouponInCart(myCoupons.get(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Setting the selection also fires onItemSelected. For a coupon found at index 3,
        // couponNumber already equals its number, so setCouponInCart sends nothing.
        spinner.setSelection(couponInCartIndex());
    }


    private MyCoupon makeCouponHeader() {
        MyCoupon item = new MyCoupon();
        item.setId(-1);
        item.setNumber(mContext.getString(R.string.item_use_coupons));
        return item;
    }

    private MyCoupon notUseCouponItem() {
        MyCoupon item = new MyCoupon();
        item.setId(0);
        item.setNumber(mContext.getString(R.string.item_not_use_coupon));
        return item;
    }

    /**
     * Finds the spinner position whose number matches the cart coupon's code. It returns 0, the
     * header, when there is no cart coupon or no match. As a side effect it sets couponNumber from
     * the cart coupon, so it must run before any selection handling.
     */
    private int couponInCartIndex() {
        int index = 0;
        String cartCouponNumber;

        if (myCoupons == null || myCoupons.size() <= 0) return 0;

        if (cartCoupon != null) {
            couponNumber = cartCoupon.getCode();
        } else {
            return 0;
        }

        for (int i = 0; i < myCoupons.size(); i++) {
            cartCouponNumber = myCoupons.get(i).getNumber();
            if (couponNumber.equals(cartCouponNumber)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * A real coupon (id > 0) is sent only when its number differs from couponNumber, so
     * reselecting the current one makes no request. couponNumber is updated only when the server
     * accepts the new coupon, and cleared when the cart coupon is deleted.
     */
    private void setCouponInCart(MyCoupon coupon) {
        boolean isProcess = false;
        if (couponNumber != null) {
            if (coupon != null && !couponNumber.equals(coupon.getNumber())) {
                isProcess = true;
            }
        } else {
            isProcess = true;
        }
        // The "not use" entry has id 0 and the header has id -1, so neither passes the id > 0
        // test. Only real coupons start a set task.
        if (isProcess && coupon.getId() > 0) {
            // Set Coupon to cart
            final String newCouponNumber = coupon.getNumber();

            SetCouponInCartTask task = new SetCouponInCartTask(mContext, newCouponNumber);
            task.setTaskCallback(new SetCouponInCartTask.TaskCallback() {
                @Override
                public void onFinish(boolean result, String info) {
                    if (result) {
                        couponNumber = newCouponNumber;
                        // Notify listener
                        if (couponViewListener != null) {
                            couponViewListener.couponChange(couponNumber);
                        }
                    } else {
                        // show information on screen.
                        dialogMessage(info);
                    }
                }
            });
            task.execute();

        } else if (coupon.getId() == 0) {
            // Delete Coupon in cart
            DeleteCouponInCartTask task = new DeleteCouponInCartTask(mContext, couponNumber);
            // A failed delete leaves couponNumber unchanged and shows nothing.
            task.setTaskCallback(new DeleteCouponInCartTask.TaskCallback() {
                @Override
                public void onFinish(boolean result, String info) {
                    if (result) {
                        couponNumber = null;
                        // Notify listener
                        if (couponViewListener != null) {
                            couponViewListener.couponChange(couponNumber);
                        }
                    }
                }
            });
            task.execute();
        }
    }

    private void dialogMessage(String message) {
        // The context must be an MWMainActivity, or this cast throws.
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage messageFragment = new DialogFragmentMessage();
        messageFragment.setDisplayContent(message);
        messageFragment.show(ft, TAG);
        // Going back to the header fires onItemSelected with index 0, which sends no request.
        spinner.setSelection(0);
    }

    /**
     * For a discount of 150 the label reads "- NT 150". It is called only during construction, so
     * it reflects the cart coupon at that time.
     */
    private void refreshDiscount(int discount) {
        textViewDiscount.setText(String.format("- NT %d", discount));
        textViewDiscount.setVisibility(VISIBLE);
    }
}
