/*
 * Shows a toggle for whether a product is tracked on the wishlist and changes it on tap.
 * updateInfo sets the product and status, and updateStatus redraws the text, its color and the
 * image's selected state. A tap starts a remove task when the status is 1 and an add task
 * otherwise. Only a successful result flips the shown status and sends a local broadcast carrying
 * the product id.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.AddToWishlistTask;
import com.miviria.m1app.frgs.utils.RemoveFromWishlistTask;

public class TrackProductView extends RelativeLayout {

    private static final String TAG = TrackProductView.class.getSimpleName();

    // member variable
    private Context mContext;
    private LinearLayout layoutFrame;
    private TextView textView;
    private ImageView imageView;
    /**
     * Stays 0 until updateInfo is called, and is the id sent to both wishlist tasks and
     * broadcasts.
     */
    private int productId = 0;
    /**
     * 1 means tracked; any other value is drawn and handled as not tracked.
     */
    private int trackStatus = 0;

    public TrackProductView(Context c, AttributeSet attrs) {
        super(c, attrs);

        // inflate
        inflate(getContext(), R.layout.view_track_product, this);

        mContext = c;

        // init views
        findViews();
        initViews();
    }

    /**
     * Call before the first tap, so the tasks get the right product id.
     */
    public void updateInfo(int pId, int tStatus) {
        // set member
        productId = pId;
        updateStatus(tStatus);
    }

    public void updateStatus(int tStatus) {
        trackStatus = tStatus;

        String text;
        int textColor;
        boolean selected;
        if (tStatus == 1) {
            text = mContext.getString(R.string.item_mall_tracked);
            textColor = mContext.getResources().getColor(R.color.main_green);
            selected = true;
        } else {
            text = mContext.getString(R.string.item_mall_track);
            textColor = mContext.getResources().getColor(R.color.gray_depiction);
            selected = false;
        }

        imageView.setSelected(selected);
        textView.setText(text);
        textView.setTextColor(textColor);
    }

    private void broadcastDelete(int productId) {
        Log.e(TAG, "broadcastDelete>> " + productId);

        Intent intent = new Intent();
        // The action and the extra key share one string, so a receiver registered for this action
        // reads the id under the same name.
        intent.setAction("PREF_REMOVE_FROM_WISHLIST");
        intent.putExtra("PREF_REMOVE_FROM_WISHLIST", productId);
        // Local broadcasts reach only receivers inside this app's process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void broadcastAdd(int productId) {
        Log.e(TAG, "broadcastDelete>> " + productId);

        Intent intent = new Intent();
        intent.setAction("PREF_ADD_TO_WISHLIST");
        intent.putExtra("PREF_ADD_TO_WISHLIST", productId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void findViews() {
        layoutFrame = (LinearLayout) findViewById(R.id.viewTrackProduct_frame);
        textView = (TextView) findViewById(R.id.viewTrackProduct_text);
        imageView = (ImageView) findViewById(R.id.viewTrackProduct_image);
    }

    private void initViews() {
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh track
                refreshTrack();
            }
        });
    }

    private void refreshTrack() {
        // The status is checked at tap time, and updateStatus runs only in the success callback,
        // so a failed request leaves the view unchanged.
        if (trackStatus == 1) {
            RemoveFromWishlistTask task = new RemoveFromWishlistTask(mContext, productId);
            task.setTaskCallback(new RemoveFromWishlistTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, String response) {
                    if (success) {
                        // update current status
                        updateStatus(0);
                        // broadcast remove from wishlist
                        broadcastDelete(productId);
                    }
                }
            });
            task.execute();
        } else {
            AddToWishlistTask task = new AddToWishlistTask(mContext, productId);
            task.setTaskCallback(new AddToWishlistTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, String response) {
                    if (success) {
                        // update current status
                        updateStatus(1);
                        // broadcast add to wishlist
                        broadcastAdd(productId);
                    }
                }
            });
            task.execute();
        }
    }
}
