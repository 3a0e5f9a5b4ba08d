/*
 * Lists coupons returned by GetMyCouponTask in a vertical RecyclerView through AdapterCoupon, and
 * shows an empty-state text when the result has no entries. initViews checks connectivity first,
 * and only then builds the adapter and starts the fetch, whose callback feeds refreshList. The
 * fragment registers itself with the hosting MWMainActivity in onResume and unregisters in
 * onPause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterCoupon;
import com.miviria.m1app.datas.MyCoupon;
import com.miviria.m1app.frgs.utils.GetMyCouponTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.internets.GdInternet;

import java.util.ArrayList;

public class MyCouponsFragment extends MWFragment {
    private static final String TAG = MyCouponsFragment.class.getSimpleName();

    private Context mContext;
    private TextView textViewEmpty;
    private RecyclerView recyclerList;

    private AdapterCoupon adapterCoupon;

    public static MyCouponsFragment newInstance() {
        return new MyCouponsFragment();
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

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public int msgId() {
        return 598056;
    }

    private void findViews(View view) {
        textViewEmpty = (TextView) view.findViewById(R.id.fragMyCoupons_empty);
        recyclerList = (RecyclerView) view.findViewById(R.id.fragMyCoupons_list);
    }

    private void initViews() {
        // Without a network the method returns right after the toast, so the adapter is never
        // created and no fetch starts; the list and the empty text stay in their layout state.
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        adapterCoupon = new AdapterCoupon(mContext, new ArrayList<>());
        recyclerList.setHasFixedSize(true);
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerList.setAdapter(adapterCoupon);

        // The fetch starts only after the adapter is attached, because refreshList writes into
        // adapterCoupon.
        getMyCoupons();
    }

    /**
     * Retrieve My coupons
     */
    private void getMyCoupons() {
        GetMyCouponTask myCouponTask = new GetMyCouponTask(mContext);
        // A result that is not finished is ignored, leaving the list and the empty text as they
        // were.
        myCouponTask.setTaskCallback(new GetMyCouponTask.TaskCallback() {
            @Override
            public void onFinish(boolean finished, ArrayList<MyCoupon> myCouponArrayList) {
                if (finished) {
                    refreshList(myCouponArrayList);
                }
            }
        });
        myCouponTask.execute();
    }

    private void refreshList(ArrayList<MyCoupon> myCouponArrayList) {
        adapterCoupon.add(myCouponArrayList, true);
        // Only a non-null list with zero entries shows the empty text; a null list changes nothing
        // here, and nothing hides the text again once it is shown.
        if (myCouponArrayList != null && myCouponArrayList.size() == 0)
            textViewEmpty.setVisibility(View.VISIBLE);
    }

}
