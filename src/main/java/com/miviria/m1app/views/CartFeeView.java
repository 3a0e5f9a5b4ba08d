/*
 * Shows a list of cart fees by inflating a container layout and adding one child row per fee, in
 * list order. The constructor builds every row at once, so the list must be passed in at
 * construction, and later changes to it add no rows. A null or empty list leaves the container
 * empty.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.MallCartFee;

import java.util.ArrayList;

public class CartFeeView extends RelativeLayout {

    private Context mContext;

    private LinearLayout layout;

    /**
     * Holds only the last row created, because each pass of the loop overwrites it.
     */
    private CartFeeItemView itemView;

    private ArrayList<MallCartFee > cartFees;

    public CartFeeView(Context context, AttributeSet attrs, ArrayList<MallCartFee> fees) {
        super(context, attrs);
        inflate(getContext(),R.layout.view_cart_fee, this);

        mContext = context;
        cartFees = fees;

        findViews();
        initViews();
    }

    private void findViews() {
        layout = (LinearLayout)findViewById(R.id.viewCartFee_list);
    }

    private void initViews() {
        if (cartFees!=null && cartFees.size()>0){
            for(int i=0;i<cartFees.size();i++){
                itemView = new CartFeeItemView(mContext,null, cartFees.get(i));
                layout.addView(itemView);
            }
        }

    }

}
