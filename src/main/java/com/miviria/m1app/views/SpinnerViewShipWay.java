/*
 * Shows a shipping-way spinner over a ShipWay list behind a prompt, and reports the chosen entry's
 * method through SpinnerViewListener.updateShipWay. It writes nothing to MallOrderInfo itself; a
 * non-null order only gates whether the listener is called. The listener is attached after
 * construction through setupViewListener.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterSpinnerShipway;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.datas.ShipWay;

import java.util.ArrayList;

public class SpinnerViewShipWay extends RelativeLayout {
    private static final String TAG = SpinnerViewShipWay.class.getSimpleName();

    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<ShipWay> mList;
    private AdapterSpinnerShipway adapterSpinnerShipway;
    private TextView textViewTitle;
    private Spinner spinner;

    public interface SpinnerViewListener {
        public void updateShipWay(String shipWay);
    }

    /**
     * Null until setupViewListener; picks made before then are dropped.
     */
    private SpinnerViewListener listener = null;

    public SpinnerViewShipWay(Context context, AttributeSet attrs, MallOrderInfo orderInfo, ArrayList<ShipWay> mList) {
        super(context, attrs);
        inflate(getContext(), R.layout.spinner_view_payment, this);
        this.mContext = context;
        this.orderInfo = orderInfo;
        this.mList = mList;

        findViews();
        initViews();
    }

    public void setupViewListener(SpinnerViewListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        textViewTitle = (TextView) findViewById(R.id.viewSpinnerPayment_title);
        spinner = (Spinner) findViewById(R.id.viewSpinnerPayment_item);
    }

    private void initViews() {
        textViewTitle.setText(mContext.getString(R.string.item_ship_method));

        // The prompt shows the same text as the header and sits at index 0.
        ShipWay blankShipway = new ShipWay();
        blankShipway.setTitle(mContext.getString(R.string.item_ship_method));
        mList.add(0, blankShipway);

        adapterSpinnerShipway = new AdapterSpinnerShipway(mContext, mList);
        spinner.setAdapter(adapterSpinnerShipway);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The prompt is ignored, so returning to it reports nothing and the listener keeps
                // the last method it was given.
                if (position > 0) {
                    TextView textView = (TextView) adapterView.getChildAt(0);
                    int color = Color.BLACK;
                    textView.setTextColor(color);

                    updateShipway(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reports only when the list, the order and the listener are all non-null.
     */
    private void updateShipway(int position) {
        if (mList != null) {
            ShipWay shipway = mList.get(position);

            if (orderInfo != null) {
                if (listener != null) {
                    listener.updateShipWay(shipway.getMethod());
                }
            }
        }
    }

    /**
     * Opens the dropdown as if tapped, once the adapter exists and the list is non-empty.
     */
    public void letUserSelectShipMethod() {
        if (adapterSpinnerShipway != null) {
            if (mList != null && mList.size() > 0) {
                spinner.performClick();
            }
        }
    }
}
