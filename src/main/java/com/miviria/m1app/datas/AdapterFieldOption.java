/*
 * Supplies FieldOption values to an AdapterView as white text rows, with the first entry treated
 * as a disabled prompt shown in gray. No method here changes the list after construction.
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

public class AdapterFieldOption extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<FieldOption> arrayList;

    public AdapterFieldOption(Context context, ArrayList<FieldOption> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        arrayList = list;
    }


    @Override
    public int getCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public FieldOption getItem(int position) {
        return arrayList != null ? arrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Other positions fall back to BaseAdapter, which enables every item.
     */
    @Override
    public boolean isEnabled(int position) {
        // first item always disabled
        if (position == 0) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    /**
     * Views are reused through the tag and are inflated without a parent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is null when no list is held.
        FieldOption item = getItem(position);

        holder.textView.setText(item.getValue());
        // Color and enabled state are reset first because a recycled view may last have shown row
        // 0.
        holder.textView.setTextColor(Color.WHITE);
        convertView.setEnabled(true);

        // Row 0 gets the gray_bg color and a disabled view, to match isEnabled.
        if (position == 0) {
            convertView.setEnabled(false);
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.gray_bg));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }

}
