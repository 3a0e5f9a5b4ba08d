/*
 * Pages a fixed list of prebuilt views in a ViewPager, attaching each view when its page is
 * created and removing it when destroyed; a tap on a page is reported with that page's position.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AdapterBanner extends PagerAdapter {

    private List<View> views;
    private Context mContext;
    private AdapterBannerListener listener = null;

    public interface AdapterBannerListener {
        void onClickAction(int position);
    }

    public void setAdapterListener(AdapterBannerListener listener) {
        this.listener = listener;
    }

    public AdapterBanner(Context c, List<View> v) {
        mContext = c;
        views = v;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // position % views.size() maps any position onto the list; with getCount equal to the size
        // it leaves positions unchanged.
        container.removeView(views.get(position % views.size()));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = views.get(position % views.size());
        ViewGroup vp = (ViewGroup) v.getParent();
        // A View may have only one parent, so it is detached from any earlier container before
        // addView.
        if (vp != null) {
            vp.removeView(v);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAction(position);
                }
            }
        });
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }
}
