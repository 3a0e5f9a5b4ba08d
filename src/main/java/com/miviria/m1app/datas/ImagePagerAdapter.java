/*
 * ViewPager adapter that shows one image per string in the list. When a page is created, Glide
 * loads that string into a new ImageView, and the view is removed again when the page is
 * destroyed.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.miviria.m1app.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mImages;

    public ImagePagerAdapter(Context context, List<String> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = new ImageView(mContext);
        // Glide's memory cache is skipped, so going back to a page reloads the image, and the
        // placeholder shows while it loads.
        Glide.with(mContext)
                .load(mImages.get(position))
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_loading_product)
                .into(imageView);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
