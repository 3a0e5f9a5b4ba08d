/*
 * Supplies payment choices to a spinner-style list, showing each Payment's title as white text.
 * Entry 0 acts as a hint: isEnabled refuses it and getView greys it and disables its view, while
 * other rows are reset to white and enabled.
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

public class AdapterSpinnerPayment extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Payment> arrayList;

    public AdapterSpinnerPayment(Context context, ArrayList<Payment> array){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        arrayList = array;
    }

    public int getCount() {
        // A null list counts as empty, so no row is ever requested from it.
        return arrayList != null ? arrayList.size() : 0;
    }

    public Payment getItem(int position) {
        return arrayList != null ? arrayList.get(position) : null;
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

        // Only the first bind of a view inflates it and finds its TextView; later binds read the
        // holder back from the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final Payment s = getItem(position);

        holder.textView.setText(s.getTitle());

        // A recycled view may still have the grey, disabled look of entry 0, so both are reset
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
