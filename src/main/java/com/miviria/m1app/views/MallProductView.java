/*
 * Builds one product row for an order. The constructor inflates the order-product layout into this
 * RelativeLayout and keeps the name, price, quantity and image URL. It then looks up the child
 * views and fills them. The lookup must run before the fill, because the fill writes into the
 * views it found.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class MallProductView extends RelativeLayout {

    private Context mContext;

    private BezelImageView imageView;
    private TextView textViewKey;
    private TextView textViewValue;
    private TextView textViewPreValue;
    private String productName;
    private String productPrice;
    private String productQuantity;
    private String imageUrl;

    public MallProductView(Context context, AttributeSet attrs, String name, String price, String quantity, String url) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children here, so the findViewById
        // calls below search inside this view.
        inflate(context, R.layout.item_recycler_order_product, this);
        mContext = context;
        productName = name;
        productPrice = price;
        productQuantity = quantity;
        imageUrl = url;
        findViews();
        initViews();
    }

    private void findViews() {
        imageView = (BezelImageView) findViewById(R.id.itemOrderDetailProduct_image);
        textViewKey = (TextView) findViewById(R.id.itemOrderDetailProduct_key);
        textViewValue = (TextView) findViewById(R.id.itemOrderDetailProduct_value);
        textViewPreValue = (TextView) findViewById(R.id.itemOrderDetailProduct_preValue);
    }

    private void initViews() {

        // The image is loaded only for a non-empty URL; otherwise the image view keeps whatever
        // the layout gives it.
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            UtilsMgr.getImageLoader(mContext).displayImage(imageUrl, imageView, UtilsMgr.getDisplayOptions(), null);
        }

        textViewKey.setText(productName);
        textViewValue.setText(productPrice);
        textViewPreValue.setText(productQuantity);
    }

}
