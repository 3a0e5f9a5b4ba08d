/*
 * Supplies donation units to an AdapterView, one text row per unit showing its name in black 14sp
 * text, with rows recycled through a view holder kept in the tag.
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

public class AdapterDonateUnit extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<DonateUnit> mList;

    public AdapterDonateUnit(Context context, ArrayList<DonateUnit> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * When no list is held, the given list is adopted even if it is null; otherwise the held list
     * is cleared on request and the new entries are appended.
     */
    public void add(ArrayList<DonateUnit> list, boolean cleandata) {
        if (mList == null) {
            mList = list;
        } else {
            if (cleandata) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public DonateUnit getItem(int position) {
        // Returns null when no list is held; the position is used as the list index.
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the layout parameters on the layout's root are not
            // applied. The holder is stored in the tag for reuse.
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DonateUnit item = getItem(position);
        // Size and color are set on every bind and override whatever text_right_white defines;
        // setTextSize takes sp.
        holder.textView.setTextSize(14);
        holder.textView.setText(item.getName());
        holder.textView.setTextColor(Color.BLACK);
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }

}
