/*
 * Shows Bike names for a spinner or other drop-down list, with taller, right-aligned drop-down
 * rows whose text is white for bikes whose duty tag is 1 and gray otherwise.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miviria.m1app.utils.UtilsMgr;

import java.util.ArrayList;

public class AdapterBike extends ArrayAdapter<Bike> {

    private ArrayList<Bike> list;
    private Context mContext;

    public AdapterBike(Context context, int textViewResourceId, ArrayList<Bike> objects) {
        super(context, textViewResourceId, objects);
        list = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout from textViewResourceId must have a TextView as its root, or this cast
        // fails.
        TextView view = (TextView)super.getView(position, convertView, parent);
        Bike item = getItem(position);
        view.setText(item.getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built with super.getView, the same layout as the closed view, then
        // resized and realigned here.
        TextView view = (TextView)super.getView(position, convertView, parent);
        // Minimum height of 50 dp, converted to pixels for this device.
        view.setMinHeight(UtilsMgr.dpToPixel(mContext, 50));
        view.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        Bike item = getItem(position);
        view.setText(item.getName());

        if(item.getDutyTag() == 1) {
            view.setTextColor(Color.WHITE);
        } else {
            view.setTextColor(Color.GRAY);
        }

        return view;
    }
}
