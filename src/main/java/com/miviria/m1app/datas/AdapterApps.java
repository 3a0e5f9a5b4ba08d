/*
 * Shows a list of SyncPartner items in a RecyclerView, each row with the partner's image and name,
 * and reports a tapped row's partner to an optional listener. The adapter keeps the list reference
 * it was given, so add() changes that same list and then refreshes every row.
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

public class AdapterApps extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SyncPartner> mList;
    private Context mContext;
    private AdapterAppsListener listener = null;

    public interface AdapterAppsListener {
        void onSelectPartner(SyncPartner partner);
    }

    public AdapterApps(Context context, ArrayList<SyncPartner> list) {
        mContext = context;
        mList = list;
    }

    public void setAdapterListener(AdapterAppsListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemRowHolder mh = new ItemRowHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycle_apps, null));
        return mh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A new click listener is attached on each bind, capturing this row's partner, so a
        // recycled view always reports the partner it currently shows.
        final SyncPartner partner = mList.get(position);
        ItemRowHolder itemHolder = (ItemRowHolder) holder;
        itemHolder.imageView.setImageResource(partner.getResourceId());
        itemHolder.textViewName.setText(partner.getName());
        itemHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setAdapterListener is called, or after it is given null, are
                // ignored.
                if (listener != null) {
                    listener.onSelectPartner(partner);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, possible only if the constructor received null and add was never called,
        // shows no rows.
        return ((null != mList) ? mList.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected TextView textViewName;
        protected ImageView imageView;
        protected LinearLayout layoutFrame;

        public ItemRowHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.itemRecycleApps_image);
            textViewName = (TextView) itemView.findViewById(R.id.itemRecycleApps_name);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemRecycleApps_frame);
        }
    }

    public void add(ArrayList<SyncPartner> items, boolean reset) {
        // Creates the list on first use when the constructor was given null.
        if (mList == null) {
            mList = new ArrayList<SyncPartner>();
        }

        if (reset) {
            mList.clear();
        }

        // notifyDataSetChanged redraws all rows, since no finer change range is tracked.
        mList.addAll(items);
        notifyDataSetChanged();
    }
}
