/*
 * Shows MallProduct entries as a grid of name-and-icon tiles; tapping a tile opens either the
 * detail screen or the group list. Images load through Glide with the memory cache skipped, and a
 * loading drawable is shown until the picture arrives. Items come from the constructor list or
 * from add, which either appends or replaces them; the list is kept by reference.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallProductNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallProductNew.class.getSimpleName();

    private ArrayList<MallProduct> mList = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    public AdapterMallProductNew(Context context, ArrayList<MallProduct> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(mInflater.inflate(R.layout.item_recycle_category, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            final MallProduct category = mList.get(position);
            // A null entry is skipped, so the recycled tile keeps showing whatever it was last
            // bound to.
            if (category != null) {
                final CategoryViewHolder gridHolder = (CategoryViewHolder) holder;
                gridHolder.textView.setText(category.getName());

                String path = category.getImagePath();

                // Cancels any pending Glide request on this recycled view first, so an earlier
                // item's image cannot land on this tile after it finishes loading.
                Glide.clear(gridHolder.imageView);
                gridHolder.imageView.setImageResource(R.drawable.ic_loading_product);

                // With no path, the tile keeps the loading drawable set just above.
                if (!TextUtils.isEmpty(path)) {
                    Glide.with(mContext)
                            .load(path)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_loading_product)
                            .into(gridHolder.imageView);
                }

                // Each bind replaces the tile's click listener, so a tap always opens the entry
                // currently shown.
                gridHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toProduct(category);
                    }
                });
            }
        }
    }

    /**
     * Same routing as the product list: type "product" goes to the detail screen, and anything
     * else, including null, goes to the group list. The context must be an MWMainActivity.
     */
    private void toProduct(final MallProduct product) {
        FragUtils.FragID nextFragID = FragUtils.FragID.MW_MALL_GROUP_LIST;
        String type = product.getType();
        if (type != null) {
            if (type.equals("product")) {
                nextFragID = FragUtils.FragID.MW_MALL_DETAIL;
            }
        }
        ((MWMainActivity) mContext).replaceFragment(nextFragID, false, true, product);

    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mList != null) {
            count = mList.size();
        }
        return count;
    }

    /**
     * list must be non-null; when isClear is true it replaces all items, otherwise it is appended,
     * and every tile is redrawn.
     */
    public void add(ArrayList<MallProduct> list, boolean isClear) {
        if (this.mList == null) {
            this.mList = new ArrayList<MallProduct>();
        }
        if (isClear) {
            this.mList.clear();
        }
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textView;

        public CategoryViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemRecycleCategory_frame);
            imageView = (BezelImageView) v.findViewById(R.id.itemRecycleCategory_icon);
            textView = (TextView) v.findViewById(R.id.itemRecycleCategory_name);
        }
    }
}
