/*
 * Supplies shipping-way rows to a spinner-style list, showing each ShipWay's title as white text.
 * Entry 0 is a hint: isEnabled refuses it and getView draws it in light gray with its view
 * disabled, while every other row is reset to white and enabled.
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

public class AdapterSpinnerShipway extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ShipWay> mList;

    public AdapterSpinnerShipway(Context context, ArrayList<ShipWay> list){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    public int getCount() {
        // A null list counts as empty, so no row is ever requested.
        return mList != null ? mList.size() : 0;
    }

    public ShipWay getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 cannot be chosen; other positions use BaseAdapter's default answer.
        if(position == 0) return false;

        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows are inflated only when no view is offered for reuse; the TextView is cached in
        // the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final ShipWay s = getItem(position);

        holder.textView.setText(s.getTitle());

        // Resets the hint look a recycled view may carry from entry 0 before this position is
        // checked.
        holder.textView.setTextColor(Color.WHITE);
        convertView.setEnabled(true);

        if(position == 0){
            convertView.setEnabled(false);
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }

        return convertView;

    }

    private class ViewHolder {
        TextView textView;
    }
}
