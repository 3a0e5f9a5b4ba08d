/*
 * Shows a spinner of CvsType entries behind a prompt. When the user picks a real entry, it asks
 * the host to open a web store picker for that entry's method through UtilsMgr.sendMwAppCmd. The
 * chosen store is shown through showCvsReturn, which displays or hides a sub-line of store
 * details. updateByShippingHistory fills the MallOrderInfo store fields from a saved ShippingStore
 * and moves the spinner to the matching type. The popupWeb flag links these paths, so a
 * history-driven change of type updates the spinner without reopening the web picker.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterSpinnerCvstype;
import com.miviria.m1app.datas.CvsType;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.datas.ShippingStore;
import com.miviria.m1app.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerViewCvsType extends RelativeLayout {
    private static final String TAG = SpinnerViewCvsType.class.getSimpleName();

    private Context mContext;
    private MallOrderInfo orderInfo;
    /**
     * The caller's list, with a prompt inserted at index 0 in initViews, so spinner positions
     * equal list indices.
     */
    private ArrayList<CvsType> mList;
    private AdapterSpinnerCvstype adapterSpinnerCvstype;
    private TextView textViewTitle;
    private Spinner spinner;
    private TextView textViewCvsInfo;
    private LinearLayout layoutSub;

    /**
     * This is cleared just before a shipping-history selection that changes the type.
     * updateCvstype then skips opening the web picker, and the next onItemSelected sets the flag
     * back to true.
     */
    private boolean popupWeb = true;

    public SpinnerViewCvsType(Context context, AttributeSet attrs, MallOrderInfo orderInfo, ArrayList<CvsType> mList) {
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
        layoutSub = (LinearLayout) findViewById(R.id.viewSpinnerPayment_sub);
        textViewCvsInfo = (TextView) findViewById(R.id.viewSpinnerPayment_subContent);
    }

    private void initViews() {
        String title = mContext.getString(R.string.item_cvs_method);
        textViewTitle.setText(title);

        // The prompt reuses the header title and sits at 0; getIdx's fallback of 1 points at the
        // first real entry.
        CvsType blankcvsType = new CvsType();
        blankcvsType.setTitle(title);
        mList.add(0, blankcvsType);

        adapterSpinnerCvstype = new AdapterSpinnerCvstype(mContext, mList);
        spinner.setAdapter(adapterSpinnerCvstype);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The prompt neither recolors the text nor sends a command.
                if (position > 0) {
                    TextView textView = (TextView) adapterView.getChildAt(0);
                    int color = Color.BLACK;
                    textView.setTextColor(color);

                    updateCvstype(position);
                }

                // Reset after every callback, including position 0, so one history update
                // suppresses at most one web-picker request.
                if (!popupWeb) popupWeb = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Returns to the prompt and hides the details; the store fields already written to orderInfo
     * are left as they are.
     */
    public void resetCvsType() {
        spinner.setSelection(0);
        showCvsReturn( "");
    }

    private void updateCvstype(int position) {
        // A false flag means the change came from updateByShippingHistory, which has already
        // filled the store.
        if (mList != null && popupWeb) {
            CvsType cvsType = mList.get(position);

            if (cvsType != null) {
                Gson gson = new Gson();
                Log.e(TAG, "updateCvstype " + gson.toJson(cvsType));
                // A null method makes chooseCvsType send nothing.
                chooseCvsType(cvsType.getMethod());
            }
        }
    }

    public void updateByShippingHistory(ShippingStore store) {
        // An empty id is the appended entry from SpinnerViewShippingStore; the spinner goes back
        // to the prompt without touching the order fields or the details line.
        if ("".equals(store.getStoreId())) {
            spinner.setSelection(0, false); // reset
        } else {
            orderInfo.setCvs_store_id(store.getStoreId());
            orderInfo.setCvs_store_name(store.getStoreName());
            orderInfo.setCvs_store_addr(store.getStoreAddress());
            orderInfo.setCvs_store_phone(store.getStorePhone());
            orderInfo.setCvs_subtype(store.getStoreType());

            // Shown as "name, address".
            String cvsLabel = store.getStoreName() + ", " + store.getStoreAddress();
            showCvsReturn(cvsLabel);

            // The flag stays set when the spinner already shows the target type, as no callback fires then.
            popupWeb = spinner.getSelectedItemPosition() == getIdx(store.getStoreType().contains("UNIMART") ? "7-11" : "全家").intValue();
            // The store type picks one of two fixed titles; passing false to setSelection turns
            // off the animation.
            if (store.getStoreType().contains("UNIMART")) {
                spinner.setSelection(getIdx("7-11").intValue(), false);
            } else {
                spinner.setSelection(getIdx("全家").intValue(), false);
            }
        }

    }

    /**
     * Returns the last index whose title equals the given one, or 1 when none match. Example:
     * [prompt, X, Y] with "Y" gives 2, and with "Z" gives 1.
     */
    private Integer getIdx(String title) {
        int idx = 1;

        if (mList != null) {
            for (int i = 0; i < mList.size(); i ++) {
                CvsType cvsType = mList.get(i);
                if (cvsType.getTitle().equals(title)) {
                    idx = i;
                }
            }
        }

        return idx;
    }

    /**
     * Sends nothing for a null method, and nothing if building the JSON throws.
     */
    private void chooseCvsType(final String cvs) {
        if (cvs != null) {
            JSONObject jSend = new JSONObject();
            try {
                jSend.put("cmd", "webview");
                jSend.put("url", "https://www.shop-backend.example/api/wc_v1/chooseCVSStore.php");
                jSend.put("auth", "1");

                JSONObject jParams = new JSONObject();
                jParams.put("cvs", cvs);
                // params is stored as a JSON string nested inside the outer object, not as an
                // object.
                jSend.put("params", jParams.toString());

                // The whole object's text is prefixed with "mwapp:" before it is handed to
                // UtilsMgr.
                UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jSend.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty text hides the sub-layout; the text is set either way.
     */
    public void showCvsReturn(final String info) {
        if (!TextUtils.isEmpty(info)) layoutSub.setVisibility(VISIBLE);
        else layoutSub.setVisibility(GONE);

        textViewCvsInfo.setText(info);
    }

    /**
     * Opens the dropdown as if tapped, once the adapter exists and the list is non-empty.
     */
    public void letUserSelectShipMethod() {
        if (adapterSpinnerCvstype != null) {
            if (mList != null && mList.size() > 0) {
                spinner.performClick();
            }
        }
    }
}
