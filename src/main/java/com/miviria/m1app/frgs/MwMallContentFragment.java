/*
 * Shows a grid of mall products for either a category or a search term, and loads further pages as
 * the user scrolls to the bottom. A newInstance factory seeds the category or search key, and
 * onViewCreated wires up the views. getProducts then starts a background task whose callback feeds
 * refreshProduct. Four flags must all allow it before a page is requested: isPrepared, isVisible,
 * isLoading and isEmpty. The visibility hint and the scroll listener both call getProducts again.
 * Store responses also fill the title, breadcrumb links and share button, which sends a shortened
 * URL through the system share chooser.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallProduct;
import com.miviria.m1app.datas.Breadcrumbs;
import com.miviria.m1app.datas.MallCategory;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetShortUrlTask;
import com.miviria.m1app.frgs.utils.GetStoreProductsListTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SearchProductTask;
import com.miviria.m1app.utils.UtilsMgr;

import java.util.ArrayList;

public class MwMallContentFragment extends MWFragment {
    private Context mContext;

    private RecyclerView productList;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private AdapterMallProduct adapterMallProduct;

    /**
     * Null unless a category or product factory supplied one; the store task receives it as is, so
     * the no-argument factory requests products with a null category.
     */
    private MallCategory mallCategory;
    private LinearLayout layoutBreadcrumb;
    private TextView textViewTitle;
    private String searchKey = null;
    private TextView textViewEmpty;
    private LinearLayout layoutBack;
    private RelativeLayout layoutBar;
    private ImageView imageViewShare;

    private int pastVisibleItems;
    private int visibleItemCount;
    private int totalItemCount;

    private String shareContent;
    private String shareUrl;

    /**
     * Gate flags for getProducts: isVisible comes from the factories or setUserVisibleHint,
     * isPrepared is set once views exist, isLoading blocks overlapping requests, and isEmpty stops
     * paging after an empty result.
     */
    private boolean isVisible = false;
    private boolean isPrepared = false;
    /**
     * Page last requested; getProducts increments it before each request, so the first request
     * asks for page 1.
     */
    private int page = 0;
    private boolean isLoading = false;
    private boolean isEmpty = false;
    /**
     * Only set by the product factory, where it makes initViews show the product's name as the
     * title.
     */
    private boolean displayMore = false;

    private static final String TAG = MwMallContentFragment.class.getSimpleName();
    private static final Boolean DEBUG = true;

    public static MwMallContentFragment newInstance() {
        MwMallContentFragment newFrag = new MwMallContentFragment();
        return newFrag;
    }

    public static MwMallContentFragment newInstance(MallCategory mallCategory) {
        MwMallContentFragment newFrag = new MwMallContentFragment();
        if(mallCategory != null)
            newFrag.mallCategory = mallCategory;
        return newFrag;
    }

    /**
     * Turns a product into a category carrying the product's id, type and name, so the store task
     * is asked for that item's listing; it starts visible and loads as soon as its views exist.
     */
    public static MwMallContentFragment newInstance(MallProduct mallProduct) {
        MwMallContentFragment newFrag = new MwMallContentFragment();
        if(mallProduct != null) {
            newFrag.displayMore = true;
            newFrag.isVisible = true;

            MallCategory category = new MallCategory();
            category.setId(mallProduct.getId());
            category.setType(mallProduct.getType());
            category.setName(mallProduct.getName());
            newFrag.mallCategory = category;
        }
        return newFrag;
    }

    /**
     * A non-null key switches every fetch to the search task and marks the fragment visible
     * immediately; a null key leaves it like the no-argument instance.
     */
    public static MwMallContentFragment newInstance(String searchKey) {
        MwMallContentFragment newFrag = new MwMallContentFragment();

        if(searchKey != null) {
            newFrag.isVisible = true;
            newFrag.searchKey = searchKey;
        }
        return newFrag;
    }

    @Override
    public void onResume() {
        // Registers with the host while resumed and unregisters in onPause; the cast assumes the
        // host is MWMainActivity.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mall_content, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // Views must be found and the adapter built before isPrepared is set, because getProducts
        // touches productList and the adapter.
        findViews(view);
        initViews();
        isPrepared = true;
        getProducts();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598065;
    }

    private void findViews(View view) {
        layoutBar = view.findViewById(R.id.fragMallContent_bar);
        layoutBack = view.findViewById(R.id.fragMallContent_back);
        layoutBreadcrumb = view.findViewById(R.id.fragMallContent_breadcrumbLayout);
        productList = view.findViewById(R.id.fragMallContent_recycleList);
        textViewTitle = view.findViewById(R.id.fragMallContent_title);
        textViewEmpty = view.findViewById(R.id.fragMallContent_empty);
        imageViewShare = view.findViewById(R.id.fragMallContent_share);
    }

    private void initViews() {
        // A search key set together with displayMore would win, because its title is set second.
        if(displayMore == true) {
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(mallCategory.getName());
        }

        if(searchKey != null) {
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(searchKey);
        }

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Two columns; the adapter starts with six placeholder items so the grid is not blank
        // before the first response arrives.
        gridLayoutManager = new GridLayoutManager(mContext, 2);
        productList.setLayoutManager(gridLayoutManager);
        productList.setHasFixedSize(true);
        adapterMallProduct = new AdapterMallProduct(mContext, createLoadingProduct(), 1);
        productList.setAdapter(adapterMallProduct);
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only when the list is scrolled off the top and cannot go further down,
                // i.e. it sits at the bottom. A list too short to scroll cannot trigger it, and
                // the flags in getProducts drop repeated calls while a page is loading.
                if (recyclerView.canScrollVertically(-1) == true && recyclerView.canScrollVertically(1) == false) {
                    getProducts();
                }
            }
        });

        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shareUrl is filled by the store task, and the icon only becomes visible once
                // both the URL and the content are non-null. A failed shortening does nothing.
                GetShortUrlTask task = new GetShortUrlTask(mContext, shareUrl);
                task.setTaskCallback(new GetShortUrlTask.TaskCallback() {
                    @Override
                    public void onFinish(boolean status, String result) {
                        if(status == true)  {
                            Log.i(TAG, "getShortUrl>> " + result);
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, result);
                            startActivity(Intent.createChooser(sharingIntent, "Share URL"));
                        }
                    }
                });
                task.execute();
            }
        });
    }

    /**
     * Builds six empty products that only carry the loading drawable, used as the adapter's
     * initial contents.
     */
    private ArrayList<MallProduct> createLoadingProduct() {
        ArrayList<MallProduct> arrayList = new ArrayList<>();
        for(int i = 0 ; i < 6 ; i++) {
            MallProduct loadingProduct = new MallProduct();
            loadingProduct.setLoadingImage(R.drawable.ic_loading_product);
            arrayList.add(loadingProduct);
        }
        return arrayList;
    }

    public void setUserVisibleHint(boolean isVisibeToUser) {
        super.setUserVisibleHint(isVisibeToUser);
        // Becoming visible resets paging to page 1 and tries to load; isEmpty and isLoading are
        // left as they are, so the flags in getProducts still apply.
        if(getUserVisibleHint()) {
            //表示该Fragment对用户可见
            page = 0;
            isVisible = true;
            getProducts();
        }else {
            //表示该Fragment对用户不可见
            isVisible = false;
        }
    }

    private void getProducts() {
        // The checks run before posting, and the page bump and isLoading update happen later on
        // the UI thread inside the posted runnable.
        if(isPrepared == true && isVisible == true && isLoading == false && isEmpty == false) {
            productList.post(new Runnable() {
                @Override
                public void run() {
                    page++;
                    // isLoading is cleared in refreshProduct when products arrive, and when a
                    // request fails; an empty page leaves it true, so no further pages are
                    // fetched after that.
                    isLoading = true;
                    // A loading item is added now and removed first thing in either callback,
                    // whatever the outcome.
                    adapterMallProduct.addLoad();
                    if(searchKey != null) {
                        // Logged once per page requested for a search, not once per search.
                        logFbEvent(searchKey);
                        SearchProductTask task = new SearchProductTask(mContext, searchKey, page);
                        task.setTaskCallback(new SearchProductTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean status, ArrayList<MallProduct> products) {
                                adapterMallProduct.removeLoad();
                                if(status == true) {
                                    refreshProduct(products);
                                } else {
                                    // On failure only the loading flag is cleared, so the same
                                    // page number is not retried; the next fetch increments past
                                    // it.
                                    isLoading = false;
                                }
                            }
                        });
                        task.execute();
                    } else {
                        GetStoreProductsListTask task = new GetStoreProductsListTask(mContext, mallCategory, page);
                        task.setTaskCallback(new GetStoreProductsListTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean status, String title, ArrayList<Breadcrumbs> breadcrumbsList, ArrayList<MallProduct> products, String url, String content) {
                                adapterMallProduct.removeLoad();
                                if (status == true) {
                                    if(title != null)
                                        textViewTitle.setText(title);
                                    // Breadcrumb links are appended on every successful response
                                    // that carries a list, and the bar is shown only in that case.
                                    if(breadcrumbsList != null) {
                                        for (Breadcrumbs breadcrumbs : breadcrumbsList) {
                                            layoutBreadcrumb.addView(createBreadView(breadcrumbs));
                                        }
                                        layoutBar.setVisibility(View.VISIBLE);
                                    }
                                    shareUrl = url;
                                    shareContent = content;
                                    if(shareUrl != null && shareContent != null)  {
                                        imageViewShare.setVisibility(View.VISIBLE);
                                    }
                                    refreshProduct(products);
                                } else {
                                    isLoading = false;
                                }
                            }
                        });
                        task.execute();
                    }
                }
            });
        }
    }

    /**
     * Each crumb shows its title followed by ">". Tapping it goes back to the main mall fragment
     * when its command is empty, otherwise it hands the command to UtilsMgr; the cast assumes
     * mContext is MWMainActivity.
     */
    private TextView createBreadView(Breadcrumbs breadcrumbs) {
        TextView textView = new TextView(mContext);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setTextColor(mContext.getResources().getColor(R.color.main_green));
        textView.setText(breadcrumbs.getTitle() + ">");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cmd = breadcrumbs.getCmd();
                if(TextUtils.isEmpty(cmd))
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL, true, true, null);
                else
                    UtilsMgr.sendMwAppCmd(mContext, cmd);
            }
        });
        textView.setTextSize(16);
        return textView;
    }

    /**
     * Only the standard searched event name is sent; the key itself is not attached to the event.
     */
    private void logFbEvent(String serchKey) {
        AppEventsLogger fbLogger = AppEventsLogger.newLogger(mContext);
        fbLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED);
    }

    /**
     * An empty result ends paging for good by setting isEmpty, and it leaves isLoading set. Only
     * on the first page does it also reset the adapter with an empty list and show the empty text.
     */
    private void refreshProduct(ArrayList<MallProduct> products) {
        if(products.size() == 0) {
            isEmpty = true;
            if(page <= 1) {
                adapterMallProduct.add(new ArrayList<MallProduct>(), true);
                textViewEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            textViewEmpty.setVisibility(View.GONE);
            // The flag tells the adapter whether this is the first page: page 1 with 10 products
            // calls add(products, true), and page 2 calls add(products, false).
            if(page > 1)
                adapterMallProduct.add(products, false);
            else
                adapterMallProduct.add(products, true);
            isLoading = false;
        }
    }
}
