/*
 * Binds one MwUserInfo to a round avatar item, reusing the cached ViewHolder when a recycled view
 * is passed in and inflating a new one otherwise. Tapping the avatar reports the user to the
 * registered listener.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.MwUserInfo;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class CircleUserView {

    private Context mContext;
    private ViewClickListener listener = null;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    private MwUserInfo userInfo;


    /**
     * A recycled view must be one built here, because its tag is read back as the ViewHolder and
     * its root is cast to RelativeLayout.
     */
    public CircleUserView(Context context, View view, MwUserInfo item) {
        mContext = context;
        userInfo = item;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_head_portrait, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;
            findViews();

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }
        initViews();
    }

    public interface ViewClickListener {
        void onClick(MwUserInfo user);
    }


    public void setupViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }


    /**
     * Holds only the avatar image view, which is looked up once per inflated row.
     */
    class ViewHolder {
        BezelImageView imageViewIcon;
    }


    private void findViews() {
        viewHolder.imageViewIcon = parentLayout.findViewById(R.id.itemCircleHeadPortrait_image);
    }


    private void initViews() {
        String userIcoPath = userInfo.getUserIconPath();
        // With no icon path any pending load is dropped and the image is cleared, so a recycled
        // view does not keep a previous avatar.
        if (!TextUtils.isEmpty(userIcoPath)) {
            UtilsMgr.getImageLoader(mContext).displayImage(userIcoPath, viewHolder.imageViewIcon,
                    UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(mContext).displayImage(null, viewHolder.imageViewIcon,
                    UtilsMgr.getDisplayOptions(), null);
        }
        // The listener field is read at tap time, so a listener set after construction is still
        // used, and taps before one is set do nothing.
        viewHolder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(userInfo);
            }
        });
    }


    public View getView() {

        return parentLayout;
    }
}
