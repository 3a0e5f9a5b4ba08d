/*
 * Shows a swipeable image banner of MallSlider entries in a ViewPager, with one dot indicator per
 * slide. The constructor sizes the frame from the first slider's height, builds one inflated image
 * page and one DotImageView per slider, and hands the pages to an AdapterBanner. Page changes
 * update the dots through refreshDots. Banner taps come back through the adapter listener as an
 * index, which is used to look up the slider and send its click action. The context must be an
 * MWMainActivity, since its preference object supplies the dp-to-pixel conversion.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterBanner;
import com.miviria.m1app.datas.MallSlider;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;
import com.miviria.m1app.views.utils.DotImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerView extends RelativeLayout {

    private static final String TAG = BannerView.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;
    private RelativeLayout layoutFrame;
    private ViewPager viewPager;
    private LinearLayout layoutDots; // 顯示點點的layout
    private AdapterBanner adapterBanner; // viewPager的adapter，用於連接ArrayList&ViewPager

    private List<View> views; // 顯示在banner上圖片的view的陣列
    private DotImageView dotImageView;
    private DotImageView[] dots; // 點點的imageView的陣列

    private ArrayList<MallSlider> sliders;

    public BannerView(Context context, AttributeSet attrs, ArrayList<MallSlider> sliders) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_banner, BannerView.this);

        mContext = context;
        // Casts the context, so building this view from any other Context type throws
        // ClassCastException.
        mwPref = ((MWMainActivity) context).getPref();

        this.sliders = sliders;

        findViews();

        initViews();
    }

    private void findViews(){
        layoutFrame = (RelativeLayout) findViewById(R.id.viewBanner_frame);
        viewPager = (ViewPager) findViewById(R.id.viewBanner_pager);
        layoutDots = (LinearLayout) findViewById(R.id.viewBanner_dots);
    }

    private void initViews() {

        // Fallback frame height in pixels, used when the slider list is null or empty.
        int viewSize = 100;

        // banner高度取第一張圖的高度
        if (sliders != null && sliders.size() > 0){
            // The frame height is 60% of the first slider's height after dp conversion; e.g. if
            // the conversion gives 500 px, the frame is 300 px tall. Later sliders do not affect
            // it.
            viewSize = (int) (mwPref.convertDpToPixel(sliders.get(0).getHeight()) * 0.6);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, viewSize);
        layoutFrame.setLayoutParams(params);

        // Pages and dots are created together in one loop, so dots[i] matches page i.
        views = initBannerViews(sliders);

        adapterBanner = new AdapterBanner(mContext, views);
        viewPager.setAdapter(adapterBanner);

        // 設定ViewPager物件的監聽，切換圖片時改變點點的背景
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        adapterBanner.setAdapterListener(new AdapterBanner.AdapterBannerListener() {
            @Override
            public void onClickAction(int which_banner) {
                // which_banner is the page index reported by the adapter.
                toBanner(which_banner);
            }
        });
    }

    private void toBanner(int which_banner){

        if (sliders != null && sliders.size() > 0){

            // The index must lie within the list; the size check only covers a null or empty list.
            MallSlider slider = sliders.get(which_banner);

            if (slider != null){
                UtilsMgr.sendMwAppCmd(mContext, slider.getClick_action());
            }
        }
    }

    private List<View> initBannerViews(ArrayList<MallSlider> _sliders) {

        LinkedList<View> viewList = new LinkedList<>();

        if(_sliders != null){
            int dotViewSize = _sliders.size();
            dots = new DotImageView[dotViewSize];

            for (int i = 0; i < dotViewSize; i++) {
                // Inflated with the pager as the parent for layout params, but with attachToRoot
                // false, so the page is not added to the pager here.
                View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_banner_image, viewPager, false);
                BezelImageView imageView = (BezelImageView) layout.findViewById(R.id.viewBannerImage);

                // set the image to BezelImageView
                if (_sliders.get(i) instanceof MallSlider){
                    String imagePath = _sliders.get(i).getPath();
                    // A null or empty path skips the image load, leaving the image view without a
                    // picture.
                    if(!TextUtils.isEmpty(imagePath)){
                        UtilsMgr.getImageLoader(mContext).displayImage(imagePath, imageView, UtilsMgr.getDisplayOptionsSmall(), null);
                    }
                }

                viewList.add(layout);

                // add dot button
                dotImageView = new DotImageView(mContext, null, i);
                layoutDots.addView(dotImageView);
                dots[i] = dotImageView;
            }
        }
        return viewList;
    }

    //顯示點點上的選取圖片
    private void refreshDots(final int currentDot) {
        // Also moves the pager to that page; when the call comes from onPageSelected, the pager is
        // already there.
        viewPager.setCurrentItem(currentDot);
        for (int i = 0; i < dots.length; i++) {

            DotImageView dotImageView = dots[i];

            // Exactly one dot, the one at currentDot, ends up selected.
            if (i == currentDot) {
                dotImageView.setSelectStatus(true);
            } else {
                dotImageView.setSelectStatus(false);
            }
        }
    }
}
