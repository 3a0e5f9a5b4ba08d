/*
 * Backs a product list in a RecyclerView, where each non-null MallProduct becomes a product card
 * and each null entry becomes a loading row, so callers can append a spinner with addLoad while
 * more items are fetched and drop it with removeLoad. Card binding fills in sizes, one of three
 * price layouts, the image and the tags. A tap on a card's heart starts a wishlist add or remove
 * task, and a tap on the card opens the next screen in MWMainActivity. Wishlist changes made
 * elsewhere reach the adapter through a local broadcast receiver, which is registered at
 * construction and unregistered when the lifecycle owner found on the attached list reaches
 * ON_DESTROY. The list passed in is kept by reference and changed in place, so the caller and the
 * adapter share the same items.
 */
package com.miviria.m1app.datas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.AddToWishlistTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.RemoveFromWishlistTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ProductTagView;
import com.miviria.m1app.views.utils.WarpLinearLayout;

import java.util.ArrayList;

public class AdapterMallProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallProduct.class.getSimpleName();
    /**
     * View type codes returned by getItemViewType; a null list entry maps to VIEW_TYPE_LOADING,
     * anything else to VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Chooses the card layout: a value above zero uses item_recycle_product, while zero (the
     * two-argument constructor's default) or a negative value uses item_recycle_product_h.
     */
    private int orientation = 0;

    private ArrayList<MallProduct> mallProducts = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    /**
     * Starts listening for wishlist broadcasts at once; the matching unregister only happens after
     * the adapter is attached to a RecyclerView that sits in a window with a lifecycle owner.
     */
    public AdapterMallProduct(Context context, ArrayList<MallProduct> mallProducts) {
        mContext = context;
        this.mallProducts = mallProducts;
        mInflater = LayoutInflater.from(context);

        initReceiver();

    }

    /**
     * The receiver is registered from the constructor and stays registered until the view of the
     * screen showing the list is destroyed; this flag keeps registration from happening twice.
     */
    private boolean isRegisterReceiver = false;
    private BroadcastReceiver wishReceiver = null;
    private IntentFilter intentFilter = null;
    /**
     * Observes the lifecycle owner of the list's view tree; ON_DESTROY is the only event that
     * unregisters the broadcast receiver.
     */
    private final LifecycleEventObserver screenObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unregisterWishReceiver();
            }
        }
    };
    /** The screen showing the list is known once the list is in the window. */
    private final View.OnAttachStateChangeListener listAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Null when no lifecycle owner is set on the view tree, in which case nothing is
            // observed and the receiver stays registered.
            LifecycleOwner owner = ViewTreeLifecycleOwner.get(v);
            if (owner != null) {
                owner.getLifecycle().addObserver(screenObserver);
            }
        }

        // Nothing to do here: unregistering is tied to the owner's destruction, not to detaching,
        // so a list that is detached and reattached keeps receiving updates.
        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };


    public AdapterMallProduct(Context context, ArrayList<MallProduct> mallProducts, int orientation) {
        mContext = context;
        this.mallProducts = mallProducts;
        mInflater = LayoutInflater.from(context);
        this.orientation = orientation;

        initReceiver();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The attach callback only fires on later attachments, so a list already in the window is
        // handled by calling it directly below.
        recyclerView.addOnAttachStateChangeListener(listAttachListener);
        if (recyclerView.isAttachedToWindow()) {
            listAttachListener.onViewAttachedToWindow(recyclerView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Product rows take their layout from orientation; an unknown view type yields null.
        if (viewType == VIEW_TYPE_ITEM) {
            if (orientation > 0) {
                return new ProductViewHolder(mInflater.inflate(R.layout.item_recycle_product, parent, false));
            } else {
                return new ProductViewHolder(mInflater.inflate(R.layout.item_recycle_product_h, parent, false));
            }
        } else if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(mInflater.inflate(R.layout.item_recycle_loading, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = VIEW_TYPE_ITEM;

        // Expects position to be inside the list; RecyclerView only asks for positions below
        // getItemCount.
        MallProduct product = mallProducts.get(position);
        if (product == null) {
            viewType = VIEW_TYPE_LOADING;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mallProducts != null) {
            count = mallProducts.size();
        }
        return count;
    }

    /**
     * Appends list to the current items, first emptying them when isClear is true, then redraws
     * every row; list must be non-null because addAll is called on it.
     */
    public void add(ArrayList<MallProduct> list, boolean isClear) {
        if (this.mallProducts == null) {
            this.mallProducts = new ArrayList<MallProduct>();
        }
        if (isClear) {
            this.mallProducts.clear();
        }
        this.mallProducts.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds a null placeholder at the end, which getItemViewType turns into a loading row; with 20
     * products, for example, the spinner is inserted at position 20.
     */
    public void addLoad() {
        if (this.mallProducts == null) {
            this.mallProducts = new ArrayList<MallProduct>();
        }

        this.mallProducts.add(null);
        notifyItemInserted(this.mallProducts.size() - 1);
    }

    /**
     * Removes the last entry, expected to be the placeholder from addLoad; after removal size()
     * equals the removed position, so 21 entries shrink to 20 and position 20 is reported as
     * removed.
     */
    public void removeLoad() {

        if (this.mallProducts != null) {
            this.mallProducts.remove(this.mallProducts.size() - 1);
            notifyItemRemoved(this.mallProducts.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows only need their spinner set to indeterminate; all other binding below is
        // for product cards.
        if (holder instanceof ProductViewHolder) {
            final int idx = position;
            final ProductViewHolder productHolder = (ProductViewHolder) holder;
            final MallProduct product = this.mallProducts.get(idx);
            String price = product.getPrice();
            productHolder.textViewName.setText(product.getName());

            // Rows are recycled, so the sizes line is hidden first and only shown again when this
            // product has sizes.
            productHolder.textViewSizes.setVisibility(View.GONE);

            if (product.getSizes().size() > 0) {
                String sizes = "";
                // Joins size names with slashes: S, M and L become "S/M/L", since a slash goes
                // before every name except the first.
                for (MallProductSize size : product.getSizes()) {
                    if (!TextUtils.isEmpty(sizes)) {
                        sizes += "/";
                    }
                    sizes += size.getName();
                }
                productHolder.textViewSizes.setText(sizes);
                productHolder.textViewSizes.setVisibility(View.VISIBLE);
            }

            // The heart icon's selected state mirrors the wishlist flag, where 1 means the product
            // is in the wishlist.
            boolean isStore = product.getIs_in_wishlist() == 1;
            productHolder.imageViewTrack.setSelected(isStore);

            productHolder.imageViewTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateWishStatus(product);
                }
            });

            // Resets the discount badge and the price so a recycled row does not keep the previous
            // product's values when this product has no price.
            productHolder.textViewDiscount.setVisibility(View.GONE);
            productHolder.textViewPrice.setText("");

            if (!TextUtils.isEmpty(price)) {
                // VIP pricing takes precedence over sale pricing: the normal price is struck
                // through and the VIP message follows it unstruck, so price "500" with message "M"
                // gives "NT$500M" with the strike over the first 6 characters.
                if (product.getVipLevel() > 0 && !TextUtils.isEmpty(product.getVipMsg())) {
                    String priceStr = String.format("NT$%s", product.getPrice()) + product.getVipMsg();

                    SpannableStringBuilder SS = new SpannableStringBuilder(priceStr);
                    SS.setSpan(new StrikethroughSpan(), 0, SS.length() - product.getVipMsg().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    productHolder.textViewPrice.setText(SS);

                } else if (product.getOn_sale() == 1) {
                    String regularPrice = String.format("NT$%s", product.getRegular_price());
                    String strPrice = String.format(" NT$%s", product.getPrice());

                    productHolder.textViewDiscount.setVisibility(View.VISIBLE);
                    // Shows the price as tenths of the regular price with one decimal: price "800"
                    // and regular price 1000 give 800 * 10 / 1000 = 8.0, displayed as " 8.0 " with
                    // 折 on the next line.
                    String zhe = String.format(" %.1f ", (Float.valueOf(product.getPrice()) * 10 / product.getRegular_price())) + "\n折";
                    productHolder.textViewDiscount.setText(zhe);

                    price = regularPrice + strPrice;
                    SpannableStringBuilder priceSS = new SpannableStringBuilder(price);
                    // Strikes through only the regular price: "NT$1000" + " NT$800" is 14
                    // characters, and the span covers the first 14 - 7 = 7.
                    priceSS.setSpan(new StrikethroughSpan(), 0, priceSS.length() - strPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    productHolder.textViewPrice.setText(priceSS);

                } else {
                    price = String.format("NT$%s", product.getPrice());
                    productHolder.textViewPrice.setText(price);
                }
            }

            // A positive resource id means a local placeholder image; in that case image loading,
            // the tap handler and the tags are all left untouched.
            int loadingImage = product.getLoadingImage();
            if (loadingImage > 0) {
                productHolder.imageView.setImageResource(loadingImage);
            } else {
                String path = product.getImagePath();
                if (path != null) {
                    // An empty path leaves whatever image the recycled view already shows.
                    if (!TextUtils.isEmpty(path)) {
                        UtilsMgr.getImageLoader(mContext).displayImage(path, productHolder.imageView, UtilsMgr.getDisplayOptionsSmall(), null);
                    }
                }

                // A tap anywhere on the card frame opens the next screen for this product.
                productHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toNextPage(product);
                    }
                });

                // Tags are hidden by default; old tag views are removed only when new tags are
                // about to be added.
                productHolder.layoutTags.setVisibility(View.GONE);
                productHolder.layoutTags.setGrivate(1);

                if (product.getTags() != null && product.getTags().size() > 0) {
                    if (productHolder.layoutTags.getChildCount() > 0) {
                        productHolder.layoutTags.removeAllViews();
                    }

                    productHolder.layoutTags.setVisibility(View.VISIBLE);

                    for (ProductTag tag : product.getTags()) {
                        productHolder.layoutTags.addView(new ProductTagView(mContext, null, tag));
                    }
                }
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadHolder = (LoadingViewHolder) holder;
            loadHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Removes the product from the wishlist if it is already there, and adds it otherwise. The
     * flag is flipped and the row redrawn only when the task reports success, so a failed call
     * leaves the heart as it was.
     */
    private void updateWishStatus(final MallProduct product) {
        // The position is looked up when the heart is tapped and reused in the callback after the
        // task finishes.
        final int idx = this.mallProducts.indexOf(product);

        if (product.getIs_in_wishlist() == 1) {

            RemoveFromWishlistTask task = new RemoveFromWishlistTask(mContext, product.getId());
            task.setTaskCallback(new RemoveFromWishlistTask.TaskCallback() {
                @Override
                public void onFinish(boolean status, String msg) {
                    if (status) {
                        product.setIs_in_wishlist(0);
                        notifyItemChanged(idx);
                    }
                }
            });
            task.execute();
        } else {
            AddToWishlistTask task = new AddToWishlistTask(mContext, product.getId());
            task.setTaskCallback(new AddToWishlistTask.TaskCallback() {
                @Override
                public void onFinish(boolean status, String msg) {
                    if (status) {
                        product.setIs_in_wishlist(1);
                        notifyItemChanged(idx);
                    }
                }
            });
            task.execute();
        }

    }


    /**
     * Products of type "product" open the detail screen; any other type, or none, opens the group
     * list. The context must be an MWMainActivity, because it is cast to one to swap fragments.
     */
    private void toNextPage(final MallProduct product) {
        FragUtils.FragID nextFragID = FragUtils.FragID.MW_MALL_GROUP_LIST;
        String type = product.getType();
        if (type != null) {
            if (type.equals("product")) {
                nextFragID = FragUtils.FragID.MW_MALL_DETAIL;
            }
        }

        ((MWMainActivity) mContext).replaceFragment(nextFragID, false, true, product);
    }

    /**
     * Holds the card's child views, looked up once per inflated layout so that each bind does not
     * search the view tree again.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private WarpLinearLayout layoutTags;
        protected LinearLayout layoutFrame;
        protected ImageView imageView;
        protected TextView textViewName;
        protected TextView textViewSizes;
        protected TextView textViewPrice;
        protected ImageView imageViewTrack;
        protected TextView textViewDiscount;

        public ProductViewHolder(View v) {
            super(v);

            layoutTags = (WarpLinearLayout) v.findViewById(R.id.itemRecycleProduct_tags);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemRecycleProduct_frame);
            imageView = (ImageView) v.findViewById(R.id.itemRecycleProduct_image);
            textViewName = (TextView) v.findViewById(R.id.itemRecycleProduct_name);
            textViewSizes = (TextView) v.findViewById(R.id.itemRecycleProduct_sizes);
            textViewPrice = (TextView) v.findViewById(R.id.itemRecycleProduct_price);
            imageViewTrack = (ImageView) v.findViewById(R.id.itemRecycleProduct_track);
            textViewDiscount = (TextView) v.findViewById(R.id.itemRecycleProduct_discount);
        }
    }

    /**
     * Row shown for a null placeholder entry; it only carries the progress spinner.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        protected ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);

            progressBar = (ProgressBar) v.findViewById(R.id.itemRecycleLoading_progress);
        }
    }

    /**
     * Updates only the first matching product, using a broadcast product id. A null placeholder
     * in the list is skipped.
     */
    public void addToWishlist(int productId) {
        Log.d(TAG, "addToWishlist: " + productId);
        if (mallProducts != null) {
            int i = 0;
            while (i < mallProducts.size()) {
                MallProduct product = mallProducts.get(i);
                if (product != null && product.getId() == productId) {
                    product.setIs_in_wishlist(1);
                    notifyItemChanged(i);
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Same search as addToWishlist, but it clears the flag instead of setting it; only the first
     * matching row changes.
     */
    public void removeFromWishlist(int productId) {
        Log.d(TAG, "removeFromWishlist: " + productId);
        if (mallProducts != null) {
            int i = 0;
            while (i < mallProducts.size()) {
                MallProduct product = mallProducts.get(i);
                if (product != null && product.getId() == productId) {
                    product.setIs_in_wishlist(0);
                    notifyItemChanged(i);
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Creates the receiver and the filter once, then registers unless already registered; both
     * constructors call it.
     */
    private void initReceiver() {

        if (wishReceiver == null) {

            wishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null action is ignored. The product id comes in an int extra whose key is
                    // the same string as the action.
                    String action = intent.getAction();
                    Log.d(TAG, "onReceive: " + action);

                    if (action != null) {
                        if (action.equals("PREF_REMOVE_FROM_WISHLIST")) {
                            int productId = intent.getExtras().getInt("PREF_REMOVE_FROM_WISHLIST");

                            removeFromWishlist(productId);

                        } else if (action.equals("PREF_ADD_TO_WISHLIST")) {
                            int productId = intent.getExtras().getInt("PREF_ADD_TO_WISHLIST");
                            addToWishlist(productId);
                        }
                    }
                }
            };
        }

        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("PREF_REMOVE_FROM_WISHLIST");
            intentFilter.addAction("PREF_ADD_TO_WISHLIST");
        }

        // The flag keeps the same receiver from being registered twice with LocalBroadcastManager.
        if (!isRegisterReceiver) {
            registerWishReceiver();
        }
    }

    /**
     * Registers with the app-local broadcast manager, so only broadcasts sent through
     * LocalBroadcastManager in this process reach the adapter.
     */
    private void registerWishReceiver() {

        LocalBroadcastManager.getInstance(mContext).registerReceiver(wishReceiver, intentFilter);
        isRegisterReceiver = true;
    }

    /**
     * Called when the view of the screen showing the list is destroyed.
     */
    private void unregisterWishReceiver() {

        // Guarded so that a second ON_DESTROY, or one arriving when nothing is registered, does
        // not call unregisterReceiver again.
        if (isRegisterReceiver) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(wishReceiver);
            isRegisterReceiver = false;
        }
    }
}
