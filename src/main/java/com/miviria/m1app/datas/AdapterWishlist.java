/*
 * Binds wishlist items to RecyclerView rows. Each row shows a name, a Glide-loaded image and a
 * price; when the item is on sale, the price becomes a struck-through regular price plus a
 * discount badge. Tapping a row sends a store command through UtilsMgr. Tapping the delete icon
 * calls the listener and starts RemoveFromWishlistTask; only on success is the product id
 * broadcast locally and the item dropped from the list. The constructor keeps the caller's list
 * reference, so add and delItem also change that list.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.RemoveFromWishlistTask;
import com.miviria.m1app.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterWishlist extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterWishlist";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * May be null if the constructor got null; getItemCount then reports 0 and add creates a fresh
     * list.
     */
    private ArrayList<WishItem> mList;

    /**
     * Optional; every use checks it for null first.
     */
    private AdapterWishlistListener listener = null;

    public AdapterWishlist(Context context, ArrayList<WishItem> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);

    }

    public void setAdapterListener(AdapterWishlistListener l) {
        listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_recycle_wish_product, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final because both click listeners below capture it.
        final WishItem item = mList.get(position);

        String frontPrice = item.price;

        ((ViewHolder) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toProduct(item.id);
            }
        });
        ((ViewHolder) holder).productName.setText(item.name);

        Glide.with(mContext)
                .load(item.image)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_loading_product)
                .into(((ViewHolder) holder).imageView);

        ((ViewHolder) holder).textViewDiscount.setVisibility(View.GONE);
        ((ViewHolder) holder).textViewPrice.setText("");
        // Rows are recycled, so the badge and price are reset first. With an empty price the row
        // keeps those blank values and its delete listener is not replaced here.
        if (!TextUtils.isEmpty(frontPrice)) {
            if (item.onSale == 1) {
                ((ViewHolder) holder).textViewDiscount.setVisibility(View.VISIBLE);
                // Example: regularPrice 1000 and price "800" give "NT$1000", " NT$800" and a badge
                // of 800*10/1000 = " 8.0 ", followed by a line break and a fixed character.
                String normalPrice = String.format("NT$%s", item.regularPrice);
                frontPrice = String.format(" NT$%s", item.price);
                // Discount shown as tenths of the regular price
                String discount = String.format(" %.1f ", Float.valueOf(item.price) * 10 / item.regularPrice) + "\n\u6298";
                ((ViewHolder) holder).textViewDiscount.setText(discount);

                SpannableStringBuilder builder = new SpannableStringBuilder(normalPrice + frontPrice);
                // The span ends at the total length minus the sale part, so only the regular price
                // is struck. With "NT$1000 NT$800" that is 14 - 7 = 7, covering characters 0 to 7.
                builder.setSpan(new StrikethroughSpan(), 0, builder.length() - frontPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ViewHolder) holder).textViewPrice.setText(builder);
            } else {
                ((ViewHolder) holder).textViewPrice.setText(String.format("NT$%s", frontPrice));
            }
            ((ViewHolder) holder).imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener fires before the removal task starts, whether or not the
                    // removal later succeeds.
                    if (listener != null) {
                        listener.actionDelete();
                    }
                    removeFromList(item);
                }
            });
        }
    }

    /**
     * Sends "mwapp:" followed by a JSON object holding cmd "store", auth "0" and the product id as
     * a string. A JSON error is only printed.
     */
    private void toProduct(int id) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("cmd", "store");
            jsonReq.put("auth", "0");
            jsonReq.put("product", String.valueOf(id));
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonReq.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void removeFromList(WishItem item) {
        final int productId = item.id;
        RemoveFromWishlistTask task = new RemoveFromWishlistTask(mContext, productId);
        task.setTaskCallback(new RemoveFromWishlistTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOK, String message) {
                // On failure the row stays and nothing is broadcast.
                if (isOK) {
                    broadcastDelete(productId);
                    delItem(item);
                }
            }
        });
        task.execute(new Void[0]);
    }

    /**
     * The action and the extra key use the same string; the extra carries the product id as an
     * int.
     */
    private void broadcastDelete(int productId) {
        Log.e(TAG, "broadcastDelete>> " + productId);
        Intent intent = new Intent();
        intent.setAction("PREF_REMOVE_FROM_WISHLIST");
        intent.putExtra("PREF_REMOVE_FROM_WISHLIST", productId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void delItem(WishItem item) {
        if (item != null) {
            // Removal relies on List.remove matching the item. The position is not tracked, so the
            // whole list is refreshed.
            mList.remove(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    /**
     * When isNew is true, the old contents are cleared first; otherwise list is appended after
     * them.
     */
    public void add(ArrayList<WishItem> list, boolean isNew) {
        if (mList == null) {
            mList = new ArrayList<WishItem>();
        }
        if (isNew) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public interface AdapterWishlistListener {
        public void actionDelete();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected TextView productName, textViewPrice, textViewDiscount;
        protected ImageView imageView, imageViewDelete;

        public ViewHolder(View view) {
            super(view);

            layoutFrame = (RelativeLayout) view.findViewById(R.id.itemRecycleWishProduct);
            imageView = (ImageView) view.findViewById(R.id.itemRecycleWishProduct_image);
            productName = (TextView) view.findViewById(R.id.itemRecycleWishProduct_name);
            textViewPrice = (TextView) view.findViewById(R.id.itemRecycleWishProduct_price);
            imageViewDelete = (ImageView) view.findViewById(R.id.itemRecycleWishProduct_del);
            textViewDiscount = (TextView) view.findViewById(R.id.itemRecycleWishProduct_discount);
        }
    }
}
