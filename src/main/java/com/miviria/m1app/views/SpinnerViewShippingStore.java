/*
 * Shows a spinner of previously used ShippingStore entries, with one extra entry appended for
 * adding a new store, and forwards every selected entry to ShippingStoreListener. The extra entry
 * has an empty store id, which is the case SpinnerViewCvsType.updateByShippingHistory treats as a
 * reset.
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
import com.miviria.m1app.datas.AdapterSpinnerShippingStore;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.datas.ShippingStore;

import java.util.ArrayList;

public class SpinnerViewShippingStore extends RelativeLayout {
    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<ShippingStore> mList;
    private AdapterSpinnerShippingStore adapterSpinnerShippingStore;
    private TextView textViewTitle;
    private Spinner spinner;

    public interface ShippingStoreListener {
        public void onSelect(ShippingStore shippingStore);
    }

    /**
     * Null until setShippingStoreListener; selections made before then are not forwarded.
     */
    private ShippingStoreListener listener = null;

    public SpinnerViewShippingStore(Context context, AttributeSet attrs, MallOrderInfo orderInfo, ArrayList<ShippingStore> mList) {
        super(context, attrs);
        inflate(getContext(), R.layout.spinner_view_payment, this);
        this.mContext = context;
        this.orderInfo = orderInfo;
        this.mList = mList;

        findViews();
        initViews();
    }

    public void setShippingStoreListener(ShippingStoreListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        textViewTitle = (TextView) findViewById(R.id.viewSpinnerPayment_title);
        spinner = (Spinner) findViewById(R.id.viewSpinnerPayment_item);
    }

    private void initViews() {
        textViewTitle.setText(mContext.getString(R.string.item_shipping_history));

        // The entry is appended at the end, not the start, so position 0, the spinner's default,
        // is the first saved store when there is one. With no history, it is the only entry.
        ShippingStore blankShippingStore = new ShippingStore();
        blankShippingStore.setStoreId("");
        blankShippingStore.setStoreName("新增門市");
        mList.add(blankShippingStore);

        adapterSpinnerShippingStore = new AdapterSpinnerShippingStore(mContext, mList);
        spinner.setAdapter(adapterSpinnerShippingStore);

        // Every position, including the appended entry, recolors the text and notifies the
        // listener.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                TextView textView = (TextView) adapterView.getChildAt(0);
                int color = Color.BLACK;
                textView.setTextColor(color);

                updateShippingStore(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Passes the list's own ShippingStore object to the listener; skipped when the list is null.
     */
    private void updateShippingStore(int position) {
        if (mList != null) {
            ShippingStore shippingStore = mList.get(position);

            if (listener != null) {
                listener.onSelect(shippingStore);
            }
        }
    }

    /**
     * Opens the dropdown as if tapped; after initViews the list holds at least the appended entry.
     */
    public void letUserSelectShipMethod() {
        if (adapterSpinnerShippingStore != null) {
            if (mList != null && mList.size() > 0) {
                spinner.performClick();
            }
        }
    }
}
