/*
 * Spinner adapter whose rows show an icon taken from a resource id array; the row count follows
 * that array, not the strings passed to the superclass, and the dropdown uses the same rows as the
 * closed spinner.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.m1app.R;

public class IconSpinnerAdapter extends ArrayAdapter<String>{


    int[] _res_ary;
    int _icon_size;
    public IconSpinnerAdapter(Context context, int textViewResourceId, String[] objects, int[] resource_ary, int icon_size) {
        super(context, textViewResourceId, objects);
        _res_ary = resource_ary;
        _icon_size = icon_size;
    }

    @Override
    public int getCount() {
        // A null icon array gives an empty spinner.
        if(_res_ary!=null){
            return _res_ary.length;
        }else{
            return 0;
        }
    }

    @Override
    public String getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply the positions.
        return i;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reusing getView keeps dropdown rows identical to the selected row.
        return getView(position,convertView,parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        // Recycled rows skip inflation, and new rows are inflated without a parent.
        if(row==null) {
            LayoutInflater inflater=LayoutInflater.from(parent.getContext());
            row=inflater.inflate(R.layout.sport_spinner_icon_text, null);
        }
        TextView txt = (TextView) row.findViewById(R.id.txt);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);

        // getCount returns this array's length, so the adapter is only asked for positions inside
        // it.
        icon.setImageResource(_res_ary[position]);
        return row;
    }
}
