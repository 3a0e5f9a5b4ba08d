/*
 * Shows the shipping status entries for one order. newInstance stores the order id both in a field
 * and in the arguments, and onAttach reads it back from the arguments. initViews sets up the back
 * control and starts GetOrderShippingStatusTask. On success the returned message is parsed as
 * JSON, and each element of its "ship_list" array is turned into a ShipDetailView and appended to
 * the list layout.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.GetOrderShippingStatusTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ShipDetailView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipDetailFragment extends MWFragment {
    private Context mContext;
    private LinearLayout layoutBack;
    private LinearLayout layoutList;
    /**
     * Set by newInstance and read back from the arguments in onAttach, before the task that needs
     * it is started.
     */
    private long orderId;
    MwPref mwPref;

    private static final String ARG_ORDER_ID = "order_id";

    /**
     * The order id is kept in the arguments, so it survives the fragment being recreated by the
     * system.
     */
    public static ShipDetailFragment newInstance(long id) {
        ShipDetailFragment f = new ShipDetailFragment();
        f.orderId = id;
        Bundle args = new Bundle();
        args.putLong(ARG_ORDER_ID, id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mwPref = ((MWMainActivity) mContext).getPref();
        if (getArguments() != null) {
            // The field's current value is the fallback when the arguments have no order id.
            orderId = getArguments().getLong(ARG_ORDER_ID, orderId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_ship_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View v) {
        layoutBack = (LinearLayout) v.findViewById(R.id.fragShipDetail_back);
        layoutList = (LinearLayout) v.findViewById(R.id.fragShipDetail_list);
    }

    private void initViews() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        getOrderShippingStatus();
    }

    private void getOrderShippingStatus() {
        GetOrderShippingStatusTask task = new GetOrderShippingStatusTask(mContext, orderId);
        task.setTaskCallback(new GetOrderShippingStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, String message) {
                // On failure nothing is added, and the list stays empty.
                if(isSuccess) {
                    updateShipPage(message);
                }
            }
        });
        task.execute();
    }

    /**
     * Expects an object with a "ship_list" array; if the key is missing or null, no views are
     * added. Malformed JSON is printed, and any views added before the exception stay on screen.
     */
    private void updateShipPage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if(!jsonObject.isNull("ship_list")) {
                JSONArray jsonArray = jsonObject.getJSONArray("ship_list");
                // Views are appended in array order, so a three-element array gives three rows
                // with the first element at the top.
                for(int i = 0; i < jsonArray.length(); i++) {
                    ShipDetailView shipView = new ShipDetailView(mContext, null, jsonArray.getJSONObject(i));
                    layoutList.addView(shipView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        // A fixed id, different from the ids returned by the other fragments here.
        return 602200;
    }
}
