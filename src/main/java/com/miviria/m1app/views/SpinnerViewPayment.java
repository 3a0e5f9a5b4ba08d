/*
 * Shows a payment-method spinner over the given Payment list behind a prompt, and writes the
 * chosen entry's method and sub-method into the MallOrderInfo on every selection. It reuses the
 * spinner_view_payment layout, and letUserSelectShipMethod lets the host open the dropdown.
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
import com.miviria.m1app.datas.AdapterSpinnerPayment;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.datas.Payment;

import java.util.ArrayList;

public class SpinnerViewPayment extends RelativeLayout {
    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<Payment> mList;
    private AdapterSpinnerPayment adapterSpinnerPayment;
    private TextView textViewTitle;
    private Spinner spinner;

    public SpinnerViewPayment(Context context, AttributeSet attrs, MallOrderInfo orderInfo, ArrayList<Payment> mList) {
        super(context, attrs);
        inflate(getContext(), R.layout.spinner_view_payment, this);
        this.mContext = context;
        this.orderInfo = orderInfo;
        this.mList = mList;

        findViews();
        initViews();
    }

    private void findViews() {
        textViewTitle = (TextView) findViewById(R.id.viewSpinnerPayment_title);
        spinner = (Spinner) findViewById(R.id.viewSpinnerPayment_item);
    }

    private void initViews() {
        String info = mContext.getString(R.string.item_payment);
        textViewTitle.setText(info);

        // The prompt sits at index 0, so spinner positions equal list indices.
        Payment blankPayment = new Payment();
        blankPayment.setTitle(mContext.getString(R.string.item_choose_payment));
        mList.add(0, blankPayment);

        adapterSpinnerPayment = new AdapterSpinnerPayment(mContext, mList);
        spinner.setAdapter(adapterSpinnerPayment);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // There is no position check: every pick, including the prompt, recolors the text
                // and updates the order.
                TextView textView = (TextView) adapterView.getChildAt(0);
                int color = Color.BLACK;
                textView.setTextColor(color);

                // Choosing the prompt writes whatever method values the prompt Payment holds into
                // the order, since none are set here, and overwrites an earlier choice.
                updatePayment(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Copies both method fields of the chosen entry; skipped when the list or the order is null.
     */
    private void updatePayment(int position) {
        if (mList != null) {
            Payment payment = mList.get(position);

            if (orderInfo != null) {
                orderInfo.setPayment_method(payment.getMethod());
                orderInfo.setPayment_sub_method(payment.getMethodSub());
            }
        }
    }

    /**
     * Opens this view's payment dropdown as if tapped, once the adapter exists and the list is
     * non-empty.
     */
    public void letUserSelectShipMethod() {
        if (adapterSpinnerPayment != null) {
            if (mList != null && mList.size() > 0) {
                spinner.performClick();
            }
        }
    }
}
