/*
 * Lists product ratings, each row showing the reviewer's icon, name, date, comment and a star
 * value on a RatingBar. The constructor casts the context to MWMainActivity to read its
 * preferences, so the adapter can only be built from that activity. Rows are refilled through add,
 * which may take over the caller's list directly.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallProductRating extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MallProductRating> mList = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private MwPref mwPref = null;

    public AdapterMallProductRating(Context context, ArrayList<MallProductRating> list) {
        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RatingViewHolder(mInflater.inflate(R.layout.item_recycle_product_rating, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RatingViewHolder) {
            final RatingViewHolder ratingHolder = (RatingViewHolder) holder;

            final MallProductRating rating = mList.get(position);

            String path = rating.getUserIcon();
            // The icon is fetched with the image loader's default options only when a path exists;
            // otherwise the view is left as it is.
            if (!TextUtils.isEmpty(path)) {
                UtilsMgr.getImageLoader(mContext).displayImage(path, ratingHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
            }

            ratingHolder.textViewName.setText(rating.getName());
            ratingHolder.textViewDate.setText(rating.getDate());
            ratingHolder.textViewComment.setText(rating.getComment());

            // The value goes straight to the RatingBar, which applies its own star count and step
            // size.
            float ratingVal = rating.getRatingValue();
            ratingHolder.ratingBar.setRating(ratingVal);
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
     * When no list is held yet, the given list is adopted by reference; it may be null, which
     * getItemCount reads as zero rows. Otherwise isClear empties the held list, and a null list
     * adds nothing. Every row is redrawn in both cases.
     */
    public void add(ArrayList<MallProductRating> list, boolean isClear) {
        if (this.mList == null) {
            this.mList = list;
        } else {
            if (isClear) {
                this.mList.clear();
            }
            if (list != null) {
                this.mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one rating row's views, looked up once when the row layout is inflated.
     */
    public class RatingViewHolder extends RecyclerView.ViewHolder {
        protected BezelImageView imageViewIcon;
        protected TextView textViewName;
        protected TextView textViewDate;
        protected TextView textViewComment;
        protected RatingBar ratingBar;

        public RatingViewHolder(View v) {
            super(v);
            imageViewIcon = (BezelImageView) v.findViewById(R.id.itemProductRating_userIcon);
            textViewName = (TextView) v.findViewById(R.id.itemProductRating_userName);
            textViewDate = (TextView) v.findViewById(R.id.itemProductRating_date);
            textViewComment = (TextView) v.findViewById(R.id.itemProductRating_comment);
            ratingBar = (RatingBar) v.findViewById(R.id.itemProductRating_ratingBar);
        }
    }
}
