package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.datas.ShipDetail;

import org.json.JSONObject;

/**
 * One entry of an order's shipping status: the carrier, the tracking code and the status text,
 * each on its own line. Fields missing from the entry are left out.
 */
public class ShipDetailView extends LinearLayout {

    public ShipDetailView(Context context, AttributeSet attrs, JSONObject json) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Read once; later changes to json do not reach the view.
        ShipDetail shipDetail = ShipDetail.getInstances(json);
        // The order is fixed: carrier, tracking code, status. Since a missing field adds no line,
        // a line's position does not tell which field it holds.
        addLine(context, shipDetail.carrierName);
        addLine(context, shipDetail.trackingCode);
        addLine(context, shipDetail.shipText);
    }

    private void addLine(Context context, String text) {
        // Only null is skipped; an empty string still adds an empty line.
        if (text != null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            addView(textView);
        }
    }
}
