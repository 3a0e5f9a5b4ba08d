/*
 * Draws a floating overlay, configured from a DragIcon, that the user can drag around the screen
 * and tap. The constructor inflates a layout with a top text area and an icon area stacked below
 * it, sizes both from the DragIcon, and shows a GIF for the icon from a temporary file,
 * downloading it again in the background. Dragging moves the window by writing into
 * WindowManager.LayoutParams held by the application object, so the view must already have been
 * added to the window manager with those params. A tap sends the DragIcon's action as an app
 * command.
 */
package com.miviria.m1app.views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.miviria.m1app.MWApplication;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.datas.DragIcon;
import com.miviria.m1app.frgs.utils.DownloadImageTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.io.File;
import java.util.Calendar;

public class MyFloatView extends RelativeLayout {

    private static final String TAG = MyFloatView.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;
    private DragIcon dragIcon;
    private WindowManager wm;
    /**
     * Shared with the application object; updateViewPosition writes x and y into these params and
     * reapplies them to this view.
     */
    private WindowManager.LayoutParams wmParams;
    private RelativeLayout layoutTop, layoutIcon;
    private TextView textViewTop;
    private BezelImageView imageViewTopBg;
    private ImageView imageViewIcon;
    /**
     * Combined size of both areas, the widest width and the summed heights, filled in by
     * initViews.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float x, y;
    /**
     * Offset of the touch point inside the view at ACTION_DOWN; subtracting it keeps the grabbed
     * point under the finger while dragging.
     */
    private float mTouchStartX, mTouchStartY;
    private float startX, startY;
    /**
     * Milliseconds; a MOVE event later than this after the press turns the gesture into a drag
     * instead of a click.
     */
    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;
    private boolean isClick = false;

    DragIcon.AreaIcon areaIcon = null;
    DragIcon.AreaTop areaTop = null;

    /**
     * The context must be an MWMainActivity, because it is cast for the preferences and later for
     * the Activity check, and the application must be an MWApplication holding the window params.
     * A null dragIcon leaves the inflated layout unconfigured.
     */
    public MyFloatView(Context context, AttributeSet attrs, DragIcon dragIcon) {
        super(context, attrs);
        wm = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = ((MWApplication)getContext().getApplicationContext()).getMywmParams();
        inflate(getContext(), R.layout.view_myfloat, this);

        mContext = context;
        this.dragIcon = dragIcon;

        mwPref = ((MWMainActivity)context).getPref();

        findViews();
        initViews();
    }

    private void findViews() {
        layoutTop = (RelativeLayout) findViewById(R.id.viewMyFloat_areaTop);
        layoutIcon = (RelativeLayout) findViewById(R.id.viewMyFloat_areaIcon);
        textViewTop = (TextView) findViewById(R.id.viewMyFloat_topText);
        imageViewTopBg = (BezelImageView) findViewById(R.id.viewMyFloat_topBg);
        imageViewIcon = (ImageView) findViewById(R.id.viewMyFloat_icon);
    }

    private void initViews() {
        if (dragIcon != null) {
            areaIcon = dragIcon.getAreaIcon();
            areaTop = dragIcon.getAreaTop();

            // Sizes are gathered before either area is laid out because both areas use the
            // combined width: a top of 200 by 60 and an icon of 150 by 80 give viewWidth 200 and
            // viewHeight 140.
            if(areaTop != null){
                updateViewWidth(areaTop.getWidth());
                updateViewHeight(areaTop.getHeight());
            }
            if(areaIcon != null){
                updateViewWidth(areaIcon.getWidth());
                updateViewHeight(areaIcon.getHeight());
            }

            // 設定上方區域
            if(areaTop != null){
                // 尺寸
                LayoutParams params = new LayoutParams(getViewWidth(), areaTop.getHeight());
                layoutTop.setLayoutParams(params);
                // 背景
                String bgImage = areaTop.getBgImage();
                if(!TextUtils.isEmpty(bgImage)){
                    UtilsMgr.getImageLoader(mContext).displayImage(
                            bgImage, imageViewTopBg, UtilsMgr.getDisplayOptions(), null);
                }
                // 文字
                String text = areaTop.getText();
                String textAnimate = areaTop.getTextAnimate();
                // A null text is shown as empty. The span is set only when textAnimate is found in
                // the text.
                SpannableString word = new SpannableString(text == null ? "" : text);
                // indexOf finds the first occurrence, e.g. text "Save 50% now" with textAnimate
                // "50%" gives animateStart 5, and characters 5 to 8 are drawn 1.75 times larger;
                // -1, when either string is null or no match is found, leaves the text plain.
                int animateStart = (text == null || textAnimate == null) ? -1 : text.indexOf(textAnimate);
                if(animateStart >= 0) {
                    word.setSpan(new RelativeSizeSpan(1.75f), animateStart,
                            animateStart + textAnimate.length(), 0);
                }
                textViewTop.setText(word);
                // View.setAlpha exists only from API 11, so older devices draw the text fully
                // opaque.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    textViewTop.setAlpha((float)areaTop.getTextAlpha());
                }
                textViewTop.setTextColor(areaTop.getTextColor());
            }
            // 設定下方區域
            if(areaIcon != null) {
                // 尺寸
                LayoutParams params = new LayoutParams(getViewWidth(), areaIcon.getHeight());
                // Stacks the icon area under the top area; layoutTop is always present in the
                // inflated layout, so the rule applies even when areaTop is null.
                params.addRule(RelativeLayout.BELOW, layoutTop.getId());
                layoutIcon.setLayoutParams(params);

                prepareGif();
            }
        }
    }

    /**
     * Shows any GIF already in the temporary folder at once, then downloads the image and reloads
     * it when the download succeeds.
     */
    private void prepareGif() {
        if(areaIcon != null) {
            refreshIconGif();
            String imageUrl = areaIcon.getImageGif();

            // 下載至臨時路徑後重新載入
            DownloadImageTask task = new DownloadImageTask(mContext, imageUrl);
            task.setTaskCallback(new DownloadImageTask.TaskCallback() {
                @Override
                public void onFinish(boolean result) {
                    if(result) {
                        refreshIconGif();
                    }
                }
            });
            task.execute();

        }
    }

    /**
     * Loads only on the main thread and while Consts.isAttached is set. It returns quietly when
     * the temporary file that MwBase maps the GIF value to is not a regular file, or when the
     * activity is destroyed, since Glide.with rejects a destroyed activity. The downloaded source
     * is cached on disk as it is.
     */
    private void refreshIconGif() {
        if(!Util.isOnMainThread() || areaIcon == null || !Consts.isAttached) return;
        String imageName = areaIcon.getImageGif();
        MwBase base = new MwBase(mwPref);
        File file = base.getTempImageFile(imageName);
        if(file == null || !file.isFile()) return;
        Uri uri = Uri.fromFile(file);
        if(uri != null && Util.isOnMainThread()) {
            if(MWMainActivity.isDestroy((Activity) mContext)) return;
            Glide.with(mContext)
                    .load(uri)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageViewIcon);
        }
    }

    /**
     * Adds each area's height; the first call just assigns, since viewHeight starts at 0.
     */
    private void updateViewHeight(int height){
        if(viewHeight == 0) viewHeight = height;
        else viewHeight += height;
    }

    /**
     * Keeps the largest width seen, so both areas get the widest one.
     */
    private void updateViewWidth(int width){
        if(width > viewWidth) viewWidth = width;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the window itself moves, so view-relative
        // coordinates would shift under the finger.
        x = event.getRawX();
        y = event.getRawY() - 25;

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                startX = event.getX();
                startY = event.getY();
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                if (clickDuration > MAX_CLICK_DURATION) {
                    isClick = false;
                }
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                if(isClick && dragIcon != null){
                    UtilsMgr.sendMwAppCmd(mContext, dragIcon.getAction());
                }
                updateViewPosition();
                // Offsets are cleared after release; the next ACTION_DOWN sets them again.
                mTouchStartX = mTouchStartY = 0;
                break;
        }
        return true;
    }

    /**
     * Places the window's origin at the finger position minus the grab offset: a raw x of 300 with
     * a press 40 pixels inside the view gives wmParams.x 260.
     */
    private void updateViewPosition() {
        wmParams.x = (int)(x - mTouchStartX);
        wmParams.y = (int)(y - mTouchStartY);
        wm.updateViewLayout(this, wmParams);
    }

}
