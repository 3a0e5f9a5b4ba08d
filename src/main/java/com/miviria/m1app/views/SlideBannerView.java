/*
 * A horizontal banner strip that advances on its own. A RecyclerView shows the banner list, and a
 * runnable posted on the activity's UI handler scrolls one position further every 2000 ms and then
 * reposts itself. A scroll listener pauses the advance while any scroll is in progress, and when
 * scrolling settles it moves the target past the item that is first visible. Attaching to a window
 * restarts the timer and detaching stops it. The context must be an MWMainActivity.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterSlideBanner;
import com.miviria.m1app.datas.SlideBanner;

import java.util.ArrayList;

public class SlideBannerView extends RelativeLayout {

    private static final String TAG = "SlideBanner";

    private Context mContext;
    private RecyclerView recyclerView;
    private ArrayList<SlideBanner> mList;
    private LinearLayoutManager recyclerViewLayoutManager;
    private AdapterSlideBanner adapterSlideBanner;

    private Handler handlerScroll;
    private int scrollPosition = 0;
    private boolean isUserScroll = false;

    /**
     * Reposts itself after each tick even while the user is scrolling, so the cycle runs until its
     * callbacks are removed. During a scroll it only skips the advance.
     */
    private Runnable runnableScroll = new Runnable() {
        @Override
        public void run() {
            if (!isUserScroll) {
                scrollPosition += 1;
                recyclerView.smoothScrollToPosition(scrollPosition);
            }
            if (handlerScroll != null) {
                handlerScroll.postDelayed(this, 2000);
            }
        }
    };

    public SlideBannerView(Context context, AttributeSet attrs, ArrayList<SlideBanner> list) {
        super(context, attrs);

        inflate(context, R.layout.view_slide_banner, this);

        mContext = context;
        mList = list;
        handlerScroll = ((MWMainActivity)mContext).getUIHandler();

        findViews();
        initViews();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.viewSlideBanner_list);
    }

    private void initViews() {
        recyclerView.setHasFixedSize(true);
        adapterSlideBanner = new AdapterSlideBanner(mContext, mList);
        recyclerViewLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setAdapter(adapterSlideBanner);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Set on every state change, including the idle state that ends an automatic
                // scroll, and cleared again once the state is idle.
                isUserScroll = true;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int scrollPos = recyclerViewLayoutManager.findFirstVisibleItemPosition();
                    // Example: the target is 1 and the user leaves item 3 first visible, so the
                    // target becomes 4 and the next tick scrolls to 5.
                    if (scrollPos != scrollPosition) {
                        scrollPosition = scrollPos + 1;
                    }
                    isUserScroll = false;
                }
            }
        });
        if (handlerScroll != null) {
            handlerScroll.postDelayed(runnableScroll, 2000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handlerScroll != null) {
            // Removing before posting keeps a single pending tick, since the constructor has
            // already posted one.
            handlerScroll.removeCallbacks(runnableScroll);
            handlerScroll.postDelayed(runnableScroll, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handlerScroll != null) {
            handlerScroll.removeCallbacks(runnableScroll);
        }
        super.onDetachedFromWindow();
    }
}
