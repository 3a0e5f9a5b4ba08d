/*
 * Binds a finite list of MallSlider entries to a RecyclerView of image banners, one row per entry.
 * Each bind loads the entry's image path with the small display options and makes the row frame
 * send the entry's click action as an app command when tapped. add either adopts the given list or
 * clears and appends to the held one, then redraws every row.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class AdapterSliderBannerMall extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext = null;
    private MwPref mwPref = null;
    private LayoutInflater mInflater;
    private ArrayList<MallSlider> mList;


    public AdapterSliderBannerMall(Context context, ArrayList<MallSlider> list){
        mContext = context;
        // The context must be an MWMainActivity for this cast to succeed.
        mwPref = ((MWMainActivity)mContext).getPref();
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    /**
     * The first list given while none is held is adopted by reference; after that, refresh clears
     * the held list and the new items are appended.
     */
    public void add(ArrayList<MallSlider> list, boolean refresh) {
        if (mList == null) {
            mList = list;
        } else {
            if (refresh) mList.clear();
            if (list != null) mList.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, so onBindViewHolder is never reached without a list.
        return mList != null? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_mall_banner, viewGroup, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BannerViewHolder){
            // The count equals the list size here, so the remainder leaves every valid position
            // unchanged: position 2 of 5 stays 2.
            int pos = position % mList.size();

            final MallSlider slider = mList.get(pos);

            BannerViewHolder view = (BannerViewHolder)viewHolder;
            String imagePath = slider.getPath();
            if (!TextUtils.isEmpty(imagePath)) {
                UtilsMgr.getImageLoader(mContext).displayImage(imagePath, view.imageView,
                        UtilsMgr.getDisplayOptionsSmall(), null);
            }

            // Set on each bind so a recycled row sends the click action of the entry it currently
            // shows.
            view.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toBanner(slider);
                }
            });
        }
    }

    /**
     * Holds the frame that takes taps and the image view of one item_mall_banner row.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder{
        protected RelativeLayout layoutFrame;
        protected ImageView imageView;

        public BannerViewHolder(View view){
            super(view);
            layoutFrame = (RelativeLayout)view.findViewById(R.id.itemMallBanner);
            imageView = (ImageView)view.findViewById(R.id.itemMallBanner_image);
        }
    }

    private void toBanner(MallSlider s) {

        String click_action = s.getClick_action();
        UtilsMgr.sendMwAppCmd(mContext, click_action);
    }
}
