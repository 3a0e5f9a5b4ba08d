/*
 * Shows the detail rows of one store order. newInstance keeps the order id in a field and in the
 * arguments, and onAttach reads it back. onViewCreated builds the list adapter and starts a
 * background task that loads the order's rows into it. Through the adapter's listener, the user
 * can open a tracking URL or open a new message screen tied to this order id. The back button pops
 * the back stack, and the fragment is registered with MWMainActivity while resumed.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallOrderDetail;
import com.miviria.m1app.datas.MallOrderDetail;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetStoreOrderDetailTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MallOrderDetailFragment extends MWFragment {
    private static final String TAG = "MallOrderListFragment";

    /**
     * A null order id is not stored, and the field stays null. The id is also kept in the
     * arguments, so a system-recreated fragment keeps it.
     */
    public static MallOrderDetailFragment newInstance(String orderId) {
        MallOrderDetailFragment fragment = new MallOrderDetailFragment();
        if (orderId != null) {
            fragment.orderId = orderId;
            Bundle args = new Bundle();
            args.putString("orderId", orderId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private Context mContext;

    /**
     * orderId is used both by the detail task and by the message channel opened from the adapter.
     */
    private String orderId;
    private LinearLayout layoutBack;
    private LinearLayout layoutLoading;
    private RecyclerView recyclerList;

    private AdapterMallOrderDetail adapterMallOrderDetail;

    /**
     * Returns a fixed id that differs from the other mall fragments shown here. msgDispatch
     * ignores all messages.
     */
    @Override
    public int msgId() {
        return 598070;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * The cast assumes the host is MWMainActivity. addFrag and removeFrag bracket the resumed
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        MWMainActivity mainActivity = (MWMainActivity) getActivity();
        mainActivity.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity mainActivity = (MWMainActivity) getActivity();
        mainActivity.removeFrag(this);
    }

    /**
     * getString falls back to the current field value when the key is absent. So an id already set
     * by newInstance is kept, and with no arguments at all the field is left as it is.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (getArguments() != null) {
            orderId = getArguments().getString("orderId", orderId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loads frag_mall_order_detail, whose back, list and loading ids findViews reads.
        return inflater.inflate(R.layout.frag_mall_order_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = view.findViewById(R.id.fragMallOrderDetail_back);
        recyclerList = view.findViewById(R.id.fragMallOrderDetail_list);
        layoutLoading = view.findViewById(R.id.fragMallOrderDetail_loading);
    }

    /**
     * Back pops the activity's fragment back stack and returns to the screen shown before this
     * one.
     */
    private void initViews() {
        //Listener
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //RecyclerView.Adapter
        recyclerList.setHasFixedSize(true);
        adapterMallOrderDetail = new AdapterMallOrderDetail(mContext, new ArrayList<MallOrderDetail>());
        LinearLayoutManager reyclerOrientation = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerList.setLayoutManager(reyclerOrientation);
        recyclerList.setAdapter(adapterMallOrderDetail);
        adapterMallOrderDetail.setupAdapterListener(new AdapterMallOrderDetail.AdapterListener() {
            @Override
            public void trackAction(String url) {
                // The tracking URL is handed to whatever activity handles ACTION_VIEW for that
                // URI, usually a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }

            @Override
            public void questionMwService() {
                // Builds a message channel with a fixed id and type 0. It is named after the app
                // and carries this order id, so the MESSAGE_NEW screen it opens is tied to the
                // order.
                MyMessageChannel channel = new MyMessageChannel(307204L);
                channel.setChannelName(mContext.getString(R.string.app_name));
                channel.setChannelType(0L);
                channel.setOrderId(orderId);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, channel);
            }
        });

        getStoreOrderDetail();
    }

    /**
     * The order is fetched by orderId. On success the rows go to refreshList, and the loading
     * layout is hidden whatever the result.
     */
    private void getStoreOrderDetail() {
        GetStoreOrderDetailTask getStoreOrderDetailTask = new GetStoreOrderDetailTask(mContext, orderId);
        getStoreOrderDetailTask.setTaskCallback(new GetStoreOrderDetailTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MallOrderDetail> responseDetails) {
                if (result) {
                    refreshList(responseDetails);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        getStoreOrderDetailTask.execute();
    }

    /**
     * A null or empty list leaves the adapter as it is. Otherwise the rows are passed to the
     * adapter's add method with true as the second argument.
     */
    private void refreshList(ArrayList<MallOrderDetail> details) {
        if (details != null && details.size() > 0) {
            adapterMallOrderDetail.add(details, true);
        }
    }
}
