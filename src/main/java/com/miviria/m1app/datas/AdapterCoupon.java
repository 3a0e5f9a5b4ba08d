/*
 * Lists coupons in a RecyclerView, showing each coupon's number, its validity period and an image
 * loaded through the app's shared image loader. Tapping a row turns the coupon's URL into an
 * in-app web view command and hands it to UtilsMgr.sendMwAppCmd.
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

import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCoupon extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<MyCoupon> mList;

    public AdapterCoupon(Context context, ArrayList<MyCoupon> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }


    /**
     * When no list is held yet, the given list itself is adopted, even if it is null, and
     * cleandata has no effect. Otherwise the held list is cleared on request and the new entries
     * are appended, and a null list adds nothing.
     */
    public void add(ArrayList<MyCoupon> list, boolean cleandata) {
        if (mList == null) {
            mList = list;
        } else {
            if (cleandata) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.view_coupon, viewGroup, false);
        return new ListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ListHolder) {
            ListHolder holder = (ListHolder) viewHolder;
            final MyCoupon coupon = mList.get(position);

            String couponNumber = coupon.getNumber();

            // The number is inserted into the item_coupon_number format string. The two dates
            // below pass through Consts.parseDate before they fill item_validity_period.
            holder.textViewNumber.setText(String.format(mContext.getString(R.string.item_coupon_number), couponNumber));
            String startTime = coupon.getStartTime();
            String expiryTime = coupon.getExpiryTime();

            holder.textViewDate.setText(String.format(mContext.getString(R.string.item_validity_period),
                    Consts.parseDate(startTime), Consts.parseDate(expiryTime)));


            String image = coupon.getImagePath();
            // The placeholder is set before loading, so a recycled row does not keep the previous
            // coupon's picture while the new one loads or when this coupon has no image path.
            holder.imageView.setImageResource(R.drawable.ic_loading_product);
            // Only a non-empty path starts a load; a null or empty path keeps the placeholder.
            if (image != null && !TextUtils.isEmpty(image)) {
                UtilsMgr.getImageLoader(mContext)
                        .displayImage(image, holder.imageView, UtilsMgr.getDisplayOptions(), null);
            }

            holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayCoupon(coupon);
                }
            });


        }
    }

    /**
     * Builds a JSON object with cmd webview, auth 0 and the coupon URL, then sends its text
     * prefixed with mwapp:. Under org.json, putting a null URL removes the key, so the command is
     * then sent without a url field.
     */
    private void displayCoupon(MyCoupon coupon) {
        String url = coupon.getUrl();
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "webview");
            json.put("auth", "0");
            json.put("url", url);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the row views of view_coupon, looked up once per inflation.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        protected BezelImageView imageView;
        protected TextView textViewNumber, textViewDate;
        protected LinearLayout layoutFrame;

        public ListHolder(View itemView) {
            super(itemView);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.viewCoupon_frame);
            imageView = (BezelImageView) itemView.findViewById(R.id.viewCoupon_image);
            textViewNumber = (TextView) itemView.findViewById(R.id.viewCoupon_couponNumber);
            textViewDate = (TextView) itemView.findViewById(R.id.viewCoupon_couponDate);
        }

    }
}
