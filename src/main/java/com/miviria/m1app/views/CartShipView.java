/*
 * Shows shipping terms in one row. The description text gets the cost condition, and the cost text
 * gets the cost with an NT$ prefix. With a null ship object, both texts stay as the layout sets
 * them.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.MallCartShip;

public class CartShipView extends RelativeLayout{

    private Context mContext;

    private TextView textViewDescription;
    private TextView textViewCost;

    private MallCartShip mallCartShip;

    public CartShipView(Context context, AttributeSet attrs, MallCartShip ship) {
        super(context, attrs);
        inflate(getContext(),R.layout.view_cart_ship, this);

        mContext = context;
        mallCartShip = ship;

        findViews();
        initViews();
    }

    private void findViews() {
        textViewDescription = (TextView)findViewById(R.id.viewCartShip_description);
        textViewCost = (TextView)findViewById(R.id.viewCartShip_cost);
    }

    private void initViews() {
        if (mallCartShip!=null){
            textViewDescription.setText(mallCartShip.getCostCondition());
            // Concatenation turns the cost into text using its own string form, so no rounding or
            // separators are added.
            textViewCost.setText("NT$"+mallCartShip.getCost());
        }
    }
}
