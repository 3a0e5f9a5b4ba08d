/*
 * Lists sync partners as a logo and a name, and marks connected partners with a circle border.
 * Each row's logo comes from the first of three sources that is present. These are a drawable
 * resource id, then a logo URL shown through UtilsMgr's image loader, then a default watch icon.
 * Taps pass the row's SyncPartner to AdapterPartnersListener, and add refills or extends the list.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterPartners extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The list is kept as given, and add creates an empty one if none was passed in.
     */
    private ArrayList<SyncPartner> mList;
    private AdapterPartnersListener listener = null;

    public interface AdapterPartnersListener { void onSelectPartner(SyncPartner partner); }

    public void setAdapterListener(AdapterPartnersListener l) { listener = l; }

    public AdapterPartners(Context context, ArrayList<SyncPartner> partnerList) {
        mContext = context;
        mList = partnerList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_partner, null);
        return new ItemRowHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SyncPartner partner = mList.get(position);

        final ItemRowHolder itemRow = (ItemRowHolder) holder;
        // The border is hidden again on every bind so a recycled row from a connected partner does
        // not show it. It is only shown again below when status is 1.
        itemRow.imageViewBorder.setVisibility(View.INVISIBLE);

        // A resource id above 0 takes priority over any logo URL. An id of 0 or below falls
        // through to the URL, and then to the default icon.
        int resId = partner.getResourceId();
        if (resId > 0) {
            itemRow.imageView.setImageResource(resId);
        } else {
            String logo = partner.getLogo();
            // The URL is used only when the logo is non-null and non-empty. The loader uses
            // UtilsMgr's shared display options.
            if (logo != null && !TextUtils.isEmpty(logo)) {
                UtilsMgr.getImageLoader(mContext).displayImage(logo, itemRow.imageView, UtilsMgr.getDisplayOptions(), null);
            } else {
                // Every branch sets some image, so a recycled row never keeps the previous
                // partner's logo.
                itemRow.imageView.setImageResource(R.drawable.ic_watch_new);
            }
        }
        itemRow.textViewName.setText(partner.getName());

        // status 1: partner is connected
        if (partner.getStatus() == 1) {
            itemRow.imageViewBorder.setImageResource(R.drawable.circle_border);
            itemRow.imageViewBorder.setVisibility(View.VISIBLE);
        }

        // The handler captures this row's partner. If no listener is set, taps do nothing.
        itemRow.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSelectPartner(partner);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textViewName;
        private ImageView imageViewBorder;

        public ItemRowHolder(View mView) {
            super(mView);
            imageView = (BezelImageView) mView.findViewById(R.id.itemRecyclePartner_image);
            textViewName = (TextView) mView.findViewById(R.id.itemRecyclePartner_name);
            layoutFrame = (LinearLayout) mView.findViewById(R.id.itemRecyclePartner_frame);
            imageViewBorder = (ImageView) mView.findViewById(R.id.itemRecyclePartner_border);
        }
    }

    /**
     * If isNew is true the rows are cleared first, and if false the new ones are appended. The
     * list argument must not be null, because addAll is called on it.
     */
    public void add(ArrayList<SyncPartner> list, boolean isNew) {
        if (mList == null)
            mList = new ArrayList<>();
        if (isNew)
            mList.clear();
        mList.addAll(list);

        notifyDataSetChanged();
    }

}
