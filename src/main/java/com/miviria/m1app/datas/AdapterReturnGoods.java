/*
 * Shows the products of a return form as a list of radio-button rows and reports each tap to an
 * optional listener. Each row shows the product name, plus a notice when the product is marked not
 * returnable. The adapter keeps no selection state of its own: the listener receives both the
 * product and the tapped button. add replaces or extends the backing list and redraws every row.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class AdapterReturnGoods extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<OrderReturnForm.Product> mList;
    private AdapterListener listener = null;

    public AdapterReturnGoods(Context mContext, ArrayList<OrderReturnForm.Product> mList) {
        this.mContext = mContext;
        // Keeps the caller's list reference, so later changes to that list show after a notify
        // call.
        this.mList = mList;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemRowHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycle_return_goods, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Captured by the click listener so each tap reports the product bound at this position.
        final OrderReturnForm.Product product = mList.get(position);

        ItemRowHolder mHolder = (ItemRowHolder) holder;

        mHolder.radioButton.setText(product.name);
        mHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSelectProduct(product,mHolder.radioButton);
                }
            }
        });

        // Products that cannot be returned show a notice
        mHolder.layoutNoneReturn.setVisibility(View.GONE);
        // The notice is hidden first because holders are reused; only returnable equal to 0 shows
        // it, and any other value leaves it hidden.
        if( product.returnable == 0){
            mHolder.layoutNoneReturn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return (null != mList ? mList.size() : 0);
    }

    /**
     * A null backing list is created first; with clear true the rows are replaced, otherwise
     * appended, e.g. 2 rows plus 3 new gives 5. The list argument must not be null, as addAll
     * would throw.
     */
    public void add(ArrayList<OrderReturnForm.Product> list, boolean clear) {
        if (mList == null)
            mList = new ArrayList<>();
        if (clear) {
            mList.clear();
        }

        mList.addAll(list);

        notifyDataSetChanged();
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected LinearLayout layoutNoneReturn;
        protected RadioButton radioButton;

        public ItemRowHolder(View view) {
            super(view);
            this.layoutNoneReturn = (LinearLayout) view.findViewById(R.id.itemRecyclerReturnGoods_noneReturn);
            this.radioButton = (RadioButton) view.findViewById(R.id.itemRecyclerReturnGoods_item);

        }

    }

    public interface AdapterListener{
        void onSelectProduct(OrderReturnForm.Product product,RadioButton radioButton);
    }
}
