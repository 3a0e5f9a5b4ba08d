/*
 * Supplies coupon rows to a spinner-style list, each drawn as white text built from the coupon
 * number and optional name. Entry 0 is a hint: isEnabled refuses it, and getView greys its text
 * and disables its view.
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

public class AdapterSpinnerCoupon extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MyCoupon> arrayList;

    public AdapterSpinnerCoupon(Context context, ArrayList<MyCoupon> array){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        arrayList = array;
    }

    public int getCount() {
        // A null list counts as empty, so getItem and getView are not asked for any position.
        return arrayList != null ? arrayList.size() : 0;
    }

    public MyCoupon getItem(int position) {
        return arrayList != null ? arrayList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    // The first entry is a non-selectable hint
    @Override
    public boolean isEnabled(int position) {
        // Returning false keeps entry 0 from being chosen; every other position follows
        // BaseAdapter's default.
        if(position == 0) return false;

        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null){
            // The row's TextView is found once and kept in the view's tag, so a recycled view
            // reuses it without another lookup.
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final MyCoupon item = getItem(position);
        String number = item.getNumber();
        String name = item.getName();
        // The label is the number alone unless a name is present: number A12 with name Spring
        // gives "A12(Spring)".
        String s = number;
        if (!TextUtils.isEmpty(name) && name != "") {
            s = String.format("%s(%s)", number, name);
        }

        holder.textView.setText(s);
        // A recycled view may have drawn entry 0 before, so color and enabled state are reset here
        // before the hint check.
        holder.textView.setTextColor(Color.WHITE);
        convertView.setEnabled(true);

        if(position == 0){
            convertView.setEnabled(false);
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.gray_bg));
        }

        return convertView;

    }


    private class ViewHolder {
        TextView textView;
    }
}
