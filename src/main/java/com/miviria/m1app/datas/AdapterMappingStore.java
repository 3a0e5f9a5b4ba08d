/*
 * Lists stores by name and marks the user's current store with a check drawable, matched by store
 * id. A tap does not move the mark; it passes the tapped store's id to the AdapterListener set by
 * the caller, and nothing happens if no listener is set. setUserStore only stores the value and
 * does not notify, so the mark moves only as rows are bound again.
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

public class AdapterMappingStore extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallProductNew.class.getSimpleName();

    private ArrayList<StoreData> mList = null;
    private StoreData userStore = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private AdapterListener adapterListener = null;

    public AdapterMappingStore(Context context, ArrayList<StoreData> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setupAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_recycle_mapping_store, parent, false));
    }

    public void setUserStore(final StoreData store) {
        userStore = store;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final StoreData data = mList.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Cleared first because rows are recycled; only the row whose id equals the user
            // store's id gets the check.
            viewHolder.imageView.setBackground(null);
            if (userStore != null) {
                if (userStore.getId() == data.getId()) {
                    viewHolder.imageView.setBackground(mContext.getResources().getDrawable(R.drawable.ic_check));
                }
            }

            viewHolder.textViewName.setText(data.getName());

            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUserMappingStore(data);
                }
            });
        }
    }

    /**
     * Only the id leaves the adapter; the listener decides what to do with it.
     */
    private void setUserMappingStore(final StoreData data) {
        int storeId = data.getId();
        if (adapterListener != null) {
            adapterListener.setStore(storeId);
        }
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
     * list must be non-null; when isClear is true it replaces the stores, otherwise it is
     * appended, and then all rows redraw.
     */
    public void add(ArrayList<StoreData> list, boolean isClear) {
        if (this.mList == null) {
            this.mList = new ArrayList<StoreData>();
        }
        if (isClear) {
            this.mList.clear();
        }
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected ImageView imageView;
        protected TextView textViewName;

        public ViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemRecycleMappingStore_frame);
            imageView = (ImageView) v.findViewById(R.id.itemRecycleMappingStore_check);
            textViewName = (TextView) v.findViewById(R.id.itemRecycleMappingStore_name);
        }
    }


    /**
     * Callback for store taps, implemented by whoever owns the list and set through
     * setupAdapterListener.
     */
    public interface AdapterListener {
        public void setStore(int storeId);
    }
}
