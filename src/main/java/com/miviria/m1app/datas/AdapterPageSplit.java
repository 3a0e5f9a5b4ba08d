/*
 * Lists page-split choices as rows, each with an image and a description. A tap reports only the
 * row position to AdapterPageSplitListener. The row's highlighted look changes only when the
 * caller then calls selectSplit. selectSplit rewrites the select flag on every item, leaves
 * exactly one set, and rebinds all rows.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class AdapterPageSplit extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AdapterPageSplit.class.getSimpleName();

    private Context mContext;
    /**
     * The caller's list itself is kept, so selectSplit changes the flags on the same PageSplit
     * objects the caller holds.
     */
    private ArrayList<PageSplit> mList;
    private AdapterPageSplitListener listener = null;

    public interface AdapterPageSplitListener { void onSelectSplit(int position); }
    public void setAdapterListener(AdapterPageSplitListener l) { listener = l; }

    public AdapterPageSplit(Context context, ArrayList<PageSplit> list) {
        mContext = context;
        mList = list;
    }

    /**
     * The item is fetched first, so an out-of-range position throws before any flag is cleared.
     * Example: with three splits and position 2, all three flags are cleared, only the third is
     * set, and then every row rebinds.
     */
    public void selectSplit(int position) {
        PageSplit pageSplit = mList.get(position);
        for (PageSplit split : mList) {
            split.setSelectStatus(false);
        }
        pageSplit.setSelectStatus(true);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_split_page, null);
        return new ItemRowHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PageSplit pageSplit = mList.get(position);
        ItemRowHolder itemRow = (ItemRowHolder) holder;
        itemRow.imageView.setImageResource(pageSplit.getResId());
        itemRow.textViewDesc.setText(pageSplit.getDescription());

        // The handler reports the position captured at bind time. Whether that row becomes
        // selected is left to the listener, for example by calling selectSplit.
        itemRow.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSelectSplit(position);
            }
        });

        // Set on every bind, whether true or false, so a recycled row never keeps the previous
        // item's selected state.
        itemRow.layoutFrame.setSelected(pageSplit.getSelectStatus());
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected ImageView imageView;
        protected TextView textViewDesc;

        public ItemRowHolder(View mView) {
            super(mView);
            layoutFrame = (LinearLayout) mView.findViewById(R.id.itemRecycleSplitPage_frame);
            imageView = (ImageView) mView.findViewById(R.id.itemRecycleSplitPage_image);
            textViewDesc = (TextView) mView.findViewById(R.id.itemRecycleSplitPage_desc);
        }
    }
}
