/*
 * Builds the mall home list, where each MallGroup picks its own row type: a horizontal banner
 * slider, a product grid, a text row, or, for any other type, a horizontal product row. Grid and
 * horizontal rows show the group title and, when the group asks for it, a "more" link that opens
 * the group list fragment with a MallProduct carrying the group's id, type and more-title. Each
 * bind creates a new nested adapter over the group's products or sliders. addBanner puts a group
 * at the front of the list, and addCompany puts one at the end.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.MyGridLayoutManager;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class AdapterMallGroup extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMallGroup";

    private ArrayList<MallGroup> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Each field holds only the nested adapter created by the most recent bind of its row kind;
     * every later bind replaces it.
     */
    private AdapterMallProduct adapterMallProductH, adapterMallProduct;
    private MwPref mwPref;
    private float displayH;
    private GridLayoutManager gridLayoutManager;


    /**
     * The context must be an MWMainActivity, because the preferences come from it.
     */
    public AdapterMallGroup(Context context, ArrayList<MallGroup> list) {
        mList = list;
        mContext = context;
        mwPref = ((MWMainActivity)mContext).getPref();
        mInflater = LayoutInflater.from(mContext);
        // The display height is converted to pixels and cut to a whole number before it is stored
        // as a float.
        displayH = (int) mwPref.convertDpToPixel(mwPref.getDisplayHeight());
    }


    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }


    /**
     * The row type comes from the group itself, so one list can mix banner, grid, text and product
     * rows.
     */
    @Override
    public int getItemViewType(int position) {
        return mList != null && mList.size() > 0 ? mList.get(position).getViewType() : super.getItemViewType(position);
    }


    /**
     * Any view type other than banner, grid or company, including unknown values, gets the
     * horizontal group layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == MallGroup.VIEW_TYPE_BANNER) {
            itemView = mInflater.inflate(R.layout.view_slide_banner, parent, false);
            return new ViewHolderSlideBanner(itemView);
        } else if (viewType == MallGroup.VIEW_TYPE_GRID) {
            itemView = mInflater.inflate(R.layout.recycler_product_grid, parent, false);
            return new ViewHolderGrid(itemView);
        } else if (viewType == MallGroup.VIEW_TYPE_COMPANY) {
            itemView = mInflater.inflate(R.layout.item_simple_text_center, parent, false);
            return new ViewHolderText(itemView);
        } else {
            itemView = mInflater.inflate(R.layout.item_recycle_mall_group, parent, false);
            return new MallGroupViewHolder(itemView);
        }


    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row, banner and text rows included, is a MallGroup in mList, so the position
        // indexes the list directly.
        final MallGroup group = mList.get(position);
        if (holder instanceof ViewHolderSlideBanner) {
            ViewHolderSlideBanner slideBanner = (ViewHolderSlideBanner) holder;

            ArrayList<MallSlider> sliders = group.getSliders();

            // A new layout manager and slider adapter are attached on every bind, so a recycled
            // banner row always shows the sliders of the group now bound to it.
            slideBanner.recyclerView.setHasFixedSize(true);
            slideBanner.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            slideBanner.recyclerView.setAdapter(new AdapterSliderBannerMall(mContext, sliders));

        } else if (holder instanceof ViewHolderGrid) {
            String title = group.getTitle();
            String isShowMore = group.getDisplayMore();

            ViewHolderGrid viewHolderGrid = (ViewHolderGrid)holder;

            // 標題
            viewHolderGrid.textViewTitle.setText(title);
            // The "more" link shows only when getDisplayMore() is exactly "1"; otherwise it is
            // hidden and its listener cleared, so a recycled row never keeps an earlier group's link.
            if (isShowMore!=null && isShowMore.equals("1")) {
                viewHolderGrid.textViewMore.setVisibility(View.VISIBLE);
                viewHolderGrid.textViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MallProduct product = new MallProduct();
                        product.setId(group.getId());
                        product.setType(group.getType());
                        product.setName(group.getTitleMore());
                        product.setDisplayMore(1);
                        ((MWMainActivity) mContext).replaceFragment(
                                FragUtils.FragID.MW_MALL_GROUP_LIST,
                                false,
                                true,
                                product);
                    }
                });
            } else {
                viewHolderGrid.textViewMore.setVisibility(View.GONE);
                viewHolderGrid.textViewMore.setOnClickListener(null);
            }

            // 清單內容
            MyGridLayoutManager layoutManager = new MyGridLayoutManager(mContext, 2, 1, false);
            layoutManager.setAutoMeasureEnabled(true);
            viewHolderGrid.recyclerViewGroup.setLayoutManager(layoutManager);
            viewHolderGrid.recyclerViewGroup.setHasFixedSize(false);
            // This grid adapter is built with an extra argument of 1, which the horizontal rows
            // below do not pass.
            adapterMallProduct = new AdapterMallProduct(mContext, group.getProducts(), 1);
            viewHolderGrid.recyclerViewGroup.setAdapter(adapterMallProduct);
        } else if (holder instanceof ViewHolderText) {
            // text rows are not bound to any data
        } else {
            // Horizontal product row: a new adapter over this group's products on every bind.
            adapterMallProductH = new AdapterMallProduct(mContext, group.getProducts());
            String title = group.getTitle();
            String isShowMore = group.getDisplayMore();

            MallGroupViewHolder mallGroupViewHolder = (MallGroupViewHolder)holder;

            // 標題
            mallGroupViewHolder.textViewTitle.setText(title);
            // Uses the same "1" rule as the grid row, so a recycled horizontal row also loses an
            // earlier group's link.
            if (isShowMore!=null && isShowMore.equals("1")) {
                mallGroupViewHolder.textViewMore.setVisibility(View.VISIBLE);
                mallGroupViewHolder.textViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The MallProduct carries the group's id, type and more-title to the group
                        // list fragment; displayMore is set to 1 for that screen.
                        MallProduct product = new MallProduct();
                        product.setId(group.getId());
                        product.setType(group.getType());
                        product.setName(group.getTitleMore());
                        product.setDisplayMore(1);
                        ((MWMainActivity) mContext).replaceFragment(
                                FragUtils.FragID.MW_MALL_GROUP_LIST,
                                false,
                                true,
                                product);
                    }
                });
            } else {
                mallGroupViewHolder.textViewMore.setVisibility(View.GONE);
                mallGroupViewHolder.textViewMore.setOnClickListener(null);
            }

            // 清單內容
            mallGroupViewHolder.recyclerViewGroup.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mallGroupViewHolder.recyclerViewGroup.setAdapter(adapterMallProductH);
        }

    }


    /**
     * 新增商品至 adapter list 中，並更新版面
     *
     * @param list  要新增的商品資料
     * @param isReWrite 是否要清空再新增，還是加在原本清單的後方(true: fill & re-write / false: no-re-write)
     */
    public void add(ArrayList<MallGroup> list, boolean isReWrite) {
        // A null list adopts the caller's list itself; otherwise items are appended, or replace
        // the list when isReWrite is true.
        if (mList==null) {
            mList = list;
        } else {
            // A rewrite also removes banner and company entries, because they are kept in the same
            // list.
            if (isReWrite) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * The banner goes in at index 0, so it is the first row; each call adds another entry there.
     */
    public void addBanner(MallGroup group) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.add(0, group);
        notifyDataSetChanged();
    }


    /**
     * The company entry is appended, so groups added later by add() without a rewrite come after
     * it.
     */
    public void addCompany(MallGroup group) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.add(group);
        notifyDataSetChanged();
    }


    /**
     * Row for a horizontal product list, with its title, more link and nested list.
     */
    private class MallGroupViewHolder extends RecyclerView.ViewHolder {
        protected TextView textViewTitle;
        protected TextView textViewMore;
        protected RecyclerView recyclerViewGroup;

        public MallGroupViewHolder(final View itemView) {
            super(itemView);

            textViewTitle = (TextView) itemView.findViewById(R.id.itemRecycleMallGroup_title);
            recyclerViewGroup = (RecyclerView) itemView.findViewById(R.id.itemRecycleMallGroup_list);
            textViewMore = (TextView) itemView.findViewById(R.id.itemRecycleMallGroup_more);
        }
    }


    private class ViewHolderSlideBanner extends RecyclerView.ViewHolder {
        protected RecyclerView recyclerView;

        public ViewHolderSlideBanner(final View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.viewSlideBanner_list);
        }
    }


    /**
     * Row for a product grid; it is looked up like the horizontal row but uses the grid layout's
     * ids.
     */
    private class ViewHolderGrid extends RecyclerView.ViewHolder {
        protected TextView textViewTitle;
        protected TextView textViewMore;
        protected RecyclerView recyclerViewGroup;
        protected LinearLayout layoutFrame;

        public ViewHolderGrid(final View itemView) {
            super(itemView);

            layoutFrame = (LinearLayout) itemView.findViewById(R.id.recyclerProductGrid);
            textViewTitle = (TextView) itemView.findViewById(R.id.recyclerProductGrid_title);
            recyclerViewGroup = (RecyclerView) itemView.findViewById(R.id.recyclerProductGrid_list);
            textViewMore = (TextView) itemView.findViewById(R.id.recyclerProductGrid_more);

        }
    }

    private class ViewHolderText extends RecyclerView.ViewHolder {
        protected TextView textView;

        public ViewHolderText(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.itemSimpleTextCenter_content);
        }
    }
}
