/*
 * Supplies pickup-store rows from ShippingStore items to a spinner-style list, drawn as white
 * text. Unlike the sibling spinner adapters, every row is selectable, including the first, and no
 * entry is greyed.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class AdapterSpinnerShippingStore extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ShippingStore> arrayList;

    public AdapterSpinnerShippingStore(Context context, ArrayList<ShippingStore> array){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        arrayList = array;
    }

    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return arrayList != null ? arrayList.size() : 0;
    }

    public ShippingStore getItem(int position) {
        return arrayList != null ? arrayList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The row's TextView is looked up once and stored in the view's tag for reuse by recycled
        // rows.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final ShippingStore s = getItem(position);

        // With a store id the label puts it in front of the name, id 123 and name Central giving
        // "(123)Central"; otherwise only the name is shown.
        if (!TextUtils.isEmpty(s.getStoreId())) {
            holder.textView.setText(String.format("(%s)%s", s.getStoreId(), s.getStoreName()));
        } else {
            holder.textView.setText(s.getStoreName());
        }


        holder.textView.setTextColor(Color.WHITE);

        return convertView;

    }


    private class ViewHolder {
        TextView textView;
    }
}
