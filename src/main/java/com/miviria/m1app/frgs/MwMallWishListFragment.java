/*
 * Displays a wish list fetched by GetWishlistTask in a vertical RecyclerView backed by
 * AdapterWishlist, with a back button that pops the fragment back stack. onViewCreated finds the
 * views, and initViews starts the fetch and then builds the list. The task callback parses the
 * JSON reply and hands the items to refreshList. While resumed, the fragment is registered with
 * the hosting MWMainActivity through addFrag and unregistered in onPause, so the host must be an
 * MWMainActivity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterWishlist;
import com.miviria.m1app.datas.WishItem;
import com.miviria.m1app.frgs.utils.GetWishlistTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MwMallWishListFragment extends MWFragment {
    private static final String TAG = MwMallWishListFragment.class.getSimpleName();

    private Context mContext;

    private RecyclerView recyclerView;
    private LinearLayout layoutLoading, layoutBack;

    /**
     * Created in initViews only after the fetch has been started, so it can still be null when
     * refreshList runs; refreshList checks for that.
     */
    private AdapterWishlist adapterWishlist;

    public static MwMallWishListFragment newInstance() {
        return new MwMallWishListFragment();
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
        return inflater.inflate(R.layout.frag_mw_mall_wish_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public int msgId() {
        return 602210;
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragMallWishList_back);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragMallWishList_recyclerView);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragMallWishList_loadingLayout);
    }

    private void initViews() {
        layoutBack.setOnClickListener( view -> {
            getActivity().getSupportFragmentManager().popBackStack();
        });
        // The fetch is started before the adapter exists, which is why refreshList tolerates a
        // null adapter.
        getWishList();

        adapterWishlist = new AdapterWishlist(mContext, new ArrayList<WishItem>());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterWishlist);

        // Deleting an item only triggers a fixed loading overlay; nothing here refetches the list
        // or waits on a result.
        adapterWishlist.setAdapterListener(new AdapterWishlist.AdapterWishlistListener() {
            @Override
            public void actionDelete() {
                showLoading();
            }
        });
    }

    private void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
        // Posting to the main looper keeps the hide on the UI thread; the overlay stays for a
        // fixed 500 ms whether or not any work has finished.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
            }
        },500);
    }

    private void getWishList() {
        GetWishlistTask task = new GetWishlistTask(mContext);
        // Items are added only when the task reports finished and the reply has a non-null
        // wishlist_items key; WishItem.getInstances then parses the whole reply string. A
        // malformed reply throws JSONException, which is printed and leaves the list unchanged.
        task.setTaskCallback( (finished, content) -> {
            try {
                if (finished) {
                    JSONObject jsonObject = new JSONObject(content);
                    if (!jsonObject.isNull("wishlist_items")) {
                        refreshList(WishItem.getInstances(content));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        task.execute();
    }

    private void refreshList(ArrayList<WishItem> wishItems) {
        if (adapterWishlist != null) {
            adapterWishlist.add(wishItems, true);
        }
    }
}
