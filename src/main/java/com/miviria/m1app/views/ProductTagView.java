/*
 * Small chip showing a ProductTag. The title is drawn in the tag's front colour over a circle mask
 * tinted with its background colour. Everything is set once in the constructor, with no update
 * method. Both colour strings go through Color.parseColor, which throws IllegalArgumentException
 * on an unrecognised format.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.ProductTag;

public class ProductTagView extends RelativeLayout{

    private static final String TAG = ProductTagView.class.getSimpleName();

    private Context mContext;

    private TextView textViewTitle;
    private ImageView imageViewMask;

    private ProductTag productTag;
    public ProductTagView(Context context, AttributeSet attrs, ProductTag mTag) {
        super(context, attrs);
        // Must come before findViews, because the title and mask views only exist once
        // item_product_tag is inflated into this layout.
        inflate(getContext(), R.layout.item_product_tag, this);
        this.mContext = context;
        this.productTag = mTag;
        findViews();
        initViews();
    }

    private void findViews(){

        textViewTitle = (TextView)findViewById(R.id.itemProductTag_title);
        imageViewMask = (ImageView)findViewById(R.id.itemProductTag_mask);
    }

    private void initViews(){

        textViewTitle.setText(productTag.getTitle());
        textViewTitle.setTextColor(Color.parseColor(productTag.getColorFront()));

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.circle_mask);
        // SRC_ATOP keeps the mask's circular alpha and replaces its colour with the tag
        // background.
        drawable.setColorFilter(Color.parseColor(productTag.getColorBackground()), PorterDuff.Mode.SRC_ATOP);
        imageViewMask.setImageDrawable(drawable);
    }

}
