/*
 * Shows the ratings of one product in a vertical list. The product id from newInstance is kept
 * both in a field and in the fragment arguments, and onViewCreated reads it back from the
 * arguments, so the id survives when the system recreates the fragment through the empty
 * constructor. initViews checks connectivity first: when offline it shows a toast and stops, with
 * no adapter and no request. Otherwise GetProductRatingsTask loads the ratings for the parsed id
 * and hands them to the adapter.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallProductRating;
import com.miviria.m1app.datas.MallProductRating;
import com.miviria.m1app.frgs.utils.GetProductRatingsTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.internets.GdInternet;

import java.util.ArrayList;

public class MallProductRatingFragment extends MWFragment {
    private static final String TAG = MallProductRatingFragment.class.getSimpleName();
    /**
     * The argument key under which newInstance stores the product id and onViewCreated reads it
     * back.
     */
    private static final String ARG_PRODUCT_ID = "product_id";

    private Context mContext;
    private String productId;
    private ArrayList<MallProductRating> productRatings;
    private RecyclerView recyclerViewRating;
    private LinearLayout layoutLoading;
    private AdapterMallProductRating adapterMallProductRating;
    public MallProductRatingFragment() {
        // Required empty public constructor
    }

    /**
     * A null id leaves the arguments bundle empty, so productId stays null.
     */
    public static MallProductRatingFragment newInstance(String productId) {
        MallProductRatingFragment mallProductRatingFragment = new MallProductRatingFragment();
        Bundle args = new Bundle();
        if(productId != null) {
            mallProductRatingFragment.productId = productId;
            args.putString(ARG_PRODUCT_ID, productId);
        }
        mallProductRatingFragment.setArguments(args);

        return mallProductRatingFragment;
    }

    @Override
    public int msgId() {
        return 598068;
    }

    @Override
    public void onResume() {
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
        return inflater.inflate(R.layout.frag_mall_product_rating, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When present, the argument value replaces the field, which is the only source of the id
        // after recreation.
        if(getArguments() != null && getArguments().getString(ARG_PRODUCT_ID) != null) {
            productId = getArguments().getString(ARG_PRODUCT_ID);
        }
        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View v) {
        recyclerViewRating = v.findViewById(R.id.fragMallProductRating_recycle);
        layoutLoading = v.findViewById(R.id.fragMallProductRating_loading);
    }

    private void initViews() {
        // When offline, the method returns before the adapter exists, so getProductRating is never
        // called and the loading layout keeps its state from the layout.
        if(!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        recyclerViewRating.setHasFixedSize(true);
        adapterMallProductRating = new AdapterMallProductRating(mContext, new ArrayList<MallProductRating>());
        recyclerViewRating.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerViewRating.setAdapter(adapterMallProductRating);
        getProductRating();
    }

    private void getProductRating() {
        // The spinner is shown before the request and is hidden in onFinish on both success and
        // failure.
        layoutLoading.setVisibility(View.VISIBLE);
        // The id is parsed here, so "123" requests product 123. A null or non-numeric id throws
        // NumberFormatException before the task is created.
        GetProductRatingsTask getProductRatingsTask = new GetProductRatingsTask(mContext, Integer.valueOf(productId));
        getProductRatingsTask.setTaskCallback(new GetProductRatingsTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccessful, ArrayList<MallProductRating> ratings) {
                // On failure the list stays as it was, which on the first load is empty.
                if(isSuccessful) {
                    refreshRating(ratings);
                }

                layoutLoading.setVisibility(View.GONE);
            }
        });

        getProductRatingsTask.execute();
    }

    private void refreshRating(ArrayList<MallProductRating> ratings) {
        // The boolean flag passed to add is interpreted by AdapterMallProductRating.
        adapterMallProductRating.add(ratings, true);
    }
}
