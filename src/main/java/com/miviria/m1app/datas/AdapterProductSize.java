/*
 * Supplies product-size rows to an AdapterView, one text row per size. Sizes with no stock are
 * disabled and shown in grey. isEnabled decides availability from the quantity. getView applies
 * that result to the row and uses the same quantity to choose the colour and label.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class AdapterProductSize extends BaseAdapter {

    private static final String TAG = AdapterProductSize.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallProductSize> mallProductSizes;

    public AdapterProductSize(Context context, ArrayList<MallProductSize> productSizes) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mallProductSizes = productSizes;

    }

    @Override
    public int getCount() {
        return mallProductSizes != null ? mallProductSizes.size() : 0;
    }

    @Override
    public MallProductSize getItem(int position) {
        return mallProductSizes != null ? mallProductSizes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A size is enabled only when its quantity is above 0, and a null list makes every position
     * disabled. Example: quantity 0 returns false, and quantity 3 returns true.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean result = false;

        if (mallProductSizes != null && mallProductSizes.get(position).getQuantity() > 0) {
            result = true;
        }

        super.isEnabled(position);

        return result;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder1;

        // A recycled row reuses the holder stored in its tag, which skips the inflate and the
        // findViewById lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            viewHolder1 = new ViewHolder();
            viewHolder1.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(viewHolder1);
        } else {
            viewHolder1 = (ViewHolder) convertView.getTag();
        }

        convertView.setEnabled(isEnabled(position));

        MallProductSize mallProductSize = getItem(position);
        String name = mallProductSize.getName();
        int quantity = mallProductSize.getQuantity();

        // The colour is reset to white on every row first, because a recycled row may still be
        // grey from a sold-out size.
        viewHolder1.textView.setTextColor(Color.WHITE);
        if (quantity <= 0) {
            // The row at position 0 is greyed but gets no sold-out suffix. From position 1 on, an
            // empty size shows its name followed by the sold-out text in parentheses.
            if (position > 0)
                name += String.format("(%s)", mContext.getString(R.string.item_sold_out));
            viewHolder1.textView.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }
        viewHolder1.textView.setText(name);

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
