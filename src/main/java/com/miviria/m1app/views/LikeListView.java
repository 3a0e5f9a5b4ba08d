/*
 * Wires a ListView to LikeAdapter and starts getLikeListRecordTask with the record id and type,
 * handing it the adapter to fill. The scroll listener compares each first visible row with the
 * last one kept in _first_visible and reports the direction to Event. Each row is built in code as
 * an icon and a name. Tapping a row asks MWMainActivity to open the dashboard fragment with that
 * Like.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.getLikeListRecordTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Fills the given list with the users who liked a record (type 1), share (type 3) or event (any
 * other type); a row opens that user's home page. Scrolling is reported through Event.
 */
public class LikeListView {

    /**
     * Chosen in onScroll: SCROLL_UP when the index of the first visible row grows, SCROLL_DOWN
     * when it shrinks.
     */
    public enum EventType {
        SCROLL_UP,
        SCROLL_DOWN
    }

    public interface Event {
        void doAction(EventType type);
    }

    private final MwPref _pref;
    private final ListView _list;
    private final Event _evt;
    private final LikeAdapter _adapter;
    /**
     * Index of the first visible row at the last onScroll, starting at 0.
     */
    private int _first_visible = 0;

    public LikeListView(MwPref pref, ListView list, Event evt, String rid, int type) {
        _pref = pref;
        _list = list;
        _evt = evt;
        _adapter = new LikeAdapter(list.getContext());
        _list.setAdapter(_adapter);
        _list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a change of the first visible row is reported, for example 3 after 2 gives
                // SCROLL_UP and 1 after 2 gives SCROLL_DOWN; calls with the same index report
                // nothing.
                if (_evt != null && firstVisibleItem != _first_visible) {
                    _evt.doAction(firstVisibleItem > _first_visible ? EventType.SCROLL_UP : EventType.SCROLL_DOWN);
                }
                // Stored even when there is no Event, so later comparisons start from the current
                // row.
                _first_visible = firstVisibleItem;
            }
        });

        // Loading starts once, at construction; the adapter stays empty until the task hands it
        // rows.
        new getLikeListRecordTask(list.getContext(), _adapter, rid, type).execute();
    }

    public class LikeAdapter extends BaseAdapter {
        private final Context mContext;
        private final ArrayList<Like> mLikes = new ArrayList<>();

        LikeAdapter(Context context) {
            mContext = context;
        }

        /**
         * A null list (a failed load) adds nothing; clear drops the rows shown so far.
         */
        public void add(ArrayList<Like> likes, boolean clear) {
            if (clear) {
                mLikes.clear();
            }
            if (likes != null) {
                mLikes.addAll(likes);
            }
        }

        @Override
        public int getCount() {
            return mLikes.size();
        }

        @Override
        public Object getItem(int position) {
            return mLikes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id names a row position and not a particular user.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row was built by this method, so it is a LinearLayout with the image at
            // child 0 and the text at child 1.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                // MwPref turns dp into pixels: 8 dp for padding and a 40 dp square icon.
                int pad = (int) _pref.convertDpToPixel(8);
                int icon = (int) _pref.convertDpToPixel(40);
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(imageView, new LinearLayout.LayoutParams(icon, icon));
                TextView textView = new TextView(mContext);
                textView.setPadding(pad, 0, pad, 0);
                // Width 0 with weight 1 lets the name take whatever space the icon leaves.
                row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            final Like like = mLikes.get(position);
            ImageView imageView = (ImageView) row.getChildAt(0);
            TextView textView = (TextView) row.getChildAt(1);
            // Cleared first so a recycled row does not keep the previous user's picture while the
            // new one loads, or when this Like has no image URL.
            imageView.setImageDrawable(null);
            if (!TextUtils.isEmpty(like.getImgUrl())) {
                UtilsMgr.getImageLoader(mContext).displayImage(like.getImgUrl(), imageView, UtilsMgr.getDisplayOptions(), null);
            }
            // fromHtml turns any HTML entities or tags in the name into plain text before it is
            // shown.
            textView.setText(Html.fromHtml(like.getName()).toString());
            // A new listener is set on each bind so a recycled row opens the Like at its current
            // position; the cast needs the list's context to be an MWMainActivity.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
                }
            });
            return row;
        }
    }
}
