/*
 * Shows one cart fee as a label and an amount prefixed with NT$, both taken from the MallCartFee
 * given to the constructor.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.MallCartFee;

public class CartFeeItemView extends RelativeLayout {

    //region | Variable |

    private Context mContext;
    private MallCartFee cartFee;

    private TextView textViewItemm;
    private TextView textViewAmount;

    //endregion

    //region | Functions |

    public CartFeeItemView(Context context, AttributeSet attrs, MallCartFee _cartFee){
        super(context, attrs);

        inflate(getContext(), R.layout.item_view_cart_fee, CartFeeItemView.this);

        mContext = context;
        cartFee = _cartFee;

        findViews();

        initViews();
    }

    private void findViews(){
        textViewItemm = (TextView) findViewById(R.id.itemViewCartFee_item);
        textViewAmount = (TextView) findViewById(R.id.itemViewCartFee_amount);
    }

    private void initViews() {

        // A null fee leaves both TextViews with the text from their layout.
        if (cartFee != null){
            textViewItemm.setText(cartFee.getLabel());
            // %s uses the amount's string form, e.g. an amount of 120 shows as "NT$120".
            textViewAmount.setText(String.format("NT$%s", cartFee.getAmount()));
        }

    }

    //endregion
}
