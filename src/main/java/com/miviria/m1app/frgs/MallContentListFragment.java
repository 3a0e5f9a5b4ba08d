/*
 * Lists the products of one mall category vertically. newInstance keeps the category,
 * onViewCreated sets up an empty adapter, and one background task then fetches the category's
 * products. On success the callback sets the title and adds the products to the adapter. The
 * loading indicator is hidden when the task finishes, whatever the result. The fragment is
 * registered with MWMainActivity while resumed.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallProductNew;
import com.miviria.m1app.datas.Breadcrumbs;
import com.miviria.m1app.datas.MallCategory;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.frgs.utils.GetStoreProductsListTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MallContentListFragment extends MWFragment {
        private static final String TAG = "MallContentListFragment";

        /**
         * A null category is not assigned. The field then stays null, and getDetailList passes
         * that null to the task unchanged.
         */
        public static MallContentListFragment newInstance(MallCategory mallCategory) {
                MallContentListFragment fragment = new MallContentListFragment();
                if (mallCategory != null) {
                        fragment.mallCategory = mallCategory;
                }
                return fragment;
        }

        private Context mContext;

        /**
         * mallCategory is set only through newInstance and is read only when the product task is
         * built.
         */
        private MallCategory mallCategory;
        private ProgressBar layoutLoading;
        private RecyclerView recyclerList;
        private TextView textViewTitle;

        private AdapterMallProductNew adapterMallProductNew;

        /**
         * Returns a fixed id that differs from the cart and order-detail fragments. Messages are
         * ignored.
         */
        @Override
        public int msgId() {
                return 598069;
        }

        @Override
        public void msgDispatch(Message msg) {
        }

        /**
         * The cast assumes the host is MWMainActivity. Registration lasts from onResume until the
         * removeFrag call in onPause.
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

        @Override
        public void onAttach(Context context) {
                super.onAttach(context);
                // The context is kept for the adapter, the layout manager and the product task.
                mContext = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // Uses the frag_mall_search layout, so findViews reads that layout's
                // fragMallSearch ids.
                return inflater.inflate(R.layout.frag_mall_search, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                findViews(view);
                initViews();
        }

        private void findViews(View view) {
                textViewTitle = view.findViewById(R.id.fragMallSearch_title);
                recyclerList = view.findViewById(R.id.fragMallSearch_list);
                layoutLoading = view.findViewById(R.id.fragMallSearch_loading);
        }

        /**
         * The adapter starts empty, and getDetailList fills it once the task returns.
         */
        private void initViews() {
                //RecyclerView.Adapter
                recyclerList.setHasFixedSize(true);
                adapterMallProductNew = new AdapterMallProductNew(mContext, new ArrayList<MallProduct>());
                LinearLayoutManager reyclerOrientation = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                recyclerList.setLayoutManager(reyclerOrientation);
                recyclerList.setAdapter(adapterMallProductNew);

                getDetailList();
        }

        private void getDetailList() {
                // Asks only for page 1, so no more pages load; the share url and content in the
                // callback are not used.
                GetStoreProductsListTask getStoreProductsListTask = new GetStoreProductsListTask(mContext,
                                mallCategory, 1);
                // On success, the title replaces the layout's title text only when it is non-null,
                // and the product list goes to refreshList. Breadcrumbs are passed to the callback
                // but are not read here.
                getStoreProductsListTask.setTaskCallback(new GetStoreProductsListTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean result, String title,
                                        ArrayList<Breadcrumbs> breadcrumbs, ArrayList<MallProduct> arrayList,
                                        String shareUrl, String shareContent) {
                                if (result) {
                                        if (title != null) {
                                                textViewTitle.setText(title);
                                        }
                                        refreshList(arrayList);
                                }
                                // The indicator is hidden whether the task succeeded or failed.
                                layoutLoading.setVisibility(View.GONE);
                        }
                });
                getStoreProductsListTask.execute();
        }

        /**
         * A null or empty list leaves the adapter unchanged. A non-empty list is passed to the
         * adapter's add method with true as the second argument.
         */
        private void refreshList(ArrayList<MallProduct> arrayList) {
                if (arrayList != null && arrayList.size() > 0) {
                        adapterMallProductNew.add(arrayList, true);
                }
        }
}
