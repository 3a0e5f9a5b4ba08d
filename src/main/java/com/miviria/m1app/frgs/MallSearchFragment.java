/*
 * Shows a vertical list of store categories together with a back control and a search bar. Once
 * the view exists, findViews binds the widgets, then initViews attaches an initially empty adapter
 * and starts GetStoreCategoriesTask. The task's callback feeds the fetched list through
 * refreshCategories into the adapter and hides the progress bar. While resumed, the fragment is
 * registered with the hosting MWMainActivity, and it is removed again on pause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallCategory;
import com.miviria.m1app.datas.MallCategory;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetStoreCategoriesTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MallSearchFragment extends MWFragment {
    private final static String TAG = "MallSearchFragment";

    private Context mContext;
    private InputMethodManager inputMethodManager;
    private View currentView;
    private LinearLayout layoutBack;
    private RecyclerView recyclerList;
    private ProgressBar layoutLoading;

    private TextView textViewSearchBar;

    private AdapterMallCategory adapterMallCategory;

    public static MallSearchFragment newInstance() {
        return new MallSearchFragment();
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
        // The context is kept for the adapter, the background task and the MWMainActivity cast in
        // the search-bar handler, so those steps rely on onAttach having run first.
        this.mContext = context;
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragMallSearch_back);
        recyclerList = (RecyclerView) view.findViewById(R.id.fragMallSearch_list);
        layoutLoading = (ProgressBar) view.findViewById(R.id.fragMallSearch_loading);
        textViewSearchBar = (TextView) view.findViewById(R.id.fragMallSearch_searchBar);
    }

    private void initViews() {
        recyclerList.setHasFixedSize(true);
        // The adapter starts empty so the list can render at once; categories arrive later through
        // refreshCategories.
        adapterMallCategory = new AdapterMallCategory(mContext, new ArrayList<>());
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false);
        recyclerList.setLayoutManager(manager);
        recyclerList.setAdapter(adapterMallCategory);
        // The fetch starts before the click listeners are set, and its result arrives
        // asynchronously in the callback below.
        getStoreCategories();

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        textViewSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.SEARCH_PRODUCT_NEW,false,true,"");
            }
        });
    }

    private void getStoreCategories() {
        GetStoreCategoriesTask getStoreCategoriesTask = new GetStoreCategoriesTask(mContext);
        getStoreCategoriesTask.setTaskCallback(new GetStoreCategoriesTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<MallCategory> allCategories) {
                // On failure the list stays as it was, but the progress bar is hidden in either
                // case, so the spinner never stays up after the task ends.
                if(success)
                    refreshCategories(allCategories);
                layoutLoading.setVisibility(View.GONE);
            }
        });
        getStoreCategoriesTask.execute();
    }

    private void refreshCategories(ArrayList<MallCategory> category) {
        // A null or empty result leaves the adapter untouched.
        if(category == null || category.size() <= 0)
            return;
        // At most one entry is removed: the first one with id 1. The break right after remove
        // stops the for-each iterator before it can throw ConcurrentModificationException on the
        // changed list. For ids 1, 4 and 7, the adapter receives 4 and 7.
        for(MallCategory cat:category) {
            if (cat.getId() == 1) {
                category.remove(cat);
                break;
            }
        }
        // The caller's own list is passed on, already trimmed.
        adapterMallCategory.add(category,true);
    }

    @Override
    public int msgId() {
        return 598069;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
