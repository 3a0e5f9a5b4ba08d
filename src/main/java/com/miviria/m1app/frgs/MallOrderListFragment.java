/*
 * Shows the user's store orders in a vertical list and lets them cancel one. onViewCreated finds
 * the views, attaches an adapter that starts empty, and starts the first load through
 * GetStoreOrderListTask. It also registers a local receiver that reloads the list whenever
 * ACTION_REFRESH_ORDER_LIST arrives. A cancel request goes from the adapter callback to
 * prepareCancelOrder and CancelOrderTask, whose completion shows a dialog and sends that same
 * broadcast, so the list reloads after every cancel attempt, whether it succeeded or failed. While
 * resumed, the fragment is registered with the hosting MWMainActivity, so it can only be hosted by
 * that activity.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallOrder;
import com.miviria.m1app.datas.MallOrder;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.CancelOrderTask;
import com.miviria.m1app.frgs.utils.GetStoreOrderListTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

/** app order list page layout **/
@SuppressWarnings("unused")
public class MallOrderListFragment extends MWFragment {
    private static final String TAG = "MallOrderListFragment";

    /**
     * Captured in onAttach and used for the adapter, the tasks, the broadcast manager and the
     * dialogs, so it is unset until the fragment is attached.
     */
    private Context mContext;
    /**
     * layoutLoading covers the first load and is hidden when any load finishes. layoutLoadingNew
     * is shown only while a cancel request is pending.
     */
    private LinearLayout layoutBack, layoutLoading, layoutLoadingNew;
    private RecyclerView recyclerViewOrderList;
    private AdapterMallOrder adapterMallOrder;
    /**
     * Kept in a field so that teardown unregisters the same receiver instance that onViewCreated
     * registered.
     */
    private BroadcastReceiver broadcastReceiver;
    public MallOrderListFragment() {
        // Required empty public constructor
    }

    public static MallOrderListFragment newInstance() {
        return new MallOrderListFragment();
    }
    @Override
    public int msgId() { return 598052; }

    @Override
    public void onResume() {
        // The cast to MWMainActivity throws ClassCastException if any other activity hosts this
        // fragment. addFrag pairs with removeFrag in onPause, so the activity tracks the fragment
        // only while it is resumed.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mw_mall_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // findViews must run before initViews, because initViews dereferences every view field and
        // ends by starting the first load.
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
        // A new receiver is built for each view, so it always reloads into the current view's
        // adapter.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already restricts delivery to this action; the check also guards any
                // other intent that reaches onReceive.
                if(TextUtils.equals(intent.getAction(), "ACTION_REFRESH_ORDER_LIST")) {
                    getOrderList();
                }
            }
        };

        // Registered once per view creation and unregistered when that view is destroyed, so only
        // the current view's receiver reloads per broadcast.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver,
                new IntentFilter("ACTION_REFRESH_ORDER_LIST"));
    }

    @Override
    public void onDestroyView() {
        // Unregistering here, while the view still exists, stops a late broadcast from reloading
        // into a destroyed view.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View v) {
        layoutBack = v.findViewById(R.id.fragMallOrderList_back);
        layoutLoading = v.findViewById(R.id.fragMallOrderList_loading);
        recyclerViewOrderList = v.findViewById(R.id.fragMallOrderList_recycle);
        layoutLoadingNew = v.findViewById(R.id.fragMallOrderList_loadingLayout);
    }

    private void initViews() {
        // Popping the back stack returns to whichever fragment opened this list.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        recyclerViewOrderList.setHasFixedSize(true);
        // The adapter starts with an empty list, so nothing is drawn until the first load
        // succeeds.
        adapterMallOrder = new AdapterMallOrder(mContext, new ArrayList<MallOrder>());
        adapterMallOrder.setAdapterListener(new AdapterMallOrder.AdapterListener() {
            @Override
            public void cancelOrder(long orderId, String cancelReason) {
                // The overlay is shown before the task starts and is hidden in the task's
                // onFinish.
                layoutLoadingNew.setVisibility(View.VISIBLE);
                prepareCancelOrder(orderId, cancelReason);
            }
        });

        recyclerViewOrderList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerViewOrderList.setAdapter(adapterMallOrder);
        // Called last, so the adapter is already attached when the results arrive.
        getOrderList();
    }

    private void getOrderList() {
        // A new task is created for each call, because the broadcast can trigger a reload at any
        // time.
        GetStoreOrderListTask getStoreOrderListTask = new GetStoreOrderListTask(mContext);
        getStoreOrderListTask.setTaskCallback(new GetStoreOrderListTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccessful, ArrayList<MallOrder> orderList) {
                // On failure the rows already shown stay, but the spinner is still hidden, so the
                // user does not wait forever.
                if(isSuccessful) {
                    refreshOrderList(orderList);
                }

                layoutLoading.setVisibility(View.GONE);
            }
        });
        getStoreOrderListTask.execute();
    }

    private void refreshOrderList(ArrayList<MallOrder> orderList) {
        adapterMallOrder.add(orderList, true);
    }

    private void prepareCancelOrder(long orderId, String cancelReason) {
        CancelOrderTask cancelOrderTask = new CancelOrderTask(mContext, orderId, cancelReason);
        cancelOrderTask.setTaskCallback(new CancelOrderTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccessful) {
                // Chooses the dialog title from the result; the same flow runs for both outcomes.
                String msgTitle = isSuccessful ? mContext.getString(R.string.cancel_order_successful) :
                        mContext.getString(R.string.cancel_order_was_successful);

                // Posting to the main looper runs the dialog on the UI thread, whatever thread
                // onFinish is called on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AlertCaller.showOkDialog(mContext, msgTitle, "", null);
                    }
                });

                // This broadcast reaches this fragment's own receiver, which calls getOrderList,
                // so the list shows the orders' state after the cancel attempt.
                Intent intent = new Intent();
                intent.setAction("ACTION_REFRESH_ORDER_LIST");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                layoutLoadingNew.setVisibility(View.GONE);
            }
        });

        cancelOrderTask.execute();
    }
}
