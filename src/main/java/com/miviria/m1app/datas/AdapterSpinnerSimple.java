/*
 * Shows a list of strings in a spinner, one row per string, reading each row's text through
 * getItem and reusing recycled row views.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviria.m1app.R;

import java.util.ArrayList;

/**
 * Spinner adapter for plain strings, such as county and town names. Every row can be picked.
 */
public class AdapterSpinnerSimple extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> arrayList;

    public AdapterSpinnerSimple(Context context, ArrayList<String> array){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        arrayList = array;
    }

    public int getCount() {
        // A null list gives zero rows, so the spinner never asks getItem for a position in that
        // case.
        return arrayList != null ? arrayList.size() : 0;
    }

    public String getItem(int position) {
        return arrayList != null ? arrayList.get(position) : null;
    }

    public long getItemId(int position) {
        // The position is the id, so two equal strings still get different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its TextView cached in the tag. A recycled row reuses that
        // cached holder, which avoids another findViewById.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.textView.setText(getItem(position));

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
