/*
 * Builds one cart fee row by inflating its layout into itself, then fills a label and an amount
 * from the given fee. The fee is stored before the view lookups so that initViews can read it, and
 * a null fee leaves both texts as the layout sets them.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.MallCartFee;

public class CartFeeItemViewNew extends RelativeLayout{

    private Context mContext;
    private MallCartFee cartFee;

    private TextView textViewItemm;
    private TextView textViewAmount;

    public CartFeeItemViewNew(Context context, AttributeSet attrs, MallCartFee fee) {
        super(context, attrs);
        inflate(getContext(),R.layout.item_view_cart_fee_new,this);

        mContext = context;
        cartFee = fee;

        findViews();
        initViews();
    }

    private void findViews() {
        textViewItemm = (TextView)findViewById(R.id.itemViewCartFeeNew_item);
        textViewAmount = (TextView)findViewById(R.id.itemViewCartFeeNew_amount);
    }

    private void initViews() {
        if (cartFee!=null){
            textViewItemm.setText(cartFee.getLabel());
            // %s prints whatever getAmount returns after the NT$ prefix.
            textViewAmount.setText(String.format("NT$%s",cartFee.getAmount()));
        }
    }
}
