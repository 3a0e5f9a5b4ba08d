/*
 * Shows mall categories as rows, each with a name and an image. Tapping a row asks MWMainActivity
 * to open the product list fragment and passes the tapped category to it. add() fills or replaces
 * the list and redraws every row.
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

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMallCategory";

    private ArrayList<MallCategory> mList;
    private Context mContext;
    private LayoutInflater mInflater;


    /**
     * Keeps the caller's list reference; add() changes that same list unless it was null.
     */
    public AdapterMallCategory(Context context, ArrayList<MallCategory> list) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_recycle_category, parent, false);
        return new CategoryViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null category at a position leaves the recycled row with whatever it showed before.
        if (holder instanceof CategoryViewHolder) {
            final MallCategory category = mList.get(position);
            if (category != null) {
                CategoryViewHolder groupHolder = (CategoryViewHolder)holder;
                groupHolder.textView.setText(category.getName());

                final String imageUrl = category.getImagePath();
                // The loading placeholder is set on every bind, so a recycled row never shows the
                // previous category's image while a new one loads or when the URL is empty.
                groupHolder.imageView.setImageResource(R.drawable.ic_loading_product);
                if (!TextUtils.isEmpty(imageUrl)) {
                    UtilsMgr.getImageLoader(mContext).displayImage(imageUrl, groupHolder.imageView, UtilsMgr.getDisplayOptions(), null);
                }

                groupHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(category);
                    }
                });
            }
        }
    }


    /**
     * The context must be an MWMainActivity for this cast to succeed.
     */
    private void toDetail(MallCategory category) {
        // 前往商品清單，並把分類傳給下一層使用
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_CONTENT_LIST, false, true, category);
    }


    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }


    /**
     * 新增商品至 adapter list 中，並更新版面
     *
     * @param list  要新增的商品資料
     * @param isReWrite 是否要清空再新增，還是加在原本清單的後方(true: fill & re-write / false: no-re-write)
     */
    public void add(ArrayList<MallCategory> list, boolean isReWrite) {

        // A null list is replaced by a new empty one, so the new items are copied in rather than
        // adopted.
        if (mList==null) {
            mList = new ArrayList<MallCategory>();
        }

        if (isReWrite) {
            mList.clear();
        }

        mList.addAll(list);

        // Every row is redrawn, whether items were appended or replaced.
        notifyDataSetChanged();
    }


    /**
     * Looks up the clickable frame, the image and the name once per inflated row.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textView;
        protected BezelImageView imageView;

        public CategoryViewHolder(final View itemView) {
            super(itemView);

            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemRecycleCategory_frame);
            imageView = (BezelImageView) itemView.findViewById(R.id.itemRecycleCategory_icon);
            textView = (TextView) itemView.findViewById(R.id.itemRecycleCategory_name);
        }
    }
}
