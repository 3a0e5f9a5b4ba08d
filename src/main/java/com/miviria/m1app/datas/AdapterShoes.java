/*
 * Shows each Shoes entry in a spinner as its model's brand name and model name joined by a space,
 * instead of ArrayAdapter's default text. The drop-down rows are taller, right-aligned and
 * coloured white when isDuty is true, gray otherwise.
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

public class AdapterShoes extends ArrayAdapter<Shoes> {
    private Context mContext;
    private ArrayList<Shoes> list;

    public AdapterShoes(Context context, int resource, ArrayList<Shoes> shoes) {
        super(context, resource, shoes);
        list = shoes;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = super.getView(position, convertView, parent);
        // The row layout given to the constructor must be a bare TextView, since the returned view
        // itself is cast.
        final TextView textView = (TextView)view;
        textView.setText(getShoesName(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        // The drop-down row is built with getView's layout, not a separate drop-down resource, and
        // then restyled.
        View view = super.getView(position, convertView, parent);
        final TextView textView = (TextView)view;
        textView.setMinHeight(UtilsMgr.dpToPixel(mContext, 50));
        textView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        Shoes shoes = getItem(position);
        textView.setText(getShoesName(shoes));
        if(shoes.isDuty()){
            textView.setTextColor(Color.WHITE);
        }else{
            textView.setTextColor(Color.GRAY);
        }
        return view;
    }

    private String getShoesName(Shoes shoes){
        // Each entry must have a non-null model.
        return shoes.getModel().getBrandName()+" "+shoes.getModel().getName();
    }
}
