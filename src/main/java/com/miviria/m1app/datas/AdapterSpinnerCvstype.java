/*
 * Supplies shipping-method rows from CvsType items to a spinner-style list, showing each item's
 * title as white text. Entry 0 acts as a hint: isEnabled refuses it and getView greys it and
 * disables its view.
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

public class AdapterSpinnerCvstype extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<CvsType> mList;

    public AdapterSpinnerCvstype(Context context, ArrayList<CvsType> list){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return mList != null ? mList.size() : 0;
    }

    public CvsType getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 cannot be chosen; all later positions use BaseAdapter's default answer.
        if(position == 0) return false;

        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterSpinnerCvstype.ViewHolder holder;

        // A new row is inflated only when none is offered for reuse; its TextView is kept in the
        // tag for later binds.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new AdapterSpinnerCvstype.ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }else{
            holder = (AdapterSpinnerCvstype.ViewHolder)convertView.getTag();
        }

        final CvsType s = getItem(position);

        holder.textView.setText(s.getTitle());

        // These resets undo the hint styling a recycled view may carry from having shown entry 0.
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
